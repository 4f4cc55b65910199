/*
 * Declares one int constant, oneplus_sans_sc_w7, equal to 2131296256.
 */
package com.ixlalor.opshelf;

public final class R$font {
    public static final int oneplus_sans_sc_w7 = 2131296256;

    public R$font() {
    }
}
