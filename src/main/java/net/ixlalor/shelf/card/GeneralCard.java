/*
 * Plain holder that joins one stored card with its channel's columns (token, icon, type, provider
 * and channel timestamps), as loaded through CardManager. It has no logic beyond construction and
 * a readable toString.
 */
package net.ixlalor.shelf.card;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * A helper class for loading card from CardManager
 */
public class GeneralCard {

    public long id;
    public long channelId;
    public String channelToken;
    public String channelIcon;
    public int tag;
    public Card data;
    public long createdAt;
    public long updatedAt;
    public int type;
    public String provider;
    public long channelCreatedAt;
    public long channelUpdatedAt;

    /**
     * Arguments are copied in order; channelCreate and channelUpdate fill channelCreatedAt and
     * channelUpdatedAt.
     */
    public GeneralCard(long id, long channelId, String channelToken, String channelIcon,
            int tag, Card data, long createdAt, long updatedAt, int type, String provider,
            long channelCreate, long channelUpdate) {
        this.id = id;
        this.channelId = channelId;
        this.channelToken = channelToken;
        this.channelIcon = channelIcon;
        this.tag = tag;
        this.data = data;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.type = type;
        this.provider = provider;
        this.channelCreatedAt = channelCreate;
        this.channelUpdatedAt = channelUpdate;
    }

    @NonNull @Override public String toString() {
        // Reads data.title and data.style.type, so a null data or style throws
        // NullPointerException. The type field is labelled vipType, and digits follow the default
        // locale.
        return String.format(Locale.getDefault(), "GeneralCard[id=%d, channelId=%d, "
                        + "channelToken=%s, channelIcon=%s, tag=%d, title=%s, style=%s, "
                        + "createdAt=%d, updatedAt=%d, vipType=%d, provider=%s, "
                        + "channelCreate=%d, channelUpdate=%d",
                id, channelId, channelToken, channelIcon, tag, data.title, data.style.type,
                createdAt, updatedAt, type, provider, channelCreatedAt, channelUpdatedAt);
    }
}
