/*
 * Hosts the shelf's quick page: it owns the DataProvider item list and the RecyclerViewWrapper
 * with its QuickPageAdapter, layout manager, touch helpers and dimmer overlay, and turns card,
 * widget, settings, package, headset and dialog events into adds and removes on that list. The
 * expected order is the constructor, then inflate (builds the views and the provider), then
 * bindQuickPageItem (fills the provider and, on the first run, builds the adapter), then
 * onEnterComplete, which marks the page activated and registers observers. Structural edits go
 * through addItemToPosition and removeQuickPageItem, which keep provider changes and adapter
 * notifications in step. Content-provider reads run on the shelf task worker and post UI changes
 * back with postUI. destroy unregisters observers and callbacks and nulls the context, provider
 * and adapter, after which show and hide return early.
 */
package com.ixlalor.opshelf.quickpage

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LayoutAnimationController
import android.widget.Toast

import androidx.annotation.UiThread
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.LauncherAppWidgetHost
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.ShelfApplication
import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController
import com.ixlalor.opshelf.anim.WindowAnimation
import com.ixlalor.opshelf.config.SkuHelper
import com.ixlalor.opshelf.database.ShelfContract
import com.ixlalor.opshelf.database.ShelfModel
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.cricketdummy.CricketDummyCard
import com.ixlalor.opshelf.quickpage.dashboard.data.DataUsageItem
import com.ixlalor.opshelf.quickpage.dashboard.data.StorageUsageItem
import com.ixlalor.opshelf.quickpage.data.BoardPanel
import com.ixlalor.opshelf.quickpage.data.DataProvider
import com.ixlalor.opshelf.quickpage.data.DialogResult
import com.ixlalor.opshelf.quickpage.data.IconCallback
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid
import com.ixlalor.opshelf.quickpage.data.WidgetPanel
import com.ixlalor.opshelf.quickpage.headset.bind.HeadSetDataApi
import com.ixlalor.opshelf.quickpage.headset.data.HeadSetItem
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.memo.MemoUtil
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem
import com.ixlalor.opshelf.quickpage.pedometer.data.PedometerItem
import com.ixlalor.opshelf.quickpage.pedometer.utils.PedometerMDMUtils
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem
import com.ixlalor.opshelf.quickpage.swipedowntoaccess.ShelfAnimationConfig
import com.ixlalor.opshelf.quickpage.view.BoardInfo
import com.ixlalor.opshelf.quickpage.view.DimmerBackground
import com.ixlalor.opshelf.quickpage.view.RecyclerViewWrapper
import com.ixlalor.opshelf.quickpage.view.SearchBar
import com.ixlalor.opshelf.quickpage.view.ShelfListWrapper
import com.ixlalor.opshelf.quickpage.view.WelcomePanel
import com.ixlalor.opshelf.quickpage.view.viewholder.BaseViewHolder
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder
import com.ixlalor.opshelf.quickpage.weather.data.WeatherItem
import com.ixlalor.opshelf.util.PackageChangeReceiver
import com.ixlalor.opshelf.util.TaskWorkerBase
import com.ixlalor.opshelf.util.TaskWorkerManager
import com.ixlalor.opshelf.util.Themes
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import net.ixlalor.shelf.card.Card
import net.ixlalor.shelf.card.GeneralCard

/**
 * A single instance serves as the item callback, the GeneralCardManager callback (set in inflate),
 * the proxy handed to pickers and views, and a headset data listener (registered in the
 * constructor).
 */
