/*
 * Result for registering a channel; it keeps only the status code.
 */
package net.ixlalor.shelf.card.result;

public class RegisterChannelResult extends Result {

    public RegisterChannelResult(final int code, final long channelId) {
        super(code);
    }

}
