/*
 * Declares the lifecycle calls a presenter receives: bind, add and remove.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data

interface InterPresenter {
    fun bindItem()

    fun onItemAdd()

    fun onItemRemove()
}
