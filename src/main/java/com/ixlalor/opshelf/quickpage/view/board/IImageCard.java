/*
 * Marker interface with no methods, implemented by MiddleImageBoard.
 */
package com.ixlalor.opshelf.quickpage.view.board;

public interface IImageCard {
}
