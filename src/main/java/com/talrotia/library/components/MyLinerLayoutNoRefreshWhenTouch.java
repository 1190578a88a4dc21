/*
 * Mirrors touches that reach this layout's own onTouchEvent into the shared CommonUtils.isTouching
 * flag.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.CommonUtils;

import screen.ScreenRefresher;

/**
 * Touch down sets CommonUtils.isTouching. Up clears it and calls ScreenRefresher.refreshScreen. Cancel
 * clears it without refreshing.
 */
public class MyLinerLayoutNoRefreshWhenTouch extends LinearLayout {

    public MyLinerLayoutNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // Under standard View dispatch, the later up or cancel arrives here only if this returned
        // true for the down, which the default does when the layout is clickable.
        return super.onTouchEvent(ev);
    }
}
