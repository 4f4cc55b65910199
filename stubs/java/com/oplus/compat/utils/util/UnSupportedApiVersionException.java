// Stand-in for the maker's compat library class
// com.oplus.compat.utils.util.UnSupportedApiVersionException (not published): thrown when a compat
// call is made on a release that does not offer it.
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException() {
        super("not supported on this release");
    }
}
