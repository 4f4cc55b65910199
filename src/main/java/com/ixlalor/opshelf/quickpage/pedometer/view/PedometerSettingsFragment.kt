/*
 * Settings screen where the user picks one of five daily step targets, shown as mark preferences.
 * onCreate builds two lookup tables keyed by preference key: one gives the item's position, the
 * other its step target. onCreatePreferences inflates the screen and re-checks the key that
 * PedometerHelper has stored. On a click, the key's position is used to uncheck every other item,
 * then the matching target and the key itself are saved through PedometerHelper. The maps are
 * lateinit, so onCreate must run before any click arrives.
 */
package com.ixlalor.opshelf.quickpage.pedometer.view

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.garberex.appcompat.preference.COUIMarkPreference
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.pedometer.utils.PedometerHelper
import com.ixlalor.opshelf.quickpage.view.settings.BaseSettingsFragment

class PedometerSettingsFragment : BaseSettingsFragment(), PreferenceManager.OnPreferenceTreeClickListener {
    companion object {
        val TAG: String = PedometerSettingsFragment::class.java.name
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Position of each key; it must equal that item's index on the screen, because
     * setPreferenceValues unchecks items by index.
     */
    lateinit var PEDOMETER_PREF_MAP: HashMap<String, Int>
    /**
     * Step target for each key; for example, the custom2 key yields 10000.
     */
    lateinit var PEDOMETER_STEP_COUNT: HashMap<String, Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than at construction because getString needs the fragment attached to
        // a context.
        PEDOMETER_PREF_MAP = hashMapOf(
            getString(R.string.pref_key_daily_step_custom0) to 0,
            getString(R.string.pref_key_daily_step_custom1) to 1,
            getString(R.string.pref_key_daily_step_custom2) to 2,
            getString(R.string.pref_key_daily_step_custom3) to 3,
            getString(R.string.pref_key_daily_step_custom4) to 4
        )

        PEDOMETER_STEP_COUNT = hashMapOf(
            getString(R.string.pref_key_daily_step_custom0) to 1000,
            getString(R.string.pref_key_daily_step_custom1) to 4000,
            getString(R.string.pref_key_daily_step_custom2) to 10000,
            getString(R.string.pref_key_daily_step_custom3) to 15000,
            getString(R.string.pref_key_daily_step_custom4) to 18000
        )
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pedometer_settings_preference)
        // With no context, prefSelection stays null, TextUtils.isEmpty(null) is true, and nothing
        // gets checked.
        val prefSelection = context?.run {
            PedometerHelper.getPedometerStepPrefSelection(this)
        }
        if (!TextUtils.isEmpty(prefSelection)) {
            val prefenrence = prefSelection?.let {
                findPreference<Preference>(it) as COUIMarkPreference?
            }
            prefenrence?.apply {
                isChecked = true
            }
        }
    }

    override fun onPreferenceTreeClick(clickedPref: Preference?): Boolean {
        val prefKey = clickedPref?.key
        if (PEDOMETER_PREF_MAP.containsKey(prefKey)) {
            // For example, the custom3 key gives position 3, which unchecks items 0, 1, 2 and 4.
            PEDOMETER_PREF_MAP[prefKey]!!.run {
                setPreferenceValues(this)
            }
            context?.run {
                PedometerHelper.setTargetStep(this, PEDOMETER_STEP_COUNT[prefKey]!!)
            }
        } else {
            Log.e(TAG, "invalid preference position: $prefKey")
        }
        // This runs outside the if, so the selection is stored even when the key was logged as
        // invalid.
        context?.run {
            PedometerHelper.setPedometerStepPrefSelection(this, prefKey!!)
        }
        return super.onPreferenceTreeClick(clickedPref)
    }

    /**
     * Casts every preference on the screen to COUIMarkPreference, so any other preference type
     * there throws. The item at pos is left as it is.
     */
    fun setPreferenceValues(pos: Int) {
        for (i in 0..preferenceScreen.preferenceCount - 1) {
            (preferenceScreen.getPreference(i) as COUIMarkPreference).apply {
                if (i != pos) {
                    isChecked = false
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
