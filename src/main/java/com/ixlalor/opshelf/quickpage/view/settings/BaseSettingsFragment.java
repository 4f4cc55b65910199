/*
 * Base for settings screens hosted by QuickPageSettingsActivity. It loads a preference XML when
 * mPreferenceResource is set, and turns a preference click either into a new BaseSettingsFragment
 * shown by the activity or into an intent launch. It also plays scale-fade enter and exit
 * animations. When an entering animation starts, the screen raises its elevation and hides the
 * fragment tagged QuickPageSettingsFragment.TAG. The activity's do-not-finish flag is set before
 * leaving for an intent or the app-permissions entry, and cleared on resume. Subclasses supply the
 * tag that onStop reports and may override the animation hooks.
 */
package com.ixlalor.opshelf.quickpage.view.settings;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.ixlalor.opshelf.R;

public abstract class BaseSettingsFragment extends COUIPreferenceFragment {
    public static final String TAG = BaseSettingsFragment.class.getSimpleName();
    public String mTitle;
    /**
     * Set in onAttach; onResume, onStop and onViewCreated skip their activity calls while it is
     * null.
     */
    public QuickPageSettingsActivity mAttachedActivity;
    /**
     * Elevation saved when an enter animation starts and restored when an exit animation starts on
     * the same instance.
     */
    public float mOldTranslationZ;
    /**
     * Preference XML resource id; the default 0 or any non-positive value means
     * onCreatePreferences loads nothing.
     */
    public int mPreferenceResource = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuickPageSettingsActivity) {
            mAttachedActivity = (QuickPageSettingsActivity) context;
        } else {
            // Falls back to the host activity; a null result leaves the field null, and a host of
            // another type makes the cast throw ClassCastException.
            mAttachedActivity = (QuickPageSettingsActivity) getActivity();
        }
    }

    /**
     * Entering with nextAnim 0 plays nothing and calls onNoAnimationStart; every other case loads
     * the fixed animations whatever nextAnim holds. For example, enter=false with nextAnim=0 still
     * plays exit_scale_fade_out.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final View fragmentView = getView();
        if (fragmentView == null) {
            Log.w(TAG, "animation unavailable for invalid fragment view");
            return null;
        }
        Animation animation = null;
        if (!enter || nextAnim != 0) {
            if (enter) {
                animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.enter_scale_fade_in);
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.exit_scale_fade_out);
            }
            long currentTime = System.currentTimeMillis();
            if (animation != null) {
                // Copy of enter for the listener to test when the animation actually starts.
                final boolean z = enter;
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        if (getView() == null) {
                            return;
                        }
                        if (z) {
                            fragmentView.setVisibility(View.VISIBLE);
                            mOldTranslationZ = ViewCompat.getTranslationZ(getView());
                            // A Z of 100 draws the entering screen above the one underneath while
                            // it scales in.
                            ViewCompat.setTranslationZ(fragmentView, 100);
                        } else {
                            ViewCompat.setTranslationZ(fragmentView, mOldTranslationZ);
                        }
                        // When pop the fragment, hide the fragment below on the stack to show
                        // the animation.
                        if (z && fragmentView != null) {
                            // A fragment on its way out must not hide the screen below it.
                            if (isRemoving()) {
                                return;
                            }
                            // Committing after the activity saved its state would throw
                            // IllegalStateException, so the hide is skipped then.
                            if (mAttachedActivity != null && !mAttachedActivity.isInstanceStateSaved()) {
                                FragmentManager fm = mAttachedActivity.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                Fragment quickPageFm = fm.findFragmentByTag(QuickPageSettingsFragment.TAG);
                                if (quickPageFm != null) {
                                    ft.hide(quickPageFm);
                                    ft.commit();
                                }
                            }
                        }
                        // The subclass hook is not reached when the view is gone or the fragment
                        // is being removed, because of the early returns above.
                        BaseSettingsFragment.this.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        BaseSettingsFragment.this.onAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }
                });
                return animation;
            }
        } else if (enter) {
            onNoAnimationStart();
        }
        return null;
    }

    public void onAnimationEnd() {

    }

    public void onAnimationStart() {

    }

    public void onNoAnimationStart() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (mPreferenceResource > 0) {
            addPreferencesFromResource(mPreferenceResource);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The fragment class is built by reflection with its no-arg constructor. Only a
        // BaseSettingsFragment subclass is shown, and only then is the click consumed with true.
        // Any other class, or a reflection failure, falls through to the super call.
        if (preference.getFragment() != null) {
            Class<?> fragmentClass;
            try {
                fragmentClass = Class.forName(preference.getFragment());
                Object fragmentObj = fragmentClass.newInstance();
                if (fragmentObj instanceof BaseSettingsFragment) {
                    BaseSettingsFragment fragment = (BaseSettingsFragment) fragmentObj;
                    fragment.setTitle(preference.getTitle().toString());
                    mAttachedActivity.showFragment(fragment);
                    return true;
                }
            } catch (ClassNotFoundException | IllegalAccessException
                    | java.lang.InstantiationException e) {
                Log.w(TAG, "invalid fragment: " + preference.getFragment(), e);
            }
        } else if (preference.getIntent() != null) {
            // If no activity resolves the intent, it is cleared so the click starts nothing.
            // Otherwise the activity is marked do-not-finish before the intent runs.
            ComponentName resolveInfo = preference.getIntent()
                    .resolveActivity(preference.getContext().getPackageManager());
            if (resolveInfo == null) {
                Log.w(TAG, "ignored invalid intent: " + preference.getIntent());
                preference.setIntent(null);
            } else {
                mAttachedActivity.setDoNotFinish(true);
            }
        }
        // The app-permissions entry is matched by its displayed title and also keeps the activity
        // from finishing.
        if (preference.getTitle() != null
                && preference.getTitle().equals(getString(R.string.pref_app_permissions_title))){
            mAttachedActivity.setDoNotFinish(true);
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Clears the flag that onPreferenceTreeClick may have set once this screen is visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reset do-not-finish state.
        if (mAttachedActivity != null) {
            mAttachedActivity.setDoNotFinish(false);
        }
    }

    public void onStop() {
        super.onStop();
        if (mAttachedActivity != null) {
            // Reports this screen's tag from getFragmentTag to the activity.
            mAttachedActivity.onFragmentStop(getFragmentTag());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAttachedActivity != null) {
            // mTitle comes from setTitle, which onPreferenceTreeClick calls before showFragment;
            // it stays null if setTitle was never called.
            mAttachedActivity.setAppbarTitle(mTitle);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public abstract String getFragmentTag();
}
