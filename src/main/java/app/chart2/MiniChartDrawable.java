/*
 * Draws a two-panel mini chart. The upper panel plots today's close line against a reference line,
 * which is either a second session's closes or, in night mode, a flat previous-close line, on a
 * padded auto-scaled value axis. The lower panel shows bars of today minus reference around a zero
 * line on a symmetric scale. setNightCode, setPreClose and setTradingTime configure the time
 * model, x-axis range, tick hours and trading ranges; initChartData then maps data-set times to x
 * orders and builds the difference series. draw recomputes the layout after setBounds reports new
 * bounds, then draws the frame, the grid with labels and the series, all through public fields
 * shared between these steps.
 */
package app.chart2;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.chart.ChartUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import futures.chart.FutureCodeHelper;

import trading.TradingSession;

import chartdata.ChartDataSet;

import logging.Logger2;

/**
 * Mini chart with today's and a reference price line on top and bars of their difference below.
 */
public class MiniChartDrawable extends Drawable {
    /**
     * Index 0 of area and yAxes is the price panel and index 1 is the difference panel; AREA_COUNT
     * sizes the PlotLayout to hold both.
     */
    public final int PRICE_AREA_INDEX = 0;
    public final int DIFF_AREA_INDEX = 1;
    public final int AREA_COUNT = 2;

    /**
     * Number of dashed horizontal lines inside the price panel; sectionCount starts from it and
     * splits the panel into sectionCount + 1 bands.
     */
    public final int GRID_COUNT = 2;
    public boolean nightMode = false;

    /**
     * Shared geometry: area holds both panels' pixel edges, timeModel maps HHmm times to x orders,
     * xAxis turns orders into pixels, and yAxes[0] and yAxes[1] turn price and difference values
     * into pixels.
     */
    public ChartUtils.PlotLayout area;
    public ChartUtils.TradingTimeModel timeModel;
    public ChartUtils.LinearScale xAxis;
    public ChartUtils.LinearScale[] yAxes;

    /**
     * Copy of the drawable bounds taken by updateLayout; setBounds compares new bounds against it
     * to decide whether the layout must be recomputed.
     */
    public Rect bounds;

    public int sectionCount = GRID_COUNT;

    /**
     * Parallel lists: todayTimeIndexes[i] is the x order of todayCloses[i], and likewise for the
     * reference; initChartData appends to diffIndexes and diffValues in step, one entry per
     * in-range order.
     */
    public List<Integer> todayTimeIndexes, referenceTimeIndexes, diffIndexes;
    public List<? extends Number> todayCloses, referenceCloses, diffValues;

    /**
     * Previous close as text; getPreclose turns it into a double, or NaN when it is absent.
     */
    public String preClose;
    /**
     * After setTradingTime this holds x orders, and isInTradingRange reads each pair as a (low,
     * high] interval. tickIndexes holds hours; each is multiplied by 100 to form an HHmm time for
     * its vertical line and label.
     */
    public int[][] tradingRanges;
    public List<Integer> tickIndexes;

    public String premiumLabel;

    /**
     * Set to true at the end of initChartData and never reset in this class.
     */
    public boolean dataLoaded = false;
    public int riseColor, fallColor, textColor, gridColor;

    /**
     * Created in initPaints; the color of barPaint is switched per bar in drawSeries.
     */
    public Paint textPaint, gridPaint, axisPaint, priceLinePaint, riseLinePaint ,barPaint;
    /**
     * Optional; when it is null, formatValue falls back to Number.toString.
     */
    public DecimalFormat valueFormat;
    /**
     * Set by setBounds when the new bounds differ from the cached copy; draw then calls
     * updateLayout before mapping anything.
     */
    public boolean layoutDirty;

    /**
     * Sessions last passed to setTradingTime.
     */
    public TradingSession tradingTime;
    public TradingSession referenceTradingTime;

    {
        // Runs at construction, so the context and current activity held by CommonUtils must
        // already be set. initPaints also creates the layout, the scales and the index lists that
        // every other method relies on.
        premiumLabel = CommonUtils.context.getResources().getString(R.string.com_talrotia_future_prem);
        initPaints();
    }

