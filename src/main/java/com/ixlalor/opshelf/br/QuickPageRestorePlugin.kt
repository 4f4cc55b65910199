/*
 * Drives the restore of the assistant screen's backed-up data through the backup SDK's restore
 * plugin lifecycle. onCreate keeps the context and handler. onPrepare finds the backup folder
 * under the engine's restore root and builds the list of four sub-plugins. onRestore opens each
 * sub-plugin's file and streams it into that sub-plugin's restore. onCancel and onContinue toggle
 * a flag that stops the loop between sub-plugins and decides the result onDestroy reports, and
 * onDestroy then schedules this process to kill itself half a second later.
 */
package com.ixlalor.opshelf.br

import android.content.Context
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.br.brplugin.OPSportsPreferenceBRPlugin
import com.ixlalor.opshelf.br.brplugin.QuickPagePrefsBRPlugin
import com.ixlalor.opshelf.br.brplugin.QuickPageQuickPageBRPlugin
import com.ixlalor.opshelf.br.brplugin.StepDataPlugin
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask

class QuickPageRestorePlugin : RestorePlugin() {
    /**
     * Filled by onPrepare with four sub-plugins in a fixed order; onRestore feeds each one its own
     * file, and resetAssistantScreenProcess uses the list's size to decide whether a restart is
     * needed.
     */
    val mBRPluginList = ArrayList<OpShelfBRPlugin>()
    var mContext: Context? = null
    /**
     * Set by onCancel and cleared by onCreate and onContinue. onRestore checks it before each
     * sub-plugin, so a sub-plugin that is already running still finishes, and onDestroy reads it
     * to choose the reported result.
     */
    var mIsCancel: Boolean = false
    var mBRPluginHandler: BRPluginHandler? = null
    /**
     * Null until onPrepare runs; each sub-plugin resolves its file path relative to it.
     */
    var mFolderPath: String? = null

    companion object {
        const val TAG: String = "QuikPageRestorePlugin"

        const val OPSHELF_FOLDER = "Layout/AssistantScreen"

        /**
         * The whole restore is reported as a single unit of progress, whatever the number of
         * sub-plugins.
         */
        const val MAX_COUNT = 1
        const val RESET_OPSHELF_PROCESS_DELAY = 500
    }

    private fun addBrPluginByFactory() {
        mBRPluginList.add(QuickPagePrefsBRPlugin())
        mBRPluginList.add(QuickPageQuickPageBRPlugin())
        mBRPluginList.add(OPSportsPreferenceBRPlugin())
        mBRPluginList.add(StepDataPlugin())
    }


    /**
     * force to restart opshelf process
     */
    private fun resetAssistantScreenProcess() {
        // The list is only shorter than MAX_COUNT when it is empty, as when onPrepare never ran on
        // this instance.
        if (mIsCancel || mBRPluginList.size < MAX_COUNT) {
            Log.d(TAG, "no need to restart application !")
            return
        }
        // The kill runs on the timer's own thread 500 ms later, so onDestroy can still return its
        // result bundle first.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                Log.d(
                    TAG,
                    "stop current process and then start again to clean "
                )
                // SIGNAL_KILL sent to this process's own pid ends it at once, with no lifecycle
                // callbacks.
                Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL)
            }
        }, RESET_OPSHELF_PROCESS_DELAY.toLong())
    }

    override fun onPreview(p0: Bundle?): Bundle? {
        return null
    }

    override fun onCancel(p0: Bundle?) {
        Log.d(TAG, " onCancel")
        mIsCancel = true
    }

    override fun onContinue(p0: Bundle?) {
        Log.d(TAG, " onContinue")
        mIsCancel = false
    }

    override fun onCreate(
        context: Context?,
        bRPluginHandler: BRPluginHandler?,
        bREngineConfig: BREngineConfig?
    ) {
        Log.d(TAG, " onCreate")
        mContext = context
        mIsCancel = false
        mBRPluginHandler = bRPluginHandler
        super.onCreate(context, bRPluginHandler, bREngineConfig)
    }

    override fun onDestroy(bundle: Bundle?): Bundle {
        Log.d(TAG, " onDestroy")
        val bundle = Bundle()
        // 3: cancelled, 1: completed
        ProgressHelper.putBRResult(
            bundle,
            if (mIsCancel) 3 else 1
        )
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        ProgressHelper.putCompletedCount(bundle, MAX_COUNT)
        // This call only schedules the kill and returns at once, so the return below is not
        // blocked.
        resetAssistantScreenProcess()
        return bundle
    }

    override fun onPause(p0: Bundle?) {
        Log.d(TAG, " onPause")
    }

    override fun onPrepare(p0: Bundle?): Bundle {
        Log.d(TAG, " onPrepare")
        val bREngineConfig = getBREngineConfig()
        // With a restore root R this gives R, the platform separator, then Layout/AssistantScreen.
        mFolderPath = bREngineConfig.restoreRootPath + File.separator + OPSHELF_FOLDER
        // Appends to the list without clearing it, so the list holds four entries only when
        // onPrepare runs once per instance.
        addBrPluginByFactory()

        val bundle = Bundle()
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        return bundle
    }

    override fun onRestore(p0: Bundle?) {
        Log.d(TAG, " onRestore")
        if (mIsCancel) return

        for (mRestoPlugin in mBRPluginList) {
            Log.d(TAG, "mBRPluginMap key " + mRestoPlugin)
            if (mIsCancel) return
            val filePath = mRestoPlugin.getFilePath(mFolderPath)
            // An empty path means that sub-plugin has nothing to restore, and it is skipped
            // without a log.
            if (!TextUtils.isEmpty(filePath)) {
                val fileDescriptor = getFileDescriptor(filePath)
                if (fileDescriptor != null) {
                    var fis: FileInputStream? = null
                    try {
                        fis = FileInputStream(fileDescriptor)
                        // A failure in one sub-plugin is logged and the loop moves on to the next;
                        // the stream is closed in every case.
                        mRestoPlugin.restore(mContext, fis)
                    } catch (e: Exception) {
                        Log.e(TAG, "onRestore error. " + e.message)
                    } finally {
                        ShelfHelpers.closeQuietly(fis)
                    }
                } else {
                    Log.w(TAG, "onRestore fileDescriptor == null")
                }
            }
        }
        // Progress is reported as complete even when some sub-plugins failed or had no file;
        // mBRPluginHandler must have been set non-null in onCreate.
        val bundle = Bundle()
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        ProgressHelper.putCompletedCount(bundle, MAX_COUNT)
        mBRPluginHandler!!.updateProgress(bundle)
    }
}
