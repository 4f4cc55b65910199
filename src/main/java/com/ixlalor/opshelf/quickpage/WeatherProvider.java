/*
 * Reads current weather from another app's content provider, turns the first row of the returned
 * cursor into a WeatherData, hands it to every subscribed callback and mirrors it into the default
 * SharedPreferences. registerContentObserver watches the provider URI and posts one query to the
 * "Weather_TaskWorker" worker right away; each later change notification from WeatherObserver
 * posts another query there. Every query runs queryWeatherInformation, which passes the cursor to
 * processWeatherInformation. Callbacks live in a copy-on-write list, so a dispatch in progress is
 * not disturbed when a callback subscribes or the list is cleared. Querying and registering both
 * stop early when the weather package is not installed.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Provider supplies the weather information.
 */
public class WeatherProvider {

    private static final String TAG = "WeatherProvider";

    /**
     * Created by the first getInstance call; the constructor is public too, so other instances can
     * exist besides this one.
     */
    public static WeatherProvider sInstance;

    /**
     * Used for the package check, the content resolver query and the default SharedPreferences;
     * getInstance keeps only the context of its first caller.
     */
    public Context mContext;

    /**
     * Null until registerContentObserver creates it and reset to null by
     * unregisterContentObserver, so a later registration builds a new observer.
     */
    public WeatherObserver mObserver;

    /**
     * Copy-on-write, so the dispatch loop in processWeatherInformation iterates a snapshot while
     * other threads subscribe or unregister clears the list.
     */
    public CopyOnWriteArrayList<IWeatherCallback> mCallbacks;

    /**
     * The same URI is queried and observed, and the observer also gets changes to descendant URIs.
     */
    public final Uri WEATHER_CONTENT_URI = Uri.parse("content://com.ixlalor.weather.ContentProvider/data");

