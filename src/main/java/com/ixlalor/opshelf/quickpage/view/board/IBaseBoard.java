/*
 * Marker interface; it declares no methods to implement.
 */
package com.ixlalor.opshelf.quickpage.view.board;

public interface IBaseBoard {
}
