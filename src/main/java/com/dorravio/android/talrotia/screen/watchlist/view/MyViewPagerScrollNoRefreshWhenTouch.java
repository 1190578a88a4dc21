/*
 * A ViewPager that can refuse to let child views claim horizontal drags, and that keeps a shared
 * "touching" flag up to date. A touch that starts sets CommonUtils.isTouching; a touch that ends
 * or is cancelled clears it and calls ScreenRefresher.refreshScreen. Child scrolling is off until
 * setCanChildScroll(true) is called.
 */
package com.dorravio.android.talrotia.screen.watchlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.CommonUtils;

import screen.ScreenRefresher;

public class MyViewPagerScrollNoRefreshWhenTouch extends ViewPager {
	private boolean canChildScroll = false;

	public MyViewPagerScrollNoRefreshWhenTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false tells ViewPager that no child can scroll in the drag direction, so the pager
	 * itself takes every horizontal drag.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (canChildScroll) {
			return super.canScroll(v, checkV, dx, x, y);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is changed before the event reaches the pager; move events and any other
		// actions leave it as it was.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			CommonUtils.isTouching = true;
		}else if(event.getAction()==MotionEvent.ACTION_UP) {
			CommonUtils.isTouching = false;
			ScreenRefresher.refreshScreen();
		}else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
			CommonUtils.isTouching = false;
			ScreenRefresher.refreshScreen();
		}
		return super.onTouchEvent(event);
	}

	public void setCanChildScroll(boolean canScroll) {
		this.canChildScroll = canScroll;
	}
}