    /**
     * Synchronized so two concurrent first calls cannot build two instances; the context passed to
     * later calls is ignored.
     */
    public static synchronized WeatherProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherProvider(context);
        }
        return sInstance;
    }

    public WeatherProvider(Context context) {
        mContext = context;
        mCallbacks = new CopyOnWriteArrayList<>();
        Log.d(TAG, "mCallbacks:" + mCallbacks.hashCode());
    }

    /**
     * The enumeration of the data type of weather.
     */
    public enum WEATHER_TYPE {
        /**
         * Provider codes 1001 to 1019 map to a day icon and a night icon; several types share
         * icons, for example SLEET, FLURRY and SNOW all use the snow pair.
         */
        SUNNY(1001, R.drawable.ic_weather_sunny, R.drawable.ic_weather_sunny_night),
        SUNNY_INTERVALS(1002, R.drawable.ic_weather_cloudy, R.drawable.ic_weather_cloudy_night),
        CLOUDY(1003, R.drawable.ic_weather_cloudy, R.drawable.ic_weather_cloudy_night),
        OVERCAST(1004, R.drawable.ic_weather_overcast, R.drawable.ic_weather_overcast_night),
        DRIZZLE(1005, R.drawable.ic_weather_light_rain, R.drawable.ic_weather_light_rain_night),
        RAIN(1006, R.drawable.ic_weather_rain, R.drawable.ic_weather_rain_night),
        SHOWER(1007, R.drawable.ic_weather_shower, R.drawable.ic_weather_shower_night),
        DOWNPOUR(1008, R.drawable.ic_weather_downdrop, R.drawable.ic_weather_downdrop_night),
        RAINSTORM(1009, R.drawable.ic_weather_rain_storm, R.drawable.ic_weather_rain_storm_night),
        SLEET(1010, R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_night),
        FLURRY(1011, R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_night),
        SNOW(1012, R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_night),
        SNOWSTORM(1013, R.drawable.ic_weather_hail, R.drawable.ic_weather_hail_night),
        HAIL(1014, R.drawable.ic_weather_hail, R.drawable.ic_weather_hail_night),
        THUNDERSHOWER(1015, R.drawable.ic_weather_thunder_storm, R.drawable.ic_weather_thunder_storm_night),
        SANDSTORM(1016, R.drawable.ic_weather_sandstorm, R.drawable.ic_weather_sandstorm_night),
        FOG(1017, R.drawable.ic_weather_fog, R.drawable.ic_weather_fog_night),
        HURRICANE(1018, R.drawable.ic_weather_hurricane, R.drawable.ic_weather_hurricane_night),
        HAZE(1019, R.drawable.ic_weather_haze, R.drawable.ic_weather_haze_night),
        NONE(9999, R.drawable.ic_weather_unknown, R.drawable.ic_weather_unknown);

        public int weatherCode;
        public int iconId;
        public int nightIconId;

        /**
         * IntRange is a lint hint only and is not checked at run time.
         */
        WEATHER_TYPE(@IntRange(from = 1000, to = 9999) int code, @DrawableRes int iconId, @DrawableRes int nightIconId) {
            this.weatherCode = code;
            this.iconId = iconId;
            this.nightIconId = nightIconId;
        }

        @Override
        public String toString() {
            // Returns the numeric code, so the log lines in getWeather show a code such as 1006
            // rather than RAIN.
            return String.valueOf(weatherCode);
        }

        /**
         * Get the weather type from the given weather code.
         * @param weatherCode The weather code
         * @return the corresponding type of weather, or NONE if the code is unknown
         */
        public static WEATHER_TYPE getWeather(int weatherCode) {
            // Linear scan over the constants; codes are unique, so at most one matches. For
            // example 1006 gives RAIN, while 42 falls through to NONE (9999).
            for (WEATHER_TYPE type : values()) {
                if (type.weatherCode == weatherCode) {
                    Log.d(TAG, "get weather: " + type);
                    return type;
                }
            }
            Log.d(TAG, "get weather: " + NONE);
            return NONE;
        }
    }

    /**
     * The data collection of weather.
     */
    public static class WeatherData {
        // timestamp
        public long timestamp;

        // the city which fetched the weather
        public String cityName;

        // the weather code
        public int weatherCode;

        // the human readable description of the weather
        public String weatherName;

        // the unit degrees of the temperature
        public int temperature;

        // temperature high
        public int temperatureHigh;

        // temperature low
        public int temperatureLow;

        // the unit of the temperature
        public String temperatureUnit;

        // the flag indicates if the data is fetched at actual day
        public boolean isDay;

        /**
         * Placeholder values: code 9999 matches NONE, and -99 marks each temperature as unset.
         */
        public WeatherData() {
            timestamp = 0;
            cityName = "";
            weatherCode = 9999;
            weatherName = "N/A";
            temperature = -99;
            temperatureHigh = -99;
            temperatureLow = -99;
            temperatureUnit = "˚C";
            isDay = true;
        }

        @NonNull
        @Override
        public String toString() {
            // cityName is left out of this string.
            return "[timestamp] " + timestamp +
                    "; [weatherCode] " + weatherCode +
                    "; [weatherName] " + weatherName +
                    "; [temperature] " + temperature +
                    "; [temperatureHigh] " + temperatureHigh +
                    "; [temperatureLow] " + temperatureLow +
                    "; [temperatureUnit] " + temperatureUnit +
                    "; [isDay] " + isDay + "; ";
        }
    }

    /**
     * The columns of the weather data from the Cursor.
     */
    public enum WEATHER_COLUMNS {
        /**
         * Each index is a cursor column position and does not follow declaration order:
         * WEATHER_NAME reads column 6 while TEMP reads column 3, column 8 is never read, and
         * IS_DAY at index 9 needs a tenth column.
         */
        TIMESTAMP(0),
        CITY_NAME(1),
        WEATHER_CODE(2),
        WEATHER_NAME(6),
        TEMP(3),
        TEMP_HIGH(4),
        TEMP_LOW(5),
        TEMP_UNIT(7),
        IS_DAY(9);

        public int index;

        WEATHER_COLUMNS(int index) {
            this.index = index;
        }
    }

    /**
     * The callback receives the changes of the weather.
     */
    public interface IWeatherCallback {
        void onWeatherUpdated(@Nullable WeatherData data);
    }

    /**
     * Process the cursor to extract the weather info.
     *
     * @param cursor the cursor contains the weather info.
     */
    public final void processWeatherInformation(Cursor cursor) {
        if (cursor == null) {
            Log.e(TAG, "cannot get weather information by querying content resolver");
            return;
        }

        // There are 9 constants but the highest index is 9, so a 9-column cursor passes this check
        // and still lacks IS_DAY; the guard before the IS_DAY read handles that case.
        final int actualColumns = cursor.getColumnCount();
        final int expectedColumns = WEATHER_COLUMNS.values().length;
        // The mismatch is only logged, and processing goes on with whatever columns exist.
        if (actualColumns < expectedColumns) {
            Log.e(TAG, "the column count is not met the spec, contact OPWeather owner.");
            Log.e(TAG, "expected columns: " + expectedColumns + ", actual columns: " + actualColumns);
        }

        WeatherData data = null;
        // Only the first row is read. With no rows, data stays null, so callbacks receive null and
        // the cached preference values are removed.
        if (cursor.moveToFirst()) {
            data = new WeatherData();
            try {
                // 根据各个字段的游标索引获取对应的数据
                String timestamp = cursor.getString(WEATHER_COLUMNS.TIMESTAMP.index);
                String cityName = cursor.getString(WEATHER_COLUMNS.CITY_NAME.index);
                String weatherCodeStr = cursor.getString(WEATHER_COLUMNS.WEATHER_CODE.index);
                String weatherName = cursor.getString(WEATHER_COLUMNS.WEATHER_NAME.index);
                String temp = cursor.getString(WEATHER_COLUMNS.TEMP.index);
                String tempHigh = cursor.getString(WEATHER_COLUMNS.TEMP_HIGH.index);
                String tempLow = cursor.getString(WEATHER_COLUMNS.TEMP_LOW.index);
                String tempUnit = cursor.getString(WEATHER_COLUMNS.TEMP_UNIT.index);
                // Optional column: when it is absent or empty, the data counts as daytime.
                String isDay = null;
                if (cursor.getColumnCount() > WEATHER_COLUMNS.IS_DAY.index) {
                    isDay = cursor.getString(WEATHER_COLUMNS.IS_DAY.index);
                }
                Log.d(TAG, "[Raw Weather Data] " +
                        "timestamp: " + timestamp + ", " +
                        "code: " + weatherCodeStr + ", " +
                        "name: " + weatherName + ", " +
                        "temp: " + temp + ", " +
                        "high: " + tempHigh + ", " +
                        "low: " + tempLow + ", " +
                        "unit: " + tempUnit + ", " +
                        "day: " + isDay);

                // Twelve digits of year, month, day, hour (kk runs 1 to 24) and minute, read in
                // the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmm", Locale.getDefault());
                // Stored in seconds since the epoch; a null or malformed string ends in the catch
                // below.
                data.timestamp = sdf.parse(timestamp).getTime() / 1000L;
                data.cityName = cityName;
                // A code with no matching type is stored as 9999 through NONE; non-numeric text
                // throws NumberFormatException.
                data.weatherCode = WEATHER_TYPE.getWeather(Integer.parseInt(weatherCodeStr)).weatherCode;
                data.weatherName = weatherName;
                data.temperature = Integer.parseInt(temp);
                data.temperatureHigh = Integer.parseInt(tempHigh);
                data.temperatureLow = Integer.parseInt(tempLow);
                data.temperatureUnit = tempUnit;
                // Null or empty counts as day; "true" in any letter case gives true, and any other
                // text, such as "1", gives false.
                data.isDay = TextUtils.isEmpty(isDay) || Boolean.parseBoolean(isDay);
            } catch (IllegalStateException e) {
                Log.e(TAG, "invalid Cursor data: " + e);
                return;
            } catch (NullPointerException | NumberFormatException | ParseException e) {
                Log.e(TAG, "got unexpected weather data: " + e);
                return;
            } finally {
                // Runs on every exit from this branch, including both early returns; data was
                // created before the try, so the log call has an object to print.
                cursor.close();
                Log.d(TAG, data.toString());
            }
        } else {
            // A cursor with no rows is closed here, since the finally block above only covers the
            // non-empty branch.
            cursor.close();
        }

        // 由provider 将获取的数据传递出去，需要的地方监听已获取天气数据则对其做处理即可
        // 批量调用，然后调用对应的接口回调
        Log.d(TAG, "push the weather information to the callbacks");
        // Callbacks run on the thread that called processWeatherInformation, in subscription
        // order; null entries are skipped.
        for (IWeatherCallback cb : mCallbacks) {
            if (cb == null) {
                Log.d(TAG, "updateWeatherCallbacks callback = null " );
                continue;
            }
            cb.onWeatherUpdated(data);
        }

        // 把天气数据放到了PreferenceManager中，利用SharedPreferences的键值对存储数据
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The sync time gets a random offset of up to two minutes.
        Random r = new Random(System.currentTimeMillis());
        // The random offset is 0 to 119999 ms, so the stored value is a time up to two minutes
        // after now, not the moment of this sync.
        long nextSyncTimestamp = System.currentTimeMillis() + r.nextInt(2 * 60 * 1000);
        // weather_timestamp is in seconds, while weather_last_sync_timestamp is in milliseconds;
        // apply writes asynchronously.
        if (null != data) {
            sp.edit()
                    .putLong("weather_timestamp", data.timestamp)
                    .putString("weather_city", data.cityName)
                    .putInt("weather_code", data.weatherCode)
                    .putString("weather_description", data.weatherName)
                    .putInt("weather_temp", data.temperature)
                    .putInt("weather_temp_high", data.temperatureHigh)
                    .putInt("weather_temp_low", data.temperatureLow)
                    .putString("weather_temp_unit", data.temperatureUnit)
                    .putBoolean("weather_day", data.isDay)
                    .putLong("weather_last_sync_timestamp", nextSyncTimestamp)
                    .apply();
        } else {
            // Removes every cached field so readers see no stale weather, but still records the
            // sync time.
            sp.edit()
                    .remove("weather_timestamp")
                    .remove("weather_city")
                    .remove("weather_code")
                    .remove("weather_description")
                    .remove("weather_temp")
                    .remove("weather_temp_high")
                    .remove("weather_temp_low")
                    .remove("weather_temp_unit")
                    .remove("weather_day")
                    .putLong("weather_last_sync_timestamp", nextSyncTimestamp)
                    .apply();
        }

        Log.d(TAG, "Update time:" + nextSyncTimestamp);
    }

    /**
     * 用于查询天气信息，查询结果交给 processWeatherInformation 处理，
     * 处理后通过回调函数的方法传递出去
     */
    public void queryWeatherInformation() {
        // Returns without calling callbacks or touching preferences.
        if (!Utilities.isPackageInstalled(mContext, "net.ixlalor.weather")) {
            Log.w(TAG, "the weather application is not installed, stop querying...");
            return;
        }
        // A null cursor from query is handled at the start of processWeatherInformation.
        try {
            //通过一个ContentResolver对一个 WEATHER_CONTENT_URI 数据集进行查询，获取返回的Cursor对象
            //获取到Cursor后调用processWeatherInformation()方法对该Cursor进行处理
            processWeatherInformation(mContext
                    .getContentResolver()
                    .query(WEATHER_CONTENT_URI, null, null, null, null));
        } catch (IllegalStateException e) {
            Log.e(TAG, "query weather database failed.", e);
        }
    }

    /**
     * Builds the observer once and reuses it on later calls until it is unregistered.
     */
    public void registerContentObserver(ContentResolver cr) {
        if (!Utilities.isPackageInstalled(mContext, "net.ixlalor.weather")) {
            Log.w(TAG, "the weather application is not installed");
            return;
        }
        if (mObserver == null) {
            //@回调函数 - 天气变化回调
            mObserver = new WeatherObserver();
        }

        Utilities.showCallStack(TAG, 10);
        Log.d(TAG, "registerContentObserver receiver = " + mObserver);
        Log.d(TAG, "registerContentObserver mContext = " + mContext);
        Log.d(TAG, "registerContentObserver obj = " + this);

        // If the provider refuses registration, the catch skips the initial query as well, but
        // mObserver keeps the observer that was created.
        try {
            cr.registerContentObserver(WEATHER_CONTENT_URI, true, mObserver);
            //注册后立即通过TaskWorker执行一次 queryWeatherInformation()
            TaskWorkerManager
                    .get()
                    .getTaskWorker("Weather_TaskWorker")
                    .post(this::queryWeatherInformation);
        } catch (SecurityException error) {
            Log.e(TAG, "register with Weather provider failed: " + error);
        }
    }

    /**
     * Clears all callbacks even when no observer is registered, so subscribers must subscribe
     * again after a new registration.
     */
    public void unregisterContentObserver(ContentResolver cr) {
        mCallbacks.clear();
        if (mObserver != null) {
            Utilities.showCallStack(TAG, 10);
            Log.d(TAG, "unregisterContentObserver mContext = " + mContext);
            Log.d(TAG, "unregisterContentObserver receiver = " + mObserver);
            Log.d(TAG, "unregisterContentObserver obj = " + this);
            cr.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }


    /**
     * 监听天气数据的变化，数据有更新则在onChange中重新查询
     */
    public class WeatherObserver extends ContentObserver {
        public WeatherObserver() {
            // The no-argument Handler binds to the looper of the creating thread, which must have
            // one, and onChange is delivered on that thread.
            super(new Handler());
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange");
            //通过TaskWorkerManager得到TaskWorker对象，由TaskWorker执行 queryWeatherInformation()
            TaskWorkerManager
                    .get()
                    .getTaskWorker("Weather_TaskWorker")
                    .post(WeatherProvider.this::queryWeatherInformation);
        }
    }

    /**
     * 用于将 IWeatherCallback 注册到 mCallbacks
     * mCallbacks用于在 processWeatherInformation 中批量调用IWeatherCallback
     */
    public void subscribeCallback(@NonNull IWeatherCallback cb) {
        // contains and remove use equals, so an equal callback is moved to the end of the list
        // instead of being added twice.
        Log.i(TAG, "subscribe new weather callback: " + cb.getClass().getSimpleName());
        if (mCallbacks.contains(cb)) {
            Log.d(TAG, "the callback is existed, remove the old one");
            mCallbacks.remove(cb);
        }
        mCallbacks.add(cb);
    }
}
