/*
 * Builds the quick page settings screen from an XML preference resource and keeps it in step with
 * the default shared preferences. onCreatePreferences must run first: it fills the lateinit group
 * list and info preference, sets titles and click handlers, and takes a snapshot of the shelf
 * entry switch. Between onStart and onStop the fragment listens for preference changes, updates
 * the live welcome title and toggles group visibility. onStop compares the switch with the
 * snapshot to start or stop the step monitor service. A bottom-sheet widget picker reports cell
 * clicks back to onWidgetCellClick, which adds the widget and finishes the activity.
 */
package com.ixlalor.opshelf.quickpage.view.settings

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.util.ShelfHelpers
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.dialog.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog
import com.garberex.appcompat.preference.COUIEditTextPreferenceDialogFragment
import com.garberex.appcompat.preference.COUISwitchWithDividerPreference
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.google.gson.Gson
import com.ixlalor.opshelf.PendingAddItemInfo
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.ShelfApplication
import com.ixlalor.opshelf.activities.ToolBoxActivity
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.EmptyQuickPage
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.QuickPage
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.WidgetItemPicker
import com.ixlalor.opshelf.quickpage.cricketdummy.CricketDummyCard
import com.ixlalor.opshelf.quickpage.data.WidgetPanel
import com.ixlalor.opshelf.quickpage.pedometer.data.SportEntity
import com.ixlalor.opshelf.quickpage.pedometer.service.StepMonitorServiceImpl
import com.ixlalor.opshelf.quickpage.view.WelcomePanel
import com.ixlalor.opshelf.quickpage.widget.WidgetCell

/**
 * Listens for shared preference changes to mirror them on screen, and receives widget picker
 * clicks as the picker's callback.
 */
class QuickPageSettingsFragment : BaseSettingsFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener, WidgetItemPicker.OnWidgetCellClickListener {
    private lateinit var mApplication: ShelfApplication
    /**
     * onSharedPreferenceChanged compares each changed key with these four literals to choose its
     * branch.
     */
    private val mkeyGreetingsPref = "quick_page_settings_preference_greeting_switch"
    private val mkeySloganPref = "quick_page_slogan"
    private val mkeySportsPref = "quick_page_sports_enabled"
    private val mkeyShelfEntryPref = "quick_page_shelf_entry"
    /**
     * Despite its name, this holds the last seen value of the mkeyShelfEntryPref switch, not a
     * pedometer flag; it is set at the end of onCreatePreferences and again in onStop.
     */
    private var isPedometerNotificationVisible = false
    /**
     * Kept so that a second click on the picker entry dismisses the previous sheet before opening
     * a new one.
     */
    private var mBottomSheetDialog: COUIBottomSheetDialog? = null
    /**
     * Set true at the start of each picker click and reset afterwards, so the sheet opens at
     * maximum height.
     */
    private var mIsShowInMaxHeight = false
    /**
     * Only read when mIsShowInMaxHeight is false; the sheet then opens collapsed at mPeekHeight.
     */
    private var mIsVariableHeight = false
    private var mPeekHeight = 0
    private var mSettingsLocationDialog: COUIAlertDialog? = null

    /**
     * Caps how many lines an EditText can hold. Returning null keeps the inserted text, and a
     * returned string replaces it. With maxLines 2 and a field holding "ab\ncd", typing "x\ny" at
     * the end gives no newlines left to add, so only "x" goes in.
     */
    class MaxLinesInputFilter(var maxLines: Int) : InputFilter {
        override fun filter(
            charSequence: CharSequence,
            start: Int,
            end: Int,
            spanned: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // A negative limit turns the filter off.
            if (maxLines < 0) {
                return null
            }
            val length = charSequence.length
            // Deletions arrive with an empty source and are always allowed.
            if (length == 0) {
                return null
            }
            // For zero or one line, the insertion is cut at its first newline, so pasting "ab\ncd"
            // inserts "ab".
            if (maxLines < 2) {
                val firstIndexOfEndChar: Int = charSequence.toString().indexOf('\n')
                return if (firstIndexOfEndChar != -1) {
                    charSequence.toString().substring(0, firstIndexOfEndChar)
                } else null
            } else if (!charSequence.toString().contains('\n'.toString())) {
                return null
            } else {
                // Counts the newlines kept in the field, outside the replaced range, to see how
                // many more it may take.
                val destString = spanned.toString().removeRange(dstart, dend)
                var currentEndNL = 0
                for (char in destString.toCharArray()) {
                    if (char == '\n') {
                        currentEndNL++
                    }
                }
                // Newlines still allowed: maxLines 2 with no newline kept gives 1, and with one
                // kept gives 0.
                var canAdd = maxLines - 1 - currentEndNL
                val target = StringBuffer()
                for (char in charSequence.toString().toCharArray()) {
                    if (char == '\n') {
                        // The first newline over budget ends the copy, so every character after it
                        // is dropped too.
                        if (canAdd == 0) break else canAdd--
                    }
                    target.append(char)
                }
                return target.toString()
            }
        }

    }

