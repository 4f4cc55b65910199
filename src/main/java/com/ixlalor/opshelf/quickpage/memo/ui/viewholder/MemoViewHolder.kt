/*
 * Shared base for both memo cards: it opens the memo dialog activity, applies the result it gets
 * back to the bound MemoItem, and handles the card's option menu. mRequestingDailog ties the two
 * steps together. showWriteMemoDailog sets it, and onDialogAccepted acts only while it is set, so
 * results arriving without a request from this holder are ignored. onDialogCancelled clears it.
 * Accepted results either add a new note (WriteNewMemoViewHolder) or edit the bound item, repost
 * its reminder and save it through ShelfDBWriter (MemoDetailViewHolder). Size options switch
 * cardSize between "4*x" and a small size, then rebind and save the new size.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.viewholder

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.database.ShelfDBWriter
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.TransparentActivityCallback
import com.ixlalor.opshelf.quickpage.data.DialogResult
import com.ixlalor.opshelf.quickpage.memo.MemoUtil
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem
import com.ixlalor.opshelf.quickpage.memo.ui.MemoDailogActivity
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder
import com.ixlalor.opshelf.util.TaskWorkerManager

import java.util.Calendar

public abstract class MemoViewHolder (itemView:View?,springItemAnimator:SpringItemAnimator?,adapter:QuickPageAdapter?)
    :QuickPageViewHolder(itemView,springItemAnimator,adapter),TransparentActivityCallback{
    val TAG=MemoViewHolder::class.java.canonicalName
    /**
     * True from the moment the dialog is launched until a result is handled or the dialog is
     * cancelled.
     */
    var mRequestingDailog=false;
    public fun showWriteMemoDailog(context: Context,quickPageItem: MemoItem?=null){
        val bundle=Bundle();
        bundle.putBoolean("is_dialog",true);
        // The dialog type is always the new-note type, even when editing; onDialogAccepted tells
        // new from edit by the holder's subclass.
        bundle.putInt(MemoDailogActivity.KEY_DIALOG_TYPE,MemoDailogActivity.NOTE_PANNEL_NEW_NOTE_DIALOG);
        // With no item the dialog opens empty; with an item, title, content and reminder time are
        // passed so the dialog can prefill them.
        if(quickPageItem!=null){
            bundle.putString(MemoDailogActivity.KEY_DIALOG_TITLE,quickPageItem?.mNoteTitle);
            bundle.putString(MemoDailogActivity.KEY_DIALOG_Content,quickPageItem?.content);
            bundle.putLong(MemoDailogActivity.KEY_DIALOG_Reminder,quickPageItem.mReminderTime);
        }

        var intent= Intent(context, MemoDailogActivity::class.java)
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        intent.flags=(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent);
        // Set after startActivity, so a result is only accepted once a request has been made.
        mRequestingDailog=true;
    }

    open fun bindViewHolder(){
        if(quickPageItem is MemoItem){
            // "4*x" cards span every column of the staggered grid. This branch casts with "as",
            // which throws on other LayoutParams; the else branch uses "as?", which skips them.
            if("4*x" == cardSize){
                val params=container.layoutParams as StaggeredGridLayoutManager.LayoutParams
                params.isFullSpan=true;
            }else{
                (container.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan=false;
            }
        }
    }


    /**
     * Returns two options: remove, and a size toggle. A "4*x" card offers reset to "2x1" (write
     * card) or "2x2" (detail card); any other size offers "4x1" (write card) or "4x2" (detail
     * card). onOptionSelectedInternal compares against these same strings.
     */
    override fun getCardOptions(): Array<String> {
        return arrayOf(mContext.getString(R.string.remove),
                if("4*x" == cardSize)
                   if(this is WriteNewMemoViewHolder && "4*x" == cardSize)
                        mContext.getString(R.string.qp_item_reset_size_text,"2x1")
                    else mContext.getString(R.string.qp_item_reset_size_text,"2x2")

                else
                    if(this is WriteNewMemoViewHolder && "4*x" != cardSize)
                        mContext.getString(R.string.qp_item_set_size_text,"4x1")
                    else
                        mContext.getString(R.string.qp_item_set_size_text,"4x2"))
    }


    /**
     * Subclasses add this view into contentHolder, so mItemView must be inflated before that call.
     */
    override fun getParent(): View? {
        return mItemView;
    }
    override fun onDialogAccepted(result: DialogResult?){
        Log.d(TAG,"dailog result:"+result+" requestDailog:"+mRequestingDailog)
        if(mRequestingDailog && result!=null){
            val dailogType=result.dailogType;
            val cal=Calendar.getInstance();
            val reminderInfo=result.reminderInfo;
            val inputText=result.inputText;
            val noteTitle=result.noteTitle;
            Log.d(TAG,"dailog Result: reminderInfo:"+reminderInfo+" text:"+inputText)
            val item=quickPageItem as MemoItem;

            // Starting from time 0 makes "no reminder" come out as 0 millis. Calendar.set only
            // replaces year, month, day, hour and minute, so seconds and milliseconds keep their
            // values from time 0. Months are passed straight to Calendar.set, which counts them
            // from zero.
            cal.setTimeInMillis(0);
            if(dailogType==MemoDailogActivity.NOTE_PANNEL_NEW_NOTE_DIALOG){
                // Cleared first, so a second result for the same request is ignored.
                mRequestingDailog=false;
                if(this is WriteNewMemoViewHolder){
                    if(reminderInfo!=null){
                        cal.set(reminderInfo.dateSelectYear,
                                reminderInfo.dateSelectMonth,
                                reminderInfo.dateSelectDay,
                                reminderInfo.timeSelectHour,
                                reminderInfo.timeSelectMinute);
                    }

                    // If reminderInfo is null, cal.timeInMillis is still 0, so the note is added
                    // with reminder time 0.
                    mApplication.quickPage.addNote(noteTitle,inputText,cal.timeInMillis);
                }else if(this is MemoDetailViewHolder){
                    if(reminderInfo!=null){
                        cal.set(reminderInfo.dateSelectYear,
                                reminderInfo.dateSelectMonth,
                                reminderInfo.dateSelectDay,
                                reminderInfo.timeSelectHour,
                                reminderInfo.timeSelectMinute);
                    }
                    // Any existing reminder notification is removed and the time reset before the
                    // new values are applied, so an edit never leaves the old reminder posted.
                    if(item.mReminderTime>0){
                        MemoUtil.removeReminderNotification(mContext, item.mReminderId,
                                item.content,item.mNoteTitle);
                        item.mReminderTime = 0L;
                    }
                    item.mNoteTitle=noteTitle;
                    item.mNoteText=inputText;
                    item.mReminderTime=cal.timeInMillis;
                    // A new reminder is posted only when the dialog supplied one; with null
                    // reminderInfo the time is 0 and nothing is posted.
                    if (item.mReminderTime > 0L) {
                        MemoUtil.postReminder(mContext, item.mReminderTime,
                                item.mReminderId, item.getContent(),
                                item.mNoteTitle);
                    }
                    // Refreshes the row and then writes the edited item to the database.
                    updateMemo(item)
                }

                
            }else if(dailogType==MemoDailogActivity.NOTE_PANNEL_REMINDER_DIALOG){
                if(this is MemoDetailViewHolder){
                    if (reminderInfo != null) {
                        cal.set(reminderInfo.dateSelectYear,reminderInfo.dateSelectMonth,reminderInfo.dateSelectDay
                        ,reminderInfo.timeSelectHour,reminderInfo.timeSelectMinute);
                        item.mReminderTime = cal.getTimeInMillis();
                        MemoUtil.postReminder(mContext, item.mReminderTime,
                                item.mReminderId, item.getContent(),
                                item.mNoteTitle);
                    }else {
                        Log.e(TAG, "setReminder accepted with invalid info");
                    }
                    // Set even when reminderInfo is null and no time was applied.
                    item.mHasAddedReminder = true;
                    // The database write, analytics event and item refresh happen only when the
                    // item has a database id (>= 0), a positive time and a reminder id (>= 0).
                    if (item.mId >= 0 && item.mReminderTime > 0
                            && item.mReminderId >= 0) {
                        ShelfDBWriter.getInstance(item.mContext).addNoteReminder(item.mId,
                                item.mNoteTitle, item.mNoteText,item.
                                        mReminderTime,item.mReminderId);
                        AnalyticHelper.sInstance.
                                putDCSAnalytics("shelf_settings",
                                        "shelf_event_0003",
                                        "notif_shelf", "ON");
                        item.notifyItemContentChanged();
                    }

                    mRequestingDailog=false;



                }
            }
        }
    }

    override fun onDialogCancelled(dialog: DialogInterface?) {
        // Clearing the flag makes any later result for that dialog ignored.
        mRequestingDailog=false;
    }

    override fun onPermissionChanged() {

    }


    override fun onOptionSelectedInternal(option: String) {
        if(option == mContext.getString(R.string.remove)){
            val item=quickPageItem as MemoItem
            // The reminder is cancelled on the shelf task worker, not on the calling thread. This
            // happens only when the memo has content and a positive reminder time.
            if(!TextUtils.isEmpty(item.content)) {
                if(item.mReminderTime>0){
                    TaskWorkerManager.get().getShelfTaskWorker().post({
                        item.cancelReminder();
                    })
                }
            }


        }else if(option==mContext.getString(R.string.qp_item_set_size_text,"4x2")
                || option == mContext.getString(R.string.qp_item_set_size_text,"4x1")){

            // notifyItemChanged rebinds the row, and bindViewHolder then makes the card span the
            // full grid width. The new size is also saved to the database.
            quickPageItem.cardSize="4*x"
            mAdapter.notifyItemChanged(adapterPosition)
            ShelfDBWriter.getInstance(mContext).
                    updateCardSize(quickPageItem.mId,"4*x")

        }else if(option==mContext.getString(R.string.qp_item_reset_size_text,"2x1")
                ||  option == mContext.getString(R.string.qp_item_reset_size_text,"2x2")){

            // Each card goes back to its own small size: "2*1" for the write card, "2*2" for the
            // detail card.
            val cardSize=if(this is WriteNewMemoViewHolder) "2*1" else "2*2"


            // The holder's width and height are fixed at their current measured values before the
            // rebind, replacing the WRAP_CONTENT height set in the constructors.
            contentHolder.layoutParams.width=contentHolder.measuredWidth
            contentHolder.layoutParams.height=contentHolder.measuredHeight
            contentHolder.requestLayout()


            quickPageItem.cardSize=cardSize;
            mAdapter.notifyItemChanged(adapterPosition)
            ShelfDBWriter.getInstance(mContext).
                    updateCardSize(quickPageItem.mId,cardSize)
        }
    }


    fun updateMemo(item:MemoItem){
        mAdapter.notifyItemChanged(adapterPosition)
        ShelfDBWriter.getInstance(mContext).updateMemoData(item);
    }




}
