package net.ixlalor.shelf.card;

import android.content.Context;
import android.text.TextUtils;

import com.ixlalor.opshelf.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Shelf-side checks of a card operation's caller: whether its channel is an in-house one, and
 * whether the API key it sent is one the shelf issued. The shelf knows one key, its own
 * {@code R.string.shelf_api_key}, issued to the in-house packages; while that resource is empty no
 * key is valid.
 */
public class ApiKeyHelper {
    private static final String TAG = "ApiKeyHelper";

    /**
     * With the shelf's own package, the package whose channels are in-house (the same two packages
     * that CardManager lets post onto any channel).
     */
    private static final String LAUNCHER_PACKAGE = "net.ixlalor.launcher";

    private static ApiKeyHelper sInstance;

    private final Context mContext;

    private ApiKeyHelper(Context context) {
        mContext = context;
    }

    public static synchronized ApiKeyHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiKeyHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Whether the caller, posting with a channel token, is an in-house package: the shelf itself or
     * the launcher (as CardManager.checkContextPackage lets them). In-house channels are not
     * throttled and may use any card tag.
     */
    public static boolean isInHouseChannel(Context context, String callerPackage, String channelToken) {
        if (TextUtils.isEmpty(callerPackage) || TextUtils.isEmpty(channelToken)) {
            return false;
        }
        return callerPackage.equals(context.getPackageName()) || LAUNCHER_PACKAGE.equals(callerPackage);
    }

    /**
     * Whether apiKey is the key the shelf issued to the caller's package for the channel.
     */
    public boolean isValid(String apiKey, String callerPackage, String channelToken) {
        if (TextUtils.isEmpty(apiKey)) {
            return false;
        }
        String issuedKey = mContext.getString(R.string.shelf_api_key);
        if (TextUtils.isEmpty(issuedKey)) {
            android.util.Log.w(TAG, "no API key is issued, so none is valid");
            return false;
        }
        if (!MessageDigest.isEqual(issuedKey.getBytes(StandardCharsets.UTF_8),
                apiKey.getBytes(StandardCharsets.UTF_8))) {
            return false;
        }
        return isInHouseChannel(mContext, callerPackage, channelToken);
    }
}
