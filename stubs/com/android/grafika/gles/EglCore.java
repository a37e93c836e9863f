/*
 * Replaces the GLES sample helpers' EglCore (com.android.grafika.gles.EglCore) with a thin wrapper
 * of its own over EGL14: one display, config and GLES 2 context (optionally able to render into a
 * video encoder's input surface), window surfaces made from it, and making current, swapping,
 * stamping presentation times and releasing. Where there is no EGL display (no GPU), it logs that
 * once and every call does nothing, so drawing is skipped instead of failing.
 */
package com.android.grafika.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

public final class EglCore {
    /** The context can render into a surface that a video encoder reads. */
    public static final int FLAG_RECORDABLE = 0x01;

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay;
    private EGLConfig mConfig;
    private EGLContext mContext;
    private boolean mReady;

    public EglCore(EGLContext sharedContext, int flags) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            Log.w(GlUtil.TAG, "No EGL display: nothing will be drawn");
            // Grafika's EglCore throws when there is no display; this stub logs once and leaves
            // the core unready, so every later call does nothing.
            return;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.w(GlUtil.TAG, "EGL display could not be initialized: nothing will be drawn");
            return;
        }
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            configAttributes[configAttributes.length - 3] = EGL_RECORDABLE_ANDROID;
            configAttributes[configAttributes.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] < 1 || configs[0] == null) {
            Log.w(GlUtil.TAG, "No EGL config for GLES 2: nothing will be drawn");
            EGL14.eglTerminate(display);
            return;
        }
        int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        EGLContext context = EGL14.eglCreateContext(display, configs[0],
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            Log.w(GlUtil.TAG, "No EGL context: nothing will be drawn");
            EGL14.eglTerminate(display);
            return;
        }
        mDisplay = display;
        mConfig = configs[0];
        mContext = context;
        mReady = true;
    }

    private boolean canUse(EGLSurface surface) {
        return mReady && surface != null && surface != EGL14.EGL_NO_SURFACE;
    }

    /** A window surface drawing into a Surface or SurfaceTexture; EGL_NO_SURFACE without EGL. */
    public EGLSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new IllegalArgumentException("Not a Surface or SurfaceTexture: " + surface);
        }
        if (!mReady) {
            return EGL14.EGL_NO_SURFACE;
        }
        int[] attributes = { EGL14.EGL_NONE };
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, attributes, 0);
        // Grafika's EglCore throws when eglCreateWindowSurface fails; this stub logs and returns
        // EGL_NO_SURFACE, which later calls skip.
        if (eglSurface == null) {
            Log.e(GlUtil.TAG, "eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return EGL14.EGL_NO_SURFACE;
        }
        return eglSurface;
    }

    /** Makes the context current on the surface; throws if EGL refuses. */
    public void makeCurrent(EGLSurface surface) {
        if (!canUse(surface)) {
            return;
        }
        if (!EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /** Shows what was drawn on the surface; false when nothing was swapped. */
    public boolean swapBuffers(EGLSurface surface) {
        return canUse(surface) && EGL14.eglSwapBuffers(mDisplay, surface);
    }

    /** Stamps the frame about to be swapped with its presentation time, in nanoseconds. */
    public void setPresentationTime(EGLSurface surface, long nanoseconds) {
        if (canUse(surface)) {
            EGLExt.eglPresentationTimeANDROID(mDisplay, surface, nanoseconds);
        }
    }

    public void releaseSurface(EGLSurface surface) {
        if (canUse(surface)) {
            EGL14.eglDestroySurface(mDisplay, surface);
        }
    }

    /** Releases the context and display; the core does nothing afterwards. */
    public void release() {
        if (!mReady) {
            return;
        }
        mReady = false;
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(mDisplay, mContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(mDisplay);
        mDisplay = null;
        mConfig = null;
        mContext = null;
    }
}
