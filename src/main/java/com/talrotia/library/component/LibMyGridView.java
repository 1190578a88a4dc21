/*
 * A GridView that measures tall enough for every row, so it shows all items instead of scrolling
 * within its own bounds.
 */
package com.talrotia.library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LibMyGridView extends GridView {
    public LibMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the bits a MeasureSpec leaves free after the mode.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
