/*
 * Runs one command chosen by the extras of its launch intent, shows whatever dialog or system
 * screen that command needs, reports the outcome to the application's quick page, and finishes.
 * onCreate tests the extras in a fixed order: a "permissions" array; dialog_type 3, 6, 4 and 5;
 * request_create_quick_panel_widget equal to 21; request_write_settings equal to 10000; then
 * dialog_type 7 and 8. A null bundle or no match finishes at once. Later callbacks
 * (onActivityResult, onRequestPermissionsResult, onClick) finish the work. They read state that
 * onCreate saved in fields: the bundle, the permission request code, the settings key and value,
 * and the widget ID and component to bind.
 */
package com.ixlalor.opshelf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.database.ShelfModel;
import com.ixlalor.opshelf.popup.PopupDataProvider;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.data.DialogResult;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * This class is supposed to be the bridge between other activites in application:
 * Currently used by the quick page dail entries to know the actions taken on them
 * and performs the commands.
 *
 */
public class TransparentActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * The full class name is used as the log tag.
     */
    static public final String TAG = TransparentActivity.class.getName();

    /**
     * The launch extras are kept so onActivityResult can read the widget ID for request codes 21,
     * 22 and 24.
     */
    public Bundle bundle;
    public ShelfApplication mShelfApplication;
    /**
     * Stays 0 until requestPermissions reads rc_permission; onRequestPermissionsResult acts only
     * on a callback whose code equals this value.
     */
    public int mRCPermissions = 0;
    /**
     * Request code for the usage-access settings screen; it is kept apart from 10000 and 10001 so
     * onActivityResult can tell the three flows apart.
     */
    private final int RC_USAGE_SETTINGS = 10002;
    // Values are used when writing settings
    public String mSettingsKey;
    /**
     * -1 means no value. onActivityResult writes the setting only when the key is non-empty and
     * the value is above -1. Because getInt defaults to 0, a launch without settings_system_value
     * stores 0 here, and 0 is written.
     */
    public int mSettingsValue = -1;

    /**
     * Set only in the dialog_type 7 branch, together with the component below; onActivityResult
     * for code 10000 1 compares the bind result against them.
     */
    public int mWidgetId;
    public ComponentName mWidgetComponentName;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The widget ID comes from the launch bundle, not from the result Intent. RESULT_OK
        // commits the pending item under its request code; any other result, including
        // cancellation, removes it.
        if (requestCode == 21 || requestCode == 22 || requestCode == 24) {
            int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (resultCode == Activity.RESULT_OK) {
                mShelfApplication.getQuickPage().commitPendingItem(requestCode, appWidgetId);
            } else {
                mShelfApplication.getQuickPage().removePendingItem(appWidgetId);
            }
            finish();
        } else if (requestCode == 10000) {
            // For example, key "x" with value 1 writes x = 1; a null or empty key logs an error
            // and writes nothing. Either way the activity finishes.
            if (!TextUtils.isEmpty(mSettingsKey) && mSettingsValue > -1) {
                ShelfHelpers.putInt(mSettingsKey, mSettingsValue);
            } else {
                Log.e(TAG, "settings flag update filed: key" + mSettingsKey + " value:" + mSettingsValue);
            }
            finish();
        } else if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                // The bound ID is read back from the result Intent, defaulting to 0 when the extra
                // is missing.
                int result = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                // check if widget is bound to same widgetId which is sent to it for binding
                if (result == mWidgetId && mWidgetComponentName != null) {
                    DialogResult dailResult = new DialogResult();
                    // Type 7 matches the dialog_type that started the bind, so the quick page can
                    // tell which flow succeeded.
                    dailResult.setDailogType(7);
                    dailResult.setWidgetId(mWidgetId);
                    dailResult.setWidgetComponentName(mWidgetComponentName);
                    mShelfApplication.getQuickPage().onDailogAccepted(dailResult);
                } else {
                    Log.d(TAG, "widget bind failed: componentName" + mWidgetComponentName
                            + " WidgetId:" + mWidgetId + " resultWidgetId:" + result);
                }
            } else {
                ShelfApplication application = (ShelfApplication) getApplicationContext();
                // On a failed or cancelled bind, the ID that was handed to the bind screen is
                // released from the widget host.
                application.getAppWidgetHost().deleteAppWidgetId(mWidgetId);
                Log.d(TAG, "widget bind faile:deleted widgetId:" + mWidgetId + " , componentName:" + mWidgetComponentName);
            }
            finish();
        } else if (requestCode == RC_USAGE_SETTINGS) {
            // The permission state itself is checked after returning from the settings screen; the
            // result code is not consulted.
            if (Utilities.isAppUsageStatsEnabled(this)) {
                DialogResult dailResult = new DialogResult();
                dailResult.setDailogType(8);
                mShelfApplication.getQuickPage().onDailogAccepted(dailResult);
            } else {
                Log.d(TAG, "usage stats permission not enabled");
            }
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        // Handles the health permission dialog built in onRequestPermissionsResult, which passes
        // this activity as the listener for both buttons. The positive button opens system
        // settings, and every button path finishes.
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                dialogInterface.dismiss();
                Utilities.openSystemSettings(this);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Transparent onCreate");
        mShelfApplication = (ShelfApplication) getApplicationContext();
        new ArrayList<>();

        PopupDataProvider.PopupDataChangeListener mPopupDataChangeListener = PopupDataProvider.PopupDataChangeListener.INSTANCE;
        ShelfModel mModel = ShelfModel.getInstance(this);

        // The extras carry the command; without them there is nothing to do.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            /*
            *  We can decide to perform different operations
            * by issung different values set in bundle and handle actions here
            */
            if (bundle.containsKey("permissions")) {
                requestPermissions(bundle);
            } else if (bundle.getInt("dialog_type", 0) == 3) {
                showDownloadConfirmDialog();
            } else if (bundle.getInt("dialog_type", 0) == 6) {
                AlertDialog.Builder weatherDialog = new AlertDialog.Builder(this);
                weatherDialog.setTitle(R.string.weather_dlg_title);
                weatherDialog.setPositiveButton(R.string.weather_dlg_positive_label,
                        (dialog, which) -> {
                            // Opens the store details page for that package in a new task, then
                            // finishes so no blank activity is left behind.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.ixlalor.weather"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Utilities.startActivitySafely(this, intent);
                            Log.d(TAG, "Launch store intent = " + intent);
                            finish();
                        });
                weatherDialog.setNegativeButton(R.string.cancel,
                        (dialog, which) -> finish());

                // With cancel disabled, only the two buttons can close the dialog, and both finish
                // the activity.
                weatherDialog.setCancelable(false);
                weatherDialog.show();
            } else if (bundle.getInt("dialog_type", 0) == 4) {
                AlertDialog alexaDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alexa_dlg_title)
                        .setMessage(R.string.alexa_dlg_message)
                        .setPositiveButton(R.string.alexa_dlg_positive_label,
                                (dialog, which) -> {
                                    DialogResult dailResult = new DialogResult();
                                    dailResult.setAccepted(true);
                                    dailResult.setDailogType(4);
                                    mShelfApplication.getQuickPage().onDailogAccepted(dailResult);
                                    finish();
                                })
                        .setNegativeButton(R.string.cancel,
                                (dialog, which) -> {
                                    DialogResult dailResult = new DialogResult();
                                    dailResult.setAccepted(false);
                                    dailResult.setDailogType(4);
                                    // The cancel path passes the dialog itself to the quick page;
                                    // the DialogResult built just before it is not passed on.
                                    mShelfApplication.getQuickPage().onDailogCancelled(dialog);
                                    finish();
                                })
                        .create();
                alexaDialog.setCancelable(false);
                alexaDialog.show();
            } else if (bundle.getInt("dialog_type", 0) == 5) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.fmd_started_dialog_title)
                        .setMessage(R.string.fmd_started_dialog_summary)
                        .setPositiveButton(R.string.fmd_started_dialog_btn_label,
                                (dialog, which) -> {
                                    // Asks the system permission controller to show the location
                                    // permission group for that package under the current user.
                                    startActivity(new Intent("android.intent.action.MANAGE_APP_PERMISSION")
                                            .putExtra(Intent.EXTRA_PACKAGE_NAME, "net.ixlalor.weather")
                                            .putExtra("android.intent.extra.PERMISSION_GROUP_NAME", Manifest.permission_group.LOCATION)
                                            .putExtra("android.intent.extra.USER", Process.myUserHandle())
                                            .putExtra("com.android.permissioncontroller.extra.CALLER_NAME", ShelfApplication.class.getName())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    finish();
                                })
                        .setNegativeButton(R.string.cancel,
                                (dialog, which) -> finish())
                        .setOnCancelListener(dialog -> finish())
                        .create()
                        .show();
            } else if (bundle.getInt("request_create_quick_panel_widget", 0) == 21) {
                // The request type 21 is passed along, and onActivityResult handles the codes 21,
                // 22 and 24.
                startConfigActivity(bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), bundle.getInt("request_create_quick_panel_widget"));
            } else if (bundle.getInt("request_write_settings", 0) == 10000) {
                // The key and value are held in fields until the request with code 10000 returns
                // to onActivityResult, which writes them.
                mSettingsKey = bundle.getString("settings_system_key");
                mSettingsValue = bundle.getInt("settings_system_value");
                ShelfHelpers.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 10000);
            } else if (bundle.getInt("dialog_type", 0) == 7) {
                AppWidgetManager.getInstance(this);
                // The component and ID are saved before the bind screen starts, because its result
                // arrives in a later callback.
                mWidgetComponentName = bundle.getParcelable("dialog_bind_widget_component");
                mWidgetId = bundle.getInt("dialog_bind_widget_id");
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, mWidgetComponentName);
                // Starts the system widget-bind screen; onActivityResult under 10001 checks that
                // the same ID came back.
                startActivityForResult(intent, 10001);
            } else if (bundle.getInt("dialog_type", 0) == 8) {
                // There is only a positive button, which opens the usage-access settings and
                // leaves this activity open until onActivityResult finishes it.
                Dialog usageStatSettingsDialog = new COUIAlertDialog.Builder(this)
                        .setTitle(R.string.permission_usage_settings_dialog_title)
                        .setMessage(R.string.permission_usage_settings_dialog_summary)
                        .setPositiveButton(R.string.permission_usage_settings_dialog_btn_label,
                                (dialog, which) ->
                                        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), RC_USAGE_SETTINGS))
                        .create();
                // With no negative button, cancelling the dialog (for example by back or an
                // outside touch) is the other way out, and it finishes the activity.
                usageStatSettingsDialog.setOnCancelListener(dialog -> finish());
                usageStatSettingsDialog.show();
            } else {
                Log.e(TAG, "invalid transparent activity launch,closing it");
                finish();
            }
        } else {
            Log.e(TAG, "invalid transparent activity launch,closing it: null bundle");
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "Transparent onNewIntent");
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A callback with a different code skips the loop and just finishes.
        if (code == mRCPermissions) {
            // The first granted entry notifies the quick page and stops. Each denied entry is
            // tested against permissions[0], not against the permission at its own index. For
            // example, with results [DENIED, GRANTED] and ACTIVITY_RECOGNITION first: if no
            // rationale is due, the settings dialog is shown and the method returns; otherwise the
            // second entry notifies.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "permissions granted: code" + code);
                    mShelfApplication.getQuickPage().notifyPermissionsChanged();
                    break;
                } else if (permissions[0].equals(Manifest.permission.ACTIVITY_RECOGNITION) && !shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    String message = getString(R.string.health_quick_page_info_dialog_message);
                    COUIAlertDialog alertDialog = new COUIAlertDialog.Builder(this)
                            .setTitle(R.string.permission_alert_title)
                            .setMessage(message)
                            .setPositiveButton(R.string.quick_page_health_goto_settings, this)
                            .setNegativeButton(R.string.cancel, this)
                            .setCancelable(false).create();
                    alertDialog.show();
                    // Returning skips finish; onClick finishes once the user picks a button.
                    return;
                }

            }
        }
        // Reached for an unmatched code, for all results denied without the dialog, or after a
        // grant was reported.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Overloads Activity.requestPermissions with a Bundle form. The request code is stored even
     * when nothing is requested; the system prompt only starts with a non-empty array and a
     * positive code.
     */
    public void requestPermissions(Bundle bundle) {
        if (bundle != null) {
            String[] permissions = bundle.getStringArray("permissions");
            mRCPermissions = bundle.getInt("rc_permission", 0);
            Log.d(TAG, "requesting permissions:" + Arrays.toString(permissions) + " code:" + mRCPermissions);
            if (permissions != null && permissions.length > 0 && mRCPermissions > 0) {
                requestPermissions(permissions, mRCPermissions);
            }
        }
    }

    /**
     * Neither back nor an outside touch can close this dialog, so one of the two buttons always
     * reports the outcome as type 3.
     */
    public void showDownloadConfirmDialog() {
        COUIAlertDialog coUIAlertDialog = new COUIAlertDialog.Builder(this)
                .setTitle(R.string.download_confirm_dlg_title)
                .setMessage(R.string.download_confirm_dlg_msg)
                .setPositiveButton(R.string.download_confirm_dlg_title, (dialog, which) -> {
                    DialogResult dailResult = new DialogResult();
                    dailResult.setAccepted(true);
                    dailResult.setDailogType(3);
                    mShelfApplication.getQuickPage().onDailogAccepted(dailResult);
                    finish();
                })
                .setNegativeButton(R.string.cancel,
                        (dialog, which) -> {
                            DialogResult dailResult = new DialogResult();
                            dailResult.setAccepted(false);
                            dailResult.setDailogType(3);
                            mShelfApplication.getQuickPage().onDailogCancelled(dialog);
                            finish();
                        })
                .create();
        coUIAlertDialog.setCancelable(false);
        coUIAlertDialog.setCanceledOnTouchOutside(false);
        coUIAlertDialog.show();
    }

    /**
     * Delegates to the application's widget host with this activity as caller and always returns
     * true.
     */
    public boolean startConfigActivity(int appWidgetId, int requestType) {
        ShelfApplication application = (ShelfApplication) getApplicationContext();
        application.getAppWidgetHost().startConfigActivity(this, appWidgetId, requestType);
        return true;
    }
}
