package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.CommonUtils;

import screen.ScreenRefresher;

/**
 * Touch down sets CommonUtils.flagT. Up clears it and calls ScreenRefresher.refreshScreen. Cancel
 * clears it without refreshing.
 */
public class MyLinerLayoutNoRefreshWhenTouch extends LinearLayout {

    public MyLinerLayoutNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.flagT = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            CommonUtils.flagT = false;
            ScreenRefresher.refreshScreen();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            CommonUtils.flagT = false;
        }
        return super.onTouchEvent(ev);
    }
}
