// Stand-in for the maker's IPC library class com.oplus.epona.Epona (not published). Epona carries a
// Request to the maker's privileged system server, which runs it and answers. That server is not
// part of a plain Android system, so here every call finds no route and fails with a message, as a
// call to an absent component does.
package com.oplus.epona;

public class Epona {

    public static Call newCall(Request request) {
        return new Call(request);
    }

    public static class Call {
        private final Request mRequest;

        Call(Request request) {
            mRequest = request;
        }

        public Response execute() {
            return new Response(false, "no Epona route to " + mRequest.getComponentName() + "#"
                    + mRequest.getActionName() + ": the maker's system server is absent");
        }
    }
}
