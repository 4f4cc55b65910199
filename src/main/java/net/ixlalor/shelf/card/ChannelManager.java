/*
 * Keeps the shelf service's channel rows in step with the app, keyed by channel token. getChannel
 * queries the Channels table for one token and returns its id, icon checksum and provider.
 * registerChannel first calls getChannel, uploads the channel icon only if its pixel checksum
 * differs from the stored one, then inserts a new row or updates the existing one. Both methods
 * report failure through result codes rather than exceptions, except when registerChannel gets an
 * empty API key.
 */
package net.ixlalor.shelf.card;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

import net.ixlalor.shelf.card.result.GetChannelResult;
import net.ixlalor.shelf.card.result.RegisterChannelResult;
import net.ixlalor.shelf.card.result.Result;

/**
 * Utilities for manage Channels
 */
public class ChannelManager {
    public static ChannelManager sInstance;
    public WeakReference<Context> mContext;

    public ChannelManager(Context context) {
        // The context is held weakly so this manager does not keep it alive; once it has been
        // collected, both methods return code 400.
        mContext = new WeakReference<>(context);
    }

    /**
     * Get exist channel id that registered to shelf service
     *
     * @param token channel token
     * @return channel id and channel icon checksum
     */
    public GetChannelResult getChannel(@NonNull String token) {
        Context context = null == mContext ? null : mContext.get();
        if (null == context) {
            Log.e("ChannelManager", "Invalid context. Did you passed correct context to "
                    + "getInstance()?");
            return new GetChannelResult(400);
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (null == contentResolver) {
            Log.e("ChannelManager", "Invalid content resolver");
            return new GetChannelResult(500);
        }

        String[] projection = new String[]{"_id", "checksum", "provider"};
        String selection = "token=?";
        String[] args = new String[]{token};
        Cursor cursor = null;
        // These defaults come back with code 0 when no row matches the token, so callers tell "not
        // found" from "found" by an id of at most 0. A checksum of 1 is Adler-32's starting value,
        // the same default Image uses.
        long id = -1;
        long checksum = 1;
        String provider = null;

        try {
            cursor = contentResolver.query(CardContract.Channels.CONTENT_URI, projection,
                    selection, args, null);
            // Only the first matching row is read; any further rows with the same token are
            // ignored.
            if (null != cursor && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
                checksum = cursor.getLong(cursor.getColumnIndex("checksum"));
                provider = cursor.getString(cursor.getColumnIndex("provider"));
            }
        } catch (Exception e) {
            Log.e("ChannelManager", "Failed to query channel id, error: " + e.getMessage());
            return new GetChannelResult(500);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return new GetChannelResult(0, id, checksum, provider);
    }

    /**
     * Register channel to shelf service
     *
     * @param apiKey          key of this channel
     * @param channel         {@link Channel} object
     * @return channel id of registered channel
     */
    public RegisterChannelResult registerChannel(@NonNull String apiKey, @NonNull Channel channel) {
        // Because an empty key throws here, the setApiKey call below always sets the channel type
        // to 1.
        if (TextUtils.isEmpty(apiKey)) {
            throw new InvalidParameterException("Parameter 'apiKey' must not be empty.");
        }

        // The type is only written on insert, so an already registered channel keeps its stored
        // type.
        channel.setApiKey(apiKey);

        final Context context = null == mContext ? null : mContext.get();
        if (null == context) {
            Log.e("ChannelManager", "Invalid context. Did you passed correct context to "
                    + "getInstance()?");
            return new RegisterChannelResult(400, -1);
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (null == contentResolver) {
            Log.e("ChannelManager", "Invalid content resolver");
            return new RegisterChannelResult(500, -1);
        }

        boolean exist = false;
        long channelId = -1;

        GetChannelResult getChannelResult = getChannel(channel.token);
        // A failed lookup passes its own code straight through, with channel id -1.
        if (!getChannelResult.isSuccess()) {
            return new RegisterChannelResult(getChannelResult.mCode, -1);
        }

        // Copying the stored checksum lets getAsUriString skip the upload when the pixels are
        // unchanged; it then returns code 10 instead of 0.
        if (0 < getChannelResult.mChannelId) {
            Log.i("ChannelManager", String.format("Channel (token=%s) already exists.",
                    channel.token));
            // Use the checksum of exist channel
            channel.mIconChecksum = getChannelResult.mIconChecksum;
            exist = true;
        }

        ContentValues value = new ContentValues();
        final ContentResolver iconResolver = context.getContentResolver();
        Result result;
        if (null == iconResolver) {
            result = new Result(500);
        } else {
            // The callback runs only when the checksum differs. It first deletes every image under
            // the token's path, then uploads to token/icon, so each channel keeps a single icon.
            Image.UriResult uriResult = channel.mIcon.getAsUriString(new Image.Callback() {
                @Override public String uploadImage(@NonNull Bitmap bitmap) {
                    // Clear old images before upload new
                    Uri uri = CardContract.ChannelImages.CONTENT_URI.buildUpon()
                            .appendPath(channel.token).build();
                    iconResolver.delete(uri, null, null);
                    uri = CardContract.ChannelImages.CONTENT_URI.buildUpon()
                            .appendPath(channel.token).appendPath("icon").build();
                    return ImageUploadHelper.uploadImage(context, uri, bitmap);
                }
            }, channel.mIconChecksum);
            // These fields are set even on failure, for example a null URI with code 800 or 900.
            // They reach the database only on code 0.
            channel.icon = uriResult.uri;
            channel.mIconChecksum = uriResult.checksum;
            result = new Result(uriResult.code);
        }
        // With code 10 the icon and checksum columns are left out, so the stored values stay as
        // they are. Any other non-zero code aborts before anything is inserted or updated. A URL
        // icon gives code 0 with checksum 1.
        if (result.mCode == 0) {
            value.put("icon", channel.icon);
            // Store icon checksum
            value.put("checksum", channel.mIconChecksum);
        } else if (result.mCode != 10) {
            Log.e("ChannelManager", "Failed to upload channel icon, error: "
                    + result.getMessage());
            return new RegisterChannelResult(result.mCode, -1);
        }

        value.put("provider", channel.provider);

        // A new row also gets type and token. An update rewrites only icon, checksum and provider.
        if (!exist) {
            value.put("type", channel.type);
            value.put("token", channel.token);
            Uri uri = contentResolver.insert(CardContract.Channels.CONTENT_URI, value);
            if (null == uri) {
                Log.e("ChannelManager", "Failed to register channel (token=" + channel.token
                        + ")");
                return new RegisterChannelResult(100, -1);
            }
            channelId = ContentUris.parseId(uri);
        } else {
            String selection = "token=?";
            String[] selectionArgs = new String[]{channel.token};
            int count = contentResolver.update(CardContract.Channels.CONTENT_URI, value,
                    selection, selectionArgs);
            // The update must change exactly one row; zero or several rows both give code 100.
            if (1 != count) {
                Log.e("ChannelManager", "Something wrong while renew channel (token="
                        + channel.token + ")");
                return new RegisterChannelResult(100, -1);
            }
            channelId = getChannelResult.mChannelId;
        }

        // The upload code is returned, so a successful registration with an unchanged icon reports
        // 10, not 0.
        return new RegisterChannelResult(result.mCode,
            channelId);
    }
}
