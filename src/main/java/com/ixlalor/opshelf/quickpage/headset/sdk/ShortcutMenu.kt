package com.ixlalor.opshelf.quickpage.headset.sdk

import androidx.annotation.Keep

/**
 * A noise-control shortcut: id "1".."6", state 1 when it is the active mode, and the broadcast
 * action (with its "extra") that switches the headset to it.
 */
@Keep
data class ShortcutMenu(
    var shortcutId: String = "0",
    var state: Int = 0,
    var shortcutName: String = "",
    var action: String = "",
    var extra: String? = null
)
