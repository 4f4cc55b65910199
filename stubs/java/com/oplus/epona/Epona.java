// Stand-in for the maker's IPC library class com.oplus.epona.Epona (not published). Epona carries a
// Request to the named component of the maker's privileged system server, which runs it and
// answers. That server is not part of a plain Android system: a call to a component nobody has
// registered (the far side's stand-ins, e.g. com.oplus.epona.remote.ContextComponent, register
// theirs) finds no route and fails with a message, as a call to an absent component does.
package com.oplus.epona;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Epona {

    /** A component of the far side: runs the requests sent to its name. */
    public interface Component {
        Response onCall(Request request);
    }

    private static final Map<String, Component> sComponents = new ConcurrentHashMap<>();

    /**
     * The far side offers a component under its name (as the system server does at boot); null
     * takes the name off again.
     */
    public static void register(String componentName, Component component) {
        if (component == null) {
            sComponents.remove(componentName);
        } else {
            sComponents.put(componentName, component);
        }
    }

    public static Call newCall(Request request) {
        return new Call(request);
    }

    public static class Call {
        private final Request mRequest;

        Call(Request request) {
            mRequest = request;
        }

        public Response execute() {
            Component component = sComponents.get(mRequest.getComponentName());
            if (component != null) {
                return component.onCall(mRequest);
            }
            return new Response(false, "no Epona route to " + mRequest.getComponentName() + "#"
                    + mRequest.getActionName() + ": the maker's system server is absent");
        }
    }
}