    /**
     * A value is in range when it is above the low end and at or below the high end, so with a
     * range {10, 150} the order 10 is out and 150 is in. The result is false when no ranges have
     * been built yet.
     */
    public final boolean isInTradingRange(int value) {
        if (tradingRanges != null) {
            for (int i = 0; i < tradingRanges.length; i++) {
                int[] range = tradingRanges[i];
                if (value > range[0] && value <= range[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Layout comes first so the scales' pixel ranges match the current bounds before any value
        // is mapped; an empty area then draws nothing.
        if (layoutDirty) {
            updateLayout();
        }
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        drawFrame(canvas);

        // Both lines share one value range: the second findRange call receives the result of the
        // first and widens it, each call limited to the index span from computeValueIndexRange.
        double[] autoRange = null;
        int[] todayRange = computeValueIndexRange(todayCloses),
                referenceRange = computeValueIndexRange(referenceCloses);
        autoRange = ChartUtils.findRange(todayRange[0], todayRange[1], todayCloses,
                autoRange);
        autoRange = ChartUtils.findRange(referenceRange[0], referenceRange[1],
                referenceCloses, autoRange);
        if (autoRange != null) {
            // With both ends known, 5% of the span pads each side, so 98 to 102 becomes 97.8 to
            // 102.2. With one end missing, the other end is offset by 10% of its magnitude, so an
            // upper end of 100 alone gives 90 to 100.
            if (!Double.isNaN(autoRange[0]) || !Double.isNaN(autoRange[1])) {
                if(Double.isNaN(autoRange[0])){
                    autoRange[0] = autoRange[1] - Math.abs(autoRange[1]) * 0.1;
                }else if(Double.isNaN(autoRange[1])){
                    autoRange[1] = autoRange[0] + Math.abs(autoRange[0]) * 0.1;
                }else{
                    double padding = Math.abs(autoRange[1] - autoRange[0]) * 0.05;
                    autoRange[0] -= padding;
                    autoRange[1] += padding;
                }
            }
        }else{
            // With no data the axis receives NaN ends, and drawGrid then skips the value labels.
            autoRange = new double[]{Double.NaN, Double.NaN};
        }
        yAxes[PRICE_AREA_INDEX].setValueRange(autoRange[0], autoRange[1]);

        // The grid is drawn after the price range is set because its labels read values back from
        // yAxes[0].
        drawGrid(canvas);
        drawSeries(canvas, todayRange, referenceRange);
    }

    /**
     * Outlines both panels with the dashed grid paint and writes the premium label just above the
     * difference panel, inside the gap that updateLayout reserves.
     */
    public final void drawFrame(Canvas canvas) {
        canvas.drawRect(area.left(PRICE_AREA_INDEX), area.top(PRICE_AREA_INDEX),
                area.right(PRICE_AREA_INDEX), area.bottom(PRICE_AREA_INDEX), gridPaint);

        canvas.drawRect(area.left(DIFF_AREA_INDEX), area.top(DIFF_AREA_INDEX),
                area.right(DIFF_AREA_INDEX), area.bottom(DIFF_AREA_INDEX), gridPaint);

        canvas.drawText(premiumLabel, area.left(DIFF_AREA_INDEX),
                area.top(DIFF_AREA_INDEX) - 2, textPaint);
    }

    public final void drawGrid(Canvas canvas) {
        // With sectionCount 2, the height splits into three bands, giving lines at one third and
        // two thirds of the panel. Each label shows the price that the price scale maps to that
        // line's y, shifted down half a text height so it sits centered on the line.
        float sectionHeight = (area.bottom(PRICE_AREA_INDEX) - area.top(PRICE_AREA_INDEX))
                / (float)(sectionCount + 1), x = 0;

        // The height of a sample number is used only to center labels vertically.
        float strHeight = ChartUtils.strHeight(textPaint, "234.900");

        for (int i = 0; i < sectionCount; i++) {
            float a = area.left(PRICE_AREA_INDEX), y = area.top(PRICE_AREA_INDEX) + sectionHeight * (i + 1), b = area.right(PRICE_AREA_INDEX);
            Path path = new Path();
            path.moveTo(a, y);
            path.lineTo(b, y);
            canvas.drawPath(path, gridPaint);

            Number s2 = null;
            s2 = yAxes[PRICE_AREA_INDEX].toValue(y);
            float _y = y + strHeight / 2;
            // x survives the loop: the top and bottom labels reuse this column to the right of the
            // panel.
            x = b + 4;

            if(s2 != null && !Double.isNaN(s2.doubleValue())){
                canvas.drawText(formatValue(s2), x, _y, textPaint);
            }


        }
        float topSectionHeight = 0 ;
        Number s2 = null;

        //top
        s2 = yAxes[PRICE_AREA_INDEX].toValue(area.top(PRICE_AREA_INDEX));
        // The top label's baseline sits one text height below the panel top so the text stays
        // inside the panel; the bottom label's baseline is the panel's bottom edge.
        topSectionHeight = area.top(PRICE_AREA_INDEX) + strHeight;
        if (s2 != null && !Double.isNaN(s2.doubleValue())) {
            canvas.drawText(formatValue(s2), x, topSectionHeight, textPaint);
        }
        //bottom
        s2 = yAxes[PRICE_AREA_INDEX].toValue(area.bottom(PRICE_AREA_INDEX));
        topSectionHeight = area.bottom(PRICE_AREA_INDEX);
        if (s2 != null && !Double.isNaN(s2.doubleValue())) {
            canvas.drawText(formatValue(s2), x, topSectionHeight, textPaint);
        }

        //zero line of the difference area
        float left = area.left(DIFF_AREA_INDEX);
        // Middle of the difference panel. drawSeries computes the same y as showLineIndex for the
        // bar bases, so the two must change together.
        float y = area.bottom(DIFF_AREA_INDEX) - (area.bottom(DIFF_AREA_INDEX) - area.top(DIFF_AREA_INDEX)) / 2;
        canvas.drawLine(left, y, area.right(DIFF_AREA_INDEX), y, axisPaint);

        //draw vertical line and show time
        if(tickIndexes != null){
            int todayTime = 0;
            int hour = 0;
            for(int i = 0 ;i < tickIndexes.size() ;i++){
                hour = tickIndexes.get(i);
                // Tick hour h becomes the HHmm time h*100 before mapping, so hour 14 maps 1400.
                // Hours of 24 and above come from night sessions and are labeled h - 24,
                // zero-padded, so 25 shows "01".
                todayTime =timeModel.getModelOrder(hour * 100);
                float xValue = (float) xAxis.toPixel(todayTime);
                float ty0 = area.top(PRICE_AREA_INDEX);
                float by0 = area.bottom(PRICE_AREA_INDEX);
                float ty1 = area.top(DIFF_AREA_INDEX);
                float by1 = area.bottom(DIFF_AREA_INDEX);

                Path path = new Path();
                path.moveTo(xValue, ty0 );
                path.lineTo(xValue, by0);
                path.moveTo(xValue, ty1);
                path.lineTo(xValue, by1);
                canvas.drawPath(path, gridPaint);

                String timeLabel = "";
                if(hour >= 24){
                    timeLabel = (hour - 24) + "";
                }else{
                    timeLabel = (hour) + "";
                }
                if(timeLabel.length() == 1){
                    timeLabel = "0" + timeLabel;
                }

                // labels on the left edge stay, on the right edge end there, elsewhere are centred
                if(xValue == area.left(PRICE_AREA_INDEX)){
                    xValue = xValue;
                }else if(xValue == area.right(PRICE_AREA_INDEX) ){
                    xValue = xValue - ChartUtils.strWidth(textPaint, timeLabel);
                }else{
                    xValue -= ChartUtils.strWidth(textPaint, timeLabel) / 2;
                }
                // Time labels sit just below the price panel, in the gap above the difference
                // panel.
                canvas.drawText(timeLabel, xValue, by0 + ChartUtils.strHeight(textPaint, timeLabel) + 4, textPaint);

            }

        }

    }

    public final void drawSeries(Canvas canvas, int[] todayRange, int[] referenceRange) {


        // In night mode the reference is a flat previous-close line drawn at that price's pixel
        // height; otherwise the reference series is plotted with riseLinePaint. Today's line is
        // drawn after it with priceLinePaint.
        if(this.nightMode){
            float preValue = (float)yAxes[0].toPixel(getPreclose());
            float x = area.left(DIFF_AREA_INDEX), y = preValue, x2 = area.right(DIFF_AREA_INDEX);
            canvas.drawLine(x, y, x2, y, riseLinePaint);
        }else{
            if(referenceTimeIndexes != null && referenceCloses != null){
                ChartUtils.drawLineSerie(canvas,
                        xAxis,
                        referenceTimeIndexes,
                        yAxes[0],
                        referenceCloses,
                        referenceRange, riseLinePaint);
            }
        }

        if(todayTimeIndexes != null && todayCloses != null){
            ChartUtils.drawLineSerie(canvas, xAxis, todayTimeIndexes, yAxes[0], todayCloses, todayRange, priceLinePaint);
        }

        // Pixel y of the zero line, truncated to int; bars grow up or down from it.
        int showLineIndex = (int) (area.bottom(DIFF_AREA_INDEX) - (area.bottom(DIFF_AREA_INDEX) -  area.top(DIFF_AREA_INDEX)) / 2f);

        double[] autoRange = new double[]{Double.NaN, Double.NaN};
        if(diffIndexes != null && diffValues != null){
            int size = diffIndexes.size();
            int[] diffRange = computeValueIndexRange(diffValues);
            autoRange = ChartUtils.findRange(diffRange[0], diffRange[1], diffValues, null);
            // The difference scale is made symmetric about zero using the larger magnitude, so
            // -0.8 to 1.5 becomes -1.5 to 1.5 and zero stays at the panel middle where
            // showLineIndex lies. If only one end is defined, the scale becomes plus and minus its
            // magnitude.
            if (autoRange == null) {
                autoRange = new double[] { Double.NaN, Double.NaN };
            }else if (Double.isNaN(autoRange[0]) && Double.isNaN(autoRange[1])) {
                // no values: range stays undefined
            }else if(Double.isNaN(autoRange[0])){
                autoRange[1] = Math.abs(autoRange[1]);
                autoRange[0] = - autoRange[1];
            }else if(Double.isNaN(autoRange[1])){
                autoRange[1] = Math.abs(autoRange[0]);
                autoRange[0] = - autoRange[1];
            }else{
                if (Math.abs(autoRange[0]) > Math.abs(autoRange[1]) ){
                    autoRange[1] = Math.abs(autoRange[0]);
                    autoRange[0] = -Math.abs(autoRange[0]);
                }else{
                    autoRange[1] = Math.abs(autoRange[1]);
                    autoRange[0] = -Math.abs(autoRange[1]);
                }
            }

            //draw diff series
            Rect rect = null;
            int xValue = 0;
            int yValue = 0;
            int times = 0;
            // half bar width: 1/24 of the pixel distance between the first two ticks
            if(tickIndexes != null && tickIndexes.size() >= 2){
                int time1 = timeModel.getModelOrder(tickIndexes.get(0) * 100);
                int time2 = timeModel.getModelOrder(tickIndexes.get(1) * 100);
                float x1 = (float) xAxis.toPixel(time1);
                float x2 = (float) xAxis.toPixel(time2);
                float v = Math.abs(x1 - x2);
                // Ticks 120 pixels apart give times 5 and bars 10 pixels wide. With fewer than two
                // ticks, times stays 0 and every bar has zero width.
                times = (int) (v / 24f);
            }

            // Set before the loop so each toPixel call uses this draw's range.
            yAxes[1].setValueRange(autoRange[0], autoRange[1]);

            for(int i = 0 ;i < size ;i++){
                xValue = (int) xAxis.toPixel(diffIndexes.get(i));
                // Entries are cast to Double, as initChartData stores them; diffIndexes and
                // diffValues must have the same length.
                double value = (Double) diffValues.get(i);
                yValue = (int) yAxes[1].toPixel(value);
                rect = new Rect();
                // A positive difference fills with riseColor from the value's y down to the zero
                // line, and a negative one fills with fallColor from the zero line down to the
                // value's y; a zero difference leaves the Rect empty.
                if(value > 0){
                    barPaint.setColor(riseColor);
                    rect.set(xValue - times, yValue, xValue + times, showLineIndex);
                }else if(value < 0){
                    barPaint.setColor(fallColor);
                    rect.set(xValue - times, showLineIndex, xValue + times, yValue);
                }

                canvas.drawRect(rect, barPaint);
            }
        }

        // Scale labels at the top, the zero line and the bottom of the difference panel appear
        // only for a defined range whose ends differ.
        if (!Double.isNaN(autoRange[0]) && !Double.isNaN(autoRange[1])) {
            if (autoRange[0] != autoRange[1]) {
                canvas.drawText(formatValue(Double.valueOf(autoRange[1])), area.right(DIFF_AREA_INDEX) + 4, area.top(DIFF_AREA_INDEX), textPaint);
                canvas.drawText(formatValue(Integer.valueOf(0)), area.right(DIFF_AREA_INDEX) + 4, showLineIndex, textPaint);
                canvas.drawText(formatValue(Double.valueOf(autoRange[0])), area.right(DIFF_AREA_INDEX) + 4, area.bottom(DIFF_AREA_INDEX), textPaint);
            }
        }
    }

    /**
     * With no format set, null becomes an empty string and other numbers use toString; otherwise
     * the number is formatted as a double.
     */
    public final String formatValue(Number value) {
        if (valueFormat == null) {
            return (value == null ? "" : value.toString());
        } else {
            return valueFormat.format(value == null ? null : value.doubleValue());
        }
    }

    @Override
    public int getOpacity() {

        return PixelFormat.UNKNOWN;
    }

    /**
     * Alpha and color filters are ignored; the paints keep their own colors.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Rebuilds every series from the two data sets. setTradingTime must run first: it sets the x
     * range and trading ranges read here, and without trading ranges no difference entries are
     * produced. Index lists are cleared in place rather than replaced.
     */
    public void initChartData(ChartDataSet todayData, ChartDataSet referenceData) {
        todayTimeIndexes.clear();
        referenceTimeIndexes.clear();
        diffIndexes.clear();
        todayCloses = null;
        referenceCloses = null;
        ChartDataSet todayDataClone = null;
        ChartDataSet referenceDataClone = null;
        // The method works on the objects returned by clone(). If cloning throws, a warning is
        // logged and any side not yet cloned stays null, which is treated as having no data.
        try {
            if (todayData != null) {
                todayDataClone = todayData.clone();
            }
            if (referenceData != null) {
                referenceDataClone = referenceData.clone();
            }
        } catch (CloneNotSupportedException ex) {
            Logger2.w(ex, "initChartData failed");
        }
        if (todayDataClone != null && todayDataClone.size() > 0) {
            List<String> timeList = todayDataClone.getTimeList();
            if (this.nightMode) {

                final DateFormat df2 = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
                for(int i = 0 ; i < timeList.size() ;i ++){

                    String s = timeList.get(i);
                    if((s.length()> 4)) {
                        if ( TextUtils.isDigitsOnly(s)) {
                            String replace = s.substring(s.length() - 4, s.length());
                            // Times whose last four digits are at most 0600 are moved to hours 24
                            // to 30 of the previous day: the time is parsed as yyyyMMddHHmm,
                            // shifted back six hours, formatted again, and then 600 is added to
                            // the number. A time ending 0130 becomes the prior day's 1930, and
                            // adding 600 turns it into 2530, so after-midnight points follow the
                            // evening points in order.
                            if (Integer.valueOf(replace) <= 600) {
                                try {
                                    Date valueDate = StringUtil.getSimpleDateFormat("yyyyMMddHHmm").parse(timeList.get(i));
                                    long value = valueDate.getTime();
                                    Date date2a = new Date(value  - (6 * 60 * 60 * 1000L));
                                    String unixTime = df2.format(date2a);
                                    long unixNumber = Long.valueOf(unixTime);
                                    s = String.valueOf(10 * 60 + unixNumber);
                                    timeList.set(i, s);
                                } catch (ParseException e) {
                                    Logger2.w(e, "initChartData failed");
                                }
                            }
                        }
                    }
                }
                todayDataClone.setTimeList(timeList);
                // When the last two entries differ in their first eight characters, the date part,
                // the last record is removed from the clone; both entries must be longer than
                // eight characters for this check.
                if(timeList.size() > 1){
                    String timeValue = timeList.get(timeList.size() -2),
                            timeValue1 = timeList.get(timeList.size() -1);
                    if(timeValue1.length() > 8) {
                        if(timeValue.length() > 8) {
                            String s1 = timeValue.substring(0, 8);
                            String s2 = timeValue1.substring(0, 8);
                            if (!s1.equals(s2)) {
                                int needToRemoveIndex = timeList.size() - 1;
                                todayDataClone.remove(needToRemoveIndex);
                            }
                        }
                    }
                }

            }
            // Each time's last four characters are read as HHmm, with 0 used when parsing fails,
            // and mapped to an x order.
            int size = todayDataClone.size();
            for (int i = 0; i < size; i++) {
                String s = timeList.get(i);
                int orginTime = StringUtil.parseToInt(s.substring(s.length() - 4), 0);
                int time = timeModel.getModelOrder(orginTime);
                todayTimeIndexes.add(time);
            }
            todayCloses = todayDataClone.getCloseList();
        }
        List<Double> transformedList = null;

        double[] xRange1 = xAxis.getValueRange();
        if (this.nightMode) {
            //night session
            Number pc = getPreclose();
            if ( !Double.isNaN(pc.doubleValue())) {
                transformedList = new ArrayList<Double>();
                for (int i = 0; i < todayTimeIndexes.size(); i++) {
                    transformedList.add((Double) pc.doubleValue());
                }
                referenceTimeIndexes.addAll(todayTimeIndexes);
                referenceCloses = (List<Double>) transformedList;
            }
        } else if (referenceDataClone != null
                && referenceDataClone.size() > 0) {
            List<String> timeList = referenceDataClone.getTimeList();
            int size = referenceDataClone.size();
            for (int i = 0; i < size; i++) {
                String s = timeList.get(i);
                // Unlike the today times, Integer.parseInt here throws on a non-numeric HHmm.
                int originTime = Integer.parseInt(s.substring(s.length() - 4));
                int time = timeModel.getModelOrder(originTime);
                referenceTimeIndexes.add(time);
            }
            referenceCloses = referenceDataClone.getCloseList();
        }
        List<Double> diffList = new ArrayList<Double>();
        if(this.xAxis != null){
            // -3 marks "no close seen yet". todayValue and referenceValue carry the last seen
            // close forward across orders where that side has no point.
            double todayValue = -3d,
                    referenceValue = -3d,
                    diffValue = 0.0d;
            // Orders 1 through range1 are visited, where range1 is the truncated x-axis span; with
            // setTradingTime's range of 0 to N, that is 1 to N. Orders outside every trading range
            // get no entry at all.
            int range1 = (int) (xRange1[1] - xRange1[0]);
            for (int i = 0; i < range1 + 0; i++) {
                double value = i + 1;
                if (!isInTradingRange((int)value)) {
                    continue;
                }
                if (!diffIndexes.contains((int)value)) {
                    diffIndexes.add((int)value);
                }
                // indexOf returns the first match, so when orders repeat, only the first close at
                // that order is used.
                int todayIndex = todayTimeIndexes.indexOf((int)value);
                int referenceIndex = referenceTimeIndexes.indexOf((int)value);
                boolean todayHit = todayIndex >= 0;
                boolean referenceHit = referenceIndex >= 0;
                // With both sides hit, the difference is direct. With only the reference hit, the
                // carried today close is used, or 0 if none has been seen or it is zero.
                if (todayHit && referenceHit) {
                    todayValue = (Double) todayCloses.get(todayIndex);
                    referenceValue = (Double) referenceCloses.get(referenceIndex);
                    diffValue = todayValue - referenceValue;
                } else if (todayHit == false && referenceHit == true) {
                    referenceValue = (Double) referenceCloses.get(referenceIndex);
                    if (todayValue != -3d && todayValue != 0.0){
                        diffValue = todayValue - referenceValue;
                    }else{
                        diffValue = 0;
                    }
                } else if (todayHit == true && referenceHit == false) {
                    todayValue = (Double) todayCloses.get(todayIndex);
                    if (referenceValue != -3d) {
                        if (referenceValue != 0.0) {
                            diffValue = todayValue - referenceValue;
                        }else{
                            diffValue = 0;
                        }
                    } else {
                        // If no reference has been seen in day mode, the previous close serves as
                        // the reference: today 101.5 with a previous close of 100 gives 1.5, and
                        // referenceValue keeps 100 for later orders. In night mode the difference
                        // is 0.
                        if(!this.nightMode){
                            referenceValue = getPreclose();
                            diffValue =  todayValue - referenceValue;
                        }else{
                            diffValue = 0;
                        }
                    }
                } else if (todayValue != -3d) {
                    if (referenceValue != -3d) {
                        boolean hasTodayValueAfterThisTime = hasValueAfter(
                                todayTimeIndexes, (int)value);
                        boolean hasReferenceValueAfterThisTime = hasValueAfter(
                                referenceTimeIndexes, (int)value);
                        boolean hasValue = hasTodayValueAfterThisTime
                                || hasReferenceValueAfterThisTime;
                        if (hasValue) {
                            if (todayValue != 0.0 && referenceValue != 0.0) {
                                diffValue = todayValue - referenceValue;
                            }else{
                                diffValue = 0;
                            }
                        }else{
                            diffValue = 0;
                        }
                    } else {
                        diffValue = 0;
                    }
                } else {
                    diffValue = 0;
                }
                // One difference per visited order, matching the entry added to diffIndexes above.
                diffList.add(diffValue);
            }
            this.diffValues = diffList;
        }

        dataLoaded = true;
    }

    /**
     * Returns the first and last list index to scan, limited by the rounded x-axis value range.
     */
    public final int[] computeValueIndexRange(List<? extends Number> source) {
        double[] xRange = xAxis.getValueRange();
        // With no list, the bounds are the x range widened by 1 below and 1.5 above, then
        // truncated: [0, 330] gives [-1, 331], which is clipped to [0, 330]. A list of 50 gives
        // [0, 49], and clipping by [0, 330] keeps [0, 49].
        int[] autoBound = new int[] { (int) (xRange[0] - 1), (int) (xRange[1] + 1.5) };
        if (source != null) {
            autoBound[0] = 0;
            autoBound[1] = source.size() - 1;
        }
        return new int[] { Math.max(autoBound[0], (int) Math.round(xRange[0])),
                Math.min(autoBound[1], (int) Math.round(xRange[1])) };
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Rect.equals(null) is false, so the first call always marks the layout dirty; draw reads
        // bounds, which only updateLayout sets.
        super.setBounds(left, top, right, bottom);
        this.layoutDirty = !getBounds().equals(this.bounds);
    }

    public final void initPaints() {
        area = new ChartUtils.PlotLayout(AREA_COUNT);
        timeModel = new ChartUtils.TradingTimeModel();
        xAxis = new ChartUtils.LinearScale();
        yAxes = new ChartUtils.LinearScale[] { new ChartUtils.LinearScale(), new ChartUtils.LinearScale() };
        todayTimeIndexes = new ArrayList<Integer>();
        referenceTimeIndexes = new ArrayList<Integer>();
        diffIndexes = new ArrayList<Integer>();

        // set attributes
        TypedArray typedAttributes = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {
                R.attr.com_talrotia_future_hsi, R.attr.com_talrotia_future_fhsi,
                R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_small_chart_border });
        // Theme attributes are read in order as the rise, fall, text and grid colors, each with a
        // fallback if unset; recycle releases the array after the reads.
        this.riseColor = typedAttributes.getColor(0, Color.BLUE);
        this.fallColor = typedAttributes.getColor(1, Color.RED);
        this.textColor = typedAttributes.getColor(2, Color.BLACK);
        this.gridColor = typedAttributes.getColor(3, Color.GRAY);
        typedAttributes.recycle();

        // All sizes scale by CommonUtils.getResize() and screenScale.
        float textSize = CommonUtils.getResize() * 11.5f * CommonUtils.screenScale;
        this.textPaint = ChartUtils.createTextPaint(this.textColor, true, textSize);
        this.textPaint.setStrokeWidth(1.7f * CommonUtils.getResize() * CommonUtils.screenScale);
        // Dashes run 8 on and 8 off, with a phase of 1.
        this.gridPaint = ChartUtils.createLinePaint(this.gridColor, false, new DashPathEffect(new float[]{8,8,8,8},1));
        this.gridPaint.setStrokeWidth(1.0f * CommonUtils.getResize() * CommonUtils.screenScale);
        this.axisPaint = ChartUtils.createFillPaint(this.textColor, true);
        // Today's line uses the fall color and the reference line uses the rise color.
        this.priceLinePaint = ChartUtils.createFillPaint(this.fallColor, true);
        this.priceLinePaint.setStrokeWidth(1.5f * CommonUtils.getResize() * CommonUtils.screenScale);
        this.riseLinePaint = ChartUtils.createFillPaint(this.riseColor, true);
        this.riseLinePaint.setStrokeWidth(1.5f * CommonUtils.getResize() * CommonUtils.screenScale);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Linear scan that is true as soon as any order exceeds time, so the list need not be sorted.
     */
    public final boolean hasValueAfter(List<Integer> timeIndexes, int time) {

        int size = timeIndexes.size();
        for (int i = 0; i < size; i++) {
            if (timeIndexes.get(i) > time) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a height of 300 and a label height of 10, the gap is 24, the price bottom is (300 - 24 -
     * 4) / 3 * 2, truncated to 181, the difference panel runs from 205 to 298, and the price panel
     * keeps about two thirds of the usable height.
     */
    public final void updateLayout() {
        this.bounds = copyBounds();
        this.area.setTop(PRICE_AREA_INDEX, 0 + 2);
        this.area.setLeft(2);
        // The right edge leaves room for the value labels that are drawn at right + 4.
        this.area.setRight((int) (bounds.width() - FutureCodeHelper.getRigthDrawDataLength()));
        int bottom = bounds.height();
        final int RIGHT_BORDER = 2 * (2 + ChartUtils.strHeight(textPaint, premiumLabel));
        this.area.setBottom(PRICE_AREA_INDEX, (int) ((bottom - RIGHT_BORDER -4) / 3.0f * 2.0f));
        this.area.setTop(DIFF_AREA_INDEX, this.area.bottom(PRICE_AREA_INDEX) + RIGHT_BORDER);
        this.area.setBottom(DIFF_AREA_INDEX, bottom - 2);
        xAxis.setPixelRange(this.area.left(PRICE_AREA_INDEX), this.area.right(PRICE_AREA_INDEX));
        // Pixel ranges run from bottom to top, so larger values plot higher.
        yAxes[PRICE_AREA_INDEX].setPixelRange(this.area.bottom(PRICE_AREA_INDEX), this.area.top(PRICE_AREA_INDEX));
        yAxes[DIFF_AREA_INDEX].setPixelRange(this.area.bottom(DIFF_AREA_INDEX), this.area.top(DIFF_AREA_INDEX));

    }

    public void setDf(DecimalFormat df) {
        this.valueFormat = df;
    }

    public double getPreclose() {

        if (!TextUtils.isEmpty(preClose) && !preClose.equals("null")) {
            // Double.valueOf throws NumberFormatException for any other non-numeric text.
            double doubleValue = Double.valueOf(preClose);
            return doubleValue;
        } else {
            return Double.NaN;
        }
    }

    public void setPreClose(String preClose) {
        this.preClose = preClose;
    }

    public void setTradingTime(TradingSession session,
                        TradingSession referenceTradingSession) {
        this.tradingTime = session;
        this.referenceTradingTime = referenceTradingSession;
        int amOpen = 930, amClose = 1200, pmOpen = 1300, pmClose = 1600;
        // In day mode, or when either session is missing, or when the sessions overlap (session
        // opens no later than the reference closes), the two are merged to the earliest opens and
        // latest closes. For 915-1200/1300-1615 and 930-1200/1300-1600 this gives
        // 915-1200/1300-1615. Otherwise only the session is used, and the defaults stay when it is
        // null.
        if (!this.nightMode && (referenceTradingSession == null || session == null
                || FutureCodeHelper.parseToInt(session.getAmOpen()) <= FutureCodeHelper.parseToInt(referenceTradingSession.getPmClose()))) {
            TradingSession actualSession = mergeSessions(session,
                    referenceTradingSession);
            if (actualSession != null) {
                amOpen = FutureCodeHelper.parseToInt(actualSession.getAmOpen());
                amClose = FutureCodeHelper.parseToInt(actualSession.getAmClose());
                pmOpen = FutureCodeHelper.parseToInt(actualSession.getPmOpen());
                pmClose = FutureCodeHelper.parseToInt(actualSession.getPmClose());
            }
        } else {
            if (session != null) {
                amOpen = FutureCodeHelper.parseToInt(session.getAmOpen());
                amClose = FutureCodeHelper.parseToInt(session.getAmClose());
                pmOpen = FutureCodeHelper.parseToInt(session.getPmOpen());
                pmClose = FutureCodeHelper.parseToInt(session.getPmClose());
            }
        }
        // The time model is configured before tick hours and the x range are derived, because
        // getModelEndOrder and getModelOrder read it.
        timeModel.setTimeInfo(5, amOpen, amClose, pmOpen,
                pmClose);
        // When the afternoon opens at the morning close, the day becomes one continuous range.
        int[][] timeRanges = pmOpen == amClose ? new int[][]{{amOpen, pmClose}} : new int[][]{{amOpen, amClose}, {pmOpen, pmClose}};
        tickIndexes = ChartUtils.TradingTimeModel.getTickUnitForMiniChart(timeRanges);
        xAxis.setValueRange(0.0, timeModel.getModelEndOrder());

        // Ranges are built as HHmm pairs and then converted in place to x orders, so
        // isInTradingRange compares orders, not clock times.
        int[][] trading = buildRanges(session, referenceTradingSession);
        this.tradingRanges = trading;
        if (trading != null) {
            for (int i = 0; i < trading.length; i++) {
                int[] unit2 = trading[i];
                for (int j = 0; j < unit2.length; j++) {
                    unit2[j] = timeModel.getModelOrder(unit2[j]);
                }
            }
        }

    }

    /**
     * Returns HHmm pairs, not yet converted. A null session gives null, which leaves
     * isInTradingRange false for every order.
     */
    public final int[][] buildRanges(TradingSession session,
                                TradingSession tSession) {
        if (session == null) {
            return null;
        } else {
            if (tSession != null && FutureCodeHelper.parseToInt(session.getAmOpen()) <= FutureCodeHelper.parseToInt(tSession.getPmClose())) {
                int cAmOpen = pickTime(session.getAmOpen(),
                        tSession.getAmOpen(), false),
                        cAmClose = pickTime(session.getAmClose(),
                                tSession.getAmClose(), true),
                        cPMOpen = pickTime(session.getPmOpen(),
                                tSession.getPmOpen(), false),
                        cPmClose = pickTime(session.getPmClose(),
                                tSession.getPmClose(), true);
                if (cAmClose == cPMOpen) {
                    return new int[][]{{cAmOpen, cPmClose}};
                } else {
                    return new int[][]{{cAmOpen, cAmClose},
                            {cPMOpen, cPmClose}};

                }

            } else {
                int amOpen = FutureCodeHelper.parseToInt(session.getAmOpen()),
                        pmClose = FutureCodeHelper.parseToInt(session.getPmClose());
                if (session.getAmClose() == session.getPmOpen()) {
                    return new int[][]{{amOpen, pmClose}};
                } else {
                    return new int[][]{{amOpen, FutureCodeHelper.parseToInt(session.getAmClose())},
                            {FutureCodeHelper.parseToInt(session.getPmOpen()), pmClose}};
                }
            }

        }
    }

    /**
     * When either session is null, the other is returned unchanged; otherwise a new session holds
     * the earliest opens and latest closes as strings.
     */
    public final TradingSession mergeSessions(
            TradingSession session, TradingSession referenceSession) {
        if (session == null) {
            return referenceSession;
        }
        if (referenceSession == null) {
            return session;
        }
        TradingSession mergedSession = new TradingSession();
        int amOpen = pickTime(session.getAmOpen(),
                referenceSession.getAmOpen(), false),
                amClose = pickTime(session.getAmClose(),
                        referenceSession.getAmClose(), true),
                pmOpen = pickTime(session.getPmOpen(),
                        referenceSession.getPmOpen(), false),
                pmClose = pickTime(session.getPmClose(),
                        referenceSession.getPmClose(), true);

        mergedSession.setAmOpen(amOpen+"");
        mergedSession.setAmClose(amClose+"");
        mergedSession.setPmOpen(pmOpen+"");
        mergedSession.setPmClose(pmClose+"");
        return mergedSession;
    }

    /**
     * picekLatest true keeps the larger time and false keeps the smaller, so pickTime("930",
     * "915", false) gives 915.
     */
    public final int pickTime(String t0, String t1, boolean picekLatest) {
        boolean useFirst;
        int time0 = FutureCodeHelper.parseToInt(t0),
                time1 = FutureCodeHelper.parseToInt(t1);
        // an unparsable time (-1) on either side gives -1
        if (time0 == -1) {
            useFirst = true;
        } else if (time1 == -1) {
            useFirst = false;
        } else {
            useFirst = picekLatest ? time0 > time1 : time0 < time1;
        }
        return useFirst ? time0 : time1;
    }

    /**
     * Should be called before setTradingTime and initChartData, since both read nightMode and draw
     * reads it as well.
     */
    public void setNightCode(boolean nightModeValue) {
        this.nightMode = nightModeValue;
    }
}
