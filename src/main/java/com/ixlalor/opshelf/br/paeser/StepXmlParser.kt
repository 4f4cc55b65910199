/*
 * Rebuilds a StepBREntity from XML in the layout StepXmlComposer writes, walking it with a pull
 * parser. opshelf_step_goal sets the goal, and each opshelf_step_data element becomes a StepEntity
 * that is kept once its end tag arrives. Other tags are ignored. Errors are logged, not thrown. A
 * bad data element is dropped on its own, while any other failure ends the walk and returns the
 * goal and entries read up to that point.
 */
package com.ixlalor.opshelf.br.paeser

import android.util.Log
import com.ixlalor.opshelf.br.bean.StepBREntity
import com.ixlalor.opshelf.quickpage.pedometer.data.StepEntity
import java.io.StringReader
import java.util.ArrayList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object StepXmlParser {

    const val TAG = "StepXmlParser"

    fun parse(xml: String?): StepBREntity {
        // Stays -1 when no step_goal attribute is read.
        var sg = -1
        val stepList = ArrayList<StepEntity>()

        try {
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()

            parser.setInput(StringReader(xml))

            var stepEntity: StepEntity? = null
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val tagName = parser.name
                        // Only these two tag names are acted on, so the steps root and unknown
                        // tags fall through.
                        if ("opshelf_step_data" == tagName) {
                            try {
                                // The entity stays pending until the next END_TAG adds it to the
                                // list.
                                stepEntity = StepEntity()

                                for (i in 0 until parser.attributeCount) {
                                    val attName = parser.getAttributeName(i)
                                    val attValue = parser.getAttributeValue(i)

                                    if ("date" == attName) {
                                        stepEntity.mDate = attValue
                                    } else if ("step" == attName) {
                                        // A non-numeric step such as "abc" throws here. The catch
                                        // clears the pending entity, so the END_TAG branch adds
                                        // nothing and that element is skipped.
                                        stepEntity.mStep = Integer.parseInt(attValue)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "parse. e = " + e.message)
                                stepEntity = null
                            }
                        } else if ("opshelf_step_goal" == tagName) {
                            for (i in 0 until parser.attributeCount) {
                                val attName = parser.getAttributeName(i)
                                val attValue = parser.getAttributeValue(i)

                                if ("step_goal" == attName) {
                                    // This has no catch of its own, so a non-numeric goal ends the
                                    // whole parse through the outer handler. If several goal
                                    // attributes appear, the last one read wins.
                                    sg = Integer.parseInt(attValue)
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // a pending step data entry is stored once its element closes
                        if (stepEntity != null) {
                            stepList.add(stepEntity)
                            stepEntity = null
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            Log.e(TAG, "parse. e = $e")
        }

        // With no goal and no data read, the result is StepBREntity(-1, empty list).
        return StepBREntity(sg, stepList)
    }
}
