// Stand-in for the backup host app's SDK class com.oplus.backup.sdk.common.plugin.BRPluginConfig
// (the maker's backup SDK is not published): the config of one backup/restore plugin, known to the
// host by its unique id, with the class names of the plugins the host runs for it.
package com.oplus.backup.sdk.common.plugin;

public class BRPluginConfig {
    private final String mUniqueID;
    private final String mBackupPluginClass;
    private final String mRestorePluginClass;

    public BRPluginConfig(String uniqueID, String backupPluginClass, String restorePluginClass) {
        mUniqueID = uniqueID;
        mBackupPluginClass = backupPluginClass;
        mRestorePluginClass = restorePluginClass;
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    /** The class of the BackupPlugin the host runs for this config. */
    public String getBackupPluginClass() {
        return mBackupPluginClass;
    }

    /** The class of the RestorePlugin the host runs for this config. */
    public String getRestorePluginClass() {
        return mRestorePluginClass;
    }
}
