package net.ixlalor.shelf.card;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract between clients and the card provider.
 *
 * Contains definitions for the supported URIs.
 */
public class CardContract {

    /** The authority for the card provider */
    private static final String CARD_AUTHORITY = "net.ixlalor.shelf.card";

    /** A content:// style uri to the authority for the card provider */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CARD_AUTHORITY);

    /**
     * Constants for the card table of the card provider.
     */
    public static final class Cards implements BaseColumns {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, "card");

        /**
         * The content provide MIME type for multiple items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_URI + "/" + "card";
        /**
         * The content provide MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI + "/" + "card";

        /**
         * Creates the URI, appending the card ID.
         */
        public static Uri buildCardUri(long cardId) {
            return ContentUris.withAppendedId(CONTENT_URI, cardId);
        }
    }

    /**
     * Constants for the channel table of the card provider.
     */
    public static final class Channels implements BaseColumns {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, "channel");

        /**
         * The content provide MIME type for multiple items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_URI + "/" + "channel";
        /**
         * The content provide MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI + "/" + "channel";
    }

    /**
     * Constants for the images-related operation of the card provider.
     */
    public static final class CardImages {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, "card_image");

        /**
         * Returns the URI of the image directory of the given channel and tag.
         *
         * @param channelId channel id.
         * @return The directory URI.
         */
        public static Uri buildImageDirectoryUri(long channelId, int tag) {
            String channelPath = "channel_" + channelId + "_tag_" + tag;
            return CONTENT_URI.buildUpon().appendPath(channelPath).build();
        }

        /**
         * Returns the URI of a card image.
         *
         * @param channelId channel id.
         * @param hash      The hash code of the image.
         * @return The image URI.
         */
        public static Uri buildImageUri(long channelId, int tag, int hash) {
            String channelPath = "channel_" + channelId + "_tag_" + tag;
            // The hash is written in decimal with its sign, so -5 gives
            // .../card_image/channel_7_tag_2/-5.
            String imginfo = String.valueOf(hash);
            // The image sits one segment below its directory URI, which ties it to the directory
            // delete in Card.composeJson.
            return CONTENT_URI.buildUpon().appendPath(channelPath).appendPath(imginfo).build();
        }
    }

    public static final class ChannelImages {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, "channel_image");
    }
}
