package net.ixlalor.shelf.card;

import android.content.ComponentName;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

/**
 * Class for define a notification channel on card renderer side
 */
public class Channel {
    public final String token;

    public int type;
    public final String provider;
    public String icon;

    /**
     * Marked transient so the Image object is left out of the serialized form, unlike the icon URI
     * string.
     */
    public transient Image mIcon;
    public long mIconChecksum;

    /**
     * Create a Channel
     *
     * @param token    the channel token
     * @param icon     object of {@link Image}
     * @param provider the component name of this channel's card provider
     */
    public Channel(@NonNull String token, @NonNull Image icon, @NonNull ComponentName provider) {
        // Type 2 is the default; setApiKey switches it to 1 for a non-empty key.
        type = 2;
        this.token = token;
        this.provider = provider.flattenToString();
        this.mIcon = icon;

        // A null provider has already thrown in flattenToString above, before these checks run.
        if (TextUtils.isEmpty(this.token)) {
            throw new InvalidParameterException("Parameter 'name' must not be empty");
        }

        if (null == this.mIcon) {
            throw new InvalidParameterException("Parameter 'icon' must not be empty");
        }
    }

    /**
     * Set API key of this channel; a non-empty key changes the channel type.
     *
     * @param apiKey the key of channel
     */
    public void setApiKey(@NonNull String apiKey) {
        type = TextUtils.isEmpty(apiKey) ? 2 : 1;
    }
}
