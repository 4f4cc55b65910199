/*
 * Posts a card onto a channel by its token. It checks the api key, resolves the channel through
 * the shared ChannelManager and checks that the calling package may use that channel. It then
 * serializes the card and sends it through a ContentResolver call to the card provider. Every
 * failure returns early with a PostCardResult holding a code and card id -1; on success the
 * provider's own result code and card id are passed back. The context is held weakly, so posting
 * fails once it has been collected.
 */
package net.ixlalor.shelf.card;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import net.ixlalor.shelf.card.result.ComposeJsonResult;
import net.ixlalor.shelf.card.result.GetChannelResult;
import net.ixlalor.shelf.card.result.PostCardResult;
import net.ixlalor.shelf.card.result.Result;

/**
 * CardManager posts cards onto channels.
 */
public final class CardManager {

    /**
     * Process-wide instance, created lazily by getInstance with the application context.
     */
    public static CardManager sInstance;

    public WeakReference<Context> mContext;
    public ChannelManager mChannelManager;

    public CardManager(Context context) {
        // Held weakly so the manager does not keep the context alive; post checks it on every
        // call.
        mContext = new WeakReference<>(context);
        // Shares one ChannelManager through ChannelManager.sInstance and creates it with the
        // application context if none exists yet.
        if (ChannelManager.sInstance == null) {
            ChannelManager.sInstance = new ChannelManager(context.getApplicationContext());
        }
        mChannelManager = ChannelManager.sInstance;
    }

    public static CardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CardManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Allows the call when the package is one of two fixed package names or is a prefix of the
     * channel's provider; e.g. package a.b with provider a.b.widget passes, while package a.c does
     * not.
     */
    @SuppressWarnings("SameParameterValue")
    public final boolean checkContextPackage(@NonNull String channelProvider,
                                             @NonNull Context context, @NonNull String channelToken) {
        boolean checkResult = false;
        String packageName = context.getPackageName();

        // Caller can post card onto any channel if it belongs to one of following packages,
        // otherwise, caller can only post card onto the channel which belongs to it self.
        if (packageName.equals("com.ixlalor.opshelf")
                || packageName.equals("net.ixlalor.launcher")
                || channelProvider.startsWith(packageName)) {
            checkResult = true;
        } else {
            android.util.Log.e("CardManager", "Cannot perform card operation " +
                    "on card belongs to channel of token '" + channelToken + "' from '" +
                    packageName + "' package");
        }

        return checkResult;
    }

    /**
     * Post a card onto specified channel.
     *
     * @param apiKey       The api key.
     * @param channel      The channel token.
     * @param tag          The card tag.
     * @param card         The card description.
     * @return             Operation result, see PostCardResult class for more information.
     */
    public PostCardResult post(@NonNull String apiKey, String channel, int tag, @NonNull Card card) {
        final String TAG = "CardManager";

        Bundle opts = new Bundle();
        opts.putBoolean("notify", true);

        // Checked before any channel lookup; an empty or null key returns code 200.
        if (TextUtils.isEmpty(apiKey)) {
            android.util.Log.e(TAG, "Invalid api key: " + apiKey);
            return new PostCardResult(200, -1L);
        }

        // channelResult starts as the lookup result and may be replaced by a plain Result, so one
        // success check below covers a failed lookup, an id of -1 and an empty provider, all
        // returning 300.
        GetChannelResult getChannelResult = mChannelManager.getChannel(channel);
        Result channelResult = getChannelResult;

        long channelId = 0L;
        String channelProvider = null;

        if (channelResult.isSuccess()) {
            channelId = getChannelResult.mChannelId;
            channelProvider = getChannelResult.getChannelProvider();
            if (channelId == -1L || TextUtils.isEmpty(channelProvider)) {
                channelResult = new Result(300);
            } else {
                channelResult = new Result(0);
            }
        }

        if (!channelResult.isSuccess()) {
            android.util.Log.e(TAG, "Channel of token '" + channel + "' does not exist.");
            return new PostCardResult(300, -1L);
        }

        // Fails with 400 when the weakly held context is no longer available.
        if (mContext == null || mContext.get() == null) {
            android.util.Log.e(TAG, "Invalid context. Did you pass correct context to getInstance()?");
            return new PostCardResult(400, -1L);
        }

        Context context = mContext.get();
        if (!checkContextPackage(channelProvider, context, channel)) {
            return new PostCardResult(400, -1L);
        }

        String cardString = null;

        {
            // The channel id and tag go into composeJson, and a compose failure returns its code
            // unchanged.
            ComposeJsonResult composeJsonResult = card.composeJson(
                    context, channelId, tag);
            if (!composeJsonResult.isSuccess()) {
                android.util.Log.e(TAG, "Error showing card, error: " +
                        composeJsonResult.getMessage());
                return new PostCardResult(composeJsonResult.mCode, -1L);
            }
            cardString = composeJsonResult.mJson;
        }

        // Always true here, since opts is filled just above and never changed.
        boolean notify = opts.getBoolean("notify");
        Bundle bundle = null;
        ContentResolver resolver = context.getContentResolver();
        Bundle result = new Bundle();

        // A null resolver gives code 500 without calling the provider.
        if (resolver == null) {
            android.util.Log.e(TAG, "Invalid content provider");
            result.putInt("result_code", 500);
            result.putLong("card_id", -1L);
        } else {
            bundle = new Bundle();
            bundle.putLong("channel_id", channelId);
            bundle.putString("channel_token", channel);
            bundle.putInt("tag", tag);
            bundle.putString("card_data", cardString);
            bundle.putString("caller_package", context.getPackageName());
            bundle.putBoolean("notify", notify);

            // The provider call passes the api key as its argument string and the channel, tag,
            // card JSON, caller package and notify flag as extras; the bundle it returns carries
            // the result code and card id.
            Bundle post = resolver.call(CardContract.Cards.CONTENT_URI,
                    "post_card_by_channel_id_and_tag",
                    apiKey, bundle);

            // A null reply becomes code 100; otherwise the provider's values are copied, and a
            // missing key reads as 0 from the Bundle getters.
            if (post == null) {
                android.util.Log.e(TAG, "Invalid result bundle returned");
                result.putInt("result_code", 100);
                result.putLong("card_id", -1L);
            } else {
                result.putInt("result_code",
                        post.getInt("result_code"));
                result.putLong("card_id",
                        post.getLong("card_id"));
            }
        }

        // Every branch fills result with the same two keys, so one constructor call covers each
        // outcome past card composition.
        return new PostCardResult(result.getInt("result_code"),
                result.getLong("card_id"));
    }
}
