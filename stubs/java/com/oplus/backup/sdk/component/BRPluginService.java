// Stand-in for the backup host app's SDK class com.oplus.backup.sdk.component.BRPluginService (the
// maker's backup SDK is not published). What the app calls: the service the host binds to and its
// onLoad(configs, flag), which picks the plugin config this app serves; LocalBinder is for the
// stand-in host (stubs/apps), which binds it in this process.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oplus.backup.sdk.common.plugin.BRPluginConfig;

public abstract class BRPluginService extends Service {

    /**
     * The host offers the plugin configs it knows; the service returns the one it serves, or null
     * when it serves none of them.
     */
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int flag) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * A host in the same process reaches the service through this binder.
     */
    public class LocalBinder extends Binder {
        public BRPluginService getService() {
            return BRPluginService.this;
        }
    }
}
