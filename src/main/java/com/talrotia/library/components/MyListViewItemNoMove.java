/*
 * A ListView with a load-more footer, pull-to-refresh gating and the shared CommonUtils touch and
 * scroll flags. initFooterView builds and attaches the footer. When scrolling goes idle or flings
 * with the last row in view, setLoadingView(true) jumps to the end, starts the spinner and calls
 * the LoadMoreListener. The loading flag then blocks further requests until setLoadingView(false)
 * is called. Each touch tells the attached PullToRefreshLayout whether the list is at its top, and
 * idle scrolling clears the scrolling flag and requests a refresh.
 */
package com.talrotia.library.components;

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
import com.talrotia.library.utilities.LoadMoreListener;

import screen.ScreenRefresher;

public class MyListViewItemNoMove extends ListView implements AbsListView.OnScrollListener {

    private LoadMoreListener loadMoreListener;
    private View footerView;
    private RotateAnimation loadingAnimation;
    private TextView loadingText;
    private RelativeLayout loadingLayout;
    private View loadingIcon;
    private PullToRefreshLayout pullLayout;
    /**
     * True from a triggered load until setLoadingView(false); while it is true, further triggers
     * are ignored.
     */
    private boolean loading = false;

    /**
     * The idle text put back on the footer when loading ends.
     */
    private String footerText = null;

    public MyListViewItemNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only logged, so the draw pass returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pullLayout != null) {
            // Pulling is allowed only while the list is at its top, and it is re-enabled on up for
            // the next gesture.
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
            // A failure in the superclass dispatch is logged and the event is reported as not
            // handled.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * set the footerView text size and its idle text
     *
     * @param size
     * @param text
     */
    public void initFooterView(int size,String text){
        footerText = text;
        // Each call inflates and adds another footer, and the fields keep only the latest one.
        footerView = View.inflate(getContext(), R.layout.com_talrotia_dividend_foot, null);
        loadingIcon = footerView.findViewById(R.id.refreshing_icon);
        loadingText = footerView.findViewById(R.id.tv);
        CommonUtils.setTextSize(loadingText, size);
        CommonUtils.reSizeView(loadingIcon, 12, 12);

        // Colours come from the theme of CommonUtils.currentActivity, not this view's context.
        // Index 0 is the text colour and index 1 the footer background; each is white when unset.
        TypedArray ta_true = CommonUtils.currentActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_loading_txt2, R.attr.com_talrotia_loading_more_bg2 });
        loadingText.setTextColor(ta_true.getColor(0, Color.WHITE));
        footerView.setBackgroundColor(ta_true.getColor(1, Color.WHITE));
        ta_true.recycle();

        loadingLayout = footerView.findViewById(R.id.relativelayout);
        loadingLayout.setVisibility(View.VISIBLE);
        addFooterView(footerView);
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                getContext(), R.anim.rotating);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
    }

    public boolean isTop() {
        // The list is at the top when row 0 is first and not shifted up. A top of -5 gives false,
        // and an empty list gives true.
        if (getFirstVisiblePosition() == 0) {
            final View topChildView = getChildAt(0);
            return topChildView == null || topChildView.getTop() >= 0;
        }
        return false;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row, so this fires when the footer is the last visible row.
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            setLoadingView(true);
        }

        switch(scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
        }
    }

    public void removeFooterView() {
        // footerView is kept, but with no footer attached, setLoadingView(true) does nothing.
        removeFooterView(footerView);
    }

    public void setFooterViewVisibility(boolean show) {
        if (footerView != null)
            if (show) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
            } else {
                footerView.setVisibility(View.GONE);
                // Besides hiding the footer, this pulls its content up by its current height;
                // showing it resets the padding to zero.
                footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            }
    }

    public void setLoadingView(boolean isLoading) {
        if (isLoading) {
            // A load starts once per cycle and only with the footer attached. loading is set even
            // with no listener, so setLoadingView(false) is still needed afterwards.
            if (!loading && footerView != null && getFooterViewsCount() > 0) {
                loading = isLoading;
                // Jumps to the last row, which is the footer.
                setSelection(getCount() - 1);
                if (loadMoreListener != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.com_talrotia_dividend_loading);
                    loadingIcon.setVisibility(View.VISIBLE);
                    loadingIcon.startAnimation(loadingAnimation);
                    loadMoreListener.onLoadingMore();
                }
            }

        } else {
            // This branch uses the footer's views without checks, so initFooterView must have run
            // first.
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            loadingText.setText(footerText);
            loading = isLoading;
        }
    }

    public void setOnLoadingMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setSwipe(PullToRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same touch flag handling as MyLinerLayoutNoRefreshWhenTouch.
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
