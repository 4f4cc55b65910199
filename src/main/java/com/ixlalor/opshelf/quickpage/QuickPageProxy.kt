package com.ixlalor.opshelf.quickpage

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup

import com.ixlalor.opshelf.anim.WindowAnimation
import com.ixlalor.opshelf.quickpage.data.DataProvider
import com.ixlalor.opshelf.quickpage.data.DialogResult
import com.ixlalor.opshelf.quickpage.data.IconCallback
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.view.RecyclerViewWrapper
import com.ixlalor.opshelf.quickpage.view.WelcomePanel
import com.ixlalor.opshelf.util.PackageChangeReceiver

/**
 * The quick page as the activities, fragments and cards see it: the live [QuickPage], or an
 * [EmptyQuickPage] that only keeps the cards in step with settings. The members with a body are
 * no-ops for a page without a screen.
 */
interface QuickPageProxy {
    val dataProvider: DataProvider?
    val itemTouchHelperCallback: ItemTouchManager?
    val iconCallbacks: Map<String, IconCallback>
    val welcomePanel: WelcomePanel?
    val quickPageView: ViewGroup?
    val recyclerView: RecyclerViewWrapper?
    val syncContentAnim: WindowAnimation.ISyncContentAnim?
        get() = null

    fun setWelcomePanel(welcomePanel: WelcomePanel)
    fun updateOnResume()
    fun notifyPermissionsChanged()
    fun onBackPressed(activity: Activity): Boolean
    fun leaveQuickPageEditMode()
    fun bindQuickPageItem(list: List<@JvmSuppressWildcards QuickPageItem?>?)
    fun inflate(needShowEnterAnim: Boolean)
    fun addNote(title: String, noteContent: String, reminderTime: Long) {}
    fun destroy()
    fun getQuickPageItem(viewType: Int): DataProvider.Data?

    /** [requestCode] is the request of the transparent activity, [widgetId] the pending key. */
    fun commitPendingItem(requestCode: Int, widgetId: Int)
    fun putPendingItem(id: Int, item: QuickPageItem)
    fun removePendingItem(id: Int)
    fun scrollToComponentOnShow(component: String?)
    fun scrollToMemoOnShow(memoId: Int) {}
    fun subscribePackageChange(packageName: String?, change: PackageChangeReceiver.IPackageChange?) {}
    fun unSubscribePackageChange(packageName: String?, change: PackageChangeReceiver.IPackageChange?) {}
    fun subscribeTransparentActivityCallback(callback: TransparentActivityCallback)
    fun unsubscribeTransparentActivityCallback(callback: TransparentActivityCallback)
    fun onDailogAccepted(result: DialogResult)
    fun onDailogCancelled(dlg: DialogInterface?)
    fun onPackageChanged(packageName: String?, action: String?) {}
    fun onSIMStateChanged() {}

    /** Each entry of [preferences] is the string resource id of a card's preference key. */
    fun onSettingsChanged(context: Context?, preferences: IntArray)
    fun show(mContentSync: Boolean)
    fun hide()
}
