/*
 * A presetting runnable that performs no work when run.
 */
package com.ixlalor.opshelf.quickpage

internal class EmptyPresettingRunnable(page: QuickPage) : ShelfPresettingRunnale() {
    override fun run() {}
}
