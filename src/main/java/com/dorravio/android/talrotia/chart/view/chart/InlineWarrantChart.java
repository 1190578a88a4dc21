/*
 * Draws a small inline warrant chart as a Drawable: an axis with arrowheads, a stepped outline
 * raised between the lower and upper limit prices, and an inverted triangle with a labelled box
 * that marks the underlying price. draw lays out the plot whenever needsLayout is true, refreshes
 * the price scale from the current limits, then paints. The x-axis is split into four equal units:
 * leftScale maps 6..0 percent onto the first, priceScale maps the lower..upper limit onto the
 * middle two, and rightScale maps 0..6 percent onto the last. Callers set the limits and the
 * underlying price, then either let the chart derive rate or supply it through setRate with
 * needCalculate off; clearData resets all of this.
 */
package com.dorravio.android.talrotia.chart.view.chart;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.ChartPaintUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

public class InlineWarrantChart extends Drawable {
	static public int defaultSize = 120;
	private int textSize = 12;
	private int smallTextSize = 9;
	private Paint textPaint, linePaint, fillPaint;
	/**
	 * Marker colour when rate is nonzero but within plus or minus 5 percent.
	 */
	private int nearStrikeColor;// 正股价超出策略价
	private int textColor;
	private int axisLineColor;
	private int specialTextColor;
	/**
	 * Marker colour when rate is exactly zero.
	 */
	private int strikeInColor;
	/**
	 * Marker colour when the absolute value of rate is above 5 percent.
	 */
	private int farStrikeColor;// 策略价距正股价>5%
	// 是否在策略价上
	private boolean atStrike;
	Rect bounds;

	public InlineWarrantChart() {
		plotArea = new ChartPaintUtil.PlotBounds(1);
		plotArea.setPlotCount(1);
		leftScale = new ChartPaintUtil.LinearAxis();// 距策略价距离%
		priceScale = new ChartPaintUtil.LinearAxis();// 价格
		rightScale = new ChartPaintUtil.LinearAxis();// 距策略价距离%
		rateScale = new ChartPaintUtil.LinearAxis();
		initColorAndPaint();
	}

	/**
	 * NaN means unset; the marker and limit labels are drawn only when all three prices are set.
	 */
	private Double upLimitPrice = Double.NaN;
	private Double lowerLimitPrice = Double.NaN;
	private Double underlyNominal = Double.NaN;
	private Double rate = Double.NaN;// 直接传进来的rate

	/**
	 * When true, rate is derived from the prices on every draw; when false, the value given to
	 * setRate is used, and a NaN rate leaves only the axes, outline and scale labels.
	 */
	private boolean needCalculate = true;

