// Stand-in for the backup host app's SDK type com.oplus.backup.sdk.component.BRPluginHandler (the
// maker's backup SDK is not published): the host's side of a running plugin, which receives its
// progress.
package com.oplus.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    /**
     * Progress of the plugin, written with {@link com.oplus.backup.sdk.host.listener.ProgressHelper}.
     */
    void updateProgress(Bundle progress);
}
