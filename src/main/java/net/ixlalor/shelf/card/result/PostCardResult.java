/*
 * Result for posting a card; it keeps only the status code.
 */
package net.ixlalor.shelf.card.result;

public class PostCardResult extends Result {
    public PostCardResult(final int code, final long queueId) {
        super(code);
    }
}
