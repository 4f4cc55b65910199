package com.ixlalor.opshelf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ixlalor.opshelf.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app under Robolectric as a phone does at first install —
 * the Application from the manifest, MainActivity through the launcher intent — and prints what the
 * screen shows; then goes through onboarding and starts the app a second time.
 * Run: mvn -B test -Dtest=ShelfStart
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== first start: " + launch);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println(Screen.of(first.get()));
        first.get().findViewById(R.id.onboarding_continue_bt).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        first.get().onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{0});
        ShadowLooper.idleMainLooper();
        System.out.println("== after onboarding");
        System.out.println(Screen.of(first.get()));
        first.pause().stop().destroy();
        System.out.println("== second start");
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println(Screen.of(second.get()));
    }
}
