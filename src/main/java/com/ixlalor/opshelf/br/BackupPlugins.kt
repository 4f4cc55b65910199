/*
 * Reads the quick page items from the database, builds them into one settings XML document through
 * OpShelfCardXml, and writes that text as UTF-8 bytes to the given stream.
 */
package com.ixlalor.opshelf.br

import android.content.Context
import android.util.Log
import com.ixlalor.opshelf.br.shelfdb.ShelfDbHelper
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.Charset

class BackupPlugins(val outputStream: OutputStream, val context: Context) {

    companion object {
        const val TAG = "BackupManager"
    }

    /**
     * Drives the builder in the order it requires (start, one record per item, end, then read); a
     * null list still yields a settings root with no records.
     */
    private fun getRecordXmlInfo(list: List<QuickPageItemInfo>?): String? {
        val cardXml = OpShelfCardXml()
        cardXml.startCompose()
        list?.forEach {
            cardXml.addSettingsRecord(it)
        }
        cardXml.endCompose()
        return cardXml.getXmlInfo()
    }

    @Throws(IOException::class)
    fun backup() {
        val list = ShelfDbHelper().getQuickPageItemFromDb(context)
        val recordXmlInfo = getRecordXmlInfo(list)
        // Empty text means composing failed before anything reached the writer, so nothing is
        // written; the stream is never closed here, which leaves that to its owner.
        if (!recordXmlInfo.isNullOrEmpty()) {
            recordXmlInfo.toByteArray(Charset.forName("utf-8")).apply {
                outputStream.write(this, 0, this.size)
                outputStream.flush()
            }
        } else {
            Log.w(TAG, "backup recordXmlInfo is empty !")
        }
    }
}
