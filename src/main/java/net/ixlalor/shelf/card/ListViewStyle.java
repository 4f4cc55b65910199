/*
 * A card style that shows a list of items. Before serialization, onComposeJson converts each
 * item's in-memory icon Image into a uri string stored in the item's icon field. Each icon is
 * written to a per-card image slot through ImageUploadHelper. Because mIcon is transient,
 * serializers that honor the modifier emit only the uri, content, subtitle and action.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ListViewStyle extends Card.Style {

    /**
     * Items in the ListView, must not be null or empty.
     */
    public List<Item> items = new ArrayList<>();

    public ListViewStyle() {
        super(ListViewStyle.class.getSimpleName());
    }

    /**
     * Throws if items is empty. Otherwise it returns 0, or the first nonzero upload code. It stops
     * at that item, so earlier items keep their uris and later ones stay unset.
     */
    @Override
    public int onComposeJson(@NonNull Context context, long channelId, int cardId) {
        if (items.isEmpty()) {
            throw new InvalidParameterException("Parameter 'items' must not be empty");
        }

        int index = 0;
        for (Item item : items) {

            // Items without an icon do not advance index, so slots count only iconed items. Items
            // [icon, none, icon] use slots 0 and 1.
            if (item.mIcon == null) {
                continue;
            }

            // The uri is computed before the upload and captured by the callback. Each item
            // therefore writes to its own slot.
            final Uri imageUri = CardContract.CardImages.buildImageUri(channelId, cardId, index);

            Image.UriResult iconResult = item.mIcon.getAsUriString(new Image.Callback() {
                @Override
                public String uploadImage(@NonNull Bitmap bitmap) {
                    return ImageUploadHelper.uploadImage(context, imageUri, bitmap);
                }
            });

            if (iconResult.code != 0) {
                GeneratedOutlineSupport.logError("Failed to upload icon image for item #", index, "ListViewStyle");
                return iconResult.code;
            }

            // icon is set only when the code is 0.
            item.icon = iconResult.uri;
            ++index;
        }

        return 0;
    }

    public static class Item {
        /**
         * Icon resource
         */
        @SuppressWarnings("unused")
        public transient Image mIcon;

        /**
         * Uri of the icon
         */
        public String icon;
        /**
         * Item content
         */
        public String content;
        /**
         * Item subtitle
         */
        public String subtitle;
        /**
         * Action target when clicked
         */
        public Card.Action action;
    }
}
