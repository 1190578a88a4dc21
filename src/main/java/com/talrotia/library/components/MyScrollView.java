/*
 * A NestedScrollView that keeps the shared CommonUtils touch and scroll flags updated and reports
 * each vertical scroll position to one registered listener. It requests a refresh from
 * ScreenRefresher when a touch ends or a fling settles. fling starts a 200 ms poll that ends once
 * the position stops changing.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.core.widget.NestedScrollView;

import com.talrotia.library.android.util.CommonUtils;

import screen.ScreenRefresher;

public class MyScrollView extends NestedScrollView {
    private PullToRefreshLayout pullLayout;
    private OnScrollListener scrollListener;

    /**
     * Keeps a fling that starts while the checker is running from posting it again.
     */
    private boolean flinging = false;
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private int lastScrollY;
    /**
     * Polls every 200 ms after a fling. Once scrollY has not moved between two polls, it clears
     * CommonUtils.isScrolling, calls ScreenRefresher.refreshScreen and stops reposting.
     */
    private Runnable scrollChecker = new Runnable() {
        public void run() {
            if (flinging && getScrollY() == lastScrollY) {
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                flinging = false;
                removeCallbacks(this);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 200);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Cancel is treated like up, so the flag is cleared and a refresh requested even when a
        // parent takes the gesture.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                CommonUtils.isTouching = false;
                ScreenRefresher.refreshScreen();
                break;
            case MotionEvent.ACTION_DOWN:
                CommonUtils.isTouching = true;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void fling(int velocityY) {
        super.fling(velocityY);
        if (!flinging) {
            flinging = true;
            CommonUtils.isScrolling = true;
            post(scrollChecker);
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new vertical position t is passed on; with no listener set, nothing is
            // reported.
            scrollListener.onScroll(t);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    public void setSwipe(PullToRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    @Keep
    public interface OnScrollListener {
        void onScroll(int y);
    }
}
