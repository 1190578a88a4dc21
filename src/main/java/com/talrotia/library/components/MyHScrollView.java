/*
 * A horizontal scroll view that shares its position with other views through a ScrollSynchronizer
 * and keeps the shared CommonUtils touch and scroll flags updated. A touch down makes this view
 * the observer's source. Only the source forwards scroll changes, and peers follow through
 * onScrollChangedOther with a smooth scroll. After a fling, a Runnable polls until the position
 * settles, then clears the scrolling flag and requests a refresh. Touches are also passed to the
 * parent, and a finished drag reaches the parent as a cancel.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.talrotia.library.android.util.CommonUtils;

import screen.ScreenRefresher;

public class MyHScrollView extends HorizontalScrollView implements ScrollListener {
    private ScrollSynchronizer observer;
    /**
     * Set when a fling starts and cleared by scrollChecker when motion stops, so a second fling
     * does not post the checker again.
     */
    private boolean flinging = false;
    private boolean dragging = false;

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private int lastScrollX;
    /**
     * Polls every 200 ms after a fling. Once scrollX has not moved between two polls, it clears
     * CommonUtils.isScrolling, calls ScreenRefresher.refreshScreen and stops reposting.
     */
    private Runnable scrollChecker = new Runnable() {
        public void run() {
            if (flinging && getScrollX() == lastScrollX) {
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                flinging = false;
                removeCallbacks(this);
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, 200);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                CommonUtils.isTouching = true;
                if (observer != null) {
                    // The view touched last becomes the one whose scroll changes are broadcast.
                    observer.setSource(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                CommonUtils.isTouching = false;
                ScreenRefresher.refreshScreen();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void fling(int velocityX) {
        super.fling(velocityX);
        if (!flinging) {
            flinging = true;
            CommonUtils.isScrolling = true;
            post(scrollChecker);
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A view that is not the source, such as one moving through onScrollChangedOther, neither
        // runs the superclass handler nor dispatches, so its movement is not sent back to the
        // others.
        if (observer == null || this == observer.getSource()) {
            super.onScrollChanged(l, t, oldl, oldt);
            if(null != observer)
                observer.dispatchScrollChanged(this, l);
        }
    }

    @Override
    public void onScrollChangedOther(int xpos) {
        smoothScrollTo(xpos, 0);
    }

    private int downX;

    public void setScrollViewObserver(ScrollSynchronizer observer){
        this.observer = observer;
        if (this.observer != null) {
            this.observer.addListener(this);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        ViewGroup parent = (ViewGroup) getParent();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = (int) event.getX();
                if (parent != null)
                    parent.onTouchEvent(event);
                // The down is claimed only when the view has a child.
                return getChildCount() > 0;
            case MotionEvent.ACTION_MOVE:
                int xDis = downX - (int) event.getX();
                // A move becomes a drag once the finger is more than 8 pixels from the down point:
                // down at x = 100 and now at x = 91 gives 9, which counts.
                if (!dragging && Math.abs(xDis) > 8) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The superclass has already handled the real up, and the parent is then told
                    // the gesture was cancelled rather than released.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                // falls through: the parent also gets the up or cancel event
            case MotionEvent.ACTION_CANCEL:
                if (parent != null)
                    parent.onTouchEvent(event);
                break;
        }
        return true;
    }

}
