/*
 * Draws a chart tooltip: a bordered, nearly opaque box with a title line and then one row per
 * label showing a colored dot, "label :" and the value. init reads colors from the current
 * activity's theme and builds the three text paints. setText supplies the title, labels, values
 * and per-row colors, while updateValue swaps only the values. quoteTurnover decides whether
 * values use each row's color or the single hilo theme color.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ChartPaintUtil;

import java.util.List;

public class TurnoverChartTooltipsView extends View{
	public TurnoverChartTooltipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	int textColor;
	int backgroundColor;
	int hiloColor;
	int borderColor;
	float padding;
	private void init() {
		padding = 10f*CommonUtils.screenScale * CommonUtils.getResize();
		itemSpacing = 4f*CommonUtils.screenScale * CommonUtils.getResize();
		textColor=CommonUtils.getColor(R.color.com_talrotia_txt01);
		backgroundColor=CommonUtils.getColor(R.color.com_talrotia_white);
		borderColor=CommonUtils.getColor(R.color.com_talrotia_greyish);
		hiloColor=CommonUtils.getColor(R.color.com_talrotia_list_hilo);
		TypedArray array=CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01,R.attr.com_talrotia_app_bg,R.attr.com_talrotia_list_hilo,R.attr.com_talrotia_chart_tooltips_bg,R.attr.com_talrotia_chart_tooltips_border});
		// The resource colors read above are replaced by theme values straight away. Indexes
		// follow the attribute array order, so index 1 (app_bg) is never read, and each missing
		// attribute falls back to black or white.
		backgroundColor=array.getColor(3, Color.BLACK);
		textColor=array.getColor(0, Color.WHITE);
		borderColor=array.getColor(4, Color.BLACK);
		hiloColor=array.getColor(2, Color.BLACK);
		array.recycle();
		titlePaint = ChartPaintUtil.createTextPaint(textColor, true, CommonUtils.getResize()*11.5f*CommonUtils.screenScale);
		labelPaint = ChartPaintUtil.createTextPaint(textColor, true, CommonUtils.getResize()*11.5f*CommonUtils.screenScale);
		valuePaint = ChartPaintUtil.createTextPaint(textColor, true, CommonUtils.getResize()*11.5f*CommonUtils.screenScale);
		// A stroke width only affects text drawn with a stroke style, which depends on how
		// ChartPaintUtil sets up the paint.
		valuePaint.setStrokeWidth(3f * CommonUtils.screenScale * CommonUtils.getResize());
	}
	private Paint titlePaint,labelPaint,valuePaint;
	private String title;
	private List<String> labels,values;
	private List<Integer> colors;
	float itemSpacing;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until labels are set. values and colors are read with the same index as
		// labels, so each needs at least labels.size() entries.
		if(this.labels!=null&&this.labels.size()>0){
			int width=getWidth();
			int height=getHeight();
			float strokeWidth=1.5f*CommonUtils.getResize()*CommonUtils.screenScale;
			Paint dotPaint =ChartPaintUtil.createFillPaint(borderColor, true);
			dotPaint.setStrokeWidth(strokeWidth);
			dotPaint.setStyle(Paint.Style.STROKE);
			float llineWidth = (float) (strokeWidth / 2.0);
			// Both rectangles are inset by half the stroke. The fill, drawn second over the same
			// rectangle, covers the inner half of the stroke and leaves the outer half as the
			// visible border.
			canvas.drawRect(0 + llineWidth, 0 + llineWidth, width - llineWidth, height - llineWidth, dotPaint);
			dotPaint.setColor(backgroundColor);
			dotPaint.setStyle(Paint.Style.FILL);
			dotPaint.setAlpha(250);
			canvas.drawRect(0 + llineWidth, 0 + llineWidth, width - llineWidth, height - llineWidth, dotPaint);
			
			// The title's height spaces every row. With padding 10, height 14 and spacing 4, the
			// title baseline is at 24, the first row at 42 and the second at 60.
			int heightTemp = ChartPaintUtil.strHeight(titlePaint, title);
			float space = padding;
			space+=heightTemp;
			canvas.drawText(title, padding, space , titlePaint);
			for(int i=0;i<labels.size();i++){
				labelPaint.setColor(colors.get(i));
				if (quoteTurnover){
					valuePaint.setColor(colors.get(i));
				}else{
					valuePaint.setColor(hiloColor);
				}
				space = space + heightTemp + itemSpacing;
					// The 5 px dot is centered half a line above the baseline. Label text starts
					// after two paddings plus 10 px, and each value follows its label's measured
					// width.
					canvas.drawCircle(5+ padding, space -heightTemp/2, 5f, labelPaint);
					float x=padding+5+5+padding;
					canvas.drawText(labels.get(i)+" :", x, space , labelPaint);
					x+=ChartPaintUtil.strWidth(labelPaint, labels.get(i)+" :");
					canvas.drawText(" "+values.get(i), x, space  , valuePaint);
			}
		}
	}
	/**
	 * 设置数字内容
	 */
	public void setText(String title, List<String> labels, List<String> values, List<Integer> colors){
		this.title=title;
		this.labels=labels;
		this.values=values;
		this.colors=colors;
		invalidate();
	}
	public void updateValue(List<String> values){
		this.values=values;
		invalidate();
	}
	private boolean quoteTurnover = true;
	public void setQuoteTurnover(boolean isQuoteTurnover){
		this.quoteTurnover = isQuoteTurnover;
		// init rebuilds the paints and rereads the theme, but nothing invalidates the view, so the
		// new value colors appear only on the next draw.
		init(); 
	}
}
