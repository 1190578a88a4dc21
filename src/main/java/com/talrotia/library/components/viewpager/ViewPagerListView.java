/*
 * A ListView built to sit inside a pager and a PullToRefreshLayout. On each touch it tells the
 * layout given to setSwipe whether a pull may start, which is allowed only when the list is at its
 * top. It declines to intercept a gesture whose total horizontal travel exceeds its vertical
 * travel, which leaves that gesture to the parent. It also mirrors its scroll state into
 * CommonUtils.isScrolling and calls ScreenRefresher.refreshScreen when scrolling stops. Until
 * setSwipe is called, touches skip the pull updates.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;

import screen.ScreenRefresher;

public class ViewPagerListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Stays null until setSwipe is called; dispatchTouchEvent checks for null before each use.
     */
    private PullToRefreshLayout refreshLayout;

    /**
     * Sums of the absolute per-event movement since the last ACTION_DOWN, read by
     * onInterceptTouchEvent.
     */
    private float accumulatedX;
    private float accumulatedY;
    private float lastX;
    private float lastY;

    public ViewPagerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list registers itself, so onScrollStateChanged receives the scroll state; another
        // setOnScrollListener call would replace it.
        setOnScrollListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (refreshLayout != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    refreshLayout.setPullable(isTop());
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, pulling is allowed again whatever the list's position.
                    refreshLayout.setPullable(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    refreshLayout.setPullable(isTop());
                    break;
                default:
                    break;
            }
        }
        // An exception from the super call is printed, and the event is reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when position 0 is the first visible item and the top edge of the first
     * child is at or below the list's top, or when no child is laid out. Example: if the first
     * child's top is -12, the list is partly scrolled and the result is false.
     */
    public boolean isTop() {
        if (getFirstVisiblePosition() == 0) {
            View topChildView = getChildAt(0);
            if (topChildView != null) {
                return topChildView.getTop() >= 0;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Resets the totals at the start of each gesture so earlier gestures do not
                    // count.
                    accumulatedY = 0f;
                    accumulatedX = 0f;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = ev.getX();
                    float currentY = ev.getY();
                    // Example: the moves (+5,+2) and then (-4,+3) give accumulatedX 9 and
                    // accumulatedY 5, so the list returns false. Back-and-forth movement adds to
                    // the totals.
                    float dx = Math.abs(currentX - lastX);
                    float dy = Math.abs(currentY - lastY);
                    accumulatedX += dx;
                    accumulatedY += dy;
                    lastX = currentX;
                    lastY = currentY;
                    // mostly horizontal gesture: leave it to the pager
                    if (accumulatedX > accumulatedY) {
                        return false;
                    }
                // A MOVE where vertical travel is equal to or greater than horizontal travel falls
                // through to here, and the ListView's own logic decides.
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // A failure means the list does not intercept.
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // IDLE clears the flag and refreshes the screen. Touch scrolling and fling set the flag.
        // Other values are ignored.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Supplies the layout whose pullable state dispatchTouchEvent updates; passing null turns
     * those updates off.
     */
    public void setSwipe(PullToRefreshLayout swipe) {
        this.refreshLayout = swipe;
    }
}
