/*
 * Decides at launch between onboarding and the main screen. If the onboarding_done preference is
 * set, it opens MainActivity on a cleared task. Otherwise it sets shelf_force_launch to 1 and
 * fills the content area with TutorialFragment. Back and leaving by user action both remove the
 * tutorial task, and a TUTORIAL action delivered to a running instance also jumps to MainActivity.
 */
package com.ixlalor.opshelf.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.fragments.TutorialFragment;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.Utilities;

public class TutorialActivity extends FragmentActivity {

    @Override
    public void onBackPressed() {
        finishAndRemoveTask();
        overridePendingTransition(R.anim.no_move, R.anim.no_move);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.updateDisplay(this);
        // Defaults to false, so on a first launch, before the preference exists, the tutorial is
        // shown.
        if (PreferencesHelper.getBoolean(this, "onboarding_done", false)) {
            // NEW_TASK with CLEAR_TASK empties the task MainActivity starts in before it starts.
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            ShelfHelpers.putInt("shelf_force_launch", 1);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TutorialFragment(), TutorialFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The action is compared without regard to case; any other action leaves the tutorial in
        // place.
        if ("com.ixlalor.opshelf.action.TUTORIAL".equalsIgnoreCase(intent.getAction())) {
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by the home key removes the task, so the next launch runs onCreate again and
        // checks the preference anew.
        finishAndRemoveTask();
    }
}
