/*
 * A fixed quick page entry that holds only an id. It loads and binds nothing, is not vertically
 * resizable, reports size 0, is never empty and returns view type 101.
 */
package com.ixlalor.opshelf.quickpage.data;

import androidx.annotation.NonNull;

public class HeaderItem extends QuickPageItem {

    public HeaderItem(int id) {
        this.mId = id;
        this.mVerticalResizable = false;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void bindItem() {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getComponent() {
        // The component is the class name, so QuickPageItem.equals treats any two HeaderItems as
        // equal whatever their ids.
        return HeaderItem.class.getName();
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void setSize(int size) {
    }

    @Override
    public int getIndex() {
        return mId;
    }

    @Override
    public int getViewType() {
        return 101;
    }

    @NonNull
    @Override
    public String toString() {
        return "HeaderItem{" +
                "id=" + mId +
                '}';
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
