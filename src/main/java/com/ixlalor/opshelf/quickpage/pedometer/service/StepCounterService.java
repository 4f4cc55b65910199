/*
 * Counts today's steps in a foreground service from the hardware step counter and stores them per
 * date through the step content provider. Sensor callbacks arrive on the main thread and turn each
 * raw reading into an increment against a baseline reading; each increment raises mTodayStep and
 * schedules a debounced save on a dedicated worker thread. That thread does every provider read
 * and write, and maybeDateChanged there creates today's row and reloads both counts whenever the
 * formatted date differs from mToday. A main-thread timer set just past midnight, plus time and
 * timezone broadcasts, post a day-change message so rollover and the notification refresh happen
 * even without new steps.
 */
package com.ixlalor.opshelf.quickpage.pedometer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.database.ShelfContract;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.util.NotificationUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StepCounterService extends Service implements SensorEventListener {

    public static final String TAG = StepCounterService.class.getSimpleName();

    private static final int SERVICE_ID = 10001;

    private static final int MSG_INIT = 1;
    private static final int MSG_SET_OFFSET = 2;
    private static final int MSG_DAY_CHANGE = 3;

    /**
     * mTodayStep is the in-memory count for mToday; mTodayStepInDB is the value last written or
     * loaded, and a save is skipped while the two are equal.
     */
    public int mTodayStep = 0;
    public int mTodayStepInDB = 0;
    public String mToday;
    public HandlerThread mWorkThread;
    public Handler mWorkThreadHandler;

    public SharedPreferences mPrefs;

    public ContentObserver mStepContentObserver;
    public BroadcastReceiver mDateChangeReceiver;
    public SensorManager mSensorManager;

    /**
     * mBootStartStep is the raw sensor reading taken as baseline and mPreIncrement the steps
     * already counted since then, so each new increment is (reading - baseline) - mPreIncrement.
     */
    public int mBootStartStep = 0;
    public int mPreIncrement = 0;
    public boolean mHasInitBootStartStep;

    public final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs handleDayChanged, which posts this same runnable again for the next midnight, forming a
     * daily chain on the main handler.
     */
    public final Runnable mDayWatcher = this::handleDayChanged;

    /**
     * Serialises init, saves and date rollover on the worker looper, so provider access never
     * overlaps itself.
     */
    public class WorkThreadHandler extends Handler {
        public WorkThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean success = false;
            switch (msg.what) {
                case MSG_INIT:
                    // Loads mToday and today's stored count before the listener is registered, so
                    // the first increments add onto the database value rather than zero.
                    maybeDateChanged();
                    Log.i(TAG, "+++registerStepCounter");
                    if (mSensorManager == null) {
                        Log.w(TAG, "registerStepCounter return, mSensorManager == null!");
                    } else {
                        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                        if (sensor == null) {
                            Log.w(TAG, "registerStepCounter return, default sensor is null!");
                        } else {
                            // Registered without a handler, so onSensorChanged runs on the main
                            // thread while the counts are also rewritten here on the worker
                            // thread.
                            mSensorManager.registerListener(StepCounterService.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                            Log.i(TAG, "---registerStepCounter");
                        }
                    }
                    mUiHandler.post(StepCounterService.this::updateNotificationOnInit);
                    break;
                case MSG_SET_OFFSET:
                    // arg1 carries the raw sensor reading at the moment the save was scheduled; it
                    // becomes the stored offset only if the update succeeds.
                    int steps = msg.arg1;
                    // Every branch calls maybeDateChanged, because scheduling a save cancels any
                    // pending day-change message.
                    if (mTodayStep <= 0) {
                        maybeDateChanged();
                        Log.d(TAG, "handleSaveByThread return, mTodayStep invalid!");
                        return;
                    } else if (mTodayStep == mTodayStepInDB) {
                        maybeDateChanged();
                        Log.d(TAG, "handleSaveByThread return, mTodayStep no changed");
                        return;
                    } else {
                        String date = mToday;
                        int step = mTodayStep;
                        Log.d(TAG, "updateStep updateStep date = " + date + ", step = " + step);

                        ContentValues values = new ContentValues();
                        values.put("date", date);
                        values.put("step", step);
                        Uri uri_data = ShelfContract.StepStore.StepData.getContentUri();
                        String where = "date = '" + date + "'";
                        // Only updates the existing row for this date; if maybeDateChanged never
                        // inserted it, zero rows change and success stays false.
                        success = getContentResolver().update(uri_data, values, where, null) > 0;

                        Log.d(TAG, "handleSaveByThread success = " + success);
                        mUiHandler.post(StepCounterService.this::updateNotificationOnSave);

                        // Only update when the save succeeded
                        if (success) {
                            // Storing the raw reading with its date lets a restart on the same day
                            // start its baseline from this value; see onSensorChanged.
                            setLastStepSaveOffset(steps, mToday);
                            mTodayStepInDB = step;
                        }
                        maybeDateChanged();
                    }
                    break;
                case MSG_DAY_CHANGE:
                    Log.d(TAG, "DAY_CHANGE - handleMessage what = MSG_DAY_CHANGE");
                    maybeDateChanged();
                    mUiHandler.post(() -> updateNotification(mTodayStep));
                    break;
                default:
                    Log.d(TAG, "WorkThreadHandler Unhandled message");
                    break;
            }
        }
    }

    public final BroadcastReceiver mTimeChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent only changes the logged text; the timer is rescheduled either way.
            String action = (intent != null) ? intent.getAction() : "Empty_Action";
            Log.d(TAG, "DAY_CHANGE - onReceive = " + action);
            handleDayChanged();
        }
    };

    /**
     * Posts a change on the given URI, passing the observer as the originator of that change.
     */
    public final void notifyContentObserver(Context mContext, Uri uri, ContentObserver observer) {
        mContext.getContentResolver().notifyChange(uri, observer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind intent = " + intent);
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rebuilds the notification so strings and colours resolved from resources follow the new
        // configuration.
        updateNotification(mTodayStep);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Create looper thread
        mWorkThread = new HandlerThread("StepCounterThread");
        mWorkThread.start();

        // The handler must exist before the content observer below, which delivers onChange on
        // this handler's thread.
        mWorkThreadHandler = new WorkThreadHandler(mWorkThread.getLooper());

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        if (getContentResolver() != null) {
            // listen to step restore
            mStepContentObserver = new ContentObserver(mWorkThreadHandler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    if (uri != null) {
                        final String path = uri.getLastPathSegment();
                        if (path.equalsIgnoreCase("restore")) {
                            // update to db value
                            int stored = queryStep(mToday);
                            synchronized (StepCounterService.this) {
                                mTodayStepInDB = stored;
                                mTodayStep = stored;
                            }
                        }
                    }
                }
            };
            // notifyForDescendants is true, so changes on URIs below the step URI, such as one
            // ending in restore, reach the observer.
            getApplicationContext().getContentResolver().registerContentObserver(
                    ShelfContract.StepStore.StepData.getContentUri(),
                    true,
                    mStepContentObserver);
            final ContentObserver observer = mStepContentObserver;
            if (mDateChangeReceiver != null) {
                unregisterDateChangeReceiver();
            }
            mDateChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri uri = ShelfContract.StepStore.StepData.getContentUri();
                    notifyContentObserver(getApplicationContext(), uri, observer);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            registerReceiver(mDateChangeReceiver, filter);
        }

        IntentFilter intf = new IntentFilter();
        // The midnight delay is computed from the wall clock, so a clock or timezone change must
        // reschedule it.
        intf.addAction(Intent.ACTION_TIME_CHANGED);
        intf.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeChanged, intf);
        // Avoids queueing a second init if one is already pending.
        if (!mWorkThreadHandler.hasMessages(MSG_INIT)) {
            Message msg = mWorkThreadHandler.obtainMessage(MSG_INIT);
            mWorkThreadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        try {
            unregisterReceiver(mTimeChanged);
        } catch (Exception e) {
            Log.e(TAG, "stopPedometerService, stop error, reason = " + e);
        }

        // Drops the midnight watcher and any queued notification updates so none run after the
        // service is gone.
        mUiHandler.removeCallbacksAndMessages(null);

        Log.i(TAG, "+++unregisterStepCounter");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            Log.i(TAG, "---unregisterStepCounter");
        }

        if (mStepContentObserver != null) {
            final ContentObserver observer = mStepContentObserver;
            getApplicationContext().getContentResolver().unregisterContentObserver(observer);
        }

        if (mDateChangeReceiver != null) {
            unregisterReceiver(mDateChangeReceiver);
            mDateChangeReceiver = null;
        }

        // quitSafely finishes messages already due, but a save still waiting on its one-second
        // delay is not delivered.
        mWorkThread.quitSafely();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(TAG, "+++onSensorChanged sensorStep, event=" + event + ", type=" + Arrays.toString(event.values));
        Sensor sensor;
        if (event == null || (sensor=event.sensor) == null || sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            Log.e(TAG, "onSensorChanged return, event == null || event.sensor == null || nt.sensor.getType() != Sensor.TYPE_STEP_COUNTER");
            return;
        }

        if (event.values.length <= 0) {
            Log.e(TAG, "onSensorChanged return, sensor has no count value !");
            return;
        }

        // The step counter reports a cumulative float total since boot; only the first value is
        // read.
        int sensorStep = (int) event.values[0];
        Log.d(TAG, "onSensorChanged sensorStep = "+sensorStep+" mBootStartStep = "+mBootStartStep
                +" mPreIncrement = "+mPreIncrement);
        // The first event, or a reading of zero, sets a new baseline instead of counting steps, so
        // the steps in that event itself are not added.
        if (!mHasInitBootStartStep || sensorStep == 0) {
            String today = Utilities.generateFormatDate(System.currentTimeMillis());
            if (mPrefs.contains("pref_last_step_save_offset")
                    && TextUtils.equals(today,
                    mPrefs.getString("pref_last_step_save_offset_date", ""))) {
                // Example: an offset of 1000 saved today and a reading of 1200 give baseline 1000,
                // so the next reading of 1210 adds 210, covering steps taken while nothing was
                // listening; after a reboot the smaller reading wins.
                sensorStep = Math.min(sensorStep, mPrefs.getInt("pref_last_step_save_offset", 0));
            }
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("pref_last_step_save_offset", sensorStep);
            editor.putString("pref_last_step_save_offset_date", today);
            // commit writes synchronously on the main thread before the baseline is used.
            editor.commit();
            mHasInitBootStartStep = true;
            mBootStartStep = sensorStep;
            mPreIncrement = 0;
        } else {
            // Example: baseline 500, readings 510 then 525 give deltas 10 and then 25 - 10 = 15.
            int delta = (int) (sensorStep - mBootStartStep) - mPreIncrement;
            Log.d(TAG, "onSensorChanged delta = "+delta);
            if (delta < 1) {
                return;
            }
            if (delta > 0) {
                // Synchronised because maybeDateChanged and the restore observer replace
                // mTodayStep from the worker thread.
                synchronized (this) {
                    mTodayStep = mTodayStep + delta;
                }
                mPreIncrement += delta;
                int bootStartStep = sensorStep;

                // mark pending work
                mWorkThreadHandler.removeMessages(MSG_DAY_CHANGE);
                mWorkThreadHandler.removeMessages(MSG_SET_OFFSET);
                Message msg = mWorkThreadHandler.obtainMessage(MSG_SET_OFFSET);
                msg.arg1 = bootStartStep;
                mWorkThreadHandler.sendMessageDelayed(msg, 1000);
                Log.d(TAG, "------------------ startSave ---- delta:"+delta+ " mTodayStep:"+mTodayStep);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i(TAG, "onStartCommand action = " + intent.getAction());
        }
        NotificationUtil.Companion.createNotificationChannel(this,
                NotificationManager.IMPORTANCE_LOW);
        // Must run promptly after startForegroundService; the count shown is zero until the init
        // message has loaded it.
        startForeground(SERVICE_ID, getNotification(mTodayStep));

        Log.d(TAG, "DAY_CHANGE - onStartCommand");
        if (mWorkThreadHandler != null) {
            // Sends a day-change message and replaces any existing midnight watcher, so repeated
            // start commands leave only one scheduled.
            handleDayChanged();
        }
        // A sticky restart delivers a null intent, which is why the intent is checked before
        // logging.
        return START_STICKY;
    }

    private void updateNotificationOnInit() {
        updateNotification(mTodayStep);
    }

    private void updateNotificationOnSave() {
        updateNotification(mTodayStep);
    }

    public final void updateNotification(int steps) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // Reusing SERVICE_ID replaces the foreground notification instead of adding another one.
        notificationManager.notify(SERVICE_ID, getNotification(steps));
    }

    public final Notification getNotification(int steps) {
        Log.d(TAG, "steps: " + steps + " mTodayStep:" + mTodayStep + " mToday:" + mToday);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_UPDATE_CURRENT keeps one pending intent for this request code and refreshes its
        // extras on each rebuild.
        PendingIntent piLaunchMainActivity = PendingIntent.getActivity(
                this, 10001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // steps
        String notificationText = steps + " " + getString(R.string.quickpage_steps);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                NotificationUtil.Companion.getCHANNEL_ID())
                .setContentTitle(notificationText)
                .setSmallIcon(R.drawable.ic_shelf_step_count)
                .setColor(getColor(R.color.op_colorAccent))
                .setContentText(getString(R.string.step_counter_notification_text))
                .setContentIntent(piLaunchMainActivity)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        return builder.build();
    }

    public final void unregisterDateChangeReceiver() {
        if (mDateChangeReceiver != null) {
            unregisterReceiver(mDateChangeReceiver);
            mDateChangeReceiver = null;
        }
    }

    public final void handleDayChanged() {
        Log.d(TAG, "DAY_CHANGE - handleDayChanged");

        // handle pending events first
        mWorkThreadHandler.removeMessages(MSG_DAY_CHANGE);
        // Removing first keeps at most one day-change message queued.
        mWorkThreadHandler.sendEmptyMessage(MSG_DAY_CHANGE);

        Calendar calendar = Calendar.getInstance();
        // Targets tomorrow at 00:00:00.100 local time.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Adding 100 milliseconds to make sure we hit the next day.
        calendar.set(Calendar.MILLISECOND, 100);

        // Example: at 23:30:00.000 the delay is 30 minutes plus 100 ms, i.e. 1,800,100 ms.
        long watchTime = calendar.getTimeInMillis() - System.currentTimeMillis();
        // Remove existing runnables first
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler.postDelayed(mDayWatcher, watchTime);

        Log.d(TAG, "DAY_CHANGE - addWatcher watchTime = "
                + watchTime + " remaining hours = " + TimeUnit.MILLISECONDS.toHours(watchTime));

    }

    /**
     * Returns 0 for an empty or null date, -1 when no row matches or the query throws, otherwise
     * the step column of the first matching row.
     */
    public final int queryStep(final String date) {
        if (TextUtils.isEmpty(date)) {
            Log.e(TAG, "queryStep param error !");
            return 0;
        }

        int step = -1;
        Cursor cursor = null;
        try {
            String where = "date = '" + date + "'";
            cursor = getContentResolver().query(
                    ShelfContract.StepStore.StepData.getContentUri(),
                    null, where, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("step");
                step = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryStep error = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "queryStep date = " + date + ", step = " + step);
        return step;
    }

    @SuppressLint("CommitPrefEdits")
    public final boolean setLastStepSaveOffset(int step, String date) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("pref_last_step_save_offset", step);
        editor.putString("pref_last_step_save_offset_date", date);
        return editor.commit();
    }

    public final void maybeDateChanged() {
        String today = Utilities.generateFormatDate(System.currentTimeMillis());
        // While mToday is null the comparison is false, so the first call always initialises the
        // date and counts.
        if (today.equalsIgnoreCase(mToday)) {
            // date not changed
            Log.d(TAG, "maybeDateChanged returnt, date not changed");
            return;
        }

        // record new date
        mToday = today;

        // add new date record to database first
        String date = mToday;
        int step = queryStep(date);
        // -1 means no row (or a failed query), so a zero-step row is inserted for the new date.
        if (step != -1) {
            Log.d(TAG, "Data already added");
        } else {
            Log.d(TAG, "insertStep insert date = " + date + ", step = 0");
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("step", 0);
            Uri uri_data = ShelfContract.StepStore.StepData.getContentUri();
            getContentResolver().insert(uri_data, values);
        }

        // reset mTodayStep
        int stored = queryStep(mToday);
        synchronized (this) {
            mTodayStepInDB = stored;
            mTodayStep = stored;
        }

        Log.d(TAG, "maybeDateChanged mToday = " + mToday);
    }

}
