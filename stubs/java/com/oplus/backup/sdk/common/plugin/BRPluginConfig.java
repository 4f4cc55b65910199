// Stand-in for the backup host app's SDK class com.oplus.backup.sdk.common.plugin.BRPluginConfig
// (the maker's backup SDK is not published): the config of one backup/restore plugin, known to the
// host by its unique id.
package com.oplus.backup.sdk.common.plugin;

public class BRPluginConfig {
    private final String mUniqueID;

    public BRPluginConfig(String uniqueID) {
        mUniqueID = uniqueID;
    }

    public String getUniqueID() {
        return mUniqueID;
    }
}
