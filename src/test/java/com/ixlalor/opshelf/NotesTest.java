/*
 * Drives the quick page's notes card through its UI under Robolectric and checks the rows it
 * stores in quickPage. @Before launches past onboarding. The helpers then find a card by its
 * visible text, tap it to start the note sheet activity, fill the showing dialog's title and
 * content, and press button3, while notes() reads note rows straight from the database. Reminders
 * are checked through the AlarmManager shadow and the notification they fire. The JobsRun shadow
 * records enqueued job work so a test can run it after a boot broadcast. Removing and resizing
 * reuse QuickPageEditTest's long-press helpers once its activity field is pointed here.
 */
package com.ixlalor.opshelf;

import static com.ixlalor.opshelf.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.memo.MemoReminderIntentService;
import com.ixlalor.opshelf.quickpage.memo.ui.MemoDailogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The notes card: write, edit, remind, notify, remove, resize, reboot. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Replaced when a test relaunches or opens the page from a notification; card() searches
     * whichever activity it holds.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = Phone.launchPastOnboarding().get();
    }

    @Test
    public void writeNote() {
        MemoDailogActivity sheet = open(card("New note"));
        type(sheet, "Shop", "");
        // With empty content the save button is disabled; the click after it must save nothing,
        // which the count of 1 later confirms.
        assertFalse(button(sheet, android.R.id.button3).isEnabled());
        click(sheet, android.R.id.button3); // an empty note is not saved
        type(sheet, "Shop", "milk and eggs");
        click(sheet, android.R.id.button3);
        assertTrue(Screen.texts(main).contains("\"milk and eggs\""));
        assertEquals(1, notes().size());
        // the same note again: refused with a warning
        sheet = open(card("New note"));
        type(sheet, "Shop", "milk and eggs");
        click(sheet, android.R.id.button3);
        assertEquals(Phone.app().getString(R.string.shelf_memo_exist_warning_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notes().size());
        main.finish();
        // Onboarding is not repeated here, because the first launch already completed it.
        main = Phone.launch().get(); // and after a restart, down the page
        RecyclerView list = main.findViewById(R.id.tool_list);
        Phone.waitUntil(() -> list.getAdapter() != null); // the page binds on the worker's answer
        // Scrolling to the last item gets the note's card laid out, so its text can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Screen.of(main), Screen.texts(main).contains("\"Shop\"\n\"milk and eggs\""));
    }

    @Test
    public void editNote() {
        write("Shop", "milk", null);
        // The first comma-separated field is the row's _id as Phone.rows prints it; the later
        // assertion uses it to show the edit updated this row instead of inserting a new one.
        String id = notes().get(0).split(",")[0];
        MemoDailogActivity sheet = open(card("milk"));
        assertEquals("Shop", ((EditText) sheetView(sheet).findViewById(R.id.memo_dailog_title)).getText().toString());
        assertEquals("milk", ((EditText) sheetView(sheet).findViewById(R.id.memo_dailog_content)).getText().toString());
        type(sheet, "Shop", "bread");
        click(sheet, android.R.id.button3);
        assertTrue(Screen.texts(main).contains("\"bread\""));
        assertFalse(Screen.texts(main).contains("\"milk\""));
        // A saved edit without a reminder stores reminderTime=0, unlike the -1 of a new note.
        assertEquals(Collections.singletonList(id + ",component=Shop,content=bread,reminderTime=0"), notes());
    }

    @Test
    public void sheetTappedAwayLeavesNoteAlone() {
        write("", "milk", null);
        MemoDailogActivity sheet = open(card("milk"));
        // Tapping outside dismisses the bottom sheet without saving, so the note keeps its text
        // and reminderTime=-1.
        click(sheet, com.google.android.material.R.id.touch_outside);
        write("", "bread", null);
        assertEquals(2, notes().size());
        assertTrue(notes().get(0).endsWith("content=milk,reminderTime=-1"));
    }

    @Test
    public void setReminder() {
        Calendar at = tomorrowAt(9, 30);
        String shown = new SimpleDateFormat("MMM dd, hh:mm aaa").format(at.getTime());
        MemoDailogActivity sheet = compose("Call", "the dentist", at);
        assertEquals(shown, ((TextView) sheetView(sheet).findViewById(R.id.memo_dailog_chip)).getText().toString());
        click(sheet, android.R.id.button3);
        // reminderTime holds the chosen moment in epoch milliseconds.
        assertTrue(notes().get(0).endsWith(",component=Call,content=the dentist,reminderTime=" + at.getTimeInMillis()));
        // Exactly this alarm is due at that moment, and its PendingIntent carries the notify
        // action and the note's text.
        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.ixlalor.shelf.NOTIFY_REMINDER", fire.getAction());
        assertEquals("the dentist", fire.getStringExtra("reminder_content"));
        assertTrue(Screen.texts(main).contains(shown)); // and the card shows it
    }

    @Test
    public void reminderNotification() throws Exception {
        write("Call", "the dentist", tomorrowAt(9, 30));
        for (int i = 0; i < 4; i++) {
            write("", "note " + i, null); // pushes the reminder's card down the page
        }
        // Sending the alarm's PendingIntent stands for the alarm firing.
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        Phone.settle();
        NotificationManager nm = Phone.app().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("shelf", n.getChannelId());
        // The channel exists only because the reminder created it.
        NotificationChannel channel = nm.getNotificationChannel("shelf"); // the reminder made it
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("Shelf", Phone.app().getString(R.string.app_name)); // the build linked the resources
        assertEquals("Reminder: Call", shadowOf(n).getContentText().toString());
        // the tap opens the page, scrolled to the note
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Opening MainActivity with the notification's own intent, as a tap would.
        main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Phone.settle();
        View card = card("the dentist");
        View list = main.findViewById(R.id.tool_list);
        int[] c = new int[2];
        int[] l = new int[2];
        card.getLocationInWindow(c);
        list.getLocationInWindow(l);
        // The card's vertical span lies inside the list's, so the page scrolled to the note.
        assertTrue(c[1] >= l[1] && c[1] + card.getHeight() <= l[1] + list.getHeight());
    }

    @Test
    public void removeAndResizeNote() {
        write("", "keep", null);
        write("", "drop", tomorrowAt(9, 30));
        // QuickPageEditTest's helpers act on its static activity, so it is pointed at this page
        // first.
        QuickPageEditTest.activity = main;
        View drop = card("drop");
        QuickPageEditTest.longPress(drop, QuickPageEditTest.center(drop));
        QuickPageEditTest.option("Remove");
        assertFalse(Screen.texts(main).contains("\"drop\""));
        assertEquals(1, notes().size());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty()); // its reminder is cancelled
        View keep = card("keep");
        int wide = keep.getWidth();
        QuickPageEditTest.longPress(keep, QuickPageEditTest.center(keep));
        QuickPageEditTest.option("Fold to 2x2");
        // Folding to 2x2 at least halves the card's width.
        assertTrue(card("keep").getWidth() * 2 <= wide);
        assertEquals("[card_size=2*2]", Phone.rows("SELECT card_size FROM quickPage WHERE content='keep'").toString());
    }

    @Test
    @Config(shadows = JobsRun.class)
    public void rebootReschedules() {
        Calendar at = tomorrowAt(8, 0);
        // A reminder five minutes in the past, to show that boot reschedules only future ones.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -5);
        write("", "past", past);
        write("", "future", at);
        alarms().cancelAll(); // a reboot drops the alarms
        // The boot broadcast is sent to the app's own package only.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Phone.app().getPackageName()));
        Phone.settle();
        // Job 10000 must be pending for MemoReminderIntentService; running it handles the enqueued
        // work.
        JobsRun.run(10000, MemoReminderIntentService.class);
        List<ScheduledAlarm> alarms = shadowOf(alarms()).getScheduledAlarms();
        // A single alarm, for the future note; the past reminder is not set again.
        assertEquals(1, alarms.size());
        assertEquals(at.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
        assertEquals("future", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("reminder_content"));
    }

    /** The phone's job scheduler, which hands a job's work to its service when the job runs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobsRun extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the work recorded by the shadow survives until run() clears it.
         */
        private static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Recorded before super so that run() can replay it; super keeps the job pending in
            // the shadow.
            WORK.add(work);
            return super.enqueue(job, work);
        }

        /** Runs the pending job: its service handles each work item enqueued for it. */
        static void run(int jobId, Class<? extends JobIntentService> service) {
            JobInfo job = Phone.app().getSystemService(JobScheduler.class).getPendingJob(jobId);
            assertEquals(service.getName(), job.getService().getClassName());
            // The service is only created, not bound; its work is fed in by hand below.
            JobIntentService s = Robolectric.buildService(service).create().get();
            try {
                // onHandleWork is a protected member of JobIntentService, so it is found on that
                // class; invoking it reaches the subclass's override.
                Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                for (JobWorkItem work : WORK) {
                    // Each recorded item is handled in the order it was enqueued.
                    handle.invoke(s, work.getIntent());
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Cleared so that a later run does not replay the same work.
            WORK.clear();
            Phone.settle();
        }
    }

    // ---- the user's hands

    private static Calendar tomorrowAt(int hour, int minute) {
        // Tomorrow at hour:minute with zero seconds and milliseconds, because the pickers set only
        // hour and minute. At 14:05:33.120 on the 3rd, tomorrowAt(9, 30) gives 09:30:00.000 on the
        // 4th, the same milliseconds the note and alarm should hold.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static AlarmManager alarms() {
        return Phone.app().getSystemService(AlarmManager.class);
    }

    /** The saved notes in shelf.db. */
    private static List<String> notes() {
        // Rows with empty content are left out, and ordering by _id puts the oldest note first.
        return Phone.rows("SELECT _id, component, content, reminderTime FROM quickPage WHERE type=4 AND content<>'' ORDER BY _id");
    }

    /** Writes a note from the "New note" card: title, text and, when given, its reminder; saves. */
    private MemoDailogActivity write(String title, String text, Calendar at) {
        MemoDailogActivity sheet = compose(title, text, at);
        click(sheet, android.R.id.button3);
        return sheet;
    }

    private MemoDailogActivity compose(String title, String text, Calendar at) {
        MemoDailogActivity sheet = open(card("New note"));
        type(sheet, title, text);
        if (at != null) {
            // The chip opens the date picker; the first button3 confirms the date and opens the
            // time picker, and the second confirms the time.
            click(sheet, R.id.memo_dailog_chip);
            ((DatePicker) sheetView(sheet).findViewById(R.id.datePicker))
                    .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
            click(sheet, android.R.id.button3);
            // sheetView is called again here because the time picker is now the showing dialog.
            TimePicker time = sheetView(sheet).findViewById(R.id.timePicker);
            time.setHour(at.get(Calendar.HOUR_OF_DAY));
            time.setMinute(at.get(Calendar.MINUTE));
            click(sheet, android.R.id.button3);
        }
        return sheet;
    }

    /** The card view (the clickable ancestor) of the visible text. */
    private View card(String text) {
        // find returns null when no view shows the text, which the assertion reports with a
        // description of the screen.
        View v = find(main.getWindow().getDecorView(), text);
        assertNotNull("no card shows " + text + "\n" + Screen.of(main), v);
        // Climbs from the text view to its first clickable ancestor, the view that takes the tap.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the card and runs the note sheet it starts. */
    private MemoDailogActivity open(View card) {
        card.performClick();
        // Robolectric records the started activity rather than running it, so the sheet is built
        // from the recorded intent.
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MemoDailogActivity.class.getName(), started.getComponent().getClassName());
        MemoDailogActivity sheet = Robolectric.buildActivity(MemoDailogActivity.class, started).setup().get();
        Phone.settle();
        return sheet;
    }

    /** The sheet shown last. */
    private static View sheetView(FragmentActivity activity) {
        View shown = null;
        // All fragments are checked; when several dialogs show, the last one found wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        assertNotNull("no sheet shows", shown);
        return shown;
    }

    private static View button(FragmentActivity activity, int id) {
        return sheetView(activity).findViewById(id);
    }

    private static void type(FragmentActivity activity, String title, String text) {
        View sheet = sheetView(activity);
        ((EditText) sheet.findViewById(R.id.memo_dailog_title)).setText(title);
        ((EditText) sheet.findViewById(R.id.memo_dailog_content)).setText(text);
    }

    private static void click(FragmentActivity activity, int id) {
        // The click must be handled by a listener, or the test fails here.
        assertTrue(button(activity, id).performClick());
        Phone.settle();
    }
}
