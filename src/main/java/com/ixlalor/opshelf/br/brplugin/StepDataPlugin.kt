/*
 * Backs up and restores pedometer step history, together with the daily step target, as one XML
 * document. Backup reads every row of the step_data table through the shared SQLite helper and
 * pairs it with the target from default shared preferences. It hands both to StepXmlComposer, then
 * writes the result as UTF-8 bytes to the stream. Restore parses the stream back into a
 * StepBREntity, writes a positive target back to preferences, then wipes the step provider and
 * bulk-inserts the saved rows in chunks. getFilePath fixes the file name that backup and restore
 * share.
 */
package com.ixlalor.opshelf.br.brplugin

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import androidx.preference.PreferenceManager
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.br.bean.StepBREntity
import com.ixlalor.opshelf.br.interfaces.OpShelfBRPlugin
import com.ixlalor.opshelf.br.paeser.StepXmlComposer
import com.ixlalor.opshelf.br.paeser.StepXmlParser
import com.ixlalor.opshelf.database.ShelfContract.StepStore.StepData
import com.ixlalor.opshelf.database.ShelfSqliteHelper
import com.ixlalor.opshelf.quickpage.pedometer.data.StepEntity
import com.ixlalor.opshelf.util.FileUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class StepDataPlugin: OpShelfBRPlugin{

    @Throws(IOException::class)
    override fun backup(context: Context?, stream: OutputStream?) {
        // A missing context or stream is logged and returns quietly, so nothing is written and no
        // exception reaches the caller.
        if(null == context || null == stream){
            Log.w(TAG,"backup input param error!")
            return
        }

        val stepXmlComposer = StepXmlComposer()
        stepXmlComposer.startCompose(context)
        stepXmlComposer.composeStepBREntity(loadOldShelfStep(context))
        stepXmlComposer.endCompose()
        // The XML string is read only after endCompose; a null result leaves the stream untouched,
        // without an error.
        val xmlStr = stepXmlComposer.xmlInfo
        if(null != xmlStr) {
            stream.write(xmlStr.toByteArray(Charsets.UTF_8))
            stream.flush()
        }
    }

    override fun restore(context: Context?, stream: InputStream?): Boolean {
        if(null == context || null == stream){
            return false
        }

        // The whole stream is read into one string before parsing; a null read or a null parse
        // result both make restore return false.
        val xmlStr = FileUtils.getFileContent(stream)
        var stepBREntity : StepBREntity? = null
        if(null != xmlStr){
            stepBREntity = StepXmlParser.parse(xmlStr)
        }

        if(null != stepBREntity){
            // True means an entity was parsed, not that every row went back in, since delete and
            // insert failures further down are only logged.
            restoreStepBREntity(context,stepBREntity)
            return true
        }
        return false
    }

    //build fileName here

    override fun getFilePath(path: String?): String {
        // For a root of backup the result is backup/steps.xml with the platform separator.
        return path + File.separator + STEPS_XML
    }

    override fun extraProcess(isSuccess: Boolean?){
        // Delegates to the interface default, which is empty, so no post-processing happens.
        super.extraProcess(isSuccess)
    }

    /**
     * Parse the shelf old step data from database.
     */
    private fun loadOldShelfStep(context: Context): StepBREntity {
        // Creates the shared helper on first use, so backup can read the database even if nothing
        // else has opened it yet.
        if(null == ShelfSqliteHelper.sInstance){
            ShelfSqliteHelper.sInstance = ShelfSqliteHelper(context)
        }
        var db = ShelfSqliteHelper.sInstance.readableDatabase
        var stepDataList = ArrayList<StepEntity>()
        val stepGoal = getTargetStep(context)
        var success = false
        var cursor: Cursor? = null

        try {
            // All arguments are null: every column, every row, no filter and no ordering, so the
            // list follows whatever order the table returns.
            cursor = db?.query(SHELF_STEP_TABLE, null, null, null, null, null, null, null)
            if (cursor != null) {
                // A missing date or step column throws IllegalArgumentException here, which is
                // caught below; the entity then still carries the goal, with an empty list.
                val dateIndex = cursor.getColumnIndexOrThrow(COLUMN_DATE)
                val stepIndex = cursor.getColumnIndexOrThrow(COLUMN_STEP)
                while(cursor.moveToNext()){
                    val date = cursor.getString(dateIndex)
                    val step = cursor.getInt(stepIndex)
                    var stepEntity = StepEntity()
                    stepEntity.mDate = date;
                    stepEntity.mStep = step;
                    stepDataList.add(stepEntity)
                }
                // success only feeds the log line, so the caller cannot tell a failed read from an
                // empty table.
                success = true
            }
        }catch (e: IllegalArgumentException) {
            Log.d(TAG, "loadStep failed " + e.message)
        }finally {
            // Cursor and database are closed on every path, including after the caught exception.
            if (cursor != null){
                cursor.close()
            }
            if(null != db) {
                db.close()
            }
        }

        Log.d(TAG, "loadStep $success")
        return StepBREntity(stepGoal,stepDataList)
    }

    private fun getTargetStep(context: Context): Int {
        // 1000 is the fallback when the target key has never been stored; getInt always overwrites
        // this initial value.
        var target = 1000
        // string resource holding the preference key of the step target
        val key: String = context.getString(R.string.pedometer_preference_target_step)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        target = sharedPreferences.getInt(key, 1000)
        return target
    }


    private fun restoreStepBREntity(context: Context, stepBREntity: StepBREntity) {
        val goal = stepBREntity.stepGoal
        // Zero or negative goals are skipped, which keeps the current target.
        if(goal > 0) {
            setTargetStep(context, goal)
        }
        val stepDataList = stepBREntity.stepData
        // An empty step list leaves existing rows alone; only a non-empty list triggers the
        // clear-and-insert.
        if(!stepDataList.isNullOrEmpty()) {
            restoreStepDatas(context, stepDataList)
        }
    }

    private fun setTargetStep(context: Context, goal: Int) {
        // string resource holding the preference key of the step target
        val key: String = context.getString(R.string.pedometer_preference_target_step)
        val sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putInt(key, goal).apply()
    }

    private fun restoreStepDatas(context: Context, stepDatas: List<StepEntity>) {
        if(stepDatas.isNullOrEmpty()) {
            Log.w(TAG,"restoreStepDatas. The stepDatas is empty!")
            return
        }
        val stepValues = ArrayList<ContentValues>()
        for(stepEntity in stepDatas) {
            stepValues.add(StepEntity.buildContentValues(stepEntity))
        }
        val contentResolver = context.contentResolver
        // Existing rows are deleted before inserting, so the restore replaces history instead of
        // adding to it; a failed delete is only logged and insertion still runs.
        clearStepDate(contentResolver)
        Log.d(TAG, "restoreStepDatas insertValues.size = " + stepValues.size)
        val count = batchInsert(contentResolver, stepValues)
        Log.d(TAG,"restoreStepDatas insert result = $count")
    }

    /**
     * Delete all step data.
     * @param resolver The ContentResolver.
     */
    private fun clearStepDate(resolver: ContentResolver) {
        try {
            // No selection is passed, so the provider is asked to remove every step row.
            val deleteResult = resolver.delete(StepData.getContentUri(), null, null)
            Log.d(TAG,"clearDateWithoutStep result = $deleteResult")
        } catch (e: Exception) {
            Log.d(TAG,"clearDateWithoutStep catch Exception = ${e.message}")
        }

    }

    companion object {
        const val TAG = "NoteBRPlugin"
        const val OPSHELF_STEP_DATA = "opshelf_step_data"
        const val STEPS_XML = "steps.xml"
        const val DATABASE_NAME = "shelf.db"
        const val SHELF_STEP_TABLE = "step_data"
        const val OPSHELF_STEP_GOAL = "opshelf_step_goal"
        const val STEP_GOAL = "step_goal"
        const val COLUMN_DATE = "date"
        const val COLUMN_STEP = "step"

        const val BATCH_INSERT_COUNT = 3000

        @JvmStatic
        fun batchInsert(resolver:ContentResolver?, contentValues: ArrayList<ContentValues>):Int{
            if(null == resolver || contentValues.isEmpty()){
                Log.d(TAG,"batchInsert return, default result true!!!")
                return 0
            }
            val startTime = System.currentTimeMillis()
            var insertResult = 0
            var remainingSize = contentValues.size
            val insertValues = ArrayList<ContentValues>()
            while(remainingSize > 0){
                // Moves up to BATCH_INSERT_COUNT rows per pass; 7000 rows go out as 3000, 3000 and
                // 1000 in three bulkInsert calls.
                for(i in 0 until BATCH_INSERT_COUNT){
                    if(!contentValues.isEmpty()) {
                        insertValues.add(contentValues.removeAt(0))
                    }else{
                        break
                    }
                }
                remainingSize = contentValues.size
                Log.d(TAG, "batchInsert insert size = ${insertValues.size}, remaining size = $remainingSize")
                try {
                    // A failing chunk adds nothing to the count and is not retried; later chunks
                    // are still sent.
                    insertResult += resolver.bulkInsert(StepData.getContentUri(), insertValues.toTypedArray())
                } catch (e: Exception) {
                    Log.w(TAG,"generateAndInsert catch Exception = ${e.message}")
                }
                // Clearing the buffer means each bulkInsert gets only its own chunk.
                insertValues.clear()
            }
            val endTime = System.currentTimeMillis()
            Log.d(TAG, "batchInsert, count = $insertResult, time:${endTime - startTime}ms")
            return insertResult
        }
    }
}
