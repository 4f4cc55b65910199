/*
 * Hosts the application-owned quick page and shows the items that the shelf model's loader
 * delivers, but only while the fragment is resumed. onCreateView sets up and inflates the shared
 * quick page, registers a SIM state receiver bound to it, and starts the loader, which answers
 * through bindShelfContent. A result that arrives while not resumed is parked as a weakly held
 * runnable that onResume later runs, or replaces with a fresh load if the runnable was collected.
 * onStop hides the page and flags the next onStart to refresh and show it, and onDestroy hides and
 * destroys it.
 */
package com.ixlalor.opshelf.fragments

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixlalor.opshelf.util.ShelfHelpers
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.ShelfApplication
import com.ixlalor.opshelf.activities.MainActivity
import com.ixlalor.opshelf.database.LoaderTask
import com.ixlalor.opshelf.database.ShelfModel
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.QuickPageProxy
import com.ixlalor.opshelf.quickpage.dashboard.utils.SIMChangeReceiver
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.memo.MemoUtil
import com.ixlalor.opshelf.quickpage.widget.WidgetListRowEntry
import com.ixlalor.opshelf.util.PackageChangeReceiver
import com.ixlalor.opshelf.util.TaskWorkerBase
import com.ixlalor.opshelf.util.TaskWorkerManager
import java.lang.ref.WeakReference

class QuickPageFrag : Fragment(), LoaderTask.LoaderCallbacks {
    private lateinit var mActivity: MainActivity
    private lateinit var mApplication: ShelfApplication
    lateinit var mQuickPage: QuickPageProxy
    private lateinit var mPackageChangeReceiver: PackageChangeReceiver
    /**
     * Set in onStop and consumed in onStart, so the first start after creation does not refresh or
     * show the page; only a start that follows a stop does.
     */
    private var mResumeShelfScreen : Boolean = false
    private var isResume : Boolean = false
    /**
     * The WeakReference is the runnable's only holder, so the garbage collector may clear it
     * before onResume runs; onResume then starts a reload instead.
     */
    private var mShelfDisplayRunnable : WeakReference<Runnable>? = null;
    private lateinit var mSimChangeReceiver: SIMChangeReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mPackageChangeReceiver = PackageChangeReceiver()
        val intent = IntentFilter()
        intent.addAction(Intent.ACTION_PACKAGE_ADDED)
        intent.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intent.addDataScheme("package")
        // Registered on the activity; onDestroy unregisters it from that same activity.
        requireActivity().registerReceiver(mPackageChangeReceiver, intent)
        Log.d(TAG, "register packageChangeReceiver")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Must run before mQuickPage is read below, because that field is assigned inside
        // initShelfCallbacks.
        initShelfCallbacks(activity as MainActivity, savedInstanceState)
        val simChangeFilter = IntentFilter("android.intent.action.SIM_STATE_CHANGED")
        mSimChangeReceiver = SIMChangeReceiver()
        mSimChangeReceiver.mQuickPageProxy = mQuickPage
        context?.registerReceiver(mSimChangeReceiver, simChangeFilter)

