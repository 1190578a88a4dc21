/*
 * Scroll view that stops intercepting a gesture once its accumulated horizontal movement exceeds
 * its vertical movement, so child views receive horizontal swipes; otherwise MyScrollView decides.
 * Absolute deltas add up on each move: moves of (5, 2) then (3, 4) total 8 against 6, so the
 * gesture is passed on. Any exception during this check is treated as no interception.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerScrollView extends MyScrollView {
	
	private float horizontalDistance;//水平距离
	private float verticalDistance;//竖直距离
	private float lastX;//上一个X坐标
	private float lastY;//上一个Y坐标

	public ViewPagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//初始化
				verticalDistance = 0;
				horizontalDistance = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:

				float curX = ev.getX();
				float curY = ev.getY();

				horizontalDistance += Math.abs(curX-lastX);

				verticalDistance += Math.abs(curY-lastY);
				lastX = curX;
				lastY = curY;

				//水平移动，返回false交给ViewPager处理
				if(horizontalDistance > verticalDistance){
					return false;
				}
				break;
			}		
			//交给父类处理
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}
}
