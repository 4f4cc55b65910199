/*
 * Shows a quick-page card that holds either a phone step counter with one progress ring or a
 * health summary with four rings (step, workout, calorie, activity), chosen by the sportType of a
 * SportEntity. The entity is kept as JSON in default shared preferences: bindViewHolder reads it
 * once, and updateSportData writes it back and then redraws. The holder listens to preference
 * changes and calls bindViewHolder again when the data key changes. Which layout is visible
 * decides the card size: a debounced handler message calls updateUISizeImmediately, which switches
 * the item between "2*2" and "4*x". bindViewHolder must run before updateSportData or the dialog,
 * because both use the lateinit dockItem.
 */
package com.ixlalor.opshelf.quickpage.pedometer.view

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import com.ixlalor.opshelf.util.ShelfHelpers
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.widget.COUIButton
import com.google.gson.Gson
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.activities.MainActivity
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.pedometer.data.HealthPresenter
import com.ixlalor.opshelf.quickpage.pedometer.data.InterPresenter
import com.ixlalor.opshelf.quickpage.pedometer.data.PedometerItem
import com.ixlalor.opshelf.quickpage.pedometer.data.PieItemEntity
import com.ixlalor.opshelf.quickpage.pedometer.data.SportEntity
import com.ixlalor.opshelf.quickpage.pedometer.utils.PedometerHelper
import com.ixlalor.opshelf.quickpage.pedometer.utils.PedometerMDMUtils
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder

/**
 * Also acts as a shared-preference listener; it registers itself on the default preferences at the
 * end of init.
 */
