package com.ixlalor.opshelf.quickpage.headset.sdk

import androidx.annotation.Keep

/**
 * An action the device card offers; type "activity" opens mMenuIntentAction in mMenuIntentPackage.
 */
@Keep
data class ActionMenu(
    var mMenuActionType: String = "",
    var mMenuIntentAction: String = "",
    var mMenuIntentPackage: String? = null
)
