/*
 * Declares one int constant equal to 2131361792, not a fraction.
 */
package com.ixlalor.opshelf;

public final class R$fraction {
    public static final int quick_page_edit_inactive_item_alpha = 2131361792;

    public R$fraction() {
    }
}
