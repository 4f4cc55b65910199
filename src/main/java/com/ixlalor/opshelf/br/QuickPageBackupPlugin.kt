/*
 * Runs a shelf backup job under the backup engine's lifecycle. onCreate keeps the context and
 * handler, onPrepare builds the target folder path and registers five sub-plugins, onBackup has
 * each sub-plugin write its own file, and onDestroy reports the final result. One cancel flag, set
 * by onCancel and cleared by onCreate and onContinue, is checked between sub-plugins. Progress is
 * reported as a single unit of work however many sub-plugins run.
 */
package com.ixlalor.opshelf.br

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.ixlalor.opshelf.util.ShelfHelpers
import com.ixlalor.opshelf.br.brplugin.NoteBRPlugin
import com.ixlalor.opshelf.br.brplugin.OPSportsPreferenceBRPlugin
import com.ixlalor.opshelf.br.brplugin.QuickPagePrefsBRPlugin
import com.ixlalor.opshelf.br.brplugin.QuickPageQuickPageBRPlugin
import com.ixlalor.opshelf.br.brplugin.StepDataPlugin
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream

class QuickPageBackupPlugin : BackupPlugin() {
    companion object {
        const val TAG = "QuickPageBackupPlugin"
        /**
         * One progress unit for the whole job; max and completed counts are both set to it, so the
         * engine sees 1 of 1 whenever a report is sent.
         */
        const val MAX_COUNT = 1
        const val OPSHELF_FOLDER = "Layout/AssistantScreen"
    }

    /**
     * Filled only by onPrepare, so calling onBackup before onPrepare loops over nothing and goes
     * straight to the progress report.
     */
    private val mBRPluginList: ArrayList<OpShelfBRPlugin> = ArrayList()

    private var mContext: Context? = null
    private var mBRPluginHandler: BRPluginHandler? = null
    /**
     * Read between sub-plugins; a sub-plugin that is already writing is not interrupted.
     */
    private var mIsCancel = false
    private var mFolderPath: String? = null

    private fun addBrPluginByFactory() {
        mBRPluginList.add(QuickPagePrefsBRPlugin())
        mBRPluginList.add(QuickPageQuickPageBRPlugin())
        mBRPluginList.add(OPSportsPreferenceBRPlugin())
        mBRPluginList.add(NoteBRPlugin())
        mBRPluginList.add(StepDataPlugin())
    }

    override fun onCreate(context: Context?, brPluginHandler: BRPluginHandler?, engineConfig: BREngineConfig?) {
        Log.d(TAG, "onCreate")
        mContext = context
        mIsCancel = false
        mBRPluginHandler = brPluginHandler
        super.onCreate(context, brPluginHandler, engineConfig)
    }

    override fun onCancel(input: Bundle?) {
        Log.d(TAG, "onCancel")
        mIsCancel = true
    }

    override fun onPause(input: Bundle?) {
        Log.d(TAG, "onPause")
    }

    override fun onContinue(input: Bundle?) {
        Log.d(TAG, "onContinue")
        mIsCancel = false
    }

    override fun onPrepare(input: Bundle?): Bundle? {
        Log.d(TAG, "onPrepare")
        val engineConfig = brEngineConfig
        // A backup root R gives R/Layout/AssistantScreen, and each sub-plugin derives its own file
        // path from this folder.
        mFolderPath = engineConfig.backupRootPath + File.separator + OPSHELF_FOLDER
        addBrPluginByFactory()
        val result = Bundle()
        ProgressHelper.putMaxCount(result, MAX_COUNT)
        return result
    }

    override fun onPreview(input: Bundle?): Bundle? {
        return null
    }

    override fun onDestroy(input: Bundle?): Bundle {
        Log.d(TAG, "onDestroy")
        val bundle = Bundle()
        // Result code 3 is reported if the job was cancelled, otherwise 1; either way the one unit
        // is reported as completed.
        ProgressHelper.putBRResult(
                bundle,
                if (mIsCancel) 3 else 1)
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        ProgressHelper.putCompletedCount(bundle, MAX_COUNT)
        return bundle
    }

    override fun onBackup(input: Bundle?) {
        Log.d(TAG, "onBackup")
        if (mIsCancel) {
            return
        }

        for (brPlugin in mBRPluginList) {
            if (mIsCancel) {
                // Cancelled mid-way: stop without reporting progress
                return
            }
            // A sub-plugin that returns no path is skipped without opening a file.
            val path = brPlugin.getFilePath(mFolderPath)
            if (TextUtils.isEmpty(path)) {
                continue
            }
            val targetFile: FileDescriptor? = getFileDescriptor(path)
            if (targetFile != null) {
                var outputStream: FileOutputStream? = null
                // A sub-plugin's failure is logged and the loop moves on, so one failing file does
                // not stop the others.
                try {
                    outputStream = FileOutputStream(targetFile)
                    brPlugin.backup(mContext, outputStream)
                } catch (exception: Exception) {
                    Log.e(TAG, "onBackup error. " + exception.message)
                } finally {
                    // Closing the stream also closes the descriptor it wraps, whether the write
                    // succeeded or failed.
                    ShelfHelpers.closeQuietly(outputStream)
                }
            } else {
                Log.w(TAG, "onBackup fileDescriptor == null")
            }
        }
        val brPluginBackupResult = Bundle()
        ProgressHelper.putMaxCount(brPluginBackupResult, MAX_COUNT)
        ProgressHelper.putCompletedCount(brPluginBackupResult, MAX_COUNT)
        // Reached only when no cancel was seen during the loop; it needs onCreate to have been
        // given a handler.
        mBRPluginHandler!!.updateProgress(brPluginBackupResult)
    }
}
