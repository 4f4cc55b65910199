/*
 * Registers one notification channel with a fixed id, name and description at the importance the
 * caller gives. On API levels below 26 nothing is done. Under Android's rules, creating a channel
 * whose id already exists does not change its importance.
 */
package com.ixlalor.opshelf.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class NotificationUtil {

    companion object {
        val CHANNEL_ID = "shelf"
        private val CHANNEL_NAME = "shelf"
        val CHANNEL_DESCRIPTION = "shelf"

        fun createNotificationChannel(context: Context, importance: Int) {
            val name = CHANNEL_NAME
            val description = CHANNEL_DESCRIPTION
            // Notification channels exist only from Android O (API 26).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, name, importance)
                channel.description = description
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

}
