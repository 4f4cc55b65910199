// Stand-in for the maker's text-preference dialog (com.garberex.appcompat.preference
// .COUIEditTextPreferenceDialogFragment), which no registry serves: androidx's
// EditTextPreferenceDialogFragmentCompat shown as a COUIBottomSheetDialog, with Cancel on the left
// and the confirm button in the centre (getCenterButton).
package com.garberex.appcompat.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;

import coui.support.appcompat.R;

public class COUIEditTextPreferenceDialogFragment extends EditTextPreferenceDialogFragmentCompat {

    public static COUIEditTextPreferenceDialogFragment newInstance(String key) {
        COUIEditTextPreferenceDialogFragment fragment = new COUIEditTextPreferenceDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), R.style.DefaultBottomSheetDialog);
        Context context = dialog.getContext();
        DialogPreference preference = getPreference();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(24 * density);
        layout.setPadding(padding, Math.round(8 * density), padding, 0);
        if (preference.getDialogTitle() != null) {
            TextView title = new TextView(context);
            TextViewCompat.setTextAppearance(title, R.style.TextAppearance_AppCompat_Title);
            title.setText(preference.getDialogTitle());
            layout.addView(title);
        }
        // The preference's dialog layout (android:id/edit) bound as androidx binds it, which also
        // runs the preference's OnBindEditTextListener.
        View content = onCreateDialogView(context);
        if (content != null) {
            onBindDialogView(content);
            layout.addView(content);
        }
        dialog.setContentView(layout);

        // Each button reports itself as the androidx dialog buttons do; closing then saves the text
        // for the confirm button only.
        dialog.setBottomButtonBar(false,
                buttonText(preference.getNegativeButtonText(), android.R.string.cancel), v -> {
                    onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                },
                buttonText(preference.getPositiveButtonText(), android.R.string.ok), v -> {
                    onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                },
                null, null);

        // A confirm button that a caller disabled for an empty field comes back once text is typed.
        EditText editText = content == null ? null : content.findViewById(android.R.id.edit);
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        dialog.getCenterButton().setEnabled(true);
                    }
                }
            });
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    private String buttonText(CharSequence text, int fallbackId) {
        return text != null ? text.toString() : getString(fallbackId);
    }
}