class QuickPage(context: Context) : QuickPageItem.QuickPageItemCallback, GeneralCardManager.ShelfManagerCallBack,
    QuickPageProxy, HeadSetDataApi.HeadSetDataListener {

    /**
     * Headset data refreshes are ignored here. The headset card is added and removed through
     * onConnectChanged and onSettingsChanged.
     */
    override fun onDeviceDataFresh(info: DeviceInfo?) {
    }

    /**
     * Creates built-in cards and widgets for a QuickPage that it holds only through a
     * WeakReference, so a picker that outlives the page does not keep it reachable. A proxy of any
     * other type leaves mCallback null, and then both pick methods log and return false.
     */
    class PickerCallback(proxy: QuickPageProxy) : QuickPageItemPickerCallback {
        var mCallback: WeakReference<QuickPage>? = null

        init {
            if (proxy is QuickPage) {
                mCallback = WeakReference(proxy)
                proxy.dataProvider
            } else {
                mCallback = null
            }
        }

        /**
         * Callback invokes for the built-in cards.
         *
         * @param viewType see the view type definition in [QuickPageItem]
         *
         *
         * @return true if success, otherwise false
         */
        fun onLauncherCardPicked(viewType: Int): Boolean {
            if (mCallback == null) {
                Log.e(TAG, "[onLauncherCardPicked] invalid QuickPage instance")
                return false

            }
            // position stays -1 for view types that no branch below handles, so such a pick adds
            // nothing and returns false.
            var position: Int = -1
            val weakReference = mCallback!!.get()
            val analyticInfo = HashMap<String, String>()
            // Each branch builds the item for its view type, sets a card size where the type needs
            // one, points the item's callback at the page, and appends it with position -1 through
            // addItemAndScrollToPosition. That call also scrolls to the new card once the enter
            // animation is over.
            when (viewType) {
                4 -> {
                    val item = MemoItem(weakReference!!.mContext!!, "",
                        "", -1L, -1L,
                        System.currentTimeMillis(), -1, 0)
                    item.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(item, -1)
                    // Only the memo and toolbox branches record board_add, so only those two picks
                    // produce the analytics event sent after the when block.
                    analyticInfo["board_add"] = item.component
                }
                7 -> {
                    val item = ToolBoxGrid(weakReference!!.mContext!!, -1, 0)
                    // The toolbox size comes from the KEY_TOOLBOX_PREFERENCE_SIZE preference and
                    // falls back to "2*2" when it is unset. The pedometer branch reads its own key
                    // the same way.
                    item.setCardSize(
                        PreferencesHelper.getCardSize(
                            weakReference.mContext!!,
                            "KEY_TOOLBOX_PREFERENCE_SIZE", "2*2"
                        )
                    )
                    item.loadData()
                    item.bindItem()
                    item.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(item, -1)
                    analyticInfo["board_add"] = item.component
                }
                9 -> {
                    val item = PedometerItem(weakReference!!.mContext!!, 0)
                    item.setCardSize(
                        PreferencesHelper.getCardSize(
                            weakReference.mContext!!,
                            "KEY_PEDOMETER_PREFERENCE_SIZE", "2*2"
                        )
                    )
                    item.bindItem()
                    item.bindItem()
                    item.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(item, -1)
                }

                12 -> {

                    val dataUsageItem = DataUsageItem(weakReference!!.mContext!!, 0)
                    dataUsageItem.setCardSize("2*1")
                    dataUsageItem.bindItem()
                    dataUsageItem.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(dataUsageItem, -1)
                }

                13 -> {
                    val storageUsageItem = StorageUsageItem(weakReference!!.mContext!!, 0)
                    storageUsageItem.setCardSize("2*1")
                    storageUsageItem.bindItem()
                    storageUsageItem.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(storageUsageItem, -1)
                }

                14 -> {
                    LogUtils.d(TAG, "Create Head Set Item Data from the Setting Changed Action.")
                    val headSetItem = HeadSetItem(weakReference!!.mContext!!, 0)
                    headSetItem.setCardSize("4*x")
                    headSetItem.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(headSetItem, -1)
                }

                17 -> {
                    val spotifyItem = SpotifyItem(weakReference!!.mContext!!, 0)
                    spotifyItem.setCardSize("4*x")
                    spotifyItem.loadData()
                    spotifyItem.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(spotifyItem, -1)
                }

                15 -> {
                    val weatherItem = WeatherItem(weakReference!!.mContext!!, 0)
                    weatherItem.setCardSize("2*2")
                    weatherItem.mCallback = weakReference
                    position = weakReference.addItemAndScrollToPosition(weatherItem, -1)
                }
            }

            // tile_count is the adapter's item count read after the insert, so it already includes
            // the new card.
            if (analyticInfo.size > 0 && (weakReference!!.mQuickPageAdapter != null)) {
                analyticInfo["tile_count"] = weakReference.mQuickPageAdapter!!.itemCount.toString()
                AnalyticHelper.sInstance.putDCSAnalytics(
                    "Shelf_Events", "shelf_event_0002", analyticInfo
                )
            }

            // A non-negative position means the provider accepted the item.
            return position >= 0
        }

        fun onWidgetPicked(
            componentName: ComponentName, requestPermission: Boolean,
            data: Int
        ): Boolean {
            // All three links must be present: the weak reference, its referent, and the page's
            // context, which destroy sets to null.
            if (mCallback == null || mCallback!!.get() == null || mCallback!!.get()!!.mContext == null) {
                Log.e(TAG, "[onWidgetPicked] invalid QuickPage instance")
                return false

            }

            var panelPosition: Int = -1
            // Widgets from the two listed provider classes of this package are requested at
            // position 1. Every other widget passes -1 and leaves the placement to
            // DataProvider.addItemToPosition.
            if (ShelfHelpers.isSamePackage(componentName, "com.ixlalor.note")) {
                val className = componentName.className
                if ("com.ixlalor.note.ui.QuickNoteWidgetProvider" == className
                    || "com.ixlalor.note.widget.QuickWidgetProvider" == className
                ) {
                    panelPosition = 1
                }
            }

            var appWidgetHost: LauncherAppWidgetHost? = null
            val appResLoader = mCallback!!.get()!!
                .mContext!!.applicationContext
            // The shared LauncherAppWidgetHost is reached only through ShelfApplication. With any
            // other application class, the widget is created without touching the host here.
            if (appResLoader is ShelfApplication) {
                appWidgetHost = appResLoader.appWidgetHost
                appWidgetHost!!.startListening()
            }

            val widget = WidgetPanel(
                mCallback!!.get()!!.mContext!!, componentName, data,
                -1L, -1, 0, requestPermission
            )
            // The checks below read the state that bindItem leaves on the widget: whether binding
            // succeeded, whether the widget is valid, and its provider info.
            widget.bindItem()


            if (!widget.mBindSuccess) {
                Log.d(TAG, "could able to bind widget")
                return false
            }

            // A widget that binds but is invalid is not added, and the user is told with a long
            // toast as well as the log.
            if (!widget.mWidgetValid) {
                Log.e(TAG, "the app widget is invalid, widget id: " + widget.mAppWidgetId)

                val context = mCallback!!.get()!!.mContext
                val message = context!!.getString(R.string.shelf_add_widget_failed_warning_message)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                return false
            }


            widget.mCallback = mCallback!!.get()

            val widgetInfo = widget.mAppWidgetProviderInfo
            // A widget whose provider declares a configure activity is parked in mPendingItemList
            // under its app widget id, and a transparent activity is started on the next loop
            // turn. commitPendingItem later finds the widget with that id as the request code and
            // adds it unless the result code is 22. Returning false here only means that nothing
            // was added yet.
            if (widgetInfo != null && widgetInfo.configure != null) {
                val appWidgetId = widget.mAppWidgetId
                mCallback!!.get()!!.mPendingItemList.put(appWidgetId, widget)
                // Handler() binds to the calling thread's looper, so this path must run on a
                // thread that has one.
                val handler = Handler()

                handler.post(
                    Runnable {
                        val bundle = Bundle()
                        bundle.putInt("request_create_quick_panel_widget", 21)
                        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        val context = mCallback!!.get()!!.mContext
                        Utilities.startTransparentActivity(context, bundle)
                    }
                )

                return false
            }

            // A negative result means the provider refused the item. addItemToPosition has already
            // shown the failure toast in that case.
            if (mCallback!!.get()!!.addItemAndScrollToPosition(widget, panelPosition) < 0) {
                Log.w(TAG, "failed to adding widget item: " + widget.component)
                return false
            }

            mCallback!!.get()!!.sendQuickPageAnalytic(componentName.packageName, false, true)

            // The host is the application's, shared by every widget on the page, so it keeps
            // listening.

            return true
        }
    }

    /**
     * Observes the changes of the external widget provider.
     */
    inner class QuickPageContentObserver : ContentObserver(Handler()) {
        /**
         * Each notification handles only the first row of the external widget table, on the shelf
         * task worker. Once that row has been read, it is deleted by its _id on every path, so one
         * pending request is consumed per change.
         */
        override fun onChange(selfChange: Boolean) {
            Log.d(TAG, "got external widget provider change: $selfChange")
            super.onChange(selfChange)
            TaskWorkerManager.get().shelfTaskWorker.post(Runnable {
                // The page may be not yet inflated, or already destroyed, by the time the worker
                // runs this.
                if (!mInflated) {
                    return@Runnable
                }

                val contentResolver = mContext!!.contentResolver
                val url = ShelfContract.ExternalWidget.CONTENT_URI
                val cursor: Cursor? = contentResolver.query(url, null, null, null, null)
                if (cursor == null) {
                    return@Runnable
                }
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    return@Runnable
                }

                val id = cursor.getColumnIndex("_id")
                val operationType = cursor.getColumnIndex("operationType")
                val widgetId = cursor.getColumnIndex("widgetId")
                val content = cursor.getColumnIndex("CONTENT")
                val component = cursor.getColumnIndex("component")
                val profileId = cursor.getColumnIndex("profileId")

                val dataId = cursor.getInt(id)
                val type = cursor.getInt(operationType)
                val panelId = cursor.getInt(widgetId)
                // A null CONTENT or component column is read as an empty string. An empty
                // component makes unflattenFromString return null, which sends the row down the
                // invalid-row path below.
                val contentInfo = if (cursor.isNull(content)) "" else cursor.getString(content)

                val panelComponent =
                    if (cursor.isNull(component)) "" else cursor.getString(component)

                val profile = cursor.getInt(profileId)
                val componentToBeRemoved = ComponentName.unflattenFromString(panelComponent)
                cursor.close()
                // Rows with a negative widget id or an unparsable component are discarded. The row
                // is deleted so it is not read again, and nothing on the page changes.
                if (panelId < 0 || componentToBeRemoved == null) {
                    Log.e(
                        TAG, String.format(
                            "ignored invalid widget data, id: %d, component: %s, profile: %d",
                            panelId, panelComponent, profile
                        )
                    )

                    if (contentResolver.delete(
                            ShelfContract.ExternalWidget.CONTENT_URI,
                            "_id = ?",
                            arrayOf(dataId.toString())
                        ) > 0
                    ) {
                        Log.d(TAG, "the temporarily data has been removed: $panelId")
                    } else {
                        Log.w(TAG, "caution! the temporarily data was not cleaned: $panelId")
                    }
                    return@Runnable
                }

                // Only operation type 1 removes a widget. For any other type the row is simply
                // deleted at the end.
                if (type == 1) {
                    Log.d(TAG, "remove external widget with widgetId: $panelId")

                    // Widget rows in the QuickPage table are matched by widget id, component, a
                    // type of 2 and profile. When the external row has content, the added clause
                    // compares content with the fixed string "EXTERNAL", not with the row's own
                    // content value.
                    var selectionClause = "widgetId = ? AND component = ? AND type = ? AND profileId = ?"

                    val selectionArgs: Array<String>
                    if (contentInfo.isEmpty()) {
                        selectionArgs = arrayOf(
                            panelId.toString(),
                            panelComponent,
                            2.toString(),
                            profile.toString()
                        )

                    } else {
                        selectionClause += " AND content = ?"

                        selectionArgs = arrayOf(
                            panelId.toString(),
                            panelComponent,
                            2.toString(),
                            profile.toString(),
                            "EXTERNAL"
                        )

                    }

                    val widgetCursor = contentResolver.query(
                        ShelfContract.QuickPage.CONTENT_URI,
                        null,
                        selectionClause,
                        selectionArgs, null
                    )

                    var removed = false

                    widgetCursor!!.use {
                        if (!it.moveToFirst()) {
                            Log.w(TAG, "the widget is not existing anymore")
                            return@use
                        }
                        // The card_position read from the database must still index the live
                        // provider list, and the item there must be a WidgetPanel with the same
                        // app widget id. Any mismatch is only logged, so a stale database position
                        // never removes another card.
                        val positionOfTheWidget = it.getInt(it.getColumnIndex("card_position"))
                        if (positionOfTheWidget >= mProvider!!.count) {
                            Log.w(TAG, "the widget is not existing anymore")
                        } else {
                            val item = mProvider!!.getItem(positionOfTheWidget)

                            if (item !is WidgetPanel) {
                                Log.e(TAG, "the target Shelf item is not a widget")
                            } else if (item.mAppWidgetId != panelId) {
                                Log.w(TAG, String.format("the widget at position %d to be removed is not "
                                            + "the one expected with id: %d", positionOfTheWidget, panelId))

                            } else {
                                // The removal is posted to the UI thread because
                                // removeQuickPageItem notifies the adapter. The provider is
                                // checked again there, since destroy may have run in between.
                                TaskWorkerManager.get().shelfTaskWorker.postUI(Runnable {
                                    if (mProvider == null) {
                                        Log.d(TAG, "stop removing widget item for invalid provider")
                                        return@Runnable
                                    }
                                    removeQuickPageItem(positionOfTheWidget)
                                })

                                sendQuickPageAnalytic(componentToBeRemoved.packageName, false, false)
                                removed = true
                            }
                        }
                    }

                    if (removed) {
                        Log.d(TAG, "removed the external widget: $panelId")
                    }
                }


                // This cleanup also runs after a failed or skipped removal, so the same request is
                // never retried.
                if (contentResolver.delete(
                        ShelfContract.ExternalWidget.CONTENT_URI,
                        "_id = ?",
                        arrayOf(dataId.toString())
                    ) > 0
                ) {
                    Log.d(TAG, "the temporarily data has been removed: $panelId")
                } else {
                    Log.w(TAG, "caution! the temporarily data was not cleaned: $panelId")
                }

            })
        }
    }


    /**
     * The [EventListener] in order to get notifications, for instance, when removing an item.
     */
    inner class EventListener : QuickPageAdapter.EventListener {
        @JvmField val quickPage: QuickPage = this@QuickPage

        /**
         * Removal requests come here from the adapter and from settings, package and headset
         * events. A BoardPanel only asks GeneralCardManager to delete its card id and is not taken
         * off the list in this method. Any other QuickPageItem is removed at once and reported as
         * a non-board removal.
         */
        override fun onItemRemove(position: Int) {

            // Positions past the end are ignored. For example, with 3 items, position 3 passes the
            // 3 > 2 check and the method returns.
            if (position > mProvider!!.count - 1) {
                Log.w(
                    TAG,
                    "onItemRemove: position out of bounds. position = $position provider count = ${mProvider!!.count}"
                )
                return
            }

            val removedItem = mProvider!!.getItem(position)

            if (removedItem != null) {
                if (removedItem is BoardPanel) {
                    GeneralCardManager.getInstance(mContext).deleteCard(mContext, removedItem.mCardId)

                } else if (removedItem is QuickPageItem) {
                    removeQuickPageItem(position)

                    sendQuickPageAnalytic(
                        removedItem.component,
                        false, false
                    )
                } else {
                    Log.w(TAG, "onItemRemove: Item is not instance of BoardPanel or QuickPageItem.")
                }
            } else {
                Log.w(TAG, "onItemRemove: Item is null.")
            }
        }

        /**
         * After a resize, the dimmer cut-out is recomputed around the card. This happens only in
         * long-press mode, while not dragging, and for an editable position; header and footer
         * holders never get it.
         */
        override fun onItemResized(position: Int, parentLayout: View) {
            val holder = mToolView!!.findViewHolderForAdapterPosition(position) as BaseViewHolder?
            if (holder == null || isHeaderOrFooter(holder)) {
                return
            }

            if (mQuickPageAdapter!!.isLongPressing
                && !mDragging && mQuickPageAdapter!!.isItemEditable(position)
            ) {
                highLightEditCard(holder)
            }
        }

        /**
         * A touch down on an item during long-press editing ends edit mode and consumes the event,
         * so the same tap does not also reach the item.
         */
        override fun onItemViewTouched(parentLayout: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN && mQuickPageAdapter!!.isLongPressing) {
                leaveQuickPageEditMode()
                return true
            }

            return false
        }

        override fun onEditModeFinished(position: Int) {
            leaveQuickPageEditMode()
        }

    }

    /**
     * Callback for hooks on item drag events, invoked by [ItemTouchManager].
     */
    @Suppress("MemberVisibilityCanBePrivate")
    inner class ItemTouchHelperListener : ItemTouchManager.OnItemDragEventListener {
        @JvmField val quickPage: QuickPage = this@QuickPage
        @JvmField var result: Boolean = false
        @JvmField var dragView: View? = null
        @JvmField var dragPosition: Int = 0

        init {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f,
                mContext!!.resources.displayMetrics
            )
        }

        /**
         * Each drag step moves the dimmer cut-out along with the dragged card.
         */
        override fun onDragProgress(viewHolder: RecyclerView.ViewHolder?, x: Float, y: Float) {
            if (viewHolder is BaseViewHolder) {
                highLightEditCard(viewHolder)
            }
        }

        /**
         * The drop position becomes the adapter's editable item, so the card stays selected at its
         * new place. mDragging is also cleared, which leaveQuickPageEditMode and onItemResized
         * both check.
         */
        override fun onItemDragFinished(fromPos: Int, toPos: Int, success: Boolean) {
            Log.d(TAG, "onItemDragFinished: $fromPos $toPos $success")
            this.dragPosition = toPos
            this.result = success
            mQuickPageAdapter?.setEditableItem(dragPosition)
            setDragging(false)
        }
    }

    /**
     * Holds board infos minus entries without a broadcast receiver component and entries whose
     * metadata carries a VIP key. notifyBoardInfoListChanged clears and refills it, and the
     * CopyOnWriteArrayList lets readers iterate meanwhile.
     */
    var mFilteredBoardInfoList: MutableList<BoardInfo> = CopyOnWriteArrayList()

    /**
     * Holds widgets waiting for their configure activity, keyed by app widget id. The same key
     * serves as the request code in commitPendingItem, putPendingItem and removePendingItem.
     */
    var mPendingItemList = SparseArray<QuickPageItem>()

    @JvmField
    var mProvider: DataProvider? = null

    /**
     * Keyed by the item's class name; removeQuickPageItem removes entries by that key.
     */
    var mIconCallbacks: MutableMap<String, IconCallback> = HashMap()

    /**
     * Set true once bindQuickPageItem has filled the provider. While it is false,
     * onSettingsChanged defers itself and onCardPosted kills the process. destroy and the
     * swipe-down path of bindQuickPageItem set it back to false.
     */
    var mBound: Boolean = false

    @Volatile
    var mWaitToBind: Runnable? = null

    /**
     * Maps a package name to its listeners. Listeners under the key ALL_PACKAGE_TAG ("ALL")
     * receive every package's changes. Access is serialized by the synchronized subscribe,
     * unsubscribe and notify methods.
     */
    var mPackageChange: MutableMap<String?, MutableList<PackageChangeReceiver.IPackageChange?>> = HashMap()

    @JvmField
    var mQuickPageAdapter: QuickPageAdapter? = null

    /**
     * A queue of one-shot presetting actions with at most one entry per mType. popShelfPreSetting
     * runs and removes only the head on each call.
     */
    var mToolPreSettingList: ArrayList<ShelfPresettingRunnale> = ArrayList(0)

    var mParkingConsent: ShelfPresettingRunnale? = null

    var mQuickPageContentObserver: QuickPageContentObserver? = null

    @JvmField
    var mScrollOnDisplayOptions: Boolean = false

    /**
     * Start time of the current show. Long.MAX_VALUE means not shown, which makes the elapsed time
     * in hide negative, so no duration is reported.
     */
    var mLatestShowTimeStart: Long = Long.MAX_VALUE

    // the item which should be scrolled to when showing.
    var mComponentToScrollOnShow: String? = null

    /**
     * Memo id to scroll to on the next show. Values of zero or less mean none, and show resets it
     * to 0.
     */
    var mMemoIdToScrollOnShow: Int = 0

    /**
     * Items that handle permission and dialog results. CopyOnWriteArrayList iterates over a
     * snapshot, so a callback may unsubscribe while it is being notified.
     */
    var mTransparentActivityCallbackList:
            MutableList<TransparentActivityCallback> = CopyOnWriteArrayList()

    var mEventListener: EventListener? = null

    /**
     * Set true near the end of an onEnterComplete run that passes its guard.
     */
    var mIsActivated: Boolean = false
    var mConnectivityManager: ConnectivityManager? = null
    var mNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Set by bindQuickPageItem just before activation is due. onEnterComplete does its activation
     * work only while this is true and the page is inflated, and clears it afterwards.
     */
    var mTransitioning: Boolean = false

    /**
     * Set on each inflate. When true, the layout animation runs before activation, and
     * onEnterComplete does not show the search bar.
     */
    var needShowEnterAnim = false
    /**
     * True until onEnterComplete runs. While it is true, addItemAndScrollToPosition adds items
     * without scrolling.
     */
    var mIsEnterAnimProgress = true

    /**
     * Becomes true once any bound board matches the sports provider component, and is not reset in
     * this class. onEnterComplete skips the dummy sports card check while it is set.
     */
    var mIsSportExist = false
    /**
     * Prevents a second registration of the network callback. destroy clears it after
     * unregistering.
     */
    var isRegistered = false

    // 设置页进入耳机卡片开关切换
    var mPreHeadSetSettingSwitch = true
    /**
     * Previous value of the step setting. The activity-card analytic in onSettingsChanged fires
     * only when the switch goes from off to on; mPreHeadSetSettingSwitch plays the same role for
     * the headset card.
     */
    var mPreHealthSettingSwitch = true

    override val dataProvider: DataProvider?
        get() = mProvider

    override val itemTouchHelperCallback: ItemTouchManager?
        get() = mItemTouchManager

    @JvmField
    var mLinearLayoutManager: ShelfLinearLayoutManager? = null

    override val iconCallbacks: Map<String, IconCallback>
        get() = mIconCallbacks

    override val welcomePanel: WelcomePanel?
        get() = mWelcomePanel

    @JvmField
    var mQuickPageView: QuickPageCoordinatorLayout? = null
    var mWelcomePanel: WelcomePanel? = null
    var mStatusBackground: View? = null

    // The overlap view which is only visible during editing.
    @JvmField
    var mDimmerBackground: DimmerBackground? = null
    /**
     * The permission request methods compare this with 1f. The pedometer permission is requested
     * only at exactly 1; at any other value the request is queued again as a presetting.
     */
    var mProgress = 0f

    // Indicate whether the shelf is inflated and visible
    var mInflated: Boolean = false
    var mIsVisible: Boolean = false

    // Following are internal fields:
    @JvmField
    var mDragging = false

    var mContext: Context? = null

    var mSchemeHelper: SchemeHelper? = null
    var mApplication: ShelfApplication? = null
    var mAppWidgetHost: LauncherAppWidgetHost? = null

    @JvmField
    var mEditingHolder: BaseViewHolder? = null

    var mSearchBar: SearchBar? = null

    var mShelfListWrapper: ShelfListWrapper? = null
    var mQuickPageOnScrollListener: RecyclerView.OnScrollListener? = null
    var mSpringItemAnimator: SpringItemAnimator? = null
    var mItemTouchHelper: ItemTouchHelper? = null
    @JvmField
    var mItemTouchManager: ItemTouchManager? = null

    override val quickPageView: ViewGroup?
        get() = mQuickPageView

    override val recyclerView: RecyclerViewWrapper?
        get() = mToolView

    var mIFlowView: IFlowViewProxy? = null
    var picassoInstance : Picasso? = null

    @JvmField
    var mToolView: RecyclerViewWrapper? = null

    /**
     * Padding in pixels, taken from card_margin, added around the highlighted card when its drag
     * handle is visible.
     */
    var cardEditBorderInset = 0

    var controller: ShelfLayoutAnimatorController? = null

    override val syncContentAnim: WindowAnimation.ISyncContentAnim?
        get() = controller

    /**
     * Long-press mode on the adapter is what counts as editing here.
     */
    val isEditingQuickPageItem: Boolean
        get() = mQuickPageAdapter != null && mQuickPageAdapter!!.isLongPressing

    /**
     * Resizing is a sub-state of editing: it also needs an editing holder whose isResizing flag is
     * set.
     */
    val isResizingQuickPageItem: Boolean
        get() = (mQuickPageAdapter != null && mQuickPageAdapter!!.isLongPressing
                && mEditingHolder != null && mEditingHolder!!.isResizing)

    /**
     * All view and resource lookups go through the themed wrapper rather than the raw context. The
     * application must be a ShelfApplication, or the cast throws ClassCastException. The shared
     * widget host starts listening here, and the page registers for headset data before a delayed
     * database load.
     */
    init {
        mContext = ContextThemeWrapper(context, R.style.Shelf_QuickPage_Theme)
        mSchemeHelper = SchemeHelper(mContext!!, mContext!!.resources)
        mApplication = mContext!!.applicationContext as ShelfApplication

        mAppWidgetHost = mApplication!!.appWidgetHost
        mAppWidgetHost!!.startListening()

        cardEditBorderInset = context.resources.getDimensionPixelOffset(R.dimen.card_margin)

        HeadSetDataApi.getInstance(mContext!!).addHeadSetDataListener(this)
        HeadSetDataApi.getInstance(mContext!!).loadInfoFromPudsDbWithDelay()
        LogUtils.d(TAG, "Quick Page Oncreate.")
    }

    /**
     * Listeners for the exact package are notified first, then those under "ALL". For example, a
     * change to package p reaches mPackageChange[p] and then mPackageChange["ALL"].
     */
    @Synchronized
    fun notifyPackageChange(packageName: String?, action: String?) {
        notifyPackageChange(mPackageChange[packageName], packageName, action)
        notifyPackageChange(mPackageChange[ALL_PACKAGE_TAG], packageName, action)
    }

    /**
     * Weather updates are enabled on the panel only when the weather-update preference (default
     * true) is on and the weather package is installed.
     */
    override fun setWelcomePanel(welcomePanel: WelcomePanel) {
        val context = mContext!!

        val isWeatherUpdateEnabled: Boolean =
            PreferencesHelper.getBoolean(context, context.getString(R.string.pref_key_weather_update), true)
        val isWeatherInstalled: Boolean = Utilities.isPackageInstalled(context, "net.ixlalor.weather")

        mWelcomePanel = welcomePanel
        mWelcomePanel!!.configurePanel(context, isWeatherUpdateEnabled && isWeatherInstalled)
    }

    /**
     * Callback once activity onResume called.
     */
    override fun updateOnResume() {
        // Before inflate, or after destroy, there are no views to update.
        if (!mInflated) return

        val headSetDataApi = HeadSetDataApi.getInstance(mContext!!)
        // Headset data is reloaded immediately here, unlike the delayed loads in the constructor
        // and in onEnterComplete.
        headSetDataApi.loadInfoFromPudsDb()
        mQuickPageView!!.alpha = 1f

        if (mQuickPageAdapter != null) {
            Log.d(TAG, "updateOnResume, count:" + mQuickPageAdapter!!.itemCount)

            // findViewHolderForAdapterPosition finds only holders that are currently laid out.
            // Positions without one, and header and footer holders, are skipped.
            for (i in 0 until mQuickPageAdapter!!.itemCount) {
                val holder = mToolView!!.findViewHolderForAdapterPosition(i)
                Log.d(TAG, "updateOnResume, holder[" + i + "] = " + holder)
                if (holder == null || isHeaderOrFooter(holder)) {
                    continue
                }

                if (holder is QuickPageViewHolder) {
                    holder.onResume()
                }
            }
        }

        val iFlowView = mIFlowView
        if (iFlowView != null) {
            val context = mContext
            // A Themes.sTheme of -1 means the theme is not resolved yet. Up to API 29 it is parsed
            // from the persist.sys.theme.status property, which defaults to 2. Later versions use
            // 1 when the uiMode night bits (mask 0x30) equal 32, the night-yes value, and 0
            // otherwise. The result is cached in Themes.sTheme.
            var theme = Themes.sTheme
            if (theme == -1) {
                if (Build.VERSION.SDK_INT <= 29) {
                    Themes.sTheme = Integer.parseInt(
                        Utilities.getSystemProperty("persist.sys.theme.status", 2.toString())
                    )
                } else {
                    Themes.sTheme = if ((context!!.resources.configuration.uiMode and 0x30) == 32) 1 else 0
                }
                theme = Themes.sTheme
            }
            iFlowView.updateTheme(theme)
        }
    }

    /**
     * Callback once [android.app.Activity.onRequestPermissionsResult] called.
     */
    override fun notifyPermissionsChanged() {
        for (callback in mTransparentActivityCallbackList) {
            callback.onPermissionChanged()
        }
        popShelfPreSetting()
    }

    /**
     * Hook back press event, play the exit animation.
     *
     * @return Always true.
     */
    override fun onBackPressed(activity: Activity): Boolean {
        if (mToolView != null) {
            mToolView!!.setShelfLayoutAnimation(null)

            if (isEditingQuickPageItem) {
                leaveQuickPageEditMode()
            }
        }


        if (mWelcomePanel != null) {
            mWelcomePanel!!.purge()
        }

        if (mQuickPageAdapter == null) {
            Log.d(TAG, "exit animation not played, as quickpageadapter is null")
        } else {
            // The exit animation reuses the enter controller in reverse order. It excludes the
            // header at position 0 when a header holder exists, and passes -1 when there is none.
            controller!!.setOrder(LayoutAnimationController.ORDER_REVERSE)
            controller!!.reset()
            val headerItemPosition = if (mQuickPageAdapter!!.headerViewHolder != null)
                0 else -1

            Log.d(TAG, "prepareForExitAnimation: excludeItem = $headerItemPosition")

            controller!!.setExcludeItem(headerItemPosition)
            controller!!.mIAnimationBindListener = ExitAnimationBindListener(this)
            controller!!.bindLayoutAnimation(mToolView)
        }

        return true
    }

    /**
     * Each listener in the list is told of the change. A null list, as for a package nobody
     * subscribed to, does nothing.
     */
    fun notifyPackageChange(
        packageList: List<PackageChangeReceiver.IPackageChange?>?,
        packageName: String?, action: String?
    ) {
        if (packageList != null) {
            for (change in packageList) {
                change!!.onPackageChanged(packageName, action)
            }
        }
    }

    /**
     * Finishes activating the Shelf once the enter transition has completed.
     */
    fun onEnterComplete() {
        // Without a pending transition, or before inflate, only the launch-complete marker is
        // written. Activation clears mTransitioning further down, so a repeated call does nothing
        // more.
        if (!mTransitioning || !mInflated) {
            ShelfHelpers.putInt("shelf_launch_complete", 2)
            return
        }

        Log.d(TAG, WindowAnimation.LOG_TAG + " - onEnterComplete - Start")

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        val cricketCardSettings =
            sharedPreferences.getBoolean(mContext!!.getString(R.string.pref_key_cricket_card_update), true)

        // The dummy sports card check runs only when no real sports board was bound and its
        // setting (default true) is on.
        if (!mIsSportExist && cricketCardSettings) {
            CricketDummyCard.getInstance().checkAndTriggerCricketDummyCard(mContext)
        }

        val cardsApi = GeneralCardManager.getInstance(mContext)
        val cardsOnShelf: List<Long> = mProvider!!.cardIds

        // Every card in the manager's map that has no board on the page yet is posted now through
        // the registered callback. When no callback is set, this sync is skipped.
        if (cardsApi.mCallBack == null) {
            Log.w("GeneralCardManager", "callback not ready yet, skip syncing offline cards")
        } else {
            for (id in cardsApi.mCardDataMap.keys) {
                if (!cardsOnShelf.contains(id)) {
                    Log.d("GeneralCardManager", "posted offline card #$id")
                    (cardsApi.mCallBack as QuickPage).onCardPosted(id!!)
                }
            }
        }

        Log.d(TAG, "Shelf data is ready to activate")

        // The board info list is rebuilt, then every card already on the page is refreshed through
        // the manager's current callback.
        notifyBoardInfoListChanged()

        val shelfCallback = GeneralCardManager.getInstance(mContext).mCallBack
        if (shelfCallback != null) {
            (shelfCallback as QuickPage).onCardsChanged()
        }

        // The pedometer and usage-access requests are queued only when their explanation flag is
        // unset and the permission is missing. addToPresettings removes duplicates by type.
        if (!PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("pedometer_permission_explanation_shown", false) &&
            !ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)
        ) {
            addToPresettings(initPedometerPresetting())
        }

        if (!PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("dock_usage_permission_dialog_shown", false) &&
            !ShelfHelpers.checkAppUsagePermission(mContext)
        ) {
            addToPresettings(initDockPresetting())
        }

        val contentResolver = mContext!!.contentResolver
        if (mQuickPageContentObserver == null) {
            mQuickPageContentObserver = QuickPageContentObserver()
        }

        // Changes under the external widget URI and its descendants reach
        // QuickPageContentObserver. destroy unregisters it.
        contentResolver.registerContentObserver(
            ShelfContract.ExternalWidget.CONTENT_URI, true,
            mQuickPageContentObserver!!
        )

        mConnectivityManager = mContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The network callback is registered once per page lifetime; a later pass only logs.
        if (mNetworkCallback == null && !isRegistered) {
            mNetworkCallback = NetworkChangeCallback(this)
            Log.d(TAG, "registerNetworkCallback")
            mConnectivityManager!!.registerNetworkCallback(NetworkRequest.Builder().build(), mNetworkCallback!!)
            isRegistered = true
        } else {
            Log.d(TAG, "callback:$mNetworkCallback")
        }
        mIsActivated = true

        prepareStatusBackgroundStatus()

        // The when selects initPedometerPresetting. It is inserted at the head of the queue, ahead
        // of entries added above, unless a type 1 entry is already queued.
        val action: ShelfPresettingRunnale? = when ("pre_setting_pedometer_consent") {
            "pre_setting_pedometer_consent" -> initPedometerPresetting()
            "pre_setting_parking_consent" -> {
                mParkingConsent = EmptyPresettingRunnable(this)
                mParkingConsent!!.apply {
                    mType = 2
                }
            }
            "pre_setting_dock_consent" -> initDockPresetting()
            else -> null
        }

        if (action != null) {
            var addAction = true
            for (temp in mToolPreSettingList) {
                if (temp.mType == action.mType) {
                    addAction = false
                    break
                }
            }
            if (addAction) {
                mToolPreSettingList.add(0, action)
            }
        }

        Log.d(TAG, "setTransitioning# " + false)
        // Exactly one queued presetting runs here. The rest wait for later popShelfPreSetting
        // calls from permission results or settings changes.
        if (mTransitioning) {
            popShelfPreSetting()
        }
        mTransitioning = false

        // show(false) also posts the shelf_start analytic, because mContentSync is false and the
        // page is inflated at this point.
        show(false)

        if (!needShowEnterAnim) {
            mSearchBar!!.show()
        }

        mIsEnterAnimProgress = false

        // A settings change that arrived before binding finished is replayed now, once.
        if (mWaitToBind != null) {
            mWaitToBind!!.run()
            mWaitToBind = null // binding process has been completed
        }

        // bindQuickPageItem left the item animator null. It is restored 32 ms later on the UI
        // handler, so adds and removes animate from then on.
        val shelfTaskWorker = TaskWorkerManager.get().shelfTaskWorker
        shelfTaskWorker.mUIHandler.post(
            shelfTaskWorker.TagRunnable(0L, TaskWorkerBase.Priority.NORMAL, Runnable {
                mToolView!!.itemAnimator = mSpringItemAnimator
            }), 32L
        )

        HeadSetDataApi.getInstance(mContext!!).loadInfoFromPudsDbWithDelay()

        Log.d(TAG, WindowAnimation.LOG_TAG + " - onEnterComplete - End")
        ShelfHelpers.putInt("shelf_launch_complete", 2)
    }

    /**
     * End of the layout animation run of [controller] that [inflate] gives this listener to: the
     * enter animation, after which the page is activated as without one ([onEnterComplete] only
     * marks the launch complete when the page is not transitioning).
     */
    fun onExitAnimationEnd() {
        onEnterComplete()
    }

    /**
     * Only the header holder's view fades. Without an adapter or a header, nothing changes.
     */
    fun updateHeaderAlpha(alpha: Float) {
        val adapter = mQuickPageAdapter
        if (adapter != null && adapter.headerViewHolder != null) {
            Log.d(TAG, WindowAnimation.LOG_TAG + "updateHeaderAlpha = Header alpha = " + alpha)
            (mQuickPageAdapter!!.headerViewHolder as RecyclerView.ViewHolder).itemView.alpha = alpha
        }
    }

    /**
     * Example: with a queue of [pedometer (type 1), dock (type 4)], one call runs the pedometer
     * action and leaves the dock action for the next call. An empty queue does nothing.
     */
    fun popShelfPreSetting() {
        if (mToolPreSettingList.size > 0) {
            // remove the first one and run it
            val temp = mToolPreSettingList.removeAt(0)
            temp.run()
        }
    }

    /**
     * Appends unless an entry with the same mType is already queued, so repeated requests of one
     * kind collapse into a single action.
     */
    fun addToPresettings(addItem: ShelfPresettingRunnale) {
        var addAction = true
        for (temp in mToolPreSettingList) {
            if (temp.mType == addItem.mType) {
                addAction = false
                break
            }
        }
        if (addAction) {
            mToolPreSettingList.add(addItem)
        }
    }


    /**
     * The action checks the permission again when it finally runs, because it may have been
     * granted while the action waited in the queue.
     */
    fun initPedometerPresetting(): ShelfPresettingRunnale {
        val runAction = object : ShelfPresettingRunnale() {
            override fun run() {
                val hasPedometerPermission =
                    ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)
                Log.i(TAG, "initPedometerPresetting pedometer permission=$hasPedometerPermission")
                if (!hasPedometerPermission) {
                    requestPedometerPermissionImmediately()
                }
            }
        }
        runAction.mType = 1
        return runAction
    }


    /**
     * Type 4 equals the type UsageStatsPermissionRunnable gets in
     * requestPackageUsageStatsPermissionImmediately, so only one of the two can be queued at a
     * time.
     */
    fun initDockPresetting(): ShelfPresettingRunnale {
        val runAction = object : ShelfPresettingRunnale() {
            override fun run() {
                val hasPackageUsagePermission = ShelfHelpers.checkAppUsagePermission(mContext)
                Log.i(TAG, "initDockPresetting package_usage_stats permission =$hasPackageUsagePermission")
                if (!hasPackageUsagePermission) {
                    requestPackageUsageStatsPermissionImmediately()
                }
            }
        }
        runAction.mType = 4
        return runAction
    }

    /**
     * Returns to normal mode after long-press editing: it finishes a resize, detaches a dragged
     * view, re-enables touch handling and vertical scrolling, and hides the dimmer. It returns
     * early unless the page is inflated, visible and in long-press mode with an adapter.
     */
    override fun leaveQuickPageEditMode() {
        mScrollOnDisplayOptions = false

        Log.d(
            TAG,
            "leaveQuickPageEditMode: " + mInflated + " " + mIsVisible + " " + isEditingQuickPageItem
                    + " " + isResizingQuickPageItem
        )

        if (!mInflated || !mIsVisible || !isEditingQuickPageItem || mQuickPageAdapter == null) {
            return
        }

        if (isResizingQuickPageItem) {
            // The first and last positions are skipped. With 5 items, only positions 1 to 3 are
            // searched for the editable holder, whose actionUp ends the resize.
            for (i in 1 until mQuickPageAdapter!!.itemCount - 1) {
                val holder = mToolView!!
                    .findViewHolderForAdapterPosition(i)
                if (holder !is BaseViewHolder) {
                    continue
                }

                if (mQuickPageAdapter!!.editableItem == holder.adapterPosition) {
                    holder.actionUp()
                    break
                }
            }
        }

        // A drag in progress is cut off by telling ItemTouchHelper that the dragged view was
        // detached.
        if (mDragging) {
            val viewHolder = mToolView!!.findViewHolderForAdapterPosition(
                mQuickPageAdapter!!.editableItem
            )

            if (viewHolder != null) {
                mItemTouchHelper!!.onChildViewDetachedFromWindow(viewHolder.itemView)
            }
        }

        mItemTouchManager!!.setEnabled(true)
        mItemTouchManager!!.setItemInteractionStarted(false)
        mItemTouchManager!!.setMoveEventsEnabled(true)

        // The holder is looked up by editableItem before setLongPressing(false, -1) below resets
        // the adapter's edit state.
        val holder = mToolView!!.findViewHolderForAdapterPosition(
            mQuickPageAdapter!!.editableItem
        )

        mQuickPageAdapter!!.setEditing(false)
        mQuickPageAdapter!!.setLongPressing(false, -1)


        if (holder is BaseViewHolder) {
            holder.updateItemEditableLayout()
        }

        // An empty inner path and a disabled, hidden dimmer remove the cut-out highlight.
        mDimmerBackground!!.setInnerPath(0, 0, 0, 0)

        mDimmerBackground!!.isEnabled = false
        mDimmerBackground!!.hide()
        mDragging = false
        mEditingHolder = null
        mLinearLayoutManager!!.mCanScrollVertically = true
    }

    /**
     * Each card id on the page is refreshed through onCardDataUpdated. Nothing happens before the
     * provider exists.
     */
    fun onCardsChanged() {
        Log.d(TAG, "onCardsChanged()")
        val cardIdList: List<Long>?
        if (mProvider == null) {
            Log.d(TAG, "getCardIds mProvider is not yet ready")
            cardIdList = null
        } else {
            cardIdList = mProvider!!.cardIds
        }


        if (cardIdList == null) {
            Log.d(TAG, "cardIdList == null skip update cards")
            return
        }

        for (item in cardIdList) {
            onCardDataUpdated(item)
        }
    }

    /**
     * Adds a board for a newly posted card at the position DataProvider.getVipCardPosition gives
     * for its tag and channel token. It then reports the add and runs the card's welcome action if
     * that action has an intent.
     */
    fun onCardPosted(id: Long) {
        Log.d(TAG, "onCardPosted($id)")

        val cardsData = GeneralCardManager.getInstance(mContext).mCardDataMap
        val cardInfo: GeneralCard? = cardsData[id]

        if (cardInfo == null) {
            Log.w(TAG, "the newly posted card was removed, skipped")
            return
        }

        var cardPosition: Int = -1
        // Before bindQuickPageItem has completed, the process is killed with its own pid instead
        // of adding the board.
        if (!mBound) {
            Log.d(TAG, "addBoard: Binding quickPage has not finished. Kill process to reload.")
            android.os.Process.killProcess(android.os.Process.myPid())
        } else {
            if (mProvider == null) {
                Log.d(TAG, "addBoard mProvider is not yet ready")
            } else {
                val position = mProvider!!.getVipCardPosition(cardInfo.tag, cardInfo.channelToken)
                Log.d("SDKCardPosition", position.toString())
                val newItem = BoardPanel(0, cardInfo)

                newItem.mCallback = this

                // The card's expiresAt is passed to deleteCardOnExpiration when its board is
                // created; onCardDataUpdated passes it again on every update.
                GeneralCardManager.getInstance(mContext).deleteCardOnExpiration(mContext,
                    cardInfo.id, cardInfo.data.expiresAt)

                cardPosition = addItemAndScrollToPosition(newItem, position)
            }
        }

        if (!(cardPosition >= 0)) {
            Log.w(TAG, "the card could not be added: " + cardInfo.channelToken)
        }

        // Analytics use the package of the card's provider. An unparsable provider string skips
        // the report.
        val component = ComponentName.unflattenFromString(cardInfo.provider)

        if (component != null) {
            sendQuickPageAnalytic(component.packageName, true, cardPosition >= 0)
        }

        val pendingAction: Card.Action? = cardInfo.data.welcomeAction

        // The welcome action runs even when the board could not be added.
        if (pendingAction?.intent != null) {
            Card.Action.performAction(mContext, pendingAction)
        }
    }

    /**
     * Refreshes the board that shows a card. When the card data is gone, a board still holding the
     * id may be removed.
     */
    fun onCardDataUpdated(id: Long) {
        Log.d(TAG, "onCardDataUpdated($id)")

        if (mProvider == null) {
            Log.d(TAG, "onCardDataUpdated mProvider is not yet ready")
            return
        }

        val card = GeneralCardManager.getInstance(mContext).mCardDataMap[id]

        // With no card data, the board that still holds this id is removed when it is found at a
        // position above 0.
        if (card == null) {
            Log.e(TAG, "card data missing!")
            Utilities.showCallStack(TAG, 10)
            val position = mProvider!!.getBoardPosition(id)
            if (position > 0) {
                Log.w(TAG, "remove invalid board for invalid card data")
                removeQuickPageItem(position)
            }
            return
        }

        // find the board which shows the card
        var boardPosition = -1
        // Boards are matched by provider component, channel token and tag, not by id. A card
        // re-posted under a new id therefore still finds its board, whose stored id is then
        // updated.
        val dataList = mProvider!!.mData
        if (!dataList.isEmpty()) {
            for (i in 0 until dataList.size) {
                val data = dataList[i]
                if (data is BoardPanel) {
                    val boardProvider = data.mProvider
                    if (ShelfHelpers.isSameComponent(
                            if (boardProvider != null) ComponentName.unflattenFromString(boardProvider) else null,
                            card.provider
                        ) && data.mChannelToken == card.channelToken && data.mCardTag == card.tag
                    ) {
                        boardPosition = i
                        break
                    }
                }
            }
        }

        if (boardPosition < 0) {
            Log.d(TAG, "board not found in Shelf for card: " + (if (Utilities.sOneplusDebug) card.toString() else card.id.toString()))
            return
        }

        val board = mProvider!!.getItem(boardPosition) as BoardPanel
        val cardItem = board.mBoard
        if (cardItem != null) {
            cardItem.actionBar.stopRefreshing()
        }

        if (board.mCardId != id) {
            board.mCardId = id
            mProvider!!.updateCardId()
        }

        GeneralCardManager.getInstance(mContext).deleteCardOnExpiration(mContext,
            card.id, card.data.expiresAt)
        // Edit mode is left before the row change is signalled.
        if (mQuickPageAdapter != null) {
            if (isEditingQuickPageItem) {
                leaveQuickPageEditMode()
            }

            // sports cards are redrawn without animations
            if (card.provider != null &&
                ShelfHelpers.isSamePackage(ComponentName.unflattenFromString(card.provider), "com.ixlalor.opsports")
            ) {
                mQuickPageAdapter!!.notifyItemChangedWithoutAnimations(boardPosition)
            } else {
                mQuickPageAdapter!!.notifyItemChangedWithAnimations(boardPosition)
            }
        }

        val triggerAction = card.data.welcomeAction

        // As in onCardPosted, the welcome action runs after every data update that carries one
        // with an intent.
        if (triggerAction?.intent != null) {
            Card.Action.performAction(mContext, triggerAction)
        }
    }

    /**
     * The board is removed only when both the provider and the adapter exist. The CARD_DELETED
     * broadcast and the analytics are sent in every case; the broadcast goes explicitly to the
     * card's provider component with its channel token and tag.
     */
    fun onCardDeleted(context: Context, card: GeneralCard) {
        var cardPosition: Int = -1

        val cardId = card.id
        if (mProvider != null && mQuickPageAdapter != null) {
            cardPosition = mProvider!!.getBoardPosition(cardId)
        } else {
            Log.d(TAG, "getBoardPosition mProvider or mQuickPageAdapter aren't ready")
        }

        Log.d(TAG, "onCardDeleted(id=" + card.id + ", position=" + cardPosition + ")")

        if (cardPosition >= 0) {
            removeQuickPageItem(cardPosition)
        }

        val intent = Intent("net.ixlalor.shelf.action.CARD_DELETED")
        intent.putExtra("channelToken", card.channelToken)
        intent.putExtra("tag", card.tag)
        intent.component = ComponentName.unflattenFromString(card.provider)
        context.sendBroadcast(intent)

        val component = ComponentName.unflattenFromString(card.provider)
        if (component != null) {
            sendQuickPageAnalytic(component.packageName, true, false)
        }

    }

    /**
     * The list is cleared and refilled synchronously from cardsManager.mBoardInfoList. When that
     * list has not been loaded, loading is only posted to the worker, so this call filters
     * whatever the manager holds now and a later call sees the loaded data.
     */
    fun notifyBoardInfoListChanged() {
        Log.d(TAG, "notifyBoardInfoListChanged()")

        mFilteredBoardInfoList.clear()

        val boardInfoList = mFilteredBoardInfoList
        val cardsManager = GeneralCardManager.getInstance(mContext)
        val context = mContext

        if (!cardsManager.mHasBoardInfoListLoaded) {
            TaskWorkerManager.get().shelfTaskWorker.post(Runnable { cardsManager.loadBoardInfoList(context) })
        }

        val filteredList: MutableList<BoardInfo> = ArrayList()

        for (info in cardsManager.mBoardInfoList) {
            val component = ShelfHelpers.getBroadcastReceiverComponent(info.provider)

            if (component == null) {
                Log.w(TAG, "invalid channel provider for the ResolveInfo instance: $info")

                continue
            }

            val currentContext = mContext
            if (currentContext != null) {
                val isVipChannelKey = currentContext.getString(R.string.shelf_sdk_card_vip_key_short)
                val metaData = info.provider.activityInfo.metaData

                // Entries whose provider metadata has a non-empty value for the VIP key are left
                // out. A missing bundle or key counts as empty, so the entry is kept.
                if (TextUtils.isEmpty(metaData?.getString(isVipChannelKey))) {
                    filteredList.add(info)
                } else {
                    Log.d(TAG, "skip VIP channel: $component")
                }
            }
        }

        boardInfoList.addAll(filteredList)
    }

    /**
     * Rebuilds the provider's contents from the given items. On the first call it also builds the
     * adapter, touch handling and listeners. It sets mBound and arranges for onEnterComplete to
     * run.
     */
    @UiThread
    override fun bindQuickPageItem(list: List<QuickPageItem?>?) {
        if (mProvider == null) {
            return
        }

        // On the swipe-down SKU, the adapter is told every row is gone, and mBound drops to false,
        // before the provider is cleared.
        if (SkuHelper.showSwipeDownAccessShelf(mContext)) {
            Log.i(TAG, "Clear data first when showSwipeDownAccessShelf or WEATHER_FULL_SCREEN")
            mBound = false
            val adapter = mQuickPageAdapter
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(0, adapter.itemCount)
            }
        }

        // The provider is always emptied, so a null list leaves the page empty and mBound
        // unchanged.
        mProvider!!.clear()

        if (list == null) {
            Log.d(TAG, "bindQuickPageItem mQuickPageItems = null")
            return
        }

        val cardsManager = GeneralCardManager.getInstance(mContext)
        var updateOnBindRequired: Boolean
        // The manager's dirty flag is consumed here and reset, so it is seen only once.
        if (cardsManager.mIsGeneralCardContentDirty) {
            cardsManager.mIsGeneralCardContentDirty = false
            updateOnBindRequired = true
        } else {
            updateOnBindRequired = false
        }

        if (updateOnBindRequired) {
            Log.d(TAG, "pending update for Board item is required")
        } else {
            updateOnBindRequired = true
        }

        Log.d(TAG, "binding quick page items, found " + list.size)

        var dataDirty = false
        // Every item is pointed at this page, reloaded once if it asks for it, and added in list
        // order at its stored mCardPosition without scrolling. The branches below skip or remove
        // items that cannot be shown.
        for (item in list) {
            item!!.mCallback = this

            if (item.mNeedsReload) {
                item.loadData()
                item.mNeedsReload = false
            }

            // Boards (view type 6) are added first and checked afterwards. A board is deleted
            // through GeneralCardManager when mIsSportExist is set while the sports card is
            // disabled, or when mIsSportExist is not set and the board's provider package is
            // invalid.
            if (item.viewType == 6) {
                addItemToPosition(item, item.mCardPosition, false)
                val component = ComponentName.unflattenFromString(item.component)
                val sportCardComponent =
                    ComponentName("com.ixlalor.opsports", "com.ixlalor.opsports.SportCardProvider")
                val isSportExist = mIsSportExist
                mIsSportExist = ShelfHelpers.isSameComponent(
                    component, sportCardComponent.flattenToString()
                ) or isSportExist

                if (mIsSportExist && !CricketDummyCard.getInstance().isCricketCardEnabled(mContext)
                    || !mIsSportExist
                    && (component == null || !Utilities.isValidPackage(mContext, component.packageName))
                ) {
                    GeneralCardManager.getInstance(mContext).deleteCard(mContext, (item as BoardPanel).mCardId)
                    Log.d(TAG, "removed invalid card: " + item.component)
                    continue
                }

                if (updateOnBindRequired) {
                    val panel = item as BoardPanel
                    if (BoardPanel.RefreshCondition.NONE.ordinal != 1) {
                        panel.mIsUpdateOnBindRequired = true
                        continue
                    }
                    if (panel.mRefreshOnNetworkChanged) {
                        panel.mIsUpdateOnBindRequired = true
                    }
                }
                continue
            }

            // Invalid widgets (view type 2) are not added and mark the data dirty. After the loop,
            // that makes the provider rebuild its database from the items that were kept.
            if (item.viewType == 2 && !(item as WidgetPanel).mWidgetValid) {
                Log.e(TAG, "bindQuickPageItem: widget invalid." + item.component)
                dataDirty = true
                continue
            }

            // Weather items (view type 15) register the weather content observer on their own
            // worker before being added.
            if (item.viewType == 15) {
                TaskWorkerManager.get().getTaskWorker("Weather_TaskWorker").post(Runnable {
                    val context = mContext
                    if (context != null) {
                        WeatherProvider.getInstance(context.applicationContext)
                            .registerContentObserver(mContext!!.contentResolver)
                    }
                })
            }

            addItemToPosition(item, item.mCardPosition, false)
        }

        if (dataDirty) {
            Log.d(TAG, "data is dirty, recreate the database based on current valid info list")
            mProvider!!.recreateDatabase()
        }

        mBound = true

        Log.d(TAG, WindowAnimation.LOG_TAG + " - bindQuickPageItem - needShowEnterAnim = " + needShowEnterAnim)

        // Without an enter animation, a one-shot layout callback sets mTransitioning and posts
        // onEnterComplete after the first completed layout. With one, mTransitioning is set below,
        // and the layout animation runs first.
        if (!needShowEnterAnim) {
            mLinearLayoutManager!!.addLayoutCallbacks(object : ShelfLinearLayoutManager.ILayoutManagerCallbacks {
                override fun onLayoutCompleted() {
                    if (mQuickPageAdapter != null) {
                        Log.d(TAG, "onLayoutCompleted: Without enter animation after the init")
                        mLinearLayoutManager!!.removeLayoutCallbacks(this)
                        mTransitioning = true
                        mToolView!!.post { onEnterComplete() }
                    }
                }
            })
        }

        // The views, adapter and touch handling are built only on the first bind. Later binds
        // reuse them and only refill the provider.
        if (mQuickPageAdapter == null) {
            if (needShowEnterAnim) {
                mTransitioning = true
                mToolView!!.setShelfLayoutAnimation(controller)
            }

            mToolView!!.setQuickPageCallback(this)
            mToolView!!.layoutManager = mLinearLayoutManager

            val schemeHelper = mSchemeHelper!!
            val scheme = schemeHelper.mCurrentScheme ?: schemeHelper.mDefaultScheme
            mToolView!!.setBackgroundColor(scheme!!.backgroundColor)

            mSpringItemAnimator = SpringItemAnimator(mContext, mToolView)
            mSpringItemAnimator!!.setSearchBar(mSearchBar)

            val searchBar = mSearchBar!!
            mLinearLayoutManager!!.addLayoutCallbacks(object : ShelfLinearLayoutManager.ILayoutManagerCallbacks {
                override fun onLayoutCompleted() {
                    searchBar.onLayoutCompleted()
                }
            })

            // The item animator stays null during the first population, so the initial inserts are
            // not animated. onEnterComplete installs mSpringItemAnimator afterwards.
            mToolView!!.itemAnimator = null
            mToolView!!.addOnItemTouchListener(mSearchBar!!)
            mToolView!!.addSpringEffectListener(mSearchBar!!)

            mQuickPageAdapter = QuickPageAdapter(mProvider, mSpringItemAnimator)
            mQuickPageAdapter!!.init(mContext)
            mQuickPageAdapter!!.attachQuickPage(this)
            mQuickPageAdapter!!.hookSearchBar(mSearchBar)
            mEventListener = EventListener()
            mQuickPageAdapter!!.setEventListener(mEventListener)
            mToolView!!.adapter = mQuickPageAdapter

            // ItemTouchManager acts as the ItemTouchHelper callback and receives drag events. The
            // list and the search bar are also given references to it.
            mItemTouchManager = ItemTouchManager(mContext, mToolView, mQuickPageAdapter)
            mItemTouchManager!!.setInterceptVerticalScrollingWhileAnimationRunning(true)
            mItemTouchManager!!.setEnabled(true)
            mItemTouchManager!!.setOnItemDragEventListener(ItemTouchHelperListener())
            mItemTouchManager!!.setSearchBar(mSearchBar)
            mToolView!!.setItemTouchHelperCallback(mItemTouchManager)

            mItemTouchHelper = ItemTouchHelper(mItemTouchManager!!)
            mItemTouchHelper!!.attachToRecyclerView(mToolView)

            mSearchBar!!.setItemTouchManager(mItemTouchManager)

            mStatusBackground = mQuickPageView!!.findViewById(R.id.status_background)
            prepareStatusBackgroundStatus()

            val recyclerView: RecyclerView = mToolView!!
            // The scroll listener is created once and kept in mQuickPageOnScrollListener.
            var scrollListener = mQuickPageOnScrollListener
            if (scrollListener == null) {
                mQuickPageOnScrollListener = QuickPageScrollListener(this)
                scrollListener = mQuickPageOnScrollListener
            }
            recyclerView.addOnScrollListener(scrollListener!!)

            // initialize picasso singleton instance
            try {
                if (mContext == null) {
                    throw IllegalArgumentException("Context must not be null.")
                }

                val appContext = mContext!!.applicationContext

                val downloader = OkHttp3Downloader(appContext)

                val cache = LruCache(appContext)

                val transformer = Picasso.RequestTransformer.IDENTITY

                // Picasso allows the singleton to be set only once; a second attempt throws
                // IllegalStateException, which is logged and ignored here and in show.
                Picasso.setSingletonInstance(
                    Picasso.Builder(appContext).downloader(downloader).memoryCache(cache)
                        .requestTransformer(transformer).build()
                )
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Picasso setSingletonInstance $e")
            }

            Log.d(TAG, "initContent completed")
        }
    }

    /**
     * Builds the view tree, the provider and the animation controller, and sets mInflated. It does
     * not create the adapter; bindQuickPageItem does that.
     */
    @UiThread
    override fun inflate(needShowEnterAnim: Boolean) {
        this.needShowEnterAnim = needShowEnterAnim
        Log.d(TAG, "inflate# ")

        // Registering as GeneralCardManager's callback lets card events reach this page. destroy
        // sets the callback back to null.
        GeneralCardManager.getInstance(mContext).mCallBack = this

        mProvider = DataProvider(mContext)

        mQuickPageView = View.inflate(mContext, R.layout.shelf_main_layout, null) as QuickPageCoordinatorLayout

        mSearchBar = mQuickPageView!!.findViewById(R.id.search_bar) as SearchBar
        mToolView = mQuickPageView!!.findViewById(R.id.tool_list) as RecyclerViewWrapper

        mLinearLayoutManager = ShelfLinearLayoutManager(mToolView)

        // The controller excludes item 0 from the animation and carries the bind listener and end
        // listener used when the layout animation runs.
        controller = ShelfLayoutAnimatorController(0)
        controller!!.mExcludeItem = 0
        controller!!.mIAnimationBindListener = ScoutAnimationBindListener(this)
        controller!!.mAnimatorListenerAdapter = ExitAnimationEndListener(this)

        mIFlowView = mQuickPageView!!.findViewById(R.id.iflow_view) as IFlowViewProxy

        mDimmerBackground = mQuickPageView!!.findViewById(R.id.dimmer_background) as DimmerBackground
        mDimmerBackground!!.isEnabled = false
        // The dimmer reports flag 1 back, which ends edit mode.
        mDimmerBackground!!.setCallback { flags ->
            if (flags == 1) {
                leaveQuickPageEditMode()
            }
        }

        val observer = mSearchBar!!.viewTreeObserver

        // A one-shot global layout listener sets the dimmer's off-limits area once sizes are
        // known: from the list's left margin to its right edge, starting at the search bar's dock
        // point plus its height. It removes itself from the original observer if that is still
        // alive, otherwise from the search bar's current one.
        observer.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val layoutParams = mToolView!!.layoutParams as ViewGroup.MarginLayoutParams

                    mDimmerBackground!!.setOffLimits(
                        layoutParams.leftMargin.toFloat(),
                        (mSearchBar!!.dockPoint
                                + mSearchBar!!.measuredHeight).toFloat(),
                        (layoutParams.leftMargin
                                + mToolView!!.measuredWidth).toFloat(),
                        0f
                    )
                    if (observer.isAlive) {
                        observer.removeOnGlobalLayoutListener(this)
                    } else {
                        mSearchBar!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        )

        Log.w(TAG, "invalid SKU")

        mSearchBar!!.initSearchBar(this)

        mShelfListWrapper = mQuickPageView!!.findViewById(R.id.shelf_list_wrapper) as ShelfListWrapper
        mShelfListWrapper!!.hookSearchBar(mSearchBar)
        mQuickPageView!!.setCallback { inserts -> this.setInsets(inserts) }

        mContext!!.contentResolver

        // Software keys are assumed when either of the two settings equals 1. The adapter exists
        // here only on a re-inflate, and setInsets later updates the flag from the real bottom
        // inset.
        val hasNavigationBar = ((ShelfHelpers.getIntForUser(
            "dev_force_show_navbar", 0, ShelfApplication.USER_ID
        ) == 1) ||
                (ShelfHelpers.getIntForUser(
                    "buttons_show_on_screen_navkeys", 0, ShelfApplication.USER_ID
                ) == 1))

        if (mQuickPageAdapter != null) {
            mQuickPageAdapter!!.setHasSoftwareKeys(hasNavigationBar)
        }

        if (mToolView != null) {
            val schemeHelper = mSchemeHelper!!
            val scheme = schemeHelper.mCurrentScheme ?: schemeHelper.mDefaultScheme
            mToolView!!.setBackgroundColor(scheme!!.backgroundColor)
        }

        // mInflated is set last. removeQuickPageItem, updateOnResume, onEnterComplete and the
        // content observer do nothing while it is false.
        mInflated = true
    }

    /**
     * ItemTouchHelperListener calls this with false when a drag ends.
     */
    fun setDragging(dragging: Boolean) {
        this.mDragging = dragging
    }

    /**
     * Adds a new memo card right below the Quick Memo card, or at the bottom
     * when the Quick Memo card cannot be found.
     */
    override fun addNote(title: String, noteContent: String, reminderTime: Long) {

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext)
        // Reminder ids rise by one per call: a stored 5 gives id 6. The new value is written back
        // at the end, even when the memo is rejected as a duplicate.
        val reminderId: Int = sharedPref.getInt("memo_reminder_id", 0) + 1
        val memoReminderId = reminderId.toLong()

        // The memo goes right after the Quick Memo card. When that lookup returns -1, the sum is
        // 0, which fails the check below, so -1 is passed instead.
        var position = mProvider!!.getCreateNotePanelPosition("") + 1

        Log.d(
            TAG,
            "add note: title$title note:$noteContent reminderTime:$reminderTime reminderId:$memoReminderId"
        )

        if (position < 1) {
            Log.w(TAG, "cannot find the Quick Memo card, put at the bottom")
            position = -1
        }

        val item = MemoItem(
            mContext!!, title, noteContent,
            reminderTime, memoReminderId, System.currentTimeMillis(),
            -1, position
        )
        // Duplicates are found with contains on ShelfModel's item list, so MemoItem's own equality
        // decides.
        if (ShelfModel.getInstance(mContext).mQuickPageItemList.contains(item)) {
            Toast.makeText(mContext, mContext!!.getString(R.string.shelf_memo_exist_warning_message), Toast.LENGTH_SHORT)
                .show()
        } else {
            item.mCallback = this

            addItemAndScrollToPosition(item, position)

            // A reminder is scheduled only when the reminder time is positive.
            if (item.mReminderTime > 0L) {
                MemoUtil.postReminder(
                    mContext!!, item.mReminderTime, item.mReminderId, item.content, item.mNoteTitle
                )
            }
            AnalyticHelper.sInstance.putDCSAnalytics(
                "Shelf_Events",
                "shelf_event_0002", "board_add", item.component
            )
        }

        // commit writes the preference synchronously.
        sharedPref.edit().putInt("memo_reminder_id", reminderId).commit()
    }


    /**
     * Tears the page down in dependency order: list contents, system callbacks, observers, queued
     * jobs, touch and view wiring, then the context, provider and adapter references.
     */
    @UiThread
    override fun destroy() {
        Log.d(TAG, "destroy")
        // The adapter is told that all rows are removed before the provider is emptied, keeping
        // the two in step.
        if (mProvider != null && mQuickPageAdapter != null) {
            mQuickPageAdapter!!.notifyItemRangeRemoved(0, mQuickPageAdapter!!.itemCount)
            mProvider!!.clear()
        }

        // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
        // registered. That is logged, and the fields are reset either way.
        if (mNetworkCallback != null && mConnectivityManager != null) {
            try {
                mConnectivityManager!!.unregisterNetworkCallback(mNetworkCallback!!)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "unregister callback failure: $e")
            }

            mNetworkCallback = null
            isRegistered = false
        }

        mTransparentActivityCallbackList.clear()

        if (mContext != null) {
            WeatherProvider.getInstance(mContext!!.applicationContext).unregisterContentObserver(mContext!!.contentResolver)
            GeneralCardManager.getInstance(mContext).mCallBack = null
            GeneralCardManager.getInstance(mContext).unregisterCalendarCallback()

            if (mWelcomePanel != null) {
                val isWeatherUpdateEnabled: Boolean = PreferencesHelper.getBoolean(
                    mContext!!, mContext!!.getString(R.string.pref_key_weather_update), true
                )

                // When weather updates are on, the welcome panel's weather update is toggled as
                // part of teardown.
                if (isWeatherUpdateEnabled) {
                    mWelcomePanel!!.toggleWeatherUpdate()
                }
            }

            if (mQuickPageContentObserver != null) {
                mContext!!.contentResolver.unregisterContentObserver(mQuickPageContentObserver!!)
                mQuickPageContentObserver = null
            }
        }

        mIconCallbacks.clear()

        val worker = TaskWorkerManager.get().shelfTaskWorker

        Log.i(worker.LOG_TAG, "clear pending jobs in TaskWorker")

        // Queued worker and UI jobs are dropped, so none runs against the fields nulled below.
        worker.mWorkerHandler.clear()
        worker.mUIHandler.clear()

        if (mItemTouchManager != null) {
            mItemTouchManager!!.release()
            mItemTouchManager = null
        }

        if (mToolView != null) {
            mToolView!!.clearOnScrollListeners()
            mToolView!!.itemAnimator = null
            mToolView!!.adapter = null
            mToolView = null
        }

        if (mIFlowView != null) {
            mIFlowView!!.updateTheme(-1)
        }

        if (mQuickPageAdapter != null) {
            mQuickPageAdapter!!.deattachQuickPage()
        }

        // After this, show and hide return early on the null context, and inflate must run again
        // before items can be bound.
        mProvider = null
        mContext = null

        mQuickPageAdapter = null
        mLinearLayoutManager = null

        mInflated = false
        mBound = false

        if (mSchemeHelper != null) {
            mSchemeHelper!!.mDefaultScheme.destroy()
            mSchemeHelper!!.mDefaultScheme = null

            if (mSchemeHelper!!.mCurrentScheme != null) {
                mSchemeHelper!!.mCurrentScheme = null
            }

            mSchemeHelper!!.mResources = null
            mSchemeHelper = null
        }
    }

    /**
     * Returns the first item with the view type, scanning from position 0. It returns null when
     * there is none or before inflate.
     */
    override fun getQuickPageItem(viewType: Int): DataProvider.Data? {
        if (mProvider == null) {
            return null
        }

        for (i in 0 until mProvider!!.count) {
            val item = mProvider!!.getItem(i)
            if (item.viewType == viewType) {
                return item
            }
        }

        return null
    }

    /**
     * A non-zero bottom inset counts as software keys, so a 0 px bottom inset turns them off. The
     * call is ignored before inflate.
     */
    fun setInsets(insets: Rect) {
        if (mInflated) {
            val haveSoftwareKeys = insets.bottom != 0
            mQuickPageAdapter?.setHasSoftwareKeys(haveSoftwareKeys)
        }
    }

    /**
     * Finishes a pick parked in mPendingItemList under requestCode. Any resultCode other than 22
     * adds the item. WidgetPanels with restore flag 4 get the flag reset to 0, are rebound and
     * redrawn at their current position. Once found, the pending entry is removed in every case.
     */
    override fun commitPendingItem(resultCode: Int, requestCode: Int) {
        val pendingItem: QuickPageItem? = mPendingItemList.get(requestCode)

        if (pendingItem == null) {
            Log.w(TAG, "no pending item available with key: $requestCode")
            return
        }

        if (resultCode != 22) {
            val positionPending = addItemAndScrollToPosition(pendingItem, -1)
            if (positionPending < 0) {
                Log.d(TAG, "cannot add the widget: " + pendingItem.component)
            } else {
                sendQuickPageAnalytic(pendingItem.component, false, true)
            }
        }

        if (pendingItem is WidgetPanel) {
            val panel = pendingItem

            if (panel.hasRestoreFlag(4)) {
                Log.d(TAG, "commitPendingItem restore status: " + panel.mRestoreStatus)
                panel.updateRestoreFlag(0)
                pendingItem.bindItem()
                val appWidgetId = panel.mAppWidgetId

                var widgetPos = -1
                for (i in 0 until mProvider!!.count) {
                    val item = mProvider!!.getItem(i)
                    if (item is WidgetPanel && appWidgetId == item.mAppWidgetId) {
                        widgetPos = i
                        break
                    }
                }

                if (widgetPos >= 0) {
                    if (mQuickPageAdapter != null) {
                        mQuickPageAdapter!!.notifyItemChanged(widgetPos)
                    } else {
                        Log.w(TAG, "adapter not found.")
                    }
                } else {
                    Log.w(TAG, "widget position does not found.")
                }
            }
        }

        removePendingItem(requestCode)
    }



    /**
     * Only stored here; show scrolls to the component and clears it.
     */
    override fun scrollToComponentOnShow(component: String?) {
        mComponentToScrollOnShow = component
    }

    /**
     * Only stored here; show scrolls to the memo when the id is positive and then resets it to 0.
     */
    override fun scrollToMemoOnShow(memoId: Int) {
        mMemoIdToScrollOnShow = memoId
    }

    /**
     * Scrolls to the position when it is below the last completely visible item.
     */
    @UiThread
    fun scrollToPosition(position: Int) {
        // The first entry of the layout manager's last completely visible positions is the
        // threshold. With 5 there, position 7 scrolls and position 3 does nothing; negative
        // positions and a missing list are ignored.
        if (mToolView == null || position < 0) {
            return
        }

        val pos = mLinearLayoutManager!!
            .findLastCompletelyVisibleItemPositions(null)

        if (position > pos[0]) {
            mToolView!!.scrollToPosition(position)
        }
    }

    /**
     * Near the end, the list scrolls to the last row instead. With 10 items, an insert at 8 or 9
     * scrolls to 9. No scrolling happens while the enter animation is in progress.
     */
    fun addItemAndScrollToPosition(item: QuickPageItem, position: Int): Int {
        val pos = addItemToPosition(item, position, true)

        if (pos >= 0) {
            Log.d(TAG, "addItemAndScrollToPosition mIsEnterAnimProgress = $mIsEnterAnimProgress")
            if (!mIsEnterAnimProgress) {
                if (mProvider != null && pos >= mProvider!!.count - 2) {
                    scrollToPosition(mProvider!!.count - 1)
                } else {
                    scrollToPosition(pos)
                }
            }
        }

        return pos
    }

    /**
     * The provider picks the final index. -1 with a toast means the provider refused the item; -1
     * without a toast means there is no provider. item.onAdd runs only after the adapter has been
     * notified.
     */
    @UiThread
    fun addItemToPosition(item: QuickPageItem, position: Int, equalSize: Boolean): Int {
        if (mProvider != null) {
            val indexAdded = mProvider!!.addItemToPosition(item, position, equalSize)

            if (indexAdded >= 0) {
                if (indexAdded == 0) {
                    Log.i(TAG, "[DEBUD]ADD item to position 0, item=" + item)
                    Log.i(TAG, "[DEBUD]addItemToPosition, " + Log.getStackTraceString(Throwable()))
                }

                Log.d(TAG, "notifyItemInserted: $indexAdded")
                if (mQuickPageAdapter == null) {
                    Log.d(TAG, "notifyItemInserted mQuickPageAdapter = null")
                } else {
                    mQuickPageAdapter!!.notifyItemInserted(indexAdded)
                }

                item.onAdd()

                // Items that take permission and dialog results are subscribed as they are added,
                // and unsubscribed in removeQuickPageItem.
                if (item is TransparentActivityCallback) {
                    subscribeTransparentActivityCallback(item as TransparentActivityCallback)
                }

                return indexAdded
            }

            Toast.makeText(mContext, R.string.shelf_add_card_failed_warning_message, Toast.LENGTH_SHORT)
                .show()
        }

        Log.w(TAG, "the data provider instance is null")
        return -1
    }

    @UiThread
    fun removeQuickPageItem(position: Int) {
        if (!mInflated) {
            return
        }
        if (mProvider == null || mQuickPageAdapter == null) {
            Log.d(TAG, "removeQuickPageItem mProvider or mQuickPageAdapter aren't ready")
            return
        }

        var index = position
        // A negative position selects count - 2; for example, with 8 items the index becomes 6.
        if (index < 0) {
            index = mProvider!!.count - 2
        }

        val item = mProvider!!.getItem(position)

        // Callback registrations held for the item are dropped before removal: IconCallbacks by
        // class name, TransparentActivityCallbacks from the subscriber list.
        if (item is WidgetPanel) {
            ComponentName.unflattenFromString(item.component)
        } else if (item is IconCallback) {
            mIconCallbacks.remove(item.javaClass.name)
        } else if (item is TransparentActivityCallback) {
            unsubscribeTransparentActivityCallback(item as TransparentActivityCallback)
        }

        if (index >= 0 && mProvider!!.removeItem(index, true)) {
            if (mQuickPageAdapter == null) {
                Log.d(TAG, "removeItem mQuickPageAdapter = null")
                return
            }

            // RecyclerView throws IllegalStateException when notified while computing layout, so
            // in that case the notification is posted to the main looper through
            // ItemRemovedRunnable.
            if (mToolView != null && mToolView!!.isComputingLayout) {
                val mainThreadHandler = Handler(Looper.getMainLooper())
                mainThreadHandler.post(ItemRemovedRunnable(this, index))
            } else {
                mQuickPageAdapter!!.notifyItemRemoved(index)
            }
        }

        // Edit mode is left after every removal attempt that got past the readiness checks.
        leaveQuickPageEditMode()
    }

    /**
     * Every BoardPanel is invalidated with the condition, and a change notification for its row is
     * posted to the list's queue. Other rows are left alone, and nothing happens before the
     * provider and adapter exist.
     */
    fun requestCardsUpdate(condition: BoardPanel.RefreshCondition) {
        Log.d(TAG, "requestCardsUpdate()")

        if (mProvider == null) {
            Log.e(TAG, "requestCardsUpdate on provider is not yet ready")
            return
        } else if (mQuickPageAdapter == null) {
            Log.e(TAG, "requestCardsUpdate on adapter is not yet ready")
            return
        } else if (mProvider!!.dataListSize > 0) {
            val dataListSize = mProvider!!.dataListSize
            for (position in 0 until dataListSize) {
                val card = mProvider!!.getItem(position)

                if (card is BoardPanel) {
                    card.invalidateContent(condition)
                    mToolView!!.post { mQuickPageAdapter?.notifyItemChanged(position) }
                }
            }
        }
    }

    /**
     * A list is created on the first subscription for a package. The same listener may be added
     * more than once, and is then notified once per entry.
     */
    @Synchronized
    override fun subscribePackageChange(packageName: String?, change: PackageChangeReceiver.IPackageChange?) {
        var packageList: MutableList<PackageChangeReceiver.IPackageChange?>? = mPackageChange[packageName]

        if (packageList == null) {
            packageList = ArrayList()
            mPackageChange[packageName] = packageList
        }

        packageList.add(change)
    }

    /**
     * Removes one entry; a list that becomes empty stays in the map.
     */
    @Synchronized
    override fun unSubscribePackageChange(packageName: String?, change: PackageChangeReceiver.IPackageChange?) {
        val packageList: MutableList<PackageChangeReceiver.IPackageChange?>? = mPackageChange[packageName]

        if (packageList != null) {
            packageList.remove(change)
        }
    }

    /**
     * Duplicates are ignored, so a callback is notified once per event.
     */
    override fun subscribeTransparentActivityCallback(callback: TransparentActivityCallback) {
        if (!mTransparentActivityCallbackList.contains(callback)) {
            mTransparentActivityCallbackList.add(callback)
        }
    }

    override fun unsubscribeTransparentActivityCallback(callback: TransparentActivityCallback) {
        mTransparentActivityCallbackList.remove(callback)
    }

    /**
     * Dialog type 3 opens the sports package's store page and returns before subscribers hear of
     * it. Type 4 opens usage access settings, and type 7 retries the widget pick. For every type
     * except 3, the result is then forwarded to each subscribed callback.
     */
    override fun onDailogAccepted(result: DialogResult) {
        val dailogType = result.dailogType
        if (dailogType == 3) {
            ShelfHelpers.openPlayStore(mContext, "com.ixlalor.opsports")
            return
        }

        if (dailogType == 4) {
            val localIntent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
            Utilities.startActivitySafely(mContext, localIntent)
        } else if (dailogType == 7) {
            val component = result.widgetComponentName
            val widgetId = result.widgetId

            if (component != null) {
                val callback = PickerCallback(this)
                // The retry passes requestPermission as true to the WidgetPanel it creates. The
                // application's settings screen is finished whether or not the pick succeeds.
                callback.onWidgetPicked(component, true /* requestPermission */, widgetId)
                mApplication!!.finishSettings()
            } else {
                Log.d(TAG, "onWidget permission result empty:$widgetId component:$component")
            }
        }
        for (callback in mTransparentActivityCallbackList) {
            callback.onDialogAccepted(result)
        }
    }

    /**
     * Forwards a cancelled dialog to the subscribed callbacks.
     *
     * @param dlg The dialog which is cancelled.
     */
    override fun onDailogCancelled(dlg: DialogInterface?) {
        for (callback in mTransparentActivityCallbackList) {
            callback.onDialogCancelled(dlg)
        }
    }

    /**
     * Only the note package gets special handling. When it is added and no board for
     * QuickNoteProvider exists, board info and card data are loaded on the worker, then the memo
     * setting is replayed on the UI thread. When it is removed, its board is dropped. Every
     * non-empty package event is then passed to subscribers.
     */
    override fun onPackageChanged(packageName: String?, action: String?) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }

        if (packageName!!.equals("com.ixlalor.note", ignoreCase = true)) {
            val component = ComponentName("com.ixlalor.note", "com.ixlalor.note.shelfcard.QuickNoteProvider")
            val item = mProvider!!.getItemForComponent(6, component)

            if ("android.intent.action.PACKAGE_ADDED" == action) {
                if (item == null) {
                    TaskWorkerManager.get().shelfTaskWorker.post(Runnable {
                        val cardsManager = GeneralCardManager.getInstance(mContext)
                        val context = mContext
                        cardsManager.loadBoardInfoList(context)
                        cardsManager.loadCardData(context)
                        TaskWorkerManager.get().shelfTaskWorker.postUI(Runnable {
                            onSettingsChanged(mContext!!, intArrayOf(R.string.pref_key_memo))
                        })
                    })
                } else {
                    Log.w(TAG, "board is alredy present: $component")
                }
            } else if ("android.intent.action.PACKAGE_REMOVED" == action) {
                if (item != null) {
                    // For a board, onItemRemove only deletes its card, so removeQuickPageItem is
                    // what takes the row off the page.
                    mEventListener!!.onItemRemove(item.mCardPosition)
                    removeQuickPageItem(item.mCardPosition)
                } else {
                    Log.w(TAG, "board is not on Shelf: $component")
                }
            }
        }

        notifyPackageChange(packageName, action)
    }

    /**
     * Only the view type 12 item is rebound and redrawn at its stored mCardPosition.
     */
    override fun onSIMStateChanged() {
        if (mProvider != null && mQuickPageAdapter != null) {
            val item = mProvider!!.get(12)

            if (item != null) {
                val position = item.mCardPosition
                item.bindItem()
                mQuickPageAdapter!!.notifyItemChanged(position)
            }
        }
    }

    /**
     * Headset connects add the view type 14 card and disconnects remove it. This happens only
     * while the headset setting (default true) is on and the data list holds more than one item. A
     * card that is already present, or absent, is just logged.
     */
    override fun onConnectChanged(head: Boolean) {
        if (mContext != null) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
            val isHeadSetCardSettingOn = sharedPreferences.getBoolean(mContext!!.getString(R.string.pref_key_headset), true)
            val moreThanOneCardIsOnShelf = mProvider!!.dataListSize > 1
            LogUtils.d(
                TAG, "Head Set Device Connect Status Changed and switch status = " + isHeadSetCardSettingOn +
                        " provider Count = " + mProvider!!.count
            )
            if (isHeadSetCardSettingOn && moreThanOneCardIsOnShelf) {
                val itemHS = mProvider!!.get(14)

                LogUtils.d(
                    TAG, "Head Set Item Data = " + itemHS + ", index = " +
                            (if (itemHS != null) itemHS.index.toString() else "null data")
                )
                val headSetItem = itemHS
                val callback = PickerCallback(this)
                if (head) {
                    if (headSetItem == null) {
                        LogUtils.d(TAG, "Add Head Set Item because of the Connected Status Changed.")
                        callback.onLauncherCardPicked(14)
                    } else {
                        Log.w(TAG, "there is already a card with item type #14")
                    }
                } else if (headSetItem != null) {
                    val position = headSetItem.mCardPosition
                    mEventListener!!.onItemRemove(position)
                } else {
                    Log.w(TAG, "there is no card with item type #14")
                }
            }
        }
    }

    /**
     * Callback of Shelf Settings changed, should be the first entry which triggers
     * the operation of adding new card or removing an existing card.
     */
    override fun onSettingsChanged(context: Context?, preferences: IntArray) {
        // Each preference id is resolved to its key and read with false as the default. The
        // matching card type is then added through PickerCallback or removed through onItemRemove,
        // with settings analytics for most keys. Adding a type that is present, or removing one
        // that is absent, only logs.
        if (mBound) {
            val callback = PickerCallback(this)
            val preferencesHelper = PreferenceManager.getDefaultSharedPreferences(context)

            if (mProvider == null) {
                return
            }

            preferences.forEach { type ->
                val key = context!!.getString(type)
                val flag = preferencesHelper.getBoolean(key, false)
                var itemPosition: Int

                when (type) {
                    // The calendar and iflow preferences are accepted but change nothing here.
                    R.string.pref_key_calendar, R.string.pref_key_iflow -> {
                    }

                    R.string.pref_key_dashboard -> {
                        // The dashboard card is view type 12; the storage, toolbox, step and
                        // weather branches below follow the same add-if-absent, remove-if-present
                        // pattern with their own types.
                        if (flag) {
                            // add dashboard
                            if (mProvider!!.get(12) == null) {
                                callback.onLauncherCardPicked(12)
                            } else {
                                Log.w(TAG, "board is already on Shelf: null")
                            }
                        } else {
                            // remove dashboard
                            itemPosition = mProvider!!.getItemPosition(12)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "board is not on Shelf: null")
                            }
                        }

                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_dashboard", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_greeting -> {
                        val panel = mWelcomePanel
                        panel?.changeGreetingVisibility()
                    }

                    R.string.pref_key_headset -> {
                        LogUtils.d(TAG, "Head Set Data Setting Switch Changed.")
                        // With the switch on, the card is added only while a headset is connected.
                        // The buds_card_show analytic fires only when the switch goes from off to
                        // on.
                        if (!flag) {
                            itemPosition = mProvider!!.getItemPosition(14)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "there is no card with item type #14")
                            }
                        } else if (HeadSetDataApi.getInstance(mContext!!).mIsConnected.get()) {
                            LogUtils.d(TAG, "Add Head Set Item because of the setting switch change.")
                            val headSetItem = mProvider!!.get(14)
                            if (headSetItem == null) {
                                callback.onLauncherCardPicked(14)
                            } else {
                                Log.w(TAG, "there is already a card with item type #14")
                            }
                            if (!mPreHeadSetSettingSwitch) {
                                AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events", "buds_card_show", null, null)
                                LogUtils.v("HeadsetMDMUtils", "Report Headset card is created.")
                            }
                        }
                        mPreHeadSetSettingSwitch = flag
                    }

                    R.string.pref_key_memo -> {
                        itemPosition = mProvider!!.getItemPosition(4)

                        if (flag) {
                            if (itemPosition < 0) {
                                callback.onLauncherCardPicked(4)
                            } else {
                                Log.w(TAG, "Quick Memo card already on Shelf")
                            }
                        } else if (itemPosition >= 0) {
                            mEventListener!!.onItemRemove(itemPosition)
                        } else {
                            Log.w(TAG, "Quick Memo card is not on Shelf")
                        }

                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_memo", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_cricket_card_update -> {
                        val sportCardComponent =
                            ComponentName("com.ixlalor.opsports", "com.ixlalor.opsports.SportCardProvider")

                        CricketDummyCard.getInstance().setCricketCardEnabled(flag)

                        // Turning sports on runs the dummy card check. Turning it off removes the
                        // sports board and records that the dummy card setting has been used.
                        if (flag) {
                            CricketDummyCard.getInstance().checkAndTriggerCricketDummyCard(mContext)
                        } else {
                            itemPosition = mProvider!!.getItemPositionForComponent(6, sportCardComponent)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            }

                            // set cricket card dummy card settings used change flag to true
                            val sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext)
                            sharedPref.edit().putBoolean(
                                "shelf_cricket_dummy_card_setting_used",
                                true
                            ).apply()
                        }

                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_sports", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_spotify -> {
                        val item = mProvider!!.get(17)
                        itemPosition = mProvider!!.getItemPosition(17)
                        if (flag) {
                            if (item == null) {
                                callback.onLauncherCardPicked(17)
                            } else {
                                Log.w(TAG, "spotify card is already on Shelf: null")
                            }
                        } else {
                            if (item != null) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "spotify card is not on Shelf: null")
                            }
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_spotify", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_step -> {
                        if (flag) {
                            // Without activity recognition permission, a type 1 permission
                            // runnable is queued before the card is added. The popShelfPreSetting
                            // call after the loop can then run it straight away.
                            if (mProvider!!.get(9) == null) {
                                if (!ShelfHelpers.hasGrantedPermissions(
                                        mContext, Manifest.permission.ACTIVITY_RECOGNITION
                                    )
                                ) {
                                    Log.i(TAG, "Add pedometer card, call requestPedometerPermission")
                                    val runnable = PedometerPermissionRunnable(this)
                                    runnable.mType = 1
                                    addToPresettings(runnable)
                                }

                                callback.onLauncherCardPicked(9)
                            } else {
                                Log.w(TAG, "there is already a card with item type #9")
                            }

                            if (!mPreHealthSettingSwitch) {
                                val code = PedometerMDMUtils.mLastVisibleCard
                                PedometerMDMUtils.mLastVisibleCard = code
                                AnalyticHelper.sInstance.putShelfPageAnalytics(
                                    "activity_card_show", "activity_type", code
                                )
                                LogUtils.v("PedometerMDMUtils", "Report Sport Card Is Created, Card Type = $code.")
                            }

                        } else {
                            itemPosition = mProvider!!.getItemPosition(9)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "there is no card with item type #9")
                            }
                        }
                        mPreHealthSettingSwitch = flag

                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_step", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_storage -> {
                        if (flag) {
                            // add storage
                            if (mProvider!!.get(13) == null) {
                                callback.onLauncherCardPicked(13)
                            } else {
                                Log.w(TAG, "board is already on Shelf: null")
                            }
                        } else {
                            // remove storage
                            itemPosition = mProvider!!.getItemPosition(13)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "board is not on Shelf: null")
                            }
                        }

                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_dashboard", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_toolbox -> {
                        if (flag) {
                            if (mProvider!!.get(7) == null) {
                                callback.onLauncherCardPicked(7)
                            } else {
                                Log.w(TAG, "there is already a card with item type #7")
                            }
                        } else {
                            itemPosition = mProvider!!.getItemPosition(7)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "there is no card with item type #7")
                            }
                        }

                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_toolbox", if (flag) "ON" else "OFF"
                        )
                    }

                    R.string.pref_key_weather_update -> {
                        if (flag) {
                            if (mProvider!!.get(15) == null) {
                                // The weather content observer is registered together with the
                                // card and unregistered when the setting is turned off.
                                WeatherProvider.getInstance(mContext!!).registerContentObserver(mContext!!.contentResolver)
                                callback.onLauncherCardPicked(15)
                            } else {
                                Log.w(TAG, "weather is already on Shelf: null")
                            }
                        } else {
                            itemPosition = mProvider!!.getItemPosition(15)
                            if (itemPosition >= 0) {
                                mEventListener!!.onItemRemove(itemPosition)
                            } else {
                                Log.w(TAG, "weather is not on Shelf: null")
                            }
                            val weatherProvider = WeatherProvider.getInstance(mContext!!)

                            weatherProvider.unregisterContentObserver(mContext!!.contentResolver)

                        }
                        AnalyticHelper.sInstance.putDCSAnalytics(
                            "shelf_settings", "shelf_event_0003",
                            "set_weather_reminder", if (flag) "ON" else "OFF"
                        )
                    }

                    else -> Log.w(TAG, "invalid preference:$key")
                }
            }

            // One queued presetting runs after all preferences are handled.
            popShelfPreSetting()
        } else {
            // Binding operation has NOT finished yet, repeat
            // the event once the binding is done.
            Log.d(TAG, "Data is not Binded")
            // Only the latest deferred call is kept; onEnterComplete replays it once binding is
            // done.
            mWaitToBind = Runnable { onSettingsChanged(context, preferences) }
        }
    }

    /**
     * Shows the status background and sizes it to the status bar height. It does nothing until
     * bindQuickPageItem has found the view.
     */
    fun prepareStatusBackgroundStatus() {
        Log.i(TAG, "#prepareStatusBackgroundStatus")
        val statusBackground = mStatusBackground
        if (statusBackground != null) {
            statusBackground.visibility = View.VISIBLE
            Utilities.getMarginLayoutParams(mStatusBackground!!.layoutParams).height =
                Utilities.getStatusBarHeight(mContext)
        }
    }

    /**
     * The id is the same key that commitPendingItem reads as its request code.
     */
    override fun putPendingItem(id: Int, item: QuickPageItem) {
        mPendingItemList.put(id, item)
    }

    override fun removePendingItem(id: Int) {
        mPendingItemList.remove(id)
    }

    /**
     * Returns early without a context, or when the page is already visible, so each show pairs
     * with one hide.
     */
    override fun show(mContentSync: Boolean) {
        if (mContext == null) {
            Log.e(TAG, "Launcher instance is not available")
            return
        }

        Log.d(TAG, "update root view state on show# QuickPage")
        if (mIsVisible) {
            Log.e(TAG, "QuickPage already shown")
            return
        }

        // shelf_start is counted only for shows of an inflated page that are not content-sync
        // shows.
        if (mInflated && !mContentSync) {
            TaskWorkerManager.get().shelfTaskWorker.post(Runnable {
                AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events",
                    "shelf_event_0002", "shelf_start", "1")
            })
        }

        // Null check cause adapter may not be created, as #bindQuickPageItem has not been completed.
        if (mQuickPageAdapter != null) {
            for (index in 0 until mQuickPageAdapter!!.itemCount) {
                val viewHolder = mToolView!!.findViewHolderForAdapterPosition(index)
                if (viewHolder == null) {
                    Log.d(TAG, "Pedometer card show holder null in show $index")
                    continue
                }

                if (isHeaderOrFooter(viewHolder)) {
                    viewHolder.itemViewType
                    continue
                }

                if (viewHolder is BaseViewHolder) {
                    viewHolder.onShow()
                }
            }

            // A pending component or memo scroll is consumed on this show and cleared even when
            // the item is not found, so it never carries over to a later show.
            val componentToScroll = mComponentToScrollOnShow
            if (componentToScroll != null) {

                val component = ComponentName.unflattenFromString(componentToScroll)
                val item = mProvider!!.getItemForComponent(-1, component)

                if (item != null) {
                    Log.d(TAG, "scroll to component: $component")

                    mToolView!!.smoothScrollToPosition(item.mCardPosition)
                } else {
                    Log.w(TAG, "cannot find the item for component to be scrolled: $component")
                }

                mComponentToScrollOnShow = null
            }

            if (mMemoIdToScrollOnShow > 0) {
                val item = mProvider!!.getMemoItem(mMemoIdToScrollOnShow)

                if (item != null) {
                    Log.d(TAG, "scroll to memo item: " + item.mId)

                    mToolView!!.smoothScrollToPosition(item.mCardPosition)
                } else {
                    Log.w(
                        TAG,
                        "cannot find the item for component to be scrolled: $mMemoIdToScrollOnShow"
                    )
                }

                mMemoIdToScrollOnShow = 0
            }
        }

        if (mIFlowView != null) {
            mIFlowView!!.resume()
        }

        mIsVisible = true
        // This start time is what hide uses to report the visible duration.
        mLatestShowTimeStart = System.currentTimeMillis()


        try {
            // The Picasso instance is built once per page and offered as the singleton on every
            // show. If a singleton is already set, setSingletonInstance throws
            // IllegalStateException, which is logged.
            if (picassoInstance == null) {
                if (mContext == null) {
                    throw IllegalArgumentException("Context must not be null.")
                }

                val appContext = mContext!!.applicationContext

                val downloader = OkHttp3Downloader(appContext)

                val cache = LruCache(appContext)

                val transformer = Picasso.RequestTransformer.IDENTITY

                picassoInstance = Picasso.Builder(appContext).downloader(downloader).memoryCache(cache)
                    .requestTransformer(transformer).build()
            }
            Picasso.setSingletonInstance(picassoInstance!!)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Picasso setSingletonInstance $e")
        }

    }

    /**
     * Returns an unstarted animator that moves the page from translation 0 to START_SLIDE_IN over
     * EXIT_ANIMATION_DURATION plus extraDuration; the caller starts it.
     */
    fun slideOut(extraDuration: Long): Animator {
        Log.d(TAG, "SlideOut Time = $extraDuration")
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            mQuickPageView,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, ShelfAnimationConfig.VERTICAL.START_SLIDE_IN)
        )
        animator.duration = ShelfAnimationConfig.VERTICAL.EXIT_ANIMATION_DURATION + extraDuration
        animator.interpolator = ShelfAnimationConfig.VERTICAL.QUICK_PAGE_INTERPOLATOR
        return animator
    }

    /**
     * Leaves edit mode, marks the page hidden, tells each laid-out card holder it was hidden,
     * pauses the iflow view and reports the visible duration.
     */
    override fun hide() {

        if (isEditingQuickPageItem) {
            leaveQuickPageEditMode()
        }

        if (mInflated && mIsVisible) {
            mIsVisible = false
        }

        if (mContext == null) {
            Log.e(TAG, "launcher instance is INVALID on hiding shelf")
            return
        }

        Log.d(TAG, "clear root view state on hide# QuickPage")

        // Null check cause adapter may not be created, as #bindQuickPageItem has not been completed.
        if (mQuickPageAdapter != null) {
            for (index in 0 until mQuickPageAdapter!!.itemCount) {
                val viewHolder = mToolView!!.findViewHolderForAdapterPosition(index)

                if (viewHolder == null || isHeaderOrFooter(viewHolder)) {
                    continue
                }

                if (viewHolder is BaseViewHolder) {
                    viewHolder.onHide()
                }
            }
        }

        if (mIFlowView != null) {
            mIFlowView?.pause()
        }

        // Example: shown at t=1000 and hidden at t=4000, the page reports 3000 ms. A second hide
        // finds the start time at Long.MAX_VALUE, gets a negative difference and sends nothing.
        val timeUsage = System.currentTimeMillis() - mLatestShowTimeStart

        if (timeUsage >= 0) {
            AnalyticHelper.sInstance.putDCSAnalytics(
                "Shelf_Events",
                "shelf_event_0002", "shelf_time", timeUsage.toString()
            )
        }

        mLatestShowTimeStart = Long.MAX_VALUE
    }

    /**
     * Example: adding a widget sends board_add, widget_count and widget_add. Removing a board
     * sends board_remove, widget_count and tile_count. tile_count is left out only for widget
     * adds, and nothing is sent without an adapter.
     */
    fun sendQuickPageAnalytic(component: String, isBoard: Boolean, isAdded: Boolean) {
        if (mQuickPageAdapter == null) {
            Log.w(TAG, "adapter is not available, skip the data")
            return
        }

        val analyticInfo = HashMap<String, String>()
        analyticInfo[if (isAdded) "board_add" else "board_remove"] = component
        analyticInfo["widget_count"] = mQuickPageAdapter!!.widgetCount.toString()

        if (isBoard || !isAdded) {
            analyticInfo["tile_count"] = mQuickPageAdapter!!.boardCount.toString()
        }

        if (!isBoard) {
            if (isAdded) {
                analyticInfo["widget_add"] = component
            } else {
                analyticInfo["widget_remove"] = component
            }
        }

        AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events", "shelf_event_0002", analyticInfo)
    }

    /**
     * Checks the package usage access permission, queuing another check
     * while the progress is not 1.
     */
    fun requestPackageUsageStatsPermissionImmediately() {

        val permissionStatus = ShelfHelpers.checkAppUsagePermission(mContext)

        Log.i(TAG, "requestPackageUsageStatsPermissionImmediately hasUsagePermission = $permissionStatus")

        if (permissionStatus) return

        if (mProgress == 1f) {
            Log.i(TAG, "No permission PACKAGE_USAGE_STATS, call request.")

        } else {
            Log.i(TAG, "The progress is not 1, request again.")
            val runnable = UsageStatsPermissionRunnable(this)
            // Type 4 matches initDockPresetting's type, so addToPresettings keeps a single
            // usage-access entry.
            runnable.mType = 4
            addToPresettings(runnable)
        }
    }

    /**
     * The runtime permission is requested with REQUEST_CODE_ACTIVITY_RECOGNITION only when
     * mProgress is exactly 1. Otherwise a type 1 runnable is queued, which removes duplicates
     * against other pedometer presettings.
     */
    fun requestPedometerPermissionImmediately() {

        val permissionStatus =
            ShelfHelpers.hasGrantedPermissions(mContext, Manifest.permission.ACTIVITY_RECOGNITION)

        Log.i(TAG, "requestPedometerPermissionImmediately hasPedometerPermission = $permissionStatus")

        if (permissionStatus) return

        if (mProgress == 1f) {
            Log.i(TAG, "No permission PEDOMETER_CARD_PERMISSIONS, call request.")

            ShelfHelpers.requestPermissions(
                mContext, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                REQUEST_CODE_ACTIVITY_RECOGNITION
            )
        } else {
            Log.i(TAG, "The progress is not 1, request again.")
            val runnable = PedometerPermissionRunnable(this)
            runnable.mType = 1
            addToPresettings(runnable)
        }
    }

    /**
     * The card's window coordinates drive the dimmer cut-out. In edit mode, vertically resizable
     * cards also get indicator and touch-layer rectangles from their drag handles. Example:
     * content at (100, 200), 300 by 150 px, with a visible handle and an inset of 8, gives the
     * inner path (92, 192, 408, 358).
     */
    fun highLightEditCard(holder: BaseViewHolder) {
        val location = IntArray(2)

        if (mQuickPageAdapter!!.isInEditMode && holder.quickPageItem != null && holder.quickPageItem!!.isVerticalResizable()) {
            holder.mDragHandleDrawable.getLocationInWindow(location)

            mDimmerBackground!!.setIndicator(
                location[0], location[1],
                location[0] + holder.mDragHandleDrawable.measuredWidth,
                location[1] + holder.mDragHandleDrawable.measuredHeight
            )
            holder.mDragHandleTouchable.getLocationInWindow(location)
            mDimmerBackground!!.setTouchLayer(
                location[0], location[1],
                location[0] + holder.mDragHandleTouchable.measuredWidth,
                location[1] + holder.mDragHandleTouchable.measuredHeight
            )
        }

        holder.contentHolder.getLocationInWindow(location)

        val padding: Int = if (holder.dragHandle != null && holder.dragHandle!!.visibility == View.VISIBLE)
            cardEditBorderInset
        else
            0

        mDimmerBackground!!.setInnerPath(
            location[0] - padding, location[1] - padding,
            location[0] + holder.contentHolder.measuredWidth + padding,
            location[1] + holder.contentHolder.measuredHeight + padding
        )
    }

    companion object {
        private const val TAG = "QuickPage"

        /**
         * Request code passed with the activity recognition permission request.
         */
        const val REQUEST_CODE_ACTIVITY_RECOGNITION = 208
        /**
         * Map key whose listeners receive changes for every package.
         */
        private const val ALL_PACKAGE_TAG = "ALL"

        @JvmStatic
        fun isHeaderOrFooter(holder: RecyclerView.ViewHolder?): Boolean {
            // View types 101 and 102 count as header or footer; a null holder counts as neither.
            return holder != null && (holder.itemViewType == 101 || holder.itemViewType == 102)
        }
    }
}
