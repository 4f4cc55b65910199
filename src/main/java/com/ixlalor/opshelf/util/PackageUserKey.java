package com.ixlalor.opshelf.util;

import android.os.UserHandle;

/**
 * A package of a given user; names what a widget refresh is limited to (null: everything).
 */
public class PackageUserKey {
    public final String mPackageName;
    public final UserHandle mUser;

    public PackageUserKey(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
    }
}
