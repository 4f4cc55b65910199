/*
 * Hosts the quick page settings screens and also acts as a loader callback for shelf content.
 * onCreate picks the first fragment from the open_tag extra, showing pedometer settings, the main
 * settings in greeting-edit mode, or the main settings by default. When started with the settings
 * action it drops the application's cached quick page and starts a reload, which comes back
 * through bindShelfContent. Child fragments are stacked by showFragment. Back navigation either
 * leaves the whole task or returns to the main settings fragment and restores its title.
 */
package com.ixlalor.opshelf.quickpage.view.settings

import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixlalor.opshelf.util.ShelfHelpers
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.ShelfApplication
import com.ixlalor.opshelf.activities.BaseActivity
import com.ixlalor.opshelf.database.LoaderTask
import com.ixlalor.opshelf.database.ShelfModel
import com.ixlalor.opshelf.quickpage.EmptyQuickPage
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.pedometer.view.PedometerSettingsFragment
import com.ixlalor.opshelf.quickpage.widget.WidgetListRowEntry

class QuickPageSettingsActivity : BaseActivity(), LoaderTask.LoaderCallbacks {
    private var mApplication: ShelfApplication? = null
    private lateinit var mToolbar: COUIToolbar
    private var openTag = ""

    /**
     * Loader callback: the loaded items go to the application's quick page only when it is an
     * EmptyQuickPage; mApplication must already be set by onCreate.
     */
    override fun bindShelfContent(list: List<QuickPageItem>) {
        val quickPage = mApplication!!.quickPage
        Log.d(TAG, "quickPage instance: $quickPage")
        if (quickPage is EmptyQuickPage) {
            quickPage.bindQuickPageItem(list)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onBackPressed() {
        // when not launched from Settings and the setting is off, leave the whole task
        try {
            if (intent.getBooleanExtra("com.ixlalor.opshelf.LAUNCH_FROM_SETTINGS",
                            false) == false) {
                // The setting is read for ShelfApplication.USER_ID with a default of 1, so only an
                // explicit stored 0 closes every activity in the task.
                if (ShelfHelpers.getIntForUser(getString(R.string.settings_key),
                                1, ShelfApplication.USER_ID) == 0) {
                    finishAffinity()
                    return
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "Intent extra Error, " + e)
        }

        // After the default back handling pops any stacked fragment, the main settings fragment,
        // if present, is shown again and the toolbar gets the activity's title back.
        super.onBackPressed()

        var fragmentManager = supportFragmentManager
        val fragment: BaseSettingsFragment?
        fragment = fragmentManager.findFragmentByTag(
                QuickPageSettingsFragment.TAG) as BaseSettingsFragment?
        fragment?.let {
            fragmentManager.beginTransaction().apply {
                show(it)
                commit()
                // Inside this apply block, title is the activity's title.
                setAppbarTitle(title.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_page_settings)
        mToolbar = findViewById(R.id.action_bar)
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this,
                R.drawable.ic_action_bar_back_icon))
        mToolbar.setNavigationOnClickListener{
            onBackPressed()
        }
        mApplication = application as ShelfApplication

        try {
            // With no open_tag extra the !! throws, the catch logs it and openTag stays empty, so
            // the default main settings fragment is used.
            openTag = intent.getStringExtra("open_tag")!!
        } catch (e: Exception) {
            LogUtils.e(TAG, "Intent extra Error, " + e)
        }

        val fragmentManager = supportFragmentManager
        var fragment: BaseSettingsFragment? = null

        if (openTag == PedometerSettingsFragment.TAG) {
            fragment = PedometerSettingsFragment()
            fragment.setTitle(getString(R.string.listheader_pedometer))
        } else if (openTag == "greeting_edit") {
            // The greeting_edit argument is handed to the main settings fragment through its
            // arguments bundle.
            val bundle = Bundle()
            bundle.putBoolean("greeting_edit", true)
            val quickPageSettingsFragment = QuickPageSettingsFragment()
            quickPageSettingsFragment.arguments = bundle
            quickPageSettingsFragment.setTitle(title.toString())
            fragment = quickPageSettingsFragment
        }

        if (fragment == null) {
            fragment = QuickPageSettingsFragment()
            fragment.setTitle(title.toString())
        }

        // A fragment is placed only on a fresh start; after recreation the FragmentManager
        // restores the existing one, and the instance built above is not used.
        if (savedInstanceState == null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.content, fragment, fragment.getFragmentTag())
            transaction.commit()
        }

        if (intent != null) {
            val action = intent.action
            if (action != null && action.equals("com.ixlalor.opshelf.intent.action.SETTINGS")) {
                //Set force launch to TRUE,
                ShelfHelpers.putInt("shelf_force_launch", 1)
                //Reload completely!
                mApplication?.quickPage = null
                Log.d(TAG, "loading shelf content")
                // The loader reports back through this activity's LoaderCallbacks, ending in
                // bindShelfContent.
                ShelfModel.getInstance(this).startLoaderForResults(this)
            }
        }
    }

    override fun bindShelf() {
        // DO NOTHING
    }

    override fun bindWidgets(listWidget: ArrayList<WidgetListRowEntry>?) {
        // DO NOTHING
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Called when a settings fragment stops; only the main settings fragment makes the quick page
     * re-read its preferences, with this activity as context.
     */
    fun onFragmentStop(fragmentTag: String) {
        Log.d(TAG, "setting fragment stopped: $fragmentTag")
        val quickPage = mApplication!!.quickPage
        if (fragmentTag == QuickPageSettingsFragment.TAG) {
            quickPage.onSettingsChanged(this, QuickPageSettingsFragment.PREFERENCE)
        }
    }

    fun setAppbarTitle(title: String?) {
        mToolbar?.let {
            // A null title falls back to the main settings string.
            it.title = title ?: getString(R.string.main_settings)
        }
    }

    /**
     * If a fragment with the same tag is already in the manager, that instance is added instead of
     * the new one; a null argument throws at the !! call.
     */
    fun showFragment(fragment: BaseSettingsFragment?) {
        val fragmentManager = supportFragmentManager
        val fragmentFound: BaseSettingsFragment?
        fragmentFound =
                if (fragmentManager.findFragmentByTag(fragment!!.getFragmentTag()) == null) {
                    fragment
                } else {
                    fragmentManager.findFragmentByTag(fragment.getFragmentTag()) as BaseSettingsFragment
                }

        fragmentManager.beginTransaction().apply {
            // fragment open animation
            setCustomAnimations(R.anim.no_anim_417, R.anim.no_anim_417)
            add(R.id.content, fragmentFound, fragmentFound.getFragmentTag())
            // The back-stack entry is named by the fragment's tag, so a back press pops this
            // fragment and returns to the one beneath it.
            addToBackStack(fragmentFound.getFragmentTag())
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, at the cost of not restoring it if the activity is recreated.
            commitAllowingStateLoss()
        }
    }

    fun setDoNotFinish(doNotFinish: Boolean) {
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = QuickPageSettingsActivity::class.java.simpleName
    }
}
