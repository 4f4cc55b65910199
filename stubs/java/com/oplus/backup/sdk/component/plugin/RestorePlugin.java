// Stand-in for the backup host app's SDK class com.oplus.backup.sdk.component.plugin.RestorePlugin
// (the maker's backup SDK is not published): the base of a plugin that the host drives through
// onCreate, onPrepare, onRestore and onDestroy, and that reads files under the host's restore root.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.FileDescriptor;

public abstract class RestorePlugin {
    private final PluginFiles mFiles = new PluginFiles();
    private BREngineConfig mBREngineConfig;

    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig engineConfig) {
        mBREngineConfig = engineConfig;
        mFiles.reset();
    }

    public abstract Bundle onPrepare(Bundle input);

    public abstract Bundle onPreview(Bundle input);

    public abstract void onRestore(Bundle input);

    public abstract void onPause(Bundle input);

    public abstract void onContinue(Bundle input);

    public abstract void onCancel(Bundle input);

    public abstract Bundle onDestroy(Bundle input);

    public BREngineConfig getBREngineConfig() {
        return mBREngineConfig;
    }

    /**
     * The file at the absolute path open for reading; null when it does not exist or cannot be
     * read.
     */
    public FileDescriptor getFileDescriptor(String path) {
        return mFiles.openForRead(path);
    }
}
