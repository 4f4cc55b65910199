/*
 * Passes media session traffic between MediaSession and MediaController inside one test process,
 * using three Robolectric shadows and three static tables keyed by session token.
 * Session.setCallback records the session in SESSIONS. Session.setMetadata stores the metadata in
 * METADATA and pushes it to each registered controller with the same token.
 * Controller.registerCallback adds the controller to CONTROLLERS, and getMetadata reads METADATA
 * first. Controls.sendCustomAction finds the session by its controller's token and dispatches the
 * action to it. A session therefore needs a callback set before a custom action can reach it, and
 * the tables are emptied only by Session.reset.
 */
package com.ixlalor.opshelf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media session service, which Robolectric leaves out (its MediaController answers only
 * what a test sets on the shadow, and a controller's commands reach no session): a session's
 * metadata reaches the controllers of its token, and a controller's custom action reaches the
 * session's callback. Tests that talk to another app's media session run with
 * {@code @Config(shadows = {MediaSessions.Session.class, MediaSessions.Controller.class,
 * MediaSessions.Controls.class})}.
 */
public final class MediaSessions {
    /**
     * Filled only from setCallback; a session that never set a callback receives no custom
     * actions.
     */
    private static final Map<MediaSession.Token, MediaSession> SESSIONS = new HashMap<>();
    private static final Map<MediaSession.Token, MediaMetadata> METADATA = new HashMap<>();
    /**
     * Holds the controller shadows, not the real controllers, with each shadow listed once.
     */
    private static final List<Controller> CONTROLLERS = new ArrayList<>();

    private MediaSessions() {
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The @Direct reflector calls the real MediaSession method, so the session keeps its
            // own state, and then the session is registered under its token.
            reflector(SessionReflector.class, real).setCallback(callback, handler);
            SESSIONS.put(real.getSessionToken(), real);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // The real metadata is set first, so the session itself also reports it before any
            // controller is notified.
            reflector(SessionReflector.class, real).setMetadata(metadata);
            METADATA.put(real.getSessionToken(), metadata);
            // Iterates over a copy, so a callback that registers another controller does not
            // change the list during the loop.
            for (Controller controller : new ArrayList<>(CONTROLLERS)) {
                if (real.getSessionToken().equals(controller.real.getSessionToken())) {
                    // Hands the metadata to the callbacks registered on that controller's shadow.
                    controller.executeOnMetadataChanged(metadata);
                }
            }
        }

        /**
         * Robolectric runs this between tests; clearing all three tables keeps sessions and
         * controllers from one test out of the next.
         */
        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            SESSIONS.clear();
            METADATA.clear();
            CONTROLLERS.clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject private MediaController real;

        @Override
        @Implementation
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            // super keeps the shadow's own callback list, which executeOnMetadataChanged reads.
            super.registerCallback(callback, handler);
            // A controller that registers several callbacks is still listed once, so it is
            // notified once per setMetadata.
            if (!CONTROLLERS.contains(this)) {
                CONTROLLERS.add(this);
            }
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            // Metadata published by the session wins; otherwise the value a test set on the shadow
            // is returned.
            MediaMetadata metadata = METADATA.get(real.getSessionToken());
            return metadata != null ? metadata : super.getMetadata();
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject private MediaController.TransportControls real;

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            // TransportControls is an inner class of MediaController, and its field this$0 holds
            // the enclosing controller.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            MediaSession session = SESSIONS.get(controller.getSessionToken());
            // With no session registered for the token, the action is dropped without error.
            if (session != null) {
                // Calls MediaSession's hidden dispatchCustomAction, naming the controller's
                // package and this process's pid and uid as the sender.
                ReflectionHelpers.callInstanceMethod(session, "dispatchCustomAction",
                        ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                                new MediaSessionManager.RemoteUserInfo(controller.getPackageName(),
                                        Process.myPid(), Process.myUid())),
                        ClassParameter.from(String.class, action),
                        ClassParameter.from(Bundle.class, args));
            }
        }
    }

    /**
     * Lets the shadows reach the real MediaSession methods; calling them normally would route back
     * into the shadow.
     */
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }
}
