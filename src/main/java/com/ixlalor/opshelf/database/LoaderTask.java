/*
 * Runs one of two background loads, chosen by isWidgets. In widget mode it refreshes the widget
 * model, keeps each package's widgets that fit a 5 by 6 grid and are not on an exclusion list, and
 * hands the surviving rows to bindWidgets. Otherwise it prepares general card data, reads every
 * quick page row in card_position order into mQuickPageItemInfoList, calls bindShelf, and then
 * builds one typed QuickPageItem per row from its type code. Each built item has loadData called
 * before the whole list goes to bindShelfContent. A stopLocked call made before run starts makes
 * run return without loading anything.
 */
package com.ixlalor.opshelf.database;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.AppInfo;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfAppState;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.ShelfConstants;
import com.ixlalor.opshelf.model.BgDataModel;
import com.ixlalor.opshelf.model.WidgetItem;
import com.ixlalor.opshelf.quickpage.GeneralCardManager;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.configurable.ConfigurableCardUpdateHelper;
import com.ixlalor.opshelf.quickpage.dashboard.data.DataUsageItem;
import com.ixlalor.opshelf.quickpage.dashboard.data.StorageUsageItem;
import com.ixlalor.opshelf.quickpage.data.BoardPanel;
import com.ixlalor.opshelf.quickpage.data.FooterItem;
import com.ixlalor.opshelf.quickpage.data.HeaderItem;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo;
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid;
import com.ixlalor.opshelf.quickpage.data.WidgetPanel;
import com.ixlalor.opshelf.quickpage.headset.data.HeadSetItem;
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem;
import com.ixlalor.opshelf.quickpage.pedometer.data.PedometerItem;
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem;
import com.ixlalor.opshelf.quickpage.weather.data.WeatherItem;
import com.ixlalor.opshelf.quickpage.widget.WidgetListRowEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixlalor.shelf.card.GeneralCard;

public class LoaderTask implements Runnable {
    /**
     * Full class name, used as the log tag for every message below.
     */
    public static final String TAG = LoaderTask.class.getName();

    /**
     * Written by stopLocked. run reads it once, under the object's lock, before any work, so a
     * stop that arrives mid-load does not cut the load short.
     */
    public boolean mStopped;

    public Context mContext;

    public BgDataModel mBgDataModel;

    /**
     * True selects the widget-list load. Only the second constructor assigns it, so a task built
     * with the first constructor always takes the quick page path.
     */
    public boolean isWidgets;

    public PackageManager mPackageManager;

    public LoaderCallbacks mLoaderCallbacks;

    /**
     * List supplied by the caller. run clears it, refills it with built items, and then passes
     * this same list object to bindShelfContent.
     */
    public List<QuickPageItem> mQuickPageItems;

    /**
     * Filled from the provider cursor and cleared at the start of each quick page load. The build
     * loop changes cardPosition on later entries in place while it walks the list.
     */
    public List<QuickPageItemInfo> mQuickPageItemInfoList;

    /**
     * Results are delivered on the thread that runs the task. run calls each method only when the
     * callbacks object is non-null.
     */
    public interface LoaderCallbacks {
        /**
         * Gets the filtered rows, with one specific package's row placed first.
         */
        void bindWidgets(ArrayList<WidgetListRowEntry> list);

        /**
         * Called after the rows are read and the ghost-widget provider call is made, before any
         * item is built.
         */
        void bindShelf();

        /**
         * Gets mQuickPageItems itself after loadData has run on every added item.
         */
        void bindShelfContent(List<QuickPageItem> quickPageItems);
    }

    /**
     * Quick page constructor. isWidgets stays false and mPackageManager and mBgDataModel stay
     * null; the state argument is not stored.
     */
    public LoaderTask(Context context, List<QuickPageItem> quickPageItems, LoaderCallbacks loaderCallbacks, final ShelfAppState state) {
        mContext = context;
        mQuickPageItemInfoList = new CopyOnWriteArrayList<>();
        mQuickPageItems = quickPageItems;
        mLoaderCallbacks = loaderCallbacks;
    }

