/*
 * Runs the shelf's backup and restore through the backup app's host and checks both the written
 * files and the restored page. makeShelf() gives the user data the tests check: a greeting, a
 * note, the tool box's card size and today's steps. restoreIntoFreshApp() snapshots the page text
 * and the quickPage rows, backs up, wipes and restarts the app with restartProcess(true),
 * restores, waits for the restore to kill the process, then restarts without wiping and compares
 * both snapshots. The Signals shadow lets that kill be observed while the JVM keeps running.
 */
package com.ixlalor.opshelf;

import static com.ixlalor.opshelf.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.database.ShelfSqliteHelper;
import com.ixlalor.opshelf.quickpage.memo.ui.MemoDailogActivity;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;
import com.oplus.backup.host.BackupHost;

import net.ixlalor.launcher.backup.BackUpProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

/** Backup and restore of the shelf, and the import from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.Signals.class)
public class BackupTest {
    /** The kernel's signals: a process sent SIGKILL counts as killed (the JVM goes on). */
    @Implements(Process.class)
    public static class Signals extends ShadowProcess {
        /**
         * Only SIGNAL_KILL is passed on, to ShadowProcess.killProcess, which records the pid for
         * wasKilled(); every other signal is dropped.
         */
        @Implementation
        protected static void sendSignal(int pid, int signal) {
            if (signal == Process.SIGNAL_KILL) {
                killProcess(pid);
            }
        }
    }

    private static final String PKG = "com.ixlalor.opshelf";
    /** The quick page rows in their order, with what a restore brings back. */
    private static final String ROWS = "SELECT type, size, content, component, reminderTime, reminderId, cardId,"
            + " cardChannelToken, cardTag, restored, profileId, card_size FROM quickPage ORDER BY card_position";

    @Test
    public void backup() throws Exception {
        makeShelf();
        File root = new File(Phone.app().getDataDir().getParentFile(), "Backup");
        BackupHost.Run run = BackupApps.installBackupApp().backup(PKG, root);
        Phone.settle();
        // One progress bundle with max_count and completed_count both 1: the shelf reports a
        // single item, finished.
        assertEquals("[Bundle[{max_count=1, completed_count=1}]]", run.progress.toString());
        assertEquals(1, run.result.getInt("br_result"));
        // Each file checked below holds a piece of makeShelf()'s data: the greeting in the prefs,
        // the note's content and title, and the 2500 steps under today's date.
        File dir = new File(root, "Layout/AssistantScreen");
        assertTrue(read(dir, "opshelfPrefs.xml").contains("prefs_string_key=\"pref_welcome_title\" prefs_string_value=\"Morning, Ann\""));
        assertTrue(read(dir, "assistantSettings.xml").contains("card_content=\"milk and eggs\""));
        assertTrue(read(dir, "opshelf_note.xml").contains("<opshelf_note card_content=\"milk and eggs\" card_component=\"Shop\""));
        assertTrue(read(dir, "steps.xml").contains("<opshelf_step_data date=\"" + LocalDate.now() + "\" step=\"2500\" />"));
        assertTrue(new File(dir, "exp_match_backup_xml").exists());
    }

    @Test
    public void restoreIntoFreshApp() throws InterruptedException {
        ActivityController<MainActivity> main = makeShelf();
        String page = wholePage(main.get());
        String rows = Phone.rows(ROWS).toString();
        BackupHost host = BackupApps.installBackupApp();
        File root = new File(Phone.app().getDataDir().getParentFile(), "Backup");
        host.backup(PKG, root);
        Phone.settle();

        main.pause().stop().destroy();
        restartProcess(true);
        // A wiped app shows its default greeting, which confirms the restore below starts from
        // empty data.
        assertTrue(Screen.texts(Phone.launchPastOnboarding().get()).contains("\"Hello\""));
        BackupHost.Run run = host.restore(PKG, root);
        Phone.settle();
        assertEquals(1, run.result.getInt("br_result"));
        // The kill may come after settle() returns, so this polls wasKilled every 20 ms for up to
        // 5 s of wall-clock time.
        long deadline = System.currentTimeMillis() + 5000;
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("the process restarts", ShadowProcess.wasKilled(Process.myPid()));

        // Restarts without wiping, as after the kill, and compares against the snapshots taken
        // before the backup; ROWS is ordered by card_position, so a restore that reorders cards
        // fails as well.
        restartProcess(false);
        MainActivity again = Phone.launch().get();
        assertEquals(page, wholePage(again));
        assertEquals(rows, Phone.rows(ROWS).toString());
    }

    @Test
    @Config(application = BackupApps.PhoneWithLauncher.class)
    public void importsLauncherOnFirstStart() {
        // PhoneWithLauncher installs the launcher before the shelf's onCreate, so the import has
        // run by the first launch.
        MainActivity main = Phone.launchPastOnboarding().get();
        String page = wholePage(main);
        // STEPS_TODAY is a number, joined to an empty string to compare as text; the quotes and
        // trailing newline make each value match a whole text as Screen.texts lists it, not part
        // of a longer one.
        for (String shown : new String[]{BackUpProvider.GREETING, "" + BackUpProvider.STEPS_TODAY, BackUpProvider.CARD_NOTE,
                BackUpProvider.QUICK_PAGE_NOTE}) {
            assertTrue(page, page.contains("\"" + shown + "\"\n"));
        }
        // The tool box list holds just the launcher's package, stored as a JSON array string.
        assertEquals("[\"" + BackUpProvider.PACKAGE + "\"]", PreferenceManager.getDefaultSharedPreferences(Phone.app())
                .getString("toolbox_package_items", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Phone.app()).getBoolean("launcher_restore_done", false));
    }

    // ---- the user's shelf: a note, a greeting, steps

    private static ActivityController<MainActivity> makeShelf() {
        ToolBoxTest.installApps(); // the tool box's apps: its card keeps its size
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        // Tapping the greeting asks for the settings activity by intent; Robolectric doesn't start
        // it, so it is built here from the next started intent.
        main.get().findViewById(R.id.welcome_title).performClick();
        ActivityController<QuickPageSettingsActivity> settings = Robolectric.buildActivity(
                QuickPageSettingsActivity.class, shadowOf(Phone.app()).getNextStartedActivity()).setup();
        // Stops the main activity as the system would once settings covers it, so the later
        // restart() is a valid lifecycle step.
        main.pause().stop();
        Phone.settle();
        // The greeting editor is the dialog of the first showing DialogFragment; its centre button
        // saves the text.
        COUIBottomSheetDialog editor = (COUIBottomSheetDialog) dialog(settings.get());
        ((EditText) editor.findViewById(android.R.id.edit)).setText("Morning, Ann");
        editor.getCenterButton().performClick();
        Phone.settle();
        // Back closes settings; settings pause, main restart and resume, then settings stop and
        // destroy follow the order Android uses when returning to the previous activity.
        settings.get().onBackPressed();
        settings.pause();
        main.restart().resume();
        settings.stop().destroy();
        Phone.settle();

        // The note sheet opens by intent as settings did; its title and content are the values
        // backup() finds in opshelf_note.xml.
        tapText(main.get(), "New note");
        MemoDailogActivity sheet = Robolectric.buildActivity(MemoDailogActivity.class,
                shadowOf(Phone.app()).getNextStartedActivity()).setup().get();
        Phone.settle();
        View note = dialog(sheet).getWindow().getDecorView();
        ((EditText) note.findViewById(R.id.memo_dailog_title)).setText("Shop");
        ((EditText) note.findViewById(R.id.memo_dailog_content)).setText("milk and eggs");
        note.findViewById(android.R.id.button3).performClick();
        Phone.settle();

        ContentValues today = new ContentValues(); // as the step counter saves them
        today.put("date", LocalDate.now().toString());
        today.put("step", 2500);
        Phone.app().getContentResolver().insert(Uri.parse("content://" + PKG + "/step_data"), today);
        Phone.settle();
        return main;
    }

    /**
     * The app's process ends and the system starts it again; with wipe, the app's data is cleared
     * before (a new phone, or the app reinstalled).
     */
    private static void restartProcess(boolean wipe) {
        if (wipe) {
            // Closes the shared SQLite helper first, so deleting its files does not leave it
            // holding an open database.
            ShelfSqliteHelper.sInstance.close();
            for (String db : Phone.app().databaseList()) {
                Phone.app().deleteDatabase(db);
            }
            for (File prefs : new File(Phone.app().getDataDir(), "shared_prefs").listFiles()) {
                // Clears each prefs file through an editor rather than deleting it, because
                // Android caches SharedPreferences in memory per process and a deleted file would
                // still read back its old values.
                Phone.app().getSharedPreferences(prefs.getName().replace(".xml", ""), 0).edit().clear().commit();
            }
        }
        // Drops the content providers and observers Robolectric had registered, as a new process
        // starts without them, before onCreate runs the app's startup again.
        ShadowContentResolver.reset();
        Phone.app().onCreate();
        Phone.settle();
    }

    /** The texts the page shows at its top and, scrolled down, at its end. */
    private static String wholePage(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.tool_list);
        list.scrollToPosition(0);
        Phone.settle();
        String top = Screen.texts(main);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Phone.settle();
        return top + Screen.texts(main);
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    private static android.app.Dialog dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no dialog shows");
    }

    private static void tapText(MainActivity main, String text) {
        View v = find(main.getWindow().getDecorView(), text);
        assertTrue(Screen.of(main), v != null);
        // The matched view may not handle clicks itself, so this climbs to its nearest clickable
        // ancestor.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
