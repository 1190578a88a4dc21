/*
 * Draws grid lines over the cells of a GridView after its children are drawn, in a colour read
 * from layout attributes. It also measures itself tall enough to show every row. Visible cells get
 * right and bottom edges by their position, and vertical lines are extended across the empty slots
 * of a partly filled last row.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.dorravio.android.talrotia.R;

public class MyGridViewLine extends GridView {
	int lineColor;
	public MyGridViewLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.MyGridViewLine);
		// The colour is the first attribute of R.styleable.MyGridViewLine, or black when it is not
		// set.
		lineColor = t.getColor(0, Color.BLACK);
		t.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View view = this.getChildAt(0);
		if (view != null) {
			// The column count is the number of columns the grid laid out.
			int number = getNumColumns();
			int columns = number;
			int childcount = this.getChildCount();
			Paint paint = new Paint();
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(lineColor);
			int i;
			// i is advanced once per child, before the column checks
			for (i = 0; i < childcount;) {
				view = getChildAt(i);
				i++;
				// Counting i from 1: with 3 columns and 7 children, i = 3 and 6 end a row and get
				// only a bottom line. i = 7 lies past 7 - 7 % 3 = 6, in the short last row, and
				// gets only a right line. i = 1, 2, 4 and 5 get both lines.
				if (i % columns == 0) {
					canvas.drawLine(view.getLeft(), view.getBottom(),
							view.getRight(), view.getBottom(), paint);
				} else if (i > childcount - (childcount % columns)) { 
					canvas.drawLine(view.getRight(), view.getTop(),
							view.getRight(), view.getBottom(), paint); 
					continue;
				} else {
					canvas.drawLine(view.getRight(), view.getTop(),
							view.getRight(), view.getBottom(), paint); 
					canvas.drawLine(view.getLeft(), view.getBottom(),
							view.getRight(), view.getBottom(), paint); 
				}
			}
			// For 7 children in 3 columns, 7 % 3 = 1, so two vertical lines are drawn: one at the
			// last cell's right edge and one a cell width further right.
			if (childcount % columns != 0) {
				for (int j = 0; j < (columns - childcount % columns); j++) {
					View lastview = getChildAt(childcount - 1);
					canvas.drawLine(lastview.getRight() + lastview.getWidth()
							* j, lastview.getTop(),
							lastview.getRight() + lastview.getWidth() * j,
							lastview.getBottom(), paint);
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// An AT_MOST height this large lets GridView measure every row and report its full content
		// height. The shift keeps the size within MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
