package com.ixlalor.opshelf.anim;

/**
 * The window's open/close transition, run in step with the content animation of the page it
 * shows. The app never creates one (MainActivity.transitAnim stays null): the remote transition
 * that would drive it is the system's, so its calls do nothing here.
 */
public class WindowAnimation {
    public static final String LOG_TAG = "WindowAnimation";

    /** A content animation the window transition can be synced with. */
    public interface ISyncContentAnim {
    }

    /** Runs the attached page's content animation with the window transition. */
    public void setSyncContentAnim() {
    }

    /** Stops the transition's content animation where it is. */
    public void cancel() {
    }
}
