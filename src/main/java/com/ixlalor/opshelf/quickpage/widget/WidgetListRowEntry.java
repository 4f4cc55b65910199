package com.ixlalor.opshelf.quickpage.widget;

import com.ixlalor.opshelf.model.PackageItemInfo;
import com.ixlalor.opshelf.model.WidgetItem;

import java.util.ArrayList;

/**
 * One row of the widget picker: an app and the widgets it offers.
 */
public class WidgetListRowEntry {

    public final PackageItemInfo pkgItem;

    public final ArrayList<WidgetItem> widgets;

    /** The title the row is listed under, the app's label. */
    public String titleSectionName;

    public WidgetListRowEntry(PackageItemInfo pkgItem, ArrayList<WidgetItem> items) {
        this.pkgItem = pkgItem;
        this.widgets = items;
    }
}
