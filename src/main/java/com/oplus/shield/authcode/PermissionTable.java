/*
 * Holds a permission list split from a comma-separated string, in a copy-on-write list so it can
 * be read while another thread changes it.
 */
package com.oplus.shield.authcode;

import com.ixlalor.opshelf.util.ShelfHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 说明: 权限表
 */
public class PermissionTable {

    public List<String> mPermission = new CopyOnWriteArrayList<>(); //权限列表

    public PermissionTable(String rawPermission) {
        mPermission.clear();
        mPermission.addAll(ShelfHelpers.getSplitString(rawPermission, ","));
    }
}
