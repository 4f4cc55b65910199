/*
 * Builds the "write new memo" card: it inflates its layout into the inherited contentHolder, and a
 * tap opens the memo dialog with no item. When that dialog is accepted,
 * MemoViewHolder.onDialogAccepted adds a new note instead of editing one.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.viewholder

import android.view.View
import android.view.ViewGroup

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator

public class WriteNewMemoViewHolder (parent: ViewGroup, itemView: View?, springItemAnimator: SpringItemAnimator?, adapter: QuickPageAdapter?):MemoViewHolder(itemView,springItemAnimator,adapter){

    init {

        val context=parent.context
        mItemView=View.inflate(context,R.layout.item_content_write_memo,null) as ViewGroup
        mItemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v:View?) {
                // No item is passed, so the dialog opens empty.
                showWriteMemoDailog(context)
            }
        })

        contentHolder.addView(getParent())
        contentHolder.layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
        contentHolder.tag=this;


        updateItemEditableLayout();

    }
    /**
     * Adds nothing beyond the base span handling; this card has no item text to fill.
     */
    override fun bindViewHolder(){
        super.bindViewHolder();
    }


}
