/*
 * A ListView that asks its LoadMoreListener for more data shortly before the end, with the margin
 * sized from how many rows are on screen. It shares the pull-to-refresh gating by isTop, the
 * logged dispatch failures and the CommonUtils touch and scroll flags of MyListViewItemNoMove. It
 * also asks its parents not to intercept touches that start on it.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.utilities.LoadMoreListener;

import screen.ScreenRefresher;

public class MyListViewItemNoMove2 extends ListView implements AbsListView.OnScrollListener {
    private LoadMoreListener loadMoreListener;
    private boolean loading = false;
    private String footerText = null;
    private PullToRefreshLayout pullLayout;
    private View footerView;
    /**
     * How many rows from the end loading starts; recomputed at each idle or fling state.
     */
    int preloadCount = 10;
    /**
     * Last visible position at the previous idle or fling state, used to detect a downward scroll.
     * It starts at -1, so the first check always passes that test.
     */
    int lastPosition = -1;
    public MyListViewItemNoMove2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pullLayout != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pullLayout.setPullable(isTop());
                    break;
                case MotionEvent.ACTION_MOVE:
                    pullLayout.setPullable(isTop());
                    break;
                case MotionEvent.ACTION_UP:
                    pullLayout.setPullable(true);
                    break;
            }
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isTop() {
        if (getFirstVisiblePosition() == 0) {
            final View topChildView = getChildAt(0);
            return topChildView == null || topChildView.getTop() >= 0;
        }
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Set on each down, this asks the parent chain not to intercept the rest of the
                // gesture, so moves stay with the list.
                requestDisallowInterceptTouchEvent(true);
            }
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
        }
        // An exception from the superclass check means the list does not intercept.
        return false;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            int lastVisibleItem = getLastVisiblePosition();
            // Two thirds of the visible span, in integer steps: rows 27 to 36 give 9 / 3 * 2 = 6,
            // while a span of 2 gives 0.
            preloadCount = (lastVisibleItem - view.getFirstVisiblePosition())/3*2;
            // With 40 rows the threshold is 40 - 1 - 6 = 33, so a last row of 36 triggers a load
            // if it is beyond the previous check's last row.
            if(lastVisibleItem > lastPosition&&lastVisibleItem>=(view.getCount()-1-preloadCount)){//only when scrolling down near the end
                setLoadingView(true);
            }
            // Stored after the check, so the next comparison is against this stop.
            lastPosition = lastVisibleItem;
        }
        switch(scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
        }
    }

    public void setFooterViewVisibility(boolean show) {
        if (footerView != null){
            if(show){
                footerView.setVisibility(View.VISIBLE);
            }else{
                footerView.setVisibility(View.GONE);
            }
        }
    }

    public void setLoadingView(boolean isLoading) {
        if (isLoading) {
            // As in MyListViewItemNoMove, only one request is made until setLoadingView(false),
            // and only with a footer set and attached.
            if (!loading && footerView != null && getFooterViewsCount() > 0) {
                loading = isLoading;
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadingMore();
                }
            }

        } else {
            // Clearing the flag is all that ends a load here; the footer is not changed.
            loading = isLoading;
        }
    }

    public void setSwipe(PullToRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.isTouching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            CommonUtils.isTouching = false;
            ScreenRefresher.refreshScreen();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            CommonUtils.isTouching = false;
        }
        return super.onTouchEvent(ev);
    }
}
