/*
 * A ScrollView that reports each change of scroll position, with the new and old offsets and
 * itself, to at most one registered listener.
 */
package com.talrotia.android.iq.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TradeStutaPopScrollView extends ScrollView {
	
	/**
	 * Null means nothing is notified. Each call to setOnScrollViewListener replaces the previous
	 * listener.
	 */
	private OnScrollViewListener listener=null;
	
	
	public TradeStutaPopScrollView(Context context) {
		super(context);
	}
	public TradeStutaPopScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public TradeStutaPopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScrollViewListener {
		void onScrollChanged(TradeStutaPopScrollView scrollview, int x, int y, int oldx, int oldy);
	}
	
	public void setOnScrollViewListener(OnScrollViewListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The base class handles the change first; only then is the listener told.
		super.onScrollChanged(x, y, oldx, oldy);
		if (this.listener!=null) {
			listener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
