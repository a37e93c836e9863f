/*
 * Draws one split-flap digit turning from a start digit to an end digit, driven by an angle from 0
 * to 180 degrees set through setProgress. Each Digit caches its upper and lower half drawables,
 * and onLayout sizes the two halves. onDraw paints the end digit's upper half and the start
 * digit's lower half as a still background, shading the one on the flap's side. It then rotates
 * the moving half about the view's center with a Camera. setNextDigit chains turns by making the
 * digit currently facing the viewer the new start.
 */
package com.lanravo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

public class ClockDigitView extends FrameLayout implements Comparable<ClockDigitView> {
    private Rect mBounds = new Rect();
    private PointF mCenter = new PointF();
    private Camera mCamera = new Camera();
    private Matrix mMatrix = new Matrix();
    private Rect mBoundsUpper = new Rect();
    private Rect mBoundsLower = new Rect();

    private float mAngle;
    private int mShadowColor;
    private int mShadowValue;
    private boolean mCurrentTop;
    private Digit mStartDigit;
    private Digit mEndDigit;
    private Drawable mCurrentFlap;

    private Resources mResources;

    public ClockDigitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The backs, the start digit's lower half and the end digit's upper half, stay still; the
     * flaps, the start digit's upper half falling and the end digit's lower half settling, rotate.
     * Each getter resets bounds because a Digit's drawables are cached and may be reused with
     * other bounds.
     */
    private Drawable getLowerBack() {
        Drawable drawable = mStartDigit.getDrawableLower(mResources);
        drawable.setBounds(mBoundsLower);
        return drawable;
    }

    private Drawable getLowerFlap() {
        Drawable drawable = mEndDigit.getDrawableLower(mResources);
        drawable.setBounds(mBoundsLower);
        return drawable;
    }

    private Drawable getUpperBack() {
        Drawable drawable = mEndDigit.getDrawableUpper(mResources);
        drawable.setBounds(mBoundsUpper);
        return drawable;
    }

    private Drawable getUpperFlap() {
        Drawable drawable = mStartDigit.getDrawableUpper(mResources);
        drawable.setBounds(mBoundsUpper);
        return drawable;
    }

    private void init() {
        mResources = getResources();
        // Places the virtual camera that gives the flip its perspective.
        mCamera.setLocation(0.0f, 0, -7.0f);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // Below 90 degrees the moving flap is the start digit's upper half; from 90 on it is the
        // end digit's lower half.
        mCurrentTop = mAngle < 90f;
        if (mAngle != 0) {
            Drawable drawable = getUpperBack();
            if (mCurrentTop) {
                // Shades the upper back while the flap is above: lightness runs from 128 at 0
                // degrees to 255 at 90, e.g. 45 degrees gives 63 + 128 = 191, applied by multiply.
                int lightness = (int) (mAngle / 90f * 127) + 128;
                mShadowValue = lightness;
                mShadowColor = Color.argb(255, lightness, lightness, lightness);
                drawable.setColorFilter(mShadowColor, PorterDuff.Mode.MULTIPLY);
            }
            drawable.draw(canvas);
        }

        if (mAngle != 180) {
            Drawable drawable = getLowerBack();
            if (!mCurrentTop) {
                // Mirror of the upper shading: 255 at 90 degrees falling toward 128, e.g. 135
                // degrees gives (45 / 90 * 127) + 128 = 191.
                int lightness = (int) ((180 - mAngle) / 90f * 127) + 128;
                mShadowValue = lightness;
                mShadowColor = Color.argb(255, lightness, lightness, lightness);
                drawable.setColorFilter(mShadowColor, PorterDuff.Mode.MULTIPLY);
            }
            drawable.draw(canvas);
        }

        mCamera.save();
        // The upper flap tilts by -angle; the lower flap starts edge-on at 90 degrees (180 - 90)
        // and lies flat at 180.
        mCamera.rotateX(mCurrentTop ? -mAngle : 180f - mAngle);
        mCamera.getMatrix(mMatrix);
        // Moves the pivot to the view's center, so the flap hinges on the line between the halves.
        mMatrix.preTranslate(-mCenter.x, -mCenter.y);
        mMatrix.postTranslate(mCenter.x, mCenter.y);
        canvas.concat(mMatrix);
        mCurrentFlap = mCurrentTop ? getUpperFlap() : getLowerFlap();

        mCurrentFlap.draw(canvas);
        // Pairs with save so the next frame starts from an unrotated camera.
        mCamera.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int w = right - left;
            int h = bottom - top;
            mBounds.set(0, 0, w, h);
            mCenter.set(w / 2f, h / 2f);
            // The split uses the truncated center: a height of 101 gives an upper half of 0..50
            // and a lower half of 50..101.
            mBoundsUpper.set(0, 0, mBounds.width(), (int) mCenter.y);
            mBoundsLower.set(0, (int) mCenter.y, mBounds.width(), mBounds.height());
        }
    }

    public void setDigits(Digit startDigit, Digit endDigit) {
        if (startDigit == null || endDigit == null) {
            return;
        }

        if (!startDigit.equals(mStartDigit) || !endDigit.equals(mEndDigit)) {
            mStartDigit = startDigit;
            mEndDigit = endDigit;
        }
    }

    public boolean setNextDigit(Digit digit) {
        // Returns false with nothing changed when the digit is already shown at rest, either fully
        // turned to the end digit or not yet started from the start digit.
        if (digit.equals(mEndDigit) && mAngle == 180.0f) {
            return false;
        }
        if (digit.equals(mStartDigit) && mAngle == 0f) {
            return false;
        }
        // The new start is the digit facing the viewer: the start digit before halfway, the end
        // digit after. E.g. resting at 180 on 9 and asked for 8, this sets 9 to 8 and resets to 0.
        setDigits(mAngle < 90f ? mStartDigit : mEndDigit, digit);
        setProgress(0.0f);
        // False when the new start equals the new end, so no turn would be visible.
        return !mEndDigit.equals(mStartDigit);
    }

    public void setProgress(float progress) {
        mAngle = progress * 180f;
        // Negative progress wraps: -0.25 gives -45, then 135 degrees.
        if (mAngle < 0) {
            mAngle += 180f;
        }
        invalidate();
    }

    @Override
    public int compareTo(ClockDigitView o) {
        // Orders digit views left to right by their position in the parent.
        return getLeft() - o.getLeft();
    }

    /**
     * first is the upper-half drawable resource and second the lower-half one; equality comes from
     * Pair, so two Digits with the same resources are equal.
     */
    public static class Digit extends Pair<Integer, Integer> {

        private final Drawable[] mDrawables;

        public Digit(int first, int second) {
            super(first, second);
            mDrawables = new Drawable[2];
        }

        public Drawable getDrawableLower(Resources resources) {
            // Loaded once and cached; later calls clear the filter that onDraw's shading left on
            // it, so each frame starts unshaded.
            if (mDrawables[1] == null) {
                mDrawables[1] = resources.getDrawable(second);
            } else {
                mDrawables[1].clearColorFilter();
            }
            return mDrawables[1];
        }

        public Drawable getDrawableUpper(Resources resources) {
            if (mDrawables[0] == null) {
                mDrawables[0] = resources.getDrawable(first);
            } else {
                mDrawables[0].clearColorFilter();
            }
            return mDrawables[0];
        }
    }

    public ClockDigitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ClockDigitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