    /**
     * When no transition resource is given (nextAnim 0), the fragment slides in or out. Otherwise
     * it uses its own scale animation instead of the resource in nextAnim.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (nextAnim == 0) {
            return if (enter) {
                AnimationUtils.loadAnimation(
                    mAttachedActivity,
                    R.anim.preferences_quickpage_slide_in
                )
            } else {
                AnimationUtils.loadAnimation(
                    mAttachedActivity,
                    R.anim.preferences_quickpage_slide_out
                )
            }
        }
        val scaleDown = AnimationUtils.loadAnimation(
            mAttachedActivity,
            R.anim.preferences_quickpage_scale_animation
        )
        scaleDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        return scaleDown
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Sets up the whole screen in one pass. The order matters: preferences and mInfoPreference
     * must be assigned before toggleSettingsVisiblity reads them, and mCallback must be set before
     * any picker click can reach onWidgetCellClick.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Log.d(TAG, "onCreate preferences")
        mApplication = requireContext().applicationContext as ShelfApplication

        addPreferencesFromResource(R.xml.quick_page_preferences)
        // Preferences that are shown only while the shelf is enabled
        val keyStrings = arrayOf<Preference?>(
            findPreference(getString(R.string.prefs_key_category_widget)),
            findPreference(getString(R.string.prefs_key_category_greetings)),
            findPreference(getString(R.string.prefs_key_category_step_counter)),
            findPreference("divider_one"),
            findPreference(getString(R.string.prefs_key_category_cricket)),
            findPreference("divider_two"),
            findPreference(getString(R.string.prefs_key_other))
        )

        // Entries can be null when a key is missing from the XML; toggleSettingsVisiblity skips
        // them through its safe call.
        preferences = if (keyStrings.isNullOrEmpty()) ArrayList() else arrayListOf<Preference?>(
            *keyStrings
        )
        // Throws if the XML has no info_preference.
        mInfoPreference = findPreference<Preference>("info_preference")!!

        toggleSettingsVisiblity(PreferencesHelper.isShelfEnabled(context))

        mApplication = requireActivity().application as ShelfApplication
        mCallback = QuickPage.PickerCallback(mApplication.quickPage)

        // Records at launch whether the shelf is on, as "ON" or "OFF".
        AnalyticHelper.sInstance.putDCSAnalytics(
            "Shelf_launch", "shelf_event_0001", "pull_down", if (PreferencesHelper.isShelfEnabled(context)) "ON" else "OFF"
        )
        val tempTiltle = PreferencesHelper.getWelcomeTitle(context)
        val sloganPref: EditTextPreference = findPreference(getString(R.string.prefs_key_slogan))!!
        // Compared before the title is set below, so this checks the XML title against the saved
        // welcome title: "0" when they match, "1" otherwise.
        val value = if (sloganPref.title == tempTiltle) "0" else "1";
        AnalyticHelper.sInstance
            .putDCSAnalytics("Shelf_Events", "shelf_event_0002", "grt", value)
        // An empty saved title clears the edit text; a non-empty one only sets the title.
        if (TextUtils.isEmpty(tempTiltle)) {
            sloganPref.text = ""
        } else {
            val defaultTitle = requireContext().resources.getString(R.string.welcome_default_title)
            // In either branch the title text equals the saved welcome title.
            if (defaultTitle == tempTiltle && !PreferenceManager.getDefaultSharedPreferences(
                    context
                ).getBoolean("pref_has_edit_welcome_title", false)
            ) {
                sloganPref.title = defaultTitle
            } else {
                sloganPref.title = tempTiltle
            }
        }
        // Runs each time the dialog binds its EditText: at most two lines and 60 characters, with
        // the default title as the hint.
        sloganPref.setOnBindEditTextListener { editText ->
            editText.filters = arrayOf(
                MaxLinesInputFilter(2),
                InputFilter.LengthFilter(60)
            )
            editText.hint = requireContext().resources.getString(R.string.welcome_default_title)
            // The dialog fragment is found by the tag the preference library uses for preference
            // dialogs. The observer then disables the confirm button once the dialog starts, so an
            // empty greeting cannot be confirmed straight away.
            if (TextUtils.isEmpty(editText.text)) {
                val manager = sloganPref.preferenceManager
                val listener = manager.onDisplayPreferenceDialogListener
                val fragment = this@QuickPageSettingsFragment.fragmentManager?.findFragmentByTag(
                    "androidx.preference.PreferenceFragment.DIALOG"
                )
                if (fragment is COUIEditTextPreferenceDialogFragment) {
                    // Keep the confirm button disabled while the greeting text is empty
                    fragment.lifecycle.addObserver(object : LifecycleObserver {
                        @OnLifecycleEvent(Lifecycle.Event.ON_START)
                        fun onCreateDialog() {
                            val dialog = fragment.dialog
                            if (dialog != null && dialog is COUIBottomSheetDialog) {
                                val button = dialog.centerButton
                                button.isEnabled = false
                            }
                        }
                    })
                }
            }
        }

        // The saved sport entity is stored as JSON. A sportType of 0 gets the cricket title and
        // summary; any other type, or no saved data, gets the generic add-card texts.
        val storedData = PreferenceManager.getDefaultSharedPreferences(context).getString("shelf_sport_quick_page_data", null)
        val sportEntryPref = findPreference<Preference>(getString(R.string.prefs_key_card_title))
        if (storedData != null) {
            val sport = Gson().fromJson(storedData, SportEntity::class.java)
            if (sport.sportType == 0) {
                sportEntryPref?.title = context?.getString(R.string.prefs_add_widget_title_cricket)
                sportEntryPref?.summary = context?.getString(R.string.prefs_add_widget_title_cricket_summary)
            } else {
                sportEntryPref?.title = context?.getString(R.string.cricket_settings_add_card_title)
                sportEntryPref?.summary = context?.getString(R.string.prefs_add_widget_summary_no_sports)
            }
        } else {
            sportEntryPref?.title = context?.getString(R.string.cricket_settings_add_card_title)
            sportEntryPref?.summary = context?.getString(R.string.prefs_add_widget_summary_no_sports)
        }

        // Visibility starts from the greeting setting; the mkeyGreetingsPref branch of
        // onSharedPreferenceChanged keeps it in step later.
        val greetingPref = findPreference<Preference>(getString(R.string.prefs_key_slogan))
        greetingPref?.isVisible = PreferencesHelper.isGreetingEnabled(context)

        // A tap on this row's main area opens ToolBoxActivity; see setPreferenceClickListener.
        setPreferenceClickListener(R.string.prefs_key_edit_greetings)

        // Opens the widget picker in a bottom sheet. Without an activity no sheet is built, and
        // mBottomSheetDialog becomes null.
        findPreference<Preference>(getString(R.string.prefs_card_title))?.onPreferenceClickListener =
            object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    mIsShowInMaxHeight = true
                    // Only one picker sheet is open at a time.
                    if (null != mBottomSheetDialog && mBottomSheetDialog!!.isShowing) {
                        mBottomSheetDialog!!.dismiss()
                    }
                    var bottomSheetDialog: COUIBottomSheetDialog? = null
                    val activity = activity
                    if (null != activity) {
                        bottomSheetDialog = COUIBottomSheetDialog(
                            activity,
                            R.style.COUIPanel_Style
                        )
                        val behavior = bottomSheetDialog.behavior
                        if (behavior is COUIBottomSheetBehavior<*>) {
                            val couiBottomSheetBehavior = behavior as COUIBottomSheetBehavior<*>
                            // Skips the collapsed state, so the panel moves straight between
                            // expanded and hidden.
                            couiBottomSheetBehavior.setPanelSkipCollapsed(true)
                        }
                        val contentView =
                            bottomSheetDialog.layoutInflater.inflate(
                                R.layout.widget_item_picker_layout,
                                null
                            )
                        if (contentView != null) {
                            val widgetItemPickerBar =
                                contentView.findViewById<COUIToolbar>(R.id.quick_page_widget_item_picker_toolbar)
                            if (widgetItemPickerBar != null) {
                                widgetItemPickerBar.setTitle(
                                    widgetItemPickerBar.resources.getString(
                                        R.string.widget_picker_title
                                    )
                                )
                                widgetItemPickerBar.setIsTitleCenterStyle(true)
                            }
                        }
                        bottomSheetDialog.setContentView(contentView)
                        val widgetItemPicker =
                            bottomSheetDialog.getContentView()
                                .findViewById<WidgetItemPicker>(R.id.quick_page_widget_item_picker)
                        // Picker cell clicks are delivered to onWidgetCellClick on this fragment.
                        widgetItemPicker.setCallback(this@QuickPageSettingsFragment)
                        // mIsShowInMaxHeight was set true at the top of this click, so this branch
                        // is the one taken.
                        if (mIsShowInMaxHeight) {
                            bottomSheetDialog.setIsShowInMaxHeight(true)
                        } else if (mIsVariableHeight) {
                            bottomSheetDialog.setFirstShowCollapsed(true)
                            bottomSheetDialog.setPeekHeight(mPeekHeight)
                            bottomSheetDialog.behavior.isGestureInsetBottomIgnored = true
                        }
                        bottomSheetDialog.show()
                    }
                    mBottomSheetDialog = bottomSheetDialog
                    mIsShowInMaxHeight =  false
                    return true
                }
            }
        // The dimension is cut to whole pixels, for example 412.7 becomes 412.
        mPeekHeight =
            resources.getDimension(R.dimen.preferences_quickpage_widget_item_picker_height)
                .toInt()
        // The cricket row is dropped from its category when there is no cricket setting switch;
        // otherwise it gets a click handler that opens the sports screen.
        if (!CricketDummyCard.getInstance().hasCricketSettingSwitch(context)) {
            removePreference(R.string.prefs_key_cricket, R.string.prefs_key_category_cricket)
        } else {
            setPreferenceClickListener(R.string.prefs_key_cricket)
        }
        // A "greeting_edit" argument opens the greeting dialog at once. If the title was never
        // edited, the dialog is first filled with the default title.
        if (arguments != null && requireArguments().getBoolean("greeting_edit")) {
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("pref_has_edit_welcome_title", false)
            ) {
                sloganPref.text = requireContext().resources.getString(R.string.welcome_default_title)
            }
            onDisplayPreferenceDialog(sloganPref)
        }

        // Adds or removes the step settings row depending on the saved pedometer notification
        // flag.
        if (!PreferencesHelper.getBoolean(context, getString(
                R.string.pref_is_enable_pedometer_notification), false)) {
            removePreference(R.string.prefs_step_settings, R.string.prefs_key_category_step_counter)
        } else {
            addPreference(R.string.prefs_step_settings, R.string.prefs_key_category_step_counter)
        }
        // Baseline that onStop compares with to decide whether the step monitor service must
        // change.
        isPedometerNotificationVisible = PreferencesHelper.getBoolean(context, mkeyShelfEntryPref, false)
    }

    /**
     * Only called between onStart and onStop, while the listener is registered. A null preferences
     * object counts as "on" for the greeting switch, and as "off" for the shelf entry switch.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        Log.d(TAG, "onSharedPref changed: $key ")
        if (key == mkeyGreetingsPref) {
            val greetingPref = findPreference<Preference>(getString(R.string.prefs_key_slogan))
            greetingPref?.isVisible =
                (preferences == null || preferences.getBoolean(key, false))
        } else if (key == mkeySloganPref) {
            // Pushes the new slogan into the live welcome panel and copies it to
            // pref_welcome_title. It also marks the title as edited, which onCreatePreferences
            // checks before showing the default title.
            val welcomePanel: WelcomePanel? = mApplication.quickPage.welcomePanel
            val text = preferences?.getString(key, "")
            val sloganPref = findPreference<EditTextPreference>(getString(R.string.prefs_key_slogan))
            if (welcomePanel != null) {
                var welcomeTitleView = welcomePanel.getWelcomeTitleView()
                if (welcomeTitleView != null) {
                    welcomeTitleView.text = text
                }
            }
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString("pref_welcome_title", text).apply()
            val prefs1: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context)
            prefs1.edit().putBoolean("pref_has_edit_welcome_title", true).apply()
            if (sloganPref != null) {
                // Empty text gives a title of a single space instead of an empty title.
                if (TextUtils.isEmpty(text)) {
                    sloganPref.setTitle(" ")
                } else {
                    sloganPref.setTitle(text)
                }
            }
        } else if (key == mkeySportsPref) {
            // Turning the sports switch off sends an explicit broadcast to a named class in
            // another package.
            if (preferences != null && !preferences.getBoolean(key, false)) {
                val intent = Intent("net.ixlalor.shelf.action.CRICKET_CARD_DISABLED")
                intent.setClassName("com.ixlalor.opsports", "com.ixlalor.opsports.SportCardProvider")
                requireContext().sendBroadcast(intent)
            }
        } else if (key == mkeyShelfEntryPref) {
            // The system setting is written, as 1 or 0, only when the app may write system
            // settings.
            if (Settings.System.canWrite(context)) {
                ShelfHelpers.putInt(
                    getString(R.string.quick_page_show_status_bar_launch_key),
                    if (preferences != null && preferences.getBoolean(key, false)) 1 else 0
                )
            }
            // Turning the shelf entry off shows a dialog with an HTML message. Its positive button
            // has no listener of its own.
            if (preferences == null || !preferences.getBoolean(key, false)) {
                mSettingsLocationDialog = context?.let {
                    COUIAlertDialog.Builder(it)
                        .setTitle(R.string.quick_screen_launch)
                        .setMessage(
                            Html.fromHtml(
                                it.getString(R.string.quick_screen_location_setting_dialog_content),
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        )
                        .setPositiveButton(R.string.quick_screen_location_setting_dialog_positive_button, null)
                        .create()
                }
                mSettingsLocationDialog!!.show()
            }

            // The groups show and the info row hides only when the switch is on.
            toggleSettingsVisiblity(preferences != null && preferences.getBoolean(key, false))
        }
    }

    /**
     * Registers the listener here and unregisters it in onStop, so changes are handled only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.registerOnSharedPreferenceChangeListener(this@QuickPageSettingsFragment)
        Log.d(TAG, "registered sharedPref listener")
    }

    /**
     * Starts or stops the step monitor service only when the shelf entry switch has changed since
     * the last snapshot. It also unregisters the listener and closes the location dialog if it is
     * still showing.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop, unregistered sharedPref listener ")
        val item = PreferencesHelper.getBoolean(context, mkeyShelfEntryPref, false)
        // Despite its name, this is true when the switch has changed since the last snapshot.
        // The service is started or stopped only in that case.
        val noFunctionsTheSame = isPedometerNotificationVisible != item
        isPedometerNotificationVisible = item

        if(noFunctionsTheSame) {
            if(item) {
                StepMonitorServiceImpl.startMonitorService(context)
            } else {
                StepMonitorServiceImpl.stopMonitorService(context)
            }
        }

        PreferenceManager.getDefaultSharedPreferences(context)
            .unregisterOnSharedPreferenceChangeListener(this)

        val dialog = mSettingsLocationDialog
        if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }

    }

    /**
     * Set in onCreatePreferences from the application's quick page.
     */
    private var mCallback: QuickPage.PickerCallback? = null