    /**
     * Widget constructor. The row-entry list argument is not kept, because run reads rows from
     * mBgDataModel.widgetsModel. mQuickPageItems and the info list are left null here.
     */
    public LoaderTask(Context context, List<WidgetListRowEntry> widgetListRowEntries, boolean isWidgets, BgDataModel bgDataModel, LoaderCallbacks loaderCallbacks) {
        mContext = context;
        this.isWidgets = isWidgets;
        mBgDataModel = bgDataModel;
        mLoaderCallbacks = loaderCallbacks;

        mPackageManager = context.getPackageManager();
    }

    @Override
    public void run() {
        // Uses the same monitor as stopLocked, so a stop made before run begins is seen here.
        synchronized (this) {
            if (mStopped) {
                return;
            }
        }
        if (isWidgets) {
            // Start time for the widget-load duration logged at the end of this branch.
            long t1 = SystemClock.uptimeMillis();

            // Refresh the model before its list is read on the next line.
            mBgDataModel.widgetsModel.update(mContext, null);

            final ArrayList<WidgetListRowEntry> widgets = mBgDataModel.widgetsModel.getWidgetsList(mContext);
            final ArrayList<WidgetListRowEntry> filterd = new ArrayList<WidgetListRowEntry>();

            // Only packages that have a launch intent pass the null check and are recorded.
            final List<ApplicationInfo> infos = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            List<AppInfo> appInfos = new ArrayList<>();
            AppInfo appInfo = new AppInfo();
            for (ApplicationInfo applicationInfo : infos) {
                Intent intent = mPackageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                if (null != intent) {
                    appInfo.intent = intent;
                    appInfo.title = applicationInfo.loadLabel(mPackageManager).toString();
                    appInfo.componentName = intent.getComponent();
                    appInfos.add(appInfo);
                }
            }

            for (WidgetListRowEntry w : widgets) {
                // Rows without a package item are skipped, because the rebuilt row needs pkgItem
                // for its title and package name.
                if (w == null || w.pkgItem == null)
                    continue;

                final ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();
                final Iterator<WidgetItem> iterator = w.widgets.iterator();
                while (iterator.hasNext()) {
                    final WidgetItem next = iterator.next();
                    // Widgets without provider info have no spans to test, so they are dropped.
                    if (next.widgetInfo == null) {
                        continue;
                    }
                    // The smaller of the default span and the minimum span is tested, so a widget
                    // passes if it can shrink to at most 5 columns by 6 rows. For example, spanX 6
                    // with minSpanX 4 gives 4 and passes, while spanY 7 with minSpanY 7 gives 7
                    // and fails.
                    final int spanX = Math.min(next.widgetInfo.spanX, next.widgetInfo.minSpanX);
                    final int spanY = Math.min(next.widgetInfo.spanY, next.widgetInfo.minSpanY);
                    if (spanX <= 5 && spanY <= 6) {
                        final ComponentName component = next.componentName;
                        // Widgets that fit are still dropped if their component matches any listed
                        // package or provider class. Only widgets that pass every check are kept.
                        if (!ShelfHelpers.isSamePackage(component, "com.ixlalor.note")
                                && !ShelfHelpers.isSamePackage(component, "com.ixlalor.calendar")
                                && !ShelfHelpers.isSameComponent(component, "com.ixlalor.deskclock", "com.ixlalor.alarmclock.DigitalAppWidgetProvider")
                                && !ShelfHelpers.isSamePackage(component, "net.ixlalor.widget")
                                && !ShelfHelpers.isSameComponent(component, "com.ixlalor.card", "com.ixlalor.card.widget.CardWidgetProvider")
                                && !ShelfHelpers.isSameComponent(component, "com.ixlalor.card", "com.ixlalor.card.widget.VipCardWidgetProvider")
                                && !ShelfHelpers.isSameComponent(component, "com.ixlalor.security", "com.ixlalor.security.view.SecurityWidgetProvider")
                                && !ShelfHelpers.isSameComponent(component, "com.android.settings", "com.ixlalor.security.widget.SecurityWidgetProvider")
                                && !ShelfHelpers.isSameComponent(component, "com.ixlalor.brickmode", "com.ixlalor.brickmode.receiver.BreathAppWidgetProvider")
                                && !ShelfHelpers.isSameComponent(component, "com.ixlalor.opscout", "com.ixlalor.searchplus.widget.SearchWidgetProvider")) {
                            items.add(next);
                            continue;
                        }
                    } else {
                        // Only size failures are logged; components dropped by the exclusion list
                        // leave no log line.
                        Log.d(TAG, String.format(Locale.getDefault(), "Widget %s : (%d X %d) can't fit on this device", new Object[]{next.componentName, spanX, spanY}));
                    }
                }
                // A package left with no kept widgets gets no row at all.
                if (!items.isEmpty()) {
                    // Builds a fresh entry from the kept widgets instead of removing items from
                    // w.widgets.
                    final WidgetListRowEntry widgetListRowEntry = new WidgetListRowEntry(w.pkgItem, items);
                    widgetListRowEntry.titleSectionName = (String) w.pkgItem.title;

                    // This one package's row is inserted at index 0, so it heads the list. Every
                    // other row keeps the model's order.
                    if (w.pkgItem.packageName.equals("cn.ledongli.ldl")) {
                        filterd.add(0, widgetListRowEntry);
                    } else {
                        filterd.add(widgetListRowEntry);
                    }
                }
            }

            if (mLoaderCallbacks != null) {
                mLoaderCallbacks.bindWidgets(filterd);
            }

            Log.d(TAG, "loaded widgets in " + (SystemClock.uptimeMillis() - t1) + "ms");
            return;
        }
        // Start time for the minus one screen row load.
        long t1 = SystemClock.uptimeMillis();

        final ContentResolver cr = mContext.getContentResolver();
        // prepare general card data

        Log.d(TAG, "prepare general card data");
        // Card data is loaded before the rows are read, so that board shortcut rows (type 6) can
        // find their card through getCardData in the build loop.
        final GeneralCardManager cardManager = GeneralCardManager.getInstance(mContext);
        cardManager.loadBoardInfoList(mContext);
        cardManager.loadCardData(mContext);

        // remove legacy card data

        Log.d(TAG, "remove legacy card data");
        // Creates the shared helper on first use. It then removes outdated rows before the query
        // below, so those rows are never loaded.
        if (ConfigurableCardUpdateHelper.mInstance == null) {
            ConfigurableCardUpdateHelper.mInstance = new ConfigurableCardUpdateHelper();
        }
        ConfigurableCardUpdateHelper.mInstance.removeItemFromDbIfNeeded(mContext);

        // load minus one page items from quick page database

        Log.d(TAG, "load QuickPage database");
        // Cleared so that a repeated run does not append the same rows twice.
        mQuickPageItemInfoList.clear();
        // try-with-resources closes the cursor on every exit. Rows arrive sorted by card_position,
        // so items are built in display order.
        try (final Cursor c = cr.query(ShelfContract.QuickPage.CONTENT_URI, null, null, null, "card_position ASC")) {
            if (c != null) {
                // getColumnIndexOrThrow throws if any column is missing. Only per-row reads are
                // caught below, so a missing column ends run before bindShelf.
                final int indexId = c.getColumnIndexOrThrow("_id");
                final int indexType = c.getColumnIndexOrThrow("type");
                final int indexSize = c.getColumnIndexOrThrow("size");
                final int indexContent = c.getColumnIndexOrThrow("content");
                final int indexLastModified = c.getColumnIndexOrThrow("modified");
                final int indexWidgetId = c.getColumnIndexOrThrow("widgetId");
                final int indexComponent = c.getColumnIndexOrThrow("component");
                final int indexCalenderReminderId = c.getColumnIndexOrThrow("reminderTime");
                final int indexCalenderEventId = c.getColumnIndexOrThrow("reminderId");
                final int indexCardId = c.getColumnIndexOrThrow("cardId");
                final int indexCardChannelToken = c.getColumnIndexOrThrow("cardChannelToken");
                final int indexCardTag = c.getColumnIndexOrThrow("cardTag");
                final int indexRestored = c.getColumnIndexOrThrow("restored");
                final int indexProfileId = c.getColumnIndexOrThrow("profileId");
                final int indexCardSize = c.getColumnIndexOrThrow("card_size");
                final int indexCardPosition = c.getColumnIndexOrThrow("card_position");
                while (c.moveToNext()) {
                    // A row whose read throws is logged and skipped, and the remaining rows still
                    // load.
                    try {
                        QuickPageItemInfo quickPageItemInfo = new QuickPageItemInfo();
                        quickPageItemInfo.id = c.getInt(indexId);
                        quickPageItemInfo.type = c.getInt(indexType);
                        quickPageItemInfo.size = c.getInt(indexSize);
                        quickPageItemInfo.content = c.getString(indexContent);
                        quickPageItemInfo.modified = c.getLong(indexLastModified);
                        quickPageItemInfo.widgetId = c.getInt(indexWidgetId);
                        quickPageItemInfo.component = c.getString(indexComponent);
                        quickPageItemInfo.reminderTime = c.getLong(indexCalenderReminderId);
                        quickPageItemInfo.reminderId = c.getLong(indexCalenderEventId);
                        quickPageItemInfo.cardId = c.getLong(indexCardId);
                        quickPageItemInfo.cardChannelToken = c.getString(indexCardChannelToken);
                        quickPageItemInfo.cardTag = c.getInt(indexCardTag);
                        quickPageItemInfo.restoreStatus = c.getInt(indexRestored);
                        quickPageItemInfo.profileId = c.getLong(indexProfileId);
                        quickPageItemInfo.cardSize = c.getString(indexCardSize);
                        quickPageItemInfo.cardPosition = c.getInt(indexCardPosition);

                        mQuickPageItemInfoList.add(quickPageItemInfo);
                    } catch (Exception e) {
                        Log.e(TAG, "Quick page loading interrupted - invalid item: " + e);
                    }
                }
            } else {
                Log.e(TAG, "cannot query the quick page database");
            }
        }

        Log.d(TAG, "quick page items loaded: " + mQuickPageItemInfoList.size());
        // Asks the settings provider to run its remove_ghost_widgets method after the rows are in
        // memory.
        cr.call(ShelfContract.Settings.CONTENT_URI, "remove_ghost_widgets", null, null);

        Log.d(TAG, "loaded minus one screen in " + (SystemClock.uptimeMillis() - t1) + "ms");

        if (mLoaderCallbacks != null) {
            mLoaderCallbacks.bindShelf();
        }

        // Timer restarts, so the next log line measures only item building.
        t1 = SystemClock.uptimeMillis();

        // Cleared before the build, so the list holds only items from this run.
        mQuickPageItems.clear();

        for (QuickPageItemInfo quickPageItemInfo : mQuickPageItemInfoList) {
            QuickPageItem quickPageItem = null;

            int id = quickPageItemInfo.id;
            int size = quickPageItemInfo.size;
            // The type code selects the item class. A code that is not listed leaves quickPageItem
            // null, and the row is logged as invalid below without being deleted.
            switch (quickPageItemInfo.type) {
                case 2: // widget
                    final ComponentName unflattenFromString;
                    boolean widgetProviderExists;
                    boolean widgetNeedReset;
                    // A null component counts as neither existing nor restorable, which sends the
                    // row into the delete branch.
                    if (quickPageItemInfo.component != null) {
                        unflattenFromString = ComponentName.unflattenFromString(quickPageItemInfo.component);
                        widgetProviderExists = Utilities.isValidProvider(mContext, unflattenFromString);
                        // Any nonzero restored status keeps the widget even when its provider is
                        // gone.
                        widgetNeedReset = quickPageItemInfo.restoreStatus != 0;

                        // If the old security provider is missing, the matching provider under the
                        // settings package is tried. The component is rewritten, in memory only,
                        // when that provider exists.
                        if (!widgetProviderExists && unflattenFromString.equals(new ComponentName("com.ixlalor.security", "com.ixlalor.security.view.SecurityWidgetProvider"))) {
                            final ComponentName unFlattenProvider = new ComponentName("com.android.settings", "com.ixlalor.security.widget.SecurityWidgetProvider");
                            widgetProviderExists = Utilities.isValidProvider(mContext, unFlattenProvider);
                            if (widgetProviderExists) {
                                quickPageItemInfo.component = unFlattenProvider.flattenToString();
                            }
                        }
                    } else {
                        unflattenFromString = null;
                        widgetProviderExists = false;
                        widgetNeedReset = false;
                    }

                    ShelfApplication app = (ShelfApplication) mContext.getApplicationContext();

                    // A panel is built only when the app's widget host is also available.
                    boolean widgetValid = widgetProviderExists || widgetNeedReset;
                    if (widgetValid && app.getAppWidgetHost() != null) {
                        final WidgetPanel widgetPanel = new WidgetPanel(mContext, quickPageItemInfo, size, id);
                        quickPageItem = widgetPanel;
                        // A stored widgetId of -1 together with a real id on the panel means the
                        // panel holds an id the row lacked. This case is only logged here.
                        if (quickPageItemInfo.widgetId == -1 && widgetPanel.mAppWidgetId != -1) {
                            Log.d(TAG, "need update widget with info id: " + quickPageItemInfo.widgetId + ", widget id: " + widgetPanel.mAppWidgetId);
                        } else {
                            Log.d(TAG, "createQuickPageItem widget(" + widgetPanel.mAppWidgetId + ") with expected item id(" + id + ")");
                        }
                        // One specific weather provider always gets panel size -1, whatever size
                        // was stored.
                        if (ShelfHelpers.isSameComponent(unflattenFromString, "net.ixlalor.weather", "net.ixlalor.weather.widget.widget.WeatherWidgetProvider")
                                && -1 != size) {
                            widgetPanel.mSize = -1;
                        }
                    } else if (widgetNeedReset || widgetProviderExists) {
                        // do nothing
                    } else {
                        // Invalid widget: the row is deleted and the provider is asked to close the
                        // gap in card positions. The later entries of the list then get their
                        // positions decremented in memory to match. The list is copy-on-write, so
                        // the loop still walks its original snapshot, and later rows are built with
                        // the lowered positions. The continue skips the position and add steps.
                        ContentResolver contentResolver = mContext.getContentResolver();
                        final int deletedAmount = contentResolver.delete(ShelfContract.QuickPage.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
                        Log.d(TAG, "deleted widgets with quickPage id:" + id + " count:" + deletedAmount);
                        Bundle bundle = new Bundle();
                        // The provider receives the deleted row's card position under item_id, not
                        // its _id.
                        bundle.putInt("item_id", quickPageItemInfo.cardPosition);
                        contentResolver.call(ShelfContract.QuickPage.CONTENT_URI, "update_quickpage_item_id_for_remove", null, bundle);
                        // Example: with rows at positions 0, 1, 2 and 3 and the row at 1 deleted,
                        // the in-memory entries at 2 and 3 become 1 and 2.
                        for (int i = mQuickPageItemInfoList.indexOf(quickPageItemInfo) + 1; i < mQuickPageItemInfoList.size(); i++) {
                            QuickPageItemInfo quickPageItem2 = mQuickPageItemInfoList.get(i);
                            if (quickPageItem2 != null) {
                                quickPageItem2.cardPosition--;
                                Log.d(TAG, "updated quickPage item:" + quickPageItem2 + "position: " + quickPageItem2.cardPosition);
                            }
                        }
                        Log.e(TAG, "createQuickPageItem: skip widget " + unflattenFromString);
                        continue;
                    }
                    break;
                case 7: // toolbox
                    // Size comes from preferences, defaulting to 2*2.
                    quickPageItem = new ToolBoxGrid(mContext, quickPageItemInfo.size, id);
                    quickPageItem.setCardSize(PreferencesHelper.getCardSize(mContext, "KEY_TOOLBOX_PREFERENCE_SIZE", "2*2"));
                    break;
                case 6: // board shortcut
                    // restore BoardPanel

                    final GeneralCard gCard = GeneralCardManager.getInstance(mContext).getCardData(quickPageItemInfo.cardId);
                    BoardPanel boardPanel;

                    // A card found in the manager's data builds a general card panel. Otherwise
                    // the legacy constructor rebuilds the panel from the row's component, channel
                    // token and tag.
                    if (gCard != null) {
                        // general card
                        boardPanel = new BoardPanel(id, gCard);
                        boardPanel.mCardId = quickPageItemInfo.cardId;
                    } else {
                        // legacy card
                        boardPanel = new BoardPanel(id, quickPageItemInfo.cardId, quickPageItemInfo.component,
                                quickPageItemInfo.cardChannelToken, quickPageItemInfo.cardTag);
                    }

                    // Loading the note board records in preferences that the note card has been
                    // shown; the comparison ignores case.
                    if (ShelfConstants.NOTE_COMPONET_STRING.equalsIgnoreCase(quickPageItemInfo.component)) {
                        PreferencesHelper.putBoolean(mContext, mContext.getString(R.string.note_shown_key),
                                true);
                    }

                    quickPageItem = boardPanel;
                    break;
                case 17: // spotify
                    quickPageItem = new SpotifyItem(mContext, id);
                    // A null or empty stored size falls back to 4*x.
                    quickPageItem.setCardSize(TextUtils.isEmpty(quickPageItemInfo.cardSize) ? "4*x" : quickPageItemInfo.cardSize);
                    // Records in preferences that the type 17 card has been shown.
                    PreferencesHelper.putBoolean(mContext, "spotify_card_shown", true);
                    break;
                case 102: // footer
                    quickPageItem = new FooterItem(id);
                    break;
                case 4: // memo
                    quickPageItem = new MemoItem(mContext, quickPageItemInfo.component,
                            quickPageItemInfo.content, quickPageItemInfo.reminderTime, quickPageItemInfo.reminderId, quickPageItemInfo.modified,
                            quickPageItemInfo.size, id);
                    // Same fallback as above: a null or empty stored size becomes 4*x.
                    quickPageItem.setCardSize(TextUtils.isEmpty(quickPageItemInfo.cardSize) ? "4*x" : quickPageItemInfo.cardSize);
                    break;
                case 101: // header
                    quickPageItem = new HeaderItem(id);
                    break;
                case 15: // weather
                    final WeatherItem item = new WeatherItem(mContext, id);
                    // Weather, headphones and both dashboard cards get fixed sizes and ignore the
                    // stored card size. Toolbox and pedometer read their sizes from preferences.
                    item.setCardSize("2*2");
                    quickPageItem = item;
                    break;
                case 9: // pedometer
                    final PedometerItem item2 = new PedometerItem(mContext, id);
                    // Size comes from preferences, defaulting to 2*2.
                    item2.setCardSize(PreferencesHelper.getCardSize(mContext, "KEY_PEDOMETER_PREFERENCE_SIZE", "2*2"));
                    quickPageItem = item2;
                    break;
                case 14: // headphones
                    final HeadSetItem item3 = new HeadSetItem(mContext, id);
                    item3.setCardSize("4*x");
                    quickPageItem = item3;
                    break;
                case 12: // data usage dashboard
                    final DataUsageItem item4 = new DataUsageItem(mContext, id);
                    item4.setCardSize("2*1");
                    quickPageItem = item4;
                    break;
                case 13: // storage usage dashboard
                    final StorageUsageItem item5 = new StorageUsageItem(mContext, id);
                    item5.setCardSize("2*1");
                    quickPageItem = item5;
                    break;
            }
            if (quickPageItem != null) {
                // The position is taken from the info, which earlier widget deletions in this loop
                // may already have lowered.
                quickPageItem.mCardPosition = quickPageItemInfo.cardPosition;
            }

            // contains uses the item's equals, so a row equal to an item already built is logged
            // and dropped rather than added twice. loadData runs only for items that are added.
            if (quickPageItem == null || mQuickPageItems.contains(quickPageItem)) {
                Log.e(TAG, "the quick page item info is invalid: " + quickPageItemInfo.toString());
            } else {
                Log.d(TAG, "loading item: " + quickPageItem.toString());
                quickPageItem.loadData();
                mQuickPageItems.add(quickPageItem);
            }
        }

        // Measures only item building, because t1 was reset before the loop.
        Log.d(TAG, "loaded minus one screen content in " + (SystemClock.uptimeMillis() - t1) + "ms");

        if (mLoaderCallbacks != null) {
            // Passes the live list, not a copy.
            mLoaderCallbacks.bindShelfContent(mQuickPageItems);
        }
    }

    /**
     * Sets the flag so that a run which has not yet passed its first check returns at once. notify
     * wakes one thread waiting on this task's monitor, though no shown code waits on it.
     */
    public void stopLocked() {
        mStopped = true;
        synchronized (this) {
            notify();
        }
    }

}
