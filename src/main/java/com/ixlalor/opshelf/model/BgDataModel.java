/*
 * Holds the widgets model and defines a sparse map of items keyed by int that sets the dirty flag
 * on each ItemInfo it drops, so remove, removeAt, delete and clear all mark the item before it
 * leaves the map.
 */
package com.ixlalor.opshelf.model;

import com.ixlalor.opshelf.ItemInfo;
import com.ixlalor.opshelf.util.IntSparseArrayMap;

import java.util.ArrayList;
import java.util.HashMap;

public class BgDataModel
{
    public final WidgetsModel widgetsModel;
    
    public BgDataModel() {
        new DirtyIntSparseArrayMap();
        new ArrayList();
        new ArrayList();
        new ArrayList();
        new HashMap();
        new HashMap();
        this.widgetsModel = new WidgetsModel();
    }
    
    public static class DirtyIntSparseArrayMap extends IntSparseArrayMap<ItemInfo>
    {
        public DirtyIntSparseArrayMap() {
        }
        
        @Override
        public void clear() {
            // Every value is marked before super.clear(), because after clearing the values can no
            // longer be reached by index.
            for (int i = 0; i < this.size(); ++i) {
                this.markAsDirty(this.valueAt(i));
            }
            super.clear();
        }
        
        @Override
        public void delete(final int n) {
            // The item is looked up before super.delete while it is still in the map; a missing
            // key yields null, which markAsDirty skips.
            this.markAsDirty(this.get(n));
            super.delete(n);
        }
        
        /**
         * Null-tolerant so callers can pass the result of a lookup that found nothing.
         */
        public final void markAsDirty(final ItemInfo itemInfo) {
            if (itemInfo != null) {
                itemInfo.dirty = true;
            }
        }
        
        @Override
        public void remove(final int n) {
            this.markAsDirty(this.get(n));
            super.remove(n);
        }
        
        @Override
        public void removeAt(final int n) {
            this.markAsDirty(this.valueAt(n));
            super.removeAt(n);
        }
    }
}