    /**
     * The picked cell's tag must be a PendingAddItemInfo. The component is first offered to
     * mCallback. If it returns false and the quick page is an EmptyQuickPage, the widget is bound
     * and added directly. The hosting activity is finished in every case.
     */
    override fun onWidgetCellClick(widgetCell: WidgetCell?) {
        val activity = activity
        val info = widgetCell!!.getTag() as PendingAddItemInfo
        val cn = info.componentName

        if (!mCallback!!.onWidgetPicked(cn, false, -1)) {
            if (mApplication.quickPage is EmptyQuickPage) {
                val quickPage: EmptyQuickPage = mApplication.quickPage as EmptyQuickPage
                val providerInfo = info.componentName
                // Stays -1 unless the provider is one of the two quick note classes below.
                var targetScreen = -1
                // Quick note widgets are placed at position 1
                if (ShelfHelpers.isSamePackage(providerInfo, "com.ixlalor.note")) {
                    val className = providerInfo.className
                    if (className == "com.ixlalor.note.ui.QuickNoteWidgetProvider"
                        || className == "com.ixlalor.note.widget.QuickWidgetProvider"
                    ) {
                        targetScreen = 1
                    }
                }
                val item = WidgetPanel(
                    quickPage.mContext,
                    providerInfo,
                    -1,
                    -1.toLong(), -1, 0, false
                )
                item.bindItem()
                quickPage.mProvider.addItemToPosition(
                    item,
                    targetScreen,
                    true
                )
            }
        }
        if (activity != null) {
            activity.finish()
        }
    }

