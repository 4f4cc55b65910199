/*
 * Empty interface that declares no methods; implementing it adds no behavior.
 */
package com.ixlalor.opshelf.quickpage.view;

public interface IQuickPageView {
}
