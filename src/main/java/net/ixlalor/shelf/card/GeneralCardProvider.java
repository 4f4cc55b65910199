/*
 * Serves a store of channels, their cards and image files, both through content URIs and through a
 * set of named call() methods. Each call() method, except the version check, first validates the
 * caller with checkParameters, which applies a per-channel rate limit, an optional API key check
 * and tag rules. It then reads or writes the card table through the database helper and this
 * provider's own insert, delete and update. Those methods map a URI to a record type with the
 * shared sUriMatcher and send change notifications, sometimes on a rewritten per-card URI. Image
 * URIs resolve to files below the image store's root directory, and onCreate must run before any
 * other method because it creates both helpers.
 */
package net.ixlalor.shelf.card;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlalor.opshelf.config.SkuHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * A ContentProvider for working with Card entries.
 */
public class GeneralCardProvider extends ContentProvider {
    /**
     * Log tag shared by every message the provider writes.
     */
    public static final String TAG = GeneralCardProvider.class.getSimpleName();

    /**
     * URI matcher for URI addressing.
     */
    public static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Reported by the checkShelfVersion call and compared there against the version a caller
     * requires.
     */
    private static final int SHELF_VERSION_CODE = 301001;

    /**
     * Match codes returned by sUriMatcher, one per URI shape; the tens digit groups the record
     * type and a trailing 1 marks the single-record form.
     */
    private static final int CHANNELS = 10;
    private static final int CHANNEL_ID = 11;

    private static final int CARDS = 20;
    private static final int CARD_ID = 21;
    /**
     * The delete and post shapes only appear as notification URIs built by delete and insert; no
     * method here has a case for them, so delete, insert, query and getType send them to their
     * default branch and throw.
     */
    private static final int REMOVE_CARD_ID = 22;
    private static final int POST_CARD_ID = 23;

    private static final int CHANNEL_IMAGES = 30;
    private static final int CHANNEL_IMAGES_ID = 31;

    private static final int CARD_IMAGES = 40;
    private static final int CARD_IMAGES_ID = 41;

    /**
     * Created in onCreate; holds the channel and card tables that every call() method and CRUD
     * method reads or writes.
     */
    public CardDatabaseHelper mCardDatabaseHelper;
    /**
     * Gives the root directory for channel and card images and removes files or directories under
     * it.
     */
    public CardImageStorageHelper mCardImageStorageHelper;

    /**
     * Time in milliseconds of the last allowed operation, keyed by channel id for tag 0 and by the
     * negated channel id otherwise; synchronized because call() may run on several binder threads
     * at once.
     */
    public Map<Long, Long> mLastOperationTimes = Collections.synchronizedMap(new ArrayMap<>());