    /**
     * With a group, the group must exist or the !! throws; without one, the preference is removed
     * from the screen root.
     */
    private fun removePreference(@StringRes removePreferenceId: Int, @StringRes groupName: Int?) {
        val preferenceToRemove =
            findPreference<Preference>(getString(removePreferenceId))
        if (groupName != null) {
            val preferenceGroup = findPreference<PreferenceGroup>(getString(groupName))
            preferenceGroup!!.removePreference(preferenceToRemove)
            Log.i(TAG, "removed preference: " + getString(removePreferenceId))
        } else {
            preferenceScreen.removePreference(preferenceToRemove)
        }
    }

    /**
     * Unlike removePreference, a missing group is skipped silently.
     */
    private fun addPreference(@StringRes addPreferenceId: Int, @StringRes groupName: Int?) {
        val preferenceToAdd =
            findPreference<Preference>(getString(addPreferenceId))
        if (groupName != null) {
            val preferenceGroup = findPreference<PreferenceGroup>(getString(groupName))
            preferenceGroup?.addPreference(preferenceToAdd)
            Log.d(TAG, "Add preference : $preferenceToAdd to group: $preferenceGroup")
        } else {
            preferenceScreen.addPreference(preferenceToAdd)
        }
    }

    /**
     * The preference must exist, or the !! throws. Only the two ids in the when block react to a
     * tap; any other id gets a listener that does nothing.
     */
    private fun setPreferenceClickListener(@StringRes preferenceRes: Int) {
        val preference =
            findPreference<COUISwitchWithDividerPreference>(getString(preferenceRes))
        preference!!.setOnMainLayoutListener(object :
            COUISwitchWithDividerPreference.OnMainLayoutClickListener {
            override fun onMainLayoutClick() {
                lateinit var intent: Intent
                when (preferenceRes) {
                    R.string.prefs_key_edit_greetings -> {
                        intent = Intent(mAttachedActivity, ToolBoxActivity::class.java)
                        Utilities.startActivitySafely(mAttachedActivity, intent)
                        // The transition is overridden after the activity starts, so the custom
                        // animation replaces the default one.
                        mAttachedActivity.overridePendingTransition(R.anim.activin, R.anim.activin2)
                    }
                    R.string.prefs_key_cricket -> {
                        intent = Intent(getString(R.string.package_name_op_sports))
                        Utilities.startActivityForResultSafely(mAttachedActivity, intent, 0)
                        mAttachedActivity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit) }
                }
            }
        })
    }

    /**
     * The grouped settings and the info row are never visible together: turning the groups on
     * hides the info row, and turning them off shows it.
     */
    private fun toggleSettingsVisiblity(show: Boolean) {
        preferences.forEach {
            it?.isVisible = show
        }
        mInfoPreference.isVisible = !show
    }
    /**
     * Both are assigned in onCreatePreferences; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: List<Preference?>
    private lateinit var mInfoPreference: Preference

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Simple class name, used as the log tag and returned by getFragmentTag.
         */
        @JvmField var TAG = QuickPageSettingsFragment::class.java.simpleName
        // The ids QuickPage/EmptyQuickPage.onSettingsChanged switch on; each names the key its
        // settings switch stores.
        val PREFERENCE = intArrayOf(
            R.string.pref_key_greeting,
            R.string.pref_key_dashboard,
            R.string.pref_key_toolbox,
            R.string.pref_key_memo,
            R.string.pref_key_calendar,
            R.string.pref_key_iflow,
            R.string.pref_key_weather_update,
            R.string.pref_key_step,
            R.string.pref_key_storage,
            R.string.pref_key_cricket_card_update,
            R.string.pref_key_spotify,
            R.string.pref_key_headset
        )
    }
}
