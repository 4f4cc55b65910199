/*
 * Layout that, once inflated, wires two children to launch a search action and a voice action by
 * custom intent action strings. Clicks are dispatched by view id, and each intent carries the
 * extra BOUND_ON_SHELF set to true. If no activity handles an action, the exception is printed and
 * swallowed, so the click simply does nothing.
 */
package com.ixlalor.opshelf.quickpage.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlalor.opshelf.R;

public class SearchPlusView extends LinearLayout implements View.OnClickListener {

    public SearchPlusView mSearchPlusView;
    public ImageView mVoiceOption;
    public Context mContext;

    public SearchPlusView(Context context) {
        this(context, null);
    }

    public SearchPlusView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchPlusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The child with id action_open_search is assigned to a SearchPlusView field, so the
        // layout must declare that child as this class or the cast fails at inflation time.
        mSearchPlusView = findViewById(R.id.action_open_search);
        mVoiceOption = findViewById(R.id.action_open_voice_option);

        mSearchPlusView.setOnClickListener(this);
        mVoiceOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Only the two wired ids are handled; any other view passed in is ignored.
        if(v.getId() == R.id.action_open_search){
            Intent mIntent = new Intent("com.ixlalor.opscout.ACTION_SEARCH");
            try {
                mIntent.putExtra("BOUND_ON_SHELF",true);
                mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if(v.getId() == R.id.action_open_voice_option){
            Intent intent = new Intent("com.ixlalor.opscout.ACTION_VOICE");
            try {
                intent.putExtra("BOUND_ON_SHELF",true);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
