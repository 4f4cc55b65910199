/*
 * Result subclass that carries a JSON string with its status code; the code-only constructor
 * leaves mJson null.
 */
package net.ixlalor.shelf.card.result;

public class ComposeJsonResult extends Result {

    public String mJson;

    public ComposeJsonResult(final int code) {
        super(code);
    }

    public ComposeJsonResult(final int code, final String json) {
        super(code);
        this.mJson = json;
    }

}
