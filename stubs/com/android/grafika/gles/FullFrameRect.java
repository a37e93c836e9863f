/*
 * Replaces the GLES sample helpers' FullFrameRect (com.android.grafika.gles.FullFrameRect) with a
 * small class of its own: it draws a texture over the whole viewport with a Texture2dProgram.
 */
package com.android.grafika.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FullFrameRect {
    /** The viewport's corners, as a triangle strip, and the texture's corners to match. */
    private static final float[] POSITIONS = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    private static final float[] TEXTURE_COORDS = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

    private final FloatBuffer mPositions = floatBuffer(POSITIONS);
    private final FloatBuffer mTextureCoords = floatBuffer(TEXTURE_COORDS);
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    /** Draws the texture through its transform matrix; nothing once released. */
    public void drawFrame(int textureId, float[] texMatrix) {
        // Grafika's FullFrameRect throws NullPointerException when drawn after release; this stub
        // draws nothing.
        if (mProgram != null) {
            mProgram.draw(texMatrix, mPositions, mTextureCoords, POSITIONS.length / 2, textureId);
        }
    }

    /** With doEglCleanup the program is deleted too, which needs its GL context current. */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }
}
