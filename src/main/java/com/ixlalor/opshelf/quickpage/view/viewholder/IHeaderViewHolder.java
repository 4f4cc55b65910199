/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.ixlalor.opshelf.quickpage.view.viewholder;

public interface IHeaderViewHolder {
}
