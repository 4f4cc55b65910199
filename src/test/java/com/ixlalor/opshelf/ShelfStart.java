package com.ixlalor.opshelf;

import com.ixlalor.opshelf.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        Phone.installApps();
        System.out.println("== first start");
        ActivityController<MainActivity> first = Phone.launch();
        System.out.println(Screen.of(first.get()));
        Phone.launchPastOnboarding().pause().stop().destroy();
        first.pause().stop().destroy();
        System.out.println("== after onboarding, second start");
        ActivityController<MainActivity> second = Phone.launch();
        System.out.println(Screen.of(second.get()));
    }
}
