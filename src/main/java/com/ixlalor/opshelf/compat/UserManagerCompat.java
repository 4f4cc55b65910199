package com.ixlalor.opshelf.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * Maps user handles to the serial numbers stored with saved items and back.
 */
public class UserManagerCompat {
    private static final Object sInstanceLock = new Object();
    private static UserManagerCompat sInstance;

    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static UserManagerCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new UserManagerCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public long getSerialNumberForUser(UserHandle user) {
        return mUserManager.getSerialNumberForUser(user);
    }

    /** null when no user has this serial number. */
    public UserHandle getUserForSerialNumber(long serialNumber) {
        return mUserManager.getUserForSerialNumber(serialNumber);
    }
}
