package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.ixlalor.opshelf.activities.MainActivity;
import com.oplus.backup.host.BackupHost;

import net.ixlalor.launcher.backup.BackUpProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

/** Backup and restore of the shelf, and the import from the launcher (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void backup() throws Exception {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        ContentValues today = new ContentValues();
        today.put("date", LocalDate.now().toString());
        today.put("step", 2500);
        Phone.app().getContentResolver().insert(Uri.parse("content://com.ixlalor.opshelf/step_data"), today);
        Phone.settle();
        System.out.println(Screen.texts(main.get()));
        System.out.println(Phone.rows("SELECT * FROM quickPage"));
        File root = new File(Phone.app().getDataDir().getParentFile(), "Backup");
        BackupHost.Run run = BackupApps.installBackupApp().backup(Phone.app().getPackageName(), root);
        Phone.settle();
        System.out.println("prepared " + run.prepared + " progress " + run.progress + " result " + run.result);
        for (File f : new File(root, "Layout/AssistantScreen").listFiles()) {
            System.out.println("== " + f + "\n" + new String(Files.readAllBytes(f.toPath())));
        }
    }

    @Test
    public void launcherImport() {
        BackupApps.installLauncher();
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        System.out.println(Screen.texts(main.get()));
        System.out.println(Phone.rows("SELECT * FROM quickPage"));
        System.out.println(Phone.rows("SELECT * FROM step_data"));
    }
}
