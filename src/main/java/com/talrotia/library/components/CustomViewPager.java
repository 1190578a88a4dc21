/*
 * Extends ViewPager to judge each gesture by comparing every event's position with the ACTION_DOWN
 * point. A move that is more vertical than horizontal lets the parent intercept and is not handled
 * here; any other move stops the parent from intercepting. A release at exactly the down
 * coordinates is reported to the SingleTouchListener and does not reach ViewPager's own handling.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.PointF;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	PointF							downPoint		= new PointF();
	PointF							currentPoint	= new PointF();

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float x = Math.abs(currentPoint.x - downPoint.x);
			float y = Math.abs(currentPoint.y - downPoint.y);
			// For example, a drag of 10 px across and 30 px down counts as vertical; equal
			// distances count as horizontal.
			if (x < y) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Exact float equality, so even a fraction-of-a-pixel move between down and up is
			// handled as a normal release.
			if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {
				onSingleTouch();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	SingleTouchListener listener;
	public void onSingleTouch() {
		// No listener is required; without one a tap is still consumed but nothing is notified.
		if(listener!=null){
			listener.onSingleTouch();
		}
	}
	
	public void setOnSingleTouchListener(SingleTouchListener listener) {
		this.listener = listener;
	}
	
	public interface SingleTouchListener{
		public void onSingleTouch();
	}
}
