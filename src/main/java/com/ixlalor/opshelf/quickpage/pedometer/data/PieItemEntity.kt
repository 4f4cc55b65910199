/*
 * Holds a pie slice's mutable percentage, colour and two background gradient colours.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data

data class PieItemEntity(
    var percentValue: Float = 0f,
    val itemColor: Int = 0,
    val backGroundStartColor: Int = 0xFAFAFA,
    val backGroundEndColor: Int = 0xFAFAFA
)
