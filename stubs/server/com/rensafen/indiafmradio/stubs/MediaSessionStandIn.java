/*
 * Stand-in for the link that Android's media session service makes between a session and its controllers, for
 * runs and tests under Robolectric: not the real service. Under Robolectric a MediaController's transport
 * controls reach no session, so play, pause, stop, next and previous sent through them do nothing. Session (a
 * shadow of MediaSession) notes each session's callback and handler; Controls (a shadow of
 * MediaController.TransportControls) posts each command to the callback of the session with the controller's
 * token, on that session's handler, as Android does. List both in robolectric.properties.
 */
package com.rensafen.indiafmradio.stubs;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MediaSessionStandIn {

    /** Each entry: the session, its callback, its handler. */
    private static final List<Object[]> sessions = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {

        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            Reflector.reflector(SessionReflector.class, session).setCallback(callback, handler);
            synchronized (sessions) {
                sessions.removeIf(entry -> entry[0] == session);
                if (callback != null) {
                    sessions.add(new Object[]{session, callback, handler != null ? handler : new Handler(Looper.getMainLooper())});
                }
            }
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class Controls {

        @RealObject
        private Object controls;

        @Implementation
        protected void play() {
            dispatch(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            dispatch(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            dispatch(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            dispatch(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch(MediaSession.Callback::onSkipToPrevious);
        }

        private void dispatch(Consumer<MediaSession.Callback> call) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            synchronized (sessions) {
                for (Object[] entry : sessions) {
                    if (((MediaSession) entry[0]).getSessionToken().equals(controller.getSessionToken())) {
                        ((Handler) entry[2]).post(() -> call.accept((MediaSession.Callback) entry[1]));
                    }
                }
            }
        }
    }
}
