/*
 * Result that pairs a status code with a final flag telling whether the channel is registered.
 */
package net.ixlalor.shelf.card.result;

public class IsChannelRegisteredResult extends Result {

    public final boolean mRegistered;

    public IsChannelRegisteredResult(final int code, final boolean isRegistered) {
        super(code);
        mRegistered = isRegistered;
    }
}
