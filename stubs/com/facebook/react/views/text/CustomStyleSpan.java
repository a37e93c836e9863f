// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The span that carries a text's font family, weight and style.
package com.facebook.react.views.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomStyleSpan extends MetricAffectingSpan {
    private final int mStyle;
    private final int mWeight;
    private final String mFontFamily;

    public CustomStyleSpan(int style, int weight, String fontFamily) {
        mStyle = style;
        mWeight = weight;
        mFontFamily = fontFamily;
    }

    /**
     * Empty here, so the paint keeps its typeface, unlike React Native's span, which applies the
     * font.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
    }

    public int getStyle() {
        return mStyle;
    }

    public int getWeight() {
        return mWeight;
    }

    public String getFontFamily() {
        return mFontFamily;
    }
}
