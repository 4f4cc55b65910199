/*
 * Keeps an in-memory map of cards read from the card content provider, plus a list of boards built
 * from apps that receive the card-update broadcast. A content observer, registered when the
 * manager is constructed, matches each changed URI to a code. It refreshes or removes the affected
 * map entries on the shelf task worker, then posts to the UI thread to tell the callback what
 * changed. Cards can also be deleted through the provider, scheduled for deletion with an exact
 * alarm, or sent a resize broadcast aimed at their provider component. The map and the board list
 * are read and written from both worker and UI threads.
 */
package com.ixlalor.opshelf.quickpage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.ixlalor.opshelf.CalendarDateProvider;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.cricketdummy.CricketDummyCard;
import com.ixlalor.opshelf.quickpage.view.BoardInfo;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CardContract;
import net.ixlalor.shelf.card.CardHelper;
import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.GeneralCardProvider;

public class GeneralCardManager implements CalendarDateProvider.CalendarDateChangeCallback {
    private static final String TAG = "GeneralCardManager";
    private static final String CARD_MODEL_TAG = "CardModel";

    // Codes returned by the card provider's UriMatcher
    private static final int CODE_CARD = 20;
    /**
     * onChange handles only these four codes. CODE_CARD reloads every card, and the other three
     * carry a card id parsed from the URI.
     */
    private static final int CODE_CARD_ID = 21;
    private static final int CODE_CARD_DELETE = 22;
    private static final int CODE_CARD_POST = 23;

    /**
     * Created on the first getInstance call and reused after that. Each construction registers one
     * more content observer.
     */
    public static GeneralCardManager sInstance;

    public CardContentObserver mCardContentObserver;
    /**
     * Every call site casts this to QuickPage, so anything assigned here must be a QuickPage. When
     * it is null, UI notifications are skipped.
     */
    public ShelfManagerCallBack mCallBack;
    public AlarmManager mCardAlarm;

    /**
     * Keyed by card id. loadCardData replaces the whole contents, and the observer updates single
     * entries.
     */
    public ConcurrentHashMap<Long, GeneralCard> mCardDataMap = new ConcurrentHashMap();
    /**
     * Replaced as a whole by loadBoardInfoList instead of being changed in place, and volatile so
     * that other threads see the new reference.
     */
    public volatile CopyOnWriteArrayList<BoardInfo> mBoardInfoList = new CopyOnWriteArrayList<>();
    /**
     * Set to true after the first successful board scan and never reset in this class.
     */
    public boolean mHasBoardInfoListLoaded = false;
    public boolean mIsGeneralCardContentDirty = false;

    /**
     * Turns observed URIs into the codes above. Any URI with no match is ignored.
     */
    public final UriMatcher sCardProviderUriMatcher = GeneralCardProvider.buildUriMatcher();

