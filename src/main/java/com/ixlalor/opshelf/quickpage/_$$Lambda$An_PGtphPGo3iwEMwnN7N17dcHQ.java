/*
 * A click listener tied to one QuickPageAdapter; on each click it reads the adapter's
 * mEventListener and, when that is not null, casts it to QuickPage.EventListener.
 */
package com.ixlalor.opshelf.quickpage;

import android.view.View;

public final class _$$Lambda$An_PGtphPGo3iwEMwnN7N17dcHQ implements View.OnClickListener {
    private final QuickPageAdapter mAdapter;

    public _$$Lambda$An_PGtphPGo3iwEMwnN7N17dcHQ(QuickPageAdapter quickPageAdapter) {
        this.mAdapter = quickPageAdapter;
    }

    @Override
    public final void onClick(View view) {
        QuickPageAdapter.EventListener listener = this.mAdapter.mEventListener;
        if (listener != null) {
            QuickPage.EventListener eventListener = (QuickPage.EventListener) listener;
        }
    }
}
