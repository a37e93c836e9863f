/*
 * Draws a translucent black overlay with a rounded cutout around a target view, animating the
 * cutout from the full bounds down to the target and fading the overlay out on touch. The target
 * rectangle is resolved from a React view tag on the UI manager queue, shrunk by dp insets and
 * stored in mMaskCutoutRectF. A Handler-posted runnable starts the spotlight animator, whose
 * listener rebuilds mPath each frame, and dispatchDraw clips to the area outside mPath before
 * filling. stopRepeatingTask fades the overlay and may schedule the next pass, while mIsAnimating,
 * mIsFading and the manager's static CTA flag decide which step may start.
 */
package com.lanravo.react.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.storage.LanravoPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpotlightMaskedView extends ViewGroup implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Overlay opacity in percent, turned into 0–255 alpha by getAlphaForInt, used when
     * showAnimation is off; 70 gives alpha 178.
     */
    public static final int SPOTLIGHT_NO_ANIM_OPACITY = 70;
    public final static String ANIM_FADE_DURATION_CLIENT_KEY = "FTUE.spotlight.fadeAway";
    public final static String ANIM_INTERVAL_CLIENT_KEY = "FTUE.spotlight.animationInterval";
    public final static String ANIM_DURATION_CLIENT_KEY = "FTUE.spotlight.animationDuration";
    public final static String ANIM_FREEZE_CLIENT_KEY = "FTUE.spotlight.animationFreeze";
    public final static String ANIM_OPACITY_CLIENT_KEY = "FTUE.spotlight.animationOpacity";

    /**
     * The timing values below are milliseconds, as passed to ValueAnimator.setDuration and
     * Handler.postDelayed, and the opacity is a percent; the static block reads them once per
     * class load.
     */
    public static final int SPOTLIGHT_ANIM_FADE_DURATION;
    public static final int SPOTLIGHT_ANIM_DURATION;
    public static final int SPOTLIGHT_ANIM_INTERVAL;
    public static final int SPOTLIGHT_ANIM_FREEZE;
    public static final int SPOTLIGHT_ANIM_OPACITY;

    private boolean mShowAnimation;
    /**
     * True while either the spotlight or the fade animator runs; it blocks mask re-resolution in
     * updateMaskLayout and new passes in startAnimationAfterInterval.
     */
    private boolean mIsAnimating;
    /**
     * True only during a fade, which lets startAnimationAfterInterval queue a pass even though
     * mIsAnimating is set.
     */
    private boolean mIsFading;
    private boolean mContinueAnimating;
    /**
     * Set by startFadeAnimation when the fade came from a tap outside the cutout, so the fade
     * listener restarts the spotlight once it ends.
     */
    private boolean mStartNextAnimation;
    /**
     * Current overlay opacity in percent; the fade listener lowers it and dispatchDraw restores
     * the base level when idle.
     */
    private float mAnimOpacity;
    /**
     * React view tag of the spotlit view; with 0 nothing is resolved and the overlay is clipped to
     * mPath itself instead of around it.
     */
    private int mMaskRef;

    private float mMaskCornerRadius;

    private ThemedReactContext reactContext;

    private ViewTreeObserver mViewTreeObserver;

    private Path mPath;

    private RectF mMaskCutoutRectF = new RectF();
    private View mMaskView;
    /**
     * Maps top, bottom, left and right to Integer dp values; values of other types are ignored by
     * setInsetsOnRect.
     */
    private HashMap mInsets;
    private Handler mHandler;
    private ValueAnimator mSpotlightAnimator;
    private ValueAnimator mFadeAnimator;

    static {
        int fadeAnimDuration = LanravoPreferences.getIntClientProperty(ANIM_FADE_DURATION_CLIENT_KEY);
        int interval = LanravoPreferences.getIntClientProperty(ANIM_INTERVAL_CLIENT_KEY);
        int animDuration = LanravoPreferences.getIntClientProperty(ANIM_DURATION_CLIENT_KEY);
        int animFreeze = LanravoPreferences.getIntClientProperty(ANIM_FREEZE_CLIENT_KEY);
        int animOpacity = LanravoPreferences.getIntClientProperty(ANIM_OPACITY_CLIENT_KEY);

        // -1 means the client property is not set
        SPOTLIGHT_ANIM_FADE_DURATION = fadeAnimDuration != -1 ? fadeAnimDuration : 300;
        SPOTLIGHT_ANIM_INTERVAL = interval != -1 ? interval : 3000;
        SPOTLIGHT_ANIM_DURATION = animDuration != -1 ? animDuration : 1000;
        SPOTLIGHT_ANIM_FREEZE = animFreeze != -1 ? animFreeze : 1000;
        SPOTLIGHT_ANIM_OPACITY = animOpacity != -1 ? animOpacity : 50;
    }

    public SpotlightMaskedView(Context context) {
        super(context);

        if (context instanceof ThemedReactContext) {
            reactContext = (ThemedReactContext) context;
        }

        mHandler = new Handler();
        // mShowAnimation is still false here, so every new view starts at
        // SPOTLIGHT_NO_ANIM_OPACITY; dispatchDraw switches to the animated level after
        // setShowAnimation(true).
        mAnimOpacity = mShowAnimation ? SPOTLIGHT_ANIM_OPACITY : SPOTLIGHT_NO_ANIM_OPACITY;
    }

    /**
     * Posted by startAnimationAfterInterval; exceptions from starting the animator are printed
     * instead of propagating out of the Handler callback.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                startAnimating();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the static flag shared by every SpotlightMaskedView, not a per-view value.
     */
    public boolean didTouchCTA() {
        return SpotlightMaskedViewManager.getDidTouchCTA();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Before any animation frame or pre-draw pass has built a path, fall back to a full-size
        // rounded rectangle.
        if (mPath == null) {
            setPathAsWindow();
        }

        clipCanvasToPathDifference(canvas);

        // Fills the clip with black; e.g. opacity 50 gives alpha 127, since 50 * 255 / 100 = 127.5
        // is truncated.
        canvas.drawColor(Color.argb(getAlphaForInt(mAnimOpacity), 0, 0, 0));

        // Outside a spotlight or fade animation, the opacity goes back to the base level, except
        // for a finished fade to 0 after the CTA was touched.
        if (!mIsAnimating && (mAnimOpacity != 0 || !SpotlightMaskedViewManager.getDidTouchCTA())) { // set opacity for next animation
            mAnimOpacity = mShowAnimation ? SPOTLIGHT_ANIM_OPACITY : SPOTLIGHT_NO_ANIM_OPACITY;
        }
    }
    /**
     * At most one rectangle is added; if the tag cannot be resolved the exception is printed and
     * the list stays empty, which makes resolveRectAndStartAnim return early. Without a hierarchy
     * manager the directly set mMaskView is measured instead.
     */
    private void addRectForView(NativeViewHierarchyManager nativeViewHierarchyManager, List<Rect> rectList) {
        if (nativeViewHierarchyManager == null) {
            rectList.add(getChildViewRect(mMaskView));
        } else {
            try {
                View maskView = nativeViewHierarchyManager.resolveView(mMaskRef);
                rectList.add(getChildViewRect(maskView));
            } catch (IllegalViewOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a 0–100 percent to 0–255 alpha; e.g. 70 gives 178.
     */
    private int getAlphaForInt(float opacity) {
        return (int)(opacity * 255.f / 100.f);
    }

    /**
     * With a mask tag, clips to this view's rectangle minus mPath so painting happens only outside
     * the cutout; without one it clips to mPath, which then covers the whole rounded window.
     */
    private void clipCanvasToPathDifference(Canvas canvas) {
        if (mMaskRef != 0) {

            Rect screenRect = new Rect();
            getGlobalVisibleRect(screenRect);

            RectF rectF = new RectF(getLeft(), getTop(), getRight(), getBottom() + screenRect.top);
            Path canvasPath = new Path();
            canvasPath.addRect(rectF, Path.Direction.CW);
            Path differencePath = new Path();
            // DIFFERENCE keeps the part of canvasPath not covered by mPath, i.e. everything around
            // the cutout.
            differencePath.op(canvasPath, mPath, Path.Op.DIFFERENCE);
            canvas.clipPath(differencePath);

        } else {
            canvas.clipPath(mPath);
        }
    }

    public RectF getMaskCutoutRectF() {
        return mMaskCutoutRectF;
    }

    /**
     * Linearly interpolates from this view's full bounds at fraction 0 to the cutout at fraction
     * 1. E.g. a 1000x2000 view and cutout (100,200,300,400) at 0.5 give left 50, top 100, right
     * 1000-350=650, bottom 2000-800=1200.
     */
    private RectF getEvaluatedRectangle(float fraction) {
        Rect beginRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Each change is the distance from the matching edge of the full bounds to the cutout
        // edge.
        float leftChange = mMaskCutoutRectF.left;
        float topChange = mMaskCutoutRectF.top;
        float rightChange = beginRect.right - mMaskCutoutRectF.right;
        float bottomChange = beginRect.bottom - mMaskCutoutRectF.bottom;

        RectF newRect = new RectF();
        newRect.left = beginRect.left + leftChange * fraction;
        newRect.top = beginRect.top + topChange * fraction;
        newRect.right = beginRect.right - rightChange * fraction;
        newRect.bottom = beginRect.bottom - bottomChange * fraction;

        return newRect;
    }

    public boolean getShowAnimation() {
        return mShowAnimation;
    }

    /**
     * The pre-draw listener is registered here only when rounded corners are requested and none is
     * registered yet; setMaskCornerRadius registers it otherwise.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewTreeObserver == null && mMaskCornerRadius > 0) {
            mViewTreeObserver = getViewTreeObserver();
            mViewTreeObserver.addOnPreDrawListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ViewTreeObserver observer = getViewTreeObserver();
        if (mViewTreeObserver != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        mViewTreeObserver = null;

        // Stopping with isTouch true cancels the pending runnable and may set the shared CTA flag
        // and start a fade, just as a CTA touch does.
        stopRepeatingTask(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are not positioned here; each layout pass only re-resolves the target rectangle
        // and schedules a spotlight pass, subject to updateMaskLayout's guards.
        updateMaskLayout(true);
    }

    /**
     * Builds a plain full-size rounded path for the case with no mask tag; returning true lets
     * drawing continue.
     */
    @Override
    public boolean onPreDraw() {
        if (mMaskCornerRadius > 0 && mPath == null && mMaskRef == 0) {
            RectF maskRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            mPath = new Path();
            mPath.addRoundRect(maskRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
        }
        return true;
    }

    /**
     * Returns the target's bounds relative to this view by subtracting both screen positions, or
     * null for a null view. E.g. this view at (0,100) and a 200x50 target at (40,300) give
     * (40,200,240,250).
     */
    private Rect getChildViewRect(View view) {
        if (view == null) return null;

        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int parentLeft = parentLocation[0];
        int parentTop = parentLocation[1];

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        int left = viewLocation[0] - parentLeft;
        int top = viewLocation[1] - parentTop;
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        return new Rect(left, top, right, bottom);
    }

    /**
     * Calling setMaskRef with the unchanged tag ends running animators, clears the flags and
     * re-resolves the rectangle.
     */
    public void remeasure() {
        // re-measure the maskrect
        setMaskRef(mMaskRef);
    }

    /**
     * Runs with the hierarchy manager from a UI block, or with null when there is no React
     * context.
     */
    private void resolveRectAndStartAnim(NativeViewHierarchyManager nativeViewHierarchyManager, boolean shouldStartAnim) {
        List<Rect> rectList = new ArrayList<>();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        addRectForView(nativeViewHierarchyManager, rectList);

        Rect maskRect;
        if (rectList.size() > 0) {
            maskRect = rectList.get(0);
        } else {
            return;
        }
        // The list holds at most one rectangle here, so the union leaves maskRect unchanged.
        for (Rect rect : rectList) {
            maskRect.union(rect);
        }

        // Insets shrink the rectangle inward in pixels before it becomes the cutout.
        setInsetsOnRect(maskRect, displayMetrics);

        mMaskCutoutRectF = new RectF(maskRect);

        // With animation enabled the first pass waits SPOTLIGHT_ANIM_INTERVAL, 3000 ms by default;
        // otherwise it is posted with no delay.
        if (shouldStartAnim) {
            int startAnimationDelay = mShowAnimation ? SPOTLIGHT_ANIM_INTERVAL : 0;
            startAnimationAfterInterval(startAnimationDelay);
        }
    }

    public void setContinueAnimating(boolean continueAnimating) {
        mContinueAnimating = continueAnimating;
    }

    /**
     * The shared flag becomes true only when value is true and this view is not continuing the
     * sequence; any other call clears it.
     */
    public void setDidTouchCTA(boolean value) {
        boolean ctaTouchedAndNotContinuing = value && !mContinueAnimating;
        SpotlightMaskedViewManager.setDidTouchCTA(ctaTouchedAndNotContinuing);
    }

    public void setInsets(HashMap insets) {
        mInsets = insets;
    }

    /**
     * Rebuilds the map from scratch so removed keys do not linger; only numeric entries are
     * copied, read as ints.
     */
    public void setInsets(ReadableMap insets) {
        mInsets = new HashMap();
        if (insets != null) {
            if (insets.getType("top") == ReadableType.Number) {
                mInsets.put("top", insets.getInt("top"));
            }

            if (insets.getType("bottom") == ReadableType.Number) {
                mInsets.put("bottom", insets.getInt("bottom"));
            }

            if (insets.getType("left") == ReadableType.Number) {
                mInsets.put("left", insets.getInt("left"));
            }

            if (insets.getType("right") == ReadableType.Number) {
                mInsets.put("right", insets.getInt("right"));
            }
        }
    }

    /**
     * Clearing mPath forces dispatchDraw or onPreDraw to rebuild it with the new radius.
     */
    public void setMaskCornerRadius(float cornerRadius) {
        mPath = null;

        float dpi = getContext().getResources().getDisplayMetrics().xdpi;
        // Converts the radius using horizontal dpi over 160; e.g. radius 8 at xdpi 480 gives
        // density 3 and 24 px.
        float density = dpi/DisplayMetrics.DENSITY_DEFAULT;
        mMaskCornerRadius = cornerRadius * density;

        if (mViewTreeObserver == null) {
            mViewTreeObserver = getViewTreeObserver();
            mViewTreeObserver.addOnPreDrawListener(this);
        }

        invalidate();
    }

    /**
     * Used for every mask change and for remeasure, so it fully resets the animation state before
     * resolving the new target.
     */
    public void setMaskRef(int ref) {
        mMaskRef = ref;

        // end() jumps each animator to its final value, so its update listener runs its last frame
        // before the flags below are cleared.
        if (mSpotlightAnimator != null) {
            mSpotlightAnimator.end();
        }

        if (mFadeAnimator != null) {
            mFadeAnimator.end();
        }

        SpotlightMaskedViewManager.setDidTouchCTA(false);
        mIsAnimating = false;
        mIsFading = false;

        // Runs only after mIsAnimating is cleared, since updateMaskLayout does nothing while it is
        // set.
        updateMaskLayout(true);

        invalidate();
    }

    public void setMaskView(View maskView) {
        mMaskView = maskView;
        // updateMaskLayout acts only when a mask tag is set, and the immediate post is still
        // subject to startAnimationAfterInterval's guard.
        updateMaskLayout(true);
        startAnimationAfterInterval(0);
    }

    public void setShowAnimation(boolean showAnimation) {
        mShowAnimation = showAnimation;
    }

    /**
     * Removing the pending runnable before posting keeps at most one queued pass, so repeated
     * calls only move the start time.
     */
    public void startAnimationAfterInterval(int delay) {
        // Prevents multiple calls from starting the spotlight animation.
        if ((mIsAnimating == false && SpotlightMaskedViewManager.getDidTouchCTA() == false) || mIsFading) {
            mHandler.removeCallbacks(mAnimationRunnable);
            mHandler.postDelayed(mAnimationRunnable, delay);
        }
    }

    /**
     * Starts only when no spotlight or fade runs; setting both flags keeps updateMaskLayout
     * blocked until the fade listener clears them.
     */
    public void startFadeAnimation(boolean isTouch) {
        if (mIsAnimating != true && (mFadeAnimator == null || mIsFading != true)) {
            // A fade after a tap outside the cutout (isTouch false) restarts the spotlight when
            // finished; a fade after a CTA touch does not.
            mStartNextAnimation = !isTouch;
            mFadeAnimator = ValueAnimator.ofFloat(0, 1);
            mFadeAnimator.setDuration(SPOTLIGHT_ANIM_FADE_DURATION);
            mFadeAnimator.addUpdateListener(mSpotlightFadeListener);
            mFadeAnimator.setStartDelay(0);
            mFadeAnimator.start();

            mIsFading = true;
            mIsAnimating = true;
        }
    }

    /**
     * Acts only before the CTA flag is set, and then either for a touch or, when nothing is
     * animating, for a tap outside the cutout. The continuing branch below runs regardless of that
     * check.
     */
    public void stopRepeatingTask(boolean isTouch) {
        if (SpotlightMaskedViewManager.getDidTouchCTA() == false &&
                (isTouch || (mHandler != null && mAnimationRunnable != null && mIsAnimating == false))) {

            if (isTouch) {
                // set didTouchCTA true unless we are continuing the animation sequence
                SpotlightMaskedViewManager.setDidTouchCTA(!mContinueAnimating);
            }
            mHandler.removeCallbacks(mAnimationRunnable);
            // Cleared before startFadeAnimation, which refuses to start while mIsAnimating is
            // true.
            mIsAnimating = false;

            // With animation on, touches and outside taps both fade; with it off, only touches do.
            if (mShowAnimation) {
                startFadeAnimation(isTouch);
            } else if (!mShowAnimation && isTouch) {
                startFadeAnimation(isTouch);
            }
        }

        // When continuing, the CTA flag is reset and the next pass is queued after
        // SPOTLIGHT_ANIM_INTERVAL.
        if (mContinueAnimating) {
            SpotlightMaskedViewManager.setDidTouchCTA(false);
            startAnimationAfterInterval(SPOTLIGHT_ANIM_INTERVAL);
        }
    }

    /**
     * Covers the whole measured size; it is used only until an animation frame or pre-draw pass
     * supplies a path.
     */
    private void setPathAsWindow() {
        RectF windowRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRoundRect(windowRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
    }

    /**
     * Each present inset is dp scaled by display density and moves its edge inward; e.g. top 4 at
     * density 3 moves the top down by 12 px. The compound assignment truncates the float back to
     * int.
     */
    private void setInsetsOnRect(Rect rect, DisplayMetrics displayMetrics) {
        if (mInsets != null) {
            if (mInsets.get("top") instanceof Integer) {
                float insetTop = ((Integer)mInsets.get("top")).intValue() * displayMetrics.density;
                rect.top += insetTop;
            }
            if (mInsets.get("bottom") instanceof Integer) {
                float insetBottom = ((Integer)mInsets.get("bottom")).intValue() * displayMetrics.density;
                rect.bottom -= insetBottom;
            }
            if (mInsets.get("left") instanceof Integer) {
                float insetLeft = ((Integer)mInsets.get("left")).intValue() * displayMetrics.density;
                rect.left += insetLeft;
            }
            if (mInsets.get("right") instanceof Integer) {
                float insetRight = ((Integer)mInsets.get("right")).intValue() * displayMetrics.density;
                rect.right -= insetRight;
            }
        }
    }

    /**
     * Does nothing without a mask tag or while either animator runs. With a React context the tag
     * is resolved inside a UI block, so the rectangle is updated later, after pending UI
     * operations.
     */
    void updateMaskLayout(final boolean shouldStartAnim) {
        if (mMaskRef != 0 && !mIsAnimating) {
            if (reactContext != null) {
                reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
                    @Override
                    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                        resolveRectAndStartAnim(nativeViewHierarchyManager, shouldStartAnim);
                    }
                });
            } else {
                resolveRectAndStartAnim(null, shouldStartAnim);
            }
        }
    }

    private void startAnimating() {
        // With a React context this refresh is only queued, while the listener reads
        // mMaskCutoutRectF on every frame, so later frames can pick up the new rectangle.
        updateMaskLayout(false);

        // An animator that has not reached fraction 1 is still running, so no second one is
        // started.
        if (mSpotlightAnimator != null && mSpotlightAnimator.getAnimatedFraction() != 1) {
            return;
        }

        mSpotlightAnimator = ValueAnimator.ofFloat(0, 1);
        mSpotlightAnimator.setDuration(SPOTLIGHT_ANIM_DURATION);
        mSpotlightAnimator.addUpdateListener(mSpotlightAnimListener);
        mSpotlightAnimator.start();

        mIsAnimating = true;
    }

    ValueAnimator.AnimatorUpdateListener mSpotlightAnimListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // Frames arriving while mIsAnimating is false are ignored, leaving mPath untouched.
            if (!mIsAnimating) {
                return;
            }
            if (mPath != null) {
                mPath.reset();
            }
            // Without animation the cutout jumps straight to the target rectangle on the first
            // frame.
            float fraction = mShowAnimation ? animation.getAnimatedFraction() : 1;
            RectF newRect = getEvaluatedRectangle(fraction);
            Path maskPath = new Path();
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            // Each frame builds a new rounded rectangle, which dispatchDraw subtracts from the
            // overlay area.
            maskPath.addRoundRect(newRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
            mPath = maskPath;
            invalidate();

            // Clearing the flag on the final frame lets updateMaskLayout and dispatchDraw's
            // opacity reset run again.
            if (animation.getAnimatedFraction() == 1) {
                mIsAnimating = false;
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener mSpotlightFadeListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // Linear fade from the base opacity to 0; e.g. with the default 50, fraction 0.4 gives
            // 30.
            mAnimOpacity = SPOTLIGHT_ANIM_OPACITY * (1 - animation.getAnimatedFraction());
            invalidate();

            // Once both flags clear, dispatchDraw keeps opacity 0 only if the CTA flag is set and
            // otherwise restores the base level.
            if (animation.getAnimatedFraction() == 1) {
                mIsAnimating = false;
                mIsFading = false;

                if (mStartNextAnimation) {
                    mStartNextAnimation = false;
                    startAnimationAfterInterval(0);
                }

            }
        }
    };
}
