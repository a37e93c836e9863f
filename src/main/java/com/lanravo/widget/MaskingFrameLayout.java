/*
 * Fills a software-rendered layer with one color, then clears each given rectangle with the CLEAR
 * mode. The rectangles are given in screen coordinates and are converted to view coordinates in
 * onLayout, so the holes appear only after the first layout that reports a change.
 */
package com.lanravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * A view that fills with a mask color and clears the passed areas, drawn without hardware acceleration.
 */
public class MaskingFrameLayout extends FrameLayout {
    private final Paint  mUnmaskPaint = new Paint();
    protected final Rect[] mUnmaskAreas;
    protected final int    mMaskColor;
    private final   Rect[] mUnmaskAreaAdjusted;

    public MaskingFrameLayout(Context context, int maskColor, Rect... unmaskAreas) {
        super(context);
        setWillNotDraw(false);
        // Software layer so the CLEAR xfermode can punch through the mask
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mMaskColor = maskColor;
        // A null varargs array becomes an empty one, which gives a plain mask with no holes.
        mUnmaskAreas = unmaskAreas != null ? unmaskAreas : new Rect[0];
        mUnmaskAreaAdjusted = new Rect[mUnmaskAreas.length];
        for (int i = 0; i < mUnmaskAreaAdjusted.length; i++) {
            mUnmaskAreaAdjusted[i] = new Rect();
        }
        mUnmaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mUnmaskPaint.setAntiAlias(true);
    }

    @Override protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so they appear above both the mask and the holes.
        canvas.drawColor(mMaskColor);
        for (Rect unmaskAreaAdjusted : mUnmaskAreaAdjusted) {
            canvas.drawRect(unmaskAreaAdjusted, mUnmaskPaint);
        }
        super.onDraw(canvas);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            final int[] location = {0, 0};
            getLocationOnScreen(location);
            for (int i = 0; i < mUnmaskAreas.length; i++) {
                mUnmaskAreaAdjusted[i].set(mUnmaskAreas[i]);
                // Converts screen coordinates to view coordinates: an area (100,200,300,400) in a
                // view placed at screen (0,50) becomes (100,150,300,350).
                mUnmaskAreaAdjusted[i].offset(-location[0], -location[1]);
            }
        }
    }
}
