package com.ixlalor.opshelf.br.brplugin

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ixlalor.opshelf.br.OpShelfCardXml
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.ixlalor.opshelf.br.shelfdb.ShelfDbHelper
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

/**
 * Backs up quick-page items of type 4 as UTF-8 XML into the file named by NOTE_XML.
 */
class NoteBRPlugin : OpShelfBRPlugin {
    companion object {
        private const val TAG = "NoteBRPlugin"

        const val NOTE_XML = "opshelf_note.xml"
    }

    /**
     * Backup the Note Data To Target OutputStream
     *
     * @param context The Input Context
     * @param outputStream The Target OutputStream
     */
    override fun backup(context: Context?, outputStream: OutputStream?) {
        if (context == null || outputStream == null) {
            Log.w(TAG, "backup input param error!")
            return
        }
        // Get Note Data From Db
        getNoteDataAndSendToXml(context, outputStream)
    }

    /**
     * Restore the Note Data From Source InputStream
     *
     * @param context The Input Context
     * @param inputStream The Target InputStream
     */
    override fun restore(context: Context?, inputStream: InputStream?): Boolean {
        return true
    }

    /**
     * Get File Path From Source Folder
     *
     * @param subFolderPath The Source Folder
     * @return The File Path
     */
    override fun getFilePath(subFolderPath: String?): String {
        // A null folder gives a path starting with "null", because Kotlin string concatenation
        // renders null that way.
        return subFolderPath + File.separator + NOTE_XML
    }

    /**
     * Get Note Data From Database and Send Data to Target Output Stream As Xml
     *
     * @param context The Input Context
     * @param outputStream The Target Output Stream
     */
    private fun getNoteDataAndSendToXml(context: Context, outputStream: OutputStream) {
        // Get Note Data
        val noteListData = ArrayList<QuickPageItemInfo>()
        // Only type 4 items with content are kept; TextUtils.isEmpty treats both null and empty
        // content as empty.
        ShelfDbHelper().getQuickPageItemFromDb(context).forEach { itemInfo ->
            // Filter The Note Content Is Empty
            if (itemInfo.type == 4 && !TextUtils.isEmpty(itemInfo.content)) {
                noteListData.add(itemInfo)
            }
        }
        // Get Record Xml Data
        val recordXmlInfo = getRecordXmlInfo(noteListData)
        // A null or empty XML string means nothing is written to the stream.
        if (recordXmlInfo == null || recordXmlInfo.isEmpty()) {
            Log.w(TAG, "backup recordXmlInfo is empty !")
            return
        }
        // Write Xml Data OutputStream As Xml
        recordXmlInfo.toByteArray(Charset.forName("utf-8")).apply {
            // Writes the whole byte array; the stream is flushed but not closed here.
            outputStream.write(this, 0, this.size)
            outputStream.flush()
        }
    }

    /**
     * Get Record From List Then Compose As Xml
     *
     * @param recordList The Data Be Composed
     * @return The String of Xml Data
     */
    private fun getRecordXmlInfo(recordList: List<QuickPageItemInfo>?): String? {
        // Compose Record Data
        OpShelfCardXml().apply {
            // xmlInfo is read only after endCompose, once every record has been added between the
            // two calls.
            startCompose()
            // Add Record Data To List
            recordList?.forEach { item ->
                addNoteRecord(item)
            }
            // Finish Compose Record Data
            endCompose()
            return getXmlInfo()
        }
    }
}
