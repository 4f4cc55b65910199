/*
 * Icon-bearing item info identified by a package name, which it appends to the parent's debug
 * property dump.
 */
package com.ixlalor.opshelf.model;

import com.ixlalor.opshelf.ItemInfoWithIcon;

public class PackageItemInfo extends ItemInfoWithIcon
{
    public String packageName;
    
    public PackageItemInfo(final String packageName) {
        this.packageName = packageName;
    }
    
    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " packageName=" + this.packageName;
    }
}
