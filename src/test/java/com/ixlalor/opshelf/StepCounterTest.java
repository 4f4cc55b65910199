/*
 * Robolectric tests of the step card. A service turns step-counter sensor readings into per-day
 * rows of the step_data table, the card reads today's row against a daily target, and statistics
 * views sum the rows by day, week and month. Readings are pushed through the shadow SensorManager,
 * and the service's worker looper is advanced by hand so that it writes. The card is found by
 * scanning the quick page's list for the pedometer holder. Other tests cover the card's permission
 * prompt, the target picker in quick page settings, and the four-ring display fed by a health app.
 */
package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.activities.TransparentActivity;
import com.ixlalor.opshelf.quickpage.pedometer.service.StepCounterService;
import com.ixlalor.opshelf.quickpage.pedometer.view.PedometerViewHolder;
import com.ixlalor.opshelf.quickpage.pedometer.view.StepCircleProgressView;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** The step counter card. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {
    /**
     * The provider URI of the per-day step table; inserts and updates through it reach the card
     * after a settle.
     */
    private static final Uri STEP_DATA = Uri.parse("content://com.ixlalor.opshelf/step_data");

    /**
     * The service stores the difference from a baseline reading: after a first event of 5000, an
     * event of 5120 is stored as 120 for today.
     */
    @Test
    public void countsStepsIntoStepData() {
        Sensor sensor = stepSensor();
        shelfEntryOn();
        MainActivity main = Phone.launchPastOnboarding().get();
        ServiceController<StepCounterService> service = startStepService();
        String today = today();
        // Starting the service alone creates today's row at zero.
        assertEquals(List.of("date=" + today + ",step=0"), Phone.rows("SELECT date, step FROM step_data"));

        step(sensor, 5000); // the first event after a start only sets the baseline
        step(sensor, 5120);
        saved(service);
        assertEquals(List.of("date=" + today + ",step=120"), Phone.rows("SELECT date, step FROM step_data"));
        assertEquals("120", text(main, R.id.pedometer_value));

        // Restarted (the sensor went on counting meanwhile): the saved baseline keeps those steps.
        service.destroy();
        // After the restart, the first reading of 5150 does not become a new baseline. The saved
        // baseline of 5000 is kept, so 5200 stores 200.
        service = Robolectric.buildService(StepCounterService.class).create().startCommand(0, 1);
        saved(service);
        step(sensor, 5150);
        step(sensor, 5200);
        saved(service);
        assertEquals(List.of("date=" + today + ",step=200"), Phone.rows("SELECT date, step FROM step_data"));

        // Another day begins (here: the phone moves to a time zone where the date differs): the
        // new day gets its own row, starting from zero.
        TimeZone home = TimeZone.getDefault();
        // The two candidate zones are 26 hours apart, so at least one of them has a date other
        // than today's.
        TimeZone away = TimeZone.getTimeZone("Pacific/Kiritimati"); // UTC+14, else UTC-12
        if (LocalDate.now(away.toZoneId()).toString().equals(today)) {
            away = TimeZone.getTimeZone("Etc/GMT+12");
        }
        String otherDay = LocalDate.now(away.toZoneId()).toString();
        try {
            TimeZone.setDefault(away);
            Phone.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // After the zone-change broadcast, the reading of 5230 goes to the other day's row as
            // 30, the count since 5200.
            Phone.settle();
            saved(service);
            step(sensor, 5230);
            saved(service);
        } finally {
            // Restored in finally so that a failure does not leak the changed default zone into
            // later tests.
            TimeZone.setDefault(home);
        }
        // Compared as a set because the query has no ORDER BY and the two rows may come back in
        // either order.
        assertEquals(Set.of("date=" + today + ",step=200", "date=" + otherDay + ",step=30"),
                new HashSet<>(Phone.rows("SELECT date, step FROM step_data")));
    }

    /**
     * Writing today's row straight through the provider updates the card: 250 of the default 1000
     * target shows 25, and 1500 shows 100, so progress is capped.
     */
    @Test
    public void cardShowsTodaysStepsAgainstTarget() {
        MainActivity main = Phone.launchPastOnboarding().get();
        ContentValues today = new ContentValues();
        today.put("date", today());
        today.put("step", 250);
        Phone.app().getContentResolver().insert(STEP_DATA, today);
        Phone.settle();
        assertEquals("250", text(main, R.id.pedometer_value));
        assertEquals(25, ring(main)); // of the default 1000 steps

        today.put("step", 1500);
        Phone.app().getContentResolver().update(STEP_DATA, today, "date = ?", new String[]{today()});
        Phone.settle();
        assertEquals("1500", text(main, R.id.pedometer_value));
        assertEquals(100, ring(main));
    }

    /**
     * A denied onboarding request leaves the card on its permission layout with no service
     * started. The card's allow button opens TransparentActivity, which asks with request code
     * 208. A grant then swaps in the step layout and starts StepCounterService.
     */
    @Test
    public void allowButtonAsksForPermissionAndStartsCounting() {
        shelfEntryOn();
        MainActivity main = Phone.launch().get();
        main.findViewById(R.id.onboarding_continue_bt).performClick();
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Phone.settle();
        assertEquals(View.VISIBLE, shown(main, R.id.pedometer_permission_layout));
        assertEquals(View.GONE, shown(main, R.id.layout_pedometer));
        assertNull(shadowOf(Phone.app()).getNextStartedService());

        // Cleared so that the next recorded start is the one the allow button makes.
        shadowOf(Phone.app()).clearNextStartedActivities();
        card(main).findViewById(R.id.pedometer_allow_button).performClick();
        Intent ask = shadowOf(Phone.app()).getNextStartedActivity();
        // Robolectric records the start without running it, so the dialog activity is built from
        // the recorded intent.
        TransparentActivity dialog = Robolectric.buildActivity(TransparentActivity.class, ask).setup().get();
        assertEquals(208, shadowOf(dialog).getLastRequestedPermission().requestCode);
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        dialog.onRequestPermissionsResult(208, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.settle();

        assertEquals(View.GONE, shown(main, R.id.pedometer_permission_layout));
        assertEquals(View.VISIBLE, shown(main, R.id.layout_pedometer));
        assertEquals(StepCounterService.class.getName(),
                shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * With 2500 steps the ring is full against the 1000 default. Choosing 10,000 in settings
     * stores 10000 under pedometer_preference_target_step, and after the page resumes the ring
     * reads 25.
     */
    @Test
    public void dailyTargetMovesTheRing() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        ContentValues today = new ContentValues();
        today.put("date", today());
        today.put("step", 2500);
        Phone.app().getContentResolver().insert(STEP_DATA, today);
        Phone.settle();
        assertEquals(100, ring(main.get()));

        shadowOf(Phone.app()).clearNextStartedActivities();
        card(main.get()).findViewById(R.id.layout_pedometer).performClick();
        Intent open = shadowOf(Phone.app()).getNextStartedActivity();
        // The page is stopped while settings is open and restarted afterwards, so the final checks
        // see the card's refresh on return.
        main.pause().stop();
        ActivityController<QuickPageSettingsActivity> settings =
                Robolectric.buildActivity(QuickPageSettingsActivity.class, open).setup();
        Phone.settle();
        assertTrue(checked(settings.get(), "1,000 steps"));
        row(settings.get(), "10,000 steps").performClick();
        Phone.settle();
        assertTrue(checked(settings.get(), "10,000 steps"));
        assertFalse(checked(settings.get(), "1,000 steps"));
        assertEquals(10000, PreferenceManager.getDefaultSharedPreferences(Phone.app())
                .getInt("pedometer_preference_target_step", 0));
        settings.pause().stop().destroy();

        main.restart().resume();
        Phone.settle();
        assertEquals("2500", text(main.get(), R.id.pedometer_value));
        assertEquals(25, ring(main.get()));
    }

    /**
     * An installed health app makes the page ask for consent. After consent, an hourly alarm polls
     * the app and the card switches to four value and target pairs drawn as four rings.
     */
    @Test
    public void healthAppDataShowsAsFourRings() {
        HealthApp.installHealthApp();
        MainActivity main = Phone.launchPastOnboarding().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();

        // The hourly poll: its first alarm is due at once.
        AlarmManager alarms = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm poll = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, poll.getIntervalMs());
        // Robolectric never fires alarms on its own, so the poll is fired by hand.
        shadowOf(alarms).fireAlarm(poll);
        Phone.settle();
        assertEquals(View.VISIBLE, shown(main, R.id.layout_health));
        assertEquals(List.of("6500", "/8000 steps", "25", "/30 min", "210", "/300 kcal", "9", "/12 h"),
                healthTexts(main));
        // Rings from the outside in: steps, workout, calories, activity.
        float[] sweeps = ringSweeps(card(main).findViewById(R.id.sport_progress));
        // Each expected sweep is the ratio, less a gap that differs per ring, times 360: 6500/8000
        // is 0.8125, minus 0.05 is 0.7625, which is 274.5 degrees.
        assertEquals((6500f / 8000 - 0.05f) * 360, sweeps[0], 0.1f);
        assertEquals((25f / 30 - 0.06f) * 360, sweeps[1], 0.1f);
        assertEquals((210f / 300 - 0.07f) * 360, sweeps[2], 0.1f);
        assertEquals((9f / 12 - 0.09f) * 360, sweeps[3], 0.1f);

        // The watch syncs: the card follows the health app's change.
        HealthApp.setSport(7000, 8000, 31, 30, 250, 300, 10, 12);
        Phone.waitUntil(() -> "7000".equals(text(main, R.id.step_value)));
        assertEquals(List.of("7000", "/8000 steps", "31", "/30 min", "250", "/300 kcal", "10", "/12 h"),
                healthTexts(main));

        // The watch disconnects: the card goes back to the phone's own steps.
        HealthApp.setConnected(0);
        // Disconnecting hides the four-ring layout and brings back the plain pedometer layout.
        Phone.waitUntil(() -> shown(main, R.id.layout_health) == View.GONE);
        assertEquals(View.GONE, shown(main, R.id.layout_health));
        assertEquals(View.VISIBLE, shown(main, R.id.layout_pedometer));
    }

    /**
     * Each view groups step_data rows. In day_statistic, days with zero steps are left out but
     * today's zero row stays, and first_of_year marks 1 on the first listed row and on today's
     * row. The week views sum Monday-to-Sunday or Sunday-to-Saturday spans, and month_statistic
     * sums whole months. For example, the first month's rows give 100+200+300+0+400 = 1000.
     */
    @Test
    public void statisticsViewsSumStepData() {
        Phone.launchPastOnboarding();
        String today = today();
        List<ContentValues> days = new ArrayList<>();
        String[][] data = {{"2024-06-01", "100"}, {"2024-06-02", "200"}, {"2024-06-03", "300"},
                {"2024-06-04", "0"}, {"2024-06-30", "400"}, {"2024-07-01", "500"}, {today, "0"}};
        for (String[] day : data) {
            ContentValues values = new ContentValues();
            values.put("date", day[0]);
            values.put("step", Integer.parseInt(day[1]));
            days.add(values);
        }
        Phone.app().getContentResolver().bulkInsert(STEP_DATA, days.toArray(new ContentValues[0]));

        // The zero day in the middle of the data is absent, while today's zero row is present.
        assertEquals(List.of("2024-06-01 100 1", "2024-06-02 200 0", "2024-06-03 300 0",
                "2024-06-30 400 0", "2024-07-01 500 0", today + " 0 1"),
                query("day_statistic", "date", "amount", "first_of_year"));
        // The first Monday week sums 100 and 200 into 300. Only the leading weeks are compared,
        // because later rows depend on today's date.
        assertEquals(List.of("2024-05-27 2024-06-02 300 1", "2024-06-03 2024-06-09 300 0",
                "2024-06-24 2024-06-30 400 0", "2024-07-01 2024-07-07 500 0"),
                query("week_begin_at_monday_statistic", "start_date", "end_date", "amount", "first_of_year")
                        .subList(0, 4));
        assertEquals(List.of("2024-05-26 2024-06-01 100 1", "2024-06-02 2024-06-08 500 0",
                "2024-06-30 2024-07-06 900 0"),
                query("week_begin_at_sunday_statistic", "start_date", "end_date", "amount", "first_of_year")
                        .subList(0, 3));
        // The current month's row runs from its first day to its last and is built from today, so
        // the check holds on any date.
        assertEquals(List.of("2024-06-01 2024-06-30 1000 1", "2024-07-01 2024-07-31 500 0",
                today.substring(0, 8) + "01 " + monthEnd(today) + " 0 1"),
                query("month_statistic", "start_date", "end_date", "amount", "first_of_year"));
    }

    // --- the phone and the screen ---

    /** The phone's step counter (Robolectric's sensor service). */
    private static Sensor stepSensor() {
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before launch so that the service finds a step counter when it
        // starts.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /** The sensor reports its running count since boot. */
    private static void step(Sensor sensor, int count) {
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        // The value sent is the running total, so the service has to subtract its baseline to get
        // the day's steps.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{count}).setTimestamp(System.nanoTime()).build());
    }

    /** The shelf entry switch of the settings is on (it gates the step service). */
    private static void shelfEntryOn() {
        // commit rather than apply, so the value is written before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
                .putBoolean("quick_page_shelf_entry", true).commit();
    }

    /** The system runs the service the app asked to start in the foreground. */
    private static ServiceController<StepCounterService> startStepService() {
        // Takes the start request the app made; Robolectric records it without creating the
        // service, so the test builds the service from that intent.
        Intent start = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), start.getComponent().getClassName());
        ServiceController<StepCounterService> service =
                Robolectric.buildService(StepCounterService.class, start).create().startCommand(0, 1);
        saved(service);
        return service;
    }

    /** Lets the service's worker write what it has counted (one second after the last step). */
    private static void saved(ServiceController<StepCounterService> service) {
        // Idling the worker thread's looper for one second runs its delayed write, and settle then
        // lets the main thread pick up the change.
        shadowOf(service.get().mWorkThread.getLooper()).idleFor(Duration.ofSeconds(1));
        Phone.settle();
    }

    private static String today() {
        // Uses the default zone, so it has to be read before a test changes that zone.
        return LocalDate.now().toString();
    }

    private static String monthEnd(String date) {
        LocalDate day = LocalDate.parse(date);
        return day.withDayOfMonth(day.lengthOfMonth()).toString();
    }

    /**
     * Reads a provider view with the given columns, sorted by the first one, and joins each row's
     * values with spaces; the cursor is closed on exit.
     */
    private static List<String> query(String view, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = Phone.app().getContentResolver().query(
                Uri.parse("content://com.ixlalor.opshelf/" + view), columns, null, null, columns[0])) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : " ").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The step card as the page shows it now (the list's current holder of it). */
    private static View card(Activity main) {
        // Looks holders up by adapter position; rows that are not laid out give null, which the
        // instanceof test rejects, so the card must be on screen.
        RecyclerView list = main.findViewById(R.id.tool_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof PedometerViewHolder) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no step card");
    }

    private static String text(Activity main, int id) {
        return ((TextView) card(main).findViewById(id)).getText().toString();
    }

    private static int shown(Activity main, int id) {
        return card(main).findViewById(id).getVisibility();
    }

    /**
     * Progress is a percentage of the target, as 250 of 1000 giving 25 shows.
     */
    private static int ring(Activity main) {
        return ((StepCircleProgressView) card(main).findViewById(R.id.pedometer_progress)).getProgress();
    }

    private static List<String> healthTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.step_value, R.id.step_target_value, R.id.workout_value,
                R.id.workout_target_value, R.id.calorie_value, R.id.calorie_target_value,
                R.id.activity_value, R.id.activity_target_value}) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    /** The progress arcs the four-ring view draws, in its ring order (each ring draws two arcs). */
    private static float[] ringSweeps(View rings) {
        // Draws into an offscreen bitmap the size of the view so the shadow canvas records every
        // arc; index 2*i takes the first arc of ring i's pair.
        Canvas canvas = new Canvas(Bitmap.createBitmap(rings.getWidth(), rings.getHeight(),
                Bitmap.Config.ARGB_8888));
        rings.draw(canvas);
        float[] sweeps = new float[4];
        for (int i = 0; i < 4; i++) {
            sweeps[i] = shadowOf(canvas).getDrawnArc(2 * i).sweepAngle;
        }
        return sweeps;
    }

    /** The list row of a settings screen that shows this title. */
    private static View row(Activity activity, String title) {
        // Climbs from the matching text view up to the direct child of the RecyclerView, which is
        // the whole clickable row.
        View view = find(activity.getWindow().getDecorView(), title);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The first Checkable found inside the row decides whether that option is selected.
     */
    private static boolean checked(Activity activity, String title) {
        return ((android.widget.Checkable) find(row(activity, title), android.widget.Checkable.class))
                .isChecked();
    }

    /**
     * Depth-first search: a String matches a TextView with exactly that text and a Class matches
     * any instance of it. It returns the first hit in child order, or null.
     */
    private static View find(View view, Object what) {
        if (what instanceof String ? view instanceof TextView && what.equals(((TextView) view).getText().toString())
                : ((Class<?>) what).isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
