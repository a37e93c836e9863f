package com.lanravo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager the user can't swipe; pages change only from code, with page animations that can be
 * slowed down by a factor.
 */
public class CustomDisabledViewpager extends ViewPager {
    private static final String TAG = CustomDisabledViewpager.class.getSimpleName();

    /**
     * This is null when the reflection failed; pages then change at ViewPager's own speed and the
     * factor is ignored.
     */
    private ScrollerCustomDuration mScroller;

    public CustomDisabledViewpager(Context context) {
        super(context);
        setScroller();
    }

    public CustomDisabledViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    /**
     * ViewPager keeps its Scroller in a private field; it is replaced with one whose durations
     * can be scaled.
     */
    private void setScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // Reusing ViewPager's static interpolator keeps the easing unchanged, so only the
            // duration differs.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "Unable to replace the ViewPager scroller");
        }
    }

    /**
     * @param scrollFactor how many times longer a page change takes than normal
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.mScrollFactor = scrollFactor;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from both touch methods lets touches reach the pages but never drags the
        // pager; setCurrentItem still changes pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private static class ScrollerCustomDuration extends Scroller {
        private double mScrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, 250 ms with a factor of 2.5 becomes 625 ms; the cast drops any
            // fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
