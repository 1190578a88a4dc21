/*
 * A SwipeRefreshLayout with an orange spinner whose pull gesture yields to sideways drags and, for
 * list targets, checks the list's scroll position directly. The target view must be passed in
 * through setTarget and is dropped on detach. Whether a pull may start is the layout's enabled
 * state, toggled by setPullable. Touch events also update the shared CommonUtils.isTouching flag
 * and call ScreenRefresher.refreshScreen when a gesture ends.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import androidx.annotation.Keep;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.util.CommonUtils;

import com.dorravio.android.talrotia.R;

import screen.ScreenRefresher;

public class PullToRefreshLayout extends SwipeRefreshLayout {
    private boolean canTouch = true;
    /**
     * Smallest movement, in pixels, that counts as a drag, read from the platform's view
     * configuration.
     */
    private final int touchSlop;
    private View target;
    /**
     * Set once a move is judged mainly horizontal; from then until the next down, up or cancel,
     * every move is left to the children.
     */
    private boolean isIntercepted;
    private float downY;
    private float downX;

    @Keep
    public static final int REFRESH_SUCCEED = 0;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.com_talrotia_orange);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        // A list can scroll up when a row before the first is hidden or the first row's top sits
        // above the top padding; with padding 10 and a first row top of 5 this gives true, so no
        // refresh starts.
        if (target instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) target;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            return super.canChildScrollUp();
        }
    }

    public boolean getPullable() {
        return isEnabled();
    }

    public boolean isCanTouch() {
        return canTouch;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        target = null;

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    isIntercepted = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    downX = ev.getX();
                    isIntercepted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isIntercepted) {
                        return false;
                    }
                    final float moveY = ev.getY();
                    final float moveX = ev.getX();
                    // Distances are measured from the down point, so with a slop of 16 a move of
                    // 30 across and 10 down is handed to the children.
                    float diffX = moveX - downX;
                    float diffY = moveY - downY;
                    diffX = Math.abs(diffX);
                    diffY = Math.abs(diffY);
                    // a mainly horizontal drag is left to the child views
                    if (diffX > touchSlop) {
                        if (diffX > diffY) {
                            isIntercepted = true;
                            return false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isIntercepted = false;
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (final Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                CommonUtils.isTouching = true;
                break;
            case MotionEvent.ACTION_DOWN:
                CommonUtils.isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                CommonUtils.isTouching = false;
                ScreenRefresher.refreshScreen();
                break;
            // Cancel refreshes the screen here just as lifting does.
            case MotionEvent.ACTION_CANCEL:
                CommonUtils.isTouching = false;
                ScreenRefresher.refreshScreen();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Keep
    public void refreshFinish(int refreshResult) {
        setRefreshing(false);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setPullable(boolean pullable) {
        setEnabled(pullable);
    }

    public void setTarget(View target) {
        this.target = target;
    }
}
