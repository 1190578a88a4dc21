/*
 * Draws a ring-shaped pie chart of up to four slices from an ordered map of label to value, with
 * optional text in the hole. setDataMap sums the values into total, and updateSlices turns each
 * entry into a sweep angle and a rounded percent string; fixLastPercent then makes those percents
 * add up to 100. onMeasure derives the outer and inner radii from the view size. onDraw moves the
 * canvas origin to the view centre, draws each nonzero slice with pixel-width gaps and optional
 * outward offsets (drawData), then fits and draws the centre text. The slice arrays, colour lists
 * and popFlags are all indexed by the entry's position in the map.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.ChartPaintUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 饼状图
 */
public class PieChartView extends View {

	/**
	 * Sizes every per-slice array, so updateSlices needs maps with at most four entries, since it
	 * writes by entry position.
	 */
	private final int sliceCount = 4;
	private String centerText;
	private String centerText2;
	private float centerX;
	private float centerY;
	/**
	 * Recomputed by setDataMap and reset by clear; while it is 0, drawData paints a plain grey
	 * ring instead of slices.
	 */
	private Double total = 0.0;
	/**
	 * Compared with the rounded percent string parsed as a float, so with 8 a slice showing "7"
	 * gets no label and one showing "8" does.
	 */
	private int minPercentShowData = 8;  //当数据少于该百分比则不显示label
	private Map dataMap = new LinkedHashMap();
	public final static int CHART_COLORS[] = { Color.rgb(210, 26, 112), Color.rgb(255, 202, 222), Color.rgb(200, 240, 250), Color.rgb(23, 121, 192) };
	/**
	 * Label text colour for each slice position, read from theme attributes 1 to 4.
	 */
	private ArrayList<Integer> valueColors = new ArrayList<Integer>();
	/**
	 * Fill colour for each slice position; setDataColors replaces the whole list.
	 */
	private ArrayList<Integer> dataColors = new ArrayList<Integer>();
	private int defaultColor = Color.rgb(0x89, 0x91, 0x98);  //数据为0时画饼的颜色
	/**
	 * Sweep of each slice in degrees, filled by updateSlices.
	 */
	private float[] sliceAngles = new float[sliceCount];
	/**
	 * Running sum of sliceAngles, so each slot holds the slice's end angle measured from the chart
	 * start.
	 */
	private float[] sliceEndAngles = new float[sliceCount];
	/**
	 * Rounded percent text per slice, adjusted by fixLastPercent to sum to 100.
	 */
	private String[] percentVals = new String[sliceCount];
	/**
	 * Per slice position, whether drawData shifts the slice outward by popLength along its middle
	 * angle.
	 */
	boolean[] popFlags = new boolean[] { false, false, false, false };
	/**
	 * Hole radius as a fraction of the outer radius; drawLabel also uses it to place labels
	 * halfway across the ring.
	 */
	private float innerRadiusRatio = 0.5f;
	/**
	 * Multiplies every slice's start offset and sweep; labels are drawn only when it is exactly 1.
	 */
	private float sweepScale = 1f;
	/**
	 * Canvas angles run clockwise from the positive x axis, so 270 starts the first slice at the
	 * top.
	 */
	float startAngle = 270f;
	private boolean animateOnce = false;
	/**
	 * Set in setDataMap: true unless animateOnce is on and a map was already shown.
	 */
	private boolean shouldAnimate = true;

	/**
	 * Rectangles reused by drawData on every frame instead of being allocated per slice.
	 */
	RectF popOuterRect = new RectF();
	RectF popInnerRect = new RectF();
	RectF innerRect = new RectF();
	RectF outerRect = new RectF();

	/**
	 * Snapshot of dataMap that drawData iterates, refilled at the start of every draw.
	 */
	Map dataMapCopy = new LinkedHashMap();

