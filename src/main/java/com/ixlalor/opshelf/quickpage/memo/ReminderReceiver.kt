/*
 * Handles the memo alarm broadcast and boot completion. For the reminder action, it reads the
 * content, title and id extras and has MemoUtil post the notification. For ACTION_BOOT_COMPLETED,
 * it hands reminder rescheduling to MemoReminderIntentService. It also starts the step monitor
 * service when the pedometer preference, the shelf setting and the activity-recognition permission
 * all allow it.
 */
package com.ixlalor.opshelf.quickpage.memo

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.preference.PreferenceManager
import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.pedometer.service.StepMonitorServiceImpl

class ReminderReceiver : BroadcastReceiver() {

    val TAG: String = ReminderReceiver::class.java.name

    override fun onReceive(context: Context?, intent: Intent?) {
        var message: String? = ""
        var title: String? = ""
        var reminderId: Long = 0

        Log.d(TAG, "received action: ${intent?.action}")

        if (MemoUtil.REMINDER_ACTION == intent?.action) {
            try {
                message = intent.getStringExtra(MemoUtil.KEY_REMINDER_CONTENT)
                title = intent.getStringExtra(MemoUtil.KEY_REMINDER_TITLE)
                // A missing id falls back to 1, which then serves as the notification id and
                // request code.
                reminderId = intent.getLongExtra(MemoUtil.KEY_REMINDER_ID, 1L)
            } catch (e: Exception) {
                Log.e(TAG, "intent extra error, " + e.cause)
            }
            Log.d(TAG, "posting notification with title: $title, message: $message")
            // A null message, as when the extra is absent, posts nothing. An empty one still
            // posts, showing the title instead.
            if (context != null && message != null)
                MemoUtil.postNotification(context, reminderId, message, title)
        } else if (Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            // The intent carries only the service's own action string, which onHandleWork checks,
            // and the reading of reminders runs in the job service rather than in this receiver.
            val bootCompleteWork = Intent(MemoReminderIntentService.ACTION_BOOT_COMPLETED)
            if (context != null) {
                MemoReminderIntentService.enqueWork(context, bootCompleteWork)

                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                val pedometerEnabled = sharedPreferences
                        .getBoolean(context.resources.getString(R.string.key_enable_pedometer), false)

                val shelfEnabled = PreferencesHelper.isShelfEnabled(context)

                val hasPedometerPermission = ShelfHelpers.hasGrantedPermissions(context,
                        Manifest.permission.ACTIVITY_RECOGNITION);

                Log.d(TAG, "isPedometerEnabled: $pedometerEnabled , hasPedometerPermissions:" +
                        "$hasPedometerPermission, isShelfEnabled: $shelfEnabled")
                if (hasPedometerPermission && pedometerEnabled && shelfEnabled) {
                    Log.d(TAG, "stepCounter enabled triggering stepCounter service")
                    StepMonitorServiceImpl.startMonitorService(context)
                }
            }
        }
    }
}
