package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CardContract;
import net.ixlalor.shelf.card.CardManager;
import net.ixlalor.shelf.card.CardProvider;
import net.ixlalor.shelf.card.Image;
import net.ixlalor.shelf.card.ImageUploadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Another app on the phone that posts cards to the shelf through the card API. It holds no API key
 * (the shelf issues none), so it takes the provider's keyless path: it registers its channels
 * (type 2) and posts with the provider's call and no key, as the SDK's ChannelManager and
 * CardManager do with one. Its {@link CardProvider} receiver hears the shelf's update and delete
 * broadcasts.
 */
public final class ScoresApp {
    public static final String PACKAGE = "net.example.scores";
    public static final ComponentName PROVIDER = new ComponentName(PACKAGE, Receiver.class.getName());
    /** The app's match page, which its cards open. */
    public static final ComponentName MATCH_ACTIVITY = new ComponentName(PACKAGE, PACKAGE + ".MatchActivity");
    public static final String SHOW_MATCH = PACKAGE + ".SHOW_MATCH";
    /** What the app's card provider was told: "update token tag", "deleted token tag". */
    public static final List<String> HEARD = new ArrayList<>();

    private ScoresApp() {
    }

    /** The app's card provider, a CardProvider subclass as the SDK asks. */
    public static class Receiver extends CardProvider {
        @Override
        public void onUpdate(Context context, CardManager cardManager, String channel, int cardTag) {
            HEARD.add("update " + channel + " " + cardTag);
        }

        @Override
        public void onDeleted(Context context, String channel, int cardTag) {
            HEARD.add("deleted " + channel + " " + cardTag);
        }
    }

    /** Installs the app and its card provider receiver. */
    public static void install() {
        Phone.installPackage(PACKAGE);
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(MATCH_ACTIVITY);
        IntentFilter match = new IntentFilter(SHOW_MATCH);
        match.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(MATCH_ACTIVITY, match);
        // the phone's share sheet (the system's chooser)
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        IntentFilter filter = new IntentFilter("net.ixlalor.shelf.action.CARD_UPDATE");
        filter.addAction("net.ixlalor.shelf.action.CARD_DELETED");
        Phone.app().registerReceiver(new Receiver(), filter, Context.RECEIVER_EXPORTED);
        HEARD.clear();
    }

    /** A plain one-colour picture. */
    public static Image picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new Image(bitmap);
    }

    /** Registers a channel with its icon (uploaded to the shelf); returns the channel id. */
    public static long register(String token) {
        Context context = Phone.app();
        Uri iconUri = CardContract.ChannelImages.CONTENT_URI.buildUpon()
                .appendPath(token).appendPath("icon").build();
        Image.UriResult icon = picture(0xff2e7d32).getAsUriString(
                bitmap -> ImageUploadHelper.uploadImage(context, iconUri, bitmap));
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("icon", icon.uri);
        values.put("checksum", icon.checksum);
        values.put("provider", PROVIDER.flattenToString());
        Uri channel = context.getContentResolver().insert(CardContract.Channels.CONTENT_URI, values);
        return Long.parseLong(channel.getLastPathSegment());
    }

    /** The extras of a card call, as CardManager builds them. */
    public static Bundle extras(long channelId, String token, int tag) {
        Bundle extras = new Bundle();
        extras.putLong("channel_id", channelId);
        extras.putString("channel_token", token);
        extras.putInt("tag", tag);
        extras.putString("caller_package", PACKAGE);
        return extras;
    }

    /** Calls the shelf's card provider. */
    public static Bundle call(String method, String apiKey, Bundle extras) {
        return Phone.app().getContentResolver().call(CardContract.Cards.CONTENT_URI, method, apiKey, extras);
    }

    /** Posts (or re-posts) a card without a key; returns the provider's answer. */
    public static Bundle post(long channelId, String token, int tag, Card card) {
        Bundle extras = extras(channelId, token, tag);
        extras.putString("card_data", card.composeJson(Phone.app(), channelId, tag).mJson);
        extras.putBoolean("notify", true);
        return call("post_card_by_channel_id_and_tag", null, extras);
    }
}
