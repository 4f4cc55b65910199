package com.ixlalor.opshelf;

/**
 * Process-wide state handed to the quick page loader. The loader keeps it but reads nothing from
 * it yet.
 */
public class ShelfAppState {
}