class PedometerViewHolder(parent: ViewGroup, v: View, itemAnimator: SpringItemAnimator, adapter: QuickPageAdapter) : QuickPageViewHolder(v, itemAnimator, adapter), SharedPreferences.OnSharedPreferenceChangeListener {
    var mPedometerValue: TextView? = null
    var mStepValue: TextView? = null
    var mWorkoutValue: TextView? = null
    var mCalorieValue: TextView? = null
    var mActivityValue: TextView? = null
    var mLayoutPedometer: ConstraintLayout? = null
    var mLayoutHealth: ConstraintLayout? = null
    var mPedProgressView: StepCircleProgressView? = null
    var mHealthProcessView: SportCircleProgressView? = null
    var mStepTargetValue: TextView? = null
    var mWorkoutTargetValue: TextView? = null
    var mCalorieTargetValue: TextView? = null
    var mActivityTargetValue: TextView? = null
    var mPermissionLayout: ConstraintLayout? = null
    var mAllowButton: COUIButton? = null
    /**
     * Set on the first bindViewHolder call. Later calls only reassign dockItem and do not read the
     * stored JSON again.
     */
    var mInitialized = false
    /**
     * Assigned only in bindViewHolder. updateSportData and the dialog buttons read it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dockItem: PedometerItem
    /**
     * The four slices are created once with fixed colours; each update changes only their
     * percentValue.
     */
    val mStepPieItem = PieItemEntity(itemColor = mContext.getColor(R.color.sport_health_step))
    val mCaloriePieItem = PieItemEntity(itemColor = mContext.getColor(R.color.sport_health_calorie))
    val mWorkOutPieItem = PieItemEntity(itemColor = mContext.getColor(R.color.sport_health_workout))
    val mActivityPieItem = PieItemEntity(itemColor = mContext.getColor(R.color.sport_health_activity))
    /**
     * Filled in init in ring order and passed whole to setDataMap after all four percents are set.
     */
    val mPieItems = ArrayList<PieItemEntity>()
    /**
     * Runs on the main looper. Message code 100 is the only one handled, and it means "recompute
     * the card size".
     */
    val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                updateUISizeImmediately()
            }
        }
    }
    /**
     * Kept so showUsageAccessDialog can tell whether a dialog is already on screen and not open a
     * second one.
     */
    var alertDialog: COUIAlertDialog? = null

    init {
        // Replaces the passed view with a freshly inflated card. The root is null, so the card is
        // not attached here.
        mItemView = View.inflate(parent.context, R.layout.cardview_sports, null) as ConstraintLayout
        mPedometerValue = mItemView.findViewById(R.id.pedometer_value)
        mStepValue = mItemView.findViewById(R.id.step_value)
        mWorkoutValue = mItemView.findViewById(R.id.workout_value)
        mCalorieValue = mItemView.findViewById(R.id.calorie_value)
        mActivityValue = mItemView.findViewById(R.id.activity_value)
        mLayoutPedometer = mItemView.findViewById(R.id.layout_pedometer)
        mLayoutHealth = mItemView.findViewById(R.id.layout_health)
        mPedProgressView = mItemView.findViewById(R.id.pedometer_progress)
        mHealthProcessView = mItemView.findViewById(R.id.sport_progress)
        mStepTargetValue = mItemView.findViewById(R.id.step_target_value)
        mWorkoutTargetValue = mItemView.findViewById(R.id.workout_target_value)
        mCalorieTargetValue = mItemView.findViewById(R.id.calorie_target_value)
        mActivityTargetValue = mItemView.findViewById(R.id.activity_target_value)
        // Tapping the health layout opens the daily-data screen only when the item reports bound
        // devices. NEW_TASK lets the start work from a context that is not an Activity.
        mLayoutHealth?.setOnClickListener {
            val item = `quickPageItem`
            if (item is PedometerItem) {
                Log.i(PedometerItem.TAG, "onClickCardEvent: ")
                if (item.bindDevices()) {
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "com.heytap.health.action.showdailydata"
                    item.mContext.startActivity(intent)
                    AnalyticHelper.sInstance.putShelfPageAnalytics("activity_card_click",
                            "activity_type", "watch")
                    LogUtils.v("PedometerMDMUtils",
                            "Report Sport Card Is Clicked. Card Type = ${"watch"}")
                }
            }
        }
        mPermissionLayout = mItemView.findViewById(R.id.pedometer_permission_layout)
        mAllowButton = mItemView.findViewById(R.id.pedometer_allow_button)
        // The allow button, the pedometer layout and the customize option all lead to the same
        // permission-or-settings request.
        mAllowButton?.setOnClickListener {
            val item = `quickPageItem`
            if (item is PedometerItem) {
                item.requestPermissionOrGoSetting(mItemView.context)
            }
        }
        mLayoutPedometer?.setOnClickListener {
            val item = `quickPageItem`
            if (item is PedometerItem) {
                item.requestPermissionOrGoSetting(mItemView.context)
            }
        }
        // In the ring order of SportCircleProgressView, outside in: step, workout, calorie, activity.
        mPieItems.addAll(listOf(mStepPieItem, mWorkOutPieItem, mCaloriePieItem, mActivityPieItem))
        // The listener is called for every key; onSharedPreferenceChanged filters for the sport
        // data key.
        PreferenceManager.getDefaultSharedPreferences(parent.context)
                .registerOnSharedPreferenceChangeListener(this)
    }

    override fun getCardOptions(): Array<String?> =
        arrayOf(
            mContext.getString(
                R.string.customize
            ), mContext.getString(R.string.remove)
        )
    /**
     * Min and max return the same dimension, so the card height is fixed.
     */
    override fun getMaxHeight(): Int =
        mContext.resources.getDimensionPixelSize(R.dimen.pedometer_card_height)
    override fun getMinHeight(): Int =
        mContext.resources.getDimensionPixelSize(R.dimen.pedometer_card_height)

    override fun getParent(): View =
        mItemView

    /**
     * Matches the option by its display string, the same strings built in getCardOptions.
     */
    override fun onOptionSelectedInternal(option: String) {
        if (mContext.getString(R.string.customize) == option) {
            val item = `quickPageItem`
            if (item is PedometerItem) {
                item.requestPermissionOrGoSetting(mItemView.context)
            }
        }
    }

    override fun onResume() {
        Log.i(TAG, "PedometerViewHolder card onResume")
        updateUISizeImmediately()
    }

    /**
     * Binds the item, resyncs the size, then reports one show event when the granted flag is true.
     * The reported type is "watch" when the item uses a HealthPresenter, otherwise "steps".
     */
    override fun onShow() {
        Log.i(TAG, "Pedometer card show")
        quickPageItem?.bindItem()
        updateUISizeImmediately()
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.KEY_PEDOMETER_PREFERENCE_GRANTED), true)) {
            val cardType: String = if (quickPageItem is PedometerItem) {
                val item = quickPageItem as PedometerItem
                val mCurrentPresenter: InterPresenter = item.mCurrentPresenter
                if (mCurrentPresenter is HealthPresenter) {
                    "watch"
                } else {
                    "step"
                }
            } else {
                "step"
            }
            // Maps the internal "step" label to the "steps" value used in analytics.
            val type = if (cardType == "watch") cardType else "steps"
            PedometerMDMUtils.mLastVisibleCard = type
            AnalyticHelper.sInstance.putShelfPageAnalytics("activity_card_show", "activity_type", type)
            LogUtils.v("PedometerMDMUtils", "Report Sport Card Is Created, Card Type = $type.")
        }
    }

    /**
     * Reads the stored entity once and draws it. An entity from an earlier day is not shown; a
     * zeroed entity for today is drawn in its place.
     */
    fun bindViewHolder() {
        Log.i(TAG, "[PEDOMETER] bindViewHolder, mInitialized=$mInitialized")
        dockItem = `quickPageItem` as PedometerItem
        if (!mInitialized) {
            mInitialized = true
            try {
                // With no stored value this is null, and Gson returns null for null input.
                // Assigning that to the non-null SportEntity throws, the catch logs it, and
                // nothing is drawn.
                val jsonString =
                    PreferenceManager.getDefaultSharedPreferences(mContext).getString("shelf_sport_quick_page_data", null)
                val sportEntity: SportEntity = Gson().fromJson(jsonString, SportEntity::class.java)
                val sportDate: String? = sportEntity.date
                val nowDate: String = Utilities.generateFormatDate(System.currentTimeMillis())
                // Dates are compared as formatted strings for today. A stale entity keeps its card
                // type (0 stays 0, any other value becomes 1) and its connectState, but loses its
                // counts.
                if (nowDate == sportDate) {
                    updateSportData(sportEntity)
                } else {
                    val emptyEntity = SportEntity(
                            if (sportEntity.sportType == 0) 0 else 1,
                            Utilities.generateFormatDate(System.currentTimeMillis())
                    )
                    emptyEntity.connectState = sportEntity.connectState
                    updateSportData(emptyEntity)
                }
            } catch (e: Exception) {
                Log.e(PedometerViewHolder.TAG, e.toString())
            }
        }
    }

    /**
     * updateSportData saves the entity, and that save calls back here. Because mInitialized is
     * already true by then, the callback does not parse and redraw again.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (mContext.getString(R.string.shelf_sport_quick_page_data) == key) {
            bindViewHolder()
        }
    }

    /**
     * Debounce: any pending request is dropped before a new one is posted. Several calls within
     * 100 ms therefore give one resize, run after the layout visibility has settled.
     */
    fun delayChangeUISize() {
        mHandler.removeMessages(100)
        mHandler.sendEmptyMessageDelayed(100, 100L)
    }

    /**
     * apply() writes asynchronously and still notifies the registered listeners.
     */
    fun saveSportPageData(value: String) {
        PreferenceManager.getDefaultSharedPreferences(
            mContext
        ).edit().putString("shelf_sport_quick_page_data", value).apply()
    }

    /**
     * Shown in MainActivity.mContext and skipped if that activity is finishing. The dialog cannot
     * be cancelled, so the user must press OK (saves state 1) or No (saves state 2), which stops
     * it from coming back while the state is non-zero.
     */
    fun showUsageAccessDialog() {
        if (alertDialog == null || !alertDialog!!.isShowing){
            if (!MainActivity.mContext.isFinishing){
                alertDialog = COUIAlertDialog.Builder(MainActivity.mContext)
                        .setTitle(R.string.dialog_title_usage_access).setMessage(R.string.dialog_message_usage_access)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            dockItem.saveUsageAccessState(1)
                        }
                        .setNegativeButton(R.string.no) { _, _ ->
                            dockItem.saveUsageAccessState(2)
                        }.create()
                alertDialog!!.setCancelable(false)
                alertDialog!!.show()
            }
        }
    }

    /**
     * Hides both data layouts so that only the permission prompt is visible.
     */
    fun  upDateNonePermissionUI(){
        mLayoutPedometer?.visibility = View.GONE
        mLayoutHealth?.visibility = View.GONE
        mPermissionLayout?.visibility = View.VISIBLE
    }

    /**
     * Validates, may defer to the usage-access dialog, saves the entity, then draws the health or
     * pedometer layout depending on sportType.
     */
    fun updateSportData(sportEntity: SportEntity?) {
        Log.i(PedometerViewHolder.TAG, " updateSportData=$sportEntity")
        if (mContext == null) {
            Log.w(TAG, "[PEDOMETER] the view holder is not well initialized")
            return
        }
        if (sportEntity == null) {
            return
        }
        // Nothing is drawn or saved while the item is not added.
        if (!dockItem.isAdded) return
        // State 0 means no answer yet. When the granted flag is set (unset counts as set, as in
        // onShow), connectState is null or nonzero, and ACTIVITY_RECOGNITION is held, the dialog
        // is shown and this update is dropped without saving.
        if (dockItem.getUsageAccessState() == 0) {
            dockItem.preferenceKey
            if (PreferencesHelper.getBoolean(mContext, mContext.getString(R.string.KEY_PEDOMETER_PREFERENCE_GRANTED), true)) {
                val connectState = sportEntity.connectState
                if ((connectState == null || connectState != 0) &&
                        ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)) {
                    showUsageAccessDialog()
                    return
                }
            }
        }
        // The entity is saved before drawing, even when drawing ends in the permission layout. A
        // Gson failure is only logged, and drawing still goes on.
        try {
            val entityData = Gson().toJson(sportEntity)
            saveSportPageData(entityData)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
        // sportType 1 selects the four-ring health layout; any other value selects the step
        // counter.
        if (sportEntity.sportType == 1) {
            Log.i(TAG, "healthData called, healthData=$sportEntity")
            //Step set default value 8000, Workout set default 30, Calorie set default 300, Activity set default 12
            if (mLayoutHealth == null) {
                Log.w(TAG, "[PEDOMETER] updateHealthUI  not yet ready: $mLayoutHealth")
                return
            }
            mPermissionLayout?.visibility = View.GONE
            mLayoutPedometer?.visibility = View.GONE
            mLayoutHealth?.visibility = View.VISIBLE
            // connectState 1 dims the health layout to half opacity; null or any other value keeps
            // it opaque.
            val removeConnectAlertButHaveData: Float = if (sportEntity.connectState != null && sportEntity.connectState == 1) 0.5f else 1f
            mLayoutHealth?.alpha = removeConnectAlertButHaveData
            delayChangeUISize()

            // The health layout was made visible and a resize was posted just above. Hiding it
            // here means the resize sees neither data layout visible and leaves the size
            // unchanged.
            if (!sportEntity.permission){
                upDateNonePermissionUI()
                return
            }
            // A target of 0 counts as unset. For example, stepTarget 0 and step 6000 give
            // 6000/8000 = 0.75. The ratio is not capped here, so 12000 steps give 1.5.
            val defaultStepTarget: Int = if (sportEntity.stepTarget == 0) 8000 else sportEntity.stepTarget
            mStepTargetValue?.text  = mContext.resources.getString(R.string.health_sport_target, defaultStepTarget)
            val stepValue: Int = sportEntity.step
            if (stepValue != 0) {
                val itemPosition: Float = stepValue * 1.0f / defaultStepTarget
                mStepValue?.text = stepValue.toString()
                mStepPieItem.percentValue = itemPosition
            } else {
                mStepPieItem.percentValue = 0.0f
                mStepValue?.text = stepValue.toString()
            }
            // Same rule for workout: target 0 becomes 30, so 15 minutes give 0.5.
            val defaultWorkoutTarget: Int = if (sportEntity.workoutTimeTarget == 0) 30 else sportEntity.workoutTimeTarget
            mWorkoutTargetValue?.text = mContext.resources.getString(R.string.health_workout_target, defaultWorkoutTarget)
            val workoutTimeValue: Int = sportEntity.workoutTime
            if (workoutTimeValue != 0) {
                val itemPosition: Float = workoutTimeValue * 1.0f / defaultWorkoutTarget
                mWorkoutValue?.text = workoutTimeValue.toString()
                mWorkOutPieItem.percentValue = itemPosition
            } else {
                mWorkOutPieItem.percentValue = 0.0f
                mWorkoutValue?.text = workoutTimeValue.toString()
            }
            // Calorie target 0 becomes 300, so 150 gives 0.5.
            val defaultCalorieTarget: Int = if (sportEntity.calorieTarget == 0) 300 else sportEntity.calorieTarget
            mCalorieTargetValue?.text = mContext.resources.getString(R.string.health_calorie_target, defaultCalorieTarget)
            val calorieValue: Int = sportEntity.calorie
            if (calorieValue != 0) {
                val itemPosition: Float = calorieValue * 1.0f / defaultCalorieTarget
                mCalorieValue?.text = calorieValue.toString()
                mCaloriePieItem.percentValue = itemPosition
            } else {
                mCaloriePieItem.percentValue = 0.0f
                mCalorieValue?.text = calorieValue.toString()
            }
            // Activity target 0 becomes 12, so 3 gives 0.25.
            val defaultActivityTarget: Int = if (sportEntity.activityTarget == 0) 12 else sportEntity.activityTarget
            mActivityTargetValue?.text  = mContext.resources.getString(R.string.health_activity_target, defaultActivityTarget)
            val activityValue: Int = sportEntity.activity
            if (activityValue != 0) {
                val itemPosition: Float = activityValue * 1.0f / defaultActivityTarget
                mActivityValue?.text = activityValue.toString()
                mActivityPieItem.percentValue = itemPosition
            } else {
                mActivityPieItem.percentValue = 0.0f
                mActivityValue?.text = activityValue.toString()
            }
            mHealthProcessView?.setDataMap(mPieItems)
        } else {
            val step = sportEntity.step.toString()
            if (mPedometerValue == null || mPedProgressView == null) {
                Log.w(TAG, "[PEDOMETER] count view not yet ready: $mPedometerValue, , $mPedProgressView")
                return
            }
            mPermissionLayout?.visibility = View.GONE
            mLayoutHealth?.visibility = View.GONE
            mLayoutPedometer?.visibility = View.VISIBLE
            delayChangeUISize()
            // A failed parse leaves steps at 0.0.
            var steps = 0.0

            try {
                steps = step.toDouble()
            } catch (e: Exception) {
            }

            // This layout checks the runtime permission directly, while the health layout uses the
            // entity's permission flag.
            if (!ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)) {
                upDateNonePermissionUI()
                return
            }
            if (!TextUtils.isEmpty(step)) {
                val stepTarget: Int = PedometerHelper.getTargetStep(mContext!!)
                val targetSteps = stepTarget.toDouble()
                // Progress is a whole percent capped at 100. With target 10000, 2500 steps give 25
                // and 12000 give 100. With target 0, zero steps give NaN, which becomes 0, and any
                // positive count gives 100.
                val progress = if (steps <= targetSteps) (steps / targetSteps * 100).toInt() else 100
                mPedometerValue?.text = step
                Log.d(TAG, "steps=$steps, stepTarget=$stepTarget, progress=$progress")
                mPedProgressView?.progress = progress
            } else {
                mPedometerValue?.text = step
                mPedProgressView?.progress = 0
            }
        }
    }

    /**
     * Keeps the stored size in step with the visible layout: health needs "4*x" and the step
     * counter needs "2*2". The new size is saved under the pedometer size key and the row is
     * rebound. When neither layout is visible, nothing changes. quickPageItem must be non-null.
     */
    fun updateUISizeImmediately(){
        if (mLayoutHealth?.visibility == View.VISIBLE) {
            if (quickPageItem!!.cardSize == "2*2") {
                quickPageItem!!.cardSize =  "4*x"
                PreferencesHelper.saveCardSize(mContext, "KEY_PEDOMETER_PREFERENCE_SIZE", "4*x")
                mAdapter.notifyItemChanged(adapterPosition)
            }
        } else if (mLayoutPedometer?.visibility == View.VISIBLE){
            if (quickPageItem!!.cardSize == "4*x"){
                quickPageItem!!.cardSize = "2*2"
                PreferencesHelper.saveCardSize(mContext, "KEY_PEDOMETER_PREFERENCE_SIZE", "2*2")
                mAdapter.notifyItemChanged(adapterPosition)
            }
        }
    }

    companion object {
        /**
         * Log tag; the click listener and bindViewHolder also reference it.
         */
        val TAG: String = PedometerViewHolder::class.java.simpleName
    }
}
