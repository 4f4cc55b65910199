/*
 * Forwards phone-state broadcasts to the activity it was given, whose handlePhoneStateChanged
 * decides what to do. BaseActivity registers it for PHONE_STATE in onCreate and unregisters it in
 * onDestroy.
 */
package com.ixlalor.opshelf.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {
    public final BaseActivity activity;

    public PhoneStateReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("state");
        if (!TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stringExtra)) {
            TelephonyManager.EXTRA_STATE_RINGING.equals(stringExtra);
        }
        // The call is made for every broadcast, whatever the state extra holds.
        this.activity.handlePhoneStateChanged();
    }
}
