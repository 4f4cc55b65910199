package com.ixlalor.opshelf;

import android.content.ContentValues;

import com.oplus.melody.devicecard.MyDeviceProvider;

import net.ixlalor.weather.WeatherDataProvider;

import org.robolectric.Robolectric;

/**
 * The other apps whose data the headset and weather cards show (stand-ins in stubs/), installed as
 * a phone has them, with data in them: two headsets and today's weather.
 */
public final class CardApps {
    /** A noise-cancelling headset of a supported model, connected and in use. */
    public static final String BUDS = "{\"name\":\"Buds Pro\",\"macAddress\":\"AA:BB:CC:00:11:22\","
            + "\"modelId\":\"060C14\",\"isSupportNoiseCanceling\":true,\"useState\":\"USED\","
            + "\"mConnectState\":\"CONNECTED\",\"batteryInfoList\":["
            + "{\"batteryType\":\"LEFT\",\"value\":80},{\"batteryType\":\"RIGHT\",\"value\":30,\"charge\":true},"
            + "{\"batteryType\":\"BOX\",\"value\":100}],\"shortcuts\":["
            + "{\"shortcutId\":\"1\",\"state\":0,\"shortcutName\":\"Off\",\"action\":\"com.oplus.melody.action.NOISE_CONTROL\",\"extra\":\"close\"},"
            + "{\"shortcutId\":\"2\",\"state\":0,\"shortcutName\":\"Transparency\",\"action\":\"com.oplus.melody.action.NOISE_CONTROL\",\"extra\":\"transparency\"},"
            + "{\"shortcutId\":\"3\",\"state\":1,\"shortcutName\":\"Smart\",\"action\":\"com.oplus.melody.action.NOISE_CONTROL\",\"extra\":\"weak\"},"
            + "{\"shortcutId\":\"4\",\"state\":0,\"shortcutName\":\"Max\",\"action\":\"com.oplus.melody.action.NOISE_CONTROL\",\"extra\":\"strong\"}],"
            + "\"actionMenuList\":[{\"mMenuActionType\":\"activity\",\"mMenuIntentAction\":\"com.oplus.melody.action.DEVICE_DETAIL\","
            + "\"mMenuIntentPackage\":\"com.oplus.melody\"}]}";
    /** A second headset the card does not show: a model without noise cancelling. */
    public static final String EARPHONES = "{\"name\":\"Neck Band\",\"macAddress\":\"AA:BB:CC:33:44:55\","
            + "\"modelId\":\"051A02\",\"isSupportNoiseCanceling\":false,\"useState\":\"UNUSED\","
            + "\"mConnectState\":\"CONNECTED\",\"batteryInfoList\":[{\"batteryType\":\"LEFT\",\"value\":55}]}";

    private CardApps() {
    }

    /** The headset app with both headsets, and the weather app with a sunny day in Berlin. */
    public static void install() {
        installHeadsetApp(BUDS, EARPHONES);
        installWeatherApp("202406151030", "Berlin", "1001", "24", "27", "15", "Sunny", "°C", "", "true");
    }

    /** The headset companion app and its device-card provider, holding one row per device JSON. */
    public static void installHeadsetApp(String... devices) {
        Phone.installPackage("com.oplus.melody");
        Robolectric.setupContentProvider(MyDeviceProvider.class, MyDeviceProvider.AUTHORITY);
        for (String device : devices) {
            ContentValues values = new ContentValues();
            values.put(MyDeviceProvider.COLUMN_DEVICE_INFO, device);
            Phone.app().getContentResolver().insert(MyDeviceProvider.CONTENT_URI, values);
        }
    }

    /** The weather app and its provider, holding the current weather (columns as the provider lists). */
    public static void installWeatherApp(String... weather) {
        Phone.installPackage("net.ixlalor.weather");
        Robolectric.setupContentProvider(WeatherDataProvider.class, WeatherDataProvider.AUTHORITY);
        setWeather(weather);
    }

    /** The weather app reports new weather. */
    public static void setWeather(String... weather) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < weather.length; i++) {
            values.put(WeatherDataProvider.COLUMNS[i], weather[i]);
        }
        Phone.app().getContentResolver().insert(WeatherDataProvider.CONTENT_URI, values);
    }
}
