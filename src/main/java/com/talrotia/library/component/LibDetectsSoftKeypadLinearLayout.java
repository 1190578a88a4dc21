/*
 * Measures as a LinearLayout while telling an optional listener whether the soft keyboard seems to
 * be up. It judges this by how much shorter the measured height is than the screen below the
 * visible frame's top. The listener is asked on every measure, so it may hear the same answer many
 * times.
 */
package com.talrotia.library.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LibDetectsSoftKeypadLinearLayout extends LinearLayout {
    private SoftKeyboardListener listener;

    public interface SoftKeyboardListener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    public LibDetectsSoftKeypadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The view's context must be an Activity; any other context fails this cast.
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // For a 1920 screen, a frame top of 60 and a measured height of 1000, the gap is 860,
        // which is above 128, so the listener is told the keyboard is shown.
        int diffHeight = screenHeight - statusBarHeight - newHeight;
        SoftKeyboardListener currentListener = listener;
        if (null != currentListener) {
            currentListener.onSoftKeyboardShown(diffHeight > 128);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }
}
