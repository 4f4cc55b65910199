/*
 * Schedules, fires and cancels memo reminder alarms. getReminderIntent builds the broadcast
 * PendingIntent that postReminder hands to AlarmManager and that removeReminderNotification
 * cancels. When the alarm fires, ReminderReceiver calls postNotification, which shows a
 * notification that opens MainActivity. postRemindersOnBoot reads still-future reminders from the
 * quick page provider and schedules them again, because AlarmManager alarms are cleared on reboot.
 */
package com.ixlalor.opshelf.quickpage.memo

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.activities.MainActivity
import com.ixlalor.opshelf.database.ShelfContract
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem
import com.ixlalor.opshelf.util.NotificationUtil

class MemoUtil {

    companion object {
        val TAG: String = MemoUtil::class.java.name
        val REMINDER_ACTION = "com.ixlalor.shelf.NOTIFY_REMINDER"
        val KEY_REMINDER_CONTENT = "reminder_content"
        val KEY_REMINDER_TITLE = "reminder_title"
        val KEY_REMINDER_ID = "reminder_id"

        fun getReminderIntent(context: Context, reminderId: Long, message: String, title: String?): PendingIntent {
            val reminderIntent = Intent(context, ReminderReceiver::class.java)
            reminderIntent.action = REMINDER_ACTION
            reminderIntent.putExtra(KEY_REMINDER_CONTENT, message)
            reminderIntent.putExtra(KEY_REMINDER_TITLE, title)
            reminderIntent.putExtra(KEY_REMINDER_ID, reminderId)
            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The request code is reminderId truncated to Int, so ids that share their low 32 bits
            // give the same code; for example, 1 and 4294967297 both give 1. PendingIntent
            // matching ignores extras, so cancel finds the alarm from the same action, class and
            // request code, and FLAG_UPDATE_CURRENT replaces the stored extras.
            return PendingIntent.getBroadcast(context, reminderId.toInt(), reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        @SuppressLint("StringFormatInvalid")
        fun postNotification(context: Context, reminderId: Long, message: String, title: String?) {
            // The channel is created before the builder refers to CHANNEL_ID, since notifications
            // on Android 8 and later need an existing channel.
            NotificationUtil.createNotificationChannel(context, NotificationManager.IMPORTANCE_HIGH)
            val notificationTitle = context.getString(R.string.memo_app_name)
            // The shown text is the title when it is non-empty and otherwise the message, placed
            // into the memo_reminder format string.
            val notificationMessage = context.getString(R.string.memo_reminder,if (TextUtils.isEmpty(title)) message else title)

            val builder = NotificationCompat.Builder(context, NotificationUtil.CHANNEL_ID)
                    .setContentTitle(notificationTitle)
                    .setSmallIcon(R.drawable.ic_notification_memos)
                    .setColor(context.getColor(R.color.page_right_indicator_color))
                    .setContentText(notificationMessage)
                    .setAutoCancel(true)

            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(KEY_REMINDER_CONTENT, message)
            intent.putExtra(KEY_REMINDER_TITLE, title)
            intent.putExtra(KEY_REMINDER_ID, reminderId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            // The same truncated id serves as request code and notification id, so a reminder with
            // an existing id replaces both the tap intent and the shown notification rather than
            // adding another.
            val pendingIntent = PendingIntent.getActivity(context, reminderId.toInt(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT)

            builder.setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(reminderId.toInt(), builder.build())

            Log.d(TAG, "posted notification with title: $title, message: $message, id:$reminderId")
        }

        fun postReminder(context: Context, reminderTime: Long, reminderId: Long, message: String, title: String?) {
            val reminderIntent = getReminderIntent(context, reminderId, message, title)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP reads reminderTime as wall-clock epoch milliseconds and wakes the device.
            // setAndAllowWhileIdle lets the alarm fire in Doze, though not necessarily at the
            // exact time.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderTime, reminderIntent)
            Log.d(TAG, "posted reminderIntent at: $reminderTime, message: " +
                    "$message, title: $title, id:$reminderId")
        }

        fun postRemindersOnBoot(context: Context) {

            // Only rows of type 4 whose reminderTime is not yet past are selected; the current
            // time is concatenated straight into the selection text.
            val selection = "type = 4 AND reminderTime >= " + System.currentTimeMillis()

            val projection = arrayOf("_id", "content", "component", "reminderTime", "reminderId")

            val memoItems = mutableListOf<MemoItem>()
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(ShelfContract.QuickPage.CONTENT_URI, projection, selection, null, null)

                Log.d(TAG, "pending reminders count:" + cursor?.count)

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val id = cursor.getInt(cursor.getColumnIndex("_id"))
                        val component = cursor.getString(cursor.getColumnIndex("component"))
                        val content = cursor.getString(cursor.getColumnIndex("content"))
                        val reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"))
                        val reminderId = cursor.getLong(cursor.getColumnIndex("reminderId"))
                        val currentTime = System.currentTimeMillis()
                        Log.d(TAG, "pending reminder message:$content at:$reminderTime currentTime: $currentTime")
                        // Each row is checked again against the time at read, since time passes
                        // during the query, and rows with empty content are dropped.
                        if (reminderTime > currentTime && !TextUtils.isEmpty(content)) {
                            memoItems.add(MemoItem(id, component, content, reminderTime, reminderId))
                        }
                    }
                }

            } finally {
                cursor?.close()
            }

            Log.d(TAG, "pending reminder memoItems: " + memoItems.size)
            for (memoItem in memoItems) {
                val message = memoItem.content
                val reminderTime = memoItem.mReminderTime
                // Checked once more just before scheduling, so an item that came due while the
                // cursor was read is not set as an alarm; the non-empty check also makes the
                // message non-null for the !!.
                if (reminderTime > System.currentTimeMillis() && !TextUtils.isEmpty(message)) {
                    postReminder(context, reminderTime, memoItem.mReminderId, message!!, memoItem.mNoteTitle)
                }
            }
        }

        /**
         * Cancels only the pending alarm, by rebuilding a PendingIntent that matches it; a
         * notification already shown stays.
         */
        fun removeReminderNotification(context: Context, reminderId: Long, message: String, title: String?) {
            val reminderIntent = getReminderIntent(context, reminderId, message, title)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(reminderIntent)
            Log.d(TAG, "removing reminder message: $message ,tile: $title, reqId: $reminderId")
        }
    }
}
