/*
 * Marker interface with no members.
 */
package com.ixlalor.opshelf.quickpage.data;

public interface IconCallback {
}
