// Stand-in for the maker's authorisation library class com.oplus.shield.authcode.info.AuthResult
// (not published): what one caller was granted, as comma-separated action lists per permission type
// ("epona", "tingle"), with the time and the certificate digest it was cached under.
package com.oplus.shield.authcode.info;

import com.oplus.shield.authcode.PermissionTable;

import java.util.HashMap;
import java.util.Map;

public class AuthResult {
    public long mUpdateTime;
    public String mSigSHA256;

    /**
     * Permission type -> comma-separated actions, as granted.
     */
    private final Map<String, String> mRawPermissions;
    private final Map<String, PermissionTable> mPermissionTables = new HashMap<>();

    public AuthResult(Map<String, String> rawPermissions) {
        mRawPermissions = new HashMap<>(rawPermissions);
    }

    public void initPermissionTable() {
        mPermissionTables.clear();
        for (Map.Entry<String, String> entry : mRawPermissions.entrySet()) {
            if (entry.getValue() != null) {
                mPermissionTables.put(entry.getKey(), new PermissionTable(entry.getValue()));
            }
        }
    }

    /**
     * Whether the action is granted under the permission type; false until initPermissionTable has
     * run.
     */
    public boolean checkPermission(String type, String action) {
        PermissionTable table = mPermissionTables.get(type);
        return table != null && action != null && table.mPermission.contains(action);
    }
}