    /**
     * Registers for the cards URI with descendant notification turned on, so changes to per-card
     * URIs under it also reach onChange.
     */
    public GeneralCardManager(Context context) {
        this.mCardContentObserver = new CardContentObserver(context.getApplicationContext());
        final Context appContext = context.getApplicationContext();
        if (mCardContentObserver != null && appContext != null) {
            appContext.getContentResolver().registerContentObserver(
                    CardContract.Cards.CONTENT_URI, true,
                    mCardContentObserver);
        }

        mCardAlarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Passes the application context to the constructor, so the caller's context is not kept.
     */
    public static GeneralCardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeneralCardManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Rejects negative ids. Otherwise the provider delete runs on the shelf worker, and
     * mCardDataMap is not changed here.
     */
    public void deleteCard(final Context context, long cardId) {
        if (cardId < 0) {
            Log.e(TAG, "invalid card id: " + cardId);
            return;
        }
        Log.i(TAG, "delete card with id: " + cardId);
        TaskWorkerManager.get().getShelfTaskWorker().post(() ->
                context.getContentResolver().delete(CardContract.Cards.buildCardUri(cardId), null, null));
    }

    /**
     * expirationMs is an absolute wall-clock time in epoch milliseconds, because the alarm uses
     * RTC_WAKEUP. A value of zero or less means the card never expires, and no alarm is set.
     */
    public void deleteCardOnExpiration(final Context context, long cardId, long expirationMs) {
        if (expirationMs <= 0) {
            Log.d(TAG, "the card (id=" + cardId + ") is never expired: " + expirationMs);
            return;
        }

        // The request code identifies this card's PendingIntent. For example, id 42 gives request
        // code 42, so rescheduling card 42 targets the same PendingIntent.
        int requestCode = (int) cardId;
        if (requestCode < 0) {
            // ids that don't fit into a positive int fall back to the id's hash code.
            requestCode = Long.valueOf(cardId).hashCode();
        }

        Intent intent = new Intent(context, ShelfCardReceiver.class);
        intent.setAction("SHELF_SET_CARD_EXPIRATION");
        intent.putExtra("shelf_card_id", cardId);

        // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent before making the new one,
        // so the latest expiration replaces the previous alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context,
                requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Fires at the exact wall-clock time even if the device is asleep, delivering the action
        // and the card id extra to ShelfCardReceiver.
        mCardAlarm.setExact(AlarmManager.RTC_WAKEUP, expirationMs, operation);
        Log.d(TAG, "set card (id=" + cardId + ") expiration on " +
                Instant.ofEpochMilli(expirationMs)
                        .atZone(ZoneId.systemDefault()).toLocalDateTime());
    }


    /**
     * Get card data
     *
     * @param cardId card id
     * @return The general card data, or null if not loaded
     */
    public GeneralCard getCardData(long cardId) {
        // Reads only the in-memory map and never queries the provider.
        return this.mCardDataMap.get(cardId);
    }

    /**
     * update board info list.
     *
     * @param context Context instance
     */
    final void postBoardInfoListChange(final Context context) {
        // Loads the boards on the calling thread first, then posts the notification to the UI
        // thread, so the callback sees the new list.
        loadBoardInfoList(context);
        TaskWorkerManager.get().getShelfTaskWorker().postUI(() -> {
            if (mCallBack != null) {
                ((QuickPage) mCallBack).notifyBoardInfoListChanged();
            }
        });
    }

    /**
     * load valid board infos.
     *
     * @param context Context instance.
     */
    @WorkerThread
    public final void loadBoardInfoList(Context context) {
        // Each broadcast receiver for the card-update action becomes a BoardInfo. Its token is the
        // flattened component name, its display name comes from a string resource in that package
        // named by metadata, and its icon resource id also comes from metadata.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction("net.ixlalor.shelf.action.CARD_UPDATE");
        List<ResolveInfo> resolves = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
        List<BoardInfo> validBoards = new ArrayList<>();
        Log.d(TAG, "all provider count: " + resolves.size());
        String metaName = context.getString(R.string.card_meta_token_resid);
        String metaIcon = context.getString(R.string.card_meta_icon_resid);
        for (ResolveInfo resolve : resolves) {
            // Receivers without activityInfo have no component and are skipped, as is the notes
            // package.
            ComponentName name = resolve.activityInfo == null ? null :
                    new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name);
            // The notes provider is not listed as a board
            if (name == null || "com.ixlalor.note".equals(name.getPackageName())) {
                Log.w(TAG, "invalid channel provider for the ResolveInfo instance: " + resolve.toString());
                continue;
            }
            // The flattened form is "package/class", which identifies the board.
            String token = name.flattenToString();
            // This is -1 when there is no metadata or the key is missing. Only positive ids are
            // looked up as resources.
            int resId = resolve.activityInfo.metaData == null ? -1
                    : resolve.activityInfo.metaData.getInt(metaName, -1);
            String boardName = null;
            if (resId > 0) {
                try {
                    Resources res = pm.getResourcesForApplication(name.getPackageName());
                    boardName = res.getString(resId);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "cannot get the name resource for token: "
                            + token + ", use provider label instead: " + e);
                    boardName = resolve.loadLabel(pm).toString();
                }
            }
            // Covers both a missing resource id and a resource that resolves to an empty string.
            // In either case the receiver's label is used.
            if (TextUtils.isEmpty(boardName)) {
                boardName = resolve.loadLabel(pm).toString();
                Log.w(TAG, "board name wasn't set for this card, use label instead: " + boardName);
            }

            // This is -1 when no icon is declared, and the value is passed to BoardInfo unchanged.
            int iconResource = resolve.activityInfo.metaData == null ? -1
                    : resolve.activityInfo.metaData.getInt(metaIcon, -1);
            validBoards.add(new BoardInfo(resolve, token, Objects.requireNonNull(boardName), iconResource));
        }
        Log.d(TAG, "valid board count: " + validBoards.size());
        // Assigns a new list instead of changing the old one, so code already iterating the
        // previous list is not affected.
        mBoardInfoList = new CopyOnWriteArrayList<>(validBoards);
        mHasBoardInfoListLoaded = true;
    }

    /**
     * Reads every card row and parses each data column. Rows that fail to parse are deleted from
     * the provider with the same client. If no client can be acquired or a RemoteException occurs,
     * the method returns early and mCardDataMap stays unchanged.
     */
    @WorkerThread
    public final void loadCardData(Context context) {
        Map<Long, GeneralCard> cards = new HashMap<>();
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(CardContract.Cards.CONTENT_URI);
        if (client == null) {
            Log.w(CARD_MODEL_TAG, "Failed to acquire content provider client");
            return;
        } else {
            try (Cursor cursor = client.query(CardContract.Cards.CONTENT_URI, new String[0], "", new String[0], "")) {
                // A null or empty cursor skips the loop. cards then stays empty, and the map is
                // cleared at the end.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final int idIndex = cursor.getColumnIndex("_id");
                    final int channelIdIndex = cursor.getColumnIndex("channel_id");
                    final int channelTokenIndex = cursor.getColumnIndex("token");
                    final int iconIndex = cursor.getColumnIndex("icon");
                    final int tagIndex = cursor.getColumnIndex("tag");
                    final int dataIndex = cursor.getColumnIndex("data");
                    final int createdAtIndex = cursor.getColumnIndex("created_at");
                    final int updateAtIndex = cursor.getColumnIndex("updated_at");
                    final int typeIndex = cursor.getColumnIndex("type");
                    final int providerIndex = cursor.getColumnIndex("provider");
                    // These look up the same columns as createdAtIndex and updateAtIndex, so both
                    // pairs of timestamps passed to GeneralCard hold equal values.
                    final int cardCreateAtIndex = cursor.getColumnIndex("created_at");
                    final int cardUpdateAtIndex = cursor.getColumnIndex("updated_at");
                    do {
                        long id = cursor.getLong(idIndex);
                        long channelId = cursor.getLong(channelIdIndex);
                        String token = cursor.getString(channelTokenIndex);
                        String icon = cursor.getString(iconIndex);
                        int tag = cursor.getInt(tagIndex);
                        String data = cursor.getString(dataIndex);
                        long createAt = cursor.getLong(createdAtIndex);
                        long updateAt = cursor.getLong(updateAtIndex);
                        int type = cursor.getInt(typeIndex);
                        String provider = cursor.getString(providerIndex);
                        long cardCreateAt = cursor.getLong(cardCreateAtIndex);
                        long cardUpdateAt = cursor.getLong(cardUpdateAtIndex);
                        // A null result is treated as invalid data, and that row is removed from
                        // the provider while the loop is still running.
                        Card cardData = CardHelper.parseCard(data);
                        if (cardData != null) {
                            GeneralCard card = new GeneralCard(id, channelId, token, icon, tag, cardData, createAt, updateAt, type, provider, cardCreateAt, cardUpdateAt);
                            cards.put(id, card);
                        } else {
                            Log.w(CARD_MODEL_TAG, "[loadCardData] remove the invalid card data: " + data);
                            client.delete(CardContract.Cards.CONTENT_URI,
                                    "_id=?",
                                    new String[]{String.valueOf(id)});
                        }
                    } while (cursor.moveToNext());
                }
            } catch (RemoteException e) {
                Log.e(CARD_MODEL_TAG, "[loadCardData] Error loading cards from card provider, error: " + e.getMessage());
                return;
            } finally {
                // Runs on the success path and the RemoteException path alike, so the client is
                // released whenever a query was attempted.
                client.release();
                client.close();
                Log.d(CARD_MODEL_TAG, "loaded cards: " + cards.size());
            }
        }
        // putAll followed by retainAll makes the map match the query. For example, a map {1,2} and
        // query result {2,3} become {1,2,3} and then {2,3}.
        mCardDataMap.putAll(cards);
        mCardDataMap.keySet().retainAll(cards.keySet());
    }

    /**
     * Query a single card from the card provider.
     *
     * @param context Context instance
     * @param cardId  card id
     * @return the card, or null if it is missing, invalid or cannot be loaded
     */
    @WorkerThread
    private GeneralCard getGeneralCardById(Context context, long cardId) {
        // The selection qualifies _id with "card.", and only the first row is read. Returning null
        // makes the observer drop the id from the map.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(CardContract.Cards.CONTENT_URI);
        if (client == null) {
            Log.w(CARD_MODEL_TAG, "Failed to acquire content provider client");
            return null;
        }
        try (Cursor cursor = client.query(CardContract.Cards.CONTENT_URI, null, "card._id=?",
                new String[]{String.valueOf(cardId)}, null)) {
            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return null;
            }
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            long channelId = cursor.getLong(cursor.getColumnIndex("channel_id"));
            String token = cursor.getString(cursor.getColumnIndex("token"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            int tag = cursor.getInt(cursor.getColumnIndex("tag"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            long createAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            long updateAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String provider = cursor.getString(cursor.getColumnIndex("provider"));
            long cardCreateAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            long cardUpdateAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
            Card cardData = CardHelper.parseCard(data);
            if (cardData == null) {
                Log.w(CARD_MODEL_TAG, "[getGeneralCardById] remove the invalid card data: " + data);
                client.delete(CardContract.Cards.CONTENT_URI,
                        "_id=?",
                        new String[]{String.valueOf(id)});
                return null;
            }
            return new GeneralCard(id, channelId, token, icon, tag, cardData, createAt, updateAt, type, provider, cardCreateAt, cardUpdateAt);
        } catch (RemoteException e) {
            Log.e(CARD_MODEL_TAG, "[getGeneralCardById] Error loading cards from card provider, error: " + e.getMessage());
            return null;
        } finally {
            client.release();
            client.close();
        }
    }

    @Override
    public void unregisterCalendarCallback() {
        /* Nothing special to do */
    }

    /**
     * Sends an explicit broadcast to the component flattened in card.provider. It carries the
     * channel token, the tag, a resize flag, and the previous and new size strings.
     */
    public void notifyResize(Context context, GeneralCard card, String prevSize, String size) {
        Intent updateIntent = new Intent("net.ixlalor.shelf.action.CARD_UPDATE");
        updateIntent.putExtra("channelToken", card.channelToken);
        updateIntent.putExtra("tag", card.tag);
        updateIntent.putExtra("OPShelfLib:card_resize", true);
        updateIntent.putExtra("OPShelfLib:card_resize_from", prevSize);
        updateIntent.putExtra("OPShelfLib:card_resize_to", size);
        updateIntent.setComponent(ComponentName.unflattenFromString(card.provider));
        context.sendBroadcast(updateIntent);
    }

    /**
     * Declares no methods. Call sites reach behaviour by casting to QuickPage.
     */
    public interface ShelfManagerCallBack {}

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so onChange is delivered
     * on that thread.
     */
    public class CardContentObserver extends ContentObserver {
        public Context context;

        public CardContentObserver(Context context) {
            super(new Handler());
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "CardContentObserver onChange(" + uri + ")");
            final int code = sCardProviderUriMatcher.match(uri);
            if (code != CODE_CARD &&
                    code != CODE_CARD_ID &&
                    code != CODE_CARD_DELETE &&
                    code != CODE_CARD_POST) {
                return;
            }
            // CODE_CARD is the collection URI and has no id, so -1 is used there. Other codes
            // parse the last path segment, so a URI ending in /17 gives 17.
            final long cardId = code == CODE_CARD ? -1 : ContentUris.parseId(uri);
            // Provider queries and map updates run on the shelf worker, and the callback is then
            // invoked through a second post to the UI thread.
            TaskWorkerManager.get().getShelfTaskWorker().post(() -> {
                GeneralCard card = null;
                switch (code) {
                    case CODE_CARD:
                        loadCardData(context);
                        break;
                    case CODE_CARD_DELETE:
                        // The removed card is kept for onCardDeleted. If no card was cached, the
                        // method returns without notifying the callback.
                        card = mCardDataMap.remove(cardId);
                        if (card == null) {
                            Log.w(TAG, "card data not found, was the card("
                                    + cardId + ") removed?");
                            return;
                        }
                        break;
                    case CODE_CARD_ID:
                    case CODE_CARD_POST:
                        // A null result means the card is missing, invalid or failed to load. Its
                        // id is then removed from the map, and the callback still receives the id.
                        card = getGeneralCardById(context, cardId);
                        if (card == null) {
                            mCardDataMap.remove(cardId);
                        } else {
                            // An "OPSports" card that arrives while the cricket card is disabled
                            // is deleted from the provider and the map. The method then returns
                            // before any UI notification.
                            if (card.channelToken.equals("OPSports")
                                    && !CricketDummyCard.getInstance().isCricketCardEnabled(context)) {
                                // A cricket card posted while the cricket card is disabled is dropped.
                                Log.d(TAG, "cricket card posted without enabled, skipped");
                                deleteCard(context, cardId);
                                mCardDataMap.remove(cardId);
                                return;
                            } else {
                                mCardDataMap.put(cardId, card);
                            }
                        }
                        break;
                    default:
                        Log.e(TAG, "Unknown code: " + code);
                        break;
                }
                // An effectively final copy so the UI lambda can capture the card chosen above.
                GeneralCard finalCard = card;
                TaskWorkerManager.get().getShelfTaskWorker().postUI(() -> {
                    // Reads the field once into a local, so a reassignment between the null check
                    // and the call does not matter.
                    ShelfManagerCallBack callback = mCallBack;
                    if (callback == null) {
                        return;
                    }

                    // Each code maps to one QuickPage method. Deletion passes the removed card,
                    // while update and post pass only the id.
                    switch (code) {
                        case CODE_CARD:
                            ((QuickPage) callback).onCardsChanged();
                            break;
                        case CODE_CARD_DELETE:
                            ((QuickPage) callback).onCardDeleted(context, finalCard);
                            break;
                        case CODE_CARD_ID:
                            ((QuickPage) callback).onCardDataUpdated(cardId);
                            break;
                        case CODE_CARD_POST:
                            ((QuickPage) callback).onCardPosted(cardId);
                            break;
                        default:
                            Log.e(TAG, "Unknown code: " + code);
                            break;
                    }
                });
            });
        }
    }

}
