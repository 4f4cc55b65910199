/*
 * Card style that shows a subtitle, content text and one image at a chosen size. Only the image's
 * URI string is kept for serialization; onComposeJson fills it by uploading the transient Image.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

/**
 * The card style is simply display an content with image
 */
public class ImageContentStyle extends Card.Style {
    /**
     * The style of Image
     */
    public enum ImageStyle {
        SMALL, MEDIUM, HUGE
    }

    public String subtitle;
    public String content;
    public ImageStyle imageStyle;
    public String image;
    public transient Image mImage;

    /**
     * The card style is simply display an content with image
     */
    public ImageContentStyle() {
        super(ImageContentStyle.class.getSimpleName());
    }

    @Override
    public int onComposeJson(@NonNull final Context context, final long channelId,
            final int tag) {
        // A missing image throws rather than returning a code.
        if (null == mImage) {
            throw new InvalidParameterException("Parameter 'image' must not be empty");
        }

        Image.UriResult uriResult = mImage.getAsUriString(new Image.Callback() {
            @Override public String uploadImage(@NonNull Bitmap bitmap) {
                // The fixed 0 means every upload for the same channel and tag targets the same
                // URI.
                Uri uri = CardContract.CardImages.buildImageUri(channelId, tag, 0);
                return ImageUploadHelper.uploadImage(context, uri, bitmap);
            }
        });
        // The field is set even on failure (null for codes 800 and 900). A URL image copies its
        // URL with code 0.
        image = uriResult.uri;
        return uriResult.code;
    }
}
