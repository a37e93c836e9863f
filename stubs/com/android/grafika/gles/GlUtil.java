/*
 * Replaces the GLES sample helpers' GlUtil (com.android.grafika.gles.GlUtil) with a small helper
 * of its own: checking for a GL error after a call.
 */
package com.android.grafika.gles;

import android.opengl.GLES20;
import android.util.Log;

public final class GlUtil {
    static final String TAG = "Grafika";

    private GlUtil() {
    }

    /** Throws when the last GL call left an error, naming the call. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String message = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, message);
            throw new RuntimeException(message);
        }
    }

    /** Logs, without throwing, when the last GL call left an error; false then. */
    static boolean logGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
            return false;
        }
        return true;
    }
}
