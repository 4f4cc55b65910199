package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Process;

import com.ixlalor.opshelf.br.OpShelfBRPluginService;
import com.oplus.backup.host.BackupHost;

import net.ixlalor.launcher.backup.BackUpProvider;

import org.robolectric.Robolectric;

/**
 * The phone's backup app (stand-in {@link BackupHost}) and the launcher app with its backup
 * provider (stand-in {@link BackUpProvider}), as a phone has them.
 */
public final class BackupApps {
    private BackupApps() {
    }

    /**
     * The backup app, with the binding to the shelf's plugin service that the system makes when
     * it binds the service.
     */
    public static BackupHost installBackupApp() {
        Application app = Phone.app();
        BackupHost host = new BackupHost(app);
        Intent intent = host.findPluginService(app.getPackageName());
        OpShelfBRPluginService service = Robolectric.buildService(OpShelfBRPluginService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return host;
    }

    /** The shelf on a phone whose launcher is installed before the shelf first starts. */
    public static class PhoneWithLauncher extends InstalledShelfApplication {
        @Override
        public void onCreate() {
            installLauncher();
            super.onCreate();
        }
    }

    /** The launcher, whose backup provider holds its old quick page for the shelf to import. */
    public static void installLauncher() {
        Phone.installPackage(BackUpProvider.PACKAGE);
        shadowOf(Phone.app().getSystemService(LauncherApps.class)).addEnabledPackage(Process.myUserHandle(), BackUpProvider.PACKAGE);
        Robolectric.setupContentProvider(BackUpProvider.class, BackUpProvider.AUTHORITY);
    }
}
