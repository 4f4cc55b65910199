// Stand-in for the backup host app's SDK class com.oplus.backup.sdk.common.host.BREngineConfig (the
// maker's backup SDK is not published): the folders the host backs up into and restores from.
package com.oplus.backup.sdk.common.host;

public class BREngineConfig {
    private final String mBackupRootPath;
    private final String mRestoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        mBackupRootPath = backupRootPath;
        mRestoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return mBackupRootPath;
    }

    public String getRestoreRootPath() {
        return mRestoreRootPath;
    }
}
