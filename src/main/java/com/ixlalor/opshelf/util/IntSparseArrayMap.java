package com.ixlalor.opshelf.util;

import android.util.SparseArray;

/**
 * A map from int keys to items.
 */
public class IntSparseArrayMap<E> extends SparseArray<E> {
}
