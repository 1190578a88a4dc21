/*
 * A ListView that loads more rows when scrolling stops at its last row, shows a spinning footer
 * while it loads, and steers an attached PullToRefreshLayout so a pull only starts while the list
 * is at its top. initFooterView builds and adds the footer and must run before setLoadingView.
 * setLoadingView(true) fires the LoadMoreListener once, and the caller ends the load with
 * setLoadingView(false). Scroll and touch changes are written into the shared
 * CommonUtils.isScrolling and isTouching flags, and ScreenRefresher.refreshScreen is called when
 * scrolling goes idle or a finger lifts.
 */
package com.talrotia.library.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.utilities.LoadMoreListener;

import app.futures2.StringResources;

import screen.ScreenRefresher;

public class LibMyListViewItemNoMove extends ListView implements AbsListView.OnScrollListener {
    /**
     * Stops the load-more listener from firing again while a load is pending; only
     * setLoadingView(false) clears it.
     */
    private boolean isLoading = false;
    private View footerView;
    private TextView loadingText;
    private RelativeLayout loadingLayout;
    private View loadingIcon;
    private RotateAnimation rotateAnimation;
    private LoadMoreListener loadingMoreListener;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Footer text shown when no load is running, put back after each load.
     */
    private String footerText = null;

    public LibMyListViewItemNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
    }

    public void setOnLoadingMoreListener(LoadMoreListener loadingMoreListener) {
        this.loadingMoreListener = loadingMoreListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException while drawing children is swallowed, so it never leaves
        // this method.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pull may start only while the list is at its top; on lift the layout is enabled again,
        // so it is not left disabled between gestures.
        if (pullToRefreshLayout != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pullToRefreshLayout.setPullable(isTop());
                    break;
                case MotionEvent.ACTION_MOVE:
                    pullToRefreshLayout.setPullable(isTop());
                    break;
                case MotionEvent.ACTION_UP:
                    pullToRefreshLayout.setPullable(true);
            }
        }
        // Any exception from normal dispatch is reported as an unhandled event.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void initFooterView(int textSize, String footText) {
        footerText = footText;
        footerView = View.inflate(getContext(), R.layout.com_talrotia_dividend_foot, null);
        loadingIcon = footerView.findViewById(R.id.refreshing_icon);
        loadingText = footerView.findViewById(R.id.tv);

        CommonUtils.setTextSize(loadingText, textSize);
        CommonUtils.reSizeView(loadingIcon, 12, 12);

        // Index 0 of the styled attributes gives the text colour and index 1 the footer
        // background, each white when the theme does not set it.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_loading_txt2, R.attr.com_talrotia_loading_more_bg2});
        loadingText.setTextColor(typedArray.getColor(0, Color.WHITE));
        footerView.setBackgroundColor(typedArray.getColor(1, Color.WHITE));
        typedArray.recycle();
        loadingLayout = footerView.findViewById(R.id.relativelayout);
        this.addFooterView(footerView);

        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    /**
     * True when the first row is the first adapter position and its top is not above the list's
     * top edge, or when no child is laid out yet; a first row with top -4 gives false.
     */
    public boolean isTop() {
        if (getFirstVisiblePosition() == 0) {
            View topChildView = getChildAt(0);
            return !(topChildView != null && topChildView.getTop() < 0);
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so with 20 rows and one footer the count is 21, and
        // loading fires when position 20 is the last visible one as scrolling idles or flings.
        if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) && view.getLastVisiblePosition() == view.getCount() - 1) {
            setLoadingView(true);
        }
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
        }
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

    public void setFooterViewVisibility(boolean visible) {
        if (footerView != null)
            footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingView(boolean show) {
        if (show) {
            // Nothing happens unless the footer was added and no load is pending; the list then
            // jumps to its last position so the footer is in view.
            if (!isLoading && footerView != null && getFooterViewsCount() > 0) {
                isLoading = true;
                setSelection(getCount() - 1);
                // isLoading is set even with no listener, so without one later calls do nothing
                // until setLoadingView(false).
                if (null != loadingMoreListener) {
                    loadingLayout.setVisibility(VISIBLE);
                    loadingText.setText(StringResources.com_talrotia_dividend_loading);
                    loadingIcon.setVisibility(VISIBLE);
                    loadingIcon.startAnimation(rotateAnimation);
                    loadingMoreListener.onLoadingMore();
                }
            }
        } else {
            // Uses the footer views, so initFooterView must have run before this branch.
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(GONE);
            loadingText.setText(this.footerText);
            isLoading = false;
        }
    }

    public void setSwipe(final PullToRefreshLayout swipeLayout) {
        pullToRefreshLayout = swipeLayout;
    }
}
