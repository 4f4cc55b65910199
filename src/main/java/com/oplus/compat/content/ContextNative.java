/*
 * Forwards a startActivity call for an Intent through Epona. The intent is packed into a Bundle
 * under the "intent" key and sent as a request naming android.content.Context and startActivity.
 */
package com.oplus.compat.content;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

public class ContextNative {
    private static final String TAG = "ContextNative";
    private static final String INTENT = "intent";

    private static final String CONTEXT_CLASS_NAME = "android.content.Context";
    private static final String START_ACTIVITY = "startActivity";

    // Only logs when running on an unsupported OS version; class loading still succeeds.
    static {
        try {
            // The exception is thrown only when none of these three version checks holds.
            if (!VersionUtils.isOsVersion11_3() && !VersionUtils.isQ() && !VersionUtils.isN_MR1()) {
                throw new UnSupportedApiVersionException();
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void startActivity(Intent intent) throws UnSupportedApiVersionException  {
        // Every call off R fails here, before any Bundle or request is built, so callers must
        // handle UnSupportedApiVersionException.
        if (!VersionUtils.isR()) {
            throw new UnSupportedApiVersionException();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT, intent);
        Request request = new Request(CONTEXT_CLASS_NAME, START_ACTIVITY, bundle, null);
        Response response = Epona.newCall(request).execute();
        // A failed response is only logged, so the method returns normally and the caller gets no
        // sign of the failure.
        if (!response.isSuccessful()) {
            Log.e(TAG, response.getMessage());
        }
    }

}
