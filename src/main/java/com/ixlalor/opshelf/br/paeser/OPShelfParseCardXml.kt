/*
 * Turns a card settings XML string into a list of QuickPageItemInfo. parseSettingsRecord walks the
 * pull-parser events and starts a new item at each start tag. It fills that item's fields through
 * parserQuickPageData only for card_opshelf_os_12 elements, and appends the pending item at the
 * next end tag.
 */
package com.ixlalor.opshelf.br.paeser

import android.util.Log
import com.ixlalor.opshelf.quickpage.data.QuickPageItemInfo
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class OPShelfParseCardXml {

    fun parseSettingsRecord(records: String): List<QuickPageItemInfo> {
        var quickPageItemInfoList = ArrayList<QuickPageItemInfo>()
        // info holds the item opened by the most recent start tag until an end tag appends it.
        var info: QuickPageItemInfo? = null
        try {
            var factory = XmlPullParserFactory.newInstance()
            var mPullParser = factory.newPullParser()
            mPullParser.setInput(StringReader(records))
            var eventType = mPullParser.getEventType()

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> {
                    }
                    XmlPullParser.END_TAG -> {
                        // Only the first end tag after a start appends. For
                        // <root><card_opshelf_os_12 .../></root> the card's start replaces root's
                        // empty item, the card's end appends it, and root's end finds info null,
                        // giving one item.
                        if(null != info){
                            quickPageItemInfoList.add(info)
                            info = null
                        }
                    }
                    XmlPullParser.START_TAG -> {
                        val startName = mPullParser.name
                        // A fresh item is made for every start tag, so an element of another name
                        // that closes before any child starts still adds an unfilled item.
                        info = QuickPageItemInfo()
                        val size = mPullParser.attributeCount
                        if("card_opshelf_os_12" == startName){
                            parserQuickPageData(size , mPullParser, info)
                        }
                    }

                }
                eventType = mPullParser.next()
            }
        } catch (ex: XmlPullParserException) {
            Log.e(TAG, "parse XmlPullParserException")
        } catch (io: IOException) {
            Log.e(TAG, "parse IOException")
        } catch (e: Exception) {
            Log.e(TAG, "parse e:" + e)
        }

        Log.d(TAG, "result list:$quickPageItemInfoList")
        return quickPageItemInfoList
    }

    private fun parserQuickPageData(size: Int, parser: XmlPullParser, info: QuickPageItemInfo) {
        for (i in 0 until size) {
            val name = parser.getAttributeName(i)
            val value = parser.getAttributeValue(i)

            // Unknown attribute names are ignored. Numeric fields throw NumberFormatException on
            // non-numeric text, which ends the whole parse, and a card size or channel token of a
            // single space becomes null.
            when (name) {
                "card_card_id" -> info.cardId = value.toLong()
                "card_profile_id" -> info.profileId = value.toLong()
                "card_type" -> info.type = value.toInt()
                "card_card_size" -> info.cardSize = value.takeIf { it != " " }
                "card_content" -> info.content = value.toString()
                "card_modified" -> info.modified = value.toLong()
                "card_size" -> info.size = value.toInt()

                "card_widget_id" -> info.widgetId = value.toInt()
                "card_reminder_id" -> info.reminderId = value.toLong()
                "card_restore_status" -> info.restoreStatus = value.toInt()

                "card_reminder_time" -> info.reminderTime = value.toLong()

                "card_position" -> info.cardPosition = value.toInt()

                "card_tag" -> info.cardTag = value.toInt()
                "card_component" -> info.component = value.toString()
                "card_channel_token_id" -> info.cardChannelToken = value.takeIf { it != " " }
                "card_install_progress" -> info.installProgress = value.toInt()
            }
        }
    }


    companion object {
        const val TAG = "OPShelfParseCardXml"
    }
}
