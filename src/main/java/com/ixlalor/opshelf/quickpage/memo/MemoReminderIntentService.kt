/*
 * Moves boot-time reminder work off the receiver through JobIntentService under one fixed job id.
 * onHandleWork reschedules stored reminders only when the intent carries this service's own boot
 * action.
 */
package com.ixlalor.opshelf.quickpage.memo

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

class MemoReminderIntentService : JobIntentService() {

    companion object {
        private const val JOB_ID = 10000
        val ACTION_BOOT_COMPLETED = "com.ixlalor.opshelf_ACTION_BOOT_COMPLETED"

        fun enqueWork(context:Context,intent: Intent){
            enqueueWork(context, MemoReminderIntentService::class.java,JOB_ID,intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        Log.d(MemoUtil.TAG,"onHandle work action" + intent.action)
        if (intent.action == ACTION_BOOT_COMPLETED) {
            MemoUtil.postRemindersOnBoot(this)
        }
    }
}