        // Returns the application's shared quick page view rather than inflating a layout here.
        return mApplication.quickPage.quickPageView
    }

    fun initShelfCallbacks(activity: MainActivity, savedInstanceState: Bundle?) {
        mActivity = activity
        mApplication = activity.application as ShelfApplication
        mApplication.populateShelfScreen()
        mQuickPage = mApplication.quickPage
        // A fresh creation uses the CAN_ANIMATE argument, defaulting to true when it or the
        // arguments are absent; a restored instance always inflates without animation.
        if (savedInstanceState == null) {
            mApplication.quickPage.inflate(
                    arguments?.getBoolean("CAN_ANIMATE", true) ?: true)
        } else {
            mApplication.quickPage.inflate(false)
        }
        activity.attachWindowSyncAnim(mApplication.quickPage.syncContentAnim)
        // This fragment is the callback, so results come back through bindShelfContent.
        ShelfModel.getInstance(mActivity).startLoaderForResults(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each guard covers teardown that runs without the matching setup having run.
        if (::mPackageChangeReceiver.isInitialized) {
            requireActivity().unregisterReceiver(mPackageChangeReceiver)
            Log.d(TAG, "Unregister packageChangeReceiver")
        }

        if (::mQuickPage.isInitialized) {
            mQuickPage.hide()
            mQuickPage.destroy()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (::mSimChangeReceiver.isInitialized){
            context?.unregisterReceiver(mSimChangeReceiver)
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        // drop pending weather jobs
        val weatherTaskWorker: TaskWorkerBase =
                TaskWorkerManager.get().getTaskWorker("Weather_TaskWorker")
        Log.i(weatherTaskWorker.LOG_TAG, "clear pending jobs in TaskWorker")
        weatherTaskWorker.mWorkerHandler.clear()
        weatherTaskWorker.mUIHandler.clear()
        Log.d(TAG, " main activity onpause")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        isResume = true
        // The runnable is only set when a result arrived while paused; it is cleared after use so
        // a later resume does not display it again.
        if (mShelfDisplayRunnable == null) {
            Log.d(TAG, "mShelfDisplayRunnable == null")
        }
        if (mShelfDisplayRunnable != null) {
            if (mShelfDisplayRunnable!!.get() != null) {
                Log.d(TAG, "mShelfDisplayRunnable weak reference exist")
                activity?.runOnUiThread(mShelfDisplayRunnable!!.get())
            } else {
                Log.d(TAG, "no weak reference reload data")
                ShelfModel.getInstance(mActivity).startLoaderForResults(this)
            }
            mShelfDisplayRunnable = null
        }

    }

    override fun onStart() {
        super.onStart()

        // Example: creation, then stop, then start: onStop sets the flag, so this start calls
        // updateOnResume and show(true), then clears the flag.
        if (mResumeShelfScreen) {
            if (::mQuickPage.isInitialized) {
                mQuickPage.updateOnResume()
                mQuickPage.show(true)
            }
            mResumeShelfScreen = false
        }

    }

    override fun onStop() {
        super.onStop()

        mResumeShelfScreen = true
        if (::mQuickPage.isInitialized) {
            mQuickPage.hide()
            if (mQuickPage.welcomePanel != null) {
                mQuickPage.welcomePanel?.purge()
            }
        }
    }

    override fun bindShelf() {
    }

    override fun bindWidgets(widgetList: ArrayList<WidgetListRowEntry>?) {
    }

    override fun bindShelfContent(shelfItems: List<QuickPageItem>?) {
        // Drops any display parked for an earlier result so that only this newest result can be
        // shown.
        mShelfDisplayRunnable = null
        Log.d(TAG, "bindShelfContent size = " + shelfItems!!.size)

        // Builds a debug line of index#cardPosition#viewType per item; one item with index 3, card
        // position 1 and view type 2 logs "(item ids = 3#1#2,)".
        val sb = StringBuilder()
        sb.append("(item ids = ")
        for (entry in shelfItems) {
            sb.append(entry.index.toString())
            sb.append("#")
            sb.append(entry.mCardPosition.toString())
            sb.append("#")
            sb.append(entry.viewType)
            sb.append(",")
        }
        sb.append(")")
        Log.d(TAG, "bindShelfContents = $sb")
        // The loader calls this on its worker thread. Resumed or not is asked on the UI thread,
        // where onResume runs, so a result can't land between the check and onResume unseen.
        mActivity.runOnUiThread {
            if (isResume) {
                Log.d(TAG, "resumed display content")
                // This block already runs on the UI thread, so runOnUiThread executes this inner
                // call immediately.
                mActivity.runOnUiThread {
                    displayShelfContent(shelfItems)
                }
            } else {
                Log.d(TAG, "Waiting for resume")
                // Parked until onResume runs it, as long as the collector has not cleared it by
                // then.
                mShelfDisplayRunnable = WeakReference(Runnable {
                    displayShelfContent(shelfItems)
                })
            }
        }
    }

    private fun displayShelfContent(shelfItems: List<QuickPageItem?>) {
        mApplication.quickPage.bindQuickPageItem(shelfItems)
        arguments?.let {
            // Scroll to the requested reminder or component
            val reminderId = it.getLong(MemoUtil.KEY_REMINDER_ID, 0)
            val pkg = it.getString("package")
            val cls = it.getString("class")
            // A positive reminder id wins, and package and class are then ignored. Without one,
            // both package and class must be non-empty to scroll to a component. A missing
            // reminder id reads as 0, which means none.
            if (reminderId > 0) {
                mQuickPage.scrollToMemoOnShow(reminderId.toInt())
            } else if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
                val componentName = ShelfHelpers.getComponentNameString(pkg, cls)
                mQuickPage.scrollToComponentOnShow(componentName)
            }
        }

        // show spotify card enabled
        if (!PreferencesHelper.getBoolean(context, "spotify_card_shown", false)) {
            // With no context nothing is shown and the flag stays false, so the prompt is tried
            // again on the next display.
            context?.let { ctx ->
                val dialog: COUIAlertDialog = COUIAlertDialog.Builder(ctx)
                        .setTitle(R.string.spotify_prompt_enabled_dialog_title)
                        .setMessage(R.string.spotify_prompt_enabled_dialog_message)
                        .setPositiveButton(R.string.detail_dialog_ok_button) { dialog1, _ ->
                            dialog1.dismiss()
                            // Only the OK button closes the non-cancellable dialog. It turns on
                            // the recommendation preference and tells the quick page that
                            // pref_key_spotify changed.
                            PreferencesHelper.putBoolean(context, ctx.getString(R.string.enable_spotify_recommendation_key), true)
                            mQuickPage.onSettingsChanged(context, intArrayOf(R.string.pref_key_spotify))
                        }.create()

                dialog.setCancelable(false)
                dialog.show()
                // Stored as soon as the dialog is shown, before the user answers, so the prompt
                // appears at most once.
                PreferencesHelper.putBoolean(context, "spotify_card_shown", true)
            }
        }

        // The content is now on screen, so no parked display should remain.
        mShelfDisplayRunnable = null
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        @JvmField val TAG = QuickPageFrag::class.java.simpleName
    }
}
