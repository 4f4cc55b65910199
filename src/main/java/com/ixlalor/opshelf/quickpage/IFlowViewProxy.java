/*
 * Declares theme-update, pause and resume hooks for a flow view.
 */
package com.ixlalor.opshelf.quickpage;

public interface IFlowViewProxy {
    void updateTheme(int theme);

    void pause();

    void resume();
}
