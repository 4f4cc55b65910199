/*
 * Builds the memo card that shows one saved memo: modified time, optional title, body text and
 * reminder line. The constructor inflates the card layout, attaches it to the inherited
 * contentHolder and makes a tap open the memo dialog prefilled with this item. bindViewHolder runs
 * the base span logic first, then fills the text views from the current MemoItem. The card size
 * decides how many body lines show, and updateReminderUI picks between the reminder time and a
 * hint.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.memo.data.MemoItem

public class MemoDetailViewHolder (parent: ViewGroup, itemView: View?, springItemAnimator:SpringItemAnimator?, adapter: QuickPageAdapter?):MemoViewHolder(itemView,springItemAnimator,adapter){
    lateinit var mMemoTimeText: TextView;
    lateinit var mMemoTitleText:TextView;
    lateinit var mMemoContentText:TextView;
    lateinit var mMemoReminderText: TextView;

    init {
        val context=parent.context
        // mItemView must be assigned before contentHolder.addView below, because getParent() in
        // MemoViewHolder returns mItemView.
        mItemView=View.inflate(context,R.layout.item_content_memo,null) as ViewGroup
        mMemoTimeText=mItemView.findViewById(R.id.memo_detail_time_tv) as TextView
        mMemoTitleText=mItemView.findViewById(R.id.memo_detail_title_tv);
        mMemoContentText=mItemView.findViewById(R.id.memo_detail_memo_tv) as TextView
        mMemoReminderText=mItemView.findViewById(R.id.memo_detail_reminder_tv);

        mItemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View?) {
                // quickPageItem is read at tap time, not at construction, so the dialog is
                // prefilled with whatever item is bound when the card is tapped.
                showWriteMemoDailog(context,this@MemoDetailViewHolder.quickPageItem as MemoItem)
            }

        })

        contentHolder.addView(getParent())
        // Height follows the inflated content, so the card grows or shrinks with the text set in
        // bindViewHolder.
        contentHolder.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
        // The tag lets code that only holds contentHolder get back to this holder.
        contentHolder.tag=this;


        // Called only after the content view is attached to contentHolder.
        updateItemEditableLayout();
    }

    override fun bindViewHolder() {
        super.bindViewHolder();
        val item= quickPageItem
        // Items of any other type are left unbound, so the views keep their earlier text.
        if(item is MemoItem){
            val memoItem=item as MemoItem
            val timeText=Utilities.convertMillisToString(memoItem.mModified,"MMM dd, hh:mm aaa")
            mMemoTimeText.setText(timeText)
            // TextUtils.isEmpty is true for both null and "", so either hides the title; GONE also
            // frees the title's space.
            if(!TextUtils.isEmpty(memoItem.mNoteTitle)){
                mMemoTitleText.setText(memoItem.mNoteTitle)
                mMemoTitleText.visibility=View.VISIBLE

            }else{
                mMemoTitleText.visibility=View.GONE
            }

            mMemoContentText.setText(memoItem.content);
            // A "2*2" card shows at most 3 body lines; every other size, including "4*x", allows
            // 19.
            if("2*2" == cardSize){
                mMemoContentText.maxLines=3;
            }else{
                mMemoContentText.maxLines=19;
            }

            updateReminderUI();

        }





    }
    fun updateReminderUI(){
        // The cast throws if the item is not a MemoItem; bindViewHolder calls this only after its
        // is-check.
        val item= quickPageItem as MemoItem
        val reminderTime=item.mReminderTime;
        // Zero or negative times mean no reminder, so the hint string is shown instead of a time.
        if(reminderTime>0){
            val reminderText=Utilities.convertMillisToString(reminderTime,"MMM dd, hh:mm aaa");
            mMemoReminderText.setText(reminderText);
        }else{
            mMemoReminderText.setText(mContext.getString(R.string.set_reminder_hint_text));
        }

    }

}
