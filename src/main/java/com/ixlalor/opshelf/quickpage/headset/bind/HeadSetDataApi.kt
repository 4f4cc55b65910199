/*
 * Keeps one process-wide view of the chosen headset, read from a device content provider, and
 * pushes it to registered listeners. Once registerContentObserver has been called, a provider
 * change reaches the observer, which schedules a reload 500 ms later on the main-looper handler
 * and restarts that wait on each further change. The reload runs the query on a thread pool, picks
 * one device, sets mIsConnected and posts the result back as message 101. On the main thread each
 * listener then gets onConnectChanged followed by onDeviceDataFresh, and only after that is
 * mIsUsed set.
 */
package com.ixlalor.opshelf.quickpage.headset.bind

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.ixlalor.opshelf.quickpage.headset.sdk.ConnectState
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceRepository
import com.ixlalor.opshelf.quickpage.headset.sdk.UseState
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.headset.utils.Utils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class HeadSetDataApi private constructor(private val mContext: Context) {

    companion object{
        /**
         * One instance per process, built from the Context passed on the first getInstance call;
         * contexts passed later are ignored.
         */
        private val api = BaseSingleton<HeadSetDataApi, Context>{HeadSetDataApi(it)}

        /** 头戴设备数据库URL */
        private val DEVICE_INFO_URL: Uri =
            Utils.getUri("com.oplus.melody.devicecard.MyDeviceProvider", "device_info_table_new")!!

        /**
         * Provider queries run on this pool so the main-looper handler never blocks on them.
         */
        private val sExecutors: ExecutorService = Executors.newCachedThreadPool()

        /**
         * Keeps only devices that support noise canceling and whose modelId contains either model
         * substring. The first USED device wins and ends the loop; otherwise the last CONNECTED
         * one seen is kept. Example: [A connected, B connected] gives B, and [A connected, B used,
         * C connected] gives B. An empty list or no match gives null.
         */
        private fun filterDeviceInfo(probe: HeadSetDataApi): DeviceInfo?{
            val queryDevices: List<DeviceInfo> = probe.mDeviceRepository.queryDevices()
            var deviceInfo: DeviceInfo? = null
            for (device in queryDevices) {
                if (!device.isSupportNoiseCanceling) {
                    continue
                }
                val modelId = device.modelId
                if (!modelId.contains("060C14") && !modelId.contains("061014")) {
                    continue
                }
                if (device.useState != null && device.useState == UseState.USED) {
                    LogUtils.v("HeadSetDataApi", "Found Used HeadSet Devices.")
                    deviceInfo = device
                    break
                } else if (device.mConnectState != null && device.mConnectState == ConnectState.CONNECTED) {
                    LogUtils.v("HeadSetDataApi", "Found Connected HeadSet Devices.")
                    deviceInfo = device
                }
            }


            LogUtils.d("HeadSetDataApi", "Found Device Info = $deviceInfo")
            // Logs every queried device, including those the filter skipped.
            for (device1 in queryDevices) {
                LogUtils.v(
                    "HeadSetDataApi",
                    "deviceName = " + device1.name + "," + " isUsed : " + (device1.useState == UseState.USED) + " isUsed : " + device1.useState + " " +
                            "connected : " + (device1.mConnectState == ConnectState.CONNECTED) + " connected status : " + device1.mConnectState
                )
            }
            return deviceInfo
        }

        @JvmStatic
        fun getInstance(context: Context) = api.getInstance(context)
    }

    interface HeadSetDataListener{

        fun onConnectChanged(isConnected: Boolean)

        fun onDeviceDataFresh(deviceInfo: DeviceInfo?)
    }

    /**
     * Copy-on-write, so the main-thread publish loop iterates a snapshot while listeners are added
     * or removed elsewhere.
     */
    @JvmField
    val mDataListeners = CopyOnWriteArrayList<HeadSetDataListener>()

    private var mDeviceRepository = DeviceRepository(mContext, "com.oplus.melody.devicecard.MyDeviceProvider")

    /**
     * With a null handler, onChange may arrive on a binder thread; it only posts to mHandler, so
     * the reload still starts from the main thread.
     */
    private var mDeviceInfoObserver =  DeviceInfoObserver(null)

    /**
     * Written on the worker thread before the result is posted.
     */
    @JvmField
    var mIsConnected = AtomicBoolean(false)

    /**
     * Written on the main thread only after the listeners have been called, so their callbacks
     * still see the previous value.
     */
    @JvmField
    var mIsUsed = AtomicBoolean(false)

    /**
     * Message 102 is the debounced reload request; message 101 carries a query result in obj.
     */
    private val mHandler: Handler = object: Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                // reload the device info from the provider
                102 -> loadInfoFromPudsDb()

                // publish the queried device info to the listeners
                101 -> {
                    val any = msg.obj as DeviceInfo?
                    publicQueriedDeviceInfo(any)

                    mIsUsed.set(any?.useState == UseState.USED)
                }
            }
        }
    }

    fun addHeadSetDataListener(listener: HeadSetDataListener){
        // Adding the same listener twice is ignored, so it is notified once per result.
        if (!mDataListeners.contains(listener)){
            mDataListeners.add(listener)
        }
    }

    /**
     * On an exception the failure is only logged and no 101 is posted, so listeners keep the last
     * published state.
     */
    fun loadInfoFromPudsDb(){
        LogUtils.d("HeadSetDataApi", "Begin load Head Set Info. Start.")
        sExecutors.execute(Runnable {
            try {
                val deviceInfo: DeviceInfo? = filterDeviceInfo(this)
                updateLastDeviceConnectStatus(deviceInfo)
                mHandler.run {
                    // Drops an older result that has not been delivered yet, so only the newest
                    // query reaches listeners.
                    removeMessages(101)

                    val message = Message.obtain(this, 101)
                    message.obj = deviceInfo
                    sendMessage(message)
                }
            } catch (e: Exception){
                LogUtils.e("HeadSetDataApi", "Load HeadSet Data Error, and exception Error = $e")
            }
        })
    }

    /**
     * Debounce: each call cancels a pending 102 and reschedules it, so changes at 0, 200 and 400
     * ms cause a single reload at about 900 ms.
     */
    fun loadInfoFromPudsDbWithDelay(){
        LogUtils.d("HeadSetDataApi", "Request DeviceInfo.")
        mHandler.removeMessages(102)
        mHandler.sendEmptyMessageDelayed(102, 500)
    }

    private fun publicQueriedDeviceInfo(deviceInfo: DeviceInfo?){
        LogUtils.d("HeadSetDataApi", "Public queried result info. Listener Size = ${mDataListeners.size}")
        for (listener in mDataListeners){
            listener.run {
                // A null deviceInfo counts as not connected, and the same null is then passed to
                // onDeviceDataFresh.
                this.onConnectChanged(deviceInfo?.mConnectState == ConnectState.CONNECTED)
                this.onDeviceDataFresh(deviceInfo)

            }
        }


    }

    fun registerContentObserver(){
        try {
            // Passing true also reports changes to URIs below the table URI.
            mContext.contentResolver.registerContentObserver(
                DEVICE_INFO_URL,
                true,
                mDeviceInfoObserver
            )
            LogUtils.v("HeadSetDataApi", "RegisterContentObserver. ")
        } catch (e: Exception){
            LogUtils.e("HeadSetDataApi", "Register HeadSet Data Provider Observer Error, $e")
        }
    }

    fun unregisterContentObserver(){
        try {
            mContext.contentResolver.unregisterContentObserver(mDeviceInfoObserver)
            LogUtils.v("HeadSetDataApi", "UnRegisterContentObserver.")
        } catch (e: java.lang.Exception){
            LogUtils.e("HeadSetDataApi", "UnRegister HeadSet Data Provider Observer Error, $e")
        }
    }

    private fun updateLastDeviceConnectStatus(deviceInfo: DeviceInfo?){
        LogUtils.d("HeadSetDataApi", "update last device connect status = ${deviceInfo?.mConnectState == ConnectState.CONNECTED}")
        mIsConnected.set(deviceInfo?.mConnectState == ConnectState.CONNECTED)
    }

    inner class DeviceInfoObserver(handler: Handler?): ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {

            LogUtils.d("HeadSetDataApi", "DeviceInfoObserver OnChange.")
            loadInfoFromPudsDbWithDelay()
        }
    }
}
