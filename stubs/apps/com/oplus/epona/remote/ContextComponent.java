// Stand-in for the far side of Epona (com.oplus.epona) on the maker's system server, which a plain
// Android phone lacks: the component "android.content.Context", which runs the Context calls that
// apps send it with the system's rights. Here it serves "startActivity" (the Intent in the request's
// Bundle under "intent", as com.oplus.compat.content.ContextNative sends it), started in a task of
// its own as a start from outside an activity is. The phone registers it with
// Epona.register(NAME, new ContextComponent(systemContext)).
package com.oplus.epona.remote;

import android.content.Context;
import android.content.Intent;

import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

public class ContextComponent implements Epona.Component {
    public static final String NAME = "android.content.Context";

    private final Context mSystemContext;

    public ContextComponent(Context systemContext) {
        mSystemContext = systemContext;
    }

    @Override
    public Response onCall(Request request) {
        if (!"startActivity".equals(request.getActionName())) {
            return new Response(false, NAME + " has no action " + request.getActionName());
        }
        Intent intent = request.getBundle() == null ? null : request.getBundle().getParcelable("intent");
        if (intent == null) {
            return new Response(false, "startActivity without an intent");
        }
        try {
            mSystemContext.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return new Response(true, "started " + intent);
        } catch (RuntimeException e) {
            return new Response(false, "startActivity failed: " + e);
        }
    }
}
