/*
 * Draws a filled label shaped like an arrow pointing left, with one line of text, and sizes itself
 * from that text. setText measures the text, derives the height, arrow size and width, then asks
 * for layout and a redraw. onMeasure reports exactly those values and ignores the parent's limits,
 * and onDraw rebuilds the outline from them. Until setText is called the size is 0×0, and the
 * colours come from the current activity's theme.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.chart.ChartUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;


public class FutureClickView extends View {
	public int backgroundColor;
	public int textColor;
	public Paint backgroundPaint, textPaint;
	public String text;
	public float textHeight,textWidth;
	public Path path;
	public int horizontalPadding, verticalPadding;
	public float  textSize ;
	
	public int width , height , arrowSize;
	
	public FutureClickView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray  a = context.obtainStyledAttributes(attrs,
                R.styleable.TestView);
	    text= a.getString(R.styleable.TestView_text);
	    // The default of 14 is then scaled by the resize factor.
	    textSize = a.getDimension(R.styleable.TestView_textSize , 14 );
	    
        textSize *= CommonUtils.getResize();
        a.recycle();
        
        TypedArray pa = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_click_rt_txt , R.attr.com_talrotia_click_rt_bg});
        textColor = pa.getColor(0, Color.WHITE);
        backgroundColor = pa.getColor(1, Color.BLACK);
        pa.recycle();
	    
	    horizontalPadding = (int) (10 * CommonUtils.screenScale * CommonUtils.getResize() );
	    verticalPadding = (int) (4.5 * CommonUtils.screenScale * CommonUtils.getResize());
	    initPaints();
	}
	
	/**
	 * The paints take the colour and text size when built, so this must follow reading them, and
	 * later changes do not reach the paints.
	 */
	public final void initPaints() {
		backgroundPaint = ChartUtils.createFillPaint(backgroundColor, true);
		textPaint = ChartUtils.createTextPaint(textColor, true, textSize);
	}
	
	/**
	 * The outline starts at the left tip at mid-height, since arrowSize is half the height, then
	 * runs across the top, down the right side and back along the bottom to close at the tip.
	 */
	public final void buildPath() {
		path = new Path();
		path.moveTo(0, arrowSize);
		path.lineTo(arrowSize, 0);
		path.lineTo(width, 0);
		path.lineTo(width, height);
		path.lineTo(arrowSize, height);
		path.close();
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		buildPath();
		
		canvas.drawPath(path, backgroundPaint);
		// The baseline y roughly centres the text: height 48, textHeight 30 and verticalPadding 9
		// give 34.5.
		if( text != null ) canvas.drawText(text, arrowSize + horizontalPadding, (height + textHeight - verticalPadding) / 2, textPaint);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(width, height);
	}
	
	public void setText (String text) {
		this.text = text;
		if( text != null ) {
			textWidth = (float)ChartUtils.strWidth(textPaint, text);
			textHeight = (float)ChartUtils.strHeight(textPaint, this.text );
		}
		// A null text keeps the previous measurements. Example: textHeight 30 and verticalPadding
		// 9 give height 48 and arrowSize 24, and with textWidth 100 and horizontalPadding 20 the
		// width is 164.
		height = (int) textHeight + verticalPadding * 2;
		arrowSize = height >> 1;
		width = (int) textWidth + horizontalPadding * 2 + arrowSize;
		requestLayout();
		invalidate();
		
	}

}
