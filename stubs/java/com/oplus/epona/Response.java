// Stand-in for the maker's IPC library class com.oplus.epona.Response (not published): the outcome
// of an Epona call.
package com.oplus.epona;

public class Response {
    private final boolean mSuccessful;
    private final String mMessage;

    public Response(boolean successful, String message) {
        mSuccessful = successful;
        mMessage = message;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public String getMessage() {
        return mMessage;
    }
}
