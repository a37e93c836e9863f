package com.lanravo.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Detects taps, touch-downs and swipes out of a pressed row from intercepted touches. It always
 * returns false, so the RecyclerView still scrolls normally.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final BaseItemClickListener  listener;
    private final GestureDetector gestureDetector;
    private Rect viewOccupiedSpace;
    private View currentView;

    /**
     * Height of the first row that received a touch-down, kept so a row that grows when expanded
     * is not measured at its larger size.
     */
    private int viewHeight = 0;

    private interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public abstract static class BaseItemClickListener implements OnItemClickListener {

        // For when we click down to determine what view was clicked
        public void onTouchDown(View view, int position){}

        // For when we catch a touch event outside of the view that was clicked
        public void isSwipeOutside(View view, int position){}
    }

    public RecyclerItemClickListener(Context context, BaseItemClickListener listener) {
        this.listener = listener;
        // onDown must return true, or the detector reports every ACTION_DOWN as unhandled and
        // isTouchDown never fires.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        adjustOccupiedSpaceIfScrollingInExpandedView(e, childView);

        // A tap-up counts as a click only inside the last touched-down row's bounds. Before any
        // touch-down there are no bounds, so any up over a child counts.
        if (isSingleTapUp(e, childView)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        } else if (isTouchDown(e, childView) && !isTouchInExpandedView(e, childView)) {
            viewOccupiedSpace = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(),
                    childView.getBottom());

            // Set the view height only once
            if (viewHeight == 0){
                viewHeight = viewOccupiedSpace.height();
            }
            currentView = childView;
            listener.onTouchDown(childView, view.getChildAdapterPosition(childView));
        } else if(isSwipeOutside(e)) {
            // currentView may be null if a move happens before any touch-down recorded a row.
            listener.isSwipeOutside(currentView, view.getChildAdapterPosition(currentView));
        }

        return false;
    }

    private void adjustOccupiedSpaceIfScrollingInExpandedView(MotionEvent e, View childView) {
        /*
             This is for offsetting our click.  If we have an expanded View, when we update the
             Adapter and RecyclerView, we need to adjust the positions of the views to make
             up for the offset.
         */
        if (e.getAction() == MotionEvent.ACTION_MOVE && childView == currentView &&
                viewOccupiedSpace != null && viewHeight != 0) {
            // Since the view is still there, we know this is a scroll
            // up/down and not a catch
            // Offsetting the rectangle to seamless put us in the click range
            viewOccupiedSpace.top = currentView.getTop();
            // Only the top and bottom follow the row as it scrolls. The height is reset to the
            // first recorded height, so the expanded part is not included.
            viewOccupiedSpace.bottom = currentView.getTop() + viewHeight;
        }
    }

    private boolean isSwipeOutside(MotionEvent e) {
        return listener != null && e.getAction() == MotionEvent.ACTION_MOVE &&
                isOutsideView(e);
    }

    private boolean isTouchInExpandedView(MotionEvent e, View childView) {
        return viewOccupiedSpace != null &&
                (e.getY() > (childView.getTop() + viewOccupiedSpace.height()));
    }

    private boolean isTouchDown(MotionEvent e, View childView) {
        return childView != null && listener != null && e.getAction() == MotionEvent.ACTION_DOWN
                && gestureDetector.onTouchEvent(e);
    }

    private boolean isSingleTapUp(MotionEvent e, View childView) {
        return childView != null && listener != null && e.getAction() == MotionEvent.ACTION_UP &&
                !isOutsideView(e);
    }

    private boolean isOutsideView(MotionEvent e) {
        return viewOccupiedSpace != null && !viewOccupiedSpace
                .contains((int) e.getX(), (int) e.getY());
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
        // do nothing
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // do nothing
    }
}
