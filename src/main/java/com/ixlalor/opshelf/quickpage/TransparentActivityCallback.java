/*
 * Callbacks for a dialog being cancelled or accepted with a result, and for a change in
 * permissions.
 */
package com.ixlalor.opshelf.quickpage;

import android.content.DialogInterface;

import com.ixlalor.opshelf.quickpage.data.DialogResult;

public interface TransparentActivityCallback {
    void onDialogCancelled(DialogInterface d);
    void onDialogAccepted(DialogResult dialogResult);
    void onPermissionChanged();
}
