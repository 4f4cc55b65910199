/*
 * Decides whether to offer and post a sports placeholder card on the shelf.
 * checkAndTriggerCricketDummyCard resolves an operator code from preferences, telephony and system
 * properties, records in preferences whether the setting switch is kept, and stops unless the card
 * is enabled. If the sports package is not enabled, it registers the "OPSports" channel and posts
 * a 2x2 dummy card whose tap sends a download-confirm broadcast to QuickPageBroadcastReceiver;
 * otherwise it asks the sports provider to update its card. The shared singleton's fields carry
 * state between calls: the cached enabled flag, the switch flag, the card builder and the API key.
 */
package com.ixlalor.opshelf.quickpage.cricketdummy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.QuickPageBroadcastReceiver;
import com.ixlalor.opshelf.quickpage.Utilities;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CardManager;
import net.ixlalor.shelf.card.Channel;
import net.ixlalor.shelf.card.ChannelManager;
import net.ixlalor.shelf.card.CustomStyle;
import net.ixlalor.shelf.card.Image;
import net.ixlalor.shelf.card.result.GetChannelResult;
import net.ixlalor.shelf.card.result.IsChannelRegisteredResult;
import net.ixlalor.shelf.card.result.Result;

public class CricketDummyCard {
    private static final String TAG = "CricketDummyCard";

    /**
     * Null means not yet read; isCricketCardEnabled fills it from preferences once, and after that
     * only setCricketCardEnabled changes it.
     */
    public Boolean mIsCricketCardEnabled = null;
    /**
     * The builder and the API key are assigned in checkAndTriggerCricketDummyCard and read by
     * postCricketDummyCard, so posting must come after both are set.
     */
    public Card.Builder mCardBuilder;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile CricketDummyCard sCard;
    public String mShelfApiKey;
    /**
     * Set to true once the region check passes and never set back to false in this class, so it
     * stays true for the instance's lifetime.
     */
    public boolean mWithCricketSettingSwitch = false;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static CricketDummyCard getInstance() {
        if (sCard == null) {
            synchronized (CricketDummyCard.class) {
                if (sCard == null) {
                    sCard = new CricketDummyCard();
                }
            }
        }
        return sCard;
    }

