/*
 * Acts as a minimal quick-page proxy that keeps shelf cards in a DataProvider and adds or removes
 * them when shelf preferences change. bindQuickPageItem fills mProvider from the given list and
 * marks the page bound. Until then, onSettingsChanged leaves the cards alone and parks a Runnable
 * in mWaitToBind, which the next bind runs once. Once bound, onSettingsChanged maps each changed
 * preference to a card type, calls onItemAdded or DataProvider.removeItem, and logs an analytics
 * event. Most other proxy methods do nothing or return null, and getQuickPageView returns a plain
 * gray FrameLayout.
 */
package com.ixlalor.opshelf.quickpage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.datacollection.AnalyticHelper;
import com.ixlalor.opshelf.quickpage.cricketdummy.CricketDummyCard;
import com.ixlalor.opshelf.quickpage.dashboard.data.DataUsageItem;
import com.ixlalor.opshelf.quickpage.dashboard.data.StorageUsageItem;
import com.ixlalor.opshelf.quickpage.data.BoardPanel;
import com.ixlalor.opshelf.quickpage.data.DataProvider;
import com.ixlalor.opshelf.quickpage.data.DialogResult;
import com.ixlalor.opshelf.quickpage.data.IconCallback;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.data.ToolBoxGrid;
import com.ixlalor.opshelf.quickpage.headset.bind.HeadSetDataApi;
import com.ixlalor.opshelf.quickpage.headset.data.HeadSetItem;
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils;
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem;
import com.ixlalor.opshelf.quickpage.pedometer.data.PedometerItem;
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem;
import com.ixlalor.opshelf.quickpage.view.RecyclerViewWrapper;
import com.ixlalor.opshelf.quickpage.view.WelcomePanel;
import com.ixlalor.opshelf.quickpage.weather.data.WeatherItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyQuickPage implements QuickPageProxy, QuickPageItemPickerCallback {
    /**
     * Set by the constructor and cleared by destroy. Card creation and singleton lookups in
     * onSettingsChanged mostly use it, while preference reads use the context passed into that
     * call.
     */
    public Context mContext;
    /**
     * Becomes true after the first bindQuickPageItem that finds a non-null mProvider and is never
     * reset in this class. It decides whether onSettingsChanged acts now or defers.
     */
    public boolean mIsBounded;
    /**
     * Holds the shelf's cards. It is cleared and refilled on each bind, edited by
     * onSettingsChanged and onItemAdded, and set to null by destroy.
     */
    public DataProvider mProvider;
    /**
     * Holds at most one deferred onSettingsChanged replay. It is volatile so that a write from one
     * thread is seen by the thread that later binds.
     */
    public volatile Runnable mWaitToBind;

    /**
     * Replaces the provider's contents with the list, placing each item at its own mCardPosition,
     * then runs any deferred settings change once and drops it. If destroy has already cleared
     * mProvider, nothing is bound and the page stays unbound. A null list throws at the size log.
     * Java monitors are reentrant, so the replayed onSettingsChanged can enter its synchronized
     * body from here on the same thread.
     */
    @Override
    public synchronized void bindQuickPageItem(List<QuickPageItem> list) {
        Log.d("EmptyQuickPage", "bindQuickPageItems: " + list.size());
        if (this.mProvider != null) {
            this.mProvider.clear();
            for (QuickPageItem quickPageItem : list) {
                this.mProvider.addItemToPosition(quickPageItem, quickPageItem.mCardPosition, false);
            }
            // Set before the replay so the replayed onSettingsChanged takes its bound branch
            // instead of deferring itself again.
            this.mIsBounded = true;
            if (this.mWaitToBind != null) {
                this.mWaitToBind.run();
                // Cleared after running so a later bind does not apply the same settings a second
                // time.
                this.mWaitToBind = null;
            }
        }
    }

    /**
     * Builds a new empty gray FrameLayout on every call; nothing from mProvider is drawn into it.
     */
    @Override
    public ViewGroup getQuickPageView() {
        ViewGroup frameLayout = new FrameLayout(this.mContext);
        frameLayout.setBackgroundColor(Color.GRAY);
        return frameLayout;
    }

    @Override
    public void inflate(boolean force) {
    }

    /**
     * Creates a new DataProvider on each call instead of returning mProvider.
     */
    @Override
    public DataProvider getDataProvider() {
        return new DataProvider(this.mContext);
    }

    @Override
    public ItemTouchManager getItemTouchHelperCallback() {
        return null;
    }

    @Override
    public WelcomePanel getWelcomePanel() {
        return null;
    }

    @Override
    public DataProvider.Data getQuickPageItem(int i) {
        return null;
    }

    @Override
    public Map<String, IconCallback> getIconCallbacks() {
        return null;
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        return false;
    }

    /**
     * After this, bindQuickPageItem does nothing, and getQuickPageView and getDataProvider receive
     * a null context.
     */
    @Override
    public void destroy() {
        this.mContext = null;
        this.mProvider = null;
    }

    @Override
    public void putPendingItem(int i, QuickPageItem quickPageItem) {
    }

    @Override
    public void commitPendingItem(int id, int position) {
    }

    @Override
    public void removePendingItem(int i) {
    }

    @Override
    public void scrollToComponentOnShow(String component) {
    }

    @Override
    public void setWelcomePanel(WelcomePanel welcomePanel) {
    }

    @Override
    public void subscribeTransparentActivityCallback(TransparentActivityCallback transparentActivityCallback) {
    }

    @Override
    public void unsubscribeTransparentActivityCallback(TransparentActivityCallback transparentActivityCallback) {
    }

    @Override
    public void onDailogAccepted(DialogResult dialogResult) {
    }

    @Override
    public void onDailogCancelled(DialogInterface dialogInterface) {
    }

    @Override
    public void notifyPermissionsChanged() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void show(boolean animate) {
    }

    @Override
    public void updateOnResume() {
    }

    @Override
    public RecyclerViewWrapper getRecyclerView() {
        return null;
    }

    @Override
    public void leaveQuickPageEditMode() {
    }

    /**
     * Starts unbound with a fresh provider, so settings changes are deferred until
     * bindQuickPageItem runs.
     */
    public EmptyQuickPage(Context context) {
        this.mContext = context;
        this.mProvider = new DataProvider(context);
    }

    /**
     * Applies a batch of preference changes to the shelf, where each int is a string resource id
     * naming a boolean preference. If the page is not bound yet, the call is stored and later
     * replayed by bindQuickPageItem. Otherwise each id is handled in array order. For example, ids
     * for dashboard ON and memo OFF first add a type 12 card if none exists, then remove the type
     * 4 card if present.
     */
    @Override
    public synchronized void onSettingsChanged(Context context, int[] prefResIds) {
        if (this.mIsBounded) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Each id is the string resource holding a preference key.
            Arrays.stream(prefResIds).forEach(id -> {
                String key = context.getString(id);
                // A preference missing from storage reads as false, so it takes the removal branch
                // for the card it controls.
                boolean enabled = defaultSharedPreferences.getBoolean(key, false);
                switch (id) {
                    // pref_key_calendar and pref_key_iflow cause no card change here and send no
                    // analytics.
                    case R.string.pref_key_calendar:
                    case R.string.pref_key_iflow:
                        break;
                    case R.string.pref_key_dashboard:
                        if (enabled) {
                            // Dashboard maps to card type 12. A card is added only when none of
                            // that type is present, so a repeated ON change does not duplicate it.
                            if (this.mProvider.get(12) == null) {
                                onItemAdded(12, this.mContext, this.mProvider);
                            } else {
                                Log.w("EmptyQuickPage", "board is already on Shelf: " + null);
                            }
                        } else {
                            int itemPosition = this.mProvider.getItemPosition(12);
                            // A negative position is treated as "not on the shelf" and is only
                            // logged.
                            if (itemPosition >= 0) {
                                this.mProvider.removeItem(itemPosition, true);
                            } else {
                                Log.w("EmptyQuickPage", "board is not on Shelf: " + null);
                            }
                        }
                        // Sent for both ON and OFF, even when the shelf did not change.
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_dashboard",
                                enabled ? "ON" : "OFF");
                        break;
                    case R.string.pref_key_headset:
                        LogUtils.INSTANCE.d("EmptyQuickPage", "Head Set Data Setting Switch Changed.");
                        // Turning the headset switch off removes any type 14 card. This case sends
                        // no analytics event.
                        if (!enabled) {
                            int itemPosition = this.mProvider.getItemPosition(14);
                            if (itemPosition >= 0) {
                                this.mProvider.removeItem(itemPosition, true);
                                break;
                            }
                            GeneratedOutlineSupport.logWarning("there is no card with item type #", 14, "EmptyQuickPage");
                            break;
                        }
                        // A type 14 card is added only while HeadSetDataApi reports a connection,
                        // so with no headset connected an ON change leaves the shelf as it is.
                        if (HeadSetDataApi.getInstance(this.mContext).mIsConnected.get()) {
                            LogUtils.INSTANCE.d("EmptyQuickPage",
                                    "Add Head Set Item because of the setting switch change.");
                            if (this.mProvider.get(14) == null) {
                                onItemAdded(14, this.mContext, this.mProvider);
                                break;
                            }
                            GeneratedOutlineSupport.logWarning("there is already a card with item type #", 14,
                                    "EmptyQuickPage");
                        }
                        break;
                    case R.string.pref_key_memo: {
                        // Memo checks presence by position rather than by get(4), reading it once
                        // before either branch.
                        int itemPosition = this.mProvider.getItemPosition(4);
                        if (enabled) {
                            if (itemPosition < 0) {
                                onItemAdded(4, this.mContext, this.mProvider);
                            } else {
                                Log.w("EmptyQuickPage", "Quick Memo card already on Shelf");
                            }
                        } else if (itemPosition >= 0) {
                            this.mProvider.removeItem(itemPosition, true);
                        } else {
                            Log.w("EmptyQuickPage", "Quick Memo card is not on Shelf");
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_memo",
                                enabled ? "ON" : "OFF");
                        break;
                    }
                    case R.string.pref_key_cricket_card_update: {
                        // The sports card is found by item type 6 together with this provider
                        // component, so other type 6 cards are left alone.
                        ComponentName componentName = new ComponentName("com.ixlalor.opsports",
                                "com.ixlalor.opsports.SportCardProvider");
                        // Enabling only updates CricketDummyCard; this case adds no card to the
                        // shelf.
                        CricketDummyCard.getInstance().setCricketCardEnabled(enabled);
                        if (!enabled) {
                            int itemPositionForComponent = this.mProvider.getItemPositionForComponent(6, componentName);
                            if (itemPositionForComponent >= 0) {
                                // The item is cast to BoardPanel and its mCardId is deleted
                                // through GeneralCardManager before removal, while the item is
                                // still in the provider.
                                DataProvider.Data data = this.mProvider.getItem(itemPositionForComponent);
                                GeneralCardManager.getInstance(this.mContext)
                                        .deleteCard(this.mContext, ((BoardPanel) data).mCardId);
                                this.mProvider.removeItem(itemPositionForComponent, true);
                            }
                            // Written on every OFF change, whether or not a sports card was found.
                            PreferenceManager.getDefaultSharedPreferences(this.mContext).edit()
                                    .putBoolean("shelf_cricket_dummy_card_setting_used", true).apply();
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_sports",
                                enabled ? "ON" : "OFF");
                        break;
                    }
                    case R.string.pref_key_spotify: {
                        // Both lookups happen before the branch: get decides whether to add, and
                        // the position decides what to remove.
                        QuickPageItem spotifyItem = this.mProvider.get(17);
                        int itemPosition = this.mProvider.getItemPosition(17);
                        if (enabled) {
                            if (spotifyItem == null) {
                                onItemAdded(17, this.mContext, this.mProvider);
                            } else {
                                Log.w("EmptyQuickPage", "spotify card is already on Shelf");
                            }
                        } else if (itemPosition >= 0) {
                            this.mProvider.removeItem(itemPosition, true);
                        } else {
                            Log.w("EmptyQuickPage", "spotify card is not on Shelf");
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_spotify",
                                enabled ? "ON" : "OFF");
                        break;
                    }
                    case R.string.pref_key_step:
                        // The step card uses type 9, with the same presence checks as the
                        // dashboard case; warnings go through logWarning with the type number.
                        if (enabled) {
                            if (this.mProvider.get(9) == null) {
                                onItemAdded(9, this.mContext, this.mProvider);
                            } else {
                                GeneratedOutlineSupport.logWarning("there is already a card with item type #", 9,
                                        "EmptyQuickPage");
                            }
                        } else {
                            int itemPosition = this.mProvider.getItemPosition(9);
                            if (itemPosition >= 0) {
                                this.mProvider.removeItem(itemPosition, true);
                            } else {
                                GeneratedOutlineSupport.logWarning("there is no card with item type #", 9,
                                        "EmptyQuickPage");
                            }
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_step",
                                enabled ? "ON" : "OFF");
                        break;
                    case R.string.pref_key_storage:
                        // Storage uses type 13, with the same add and remove checks as the
                        // dashboard case.
                        if (enabled) {
                            if (this.mProvider.get(13) == null) {
                                onItemAdded(13, this.mContext, this.mProvider);
                            } else {
                                Log.w("EmptyQuickPage", "board is already on Shelf: " + null);
                            }
                        } else {
                            int itemPosition = this.mProvider.getItemPosition(13);
                            if (itemPosition >= 0) {
                                this.mProvider.removeItem(itemPosition, true);
                            } else {
                                Log.w("EmptyQuickPage", "board is not on Shelf: " + null);
                            }
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_dashboard",
                                enabled ? "ON" : "OFF");
                        break;
                    case R.string.pref_key_toolbox:
                        // Toolbox uses type 7, with the same presence checks as the step case.
                        if (enabled) {
                            if (this.mProvider.get(7) == null) {
                                onItemAdded(7, this.mContext, this.mProvider);
                            } else {
                                GeneratedOutlineSupport.logWarning("there is already a card with item type #", 7,
                                        "EmptyQuickPage");
                            }
                        } else {
                            int itemPosition = this.mProvider.getItemPosition(7);
                            if (itemPosition >= 0) {
                                this.mProvider.removeItem(itemPosition, true);
                            } else {
                                GeneratedOutlineSupport.logWarning("there is no card with item type #", 7,
                                        "EmptyQuickPage");
                            }
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "set_toolbox",
                                enabled ? "ON" : "OFF");
                        break;
                    case R.string.pref_key_weather_update:
                        if (enabled) {
                            if (this.mProvider.get(15) == null) {
                                // The weather content observer is registered before the card is
                                // added, and only when no type 15 card is present.
                                WeatherProvider.getInstance(this.mContext)
                                        .registerContentObserver(this.mContext.getContentResolver());
                                onItemAdded(15, context, this.mProvider);
                            } else {
                                Log.w("EmptyQuickPage", "weather is already on Shelf: " + null);
                            }
                        } else {
                            int itemPosition = this.mProvider.getItemPosition(15);
                            if (itemPosition >= 0) {
                                this.mProvider.removeItem(itemPosition, true);
                            } else {
                                Log.w("EmptyQuickPage", "weather is not on Shelf: " + null);
                            }
                            // Unregistered on every OFF change, even when no weather card was on
                            // the shelf.
                            WeatherProvider.getInstance(this.mContext)
                                    .unregisterContentObserver(this.mContext.getContentResolver());
                        }
                        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003",
                                "set_weather_reminder", enabled ? "ON" : "OFF");
                        break;
                    default:
                        // Any other id is logged by its resolved key and leaves the shelf
                        // unchanged.
                        GeneratedOutlineSupport.logWarning("invalid preference:", key, "EmptyQuickPage");
                        break;
                }
            });
            // Returning here stops a bound call from also setting mWaitToBind.
            return;
        }
        Log.d("EmptyQuickPage", "Data is not Binded");
        // The captured arguments let the deferred Runnable repeat the same call. The array is held
        // by reference, not copied.
        final Context pendingContext = context;
        final int[] pendingPrefResIds = prefResIds;
        // Replaces any earlier pending Runnable, so if several calls arrive before binding, only
        // the last batch of ids is applied.
        this.mWaitToBind = new Runnable() {
            public void run() {
                EmptyQuickPage.this.onSettingsChanged(pendingContext, pendingPrefResIds);
            }
        };
    }

    /**
     * Creates the card for item type i, sets its size, and passes it to
     * dataProvider.addItemToPosition with position -1 and true. bindQuickPageItem instead passes
     * each item's mCardPosition and false. Types 4, 7, 9, 12, 13, 14, 15 and 17 are handled; any
     * other type adds nothing.
     */
    public final void onItemAdded(int i, Context context, DataProvider dataProvider) {
        QuickPageItem quickPageItem = null;
        // Only the memo and toolbox cases put a board_add entry here, so only those two additions
        // send a shelf_event_0002 event.
        Map hashMap = new HashMap();
        ToolBoxGrid toolBoxGrid;
        switch (i) {
            case 4:
                MemoItem memoItem = new MemoItem(context, "", "", -1L, -1L, System.currentTimeMillis(), -1, 0);
                dataProvider.addItemToPosition(memoItem, -1, true);
                hashMap.put("board_add", memoItem.getComponent());
                break;
            case 7:
                toolBoxGrid = new ToolBoxGrid(context, -1, 0);
                // Toolbox and pedometer read their size from preferences with 2*2 as the default,
                // while every other card gets a fixed size.
                toolBoxGrid.setCardSize(PreferencesHelper.getCardSize(context, "KEY_TOOLBOX_PREFERENCE_SIZE", "2*2"));
                dataProvider.addItemToPosition(toolBoxGrid, -1, true);
                hashMap.put("board_add", toolBoxGrid.getComponent());
                break;
            case 9:
                quickPageItem = new PedometerItem(context, 0);
                quickPageItem.setCardSize(PreferencesHelper.getCardSize(context, "KEY_PEDOMETER_PREFERENCE_SIZE", "2*2"));
                dataProvider.addItemToPosition(quickPageItem, -1, true);
                break;
            case 12:
                quickPageItem = new DataUsageItem(context, 0);
                quickPageItem.setCardSize("2*1");
                dataProvider.addItemToPosition(quickPageItem, -1, true);
                break;
            case 13:
                quickPageItem = new StorageUsageItem(context, 0);
                quickPageItem.setCardSize("2*1");
                dataProvider.addItemToPosition(quickPageItem, -1, true);
                break;
            case 14:
                quickPageItem = new HeadSetItem(context, 0);
                quickPageItem.setCardSize("4*x");
                dataProvider.addItemToPosition(quickPageItem, -1, true);
                break;
            case 15:
                quickPageItem = new WeatherItem(context, 0);
                quickPageItem.setCardSize("2*2");
                dataProvider.addItemToPosition(quickPageItem, -1, true);
                break;
            case 17:
                quickPageItem = new SpotifyItem(context, 0);
                quickPageItem.setCardSize("4*x");
                dataProvider.addItemToPosition(quickPageItem, -1, true);
                break;
            default:
                // An unhandled type leaves the map empty, so no card is added and no event is
                // sent.
                break;
        }
        if (hashMap.size() > 0) {
            // tile_count is read from mProvider after the add, not from the dataProvider argument.
            // Callers in this class pass mProvider, so the count reflects the shelf after the add.
            // For example, adding a toolbox sends its component as board_add and the count as a
            // decimal string.
            hashMap.put("tile_count", String.valueOf(this.mProvider.getCount()));
            AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events", "shelf_event_0002", hashMap);
        }
    }
}
