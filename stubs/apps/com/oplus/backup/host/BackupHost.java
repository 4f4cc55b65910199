// Stand-in for the phone's backup app (the maker's host program, not published). It finds an app's
// backup plugin service by the intent action com.oplus.backup.action.PLUGIN_SERVICE, reads the
// plugin config from the service's meta-data com.oplus.backup.plugin_config (an XML resource:
// <backup-plugin uniqueID backupPlugin restorePlugin/>), binds the service, offers it the config
// (onLoad) and, for the config the service takes, runs the backup or restore plugin it names
// through onCreate, onPrepare, onBackup / onRestore and onDestroy, keeping the progress the plugin
// reports and its result. Files go under <root>/ as the plugin asks for them.
package com.oplus.backup.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.BRPluginService;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupHost {
    private static final String TAG = "BackupHost";
    private static final String ACTION_PLUGIN_SERVICE = "com.oplus.backup.action.PLUGIN_SERVICE";
    private static final String META_PLUGIN_CONFIG = "com.oplus.backup.plugin_config";

    /** One backup or restore of one app: filled in as the plugin runs. */
    public static class Run implements BRPluginHandler {
        /** The bundles the plugin sent with updateProgress, in order. */
        public final List<Bundle> progress = new ArrayList<>();
        /** What onDestroy returned: the result; null until the plugin ran. */
        public Bundle result;

        @Override
        public void updateProgress(Bundle bundle) {
            progress.add(bundle);
        }
    }

    private final Context mContext;

    public BackupHost(Context context) {
        mContext = context;
    }

    /** The plugin service of the package with its config, as the package manager lists it. */
    public Intent findPluginService(String packageName) {
        Intent intent = new Intent(ACTION_PLUGIN_SERVICE).setPackage(packageName);
        List<ResolveInfo> services = mContext.getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo info : services) {
            ServiceInfo service = info.serviceInfo;
            if (service.metaData != null && service.metaData.containsKey(META_PLUGIN_CONFIG)) {
                return new Intent(ACTION_PLUGIN_SERVICE)
                        .setComponent(new ComponentName(service.packageName, service.name));
            }
        }
        return null;
    }

    /** Backs the package's data up into root; the run completes once the service is bound. */
    public Run backup(String packageName, File root) {
        return start(packageName, new BREngineConfig(root.getPath(), null), true);
    }

    /** Restores the package's data from root; the run completes once the service is bound. */
    public Run restore(String packageName, File root) {
        return start(packageName, new BREngineConfig(null, root.getPath()), false);
    }

    private Run start(String packageName, BREngineConfig engineConfig, boolean backup) {
        Run run = new Run();
        Intent intent = findPluginService(packageName);
        BRPluginConfig config = intent == null ? null : readConfig(intent.getComponent());
        if (config == null) {
            Log.w(TAG, packageName + " has no backup plugin");
            return run;
        }
        mContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                BRPluginService service = ((BRPluginService.LocalBinder) binder).getService();
                BRPluginConfig served = service.onLoad(new BRPluginConfig[]{config}, 0);
                if (served != null) {
                    drive(service, served, engineConfig, backup, run);
                }
                mContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        return run;
    }

    private static void drive(Context context, BRPluginConfig config, BREngineConfig engineConfig,
            boolean backup, Run run) {
        try {
            String name = backup ? config.getBackupPluginClass() : config.getRestorePluginClass();
            Object plugin = Class.forName(name, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
            if (backup) {
                BackupPlugin p = (BackupPlugin) plugin;
                p.onCreate(context, run, engineConfig);
                p.onPrepare(new Bundle());
                p.onBackup(new Bundle());
                run.result = p.onDestroy(new Bundle());
            } else {
                RestorePlugin p = (RestorePlugin) plugin;
                p.onCreate(context, run, engineConfig);
                p.onPrepare(new Bundle());
                p.onRestore(new Bundle());
                run.result = p.onDestroy(new Bundle());
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot run the plugin of " + config.getUniqueID() + ": " + e);
        }
    }

    /** The <backup-plugin> element of the service's config resource. */
    private BRPluginConfig readConfig(ComponentName component) {
        PackageManager pm = mContext.getPackageManager();
        try {
            ServiceInfo service = pm.getServiceInfo(component, PackageManager.GET_META_DATA);
            try (XmlResourceParser parser = service.loadXmlMetaData(pm, META_PLUGIN_CONFIG)) {
                while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG
                            && "backup-plugin".equals(parser.getName())) {
                        return new BRPluginConfig(parser.getAttributeValue(null, "uniqueID"),
                                parser.getAttributeValue(null, "backupPlugin"),
                                parser.getAttributeValue(null, "restorePlugin"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the plugin config of " + component + ": " + e);
        }
        return null;
    }
}
