/*
 * Shows a two-digit countdown built from two ClockDigitView children and animates it down by one.
 * onAttachedToWindow binds the children, the second child as ones and the first as tens, set to
 * read 30. decrement and setNumber split the new value into digits, give each digit view its next
 * Digit and keep only those that will turn. A shared progress from 0 to 1 then drives them,
 * animated through an ObjectAnimator for decrement and jumped to 1 for setNumber.
 */
package com.lanravo.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanravo.R;

import java.util.ArrayList;
import java.util.List;

public class ClockViewGroup extends LinearLayout {

    ClockDigitView[] mDigitViews = new ClockDigitView[2];
    /**
     * Index i holds digit i; all ten are shared by both digit views.
     */
    ClockDigitView.Digit[] mDigits = new ClockDigitView.Digit[10];

    private ObjectAnimator mAnim;

    private final PointF mCenter = new PointF();
    private final RectF mBounds = new RectF();

    private float mProgress;

    /**
     * Matches the digits set in onAttachedToWindow.
     */
    private int mCurrentValue = 30;
    final List<ClockDigitView> mChangingDigits = new ArrayList<>();

    public ClockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int calculateNextValue() {
        // Counts down by one and stops at 0.
        return Math.max(0, mCurrentValue - 1);
    }

    private float getNormalizedProgress() {
        // Java's remainder keeps the sign: 0.4 stays 0.4, and -0.25 stays -0.25, which
        // ClockDigitView maps to 135 degrees.
        float normalized = mProgress % 1.0f;

        // A whole non-zero value would wrap to 0 and show the turn undone, so 1.0 or 2.0 becomes
        // 1.0 (finished) and negative whole values become 0.
        if (normalized == 0.0f && mProgress != 0.0f) {
            normalized = mProgress > 0.0f ? 1.0f : 0.0f;
        }

        return normalized;
    }

    private void init() {
        // Flaps rotated in perspective can reach past a child's bounds, so clipping is off.
        setClipChildren(false);
        setClipToPadding(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        mDigits[0] = new ClockDigitView.Digit(R.drawable.numbers_top_0, R.drawable.numbers_bottom_0);
        mDigits[1] = new ClockDigitView.Digit(R.drawable.numbers_top_1, R.drawable.numbers_bottom_1);
        mDigits[2] = new ClockDigitView.Digit(R.drawable.numbers_top_2, R.drawable.numbers_bottom_2);
        mDigits[3] = new ClockDigitView.Digit(R.drawable.numbers_top_3, R.drawable.numbers_bottom_3);
        mDigits[4] = new ClockDigitView.Digit(R.drawable.numbers_top_4, R.drawable.numbers_bottom_4);
        mDigits[5] = new ClockDigitView.Digit(R.drawable.numbers_top_5, R.drawable.numbers_bottom_5);
        mDigits[6] = new ClockDigitView.Digit(R.drawable.numbers_top_6, R.drawable.numbers_bottom_6);
        mDigits[7] = new ClockDigitView.Digit(R.drawable.numbers_top_7, R.drawable.numbers_bottom_7);
        mDigits[8] = new ClockDigitView.Digit(R.drawable.numbers_top_8, R.drawable.numbers_bottom_8);
        mDigits[9] = new ClockDigitView.Digit(R.drawable.numbers_top_9, R.drawable.numbers_bottom_9);

        Resources r = getResources();
        // Loads and caches every half up front, so drawing reuses them.
        for (int i = 0; i < 10; ++i) {
            mDigits[i].getDrawableUpper(r);
            mDigits[i].getDrawableLower(r);
        }
    }

    private void prepareFlipFlaps(int value) {
        // mDigitViews is filled in onAttachedToWindow, so this needs the view attached.
        mChangingDigits.clear();

        int remaining = value;
        int digIndex = 0;
        // Peels decimal digits from the lowest: 29 gives 9 for the ones view and 2 for the tens
        // view. Digits beyond the views, such as the 1 of 105, are dropped, and 0 or negative
        // values skip the loop.
        while (remaining > 0 && digIndex < mDigitViews.length) {
            int nextDigit = remaining % 10;
            remaining /= 10;

            if (mDigitViews[digIndex].setNextDigit(mDigits[nextDigit])) {
                mChangingDigits.add(mDigitViews[digIndex]);
            }
            digIndex++;
        }

        if (digIndex < mDigitViews.length) {
            // Leftover views show 0, so 7 reads as 07.
            while (digIndex < mDigitViews.length) {
                if (mDigitViews[digIndex].setNextDigit(mDigits[0])) {
                    mChangingDigits.add(mDigitViews[digIndex]);
                }
                digIndex++;
            }
        }

        mCurrentValue = value;
    }

    public void decrement() {
        prepareFlipFlaps(calculateNextValue());
        // ObjectAnimator finds setProgress(float) through the name "progress", so renaming that
        // method breaks the animation.
        mAnim = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f);
        mAnim.start();
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requires the first two children to be ClockDigitView; the right-hand child, index 1,
        // holds the ones digit.
        mDigitViews[0] = (ClockDigitView) getChildAt(1);
        mDigitViews[1] = (ClockDigitView) getChildAt(0);

        mDigitViews[0].setDigits(mDigits[0], mDigits[9]);
        mDigitViews[1].setDigits(mDigits[3], mDigits[2]);

        // Both start as turning so the first setProgress drives them.
        mChangingDigits.add(mDigitViews[0]);
        mChangingDigits.add(mDigitViews[1]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnim != null) {
            mAnim.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mBounds.set(0, 0, right - left, bottom - top);
            mCenter.set(mBounds.centerX(), mBounds.centerY());
        }
    }

    public void setNumber(int value) {
        prepareFlipFlaps(value);
        // Progress 1.0 puts each turning view at 180 degrees, so the new value appears with no
        // animation.
        setProgress(1.0f);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        progress = getNormalizedProgress();

        for (ClockDigitView digitView : mChangingDigits) {
            digitView.setProgress(progress);
        }

        for (FrameLayout digitView : mDigitViews) {
            // Views that are not turning keep their angle and only redraw.
            if (!mChangingDigits.contains(digitView)) {
                digitView.invalidate();
            }
        }
    }

    public ClockViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ClockViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