    /**
     * check and trigger Cricket dummy card
     * @param context
     */
    public void checkAndTriggerCricketDummyCard(Context context) {
        Log.d(TAG, "[CricketDummyCard] checkAndTriggerCricketDummyCard");
        // A null context returns before any preference or telephony access.
        if (context == null) {
            return;
        }
        // Operator code sources are tried in order, each only while the value is still empty: the
        // stored preference, the SIM operator, the gsm.sim.operator.numeric property, the network
        // operator, then sys.radio.mcc.
        String mcc = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shelf_mcc_from_latest_configuration_change", "");
        Log.i("RegionHelper", "[CricketDummyCard] get from PreferencesHelper");
        if (TextUtils.isEmpty(mcc)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mcc = telephonyManager.getSimOperator();
            Log.i("RegionHelper", "[CricketDummyCard] get from TelephonyManager using getSimOperator method");
        }
        if (TextUtils.isEmpty(mcc)) {
            mcc = Utilities.getSystemProperty("gsm.sim.operator.numeric", "");
            Log.i("RegionHelper", "[CricketDummyCard] get from sys.radio.mcc");
        }
        if (TextUtils.isEmpty(mcc)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mcc = telephonyManager.getNetworkOperator();
            Log.i("RegionHelper", "[CricketDummyCard] get from TelephonyManager using getNetworkOperator method");
        }
        if (TextUtils.isEmpty(mcc)) {
            mcc = Utilities.getSystemProperty("sys.radio.mcc", "");
            Log.i("RegionHelper", "[CricketDummyCard] get from sys.radio.mcc");
        }
        boolean isIndia = false;
        if (!TextUtils.isEmpty(mcc)) {
            // Each comma-separated entry is tested by prefix, so an entry such as "40410" matches
            // "404", and the first match ends the loop.
            String[] mccList = mcc.split(",");
            for (String mccStr : mccList) {
                if (mccStr.startsWith("404") || mccStr.startsWith("405") ||
                        mccStr.startsWith("406")) {
                    isIndia = true;
                    break;
                }
            }
        }
        Log.i("RegionHelper", "[CricketDummyCard] isIndia=" + isIndia);
        // Returns only when the region check fails and the kept-switch preference is also false;
        // either one being true is enough to continue and set mWithCricketSettingSwitch.
        if (!isIndia && !PreferencesHelper.isKeepCricketSettingSwitch(context)) {
            Log.d(TAG, "[CricketDummyCard] not India");
            return;
        } else { // India, or the setting switch is kept
            Log.i(TAG, "[CricketDummyCard] addCricketCardSettingSwitch");
            mWithCricketSettingSwitch = true;
        }

        // On the first pass the sports card preference is forced on and the first-use flag is
        // cleared, so later passes leave the user's choice alone. apply() updates the in-memory
        // preferences at once, so isCricketCardEnabled below reads true unless a value is already
        // cached.
        boolean isCricketCardFirstUse = PreferenceManager.
                getDefaultSharedPreferences(context).getBoolean(
                "shelf_cricket_dummy_card_setting_first_time_use", true);
        if (isCricketCardFirstUse) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                    context.getString(R.string.pref_op_sports_card_key), true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                    "shelf_cricket_dummy_card_setting_first_time_use", false)
                    .apply();
            Log.d(TAG, "[CricketDummyCard] isCricketCardFirstUse = true, SET to Default ON");
        }

        // keep cricket card setting
        boolean keepCricketSetting = mWithCricketSettingSwitch;
        // Every path that reaches here has set mWithCricketSettingSwitch, so this always persists
        // true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                "shelf_cricket_dummy_card_keep_setting"
                , keepCricketSetting).apply();

        // check cricket card enable
        if (!isCricketCardEnabled(context)) {
            Log.d(TAG, "[CricketDummyCard] isCricketCardEnabled = false");
            return;
        }

        // The dummy card is posted only when the sports package is not enabled; otherwise the
        // installed app's provider is asked to refresh its own card.
        if (!Utilities.isPackageEnabled(context, "com.ixlalor.opsports")) {
            Log.i(TAG, "[CricketDummyCard] postCricketDummyCard, context=" + context);

            Image icon = new Image(context.getResources().getDrawable(
                    R.drawable.ic_notification, context.getTheme()));
            ComponentName provider = new ComponentName("com.ixlalor.opsports",
                    "com.ixlalor.opsports.SportCardProvider");
            Channel channel = new Channel("OPSports", icon,
                    provider);

            // A process-wide ChannelManager is shared, created with the application context on
            // first use.
            if (ChannelManager.sInstance == null) {
                ChannelManager.sInstance = new ChannelManager(context.getApplicationContext());
            }
            ChannelManager channelManager = ChannelManager.sInstance;
            mShelfApiKey = context.getApplicationContext().getResources().getString(R.string.shelf_api_key);
            // registerChannel throws on an empty key (and CardManager.post answers 200): a shelf
            // without its key can't post the dummy card
            if (TextUtils.isEmpty(mShelfApiKey)) {
                Log.e(TAG, "[CricketDummyCard] no API key, dummy card not posted");
                return;
            }

            // Check if card channel is registered or not
            boolean isRegistered = false;
            // A channel counts as registered only when the lookup succeeds with a channel id other
            // than -1 and a non-empty provider.
            GetChannelResult getChannelResult = channelManager.getChannel(
                    "OPSports");
            if (!getChannelResult.isSuccess()) {
                isRegistered = false;
                new IsChannelRegisteredResult(getChannelResult.mCode, isRegistered);
            } else {
                if (getChannelResult.mChannelId != -1 && !TextUtils.isEmpty(getChannelResult.mChannelProvider)) {
                    isRegistered = true;
                }
                new IsChannelRegisteredResult(0, isRegistered);
            }

            boolean result = false;
            // Both branches call registerChannel with the same key and channel and differ only in
            // the error they log, so result is true exactly when that call succeeds.
            if (!isRegistered) {
                Result registerChannelResult = channelManager.registerChannel(mShelfApiKey,
                        channel);
                if (!registerChannelResult.isSuccess()) {
                    result = false;
                    Log.e(TAG, "[CricketDummyCard] Failed to register channel of token: OPSports");
                } else {
                    result = true;
                }
            } else {
                Result registerChannelResult = channelManager.registerChannel(mShelfApiKey,
                        channel);
                if (!registerChannelResult.isSuccess()) {
                    result = false;
                    Log.e(TAG, "[CricketDummyCard] Failed to update channel (token: OPSports): "
                            + registerChannelResult.getMessage());
                } else {
                    result = true;
                }
            }

            if (result) {
                // The card uses the 2x2 dummy layout, and its primary action is a broadcast
                // carrying the confirm-download action; result is then replaced by the outcome of
                // the post.
                CustomStyle style = new CustomStyle();
                style.layoutResourceId = R.layout.template_op_sports_dummy_card_2x2;
                mCardBuilder = new Card.Builder(style);
                mCardBuilder.mTitle = "OPSports";
                /* Triggers download Cricket app*/
                Intent intent = new Intent(context, QuickPageBroadcastReceiver.class);
                intent.setAction("net.ixlalor.launcher.action.QUICK_PAGE_CRICKET_CONFIRM_DOWNLOAD");
                mCardBuilder.mPrimaryAction = Card.Action.newBroadcast(intent);
                result = postCricketDummyCard(context);
            }

            Log.d(TAG, "[CricketDummyCard] Sport NOT installed, post dummy card, isSuccess=" + result);
        } else {
                    /*
                     * Sport installed, so request Sport card provider to update card
                     */
            ComponentName provider = new ComponentName("com.ixlalor.opsports",
                    "com.ixlalor.opsports.SportCardProvider");
            // Token "OPSports" and tag 0 are the same values postCricketDummyCard posts with, and
            // the explicit component restricts the broadcast to the sports provider.
            int tag = 0;
            Intent intent = new Intent("net.ixlalor.shelf.action.CARD_UPDATE");
            intent.putExtra("channelToken", "OPSports");
            intent.putExtra("tag", tag);
            intent.setComponent(provider);
            context.sendBroadcast(intent);

            Log.d(TAG, "[CricketDummyCard] Sport installed, request Sports card provider to " +
                    "update card");
        }
    }

    /**
     * Whether should add cricket card switches in the application
     * @param context
     * @return true if add cricket card switches
     */
    public boolean hasCricketSettingSwitch(Context context) {
        // True when either the persisted keep flag or this instance's in-memory flag is set, so
        // the switch shows as soon as the region check has passed in this process.
        return PreferencesHelper.isKeepCricketSettingSwitch(context) || mWithCricketSettingSwitch;
    }

    /**
     * Throws a RuntimeException, which checkAndTriggerCricketDummyCard does not catch, when the
     * builder's size is neither "2*2" nor "4*x"; otherwise it posts under token "OPSports" with
     * tag 0 and reports whether the post succeeded.
     */
    private boolean postCricketDummyCard(Context context) {
        // Only 2*2 and 4*x cards can be posted
        if (!"2*2".equals(mCardBuilder.mSize) && !"4*x".equals(mCardBuilder.mSize)) {
            throw new RuntimeException("Invalid card size!");
        }
        Card card = new Card(mCardBuilder);
        CardManager cardManager = CardManager.getInstance(context);

        Result postCardResult = cardManager.post(mShelfApiKey, "OPSports",
                0, card);
        if (!postCardResult.isSuccess()) {
            return false;
        }
        return true;
    }

    public boolean isCricketCardEnabled(Context context) {
        if (null == context) {
            return false;
        }
        // The preference is read only on the first call and defaults to false when the key is
        // absent; later changes to the stored value are not seen unless setCricketCardEnabled
        // updates the cache.
        if (mIsCricketCardEnabled == null) {
            mIsCricketCardEnabled = PreferenceManager.getDefaultSharedPreferences(
                    context.getApplicationContext()).getBoolean(
                    context.getString(R.string.pref_op_sports_card_key), false);
        }
        return mIsCricketCardEnabled;
    }

    public void setCricketCardEnabled(boolean enabled) {
        // Changes only the cached value; the stored preference is not written here.
        mIsCricketCardEnabled = enabled;
    }

}
