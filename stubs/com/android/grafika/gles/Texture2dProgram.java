/*
 * Replaces the GLES sample helpers' Texture2dProgram (com.android.grafika.gles.Texture2dProgram)
 * with a small GLES 2 program of its own that draws a texture through a texture matrix; the one
 * kind used, TEXTURE_EXT, samples an external (SurfaceTexture) texture. Without a GL context the
 * program is not made and drawing does nothing.
 */
package com.android.grafika.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_EXT
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    private int mProgram;
    private int mTexMatrixLocation;
    private int mPositionLocation;
    private int mTextureCoordLocation;

    /**
     * The programType argument is ignored, and every program samples an external texture. When the
     * program cannot be made, mProgram stays 0 here; the sample helpers' version throws a
     * RuntimeException instead.
     */
    public Texture2dProgram(ProgramType programType) {
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        if (mProgram != 0) {
            mTexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
            mPositionLocation = GLES20.glGetAttribLocation(mProgram, "aPosition");
            mTextureCoordLocation = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(GlUtil.TAG, "Shader did not compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = vertexShader == 0 ? 0 : loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = fragmentShader == 0 ? 0 : GLES20.glCreateProgram();
        if (program == 0) {
            Log.w(GlUtil.TAG, "No GL program (no GL context?): nothing will be drawn");
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(GlUtil.TAG, "Program did not link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** A new texture object for this program's kind of texture. */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(mTextureTarget, textures[0]);
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A GL error is only logged here; the sample helpers' version checks with
        // GlUtil.checkGlError, which throws.
        GlUtil.logGlError("createTextureObject");
        return textures[0];
    }

    /** Draws the texture over the triangle strip of positions and texture coordinates (2 floats each). */
    void draw(float[] texMatrix, FloatBuffer positions, FloatBuffer textureCoords, int vertexCount,
            int textureId) {
        if (mProgram == 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, textureId);
        GLES20.glUniformMatrix4fv(mTexMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        GLES20.glVertexAttribPointer(mPositionLocation, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(mTextureCoordLocation);
        GLES20.glVertexAttribPointer(mTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, textureCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mTextureCoordLocation);
        GLES20.glBindTexture(mTextureTarget, 0);
        GLES20.glUseProgram(0);
        // As in createTextureObject, an error is logged rather than thrown, unlike the sample
        // helpers' draw.
        GlUtil.logGlError("draw");
    }

    void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
