/*
 * Builds one T lazily with double-checked locking; params passed after the first build are
 * ignored.
 */
package com.ixlalor.opshelf.quickpage.headset.bind

class BaseSingleton<T, P : Any>(private var builder: (P) -> T){

    @Volatile
    private var instance: T? = null

    fun getInstance(params: P) =
        instance ?: synchronized(this) {
            instance
                ?: builder(params).also {instance = it}
        }
}
