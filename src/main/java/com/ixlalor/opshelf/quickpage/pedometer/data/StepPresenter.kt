/*
 * Connects the pedometer card to the step monitor service and the step content provider. When
 * bindItem finds ACTIVITY_RECOGNITION granted, it starts the service, registers mStepObserver on
 * the StepData URI and calls notifyChange so the observer reports at once. Without permission it
 * stops both and sends a permission=false entity instead. Observer updates reach PedometerHandler,
 * whose callback turns the step string into a SportEntity for mCallback. isStartService and
 * isRegister record what is running, so repeated binds, adds and removes don't start or register
 * twice.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.database.ShelfContract.StepStore.StepData
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.pedometer.service.StepMonitorServiceImpl
import com.ixlalor.opshelf.quickpage.pedometer.utils.PedometerContentObserver

class StepPresenter(context: Context) : InterPresenter {
    /**
     * Set only after a registration call and cleared by unregisterContentObserver, so bindItem
     * doesn't register the observer again on every bind.
     */
    var isRegister = false
    var mContext: Context = context
    /**
     * Cleared by stopMonitorService even when the service is left running, so bindItem and
     * onItemAdd will call startMonitorService again.
     */
    var isStartService = false

    /**
     * The handler is built with no looper argument, so it delivers updates on the looper of the
     * thread that constructs the presenter. An empty step gives an entity with only id and date
     * set. Otherwise the string is parsed as a decimal integer into the step slot, with permission
     * true.
     */
    var mStepObserver: ContentObserver? = PedometerContentObserver(context.applicationContext,
            PedometerHandler(
                    object : PedometerCallback{
                        override fun updateStep(step: String?) {
                            Log.i(TAG, "[PEDOMETER] PedometerContentObserver $step")
                            if (TextUtils.isEmpty(step)) {
                                mCallback.updateData(
                                    SportEntity(
                                        0,
                                        Utilities.generateFormatDate(System.currentTimeMillis())

                                    )
                                )
                            } else if (step != null) {
                                mCallback.updateData(
                                    SportEntity(
                                        0,
                                        Utilities.generateFormatDate(System.currentTimeMillis()),
                                        Integer.parseInt(step),
                                        0, 0, 0, 0, 0, 0, 0,
                                        0,
                                        true
                                    )
                                )
                            }
                        }
                    }
            ))

    interface StepCallback {
        fun updateData(entity: SportEntity?)
    }
    interface PedometerCallback {
        fun updateStep(step: String?)
    }

    class PedometerHandler(
            val mCallback: PedometerCallback?
    ) : Handler() {
        override fun handleMessage(msg: Message) {
            if (mCallback == null) {
                Log.e(TAG, "invalid pedometer callback, cannot update the view")
                return
            }
            // Only what == 1 is handled, and obj must then be the step String; any other message
            // is logged and dropped.
            if (msg.what == 1) {
                val step = msg.obj as String
                mCallback.updateStep(step)
            } else {
                Log.i(TAG, "unexpected message: $msg")
            }
        }
    }

    /**
     * Must be assigned before any step update or permission change reaches it, or the lateinit
     * access throws.
     */
    lateinit var mCallback: StepCallback

    override fun bindItem() {
        Log.i(TAG, "[PEDOMETER] +++bindItem, mViewHolder")
        Log.i(TAG, "checkPermissionAndUpdate called.")
        if (ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)) {
            Log.i(TAG, "Has permission $isStartService")
            if (!isStartService) {
                Log.i(TAG, "Start service")
                startMonitorService()
            }
            if (!isRegister) {
                Log.i(TAG, "Start registerContentObserver")
                mStepObserver?.let {
                    Log.i(TAG, "[PEDOMETER] ++ register step content observer ++")
                    val contentUri = StepData.getContentUri()
                    getContentResolver(mContext)?.registerContentObserver(contentUri, false, it)
                    isRegister = true
                }
            }
            // Notifies the step URI even when nothing changed, so the newly registered observer
            // reports the current count right away on every bind.
            getContentResolver(mContext)!!.notifyChange(StepData.getContentUri(), null)

        } else {
            Log.i(TAG, "No permission")
            if (isStartService) {
                Log.i(TAG, "Stop service")
                stopMonitorService()
            }
            if (isRegister) {
                Log.i(TAG, "UnregisterContentObserver")
                unregisterContentObserver()
            }
            // update view for none permission
            updateNonePermissionView()
        }
    }

    /**
     * Goes through the application context, so register and unregister use the same resolver
     * whichever context is passed; a null context gives null.
     */
    fun getContentResolver(context: Context?): ContentResolver? {
        return context?.applicationContext?.contentResolver
    }

    /**
     * Starts only the service; the content observer is registered later, by bindItem.
     */
    override fun onItemAdd() {
        Log.i(TAG, "onAdd")
        if (ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)) {
            if (!isStartService) {
                startMonitorService()
            }
        } else {
            updateNonePermissionView()
        }
    }

    override fun onItemRemove() {
        Log.i(TAG, "onItemRemove")
        if (isStartService) {
            stopMonitorService()
        }
        if (isRegister) {
            unregisterContentObserver()
        }
    }

    fun startMonitorService() {
        StepMonitorServiceImpl.startMonitorService(mContext)
        isStartService = true
    }

    /**
     * Example: foreground preference true and permission still granted means the stop call is
     * skipped and the service keeps running, yet isStartService still becomes false.
     */
    fun stopMonitorService() {
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                        mContext.getString(R.string.pedometer_foreground_service_started_pref),
                        false) && ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)) {
            Log.d(TAG, "Foreground should not stop")
        } else {
            StepMonitorServiceImpl.stopMonitorService(mContext)
        }
        isStartService = false
    }

    /**
     * Leaves isRegister unchanged when the observer is null.
     */
    fun unregisterContentObserver() {
        if (mStepObserver != null) {
            Log.i(TAG, "[PEDOMETER] -- unregister step content observer --")
            getContentResolver(mContext)?.unregisterContentObserver(mStepObserver!!)
            isRegister = false
        }
    }

    /**
     * permission = false is how the view learns that permission is missing.
     */
    fun updateNonePermissionView() {
        mCallback.updateData(SportEntity(
                0,
                Utilities.generateFormatDate(System.currentTimeMillis()),
                permission = false
        ))
    }

    companion object {
        val TAG: String = StepPresenter::class.java.simpleName
    }

}
