/*
 * Drives a pedometer item from a health content provider by reading today's sport figures and the
 * device connection state and handing them to a HealthCallback. bindItem checks
 * activity-recognition permission, then either reads the data and sets an hourly alarm, or cancels
 * the alarm and reports an empty entity. It also registers a local receiver, so each alarm runs
 * HealthAlarmBroadCast, then mReceiver, then getHealthData. A content observer is registered only
 * once the connection query returns rows. It debounces change notifications through the
 * main-thread handler and rereads either the sport data or the connection state, while
 * onItemRemove undoes the alarm, receiver and observer.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.pedometer.broadcast.HealthAlarmBroadCast
import com.ixlalor.opshelf.quickpage.pedometer.utils.AlarmManagerUtils
import com.ixlalor.opshelf.util.TaskWorkerManager

import kotlin.math.abs

class HealthPresenter(private val mContext: Context) : InterPresenter {

    private var mResolver: ContentResolver = mContext.contentResolver
    private var mLocalBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(mContext)
    /**
     * Set by startService, and cleared by stopService and at the start of bindItem.
     */
    private var isStartService = false
    /**
     * Holds the result of the last permission check in bindItem; getHealthData returns early while
     * it is false, so reads before the first bindItem do nothing.
     */
    private var hasPermission = false

    /**
     * Must be assigned before bindItem or any data read, because every path that reports data uses
     * it and reading a lateinit before assignment throws.
     */
    lateinit var mCallback: HealthCallback

    companion object {
        val TAG = HealthPresenter::class.java.simpleName
        /**
         * onItemAdd queries this URI only for its effect and ignores the cursor; the observer also
         * watches it, and a change here triggers a reread of the sport data.
         */
        private val CONTENT_URI_SYNC_SPORT_DATA: Uri =
            Uri.parse("content://com.ixlalor.health.international.sporthealthprovider/shelf/sync/sport/data")
        private val CONTENT_URI_CONNECTED_STATE: Uri =
            Uri.parse("content://com.ixlalor.health.international.sporthealthprovider/shelf/connected")
        private val CONTENT_URI_QUERY_SPORT_DATA: Uri =
            Uri.parse("content://com.ixlalor.health.international.sporthealthprovider/shelf/device/status")
    }

    /**
     * Runs on the main looper, so observer notifications, which arrive on whatever thread delivers
     * them because the observer has no handler, are handled here after the debounce in onChange.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> updateDataWithUri(msg.obj as Uri?)
            }
        }
    }

    override fun bindItem() {
        isStartService = false
        Log.i(TAG, "checkPermissionAndUpdate called.")
        hasPermission = ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)

        if (hasPermission) {
            Log.i(TAG,"Has permission")
            if (!isStartService) {
                Log.i(TAG,"Start service")
                startService()
            }
        } else {
            Log.i(TAG,"No permission")
            // The alarm may remain from an earlier bind, so it is cancelled whenever permission is missing.
            Log.i(TAG,"Stop service")
            stopService()
            // 没有权限时，数据为空
            val date = Utilities.generateFormatDate(System.currentTimeMillis())
            val sportEntity = SportEntity(1, date, false)
            mCallback.updateData(sportEntity)
        }

        // Runs on every bind, with or without permission, so the hourly relay always has a
        // listener; getHealthData still returns early without permission.
        registerBroadcast(mContext)
    }

    /**
     * Reads data at once, then sets a repeating RTC_WAKEUP alarm that first fires now and then
     * every AlarmManager.INTERVAL_HOUR, delivering to HealthAlarmBroadCast.
     */
    private fun startService() {
        Log.i(TAG,"startService: ")
        isStartService = true
        getHealthData()
        val utils = AlarmManagerUtils(mContext)
        Log.i(AlarmManagerUtils.TAG, "startCountdownTime: ")
        val intent = Intent(utils.mContext, HealthAlarmBroadCast::class.java)
        intent.action = "net.ixlalor.shelf.action_health_countdown_time"
        // The request code 0, the component and the action must match those in stopService, or
        // cancel will not find this alarm's PendingIntent.
        val broadcast = PendingIntent.getBroadcast(utils.mContext, 0, intent, 0)
        val alarmManager = utils.mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
            AlarmManager.INTERVAL_HOUR, broadcast)
    }

    private fun stopService() {
        Log.i(TAG, "stopService: ")
        isStartService = false
        val utils = AlarmManagerUtils(mContext)
        Log.i(AlarmManagerUtils.TAG, "stopCountdownTime: ")
        val intent = Intent(utils.mContext, HealthAlarmBroadCast::class.java)
        intent.action = "net.ixlalor.shelf.action_health_countdown_time"
        // Rebuilt with the same component, action and request code as in startService so the
        // PendingIntent matches; cancelling when no alarm is set has no effect.
        val broadcast = PendingIntent.getBroadcast(utils.mContext, 0, intent, 0)
        val alarmManager = utils.mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.cancel(broadcast)
    }

    /**
     * Requests a provider sync at most once per 600000 ms, which is ten minutes. With no stored
     * time, the default -1 makes the gap huge, so the first call syncs. For example, a last sync
     * at 1,000,000 and a current time of 1,500,000 give 500,000, which is below the limit, so
     * nothing is posted. abs also counts a clock set backward as a gap.
     */
    override fun onItemAdd() {
        val currentTimeMillis = System.currentTimeMillis()
        val preSyncTime = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getLong("shelf_last_sync_health_data_time", -1)
        val syncCheck = abs(currentTimeMillis - preSyncTime) >= 600000
        if (syncCheck) {
            // The new time is stored before the query is posted, so a failing query still blocks
            // another attempt for ten minutes.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putLong("shelf_last_sync_health_data_time", currentTimeMillis).apply()
        }

        LogUtils.d(TAG,
            "Sync Health data check result = $syncCheck, currentTime = $currentTimeMillis, " +
                    "preSyncTime = $preSyncTime")

        if (syncCheck) {
            // The query runs on the named worker thread, off the caller's thread; its cursor is
            // only logged and then closed by use.
            TaskWorkerManager.get().getTaskWorker("Data_Collection_TaskWorker")
                .post(object : Runnable {
                    override fun run() {
                        mContext.contentResolver.query(
                            CONTENT_URI_SYNC_SPORT_DATA,
                            null, null, null, null, null
                        ).use { cursor ->
                            LogUtils.d(TAG, "Sync Sport Data Action Execute Over. Cursor = $cursor")
                        }
                    }
                })
        }

        LogUtils.d(TAG, "Sync Sport Data Manually.")
    }

    override fun onItemRemove() {
        stopService()
        unRegisterBroadcast(mContext)
        // Locked because initObserver runs on the shelf worker thread; clearing the field lets a
        // later connection query register a new observer.
        synchronized(this) {
            mHealthContentObserver?.also { mResolver.unregisterContentObserver(it) }
            mHealthContentObserver = null
        }
    }

    /**
     * 注册数据变化监听
     */
    private var mHealthContentObserver: HealthContentObserver? = null
    /**
     * Creates and registers at most one observer for both URIs, including descendants; the lock
     * and the null check stop a second registration when several state queries finish.
     */
    private fun initObserver() {
        synchronized(this) {
            if (mHealthContentObserver == null) {
                mHealthContentObserver = HealthContentObserver(null, this)
                mHealthContentObserver?.also {
                    mResolver.registerContentObserver(CONTENT_URI_SYNC_SPORT_DATA, true, it)
                    mResolver.registerContentObserver(CONTENT_URI_CONNECTED_STATE, true, it)
                }
            }
        }
    }

    private inner class HealthContentObserver(h: Handler?,
                                                      presenter: HealthPresenter
    ) : ContentObserver(h) {



        /**
         * Drops any pending message and sends a new one 200 ms later, so a burst of changes
         * arriving within 200 ms of each other leads to one update, for the last URI in the burst.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            LogUtils.i(TAG, "HealthContentObserver$this $uri")
            mHandler.removeMessages(100)
            val msg = Message.obtain(mHandler, 100)
            msg.obj = uri
            mHandler.sendMessageDelayed(msg, 200)
        }
    }

    /**
     * 更新数据：运动数据或者设备状态
     */
    private fun updateDataWithUri(uri: Uri?) {
        // Matches by equality with the exact watched URIs, so a change reported on a descendant
        // URI matches neither branch and is ignored.
        if (uri == CONTENT_URI_SYNC_SPORT_DATA) {
            getHealthData()
        } else if (uri == CONTENT_URI_CONNECTED_STATE) {
            val manager = TaskWorkerManager.get()
            manager.getShelfTaskWorker().post(CallDevicesStateRunnable())
        }
    }

    /**
     * 查询设备连接状态
     */
    fun callDevicesState() {
        val manager = TaskWorkerManager.get()
        manager.getShelfTaskWorker().post(CallDevicesStateRunnable())
    }

    private inner class CallDevicesStateRunnable : Runnable {
        override fun run() {
            // Stays 0 when the query fails or returns no rows; with several rows, the last row's
            // device_status wins.
            var state = 0
            var cursor: Cursor? = null


            try {
                cursor = mResolver.query(CONTENT_URI_CONNECTED_STATE, null, null, null, null, null)
                Log.d(TAG, "callDevicesState  size= ${cursor?.count}")
                if (cursor != null && cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        state = cursor.getInt(cursor.getColumnIndex("device_status"))
                        Log.i(TAG," state $state")
                    }
                    // 注册监听数据改变的监听器
                    initObserver()
                }
            } catch (e: Exception) {
                Log.e(TAG, "callDevicesState $e")
            }
            cursor?.close()


            val callback = mCallback
            val item = callback.getPedometerItem()
            // The result is 1 only when the device state is non-zero and usage access is 1. For
            // example, state 2 with access 1 gives 1, and state 2 with access 0 gives 0.
            val realState = if (state != 0 && item.getUsageAccessState() == 1) 1 else 0
            //记录上次状态
            Log.i(PedometerItem.TAG,"state $state  sportType$realState  getUsageAccessState()${item.getUsageAccessState()}")
            // Swaps in the new sport type and keeps the old one; with no current entity, a new one
            // is created and the old type is taken to equal the new, so updateView gets the same
            // value twice.
            val oldSportType = item.currentSportData?.run {
                val oldSportType = sportType
                sportType = realState
                return@run oldSportType
            } ?: kotlin.run {
                val date = Utilities.generateFormatDate(System.currentTimeMillis())
                item.currentSportData = SportEntity(realState, date)
                return@run realState
            }
            // Stores the raw provider state rather than realState, so connectState can be non-zero
            // while the sport type is 0.
            item.currentSportData!!.connectState = state
            item.updateView(realState, oldSportType)
        }
    }

    /**
     * 注册广播：每小时轮询一次健康数据
     */
    private fun registerBroadcast(context: Context) {
        Log.i(TAG,"registerBroadcast: ")
        IntentFilter().also {
            it.addAction("action_alarm_broadcast")
            mLocalBroadcastManager.registerReceiver(mReceiver, it)
        }
    }

    /**
     * 注销广播
     */
    private fun unRegisterBroadcast(context: Context) {
        Log.i(TAG,"unRegisterBroadcast: ")
        mLocalBroadcastManager.unregisterReceiver(mReceiver)
    }

    /**
     * 轮询健康数据广播
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive: ${intent.action}")
            when (intent.action) {
                "action_alarm_broadcast" -> {
                    // Reached every hour through HealthAlarmBroadCast's relay while the alarm is
                    // set.
                    getHealthData()
                }
            }
        }
    }

    /**
     * 从数据库获取运动数据
     */
    private fun getHealthData() {
        Log.i(TAG, "getHealthData: $hasPermission")
        // Without the permission from the last bindItem, nothing is queried or reported.
        if (!hasPermission)  return

        var cur: Cursor? = null
        try {
            cur = mResolver.query(CONTENT_URI_QUERY_SPORT_DATA, null, null, null, null, null)
            Log.d(TAG,"Get Health Data Over，CursorInfo = ${cur?.count}")
            if (cur != null && cur.count > 0) {
                // Each row sends its own callback with today's date, sport type 1 and a final true
                // flag; any exception while reading ends the loop and is only logged.
                while (cur.moveToNext()) {
                    val calorie = cur.getInt(cur.getColumnIndex("currentCalorie"))
                    val step = cur.getInt(cur.getColumnIndex("currentStep"))
                    val activity = cur.getInt(cur.getColumnIndex("currentActive"))
                    val time = cur.getInt(cur.getColumnIndex("currentTime"))
                    val totalCalorie = cur.getInt(cur.getColumnIndex("targetCalorie"))
                    val totalSteps = cur.getInt(cur.getColumnIndex("targetStep"))
                    val totalActivity = cur.getInt(cur.getColumnIndex("targetActive"))
                    val totalTimes = cur.getInt(cur.getColumnIndex("targetTime"))
                    val date = Utilities.generateFormatDate(System.currentTimeMillis())
                    Log.i(TAG,"cursor.moveToNext currentCalorie$calorie currentStep$step currentActive$activity currentTime$time  ")
                    mCallback.updateData(SportEntity(1,
                        date, step, totalSteps, time, totalTimes, calorie, totalCalorie,
                        activity, totalActivity, 0, true))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getHealthData$e")
        }
        // Closed outside the try so the cursor is released whether or not a read failed.
        cur?.close()
    }

    /**
     * Implemented by the owner: updateData receives the entity to show, and getPedometerItem
     * supplies the item whose state the connection query updates.
     */
    interface HealthCallback {
        fun updateData(sportEntity: SportEntity?)

        fun getPedometerItem(): PedometerItem
    }
}
