/*
 * Handles the card expiration broadcast. An intent whose action is not SHELF_SET_CARD_EXPIRATION
 * is ignored. Otherwise the card id is read from the shelf_card_id extra, logged, and passed to
 * the manager singleton for deletion.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fires at a card's expiration time, set by {@link GeneralCardManager#deleteCardOnExpiration},
 * and deletes that card.
 */
public class ShelfCardReceiver extends BroadcastReceiver {
    private static final String TAG = "ShelfCardReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"SHELF_SET_CARD_EXPIRATION".equals(intent.getAction())) {
            return;
        }
        // Without the extra the id is -1, and it is still passed on.
        long cardId = intent.getLongExtra("shelf_card_id", -1L);
        Log.d(TAG, "card expired: " + cardId);
        GeneralCardManager.getInstance(context).deleteCard(context, cardId);
    }
}
