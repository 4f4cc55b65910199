/*
 * Backs up and restores the content stored in assistantSettings.xml by handing the work to
 * BackupPlugins and RestorePlugins. backup passes the stream and context to BackupPlugins. restore
 * reads the stream into a string and gives it to RestorePlugins.restoreContent. A null argument
 * ends either call early with a warning.
 */
package com.ixlalor.opshelf.br.brplugin

import android.content.Context
import android.util.Log
import com.ixlalor.opshelf.br.BackupPlugins
import com.ixlalor.opshelf.br.RestorePlugins
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.ixlalor.opshelf.util.FileUtils
import java.io.File
import java.io.InputStream
import java.io.OutputStream

class QuickPageQuickPageBRPlugin : OpShelfBRPlugin {

    companion object {
        const val TAG = "CardBRPlugin"
        const val SETTINGS_XML = "assistantSettings.xml"
    }

    override fun getFilePath(filePath: String?): String {
        return "$filePath${File.separator}$SETTINGS_XML"
    }

    override fun backup(context: Context?, os: OutputStream?) {
        if (context == null || os == null) {
            Log.w(TAG, "backup input param error!")
            return
        }
        BackupPlugins(os, context).backup()
    }

    override fun restore(context: Context?, inputStream: InputStream?): Boolean {
        if (context == null || inputStream == null) {
            Log.w(TAG, "restore input param error!")
            return false
        }
        val content = FileUtils.getFileContent(inputStream)
        // Returns true once restoreContent returns. Only null arguments give false.
        RestorePlugins(context).restoreContent(content)
        return true

    }
}