	private void drawStrikeChart(Canvas canvas) {
		int left = plotArea.left(0);
		int right = plotArea.right(0);
		int top = plotArea.top(0);
		int bottom = plotArea.bottom(0);
		int arrowLength = 5;

		// 画平轴
		fillPaint.setColor(axisLineColor);
		Path arrow = new Path();
		// Vertical axis runs from the zero line up to top, with an arrowhead; the path returns to
		// the shaft so the filled shape stays thin.
		arrow.moveTo(left, rateScale.toPixel(0));
		arrow.lineTo(left, top + arrowLength);
		arrow.lineTo(left - arrowLength, top + arrowLength);
		arrow.lineTo(left, top);
		arrow.lineTo(left + arrowLength, top + arrowLength);
		arrow.lineTo(left, top + arrowLength);
		arrow.close();
		canvas.drawPath(arrow, fillPaint);

		arrow = new Path();
		// Baseline at rate value 0, shared by the horizontal axis, the triangle tip and the dashed
		// lines.
		int zeroY = (int) rateScale.toPixel(0);

		arrow.moveTo(left, zeroY);
		arrow.lineTo(right - arrowLength, zeroY);
		arrow.lineTo(right - arrowLength, zeroY - arrowLength);
		arrow.lineTo(right, zeroY);
		arrow.lineTo(right - arrowLength, zeroY + arrowLength);
		arrow.lineTo(right - arrowLength, zeroY);
		arrow.close();
		canvas.drawPath(arrow, fillPaint);

		// 画策略区域
		Path clip = new Path();

		// rateScale spans 0..2, so 0.25 sits an eighth of the way up from the baseline and 1
		// halfway up.
		float quartet25 = (float) rateScale.toPixel(0.25);
		float one = rateScale.toPixel(1);

		// The outline steps up exactly where the limit prices fall: the start of the second unit
		// and the end of the third.
		float inLeft = priceScale.getPixelRange()[0];
		float inRight = priceScale.getPixelRange()[1];

		// rateScale 0.25对应的y坐标,quartet25
		// inLeft,inRight
		// one,quartet25
		clip.moveTo(left, quartet25);
		clip.lineTo(inLeft, quartet25);
		clip.lineTo(inLeft, one);
		clip.lineTo(inRight, one);
		clip.lineTo(inRight, quartet25);
		// Stops rightInset short of the right edge, the same inset taken out before unitWidth is
		// computed.
		clip.lineTo(right - rightInset, quartet25);
		canvas.drawPath(clip, linePaint);
		
		// 画刻度
		textPaint.setColor(textColor);
		canvas.drawText("0.25", left - ChartPaintUtil.strWidth(textPaint, "0.25 ") - 4,
				quartet25 + ChartPaintUtil.strHeight(textPaint, "0.25") / 2, textPaint);
		canvas.drawText("1", left - ChartPaintUtil.strWidth(textPaint, "5 ") - 4,
				one + ChartPaintUtil.strHeight(textPaint, "1") / 2, textPaint);
		if (!Double.isNaN(underlyNominal) && !Double.isNaN(upLimitPrice) && !Double.isNaN(lowerLimitPrice)) {
			// Reduces to needCalculate being true or rate being set.
			if (needCalculate || !needCalculate && !Double.isNaN(rate)) {
				if (needCalculate) {
					rate = 0d;
					if (underlyNominal < lowerLimitPrice) {
						// Negative distance below the lower limit, as a percent of the underlying
						// price: underlying 9 and lower limit 10 give (9 - 10) / 9 * 100 = -11.11.
						rate = (underlyNominal - lowerLimitPrice) / underlyNominal * 100d;
					} else if (underlyNominal > upLimitPrice) {
						// Positive distance above the upper limit: underlying 12 and upper limit
						// 11 give 8.33; a price inside the limits (inclusive) keeps 0.
						rate = (underlyNominal - upLimitPrice) / underlyNominal * 100d;
					}
				}

				// Exact comparison; with a derived rate, this holds only when the price lies
				// inside the limits.
				atStrike = rate == 0;
				String testLower = StringUtil.formatRoundNumber(lowerLimitPrice, digit);
				canvas.drawText(testLower, inLeft - ChartPaintUtil.strWidth(textPaint, testLower) / 2, bottom - 6,
						textPaint);
				String testUp = StringUtil.formatRoundNumber(upLimitPrice, digit);
				canvas.drawText(testUp, inRight - ChartPaintUtil.strWidth(textPaint, testUp) / 2, bottom - 6,
						textPaint);
				// 当前值在范围以内
				boolean in = Math.abs(rate) <= 5;

				// 画三角标记 正股当前值
				int triangleColor = 0;
				if (atStrike){// 在策略位置,策略价范围内
					triangleColor = strikeInColor;
				}else{
					if(in){
						triangleColor = nearStrikeColor;
					}else{
						triangleColor = farStrikeColor;
					}
				}
				
				fillPaint.setColor(triangleColor);

				// 正股当前价对应x坐标
				float tX = priceScale.toPixel(underlyNominal);
				// 不在策略价范围内时,按距离百分比定位
				if (!atStrike) {
					// Below the range, the marker sits on leftScale with the distance capped at 5,
					// so -11.11 lands at 5, one sixth of a unit in from the left edge.
					if (rate < 0) {
						tX = leftScale.toPixel(Math.min(Math.abs(rate), 5));
					} else if (rate > 0) {
						// Distances over 5 are pinned to 6.2, just past the top of rightScale's
						// 0..6 value range; smaller ones are plotted as they are.
						tX = rightScale.toPixel(Math.abs(rate > 5 ? 6.2 : rate));
					}
				}
				//画虚线
				// 针对数据不是在范围之内,才画虚线
				if (!in && !Double.isNaN(underlyNominal) && !Double.isNaN(rate)) {
					DashPathEffect pe = new DashPathEffect(new float[] { 6, 8 }, 1);
					Paint paint = ChartPaintUtil.createLinePaint(specialTextColor, false, pe);
					int dashWidth = unitWidth / 4;
					arrow = new Path();
					if (rate < 0) {
						arrow.moveTo(left - (dashWidth / 2) + (unitWidth / 2), quartet25);
						arrow.lineTo(left + (dashWidth / 2) + (unitWidth / 2), quartet25);
					} else if (rate > 0) {
						arrow.moveTo(left - (dashWidth / 2) + (unitWidth * 3) + (unitWidth / 2), quartet25);
						arrow.lineTo(left + (dashWidth / 2) + (unitWidth * 3) + (unitWidth / 2), quartet25);
					}
					canvas.drawPath(arrow, paint);
				}
				//画倒三角
				arrow = new Path();
				// Inverted triangle whose tip touches the zero line at tX, filled in the colour
				// chosen above.
				arrow.moveTo(tX - arrowLength, zeroY - arrowLength);
				arrow.lineTo(tX + arrowLength, zeroY - arrowLength);
				arrow.lineTo(tX, zeroY);
				arrow.close();
				canvas.drawPath(arrow, fillPaint);
				arrow.reset();
				//画竖虚线
				float upZero = rateScale.toPixel(1.25);
				DashPathEffect pe = new DashPathEffect(new float[] { 4, 4 }, 1);
				Paint paint = ChartPaintUtil.createLinePaint(triangleColor, false, pe);
				arrow.moveTo(tX, zeroY);
				arrow.lineTo(tX, upZero);
				canvas.drawPath(arrow, paint);
				// The caption is measured at the small size and the price at the normal size, so
				// the size is switched before each measurement and restored to textSize at the
				// end.
				textPaint.setTextSize(smallTextSize);
				String caption = "";
				if (atStrike) {
					caption = CommonUtils.getString(R.string.com_talrotia_warrant_chart_itr);
				} else {
					String distanceCaption = CommonUtils.getString(R.string.com_talrotia_warrant_chart_strike_distance);
					// English puts the percentage before the distance text; other languages put it
					// after.
					if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
						caption = caption + StringUtil.formatRoundNumber(rate, 2) + "%" + distanceCaption;
					} else {
						caption = caption + distanceCaption + StringUtil.formatRoundNumber(rate, 2) + "%";
					}
				}
				int strWidth = ChartPaintUtil.strWidth(textPaint, caption);
				int strHeight = ChartPaintUtil.strHeight(textPaint, caption);
				textPaint.setTextSize(textSize);
				textPaint.setStrokeWidth(CommonUtils.getResize() * 2.0f * CommonUtils.screenScale);
				int subWidth = ChartPaintUtil.strWidth(textPaint, StringUtil.formatRoundNumber(underlyNominal, digit));
				// Box height is 25 plus both text heights; width is the wider of the two texts
				// plus 15 on each side.
				int subHeight = 25 + strHeight + ChartPaintUtil.strHeight(textPaint, "" + underlyNominal);
				int triangleWidth = Math.max(subWidth, strWidth) + 15 * 2;
				// Shifts only the box and its text so they stay between the arrowheads; the
				// triangle and vertical line already drawn keep the unshifted tX.
				if (tX - (triangleWidth / 2f) < left + arrowLength) {
					tX = left + arrowLength + (triangleWidth / 2f);
				}
				if (tX + (triangleWidth / 2f) > right - arrowLength) {
					tX = right - arrowLength - (triangleWidth / 2);
				}
				Rect rect = new Rect();
				rect.left = (int) (tX - (triangleWidth / 2f));
				rect.right = (int) (tX + (triangleWidth / 2f));
				rect.top = (int) (upZero - subHeight);
				rect.bottom = (int) (upZero);
				// Skips painting a zero-width box.
				if (rect.left != rect.right) {
					canvas.drawRect(rect, fillPaint);
				}
				textPaint.setColor(Color.WHITE);
				// Price line sits strHeight + 15 above the box bottom and the caption 10 above it,
				// both in white on the marker colour.
				canvas.drawText(StringUtil.formatRoundNumber(underlyNominal, digit), tX - (subWidth / 2f),
						upZero - strHeight - 15, textPaint);
				textPaint.setTextSize(smallTextSize);
				textPaint.setStrokeWidth(CommonUtils.getResize() * 1.0f * CommonUtils.screenScale);
				canvas.drawText(caption, tX - (strWidth / 2f), upZero - 10, textPaint);
				textPaint.setTextSize(textSize);

			}
		}
	}

	int rightInset = 50;
	int unitWidth;
	private int digit = 2;
	public ChartPaintUtil.PlotBounds plotArea;
	private boolean needsLayout = true;
	public ChartPaintUtil.LinearAxis leftScale;
	public ChartPaintUtil.LinearAxis priceScale;
	public ChartPaintUtil.LinearAxis rightScale;
	public ChartPaintUtil.LinearAxis rateScale;

	private void layoutPlot(Canvas canvas) {
		bounds = copyBounds();
		plotArea.setPlotCount(1);
		// Left margin leaves room for the 0.25 and 1 labels drawn to the left of the axis.
		plotArea.setLeft(bounds.left + ChartPaintUtil.strWidth(textPaint, "0.2 5"));
		plotArea.setRight(bounds.right - 4);
		plotArea.setTop(0, bounds.top + 4);
		plotArea.setBottom(0, bounds.bottom);
		// Leaves two text heights plus 6 below the baseline for the limit-price labels, which are
		// drawn at bottom - 6.
		rateScale.setPixelRange(plotArea.bottom(0) - ChartPaintUtil.strHeight(textPaint, "12") * 2 - 6,
				plotArea.top(0));
		rateScale.setValueRange(0.0, 2.0);// 0.25,1

		// Example: plot left 30, right 330 and rightInset 50 give (330 - 50 - 30) / 4 = 62.5,
		// truncated to 62, so leftScale covers 30..92, priceScale 92..154 and rightScale 154..216.
		unitWidth = (int) (Math.abs(plotArea.left(0) - (plotArea.right(0) - rightInset)) / (float) 4);
		int leftTemp = plotArea.left(0);
		priceScale.setPixelRange(leftTemp + unitWidth, leftTemp + unitWidth * 3);
		leftScale.setPixelRange(leftTemp, leftTemp + unitWidth);
		leftScale.setValueRange(6.0, 0.0);
		rightScale.setPixelRange(leftTemp + unitWidth * 3, leftTemp + unitWidth * 4);
		rightScale.setValueRange(0.0, 6.0);

	}

	/**
	 * Restores needCalculate so the next draw derives rate again from newly set prices.
	 */
	public void clearData() {
		upLimitPrice = Double.NaN;
		lowerLimitPrice = Double.NaN;
		underlyNominal = Double.NaN;
		rate = Double.NaN;
		atStrike = false;
		needCalculate = true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (needsLayout) {
			layoutPlot(canvas);
		}
		if (bounds.width() > 0 && bounds.height() > 0) {
			// Set on every draw, because the limits can change between draws while the layout is
			// kept.
			priceScale.setValueRange(lowerLimitPrice, upLimitPrice);
			drawStrikeChart(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public void initColorAndPaint() {
		// Colours are read by index in the order of this attribute array; any missing attribute
		// falls back to the given default.
		TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {
				/* 0 */R.attr.com_talrotia_warrant_inline_text,
				/* 1 */R.attr.com_talrotia_warrant_inline_axis_line,
				/* 2 */R.attr.com_talrotia_warrant_inline_chart_line,
				/* 3 */R.attr.com_talrotia_warrant_inline_special_txt,
				/* 4 */R.attr.com_talrotia_warrant_inline_strike_out_range});
		textColor = typedArray.getColor(0, Color.BLACK);
		axisLineColor = typedArray.getColor(1, Color.GRAY);
		int linecolor = typedArray.getColor(2, Color.GREEN);
		specialTextColor = typedArray.getColor(3, Color.BLACK);
		farStrikeColor = typedArray.getColor(4, Color.BLACK);
		typedArray.recycle();
		strikeInColor = CommonUtils.getColor(R.color.com_talrotia_inlinewarrant_strike_in);
		nearStrikeColor = CommonUtils.getColor(R.color.com_talrotia_inlinewarrant_strike_out);
		// Scales the stored sizes in place by the resize and screen factors, so every call
		// multiplies them again; the constructor makes one call.
		textSize = (int) (textSize * CommonUtils.getResize() * CommonUtils.screenScale);
		smallTextSize = (int) (smallTextSize * CommonUtils.getResize() * CommonUtils.screenScale);
		linePaint = ChartPaintUtil.createLinePaint(linecolor, true, null);
		textPaint = ChartPaintUtil.createTextPaint(textColor, true, textSize);
		fillPaint = ChartPaintUtil.createFillPaint(axisLineColor, true);
	}

	public boolean isNeedCaculate() {
		return needCalculate;
	}

	/**
	 * Decimal places for the limit and underlying price labels; the rate in the caption always
	 * uses 2.
	 */
	public void setDigit(int digit) {
		this.digit = digit;
	}

	public void setLowerLimtPrice(Double lowerLimtPrice) {
		this.lowerLimitPrice = lowerLimtPrice;
	}

	/**
	 * Pass false together with setRate to show a supplied distance instead of one derived from the
	 * prices.
	 */
	public void setNeedCaculate(boolean needCaculate) {
		this.needCalculate = needCaculate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public void setUnderlyNominal(Double underlyNominal) {
		this.underlyNominal = underlyNominal;
	}

	public void setUpLimitPrice(Double upLimitPrice) {
		this.upLimitPrice = upLimitPrice;
	}
}
