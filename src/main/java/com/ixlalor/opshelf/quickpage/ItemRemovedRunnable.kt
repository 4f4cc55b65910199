/*
 * Deferred task telling the page's adapter that the item at mPosition was removed.
 */
package com.ixlalor.opshelf.quickpage

internal class ItemRemovedRunnable(private val quickPage: QuickPage, private val mPosition: Int) :
    Runnable {

    override fun run() {
        quickPage.mQuickPageAdapter!!.notifyItemRemoved(mPosition)
    }
}
