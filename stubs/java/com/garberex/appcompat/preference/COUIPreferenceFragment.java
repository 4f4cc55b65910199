// Stand-in for the maker's preference page (com.garberex.appcompat.preference.COUIPreferenceFragment),
// which no registry serves: an androidx PreferenceFragmentCompat (its view holds
// android:id/list_container) whose EditTextPreference dialogs are COUIEditTextPreferenceDialogFragment
// bottom sheets.
package com.garberex.appcompat.preference;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    // The tag androidx.preference gives its preference dialogs; callers look the dialog up by it.
    private static final String DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG";

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (!(preference instanceof EditTextPreference)) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        // One preference dialog at a time.
        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }
        DialogFragment fragment = COUIEditTextPreferenceDialogFragment.newInstance(preference.getKey());
        fragment.setTargetFragment(this, 0);
        fragment.show(fragmentManager, DIALOG_FRAGMENT_TAG);
    }
}
