/*
 * Drives the pedometer quick-page card by choosing between a health presenter and a step
 * presenter, and forwarding whatever SportEntity they report to the view holder on the UI thread.
 * bindItem installs callbacks on both presenters and restores the last SportEntity saved as JSON
 * in default shared preferences. It then picks the active presenter from the saved sport type,
 * whether the health app package is installed, and a stored usage-access state. loadData,
 * onPermissionChanged and saveUsageAccessState all rerun bindItem. Both callbacks share
 * currentSportData, and its connectState is carried into each newer entity.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.util.ShelfHelpers
import com.google.gson.Gson
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.activities.MainActivity
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.TransparentActivityCallback
import com.ixlalor.opshelf.quickpage.data.DialogResult
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.pedometer.view.PedometerSettingsFragment
import com.ixlalor.opshelf.quickpage.pedometer.view.PedometerViewHolder
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity
import com.ixlalor.opshelf.util.TaskWorkerManager

import java.util.Locale

/**
 * Also serves as a TransparentActivityCallback, though both dialog hooks do nothing.
 */
class PedometerItem(context: Context, mId: Int) : QuickPageItem(),
    TransparentActivityCallback {

    var mContext = context

    init {
        this.mId = mId
        Log.i(TAG, "itemType=$mId")
    }

    /**
     * Both presenters live as long as the item; which one is active is held in mCurrentPresenter.
     */
    val mHealthPresenter = HealthPresenter(mContext)
    val mStepPresenter = StepPresenter(mContext)
    /**
     * Set by bindItem. onRemove checks before calling it.
     * onAdd checks first.
     */
    lateinit var mCurrentPresenter: InterPresenter
    /**
     * Last entity shown, null until bindItem restores it or a callback reports one.
     */
    var currentSportData : SportEntity? = null
    /**
     * Set true in onAdd and false in onRemove.
     */
    var isAdded = false

    companion object {
        val TAG: String = PedometerItem::class.java.simpleName
    }

    /**
     * Assigned outside this class; every UI update checks isInitialized first, so updates that
     * arrive before the view exists are dropped.
     */
    lateinit var mViewHolder: PedometerViewHolder

    /**
     * Gives true only for sportType 1 with a connectState other than 0; a null entity fails the
     * sportType test, while a null connectState still passes.
     */
    fun bindDevices() : Boolean {
        Log.i(TAG, "sportType: " + currentSportData?.sportType + "  connectState: + " + currentSportData?.connectState)
        // A connect state of 0 means no device is connected
        if (currentSportData?.sportType == 1 && currentSportData?.connectState != 0) {
            return true
        }
        return false
    }

    override fun bindItem() {
        Log.i(TAG, "PedometerDockItem bindItem")
        val pm = mContext.packageManager
        val apps = pm?.getInstalledApplications(0)
        // The health app counts as installed when any installed application has that package name;
        // a null package manager leaves apps null and yields false.
        val isInstalledHealth =  apps?.firstOrNull { it.packageName == "com.ixlalor.health.international" } != null

        mHealthPresenter.mCallback = object : HealthPresenter.HealthCallback{
            override fun getPedometerItem(): PedometerItem = this@PedometerItem

            override fun updateData(healthEntity: SportEntity?) {
                if(healthEntity == null){
                    Log.i(TAG, "healthEntity is null")
                    return
                }

                // Health reports are ignored once the step presenter is active, so a late health
                // update cannot overwrite step data.
                if(mCurrentPresenter === mStepPresenter){
                    Log.i(TAG, "change To no devices,should be return")
                    return
                }

                // The known connection state wins over the reported one; for example, a saved
                // connectState of 0 makes the check below drop the update.
                if(currentSportData != null){
                    healthEntity.connectState = currentSportData!!.connectState
                }

                if (healthEntity.connectState == 0) {
                    Log.i(TAG, "connectState is NO DEVICE")
                    return
                }
                currentSportData = healthEntity
                // Views must be touched on the UI thread, so the update is posted to the shelf
                // worker's UI queue.
                TaskWorkerManager.get().shelfTaskWorker.postUI(Runnable {
                    Log.i(TAG, "update healthEntity$healthEntity")
                    if (this@PedometerItem::mViewHolder.isInitialized) mViewHolder.updateSportData(healthEntity)
                })
            }
        }

        mStepPresenter.mCallback = object : StepPresenter.StepCallback{
            override fun updateData(stepEntity: SportEntity?){
                if(stepEntity == null){
                    Log.i(TAG, "healthEntity is null")
                    return
                }
                // Unlike the health callback, a step report replaces currentSportData only when
                // one already exists, yet the view is updated either way.
                val current = currentSportData
                if(current != null){
                    stepEntity.connectState = current.connectState
                    currentSportData = stepEntity
                }
                TaskWorkerManager.get().shelfTaskWorker.postUI(Runnable {
                    Log.i(TAG, "call update Step$stepEntity")
                    if (this@PedometerItem::mViewHolder.isInitialized) mViewHolder.updateSportData(stepEntity)
                })
            }
        }

        // Defaults to the step presenter so mCurrentPresenter is initialised even if the parsing
        // below throws.
        mCurrentPresenter = mStepPresenter

        try {
            val dataString = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                "shelf_sport_quick_page_data", null
            )
            // Gson returns null for a null string, so nothing saved leaves currentSportData null
            // and the choice below rests on install and usage state alone.
            currentSportData = Gson().fromJson(dataString, SportEntity::class.java)

            // The health presenter needs the health app installed and usage access allowed
            if(currentSportData?.sportType == 0 || !isInstalledHealth ||
                getUsageAccessState() != 1){
                mCurrentPresenter = mStepPresenter
            }else{
                mCurrentPresenter = mHealthPresenter
            }
        }catch (e : Exception){
            Log.e(TAG, e.toString())
        }
        // Without the health app or the activity-recognition permission the type is forced to 0;
        // otherwise the health presenter is asked for device state.
        if(!isInstalledHealth || !ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)){
            currentSportData?.sportType = 0
        }else{
            mHealthPresenter.callDevicesState()
        }

        // Binding comes after the choice above, so only the selected presenter is started here.
        mCurrentPresenter.bindItem()
    }

    /**
     * A dataType differing from state triggers a switch: step and target are zeroed, the other
     * presenter is unbound and the one matching sportType is bound (0 selects step, anything else
     * selects health). For example, sportType 1 unbinds step and binds health. The view refreshes
     * in every case.
     */
    fun updateView(dataType : Int, state: Int) {
        if(dataType != state) {
            currentSportData?.step = 0
            currentSportData?.stepTarget = 0

            mCurrentPresenter = if(currentSportData?.sportType == 0){
                mHealthPresenter.onItemRemove()
                mStepPresenter
            }else{
                mStepPresenter.onItemRemove()
                mHealthPresenter
            }
            mCurrentPresenter.bindItem()
        }

        TaskWorkerManager.get().shelfTaskWorker.postUI(Runnable {
            Log.i(TAG, "call update Devices Connected$dataType")
            if (this@PedometerItem::mViewHolder.isInitialized) mViewHolder.updateSportData(currentSportData)
        })
    }

    override fun loadData() {
        bindItem()
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun getComponent(): String {
        return PedometerItem::class.java.getPackage()?.toString() + "/" + PedometerItem::class.java.canonicalName
    }

    override fun getIndex(): Int {
        return mId
    }

    override fun getTitle(): String {
        return mContext.getString(R.string.pedometer_card_title)
    }

    /**
     * Size is fixed at 0, and setSize ignores its argument.
     */
    override fun getSize(): Int {
        return 0
    }

    override fun setSize(size: Int) {
    }

    override fun getPreferenceKey(): Int {
        return R.string.pffKey_sport
    }

    override fun isVerticalResizable() = false

    override fun getViewType(): Int {
        return 9
    }

    /**
     * onAdd may run before bindItem, so the presenter is notified only once one has been chosen.
     */
    override fun onAdd() {
        Log.i(TAG, "PedometerDockItem onAdd")
        isAdded = true
            if (::mCurrentPresenter.isInitialized) {
                mCurrentPresenter.onItemAdd()
            }
    }

    override fun onRemove() {
        Log.i(TAG, "PedometerDockItem onRemove")
        // Returns early when the main activity's context is missing or destroyed, leaving isAdded
        // and the presenter untouched.
        if ((MainActivity.mContext == null)||( MainActivity.mContext!!.isDestroyed)) {
            return
        }

        // A state of 2 is reset to 0; saveUsageAccessState also reruns bindItem, which rebinds a
        // presenter just before it is unbound below.
        if (getUsageAccessState() == 2){
            saveUsageAccessState(0)
        }
        isAdded = false

        if (::mCurrentPresenter.isInitialized) mCurrentPresenter.onItemRemove()
    }

    override fun onPermissionChanged() {
        Log.i(TAG, "PedometerDockItem onPermissionChanged.")
        bindItem()
    }

    fun saveUsageAccessState(int : Int) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(
            "key_shelf_sport_permission_state", int).commit()
        bindItem()
    }

    /**
     * Without the activity-recognition permission a click only requests it. With the permission, a
     * bound device opens the external sport-target settings; any other case, or a failed start,
     * opens this app's pedometer settings. After either path the click is reported for analytics.
     */
    fun requestPermissionOrGoSetting(context: Context){
        if (!ShelfHelpers.hasGrantedPermissions(context, Manifest.permission.ACTIVITY_RECOGNITION)) {
            Log.i(TAG, "Click and requestPermission")
            ShelfHelpers.requestPermissions(mContext, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), 208)
        } else {
            if (bindDevices()) {
                val intent = Intent()
                // NEW_TASK lets a non-activity context start the screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "com.heytap.health.band.action.sporttargetsettings"
                val bundle = Bundle()
                bundle.putBoolean("stepAndCalorie", true)
                intent.putExtras(bundle)
                try {
                    context.startActivity(intent)
                } catch (e : Exception){
                    Log.e(TAG, e.toString())
                    goQuickPageSettingsActivity(context)
                }
            } else {
                goQuickPageSettingsActivity(context)
            }
            AnalyticHelper.sInstance.putShelfPageAnalytics("activity_card_click", "activity_type", "steps")
            LogUtils.v( "PedometerMDMUtils", "Report Sport Card Is Clicked. Card Type = steps")
        }
    }

    fun goQuickPageSettingsActivity(context: Context) {
        val intent = Intent(context, QuickPageSettingsActivity::class.java)
        intent.putExtra("open_tag", PedometerSettingsFragment.TAG)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Defaults to 0 when nothing has been saved; bindItem needs 1 to pick the health presenter.
     */
    fun getUsageAccessState(): Int {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
            "key_shelf_sport_permission_state", 0)
    }

    override fun toString(): String {
        // The current locale is prefixed to the card name and id.
        return Locale.getDefault().toString() + " " + "PedometerCardItem" + ", " + mId
    }

    override fun onDialogAccepted(result: DialogResult?) {
    }

    override fun onDialogCancelled(di: DialogInterface?) {
    }
}