	/**
	 * Gap between slices in pixels; drawData turns it into a separate angle for each radius.
	 * updateSlices sets it to 0 when at most one slice is nonzero.
	 */
	private float sliceSpace = 3;
	private int textLabelSize = 11;
	private int textValueSize = 14;
	private int centerTextSize = 13;
	private int centerTextSize2 = 15;

	private Paint fillPaint;
	private Paint textPaint;
	private Paint centerPaint;
	/**
	 * Outward shift for popped slices. onMeasure also reserves it on every side, and it stays 0
	 * until setOnClickInterface gets a non-null listener.
	 */
	private float popLength = 0;
	private float outsideRadius = 200;
	private float insideRadius = 200;
	/**
	 * Smallest positive float, used to spot a sweep that is a whole 360, which is then drawn as
	 * full circles rather than an arc.
	 */
	public final static float EPSILON = Float.intBitsToFloat(1);

	/**
	 * When true, the map key is drawn above the percent; when false, only the percent is drawn,
	 * centred on the label point.
	 */
	private boolean needLabel = false;

	private int centerTextColor;
	private int centerTextColor2;

	public PieChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Colours come from the theme of CommonUtils.currentActivity, not from context, so that
	 * activity must be set first. Attribute 0 feeds both centre text colours, and every size is
	 * scaled by screenScale times getResize.
	 */
	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int[] pieChartColors = QuoteUtils.getPieChartColors();
		int[] attrsArray = { R.attr.com_talrotia_txt01, // 0
				R.attr.com_talrotia_pie_part_text1, // 1
				R.attr.com_talrotia_pie_part_text2, // 2
				R.attr.com_talrotia_pie_part_text3, // 3
				R.attr.com_talrotia_pie_part_text4, // 4
		};
		TypedArray obtainStyledAttributes = CommonUtils.currentActivity.obtainStyledAttributes(attrsArray);
		centerTextColor = obtainStyledAttributes.getColor(0, 0xffffffff);
		centerTextColor2 = obtainStyledAttributes.getColor(0, 0xffffffff);
		for(int chartColor : pieChartColors){
			dataColors.add(chartColor);
		}
		valueColors.add(obtainStyledAttributes.getColor(1, 0xffffffff));
		valueColors.add(obtainStyledAttributes.getColor(2, 0xffffffff));
		valueColors.add(obtainStyledAttributes.getColor(3, 0xffffffff));
		valueColors.add(obtainStyledAttributes.getColor(4, 0xffffffff));
		// All colours are already copied into fields, so the TypedArray can be returned here.
		obtainStyledAttributes.recycle();
		fillPaint = new Paint();
		textPaint = new Paint();
		centerPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		textLabelSize = (int) (textLabelSize * CommonUtils.screenScale * CommonUtils.getResize());
		textValueSize = (int) (textValueSize * CommonUtils.screenScale * CommonUtils.getResize());
		centerTextSize = (int) (centerTextSize * CommonUtils.screenScale * CommonUtils.getResize());
		centerTextSize2 = (int) (centerTextSize2 * CommonUtils.screenScale * CommonUtils.getResize());
		outsideRadius = 200 * CommonUtils.screenScale * CommonUtils.getResize();
		// Provisional hole radius; onMeasure recomputes both radii from the view size.
		insideRadius = outsideRadius / 2;
		// The listener returns false, so touches are never consumed here.
		this.setOnTouchListener(new NoOpTouchListener());
	}

	/**
	 * Example with total 100 and values 30, 10, 0, 60: angles become 108, 36, 0 and then 360 - 144
	 * = 216, with percents 30, 10, 0, 60. Three values are nonzero, so the gap stays at 3. total
	 * must already hold the sum of these values.
	 */
	private void updateSlices(LinkedHashMap<String, Double> dataMap) {
		float lastAngle = 0f;
		int i = 0;
		int dataCount = 0;
		// Clears all four slots first, so slots past the map's size do not keep percents from
		// earlier data.
		Arrays.fill(percentVals, StringUtil.formateChg(0, 0, false));
		for (String key : dataMap.keySet()) {
			Double value = dataMap.get(key);
			// Unboxes the Double; a null value would throw here.
			if (value != 0)
				dataCount += 1;
			// The last entry takes whatever remains of 360, so float rounding in earlier slices
			// cannot leave the ring open or overlapping.
			if (i == dataMap.size() - 1)
				sliceAngles[i] = 360f - lastAngle;
			else
				sliceAngles[i] = (float) (value / total * 360);
			percentVals[i] = StringUtil.formateChg(value / total * 100, 0, false);
			if (i == 0)
				sliceEndAngles[i] = sliceAngles[i];
			else
				sliceEndAngles[i] = sliceEndAngles[i - 1] + sliceAngles[i];
			lastAngle = lastAngle + sliceAngles[i];
			i += 1;
		}
		// With one or no nonzero slice there is no neighbour to separate, so a lone slice closes
		// into a full ring.
		if (dataCount <= 1)
			sliceSpace = 0;
		else
			sliceSpace = 3;
		fixLastPercent();
	}

	/**
	 * Finds the last slot whose percent reads as nonzero, checking slots 3, 2 and 1 before
	 * settling on 0. It then sets that slot to 100 minus the sum of all earlier slots. For
	 * example, 33, 33, 33, 0 picks slot 2 and sets it to 100 - 66 = 34. Zero slots after the
	 * chosen one are left as they are.
	 */
	private void fixLastPercent()
	{
		int index = percentVals.length - 1;
		if (StringUtil.parseToInt(percentVals[index]) == 0)
		{
			index = percentVals.length - 2;
			if (StringUtil.parseToInt(percentVals[index]) == 0)
			{
				index = percentVals.length - 3;
				if (StringUtil.parseToInt(percentVals[index]) == 0)
					index = percentVals.length - 4;
			}
		}
		int partialSum = 0;
		for (int i = 0; i < index; i++)
			partialSum += StringUtil.parseToInt(percentVals[i]);
		percentVals[index] = StringUtil.formateChg(100 - partialSum, 0, false);
	}

	/**
	 * The canvas origin is already the chart centre, so x = 0 centres the text horizontally. Each
	 * loop shrinks the size one pixel at a time until the text fits inside the hole diameter minus
	 * a scaled margin, or the size reaches 0.
	 */
	private void drawCenterText(Canvas canvas)
	{
		// 绘制中心位置文字
		if (!StringUtil.isEmpty(centerText))
		{
			if (StringUtil.isEmpty(centerText2))
			{
				float textSize = centerTextSize;
				centerPaint.setTextSize(textSize);
				while (true)
				{
					// The size drops before the first measurement, so the text is always drawn at
					// least one pixel smaller than the configured size.
					textSize -= 1;
					if (textSize <= 0)
						break;
					centerPaint.setTextSize(textSize);
					float width = ChartPaintUtil.strWidth(centerPaint, centerText);
					if (width <= insideRadius * 2 - 4 * CommonUtils.getResize() * CommonUtils.screenScale)
						break;
				}

				// The height of "Q" stands in for the line height; putting the baseline at half of
				// it centres the single line on the origin.
				float myHeight1 = calcTextHeight(centerPaint, "Q");
				centerPaint.setColor(centerTextColor);
				canvas.drawText(centerText, 0, myHeight1 / 2, centerPaint);
			} else
			{
				float textSize = centerTextSize;
				while (true)
				{
					textSize -= 1;
					if (textSize <= 0)
						break;
					centerPaint.setTextSize(textSize);
					float width = ChartPaintUtil.strWidth(centerPaint, centerText);
					if (width <= insideRadius * 2 - outsideRadius * 0.02f * CommonUtils.getResize() * CommonUtils.screenScale)
						break;
				}

				centerPaint.setColor(centerTextColor);
				// The first line's baseline sits slightly above the centre, and the second line is
				// placed below it.
				canvas.drawText(centerText, 0, -outsideRadius * 0.02f * CommonUtils.getResize() * CommonUtils.screenScale, centerPaint);
				float myHeight1 = calcTextHeight(centerPaint, "Q");
				// The second baseline is one first-line height plus a scaled 5 pixels below the
				// centre.
				float posY2 = myHeight1 + 5 * CommonUtils.getResize() * CommonUtils.screenScale;

				centerPaint.setColor(centerTextColor2);
				// The second line fits on its own, starting from centerTextSize2 and using a wider
				// 6-pixel margin.
				textSize = centerTextSize2;
				while (true)
				{
					textSize -= 1;
					if (textSize <= 0)
						break;
					centerPaint.setTextSize(textSize);
					float width = ChartPaintUtil.strWidth(centerPaint, centerText2);
					if (width <= insideRadius * 2 - 6 * CommonUtils.getResize() * CommonUtils.screenScale)
						break;
				}
				canvas.drawText(centerText2, 0, posY2, centerPaint);
			}
		}
	}
	
	/**
	 * Returns the pixel height of the text's bounding box at the paint's current size.
	 */
	public static int calcTextHeight(Paint p, String str) { 
		Rect r = new Rect();
		r.set(0, 0, 0, 0);
		p.getTextBounds(str, 0, str.length(), r);
		return r.height();
	}

	/**
	 * The label point lies along angle at (ratio + (1 - ratio) / 2) of the outer radius; with
	 * ratio 0.5 that is 0.75 of the outer radius. Popped slices add popLength to that distance.
	 * The text size is reset at the start because the needLabel branch leaves the paint at
	 * textValueSize.
	 */
	private void drawLabel(Canvas canvas, float angle, String label, String value, float midAngle, boolean isPop)
	{
		textPaint.setTextSize(textLabelSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		float myHeight1 = calcTextHeight(textPaint, "Q");
		float posY2 = myHeight1 + 4 * CommonUtils.getResize() * CommonUtils.screenScale;
		float posY1 = 0f;
		if (!needLabel)
			posY1 = (posY2) / 2;

		if (isPop)
		{
			float offset = innerRadiusRatio + (1f - innerRadiusRatio) / 2;
			// Degrees-to-radians factor, pi divided by 180.
			final float factor = 0.017453292f;
			float cosv = (float) Math.cos(angle * factor);
			float sinv = (float) Math.sin(angle * factor);
			float x = cosv * (outsideRadius * offset + popLength);
			float y = sinv * (outsideRadius * offset + popLength);
			if (needLabel)
			{
				canvas.drawText(label, x, y, textPaint);
				textPaint.setTextSize(textValueSize);
				// The value line goes one "Q" height plus 4 scaled pixels below the label
				// baseline.
				canvas.drawText(value, x, y + posY2, textPaint);
			} else
			{
				canvas.drawText(value, x, y + posY1, textPaint);
			}
		} else
		{
			float offset = innerRadiusRatio + (1f - innerRadiusRatio) / 2;
			final float factor = 0.017453292f;
			float cosv = (float) Math.cos(angle * factor);
			float sinv = (float) Math.sin(angle * factor);
			float x = cosv * (outsideRadius * offset);
			float y = sinv * (outsideRadius * offset);

			if (needLabel)
			{
				canvas.drawText(label, x, y, textPaint);
				textPaint.setTextSize(textValueSize);
				canvas.drawText(value, x, y + posY2, textPaint);
			} else
			{
				canvas.drawText(value, x, y + posY1, textPaint);
			}
		}
	}

	/**
	 * Adds every value in iteration order; an empty map gives 0.0, and a null value throws on
	 * unboxing.
	 */
	private Double sumValues(Map<String, Double> map) {
		Double result = 0.0;
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext())
			result += map.get(iterator.next());
		return result;
	}

	/**
	 * Clears the slices from the graph view.
	 */
	public void clear() {
		// Stale sliceAngles stay in place, but total 0 sends drawData down its empty-ring path.
		dataMap = new LinkedHashMap();
		total = 0.0;
		Arrays.fill(percentVals, StringUtil.formateChg(0, 0, false));
		invalidate();
	}

	/**
	 * Each slice is one closed path: an outer arc forward, a line to the end of the inner arc,
	 * then the inner arc backwards. isozoneAngle is the slice's offset from start, and
	 * currentAngle is its absolute angle used for midAngle.
	 */
	protected void drawData(Canvas canvas) {

		float start = startAngle;
		float[] angles = sliceAngles;
		float outer = outsideRadius;
		float inner = insideRadius;
		Path path = new Path();
		dataMapCopy.clear();
		dataMapCopy.putAll(dataMap);
		Iterator iterator = dataMapCopy.entrySet().iterator();
		
		float midAngle;
		float isozoneAngle = 0;
		float currentAngle = start % 360;
		// The outer circle goes clockwise and the inner one counter-clockwise, so under the
		// default nonzero fill rule the hole stays empty.
		if (dataMap.size() == 0 || total.doubleValue() == 0) {
			path.addCircle(0, 0, outsideRadius, Path.Direction.CW);
			path.addCircle(0, 0, insideRadius, Path.Direction.CCW);
			path.close();
			fillPaint.setColor(defaultColor);
			canvas.drawPath(path, fillPaint);
			return;
		}
		// Converts the gap's pixel width to degrees at each radius (arc length divided by radius
		// times pi/180). With an outer radius of 200 and inner of 100, a 3-pixel gap is about 0.86
		// and 1.72 degrees, so the gap keeps the same pixel width at both edges.
		float outSpace = sliceSpace / (outer * 0.017453292F);
		float inSpace = sliceSpace / (inner * 0.017453292F);
		final float factor = 0.017453292f;

		int index = 0;

		while (iterator.hasNext()) {
			String label = (String) ((Map.Entry) iterator.next()).getKey();
			float innerAngle = angles[index];
			// Zero slices are skipped, but index still advances so colours, percents and popFlags
			// stay matched to map positions.
			if (innerAngle == 0) {
				index += 1;
				continue;
			}
			// With the example angles, the first slice's middle is (270 + 54) % 360 = 324.
			midAngle = (currentAngle + innerAngle / 2) % 360;
			fillPaint.setColor(dataColors.get(index));
			float tempOutPath = start + (isozoneAngle + outSpace / 2) * sweepScale;
			float outPath = (innerAngle - outSpace) * sweepScale;
			// Clamped so that a slice narrower than its gap draws as nothing instead of sweeping
			// backwards.
			if (outPath < 0) {
				outPath = 0;
			}
			float tempInPath = start + (isozoneAngle + inSpace / 2) * sweepScale;
			float inPath = (innerAngle - inSpace) * sweepScale;
			if (inPath < 0) {
				inPath = 0;
			}
			float endInner = tempInPath + inPath;
			path.reset();
			// A popped slice is drawn with every point shifted popLength along its middle angle.
			if (popFlags[index]) {
				float x_offset = popLength * (float) Math.cos(midAngle * factor);
				float y_offset = popLength * (float) Math.sin(midAngle * factor);
				popOuterRect.set(x_offset - outsideRadius, y_offset - outsideRadius, x_offset + outsideRadius, y_offset + outsideRadius);
				float from_x = x_offset + (float) Math.cos(tempOutPath * factor) * outer;
				float from_y = y_offset + (float) Math.sin(tempOutPath * factor) * outer;
				// A single full slice with no gap gives exactly 360, which is drawn as two
				// opposite-direction circles.
				if (outPath >= 360 && outPath % 360 <= EPSILON)
					path.addCircle(x_offset, y_offset, outer, Path.Direction.CW);
				else
				{
					path.moveTo(from_x, from_y);
					path.arcTo(popOuterRect, tempOutPath, outPath);
				}
				popInnerRect.set(x_offset - inner, y_offset - inner, x_offset + inner, y_offset + inner);
				if (outPath >= 360 && outPath % 360 <= EPSILON)
					path.addCircle(x_offset, y_offset, inner, Path.Direction.CCW);
				else
				{
					path.lineTo(x_offset + (float) Math.cos(endInner * factor) * inner, y_offset + (float) Math.sin(endInner * factor) * inner);
					path.arcTo(popInnerRect, endInner, -inPath);
				}
			} else {
				outerRect.set(-outsideRadius, -outsideRadius, outsideRadius, outsideRadius);
				float from_x = (float) Math.cos(tempOutPath * factor) * outer;
				float from_y = (float) Math.sin(tempOutPath * factor) * outer;
				if (outPath >= 360 && outPath % 360 <= EPSILON)
					path.addCircle(0, 0, outer, Path.Direction.CW);
				else
				{
					path.moveTo(from_x, from_y);
					path.arcTo(outerRect, tempOutPath, outPath);
				}

				innerRect.set(-inner, -inner, inner, inner);
				if (outPath >= 360 && outPath % 360 <= EPSILON)
					path.addCircle(0, 0, inner, Path.Direction.CCW);
				else
				{
					path.lineTo((float) Math.cos(endInner * factor) * inner, (float) Math.sin(endInner * factor) * inner);
					path.arcTo(innerRect, endInner, -inPath);
				}
			}
			path.close();
			canvas.drawPath(path, fillPaint);

			// Labels wait until the sweep is at full scale and the slice's percent reaches the
			// threshold.
			if (sweepScale == 1 && StringUtil.parseFloat(percentVals[index]) >= minPercentShowData) {
				int color = valueColors.get(index);
				textPaint.setColor(color);
				drawLabel(canvas, midAngle, label, percentVals[index] + "%", midAngle, popFlags[index]);
			}
			// Both counters advance only for drawn slices, which is fine because skipped slices
			// add zero.
			isozoneAngle += innerAngle;
			currentAngle += innerAngle;
			index += 1;
		}

	}

	/**
	 * Returns the live list, so changes to it show up at the next draw.
	 */
	public ArrayList<Integer> getDataColors() {
		return dataColors;
	}

	public int getMinPercentShowData() {
		return minPercentShowData;
	}

	/**
	 * Returns the live array that updateSlices and clear overwrite.
	 */
	public String[] getPercentVals() {
		return percentVals;
	}

	public float getPopLenght() {
		return popLength;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public float getmOutsideRadius() {
		return outsideRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Padding is split unevenly when left and right differ; the int arithmetic truncates
		// before the float is stored.
		centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
		centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
		canvas.translate(centerX, centerY);
		drawData(canvas);
		drawCenterText(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// ToDO:support margins
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		float width, height;
		// The constraint can't be changed
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = outsideRadius * 2 + getPaddingLeft() + getPaddingRight() + popLength * 2;
			// Can't be bigger than...
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = outsideRadius * 2 + getPaddingTop() + getPaddingBottom() + popLength * 2;

			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		//MUST CALL THIS
		setMeasuredDimension((int) width, (int) height);
		// This overwrites any radius set earlier through the setters.
		insideRadius = (outsideRadius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight() - popLength * 2, height - getPaddingTop() - getPaddingBottom() - popLength * 2) * 1f / 2));
		insideRadius *= innerRadiusRatio;
	}

	public void setAnimateOnce(boolean animateOnce) {
		this.animateOnce = animateOnce;
	}

	/**
	 * Nothing is invalidated here; the text appears on the next draw.
	 */
	public void setCenterText(String text) {
		this.centerText = text;
	}
	
	/**
	 * Finds the first number in the text (optional minus, digits, optional decimal part). If its
	 * absolute value is at least 1000, only that number is replaced with
	 * StringUtil.formatRoundNumber(amount, 0). For example, in "Sum 12345.6", only "12345.6" is
	 * rewritten; "Sum -250" is kept as it is.
	 */
	public void setCenterText2(String text) {
		Pattern pat = Pattern.compile("[-]?\\d+\\.?\\d*");
		Matcher mat = pat.matcher(text);
		if(mat.find()) {
			String number = mat.group();
			double amount = StringUtil.parseDouble(number);
			if(Math.abs(amount)>=1000){
				text = text.substring(0, mat.start()) + StringUtil.formatRoundNumber(amount, 0) + text.substring(mat.end());
			}
		}
		
		this.centerText2 = text;
	}

	public void setCenterTextColor(int color) {
		this.centerTextColor = color;
	}
	
	public void setCenterTextColor2(int color) {
		this.centerTextColor2 = color;
	}

	public void setCenterTextSize(int size) {
		this.centerTextSize = (int) (size * CommonUtils.screenScale * CommonUtils.getResize());
	}
	
	public void setCenterTextSize2(int size) {
		this.centerTextSize2 = (int) (size * CommonUtils.screenScale * CommonUtils.getResize());
	}

	/**
	 * Keeps the caller's list itself; it needs one colour per drawn slice position.
	 */
	public void setDataColors(ArrayList<Integer> dataColors) {
		this.dataColors = dataColors;
	}

	/**
	 * shouldAnimate compares against the previous map, so it is computed before the field is
	 * replaced. total is set before updateSlices, which divides by it. Nothing is redrawn until
	 * startDraw or another invalidate.
	 */
	public void setDataMap(LinkedHashMap<String, Double> dataMap) {
		shouldAnimate = !animateOnce || this.dataMap.size() == 0;
		this.dataMap = dataMap;
		total = sumValues(dataMap);
		updateSlices(dataMap);
	}

	/**
	 * drawData reads one flag per nonzero slice position, so the array needs an entry for each.
	 */
	public void setIsPop(boolean[] isPop) {
		this.popFlags = isPop;
		invalidate();
	}

	public void setMinPercentShowData(int data) {
		this.minPercentShowData = data;
	}

	public void setNeedLabel(boolean needLabel) {
		this.needLabel = needLabel;
	}

	/**
	 * A non-null listener only sets popLength to 8 scaled pixels, which enlarges the measured size
	 * and the pop offset; the listener itself is not kept.
	 */
	public void setOnClickInterface(OnPieClickListener listener) {
		if (listener != null)
			popLength = 8 * CommonUtils.screenScale * CommonUtils.getResize();
	}

	public void setPopLenght(float poplength)
	{
	}

	public void setTextLabelSize(int size) {
		this.textLabelSize = (int) (size * CommonUtils.screenScale * CommonUtils.getResize());
	}

	public void setTextValueSize(int size) {
		this.textValueSize = (int) (size * CommonUtils.screenScale * CommonUtils.getResize());
	}

	/**
	 * Uses the current outer radius; the ratio is applied again in the next onMeasure.
	 */
	public void setmInsideRadius(float ratio)
	{
		this.insideRadius = outsideRadius * ratio;
		this.innerRadiusRatio = ratio;
	}
	public void setmOutsideRadius(int radius)
	{
		// Affects drawing until the next onMeasure, and sets the wrap-content size that onMeasure
		// computes.
		this.outsideRadius = radius * CommonUtils.screenScale * CommonUtils.getResize();
	}

	public void startDraw(int duration)
	{
		// Returns without redrawing if either the data map or the colour list is null.
		if (dataMap == null || dataColors == null)
			return;
		invalidate();
	}

	public interface OnPieClickListener
	{
	}
	/**
	 * Passes each event to handleTouch and returns false, so the view's own touch handling still
	 * runs.
	 */
	public class NoOpTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            handleTouch(event);
            return false;
        }
    }

    private void handleTouch(MotionEvent e) {
        // No-Op
    }

}
