/*
 * Replaces the GLES sample helpers' WindowSurface (com.android.grafika.gles.WindowSurface) with a
 * thin wrapper of its own: an EGL window surface of an EglCore drawing into an Android Surface.
 */
package com.android.grafika.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

public class WindowSurface {
    private EglCore mEglCore;
    private EGLSurface mEglSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    /** With releaseSurface, release() also releases the Android Surface. */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        if (mEglCore != null) {
            mEglCore.makeCurrent(mEglSurface);
        }
    }

    public boolean swapBuffers() {
        return mEglCore != null && mEglCore.swapBuffers(mEglSurface);
    }

    public void setPresentationTime(long nanoseconds) {
        if (mEglCore != null) {
            mEglCore.setPresentationTime(mEglSurface, nanoseconds);
        }
    }

    /** Releases the EGL surface alone; the Android Surface stays for recreate. */
    public void releaseEglSurface() {
        if (mEglCore != null) {
            mEglCore.releaseSurface(mEglSurface);
        }
        // Grafika sets EGL14.EGL_NO_SURFACE here, not null.
        mEglSurface = null;
    }

    /** Makes a new EGL surface for the same Android Surface on another EglCore. */
    public void recreate(EglCore newEglCore) {
        mEglCore = newEglCore;
        mEglSurface = newEglCore.createWindowSurface(mSurface);
    }

    public void release() {
        releaseEglSurface();
        if (mReleaseSurface && mSurface != null) {
            mSurface.release();
        }
        mEglCore = null;
        mSurface = null;
    }
}
