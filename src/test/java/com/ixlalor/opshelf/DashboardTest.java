/*
 * Checks the headset, data-usage, storage and weather cards of the main page against data placed
 * where the cards read it. The headset and weather providers are filled through CardApps,
 * mobile-data history through MobileData, and system state through Robolectric shadows. Each test
 * sets up that data, launches MainActivity past onboarding and finds the card by its list view
 * type with content. It reads the card through the text, weather, assertIcon and assertBattery
 * helpers, and checks each click by the broadcast or started activity left on the application
 * shadow.
 */
package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.view.viewholder.BaseViewHolder;
import com.oplus.melody.devicecard.MyDeviceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The headset, data-usage, storage and weather cards, on the other apps' and the system's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DashboardTest {
    /**
     * One gibibyte is 2^30 = 1073741824 bytes, so 5 * GB / 2 is exactly 2.5 GB.
     */
    private static final long GB = 1L << 30;

    @Test
    public void headsetCard() {
        CardApps.installHeadsetApp(CardApps.BUDS, CardApps.EARPHONES);
        MainActivity main = Phone.launchPastOnboarding().get();
        // The card can be in the list before its device name is filled in, so the wait needs both
        // a type-14 view and non-empty deviceName text.
        Phone.waitUntil(() -> content(main, 14) != null && text(content(main, 14), R.id.deviceName).length() > 0);
        View card = content(main, 14);
        TextView title = card.findViewById(R.id.deviceName);
        assertEquals("Buds Pro", title.getText().toString());
        // Two headsets are installed but only one quickPage row of type 14 exists. The neck band
        // has isSupportNoiseCanceling false and gets no card.
        assertEquals(1, Phone.rows("SELECT _id FROM quickPage WHERE type=14").size());
        // The icons follow the JSON: left 80, right 30 and charging, box 100. Only the right row
        // shows the charger.
        assertBattery(card, R.id.left_battery_item, R.drawable.iot_headset_battery_80, false);
        assertBattery(card, R.id.right_battery_item, R.drawable.iot_headset_battery_30, true);
        assertBattery(card, R.id.box_battery_item, R.drawable.iot_headset_battery_100, false);

        View strong = card.findViewById(R.id.switch_menu_strong);
        // Taps the strong switch. The last broadcast must carry the Max shortcut's action and
        // extra, addressed to the headset app's package.
        strong.performClick();
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        Intent mode = sent.get(sent.size() - 1);
        assertEquals("com.oplus.melody.action.NOISE_CONTROL", mode.getAction());
        assertEquals("com.oplus.melody", mode.getPackage());
        assertEquals("strong", mode.getStringExtra("extra"));
        // Moves the main looper's clock 400 ms so delayed UI work runs. After that the title shows
        // the chosen mode's name instead of the device name.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("Max", title.getText().toString());
        assertTrue(strong.findViewById(R.id.icon).isEnabled());

        card.performClick();
        Intent companion = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals("com.oplus.melody.action.DEVICE_DETAIL", companion.getAction());
        assertEquals("com.oplus.melody", companion.getPackage());
        assertEquals("AA:BB:CC:00:11:22", companion.getStringExtra("device_mac_info"));

        // the headset goes away: the card leaves the page
        ContentValues off = new ContentValues();
        off.put(MyDeviceProvider.COLUMN_DEVICE_INFO,
                CardApps.BUDS.replace("\"CONNECTED\"", "\"DISCONNECTED\"").replace("\"USED\"", "\"UNUSED\""));
        Phone.app().getContentResolver().update(MyDeviceProvider.CONTENT_URI, off, "device_info LIKE ?",
                new String[]{"%Buds Pro%"});
        // Moves the clock 500 ms so the handling of the provider change can run, then waits for
        // the quickPage row to be deleted before checking that the card has left the list.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Phone.waitUntil(() -> Phone.rows("SELECT _id FROM quickPage WHERE type=14").isEmpty());
        assertNull(content(main, 14));
    }

    @Test
    public void dataUsageCard() {
        String imsi = "310260000000042";
        long now = System.currentTimeMillis();
        // The 1 GB from 40 days ago always falls before the current month, since no month is
        // longer than 31 days. Only today's 2.5 GB should count.
        MobileData.install().used(imsi, now - TimeUnit.DAYS.toMillis(40), GB).used(imsi, now, 5 * GB / 2);
        TelephonyManager telephony = Phone.app().getSystemService(TelephonyManager.class);
        ShadowTelephonyManager sim = shadowOf(telephony);
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MainActivity main = Phone.launchPastOnboarding().get();
        // the user has taken the usage access back in the system settings
        AppOpsManager appOps = Phone.app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Phone.app().getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        switchOn(main, R.string.pref_key_dashboard);

        View card = content(main, 12);
        assertTrue(card.findViewById(R.id.usage_no_permission_text).isShown());
        card.performClick();
        Intent settings = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertEquals(Phone.app().getPackageName(), settings.getStringExtra(Intent.EXTRA_PACKAGE_NAME));

        // usage access granted, still no SIM
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Phone.app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The SIM-state broadcast refreshes the card. Access is now allowed but there is still no
        // SIM, so it shows -- and No SIM card.
        simChanged();
        card = content(main, 12);
        assertEquals("--", text(card, R.id.usage_value));
        assertEquals("No SIM card", text(card, R.id.usage_type));

        // a SIM comes in: this month's mobile data of its subscriber
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId(imsi);
        // Ties subscription 1 to this TelephonyManager, whose subscriber id is imsi, and makes it
        // the default data subscription.
        sim.setTelephonyManagerForSubscriptionId(1, telephony);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        simChanged();
        card = content(main, 12);
        assertEquals("2.5", text(card, R.id.usage_value));
        assertEquals("GB", text(card, R.id.usage_units));
        assertEquals("Mobile data this month", text(card, R.id.usage_type));
    }

    @Test
    public void storageCard() {
        StorageStatsManager stats = Phone.app().getSystemService(StorageStatsManager.class);
        // 48 GB free of 128 GB leaves 80 GB used, which is 62.5 percent and is shown as 62.
        shadowOf(stats).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 48 * GB, 128 * GB);
        ComponentName files = new ComponentName("com.ixlalor.filemanager", "com.ixlalor.filemanager.FilesActivity");
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(files);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity in the file manager package so the card's click has a
        // target. The started intent must name that component.
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(files, launcher);
        MainActivity main = Phone.launchPastOnboarding().get();
        switchOn(main, R.string.pref_key_storage);

        View card = content(main, 13);
        assertEquals("Storage used", text(card, R.id.usage_type));
        assertEquals("62", text(card, R.id.usage_value));
        card.performClick();
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(files, started.getComponent());
    }

    @Test
    public void weatherCard() {
        CardApps.installWeatherApp("202406151030", "Berlin", "1001", "24", "27", "15", "Sunny", "°C", "", "true");
        MainActivity main = Phone.launchPastOnboarding().get();
        View card = content(main, 15);
        assertEquals("24°C Berlin Sunny 27° / 15°", weather(card));
        assertIcon(card.findViewById(R.id.weather_card_icon), R.drawable.ic_weather_sunny);
        assertEquals("24°C Sunny", text(main.findViewById(R.id.weather_temp)) + " " + text(main.findViewById(R.id.weather_text)));

        // the weather app reports rain at night
        CardApps.setWeather("202406152230", "Berlin", "1006", "12", "27", "11", "Rain", "°C", "", "false");
        // After settling, both the card and the header's weather_temp and weather_text views must
        // show the second report in place of the first.
        Phone.settle();
        card = content(main, 15);
        assertEquals("12°C Berlin Rain 27° / 11°", weather(card));
        assertIcon(card.findViewById(R.id.weather_card_icon), R.drawable.ic_weather_rain_night);
        assertEquals("12°C Rain", text(main.findViewById(R.id.weather_temp)) + " " + text(main.findViewById(R.id.weather_text)));
    }

    // ---- helpers

    /** Turns a card's switch on, as the settings screen does when it closes. */
    private static void switchOn(MainActivity main, int key) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the quick page sees the switch as on when it is told about the key.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(key), true).apply();
        ((ShelfApplication) Phone.app()).getQuickPage().onSettingsChanged(main, new int[]{key});
        Phone.settle();
    }

    private static void simChanged() {
        Phone.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        Phone.settle();
    }

    /** The content view of the card of this type on the page, or null. */
    private static View content(MainActivity main, int type) {
        // Settles first so pending binds and layout have run. Only attached children are scanned,
        // so a card that is not laid out reads as null. The tall h1600dp screen leaves room for
        // more cards.
        Phone.settle();
        RecyclerView list = main.findViewById(R.id.tool_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getItemViewType() == type) {
                return ((BaseViewHolder) holder).getParent();
            }
        }
        return null;
    }

    private static String text(View card, int id) {
        return text(card.findViewById(id));
    }

    private static String text(View view) {
        // A missing id fails here as an assertion instead of a NullPointerException in the cast.
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    private static String weather(View card) {
        // Joins temperature, city, description and range with single spaces, for example 24°C
        // Berlin Sunny 27° / 15°.
        return text(card, R.id.weather_card_temperature) + " " + text(card, R.id.weather_card_city) + " "
                + text(card, R.id.weather_card_description) + " " + text(card, R.id.weather_card_range);
    }

    private static void assertIcon(ImageView view, int drawable) {
        // The Robolectric shadow records the resource id a drawable was loaded from, so icons are
        // compared by resource rather than by pixels.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void assertBattery(View card, int item, int level, boolean charging) {
        View row = card.findViewById(item);
        // isShown also needs every ancestor to be visible, so a hidden battery section fails here.
        assertTrue(row.isShown());
        assertIcon(row.findViewById(R.id.im_battery), level);
        assertEquals(charging, row.findViewById(R.id.im_charger).isShown());
    }
}
