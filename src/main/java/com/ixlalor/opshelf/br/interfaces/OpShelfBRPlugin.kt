package com.ixlalor.opshelf.br.interfaces

import android.content.Context
import java.io.InputStream
import java.io.OutputStream

/**
 * The signatures allow a null context and a null stream, so each implementation checks them before
 * use.
 */
interface OpShelfBRPlugin{

    /**
     * Back up the data to fStream.
     */
    @Throws(Exception::class)
    fun backup(context: Context?, fStream: OutputStream?)

    /**
     * Restore the data from fStream.
     */
    @Throws(Exception::class)
    fun restore(context: Context?, fStream: InputStream?):Boolean

    /**
     * Get the complete file path.
     * @param rootPath The root path.
     */
    fun getFilePath(rootPath:String?):String

    /**
     * Extra processing hook; does nothing by default.
     */
    fun extraProcess(isSuccess:Boolean?){}
}
