/*
 * Reads a sports preference XML string into two public lists, one of UserPreference and one of
 * FootballPreference. parseOpSportsPreferenceData walks the pull-parser events. Each start tag
 * builds an object from its attributes, and each matching end tag appends the latest object of
 * that kind to its list. The lists are never cleared, so repeated calls append to earlier results.
 */
package com.ixlalor.opshelf.br.paeser

import android.util.Log
import com.ixlalor.opshelf.br.bean.FootballPreference
import com.ixlalor.opshelf.br.bean.UserPreference
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class OPSportParseXml {
    val userPreferences: MutableList<UserPreference> = ArrayList()
    val footBallPreferences: MutableList<FootballPreference>
            = ArrayList()

    fun parseOpSportsPreferenceData(records: String) {
        // Each variable holds the object built at the most recent start tag of its kind and is not
        // reset after being appended, so a second matching end tag with no new start appends the
        // same object again.
        var userPreference: UserPreference? = null
        var footBallPreference: FootballPreference? = null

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
                        val endName = mPullParser.name
                        // Only the two preference tag names append; closing any other element adds
                        // nothing.
                        when (endName) {
                            "opsports_user_preference" -> if (null != userPreference) {
                                userPreferences.add(userPreference)
                            }
                            "opsports_football_preference" -> if (null != footBallPreference) {
                                footBallPreferences.add(footBallPreference)
                            }
                        }
                    }
                    XmlPullParser.START_TAG -> {
                        val startName = mPullParser.name
                        val size = mPullParser.attributeCount
                        if ("opsports_user_preference" == startName) {
                            userPreference = parseOPSportsUserPreferenceData(size, mPullParser)

                        } else {
                            // Every start tag other than opsports_user_preference, the root
                            // included, is parsed as a football preference. For
                            // <root><opsports_football_preference opsports_id="7"/></root> the
                            // root yields an empty one, which the child replaces before its end
                            // tag appends id 7.
                            footBallPreference = parseOPSportsFootballPreferenceData(size, mPullParser)

                        }
                    }
                }
                eventType = mPullParser.next()
            }
        }catch (ex: XmlPullParserException) {
            Log.e(TAG, "parse XmlPullParserException")
        } catch (io: IOException) {
            Log.e(TAG, "parse IOException")
        } catch (e: Exception) {
            Log.e(TAG, "parse e:" + e)
        }
    }

    private fun parseOPSportsUserPreferenceData(size: Int, parser: XmlPullParser): UserPreference {
        // Missing attributes keep these defaults of empty strings and zeros; id stays a String
        // here, while the football parser reads it as a Long.
        var id = ""
        var name = ""
        var logo = 0
        var type = 0

        for (i in 0 until size) {
            val n = parser.getAttributeName(i)
            val v = parser.getAttributeValue(i)

            when (n) {
                "opsports_name" -> name = v.toString()
                "opsports_logo" -> logo = v.toInt()
                "opsports_type" -> type = v.toInt()
                "opsports_id" -> id = v.toString()
            }
        }
        return UserPreference(id, name, logo, type)
    }

    private fun parseOPSportsFootballPreferenceData(size: Int, parser: XmlPullParser): FootballPreference {
        var name = ""
        var id = 0L
        var type = 0
        var leagueId = 0L
        var logo = 0

        for (i in 0 until size) {
            val n = parser.getAttributeName(i)
            val v = parser.getAttributeValue(i)

            // opsports_league_id is read only here; a non-numeric value for any Long or Int field
            // throws and aborts the whole parse.
            when (n) {
                "opsports_name" -> name = v.toString()
                "opsports_logo" -> logo = v.toInt()
                "opsports_type" -> type = v.toInt()
                "opsports_id" -> id = v.toLong()
                "opsports_league_id" -> leagueId = v.toLong()
            }
        }
        // Arguments go by position as id, name, leagueId, type, logo.
        return FootballPreference(id, name, leagueId, type, logo)
    }

    companion object{
        const val TAG = "OPSportParseXml"
    }
}
