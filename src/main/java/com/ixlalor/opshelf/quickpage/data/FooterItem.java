/*
 * A fixed QuickPageItem of view type 102 keyed by the given card id. It cannot be resized
 * vertically, has size 0 and no title, and is never empty, so the empty-item lookups skip it. Its
 * data loading, binding and add/remove hooks do nothing.
 */
package com.ixlalor.opshelf.quickpage.data;

import androidx.annotation.NonNull;

public class FooterItem extends QuickPageItem {

    public FooterItem(int cardId) {
        mId = cardId;
        mVerticalResizable = false;
    }

    @Override
    public int getViewType() {
        return 102;
    }

    @Override
    public int getIndex() {
        // getIndex returns the same id given to the constructor, so database removal uses it as
        // the key.
        return mId;
    }

    @Override
    public String getComponent() {
        return FooterItem.class.getName();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void setSize(int size) {
    }

    @Override
    public void loadData() {}

    @Override
    public void bindItem() {}

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onAdd() {}

    @Override
    public void onRemove() {}

    @NonNull
    @Override
    public String toString() {
        return "FooterItem{" +
                "id=" + mId +
                '}';
    }
}
