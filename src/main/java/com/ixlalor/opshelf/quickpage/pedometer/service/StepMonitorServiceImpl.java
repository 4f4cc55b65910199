/*
 * Starts the step counter as a foreground service only when activity-recognition permission is
 * granted and the shelf preference is enabled. A static flag records a successful start request,
 * and stop does nothing unless that flag is set.
 */
package com.ixlalor.opshelf.quickpage.pedometer.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;

public class StepMonitorServiceImpl {

    private static final String LOG_TAG = "StepMonitorServiceImpl";

    /**
     * Process-wide and not persisted, so it resets to false when the process restarts even if the
     * service is still running.
     */
    public static boolean sIsServiceStarted = false;

    public static void startMonitorService(Context context) {

        boolean permissionsGranted = ShelfHelpers.hasGrantedPermissions(context,
                Manifest.permission.ACTIVITY_RECOGNITION);
        boolean isShelfEnabled = PreferencesHelper.isShelfEnabled(context);
        Log.i(LOG_TAG, "startMonitorService"+permissionsGranted+
                "PreferencesHelper.isShelfEnabled "+isShelfEnabled);

        // Either condition failing skips the start and leaves the flag unchanged.
        if( !permissionsGranted || !isShelfEnabled ) {
            Log.i(LOG_TAG, "pedometer dissatisfy startMonitorService");
            return;
        }

        try {
            Log.i(LOG_TAG, "starting stepCounterService");
            context.startForegroundService(new Intent(context,
                    com.ixlalor.opshelf.quickpage.pedometer.service.StepCounterService.class));
            // Set only if startForegroundService did not throw.
            sIsServiceStarted = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "startPedometerService, start error, reason = " + e);
        }
    }

    public static void stopMonitorService(Context context) {
        // Without a recorded start, stopService is never called.
        if(!sIsServiceStarted){
            return;
        }
        try {
            Log.d(LOG_TAG, "stopping stepCounterService");
            context.stopService(new Intent(context, com.ixlalor.opshelf.quickpage.pedometer.service.StepCounterService.class));
            sIsServiceStarted = false;
        } catch (Exception e) {
            Log.e(LOG_TAG, "stopPedometerService, stop error, reason = " + e);
        }
    }
}
