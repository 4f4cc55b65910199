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
        System.out.println("== first start: onboarding");
        ActivityController<MainActivity> first = Phone.launch();
        System.out.println(Screen.of(first.get()));
        first.pause().stop().destroy();
        System.out.println("== continue, step permission granted: the quick page");
        ActivityController<MainActivity> onboarded = Phone.launchPastOnboarding();
        System.out.println("cards in shelf.db: "
                + String.join("; ", Phone.rows("SELECT card_position, type FROM quickPage ORDER BY card_position")));
        System.out.println(Screen.texts(onboarded.get()));
        onboarded.pause().stop().destroy();
        System.out.println("== second start");
        ActivityController<MainActivity> second = Phone.launch();
        System.out.println(Screen.of(second.get()));
    }
}
