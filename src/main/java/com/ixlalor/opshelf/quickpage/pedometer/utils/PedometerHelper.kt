/*
 * Reads and writes pedometer preferences (selected period and daily step target) in the default
 * shared preferences. It also converts metric units to imperial and rounds results to a fixed
 * format. All members live on the companion and need no instance.
 */
package com.ixlalor.opshelf.quickpage.pedometer.utils

import android.content.Context

import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.R

import java.util.Locale

class PedometerHelper {

    companion object {

        /**
         * Runs once, when the companion is first initialised; e.g. 170 cm converts to about 5.577
         * ft, which is formatted to 5.6.
         */
        init {
            // default height and weight in imperial units
            getResultNumber(cmToFt(170.0), "%.1f")
            ShelfHelpers.roundToInt(kgToLb(60.0))
        }

        fun getPedometerStepPrefSelection(context: Context): String? {
            val mPref = PreferenceManager.getDefaultSharedPreferences(context)
            return mPref.getString("pedometer_step_selected_pref", context.getString(R.string.default_period_selected))
        }

        fun setPedometerStepPrefSelection(context: Context, selected: String) {
            val mPref = PreferenceManager.getDefaultSharedPreferences(context)
            // commit writes synchronously, so the selection is stored before this returns.
            mPref.edit().putString("pedometer_step_selected_pref", selected).commit()
        }

        fun cmToFt(cm: Double) = cm * 0.0328083989501

        fun kgToLb(kg: Double) = kg * 2.20462262185

        fun getResultNumber(d: Double, format: String): Double =
                String.format(Locale.ENGLISH, format, d).toDouble()

        fun getTargetStep(context: Context): Int {
            val targetStepKey = context.getString(R.string.pedometer_preference_target_step)
            // Falls back to 1000 steps when no target has been saved.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(targetStepKey, 1000)
        }

        fun setTargetStep(context: Context, targetStep: Int) {
            val targetStepKey = context.getString(R.string.pedometer_preference_target_step)
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(targetStepKey,
                    targetStep).commit()
        }

    }
}
