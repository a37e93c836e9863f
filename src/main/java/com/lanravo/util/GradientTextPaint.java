package com.lanravo.util;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;

/**
 * Text paint that fills glyphs with a linear gradient. The angle follows GradientDrawable: 0 runs
 * left to right, 90 bottom to top, 270 top to bottom.
 */
public class GradientTextPaint extends TextPaint {

    private final int[] mColors;
    private final float mAngle;

    public GradientTextPaint(int[] colors, float angle) {
        super(Paint.ANTI_ALIAS_FLAG);
        mColors = colors;
        mAngle = angle;
    }

    /**
     * Spreads the gradient over a box of the given size whose top is offset pixels down. Call it
     * after set(Paint), which replaces the shader.
     */
    public void setup(float height, float width, float offset) {
        double radians = Math.toRadians(mAngle);
        float centerX = width / 2f;
        float centerY = offset + height / 2f;
        // Screen y grows downward, hence the minus on y: at angle 90 with height 40 and offset 0
        // the line runs from y 40 up to y 0.
        float halfX = (float) (Math.cos(radians) * width / 2f);
        float halfY = (float) (-Math.sin(radians) * height / 2f);
        // LinearGradient needs at least two colors, so a single color is doubled into a solid
        // fill. At least one color must be given.
        int[] colors = mColors.length == 1 ? new int[] {mColors[0], mColors[0]} : mColors;
        // Null positions space the colors evenly, and CLAMP extends the end colors past the line.
        setShader(new LinearGradient(centerX - halfX, centerY - halfY, centerX + halfX, centerY + halfY,
                colors, null, Shader.TileMode.CLAMP));
    }
}
