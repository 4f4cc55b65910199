/*
 * A settings screen where the user grants the calendar and activity-recognition permissions. It
 * shows preference rows above two buttons: one opens the app's system settings page, the other
 * asks for the activity-recognition permission. Tapping a row or button goes through
 * checkReqPermissions, which requests only the permissions still denied. The answer comes back in
 * onRequestPermissionsResult, which collects permanent denials into bit flags and shows a dialog
 * whose positive button leads to system settings. onResume hides the allow-all button once
 * activity recognition is granted.
 */
package com.ixlalor.opshelf.quickpage.view.settings

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.opshelf.util.ShelfHelpers
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.widget.COUIButton
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.Utilities

class PermissionsFragment : BaseSettingsFragment(), View.OnClickListener,
    DialogInterface.OnClickListener {
    private val TAG = "PermissionsFragment"
    private lateinit var mAllowAllBt: COUIButton
    /**
     * Request code shared by every request here; results carrying any other code are ignored.
     */
    private val RC_PERMISSION = 10000

    /**
     * Bit flags: pedometer is bit 1, calendar is bit 2, and ALLOW_ALL_PERMISSION is both bits
     * together, used as a mask and as the both-denied value.
     */
    private val PEDOMETER_PERMISSION = 1
    private val CALENDAR_PERMISSION = 2
    private val ALLOW_ALL_PERMISSION = 3

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_permissions)
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater?,
                                      parent: ViewGroup?,
                                      savedInstanceState: Bundle?): RecyclerView {

        // The layout is inflated and attached straight into the parent, and only its RecyclerView
        // is returned for the preference list, while the buttons and title stay in the surrounding
        // layout.
        var fragmentView : View = inflater!!.inflate(R.layout.fragment_permission, parent, true)

        var okButton: Button = fragmentView.findViewById<COUIButton>(R.id.open_system_settings_bt)
        mAllowAllBt = fragmentView.findViewById(R.id.allow_all_bt)

        val list : RecyclerView = fragmentView.findViewById(R.id.recycler_view)


        var title: TextView= fragmentView.findViewById<TextView>(android.R.id.title)

        okButton.setOnClickListener(this)
        mAllowAllBt.setOnClickListener(this)
        title.setText(R.string.memo_allow_permissions)
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)

        list.setLayoutManager(onCreateLayoutManager());

        return list
    }


    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        val key = preference!!.key

        // Each preference key maps to its permission group; a click on any other key still returns
        // true and does nothing.
        if (key == getString(R.string.calendar_settings_key)) {
            checkReqPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")
        } else if (key == getString(R.string.pedometer_settings_key)) {
            checkReqPermissions("android.permission.ACTIVITY_RECOGNITION")
        }
        return true
    }

    override fun onClick(view: View?) {
        when (view!!.getId()) {
            R.id.open_system_settings_bt -> openSystemSettings()
            R.id.allow_all_bt -> {
                // The allow-all button requests the same single permission as the pedometer row.
                checkReqPermissions("android.permission.ACTIVITY_RECOGNITION")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode != RC_PERMISSION) {
            return
        }

        // Only indexes present in both arrays are read, so arrays of different lengths cannot
        // cause an out-of-range index.
        val allResultSize = Math.min(grantResults.size, permissions.size)
        val result = ArrayList<Unit>(allResultSize)
        var flag = 0
        for (i in 0 until allResultSize) {
            val grantResult = grantResults[i]
            val permission = permissions[i]
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                // A denial for which the system will show no rationale is counted as one the
                // system won't ask about again, so only the user can change it in settings.
                if (shouldShowRequestPermissionRationale(permission)) {
                    // the system can still ask again, no dialog needed
                } else {
                    if (permission == "android.permission.ACTIVITY_RECOGNITION") {
                        flag = flag or PEDOMETER_PERMISSION
                    } else if (permission == "android.permission.READ_CALENDAR" ||
                        permission == "android.permission.WRITE_CALENDAR") {
                        flag = flag or CALENDAR_PERMISSION
                    }
                }
            }
            result.add(Unit)
        }
        if (flag > 0) {
            // Example: pedometer and calendar both permanently denied gives flag 1 or 2 = 3, which
            // matches the mask and shows the allow-all text; only calendar gives 2 and shows the
            // calendar text.
            if (flag and ALLOW_ALL_PERMISSION == ALLOW_ALL_PERMISSION) {
                showPermissionDeniedDailog(getString(R.string.permission_dailog_allow_all_text))
            } else if (flag and ALLOW_ALL_PERMISSION == PEDOMETER_PERMISSION) {
                showPermissionDeniedDailog(getString(R.string.permission_dailog_pedometer_text))
            } else if (flag and ALLOW_ALL_PERMISSION == CALENDAR_PERMISSION) {
                showPermissionDeniedDailog(getString(R.string.permission_dailog_calendar_text))
            }
        }
    }

    /**
     * Collects only the permissions still denied; with no context nothing is collected and the
     * toast branch runs.
     */
    fun checkReqPermissions(vararg permissions: String) {
        val toReqPerms = ArrayList<String>()
        for (perm in permissions) {
            if (context != null && ContextCompat.checkSelfPermission(
                    context!!,
                    perm
                ) == PackageManager.PERMISSION_DENIED
            ) {
                toReqPerms.add(perm)
            }
        }
        if (toReqPerms.size > 0) {
            // Requesting through the fragment sends the result to this fragment's
            // onRequestPermissionsResult, matched by RC_PERMISSION.
            requestPermissions(toReqPerms.toTypedArray(), RC_PERMISSION)
        } else {
            Toast.makeText(context, getString(R.string.memo_permission_granted_settings), Toast.LENGTH_SHORT).show()
        }
    }


    override fun onResume() {
        super.onResume()
        // The button exists only after onCreateRecyclerView, so the check skips visibility changes
        // before the view is built.
        if (::mAllowAllBt.isInitialized) {
            if (ShelfHelpers.hasGrantedPermissions(
                    context,
                    "android.permission.ACTIVITY_RECOGNITION"
                )
            ) {
                mAllowAllBt.setVisibility(View.GONE)
            } else {
                mAllowAllBt.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Opens this app's details page in system settings, addressed by a package URI built from the
     * activity's package name.
     */
    fun openSystemSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun showPermissionDeniedDailog(message: String) {
        var dialog : Dialog? = null
        if (context != null) {
            // Both dialog buttons report to this fragment's DialogInterface onClick, which tells
            // them apart by the button id.
            dialog = COUIAlertDialog.Builder(context)
                .setTitle(R.string.permission_denied_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_denied_positive, this)
                .setNegativeButton(R.string.dialog_cancel, this)
                .create()

        }
        dialog?.show()
    }

    override fun onClick(`di` : DialogInterface?,
                         which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                `di`?.dismiss()
            }
            // The positive button closes the dialog and then opens system settings through
            // Utilities rather than openSystemSettings above.
            DialogInterface.BUTTON_POSITIVE -> {
                `di`?.dismiss()
                Utilities.openSystemSettings(context)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
