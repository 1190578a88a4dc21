/*
 * Reports on every measure pass whether the soft keyboard seems to be shown, by comparing the
 * height offered to this layout with the window's room below the status bar. The context must be
 * an Activity, because onMeasure casts it to reach the window and the display.
 */
package com.talrotia.library.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetectsSoftKeypadLinearLayout extends LinearLayout {
	public interface OnSoftKeyboardListener {
		public void onSoftKeyboardShown( boolean isShowing );
	}
	
	public OnSoftKeyboardListener listener;
	
	public DetectsSoftKeypadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		Activity activity = (Activity) getContext();
		Rect rect = new Rect();  
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
	    int statusBarHeight = rect.top;  
	    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();  
	    // E.g. a screen of 1920 with top 72 and an offer of 1848 gives 0; when the keyboard takes
	    // 800 the offer drops to 1048 and the gap becomes 800.
	    int diffHeight = screenHeight - statusBarHeight - newHeight;
		
		if( listener != null){
			// a gap of more than 128px is taken as the soft keyboard being shown
			listener.onSoftKeyboardShown( diffHeight > 128 );
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setListener( OnSoftKeyboardListener listener ){
		this.listener = listener;
	}
}
