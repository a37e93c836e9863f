/*
 * Stands in, as Robolectric shadows, for video parts a device has: an encoder's input surface, a
 * surface view's surface, and EGL window surfaces. The Gpu shadow links each EGL surface to the
 * window object it was made for, then counts each buffer swap against that window, so a test can
 * ask framesIn how many frames reached a given Surface. Both maps key on object identity and are
 * synchronized, since swaps may come from a GL thread while the test reads.
 */
package com.example.game;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's video hardware, which Robolectric leaves out: a video encoder makes an input surface,
 * a surface view has a surface once it shows, and EGL swaps frames into window surfaces, counted
 * here for each Android surface they draw into.
 */
final class DeviceVideo {

    /**
     * Each EGL surface from eglCreateWindowSurface, mapped to the window it draws into.
     */
    private static final Map<EGLSurface, Object> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Swaps per window; a swap on a surface made elsewhere has no window and counts under a null
     * key.
     */
    private static final Map<Object, Integer> FRAMES = Collections.synchronizedMap(new IdentityHashMap<>());

    private DeviceVideo() {
    }

    /** The frames swapped into this surface. */
    static int framesIn(Surface surface) {
        // Zero for a surface nothing was swapped into.
        return FRAMES.getOrDefault(surface, 0);
    }

    @Implements(MediaCodec.class)
    public static class Encoder extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // A new surface on each call, so each encoder's count starts apart.
            return new Surface(new SurfaceTexture(0));
        }
    }

    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * getHolder and getFakeSurfaceHolder give this same holder, so emitSurfaceChanged reaches
         * the callbacks the view's code added.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    @Implements(EGL14.class)
    public static class Gpu extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                int[] attributes, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            WINDOWS.put(surface, window);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            // Draws nothing and always reports success.
            FRAMES.merge(WINDOWS.get(surface), 1, Integer::sum);
            return true;
        }
    }
}
