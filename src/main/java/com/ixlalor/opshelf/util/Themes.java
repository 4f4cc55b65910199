/*
 * Holds a single static theme value, starting at -1.
 */
package com.ixlalor.opshelf.util;

public class Themes {
    public static int sTheme = -1;
}
