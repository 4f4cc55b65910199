/*
 * Serializes a StepBREntity into an XML string: a steps root element holding one opshelf_step_goal
 * element with the goal, then one opshelf_step_data element per entry with its date and step
 * count. Callers run startCompose, then composeStepBREntity, then endCompose, and read xmlInfo
 * afterwards. Each stage returns a success flag and logs instead of throwing. All stages share one
 * lazily built serializer that writes into mStringWriter, which startCompose replaces each time.
 */
package com.ixlalor.opshelf.br.paeser

import android.content.Context
import android.util.Log
import android.util.Xml
import com.ixlalor.opshelf.br.bean.StepBREntity
import java.io.StringWriter
import org.xmlpull.v1.XmlSerializer

class StepXmlComposer {

    companion object {

        const val TAG = "StepXmlComposer"

        @JvmField
        val LINE_SEPARATOR = System.getProperty("line.separator")
        const val STEPS = "steps"

    }

    /**
     * Built on first use and kept for the life of this composer, so every compose cycle reuses it
     * with a new output target.
     */
    private val mSerializer: XmlSerializer by lazy {
        Xml.newSerializer()
    }

    /**
     * Holds the text written so far and stays null until startCompose runs.
     */
    var mStringWriter: StringWriter? = null

    fun startCompose(context: Context?): Boolean {
        // A fresh writer on each start drops any earlier output, so one composer can produce
        // several documents one after another.
        mStringWriter = StringWriter()

        var result = false
        try {
            mSerializer.setOutput(mStringWriter)
            mSerializer.startDocument(null, false)
            // The separators around the root tag put each element on its own line.
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", STEPS)
            mSerializer.text(LINE_SEPARATOR)

            result = true
        } catch (e: Exception) {
            Log.e(TAG, "startCompose. e = $e")
        }

        return result
    }

    fun endCompose(): Boolean {
        var result = false
        try {
            mSerializer.endTag("", STEPS)
            // endDocument closes any tags still open and flushes the output into the writer.
            mSerializer.endDocument()

            result = true
        } catch (e: Exception) {
            Log.e(TAG, "endCompose. e = $e")
        }

        return result
    }

    /**
     * Null before the first startCompose, and complete only after endCompose.
     */
    val xmlInfo: String?
        get() = mStringWriter?.toString()

    fun composeStepBREntity(stepBREntity: StepBREntity): Boolean {
        var result = false

        try {
            //write step goal
            mSerializer.startTag("", "opshelf_step_goal")
            // Numbers become attribute text through string concatenation, so a goal of 8000 is
            // written as step_goal="8000".
            mSerializer.attribute("", "step_goal", "" + stepBREntity.stepGoal)
            mSerializer.endTag("", "opshelf_step_goal")
            mSerializer.text(LINE_SEPARATOR)

            //write step data by date
            for (stepEntity in stepBREntity.stepData) {
                // Elements are written in list order. An exception partway leaves the elements
                // already written in the writer and returns false.
                mSerializer.startTag("", "opshelf_step_data")
                mSerializer.attribute("", "date", "" + stepEntity.mDate)
                mSerializer.attribute("", "step", "" + stepEntity.mStep)
                mSerializer.endTag("", "opshelf_step_data")
                mSerializer.text(LINE_SEPARATOR)
            }

            result = true
        } catch (e: Exception) {
            Log.e(TAG, "addStepBREntity. e = $e")
        }

        return result
    }
}
