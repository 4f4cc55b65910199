// Stand-in for the maker's IPC library class com.oplus.epona.Request (not published): a call of a
// named action on a named component of the maker's system server, with its arguments in a Bundle.
package com.oplus.epona;

import android.os.Bundle;

public class Request {
    private final String mComponentName;
    private final String mActionName;
    private final Bundle mBundle;

    public Request(String componentName, String actionName, Bundle bundle, String callerPackageName) {
        mComponentName = componentName;
        mActionName = actionName;
        mBundle = bundle;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getActionName() {
        return mActionName;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
