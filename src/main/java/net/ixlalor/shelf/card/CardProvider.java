package net.ixlalor.shelf.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Card provider should extend {@link CardProvider} to listen card changed broadcast
 */
public class CardProvider extends BroadcastReceiver {
    /**
     * Handles only the update and delete actions; any other action, or an intent without extras,
     * is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.ixlalor.shelf.action.CARD_UPDATE".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String channel = bundle.getString("channelToken");
                // Bundle.getInt returns 0 when "tag" is absent, so a missing tag reaches the
                // callbacks as card 0.
                int card = bundle.getInt("tag");
                bundle.getBoolean("atShelf", false);
                boolean cr = bundle.getBoolean("OPShelfLib:card_resize", false);
                // A broadcast with the resize flag goes to onResize instead of onUpdate, never to
                // both.
                if (cr) {
                    CardManager.getInstance(context);
                    bundle.getString("OPShelfLib:card_resize_from", "");
                    bundle.getString("OPShelfLib:card_resize_to", "");
                    onResize();
                } else {
                    onUpdate(context, CardManager.getInstance(context), channel, card);
                }
            }

        } else if ("net.ixlalor.shelf.action.CARD_DELETED".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String channel = bundle.getString("channelToken");
                int card = bundle.getInt("tag");
                onDeleted(context, channel, card);
            }
        }
    }

    /**
     * Called when a card was deleted
     *
     * @param context context
     * @param channel the channel token the card belong to
     * @param cardTag the tag of deleted card
     */
    public void onDeleted(Context context, String channel, int cardTag) {

    }

    /**
     * Called in place of onUpdate when an update broadcast carries the resize flag; it receives no
     * context, channel or card arguments.
     */
    public void onResize() {

    }

    /**
     * Called when a card was updated(not changed).
     *
     * @param context     context
     * @param cardManager card manager instance
     * @param channel     the channel token the card belong to
     * @param cardTag     the tag of updated card
     */
    public void onUpdate(Context context, CardManager cardManager, String channel, int cardTag) {
        // do nothing in SDK
    }
}