    /**
     * Build a URI matcher which will parse content URIs to determine what sort of access the
     * URI represents. Note that URIs given to the GeneralCardProvider must have a leading path
     * segment denoting the record type, then an optional second segment with a specific record ID.
     */
    public static UriMatcher buildUriMatcher() {
        // NO_MATCH makes match return -1 for any URI not added below, and every switch in this
        // class sends that value to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("net.ixlalor.shelf.card", "channel", CHANNELS);
        matcher.addURI("net.ixlalor.shelf.card", "channel/#", CHANNEL_ID);
        matcher.addURI("net.ixlalor.shelf.card", "card", CARDS);
        matcher.addURI("net.ixlalor.shelf.card", "card/#", CARD_ID);
        // card/delete/# has three segments, so it never collides with card/#; a non-numeric id
        // such as card/abc matches nothing.
        matcher.addURI("net.ixlalor.shelf.card", "card/delete/#", REMOVE_CARD_ID);
        matcher.addURI("net.ixlalor.shelf.card", "card/post/#", POST_CARD_ID);
        // An asterisk matches any single segment, so an image URI has one free-form directory
        // segment and an optional file name segment; for example channel_image/abc/logo.jpg gives
        // CHANNEL_IMAGES_ID.
        matcher.addURI("net.ixlalor.shelf.card", "channel_image/*", CHANNEL_IMAGES);
        matcher.addURI("net.ixlalor.shelf.card", "channel_image/*/*", CHANNEL_IMAGES_ID);
        matcher.addURI("net.ixlalor.shelf.card", "card_image/*", CARD_IMAGES);
        matcher.addURI("net.ixlalor.shelf.card", "card_image/*/*", CARD_IMAGES_ID);

        return matcher;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        // Callers lacking the card permission get whatever the base ContentProvider.call returns,
        // and none of the methods below run.
        if (getContext().checkCallingOrSelfPermission("net.ixlalor.shelf.permission.CARD")
                != PackageManager.PERMISSION_GRANTED) {
            return super.call(method, arg, extras);
        }

        // Every method below reads its inputs from extras, so a null bundle is answered with an
        // empty bundle that carries no result_code.
        if (extras == null) {
            Log.w(TAG, "invalid extra, just do nothing.");
            return new Bundle();
        }

        Log.d(TAG, "call: arg=" + arg + ", method=" + method);
        switch (method) {
            // Needs no channel data and skips checkParameters, so this method is never throttled.
            case "checkShelfVersion": {
                Bundle response = new Bundle();
                // A null arg becomes an empty string so the switch cannot throw; it then falls to
                // the default branch with result code 100.
                switch (arg == null ? "" : arg) {
                    case "atLeast": {
                        // A missing version key gives -1, which is always below
                        // SHELF_VERSION_CODE, so is_supported then depends only on
                        // SkuHelper.showShelf.
                        int requiredVerCode = extras.getInt("version", -1);
                        response.putInt("result_code", 0);
                        response.putBoolean("is_shelf_enabled", true);
                        response.putBoolean("is_supported", SHELF_VERSION_CODE
                                >= requiredVerCode && SkuHelper.showShelf(getContext()));
                        Log.i(TAG, "required version code: " + requiredVerCode
                                + ", current version code: " + SHELF_VERSION_CODE
                                + ", showShelf: " + SkuHelper.showShelf(getContext()));
                        break;
                    }
                    case "current": {
                        response.putInt("result_code", 0);
                        response.putBoolean("is_shelf_enabled", true);
                        response.putInt("version", SHELF_VERSION_CODE);
                        Log.i(TAG, "current version code: " + SHELF_VERSION_CODE);
                        break;
                    }
                    default: {
                        response.putInt("result_code", 100);
                        Log.w(TAG, "unknown version checking request: " + arg);
                        break;
                    }
                }

                return response;
            }
            // Deletes every card of the channel one at a time through delete, so observers hear
            // about each removed card separately and cards_deleted sums the per-card counts.
            case "clear_card_by_channel_id": {
                Bundle response = new Bundle();
                long channelId = extras.getLong("channel_id");
                String channelToken = extras.getString("channel_token");
                if (!checkParameters(response, extras.getString("caller_package"),
                        channelId, channelToken, arg, extras)) {
                    return response;
                }

                // The tag is read only for logging; the query selects by channel id alone.
                int tag = extras.getInt("tag");
                final String[] projection = {"card._id"};
                final String selection = "channel_id=?";
                final String[] selectionArgs = {String.valueOf(channelId)};
                int totalDeleted = 0;
                try (Cursor cursor = mCardDatabaseHelper.getCards(-1L,
                        projection, selection, selectionArgs, null)) {
                    // With no cards for the channel the loop is skipped and the method still
                    // reports result code 0 with cards_deleted 0.
                    if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                        do {
                            long cardId = cursor.getInt(cursor.getColumnIndex("_id"));
                            if (cardId < 0) {
                                Log.i(TAG, "cannot find card with channel id " + channelId
                                        + " and tag " + tag);
                                response.putInt("result_code", 1000);
                                return response;
                            }

                            Log.d(TAG, "card id of the card (channel id=" + channelId
                                    + ", tag=" + tag + ") is " + cardId);
                            final Uri deleteUri = CardContract.Cards.buildCardUri(cardId);
                            // Goes through this provider's delete with a CARD_ID URI, which also
                            // moves the notification onto the card's delete path.
                            final int count = delete(deleteUri, null, null);
                            totalDeleted += count;
                            Log.d(TAG, count + " card(s) deleted");
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Any failure while reading or deleting ends with result code 1000 and no
                    // cards_deleted entry, even if some cards were already removed.
                    Log.e(TAG, "error getting card id from query results");
                    response.putInt("result_code", 1000);
                    return response;
                }

                response.putInt("result_code", 0);
                response.putInt("cards_deleted", totalDeleted);

                return response;
            }
            // Removes the one card matching channel and tag; result code 1000 means the lookup
            // failed or found nothing.
            case "delete_card_by_channel_id_and_tag": {
                Bundle response = new Bundle();
                long channelId = extras.getLong("channel_id");
                String channelToken = extras.getString("channel_token");
                if (!checkParameters(response, extras.getString("caller_package"),
                        channelId, channelToken, arg, extras)) {
                    return response;
                }

                int tag = extras.getInt("tag");
                final String[] projection = {"card._id"};
                final String selection = "channel_id=? AND tag=?";
                final String[] selectionArgs = {String.valueOf(channelId), String.valueOf(tag)};
                // Stays -1 unless a row is found, which is how the not-found case below is
                // detected.
                long cardId = -1;
                try (Cursor cursor = mCardDatabaseHelper.getCards(-1L,
                        projection, selection, selectionArgs, null)) {
                    // Only the first matching row is used; the projection asks for one column, so
                    // the count test holds for a normal result.
                    if (cursor != null && cursor.getColumnCount() == 1 && cursor.moveToFirst()) {
                        cardId = cursor.getInt(cursor.getColumnIndex("_id"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error getting card id from query results");
                    response.putInt("result_code", 1000);
                    return response;
                }

                if (cardId < 0) {
                    Log.i(TAG, "cannot find card with channel id " + channelId + " and tag " + tag);
                    response.putInt("result_code", 1000);
                    return response;
                }
                Log.d(TAG, "card id of the card (channel id=" + channelId
                        + ", tag=" + tag + ") is " + cardId);

                final Uri deleteUri = CardContract.Cards.buildCardUri(cardId);
                final int count = delete(deleteUri, null, null);
                Log.d(TAG, count + " card(s) deleted");
                response.putInt("result_code", 0);
                // cards_deleted reports whatever count delete returns for this one id.
                response.putInt("cards_deleted", count);

                return response;
            }
            // Returns the stored data string of the first card with this channel and tag under
            // card_data.
            case "get_card_by_channel_id_and_tag": {
                Bundle response = new Bundle();
                long channelId = extras.getLong("channel_id");
                String channelToken = extras.getString("channel_token");
                int tag = extras.getInt("tag");
                if (!checkParameters(response, extras.getString("caller_package"),
                        channelId, channelToken, arg, extras)) {
                    return response;
                }

                final String[] projection = {"card.data"};
                final String selection = "channel_id=? AND tag=?";
                final String[] selectionArgs = {String.valueOf(channelId), String.valueOf(tag)};
                try (Cursor cursor = mCardDatabaseHelper.getCards(-1L,
                        projection, selection, selectionArgs, null)) {
                    // No matching row is reported as result code 1000 with no card_data entry.
                    if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                        String cardData = cursor.getString(cursor.getColumnIndex("data"));
                        response.putString("card_data", cardData);
                    } else {
                        Log.i(TAG, "cannot find card with channel id " + channelId
                                + " and card tag " + tag);
                        response.putInt("result_code", 1000);
                        return response;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error getting card id from query results: " + e);
                    response.putInt("result_code", 1000);
                    return response;
                }

                response.putInt("result_code", 0);

                return response;
            }
            // Reports whether a card with this channel and tag exists; unlike the get and delete
            // methods, a missing card still gives result code 0, with card_posted false.
            case "check_card_posted": {
                Bundle response = new Bundle();
                long channelId = extras.getLong("channel_id");
                String channelToken = extras.getString("channel_token");
                String callerPkg = extras.getString("caller_package");
                int tag = extras.getInt("tag");
                if (!checkParameters(response, callerPkg, channelId, channelToken, arg, extras)) {
                    return response;
                }

                final String[] projection = {"card._id"};
                final String selection = "channel_id=? AND tag=?";
                final String[] selectionArgs =
                        {String.valueOf(channelId), String.valueOf(tag)};
                try (Cursor cursor = mCardDatabaseHelper.getCards(-1L,
                        projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                        int cardId = cursor.getInt(cursor.getColumnIndex("_id"));
                        response.putBoolean("card_posted", cardId >= 0);
                    } else {
                        response.putBoolean("card_posted", false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error getting card id from query results: " + e);
                    response.putInt("result_code", 1000);
                    return response;
                }

                response.putInt("result_code", 0);

                return response;
            }
            // Returns one page of the channel's cards as parallel tag and data lists, plus the
            // total number of cards in the channel.
            case "get_card_by_channel_id": {
                Bundle response = new Bundle();
                long channelId = extras.getLong("channel_id");
                String channelToken = extras.getString("channel_token");
                String callerPkg = extras.getString("caller_package");
                // Both paging values default to 0 when absent; pages are numbered from 1.
                int pageNo = extras.getInt("cards_page");
                int pageSize = extras.getInt("cards_per_page");
                if (!checkParameters(response, callerPkg, channelId, channelToken, arg, extras)) {
                    return response;
                }

                final String[] projection = {"card._id", "tag", "data"};
                final String selection = "channel_id=?";
                final String[] selectionArgs = {String.valueOf(channelId)};
                ArrayList<Integer> tags = new ArrayList<>();
                ArrayList<String> cardData = new ArrayList<>();
                int totalCount = 0;
                int count = 0;
                try (Cursor cursor = mCardDatabaseHelper.getCards(-1L,
                        projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                        totalCount = cursor.getCount();
                        // Moves to the first row of the requested page: page 3 with 10 per page
                        // starts at position 20. A position past the end or below zero makes
                        // moveToPosition fail, so the lists stay empty while card_count_get still
                        // holds the total.
                        if (cursor.moveToPosition((pageNo - 1) * pageSize)) {
                            do {
                                long cardId = cursor.getInt(cursor.getColumnIndex("_id"));
                                int tag = cursor.getInt(cursor.getColumnIndex("tag"));
                                String data = cursor.getString(cursor.getColumnIndex("data"));
                                // The tag and data are added before the id check, but on that
                                // failure the method returns without putting the lists in the
                                // response.
                                tags.add(tag);
                                cardData.add(data);
                                if (cardId < 0) {
                                    Log.i(TAG, "cannot find card with channel id " + channelId
                                            + " and card tag " + tag);
                                    response.putInt("result_code", 1000);
                                    return response;
                                }
                                count++;
                                // Stops once the page is full; with a page size of 0 or less the
                                // test holds after the first row, so one card is returned.
                                if (count >= pageSize) {
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error getting card id from query results: " + e);
                    response.putInt("result_code", 1000);
                    return response;
                }

                response.putInt("result_code", 0);
                // card_count_get is the channel's total, and card_count_per_page_get is the number
                // of cards actually returned on this page.
                response.putLong("card_count_get", totalCount);
                response.putLong("card_count_per_page_get", count);
                response.putSerializable("tag", tags);
                response.putSerializable("card_data", cardData);

                return response;
            }
            // Inserts the card for this channel and tag, or replaces it if one exists. A non-empty
            // arg is taken as an API key, which checkParameters verifies and which is then passed
            // to insert as a query parameter together with the notify flag.
            case "post_card_by_channel_id_and_tag": {
                Bundle response = new Bundle();
                long channelId = extras.getLong("channel_id");
                String channelToken = extras.getString("channel_token");
                String callerPkg = extras.getString("caller_package");
                boolean isVip = !TextUtils.isEmpty(arg);
                boolean preview = extras.getBoolean("notify");
                Log.d(TAG, "posting from vip? " + isVip);
                if (!checkParameters(response, callerPkg, channelId, channelToken, arg, extras)) {
                    return response;
                }

                String cardData = extras.getString("card_data");
                // Empty or absent card data is rejected with result code 700 only after
                // checkParameters has passed, so the attempt has already used the channel's
                // throttle slot.
                if (TextUtils.isEmpty(cardData)) {
                    Log.i(TAG, "invalid card data");
                    response.putInt("result_code", 700);
                    return response;
                }
                int cardTag = extras.getInt("tag");

                Uri uri = CardContract.Cards.CONTENT_URI;
                if (isVip) {
                    // Without an API key the URI has no notify parameter, so insert sends no
                    // notification for a new card; only the update taken on a duplicate channel
                    // and tag notifies.
                    uri = uri.buildUpon().appendQueryParameter("api_key", arg)
                            .appendQueryParameter("notify", String.valueOf(preview))
                            .build();
                }
                ContentValues values = new ContentValues();
                values.put("channel_id", channelId);
                values.put("tag", cardTag);
                values.put("data", cardData);
                // insert returns null when the row cannot be written or the duplicate update finds
                // nothing; result_code is still 0 and card_id is then -1.
                uri = insert(uri, values);
                response.putInt("result_code", 0);
                // For a keyed insert of a new card the returned URI ends in post/<id>; parseId
                // reads the last segment in either form.
                response.putLong("card_id",
                        uri == null ? -1 : ContentUris.parseId(uri));
                return response;
            }
            default:
                break;
        }

        // Method names not handled above go to the base implementation.
        return super.call(method, arg, extras);
    }

    /**
     * Validates a card call and returns false with the reason in response. Checks run in order:
     * reserved channel tokens (no result code), the rate limit (1100), the API key when apiKey is
     * non-empty (200), then channel id, caller package and tag (700). The throttle time is stored
     * as soon as the rate limit passes, so a call rejected by a later check still counts toward
     * the interval.
     */
    public final boolean checkParameters(Bundle response, String callerPackage, long channelId,
                                         String channelToken, String apiKey, Bundle extras) {
        boolean isVip = !TextUtils.isEmpty(apiKey);
        // Integer.MIN_VALUE marks an absent tag; it is not 0, so a call without a tag is throttled
        // under the negated channel id, together with nonzero tags.
        int tag = extras.getInt("tag", Integer.MIN_VALUE);

        // Two reserved tokens are refused before any other check and without a result code, so the
        // caller gets back a response bundle that has no result_code.
        if ("OnePlusMember".equalsIgnoreCase(channelToken)
                || "tvshelf".equalsIgnoreCase(channelToken)) {
            Log.e(TAG, "not supported channel: " + channelToken);
            return false;
        }

        // Tagged and untagged operations of a channel are throttled separately.
        long id = tag == 0 ? channelId : -channelId;
        // An absent entry gives 0, so a channel's first call has an interval equal to the current
        // time and passes the limit.
        Long lastOperationTimestamp = mLastOperationTimes.getOrDefault(id, 0L);
        long now = System.currentTimeMillis();
        boolean allow = false;
        // A zero or negative channel id is rejected here, which also covers a missing channel_id
        // because getLong defaults to 0.
        if (channelId <= 0) {
            Log.e(TAG, "invalid channel id: " + channelId);
        } else {
            if (lastOperationTimestamp == null) {
                Log.i(TAG, "never executed any operation");
                allow = true;
            } else {
                long interval = now - lastOperationTimestamp;
                if (channelToken == null) {
                    Log.e(TAG, "invalid channel token");
                } else {
                    long threshold = 5 * 1000;
                    // Calls at least 5000 ms apart pass. For example, a call 3200 ms after the
                    // last allowed one is rejected, unless the package and token belong to an
                    // in-house channel, which is never throttled. A rejected call leaves the
                    // stored time unchanged, so it does not push back the next window.
                    if (interval >= threshold || ApiKeyHelper.isInHouseChannel(getContext(),
                            callerPackage, channelToken)) {
                        allow = true;
                        mLastOperationTimes.put(id, now);
                    } else {
                        Log.e(TAG, "Interval between two card operation must greater " +
                                "than " + threshold + "ms, current interval is: "
                                + interval + "ms");
                    }
                }
            }
        }
        if (!allow) {
            Log.d(TAG, "too many queries, last operation timestamp: "
                    + mLastOperationTimes.get(channelId));
            response.putInt("result_code", 1100);
            return false;
        }

        // Rereads the channel id, token and caller package from extras and asks ApiKeyHelper
        // whether the key is valid for that package and token; any missing value makes the key
        // invalid.
        if (isVip) {
            boolean valid = false;
            if (TextUtils.isEmpty(apiKey)) {
                Log.e(TAG, "invalid apiKey");
            } else {
                long id2 = extras.getLong("channel_id");
                if (id2 <= 0) {
                    Log.e(TAG, "invalid channel id: " + id2);
                } else {
                    String token = extras.getString("channel_token");
                    if (token == null) {
                        Log.e(TAG, "invalid channel token");
                    } else {
                        String pkg = extras.getString("caller_package");
                        if (!TextUtils.isEmpty(pkg)) {
                            valid = ApiKeyHelper.getInstance(getContext())
                                    .isValid(apiKey, pkg, token);
                            Log.d(TAG, "[isApiKeyValid] " + valid);
                        } else {
                            Log.i(TAG, "invalid caller package");
                        }
                    }
                }
            }

            if (!valid) {
                Log.i(TAG, "invalid api key detected");
                response.putInt("result_code", 200);
                return false;
            }
        }

        boolean ok = true;
        // An absent channel_id key skips this check, but the rate limit above has already rejected
        // ids of 0 or below.
        if (extras.containsKey("channel_id")) {
            long id2 = extras.getLong("channel_id", -1L);
            if (id2 <= 0) {
                Log.e(TAG, "invalid channel id: " + id2);
                ok = false;
            }
        }
        if (ok) {
            String pkg = extras.getString("caller_package");
            // A caller package is required for every call that reaches this point.
            if (!TextUtils.isEmpty(pkg)) {
                // An absent tag key skips the tag rules, so calls without a tag are accepted here.
                if (extras.containsKey("tag")) {
                    tag = extras.getInt("tag", Integer.MIN_VALUE);
                    // A tag explicitly set to Integer.MIN_VALUE cannot be told apart from the
                    // absent marker and is rejected.
                    if (tag == Integer.MIN_VALUE) {
                        Log.e(TAG, "invalid card tag");
                        ok = false;
                    } else {
                        String token = extras.getString("channel_token");
                        // Only in-house channels may use tags other than 0 and 1.
                        if (token != null && !ApiKeyHelper.isInHouseChannel(getContext(), pkg, token)
                                && (tag < 0 || tag > 1)) {
                            Log.d(TAG, "invalid card tag: " + tag + ", caller package: " + pkg);
                            ok = false;
                        }
                    }
                }
            } else {
                Log.i(TAG, "invalid caller package");
                ok = false;
            }
        }
        if (!ok) {
            response.putInt("result_code", 700);
            return false;
        }

        return true;
    }

    /**
     * Removes channels or cards through the database helper, or image files and directories under
     * the image root. Observers are notified only when rows were removed.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        int count = 0;

        switch (match) {
            case CHANNELS:
                // Collection URIs pass -1 as the id, so only the selection decides which rows go.
                count = mCardDatabaseHelper.deleteChannel(-1L, selection, selectionArgs);
                break;
            case CHANNEL_ID:
                long channelId = ContentUris.parseId(uri);
                count = mCardDatabaseHelper.deleteChannel(channelId, selection, selectionArgs);
                break;
            case CARDS:
                count = mCardDatabaseHelper.deleteCard(-1L, selection, selectionArgs);
                break;
            case CARD_ID: {
                long cardId = ContentUris.parseId(uri);
                count = mCardDatabaseHelper.deleteCard(cardId, selection, selectionArgs);
                // Observers of a single card are told on the card's delete path, so a removal
                // arrives on a different URI from an update, which notifies on the plain card URI.
                if (cardId != -1L) {
                    uri = ContentUris.withAppendedId(Uri.withAppendedPath(
                            CardContract.Cards.CONTENT_URI, "delete"), cardId);
                }
                break;
            }
            case CHANNEL_IMAGES:
            case CHANNEL_IMAGES_ID:
            case CARD_IMAGES:
            case CARD_IMAGES_ID:
                // The whole URI path, including its channel_image or card_image segment, is
                // resolved below the root: /card_image/abc/x.jpg becomes
                // root/card_image/abc/x.jpg. Paths containing ".." are refused.
                File rootDir = mCardImageStorageHelper.getCardImageStoreRootDirectory();
                if (rootDir != null && uri.getPath() != null
                        && !uri.getPath().contains("..")) {
                    File targetFile = new File(rootDir, uri.getPath());
                    mCardImageStorageHelper.removeFileOrDirectory(targetFile);
                } else {
                    Log.d(TAG, "Can't delete CARD_IMAGE_ID = " + uri);
                }
                // count stays 0 for image URIs, so no change notification is sent and 0 is
                // returned even when a file was removed.
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notify any observers of the changes.
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Gives a MIME type for each URI shape; the one-segment image URIs are directories and the
     * two-segment ones are JPEG files.
     */
    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CHANNELS:
                return CardContract.Channels.CONTENT_TYPE;
            case CHANNEL_IMAGES:
                return "vnd.android.document/directory";
            case CHANNEL_IMAGES_ID:
                return "image/jpeg";
            case CHANNEL_ID:
                return CardContract.Channels.CONTENT_ITEM_TYPE;
            case CARDS:
                return CardContract.Cards.CONTENT_TYPE;
            case CARD_ID:
                return CardContract.Cards.CONTENT_ITEM_TYPE;
            case CARD_IMAGES:
                return "vnd.android.document/directory";
            case CARD_IMAGES_ID:
                return "image/jpeg";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Adds a channel or card row. A card whose channel and tag already exist raises a constraint
     * error and is handled as an update of that card. Observers of a new row are notified only
     * when the request URI has notify=true.
     */
    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri uriResult = null;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CHANNELS:
                try {
                    // insertOrThrow turns a failed insert into an SQLException, which is logged
                    // and leaves the result null.
                    long channelId = mCardDatabaseHelper.getWritableDatabase()
                            .insertOrThrow("channel", null, values);
                    uriResult = ContentUris.withAppendedId(CardContract.Channels.CONTENT_URI,
                            channelId);
                } catch (SQLException ex) {
                    Log.e(TAG, "Error adding channel: " + ex.getMessage());
                }
                break;
            case CARDS: {
                try {
                    long cardId = mCardDatabaseHelper.getWritableDatabase()
                            .insertOrThrow("card", null, values);
                    // A key on the request URI makes the result end in post/<id>; otherwise it is
                    // the plain card URI.
                    if (cardId > 0) {
                        String apiKey = uri.getQueryParameter("api_key");
                        if (!TextUtils.isEmpty(apiKey)) {
                            uriResult = ContentUris.withAppendedId(Uri.withAppendedPath(
                                    CardContract.Cards.CONTENT_URI, "post"), cardId);
                        } else {
                            uriResult = CardContract.Cards.buildCardUri(cardId);
                        }
                    } else {
                        Log.e(TAG, "Error inserting card");
                    }
                } catch (SQLiteConstraintException e) {
                    // A card with this channel and tag already exists, so update it instead.
                    int count = update(uri, values,
                            String.format(Locale.getDefault(), "%s=? AND %s=?",
                                    "channel_id", "tag"),
                            new String[]{values.getAsString("channel_id"),
                                    values.getAsString("tag")});
                    // A count of 0 means no row matched this channel and tag, so null is returned.
                    if (count == 0) {
                        Log.e(TAG, "cannot find the table, has the channel registered?");
                        return null;
                    }
                    // The id is looked up again because update returns only a count; if no row is
                    // found the method falls through with a null result.
                    try (Cursor cursor = mCardDatabaseHelper.getCards(-1L, new String[]{"card._id"},
                            "channel_id=? AND tag=?", new String[]{values.getAsString("channel_id"),
                                    values.getAsString("tag")}, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            // update() has already told the observers of this card.
                            return CardContract.Cards.buildCardUri(cursor.getLong(0));
                        }
                    }
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unable to insert rows into: " + uri);
        }

        // Only the exact value "true" turns notification on, so absent or other values suppress
        // it; that is why unkeyed posts from call() never notify here.
        boolean notify = "true".equals(uri.getQueryParameter("notify"));
        if (getContext() != null && uriResult != null && notify) {
            getContext().getContentResolver().notifyChange(uriResult, null);
        }

        return uriResult;
    }

    /**
     * Creates both helpers; returning true tells the platform the provider loaded. Every other
     * method uses these fields, so none can run before this.
     */
    @Override
    public boolean onCreate() {
        mCardDatabaseHelper = new CardDatabaseHelper(getContext());
        mCardImageStorageHelper = new CardImageStorageHelper(getContext());
        return true;
    }

    /**
     * Opens an image file under the image root in the given mode, creating it first for write
     * modes. Literal and percent-encoded ".." sequences are refused with a SecurityException
     * before the URI is matched, so even non-matching URIs containing them fail that way.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException {
        if (uri.getPath().contains("..") || uri.getPath().contains("%2e%2e") //".."
                || uri.getPath().contains("%u002e%u002e") //Unicode ".."
                || uri.getPath().contains("%252e%252e")) { //Double encoded ".."
            throw new SecurityException();
        }
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CHANNEL_IMAGES_ID:
            case CARD_IMAGES_ID: {
                File rootDir = mCardImageStorageHelper.getCardImageStoreRootDirectory();
                if (rootDir != null && uri.getPath() != null) {
                    File targetFile = new File(rootDir, uri.getPath());
                    // For a write mode, missing parent directories and an empty file are created
                    // first; reading a missing file is left to ParcelFileDescriptor.open, which
                    // throws FileNotFoundException.
                    if (mode.contains("w") && !targetFile.exists()) {
                        File dir = targetFile.getParentFile();
                        if (dir != null && !dir.exists()) {
                            // Failing to create the directory or the file defers to the base
                            // openFile instead of opening anything.
                            if (!dir.mkdirs()) {
                                Log.e(TAG, "Failed to create directory: " + dir.getPath());
                                return super.openFile(uri, mode);
                            }
                        }
                        try {
                            targetFile.createNewFile();
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to create file: " + targetFile.getPath());
                            return super.openFile(uri, mode);
                        }
                    }
                    // parseMode turns strings such as "r", "w" or "rw" into open flags and throws
                    // IllegalArgumentException for a mode it does not recognize.
                    return ParcelFileDescriptor.open(targetFile,
                            ParcelFileDescriptor.parseMode(mode));
                } else {
                    return null;
                }
            }
            default:
                throw new UnsupportedOperationException("URI invalid. Use an id-based URI only.");
        }
    }

    /**
     * Passes channel and card queries to the database helper, with -1 for collection URIs and the
     * parsed id for single-record URIs; image and other URIs throw.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor result;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CHANNELS: {
                result = mCardDatabaseHelper.getChannels(-1L, projection, selection,
                        selectionArgs, sortOrder);
                break;
            }
            case CHANNEL_ID: {
                long channelId = ContentUris.parseId(uri);
                result = mCardDatabaseHelper.getChannels(channelId, projection, selection,
                        selectionArgs, sortOrder);
                break;
            }
            case CARDS: {
                result = mCardDatabaseHelper.getCards(-1L, projection, selection,
                        selectionArgs, sortOrder);
                break;
            }
            case CARD_ID: {
                long cardId = ContentUris.parseId(uri);
                result = mCardDatabaseHelper.getCards(cardId, projection, selection,
                        selectionArgs, sortOrder);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        return result;
    }

    /**
     * Updates channels or cards and notifies on the request URI, or on the card's own URI when a
     * collection update changed exactly one card. URIs without a case here, such as single
     * channels or images, change nothing and return 0 without throwing.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        int match = sUriMatcher.match(uri);

        switch (match) {
            case CHANNELS:
                // Channel updates go straight to the database's update on the channel table
                // instead of through a helper method.
                count = mCardDatabaseHelper.getWritableDatabase().update(
                        "channel", values, selection, selectionArgs);
                break;
            case CARDS:
                count = mCardDatabaseHelper.updateCard(-1L, values, selection,
                        selectionArgs);
                // With exactly one row changed, the card is found again by the same selection so
                // observers get its own URI; insert's duplicate path relies on this to announce
                // the replaced card.
                if (count == 1) {
                    // Notify with the URI of the single updated card.
                    String[] projection = {"card._id"};
                    try (Cursor cursor = mCardDatabaseHelper.getCards(-1L,
                            projection, selection, selectionArgs, null)) {
                        if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                            long cardId = cursor.getLong(cursor.getColumnIndex("_id"));
                            uri = CardContract.Cards.buildCardUri(cardId);
                        }
                    } catch (SQLiteConstraintException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CARD_ID: {
                long cardId = ContentUris.parseId(uri);
                count = mCardDatabaseHelper.updateCard(cardId, values, selection, selectionArgs);
                break;
            }
        }
        // Observers hear nothing when no row changed.
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Log.d(TAG, "there is no data need update");
        }

        return count;
    }
}
