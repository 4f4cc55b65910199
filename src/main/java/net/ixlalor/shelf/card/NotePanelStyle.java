/*
 * A card style for a note with an optional icon, content text, update time and an optional
 * reminder button. onComposeJson first uploads the note icon, then the button icon. Each result's
 * uri is stored in iconUri or reminderButton.iconUri. If the first upload fails, it returns that
 * code and the button is not processed. Image slots are keyed by the Image object's hashCode
 * rather than by a running index.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

public class NotePanelStyle extends Card.Style {

    /**
     * Icon of the note.
     */
    public transient Image icon;

    /**
     * Uri of the icon, produced when composing card.
     */
    public String iconUri;

    /**
     * Text of the note.
     */
    public String content;

    /**
     * Last updated time.
     */
    public String updateTime;

    /**
     * Optional
     */
    public ActionButton reminderButton;

    public NotePanelStyle() {
        super(NotePanelStyle.class.getSimpleName());
    }

    /**
     * Compose json representation.
     *
     * @param context Context for upload image.
     * @param channelId Id of the channel.
     * @param cardId Id of the card.
     * @return 0 on success, otherwise the error code of the image upload.
     */
    @Override
    public int onComposeJson(@NonNull Context context, long channelId, int cardId) {

        // Compose image url
        if (icon != null) {

            // The slot index is icon.hashCode(). Two images whose hashCodes collide would write to
            // the same slot of this card.
            Image.UriResult iconResult = icon.getAsUriString(new Image.Callback() {
                @Override
                public String uploadImage(@NonNull Bitmap bitmap) {

                    Uri imageUri = CardContract.CardImages.buildImageUri(channelId, cardId, icon.hashCode());
                    return ImageUploadHelper.uploadImage(context, imageUri, bitmap);
                }
            });

            // iconUri is assigned before the code is checked, so after a failure it holds whatever
            // uri the failed result carries.
            iconUri = iconResult.uri;
            if (iconResult.code != 0) {
                return iconResult.code;
            }
        }

        // When a button is present, its icon is mandatory. A missing icon throws
        // InvalidParameterException instead of returning an error code.
        if (reminderButton != null) {
            if (reminderButton.icon == null) {
                throw new InvalidParameterException("Parameter 'button icon' must not be empty");
            }

            Image.UriResult buttonIconResult =
                    reminderButton.icon.getAsUriString(new Image.Callback() {
                        @Override
                        public String uploadImage(@NonNull Bitmap bitmap) {

                            // The reminderButton field is read again when the callback runs, so
                            // the slot comes from the button's icon at upload time.
                            Uri imageUri = CardContract.CardImages.buildImageUri(channelId, cardId,
                                    reminderButton.icon.hashCode());
                            return ImageUploadHelper.uploadImage(context, imageUri, bitmap);
                        }
                    });
            reminderButton.iconUri = buttonIconResult.uri;
            if (buttonIconResult.code != 0) {
                return buttonIconResult.code;
            }
        }

        return 0;
    }

    /**
     * Prints iconUri rather than icon, so before composing the icon shows as null.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append(NotePanelStyle.class.getSimpleName())
                .append("[")
                .append("icon=").append(iconUri).append(", ")
                .append("content=").append(content).append(", ")
                .append("update=").append(updateTime).append(", ")
                .append("button=").append(reminderButton)
                .append("]");

        return builder.toString();
    }

    @Keep
    public class ActionButton {

        /**
         * Button icon
         */
        @SuppressWarnings("unused")
        public transient Image icon;

        /**
         * Uri of the icon, will be produced when serialize card
         */
        public String iconUri;

        /**
         * Button text
         */
        public String text;

        /**
         * User interaction behavior when button clicked
         */
        public Card.Action action;

        /**
         * Text color
         */
        public int color;

        /**
         * iconUri stays null until the enclosing style's onComposeJson fills it in.
         */
        public ActionButton(Image icon, String text, Card.Action action, int color) {

            this.icon = icon;
            this.text = text;
            this.action = action;
            this.color = color;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append(ActionButton.class.getSimpleName())
                    .append("[")
                    .append("icon=").append(iconUri).append(", ")
                    .append("text=").append(text).append(", ")
                    .append("action=").append(action).append(", ")
                    .append("color=").append(color)
                    .append("]");

            return builder.toString();
        }
    }
}
