/*
 * Runnable base carrying an integer type tag that defaults to zero.
 */
package com.ixlalor.opshelf.quickpage;

public abstract class ShelfPresettingRunnale implements Runnable {
    public int mType = 0;

}
