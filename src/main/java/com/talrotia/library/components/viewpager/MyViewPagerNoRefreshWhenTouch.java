/*
 * Records in the shared CommonUtils.isTouching flag whether a finger is on the pager, and calls
 * ScreenRefresher.refreshScreen once the gesture ends. dispatchTouchEvent and onTouchEvent both
 * make the same flag changes. The flag check on release keeps one gesture from refreshing twice:
 * if onTouchEvent already cleared the flag and refreshed during the super call, dispatchTouchEvent
 * sees false and skips its own refresh.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.CommonUtils;

import screen.ScreenRefresher;

public class MyViewPagerNoRefreshWhenTouch extends ViewPager {

    public MyViewPagerNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            CommonUtils.isTouching = true;
        }
        // The pager and its children handle the event between setting and clearing the flag, so
        // code they run reads isTouching as true.
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && CommonUtils.isTouching) {
            CommonUtils.isTouching = false;
            ScreenRefresher.refreshScreen();
        }
        return handled;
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
            ScreenRefresher.refreshScreen();
        }
        return super.onTouchEvent(ev);
    }
}
