/*
 * Replaces the swipe-reveal layout library's SwipeRevealLayout
 * (com.chauthai.swipereveallayout.SwipeRevealLayout) with a small working layout of its own. It
 * holds two children: the first is the view behind, laid at the right edge; the last is the front
 * view, which a horizontal swipe slides left to reveal the view behind, and which settles open or
 * closed when let go (open past half way or on a fling to the left). Taps and vertical drags go on
 * to the children and the parent as usual. The swipe listener hears the slide offset, from 0
 * (closed) to 1 (open), as it changes.
 */
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    private static final long SETTLE_DURATION_MS = 200;

    /**
     * Only onSlide is declared here, unlike the library's SwipeListener, which also has onOpened
     * and onClosed.
     */
    public interface SwipeListener {
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    /** Tells a ViewBinderHelper when the layout comes to rest open or closed. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    private float mOffset;
    private boolean mOpened;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mSettleAnimator;
    private SwipeListener mSwipeListener;
    private StateListener mStateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom XML attributes are not read here, unlike the library, where attributes such as
     * dragEdge and mode choose the edge and mode; here the front view always slides left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    /**
     * isOpened, open and close are package-private here, unlike the library, where they are
     * public.
     */
    boolean isOpened() {
        return mOpened;
    }

    void open(boolean animate) {
        settle(true, animate);
    }

    void close(boolean animate) {
        settle(false, animate);
    }

    private View frontView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View behindView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int revealWidth() {
        View behind = behindView();
        return behind == null ? 0 : behind.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View behind = behindView();
        if (behind != null) {
            int end = getWidth() - getPaddingRight();
            behind.layout(end - behind.getMeasuredWidth(), behind.getTop(), end, behind.getBottom());
        }
        applyOffset();
    }

    private void applyOffset() {
        View front = frontView();
        if (front != null) {
            front.setTranslationX(-mOffset * revealWidth());
        }
    }

    private void setOffset(float offset, boolean notify) {
        offset = Math.max(0f, Math.min(1f, offset));
        if (offset == mOffset) {
            return;
        }
        mOffset = offset;
        applyOffset();
        if (notify && mSwipeListener != null) {
            mSwipeListener.onSlide(this, mOffset);
        }
    }

    private void setOpened(boolean opened) {
        if (mOpened != opened) {
            mOpened = opened;
            if (mStateListener != null) {
                mStateListener.onStateChanged(this, opened);
            }
        }
    }

    private void cancelSettle() {
        if (mSettleAnimator != null) {
            ValueAnimator animator = mSettleAnimator;
            mSettleAnimator = null;
            animator.cancel();
        }
    }

    /** Moves the front view to open or closed; without animation the listener hears nothing. */
    private void settle(final boolean open, boolean animate) {
        cancelSettle();
        float target = open ? 1f : 0f;
        if (!animate || mOffset == target) {
            setOffset(target, animate);
            setOpened(open);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
        animator.setDuration(SETTLE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mSettleAnimator == animation) {
                    setOffset((Float) animation.getAnimatedValue(), true);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSettleAnimator == animation) {
                    mSettleAnimator = null;
                    setOffset(open ? 1f : 0f, true);
                    setOpened(open);
                }
            }
        });
        mSettleAnimator = animator;
        animator.start();
    }

    private void startGesture(MotionEvent event) {
        cancelSettle();
        mDownX = event.getX();
        mDownY = event.getY();
        mDownOffset = mOffset;
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
    }

    /** Starts a drag once the finger has moved past the touch slop more across than up or down. */
    private boolean checkDragStart(MotionEvent event) {
        if (!mDragging && revealWidth() > 0) {
            float dx = Math.abs(event.getX() - mDownX);
            float dy = Math.abs(event.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy) {
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mDragging;
    }

    private void endGesture(boolean canceled) {
        if (mDragging) {
            float velocity = 0f;
            if (mVelocityTracker != null && !canceled) {
                mVelocityTracker.computeCurrentVelocity(1000);
                velocity = mVelocityTracker.getXVelocity();
            }
            boolean open;
            if (velocity <= -mMinFlingVelocity) {
                open = true;
            } else if (velocity >= mMinFlingVelocity) {
                open = false;
            } else {
                open = mOffset >= 0.5f;
            }
            settle(open, true);
        } else if (mOffset != 0f && mOffset != 1f) {
            // A touch stopped a settling front view half way: let it settle again.
            settle(mOffset >= 0.5f, true);
        }
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                mVelocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }
                return checkDragStart(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A child took the gesture; nothing was dragged.
                endGesture(true);
                return false;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow the gesture from here.
                startGesture(event);
                mVelocityTracker.addMovement(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }
                if (checkDragStart(event)) {
                    int width = revealWidth();
                    setOffset(mDownOffset + (mDownX - event.getX()) / width, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }
                endGesture(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endGesture(true);
                return true;
            default:
                return true;
        }
    }
}
