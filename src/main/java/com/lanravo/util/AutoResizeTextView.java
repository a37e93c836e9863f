/*
 * Treats the size the view was given as an upper bound. Whenever the text, width, size or minimum
 * changes, it remeasures from that bound downward one pixel at a time.
 */
package com.lanravo.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text view that shrinks its text, down to a minimum size, until it fits its width.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float STEP = 1f;

    private float mMaxTextSize;
    private float mMinTextSize;
    private final TextPaint mMeasurePaint = new TextPaint();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
        // The default minimum is half the starting size, e.g. 40px text may shrink to 20px.
        mMinTextSize = mMaxTextSize / 2f;
        setMaxLines(1);
    }

    /**
     * @param minTextSize the smallest text size in pixels
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        resizeText(getWidth());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The requested size becomes the new upper bound before refitting.
        mMaxTextSize = getTextSize();
        resizeText(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects the fit, so height-only changes skip the work.
        if (w != oldw) {
            resizeText(w);
        }
    }

    private void resizeText(int width) {
        // mMaxTextSize is still 0 while the superclass constructor sets the first text.
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || mMaxTextSize <= 0 || getText() == null) {
            return;
        }
        String text = getText().toString();
        // Measures with a copy of the view's paint, so typeface and scaling match while the
        // drawing paint is left alone.
        mMeasurePaint.set(getPaint());
        float size = mMaxTextSize;
        mMeasurePaint.setTextSize(size);
        // The size never goes below the minimum. For example, with max 40, min 20, 250px free and
        // text 300px wide at size 40, if width scales with size the loop stops at 33 (about
        // 247px).
        while (size - STEP >= mMinTextSize && mMeasurePaint.measureText(text) > available) {
            size -= STEP;
            mMeasurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // Calls super so the override does not record the shrunk size as the new maximum,
            // which would stop the text from growing back.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
