/*
 * Shows a confirmation dialog for wiping the app's data, then closes itself. The title, message
 * and button labels are read from the system Settings package's resources when they can be found,
 * and each missing one falls back to this app's own string. Confirming resets four per-user shelf
 * settings, clears the application's user data and removes the task. Cancel, key code 4 and dialog
 * cancellation each dismiss the dialog and finish. onDestroy dismisses the dialog if it is still
 * showing.
 */
package com.ixlalor.opshelf.activities;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;

public class ManageSpaceActivity extends FragmentActivity {
    /**
     * Kept in a field so onDestroy can dismiss it if the activity is torn down while the dialog is
     * open.
     */
    public COUIAlertDialog clearStorageDialog;

    /**
     * Has the shape of DialogInterface.OnCancelListener, so it can be passed as this::finish to
     * setOnCancelListener; it dismisses the dialog before finishing the activity.
     */
    public final void finish(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Strings loaded before a failure are kept; the rest fall back to local resources
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        try {
            // If the Settings package is absent, getResourcesForApplication throws; if a name is
            // absent, getIdentifier returns 0 and getString(0) throws. In both cases the remaining
            // strings in the block stay null.
            Resources resourcesForApplication = getPackageManager().getResourcesForApplication("com.android.settings");
            str = resourcesForApplication.getString(resourcesForApplication.getIdentifier("clear_data_dlg_title", "string", "com.android.settings"));
            str3 = resourcesForApplication.getString(resourcesForApplication.getIdentifier("clear_data_dlg_text", "string", "com.android.settings"));
            str4 = resourcesForApplication.getString(resourcesForApplication.getIdentifier("dlg_ok", "string", "com.android.settings"));
            str2 = resourcesForApplication.getString(resourcesForApplication.getIdentifier("dlg_cancel", "string", "com.android.settings"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string read from Settings is replaced the same way as a null one.
        if (TextUtils.isEmpty(str)) {
            str = getString(R.string.manage_space_reset_title);
        }
        if (TextUtils.isEmpty(str3)) {
            str3 = getString(R.string.manage_space_reset_text);
        }
        if (TextUtils.isEmpty(str4)) {
            str4 = getString(R.string.way_okay);
        }
        if (TextUtils.isEmpty(str2)) {
            str2 = getString(R.string.cancel);
        }
        clearStorageDialog = new COUIAlertDialog.Builder(this).setTitle(str).setMessage(str3).setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Only key code 4 is consumed; any other key returns false so the dialog
                        // handles it as usual.
                        if (i != 4) {
                            return false;
                        }
                        dialogInterface.dismiss();
                        ManageSpaceActivity.this.finish();
                        return true;
                    }
                }).setPositiveButton(str4, (dialogInterface, i) -> {
                    // The per-user settings are written before clearApplicationUserData, so the
                    // writes are issued before the wipe starts.
                    ShelfHelpers.putIntForUser("shelf_onboarding_started", 0, ShelfApplication.USER_ID);
                    ShelfHelpers.putIntForUser("quick_page_shelf_entry", 1, ShelfApplication.USER_ID);
                    ShelfHelpers.putIntForUser("shelf_force_launch", 0, ShelfApplication.USER_ID);
                    ShelfHelpers.putIntForUser("shelf_device_unlock_count", 0, ShelfApplication.USER_ID);
                    ManageSpaceActivity.this.getSystemService(ActivityManager.class).clearApplicationUserData();
                    // Removes the whole task rather than only finishing, so no screen of this app
                    // stays in recents after the data is cleared.
                    ManageSpaceActivity.this.finishAndRemoveTask();
                }).setNegativeButton(str2, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    ManageSpaceActivity.this.finish();
                }).setOnCancelListener(this::finish).create();
        this.clearStorageDialog.show();
    }

    @Override
    public void onDestroy() {
        // The local copy holds the reference; the dialog is dismissed before super.onDestroy so it
        // does not outlive its window.
        COUIAlertDialog cOUIAlertDialog = this.clearStorageDialog;
        if (cOUIAlertDialog != null && cOUIAlertDialog.isShowing()) {
            this.clearStorageDialog.dismiss();
        }
        super.onDestroy();
    }
}
