/*
 * Watches the step-data content URI and, on each change, posts today's step count to the handler
 * as a String in a message with what set to 1. It queries every row in "date desc" order and takes
 * the step of the first row whose date matches today's formatted date. It posts "0" when no row
 * matches or the result is empty. If the query returns null, nothing is posted.
 */
package com.ixlalor.opshelf.quickpage.pedometer.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.opshelf.database.ShelfContract;
import com.ixlalor.opshelf.quickpage.Utilities;

public class PedometerContentObserver extends ContentObserver {

    public static String TAG = PedometerContentObserver.class.getSimpleName();

    public Context mContext;
    public Handler mHandler;

    public PedometerContentObserver(Context context, Handler handler){
        super(handler);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i(TAG, "+++onChange, selfChange=" + selfChange);
        super.onChange(selfChange);
        // A null projection and selection fetch every column of every row, so the scan below can
        // stop early on the match.
        Cursor cursor = mContext.getContentResolver().query(ShelfContract.StepStore.StepData.getContentUri(),
                null, null,null, "date desc");
        if(cursor != null){
            Log.i(TAG, "the number of send is " + cursor.getCount());
            StringBuilder sb = new StringBuilder();
            if(cursor.getCount() > 0){
                String today = Utilities.generateFormatDate(System.currentTimeMillis());
                boolean isInitialized = false;
                while(cursor.moveToNext()){
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    Log.i(TAG, "onChange, today=" + today + ", date=" + date);
                    // The empty check on today keeps an empty formatted date from matching blank
                    // date cells.
                    if(!TextUtils.isEmpty(today) && today.equals(date)) {
                        sb.append(cursor.getString(cursor.getColumnIndex("step")));
                        isInitialized = true;
                        break;
                    }
                }
                if(!isInitialized) sb.append("0");
            } else {
                sb.append("0");
            }
            cursor.close();

            Log.i(TAG, "onChange, sb=" + sb);
            // Receivers of the handler's message tell this update apart by what value 1, and obj
            // is always a digit string or the raw step text.
            mHandler.obtainMessage(1,sb.toString()).sendToTarget();
        } else {
            Log.i(TAG, "onChange, cursor is null");
        }
    }
}
