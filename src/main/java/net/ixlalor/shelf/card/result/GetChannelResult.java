/*
 * Result that carries a channel's id, icon checksum and provider name, each final and set once in
 * a constructor.
 */
package net.ixlalor.shelf.card.result;

public class GetChannelResult extends Result {

    public final long mChannelId;
    public final long mIconChecksum;
    public final String mChannelProvider;

    /**
     * The code-only form fills in -1 for the id, 0x01 for the checksum and null for the provider,
     * so these fields hold no real channel data.
     */
    public GetChannelResult(final int code) {
        super(code);
        mChannelId = -1;
        mIconChecksum = 0x01;
        mChannelProvider = null;
    }

    public GetChannelResult(final int code, final long channelId, final long iconChecksum,
                            final String channelProvider) {
        super(code);
        this.mChannelId = channelId;
        this.mIconChecksum = iconChecksum;
        this.mChannelProvider = channelProvider;
    }

    public String getChannelProvider() {
        return mChannelProvider;
    }

}
