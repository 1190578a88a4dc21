/*
 * Draws a two-panel intraday mini chart: the upper panel plots the current close line against the
 * previous session's line (or, in night mode, a flat previous-close level), and the lower panel
 * draws bars of their difference per time slot around a zero line. setTradingTime builds the time
 * model, x-axis range and trading ranges that map HHmm times to x positions. initChartData turns
 * the candle series into x positions, prices and changes. draw lays out the panels when bounds
 * changed, derives the y ranges and paints everything. setNightCode must precede setTradingTime
 * and initChartData, which both branch on it, and setBounds must precede draw.
 */
package app.chart;

import app.chart2.CandleSeries;
import app.future.FutureUtils;
import app.futures.cache.TradingTime;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.ChartPaintUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import logging.Logger;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiniChartDrawable extends Drawable {

    /**
     * Passed to the time model as its interval when setTradingTime configures it.
     */
    private static final int tickInterval = 5;

    /**
     * Multiplier that turns a whole hour from tickUnits into an HHmm value before it is mapped to
     * a model order, e.g. hour 13 becomes 1300.
     */
    private static final int pointCount = 100;

    /**
     * Only assigned in setTradingTime; the axis and ranges are rebuilt from the arguments there,
     * not read back from these fields.
     */
    private TradingTime tradingTime;

    private TradingTime previousTradingTime;

    private boolean nightMode    = false;
    /**
     * Read from resources when the drawable is constructed, so the application context must
     * already be set; the same text also sizes the gap between the panels in layoutBounds.
     */
    private String  premiumLabel = CommonUtils.context.getResources().getString(R.string.com_talrotia_future_prem);

    /**
     * Two plot areas: index 0 is the price panel, index 1 the change-bar panel below it.
     */
    protected ChartPaintUtil.PlotBounds layout;

    private ChartPaintUtil.TimeSegmentModel timeModel;

    /**
     * Value range runs from 0 to the time model's end order, set in setTradingTime; initChartData
     * and computeIndexRange read it.
     */
    public ChartPaintUtil.LinearAxis xAxis;

    /**
     * Axis 0 scales close prices for the upper panel, axis 1 scales change values for the lower
     * panel; draw and drawSeries reset their value ranges on each paint.
     */
    public ChartPaintUtil.LinearAxis yAxes[];

    /**
     * Hours at which vertical grid lines and labels are drawn; hours at or past 24 belong to the
     * night part of a session.
     */
    private List<Integer> tickUnits;

    /**
     * Model orders parallel to closePrices, index for index.
     */
    private List<Integer> closeXs;

    private List<? extends Number> closePrices;

    /**
     * Model orders parallel to previousClosePrices; in night mode a copy of closeXs.
     */
    private List<Integer> previousCloseXs;

    private List<? extends Number> previousClosePrices;

    /**
     * One entry per trading-range slot visited by initChartData, parallel to changes.
     */
    private List<Integer> changeXs;

    private List<? extends Number> changes;

    /**
     * Pairs of [start, end] in model orders after setTradingTime converts them; null when no
     * current trading time was given.
     */
    private int[][] tradingRanges;

    /**
     * Optional; when null, values are printed with toString.
     */
    private DecimalFormat priceFormat;

    /**
     * Raw previous-close text; parsed on demand by getPreclose.
     */
    private String preClose;

    // 用來辨別是第幾個y軸
    private final int zeroIndex = 0;
    private final int oneIndex  = 1;
    private final int twoIndex  = 2;

    private final int twoIndexAlt = 2;

    // 總體的顏色
    int riseColor;
    int fallColor;
    int textColor;
    int borderColor;

    private Paint textPaint;
    private Paint gridPaint;
    private Paint axisPaint;
    private Paint currentLinePaint;
    private Paint previousLinePaint;
    private Paint barPaint;

    /**
     * Number of dashed horizontal lines in the price panel; the panel is split into gridRows + 1
     * equal bands.
     */
    int gridRows  = 2;
    /**
     * Copy of the bounds used for the last layout; null until the first layoutBounds.
     */
    Rect bounds;
    boolean boundsChanged;
    boolean dataReady = false;

    /**
     * Paints, axes and lists are all created here, so every other method can assume they are
     * non-null.
     */
    public MiniChartDrawable() {
        initPaints();
    }

    /**
     * Lower bound exclusive, upper inclusive: for a range [10, 40], slot 10 is outside and slots
     * 11 through 40 are inside. Returns false for all slots when no ranges exist, which leaves the
     * change panel without bars.
     */
    private boolean isInTradingRange(int serIndex) {
        if (tradingRanges != null) {
            for (int i = 0; i < tradingRanges.length; i++) {
                int[] range = tradingRanges[i];
                if (serIndex > range[0] && serIndex <= range[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses both HHmm strings and returns the larger (pickMax) or smaller one, e.g. "930" and
     * "915" with pickMax false give 915. A value of -1 from normalTime is returned as is; an alt
     * of -1 makes normalTime win; on a tie alt is returned, which is the same number.
     */
    private int pickTime(String normalTime, String altTime, boolean pickMax) {
        int normal = FutureUtils.parseToInt(normalTime);
        int alt = FutureUtils.parseToInt(altTime);

        if (normal == -1) {
            return normal;
        }

        if (alt == -1 || (pickMax ? normal <= alt : normal >= alt)) {
            return alt;
        }

        return normal;
    }

    /**
     * Outlines both panels with the dashed grid paint and writes the premium label just above the
     * lower panel.
     */
    private void drawFrame(Canvas canvas) {
        canvas.drawRect(layout.left(zeroIndex), layout.top(zeroIndex), layout.right(zeroIndex), layout.bottom(zeroIndex), gridPaint);
        canvas.drawRect(layout.left(oneIndex), layout.top(oneIndex), layout.right(oneIndex), layout.bottom(oneIndex), gridPaint);
        canvas.drawText(premiumLabel, layout.left(oneIndex), layout.top(oneIndex) -2, textPaint);
    }

    /**
     * closeRange and previousCloseRange are index ranges from computeIndexRange, limiting which
     * points of each list are drawn.
     */
    private void drawSeries(Canvas canvas, int closeRange[], int previousCloseRange[]) {

        // In night mode the previous series is replaced by a horizontal line at the previous
        // close, placed with the price panel's scale.
        if (nightMode) {
            float ypixel = yAxes[zeroIndex].toPixel(getPreclose());
            canvas.drawLine(layout.left(oneIndex), ypixel, layout.right(oneIndex), ypixel, previousLinePaint);
        }
        else if (previousCloseXs != null && previousClosePrices != null) {
            ChartPaintUtil.drawLineSerie(canvas, xAxis, previousCloseXs, yAxes[zeroIndex], previousClosePrices, previousCloseRange, previousLinePaint);
        }

        if (closeXs != null && closePrices != null) {
            ChartPaintUtil.drawLineSerie(canvas, xAxis, closeXs, yAxes[zeroIndex], closePrices, closeRange, currentLinePaint);
        }

        // Vertical midpoint of the lower panel; bars grow up or down from here, and
        // drawGridAndLabels draws the zero axis at the same height.
        int yAxisvalue = (int) (layout.bottom(oneIndex) - (layout.bottom(oneIndex) - layout.top(oneIndex)) / 2f);
        // Stays NaN when there are no changes, which also suppresses the value labels at the end.
        double plotRange[] = new double[] {
                Double.NaN, Double.NaN
        };

        if (changeXs != null && changes != null) {
            int changeCount = changeXs.size();

            int changeRange[] = computeIndexRange(changes);

            // Makes the range symmetric around zero so that zero falls on the panel's midpoint:
            // e.g. a found range of [-3, 5] becomes [-5, 5], and [-8, 2] becomes [-8, 8]. A single
            // missing bound is mirrored from the other.
            plotRange = ChartPaintUtil.findRange(changeRange[zeroIndex], changeRange[oneIndex], changes, null);

            if (plotRange == null) {
                plotRange = new double[] {
                        Double.NaN, Double.NaN
                };
            }
            else if (Double.isNaN(plotRange[zeroIndex]) && Double.isNaN(plotRange[oneIndex])) {
                // keep range values as is
            }
            else if (Double.isNaN(plotRange[zeroIndex])) {
                plotRange[oneIndex] = Math.abs(plotRange[oneIndex]);
                plotRange[zeroIndex] = -plotRange[oneIndex];
            }
            else if (Double.isNaN(plotRange[oneIndex])) {
                plotRange[oneIndex] = Math.abs(plotRange[zeroIndex]);
                plotRange[zeroIndex] = -plotRange[oneIndex];
            }
            else if (Math.abs(plotRange[zeroIndex]) > Math.abs(plotRange[oneIndex])) {
                plotRange[oneIndex] = Math.abs(plotRange[zeroIndex]);
                plotRange[zeroIndex] = -plotRange[oneIndex];
            }
            else {
                plotRange[oneIndex] = Math.abs(plotRange[oneIndex]);
                plotRange[zeroIndex] = -plotRange[oneIndex];
            }

            int barWidth = 0;
            // Half the bar width is one twenty-fourth of the pixel gap between the first two tick
            // hours; with fewer than two ticks it stays 0, giving zero-width bars.
            if (tickUnits != null && tickUnits.size() >= 2) {

                barWidth = (int) (Math.abs(xAxis.toPixel(timeModel.getModelOrder(tickUnits.get(0) * pointCount)) - xAxis.toPixel(timeModel.getModelOrder(tickUnits.get(1) * pointCount))) / 24f);

            }

            yAxes[oneIndex].setValueRange(plotRange[zeroIndex], plotRange[oneIndex]);
            for (int i = 0; i < changeCount; i++) {
                int xpixel = (int) xAxis.toPixel(changeXs.get(i));
                // The cast holds because initChartData always fills changes with Double values.
                double value = (Double) changes.get(i);
                int ypixel = (int) yAxes[oneIndex].toPixel(value);

                // A change of exactly 0 leaves the Rect empty, so nothing visible is drawn for it.
                Rect rect = new Rect();
                if (value > 0) {
                    barPaint.setColor(riseColor);
                    rect.set(xpixel - barWidth, ypixel, xpixel + barWidth, yAxisvalue);
                }
                else if (value < 0) {
                    barPaint.setColor(fallColor);
                    rect.set(xpixel - barWidth, yAxisvalue, xpixel + barWidth, ypixel);
                }

                canvas.drawRect(rect, barPaint);
            }

        }

        // Labels max, zero and min to the right of the lower panel, skipped when the range is
        // unknown or flat.
        if (!Double.isNaN(plotRange[zeroIndex]) && !Double.isNaN(plotRange[oneIndex]) && plotRange[zeroIndex] != plotRange[oneIndex]) {
            canvas.drawText(formatValue(plotRange[oneIndex]), layout.right(oneIndex) + 4, layout.top(oneIndex), textPaint);
            canvas.drawText(formatValue(0), layout.right(oneIndex) + 4, yAxisvalue, textPaint);
            canvas.drawText(formatValue(plotRange[zeroIndex]), layout.right(oneIndex) + 4, layout.bottom(oneIndex), textPaint);
        }

    }

    /**
     * Splits the price panel into gridRows + 1 equal bands, draws a dashed line at each inner
     * boundary labelled with the price there, adds price labels at the top and bottom edges, draws
     * the zero axis in the lower panel and draws a vertical grid line and hour label for each tick
     * hour.
     */
    private void drawGridAndLabels(Canvas canvas) {

        float rowSpace = layout.bottom(zeroIndex) - layout.top(zeroIndex);
        float yGridSpace = rowSpace / (gridRows+1);
        // Height of a sample numeric string, used to centre labels vertically on their grid lines.
        float rowHeight = ChartPaintUtil.strHeight(textPaint, "234.900");

        float plotRight = 0;
        float xpixel = 0;

        for (int i = 0; i < gridRows; i++) {
            float plotLeft = layout.left(zeroIndex);
            float plotTop = layout.top(zeroIndex);
            float ypixel = plotTop + (i + 1) * yGridSpace;
            plotRight = layout.right(zeroIndex);

            Path path = new Path();
            // 画图表上面的横线
            path.moveTo(plotLeft, ypixel);
            path.lineTo(plotRight, ypixel);

            canvas.drawPath(path, gridPaint);

            Number value = yAxes[zeroIndex].toValue(ypixel);
            // Shifts the baseline down by half the text height so the label is centred on its
            // line.
            ypixel += rowHeight / 2;
            xpixel = plotRight + 4;

            if (value != null && !Double.isNaN(value.doubleValue())) {
                canvas.drawText(formatValue(value), xpixel, ypixel, textPaint);
            }
        }

        // The top and bottom labels reuse xpixel from the loop above, so they rely on gridRows
        // being at least 1; the top label is pushed down by one text height to stay inside the
        // panel.
        float ypixel = layout.top(zeroIndex) + rowHeight;

        Number value = yAxes[zeroIndex].toValue(layout.top(zeroIndex));
        if (value != null && !Double.isNaN(value.doubleValue())) {
            canvas.drawText(formatValue(value), xpixel, ypixel, textPaint);
        }

        value = yAxes[zeroIndex].toValue(layout.bottom(zeroIndex));
        ypixel = layout.bottom(zeroIndex);
        if (value != null && !Double.isNaN(value.doubleValue())) {
            canvas.drawText(formatValue(value), xpixel, ypixel, textPaint);
        }

        float plotLeft = layout.left(oneIndex);
        // Zero line for the change bars, at the lower panel's vertical midpoint.
        ypixel = layout.bottom(oneIndex) - (layout.bottom(oneIndex) - layout.top(oneIndex)) / 2;
        canvas.drawLine(plotLeft, ypixel, layout.right(oneIndex), ypixel, axisPaint);

        if (tickUnits != null) {
            for (int i = 0; i < tickUnits.size(); i++) {
                int unit = tickUnits.get(i);
                int order = timeModel.getModelOrder(unit * pointCount);

                xpixel = xAxis.toPixel(order);
                float plotTop = layout.top(zeroIndex);
                ypixel = layout.bottom(zeroIndex);
                float yCloseTop = layout.top(oneIndex);
                float yCloseBottom = layout.bottom(oneIndex);

                Path path = new Path();
                path.moveTo(xpixel, plotTop);
                path.lineTo(xpixel, ypixel);
                path.moveTo(xpixel, yCloseTop);
                path.lineTo(xpixel, yCloseBottom);

                canvas.drawPath(path, gridPaint);

                // Night hours past midnight are stored as 24 and up, so 25 is shown as 01 after
                // the leading zero is added.
                int tickHour = unit >= 24 ? unit - 24 : unit;
                String tickLabel = tickHour + "";

                if (tickLabel.length() == 1) {
                    tickLabel = "0" + tickLabel;
                }
                float textWidth = ChartPaintUtil.strWidth(textPaint, tickLabel);
                float xStart = xpixel;
                // Labels are centred on their tick, except that the one at the left edge starts at
                // the tick and the one at the right edge ends at it, keeping both inside the plot.
                if (xpixel != layout.left(zeroIndex)) {
                    if (xpixel != layout.right(zeroIndex)) {
                        xStart -= textWidth / 2;
                    }
                    else {
                        xStart -= textWidth;
                    }
                }
                canvas.drawText(tickLabel, xStart, ypixel + ChartPaintUtil.strHeight(textPaint, tickLabel) + 4, textPaint);
            }

        }
    }

    /**
     * 格式化 value
     */
    private String formatValue(Number value) {
        if (priceFormat == null) {
            if (value == null) {
                return "";
            }
            else {
                return value.toString();
            }
        }
        else {
            // With a formatter set, the value is widened to a Double before formatting.
            Double dv = value == null ? null : value.doubleValue();
            return priceFormat.format(dv);
        }
    }

    /**
     * Returns NaN when preClose is empty or the literal text "null"; any other text is parsed as a
     * double.
     */
    public double getPreclose() {
        if (TextUtils.isEmpty(preClose) || preClose.equals("null"))
            return Double.NaN;
        return Double.valueOf(preClose);
    }

    /**
     * 初始化数据
     * 
     */
    public void initChartData(CandleSeries candleSeries, CandleSeries prevCandleSeries) {
        // Clears the x lists and drops the price lists so stale data from an earlier call cannot
        // mix with the new series; setTradingTime must already have configured timeModel, xAxis
        // and tradingRanges.
        closeXs.clear();
        previousCloseXs.clear();
        changeXs.clear();
        closePrices = null;
        previousClosePrices = null;

        CandleSeries currCandle = null;
        // The series are cloned because night-mode processing below rewrites times and removes the
        // last candle. If either clone fails the previous series is dropped, and the current one
        // stays null if its own clone failed.
        try {
            if (candleSeries != null) {
                currCandle = candleSeries.clone();
            }
            if (prevCandleSeries != null) {
                prevCandleSeries = prevCandleSeries.clone();
            }
        }
        catch (CloneNotSupportedException e) {
            prevCandleSeries = null;
            Logger.w(e, "initChartData failed");
        }

        if (currCandle != null && currCandle.size() > 0) {
            List<String> closeTimes = currCandle.getTimeList();
            // Night sessions cross midnight. A time at or before 0600 is moved back six hours,
            // which lands on the previous day, and then 600 is added to the number. For example,
            // 0130 becomes 1930 of the previous day and then 2530, so after-midnight times sort
            // after evening ones and map to hours 24 and up.
            if (nightMode) {
                DateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");

                for (int i = 0; i < closeTimes.size(); i++) {
                    String closeTime = closeTimes.get(i);
                    if (closeTime.length() > 4 && TextUtils.isDigitsOnly(closeTime)) {
                        String hourMinute = closeTime.substring(closeTime.length() - 4, closeTime.length());

                        int time = Integer.valueOf(hourMinute);
                        if (time <= 600) {
                            long longTime;
                            try {
                                Date yesDate = StringUtil.getSimpleDateFormat("yyyyMMddHHmm").parse(closeTime);
                                yesDate = new Date(yesDate.getTime() - 6 * 60 * 60 * 1000);
                                longTime = Long.valueOf(sdf.format(yesDate));
                                closeTimes.set(i, String.valueOf(longTime + 10 * 60));
                            }
                            catch (ParseException e) {
                                Logger.w(e, "initChartData failed");
                            }
                        }

                    }
                }

                currCandle.setTimeList(closeTimes);

                // If the last two candles fall on different calendar days after the shift, the
                // final candle is dropped.
                if (closeTimes.size() > 1) {
                    String time0 = closeTimes.get(closeTimes.size() - 2);
                    String time1 = closeTimes.get(closeTimes.size() - 1);
                    if (time1.length() > 8 && time0.length() > 8) {
                        String yearMonthDay1 = time1.substring(0, 8);
                        String yearMonthDay0 = time0.substring(0, 8);
                        if (!yearMonthDay0.equals(yearMonthDay1)) {
                            currCandle.remove(closeTimes.size() - 1);
                        }
                    }
                }
            }

            int size = currCandle.size();

            // Only the last four digits (HHmm) of each time are used to find its model order.
            for (int i = 0; i < size; i++) {
                String time = closeTimes.get(i);
                int mm = StringUtil.parseToInt(time.substring(time.length() - 4), 0);
                int xValue = timeModel.getModelOrder(mm);
                closeXs.add(xValue);
            }

            closePrices = currCandle.getCloseList();
        }

        double xAxisRange[] = xAxis.getValueRange();

        // In night mode the previous series is a flat line at the previous close, one point for
        // each current point and at the same x positions; nothing is built when the previous close
        // is NaN.
        if (nightMode) {
            double preclose = getPreclose();
            if (!Double.isNaN(preclose)) {

                List<Double> list = new ArrayList<Double>();
                int listSize = closeXs.size();
                for (int i = 0; i < listSize; i++) {
                    list.add(preclose);
                }

                previousCloseXs.addAll(closeXs);
                previousClosePrices = list;
            }
        }
        else if (prevCandleSeries != null && prevCandleSeries.size() > 0) {
            List<String> previousTimes = prevCandleSeries.getTimeList();
            int previousSize = prevCandleSeries.size();
            for (int i = 0; i < previousSize; i++) {
                String time = previousTimes.get(i);
                // Previous-day times are parsed directly here, while current times above fall back
                // to 0 on a parse failure.
                int mm = Integer.parseInt(time.substring(time.length() - 4));
                int xValue = timeModel.getModelOrder(mm);
                previousCloseXs.add(xValue);
            }

            previousClosePrices = prevCandleSeries.getCloseList();
        }

        List<Double> changeData = new ArrayList<Double>();
        // last seen close values; -3 means none seen yet
        double currentClose = -3;
        double previousClose = -3;

        // Walks model orders 1 through the axis length, skipping slots outside the trading ranges,
        // and computes one change per slot. currentClose and previousClose carry the last seen
        // values forward across slots that lack a point, e.g. current 101 and previous 100 at the
        // same slot give 1.
        if (xAxis != null) {
            int sizeDiff = (int) (xAxisRange[oneIndex] - xAxisRange[zeroIndex]);
            for (int i = 0; i < sizeDiff; i++) {

                int currentIndex = i + 1;
                if (!isInTradingRange(currentIndex)) {
                    continue;
                }

                if (!changeXs.contains(currentIndex)) {
                    changeXs.add(currentIndex);
                }
                int closeIndex = closeXs.indexOf(currentIndex);
                int previousIndex = previousCloseXs.indexOf(currentIndex);

                boolean containsClose = closeIndex >= 0;
                boolean containsPreClose = previousIndex >= 0;

                double change;
                if (containsClose && containsPreClose) {
                    currentClose = (Double) closePrices.get(closeIndex);
                    previousClose = (Double) previousClosePrices.get(previousIndex);
                    change = currentClose - previousClose;
                }
                else if (!containsClose && containsPreClose) {
                    previousClose = (Double) previousClosePrices.get(previousIndex);

                    if (currentClose != -3 && currentClose != 0) {
                        change = currentClose - previousClose;
                    }
                    else {
                        change = 0;
                    }

                }
                else if (containsClose && !containsPreClose) {
                    currentClose = (Double) closePrices.get(closeIndex);

                    if (previousClose == -3) {
                        if (!nightMode) {
                            previousClose = getPreclose();
                            change = currentClose - previousClose;
                        }
                        else {
                            change = 0;
                        }
                    }
                    else {
                        change = previousClose != 0 ? currentClose - previousClose : 0;
                    }
                }
                else if (currentClose != -3 && previousClose != -3 && (hasValueAfter(closeXs, currentIndex) || hasValueAfter(previousCloseXs, currentIndex))) {
                    change = currentClose != 0 && previousClose != 0 ? currentClose - previousClose : 0;
                }
                else {
                    change = 0;
                }

                changeData.add(change);
            }

            changes = changeData;
        }

        // Set once every list has been rebuilt.
        dataReady = true;
    }

    /**
     * @param target
     *            position in time order
     */
    private boolean hasValueAfter(List<Integer> xValues, int target) {
        boolean found = false;
        int N = xValues.size();
        for (int i = 0; i < N; i++) {
            int x = xValues.get(i);
            if (x > target) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Splits the height so the price panel takes two thirds of what is left after the gap and
     * margins, and the change panel takes the rest. For a height of 300 and a label height of 18,
     * the gap is 40, the price panel ends at 170, the change panel starts at 210 and ends at 298.
     */
    private void layoutBounds() {
        bounds = copyBounds();

        layout.setTop(zeroIndex, 2);
        layout.setLeft(twoIndex);
        // Leaves a strip on the right for the value labels, which are drawn 4 pixels past the plot
        // edge.
        layout.setRight((int) (bounds.width() - FutureUtils.getRigthDrawDataLength()));
        int height = bounds.height();
        int customHeight = ChartPaintUtil.strHeight(textPaint, premiumLabel) + 2;
        int middleHeight = customHeight * 2; // reserve the space for middle
                                             // horizontal line text
        layout.setBottom(zeroIndex, (int) ((height - middleHeight - 4) / 3f * 2));
        layout.setTop(oneIndex, layout.bottom(zeroIndex) + middleHeight);
        layout.setBottom(oneIndex, height - 2);

        xAxis.setPixelRange(layout.left(zeroIndex), layout.right(zeroIndex));

        // Bottom pixel is passed first so that larger values map higher on screen.
        yAxes[zeroIndex].setPixelRange(layout.bottom(zeroIndex), layout.top(zeroIndex));

        yAxes[oneIndex].setPixelRange(layout.bottom(oneIndex), layout.top(oneIndex));

    }

    @Override
    public void draw(Canvas canvas) {

        if (boundsChanged) {
            layoutBounds();
        }

        // A zero-size drawable draws nothing.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        drawFrame(canvas);

        // Both series are drawn against the same price scale, so the y range is found over the
        // current prices and then widened by the previous prices.
        int closeRange[] = computeIndexRange(closePrices);
        int previousCloseRange[] = computeIndexRange(previousClosePrices);

        double range[] = ChartPaintUtil.findRange(closeRange[zeroIndex], closeRange[oneIndex], closePrices, null);

        range = ChartPaintUtil.findRange(previousCloseRange[zeroIndex], previousCloseRange[oneIndex],
                previousClosePrices, range);

        if (range == null) {
            range = new double[] {
                    Double.NaN, Double.NaN
            };
        }
        else if (Double.isNaN(range[zeroIndex]) && Double.isNaN(range[oneIndex])) {
            // keep range values as is
        }
        else if (Double.isNaN(range[zeroIndex])) {
            // 算出y轴最小值
            range[zeroIndex] = range[oneIndex] - Math.abs(range[oneIndex]) * (2. / 20);
        }
        else if (Double.isNaN(range[oneIndex])) {
            // 算出y轴最大值
            range[oneIndex] = range[zeroIndex] + Math.abs(range[zeroIndex]) * (2. / 20);
        }
        else {
            // Pads each end by 5% of the span, e.g. a range of 100 to 120 becomes 99 to 121.
            double span = Math.abs(range[oneIndex] - range[zeroIndex]);// y轴封顶高度
            double spacing = span * (1. / 20);

            range[zeroIndex] -= spacing;// y轴的最低端 值
            range[oneIndex] += spacing;// y轴最顶端 值
        }

        yAxes[zeroIndex].setValueRange(range[zeroIndex], range[oneIndex]);

        drawGridAndLabels(canvas);

        drawSeries(canvas, closeRange, previousCloseRange);
    }

    /**
     * Returns the first and last list indices to draw, clamped to the rounded axis value range.
     * Example: axis 0 to 60 and 80 prices give [0, 60]. With a null list the start is axis start -
     * 1 and the end axis end + 1.5, truncated, which the clamp brings back to [0, 60].
     */
    private int[] computeIndexRange(List<? extends Number> dataList) {
        double xAxisRange[] = xAxis.getValueRange();
        int range[] = new int[] {
                (int) (xAxisRange[zeroIndex] - 1), (int) (xAxisRange[oneIndex] + 1.5)
        };
        if (dataList != null) {
            range[zeroIndex] = 0;
            range[oneIndex] = dataList.size() - 1;
        }

        range[zeroIndex] = Math.max(range[zeroIndex], (int) Math.round(xAxisRange[zeroIndex]));
        range[oneIndex] = Math.min(range[oneIndex], (int) Math.round(xAxisRange[oneIndex]));

        return range;
    }

    private void initPaints() {

        // Two plot areas and two y axes, one for each panel.
        layout = new ChartPaintUtil.PlotBounds(2);
        timeModel = new ChartPaintUtil.TimeSegmentModel();
        xAxis = new ChartPaintUtil.LinearAxis();
        yAxes = new ChartPaintUtil.LinearAxis[] {
                new ChartPaintUtil.LinearAxis(), new ChartPaintUtil.LinearAxis()
        };

        closeXs = new ArrayList<Integer>();
        previousCloseXs = new ArrayList<Integer>();
        changeXs = new ArrayList<Integer>();

        // Colours come from the current activity's theme attributes, with fixed defaults when an
        // attribute is missing; the rise colour also draws the previous line and the fall colour
        // the current line.
        TypedArray colorArr = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {
                R.attr.com_talrotia_future_hsi, R.attr.com_talrotia_future_fhsi, R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_small_chart_border
        });
        riseColor = colorArr.getColor(0, Color.BLUE);
        fallColor = colorArr.getColor(1, Color.RED);
        textColor = colorArr.getColor(2, Color.BLACK);
        borderColor = colorArr.getColor(3, Color.GRAY);
        colorArr.recycle();

        textPaint = ChartPaintUtil.createTextPaint(textColor, true, CommonUtils.getResize() * 11.5f * CommonUtils.screenScale);
        textPaint.setStrokeWidth(CommonUtils.getResize() * 1.7f * CommonUtils.screenScale);
        // Dashed stroke, 8 pixels on and 8 off, shared by the grid lines and both panel frames.
        gridPaint = ChartPaintUtil.createLinePaint(borderColor, false, new DashPathEffect(new float[] {
                8, 8, 8, 8
        }, 1));
        gridPaint.setStrokeWidth(CommonUtils.getResize() * 1f * CommonUtils.screenScale);
        axisPaint = ChartPaintUtil.createFillPaint(textColor, true);
        currentLinePaint = ChartPaintUtil.createFillPaint(fallColor, true);
        currentLinePaint.setStrokeWidth(CommonUtils.getResize() * 1.5f * CommonUtils.screenScale);
        previousLinePaint = ChartPaintUtil.createFillPaint(riseColor, true);
        previousLinePaint.setStrokeWidth(CommonUtils.getResize() * 1.5f * CommonUtils.screenScale);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.FILL);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Compared against the copy made in the last layout, so draw relayouts only when the bounds
     * differ.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        boundsChanged = !getBounds().equals(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Opacity is reported as unknown.
        return PixelFormat.UNKNOWN;
    }

    public void setDf(DecimalFormat df) {
        priceFormat = df;
    }

    public void setNightCode(boolean nightCode) {
        this.nightMode = nightCode;
    }

    public void setPreClose(String pre) {
        preClose = pre;
    }

    /**
     * In day mode, when the current session opens at or before the previous one's close, the two
     * sessions are merged by taking the earliest opens and latest closes; otherwise the current
     * times are used, or the defaults when cur is null.
     */
    public void setTradingTime(TradingTime cur, TradingTime pre) {
        tradingTime = cur;
        previousTradingTime = pre;

        int amOpen = 930;
        int amClose = 1200;
        int pmOpen = 1300;
        int pmClose = 1600;

        if (!nightMode && pre != null && FutureUtils.parseToInt(cur.getAmOpen()) <= FutureUtils.parseToInt(pre.getPmClose())) {
            TradingTime time = mergeTradingTime(cur, pre);
            if (time != null) {
                amOpen = FutureUtils.parseToInt(time.getAmOpen());
                amClose = FutureUtils.parseToInt(time.getAmClose());
                pmOpen = FutureUtils.parseToInt(time.getPmOpen());
                pmClose = FutureUtils.parseToInt(time.getPmClose());
            }
        }
        else {
            if (cur != null) {
                amOpen = FutureUtils.parseToInt(cur.getAmOpen());
                amClose = FutureUtils.parseToInt(cur.getAmClose());
                pmOpen = FutureUtils.parseToInt(cur.getPmOpen());
                pmClose = FutureUtils.parseToInt(cur.getPmClose());
            }
        }

        timeModel.setTimeInfo(tickInterval, amOpen, amClose, pmOpen, pmClose);

        int[][] segments = null;
        // When the morning close equals the afternoon open the day is one continuous segment, so
        // tick hours are computed without a break.
        if (amClose == pmOpen) {
            segments = new int[][] {
                {
                        amOpen, pmClose
                }
            };
        }
        else {
            segments = new int[][] {
                    {
                            amOpen, amClose
                    }, {
                            pmOpen, pmClose
                    }
            };
        }

        tickUnits = ChartPaintUtil.TimeSegmentModel.getTickUnitForMiniChart(segments);
        // The x axis spans the whole time model, from order 0 to its end order.
        xAxis.setValueRange(0, timeModel.getModelEndOrder());

        // refresh the trading ranges
        tradingRanges = buildTradingRanges(cur, pre);
        // The ranges are built in HHmm and converted in place to model orders so isInTradingRange
        // can compare them with slot indices.
        if (tradingRanges != null) {
            for (int[] range : tradingRanges) {
                for (int i = 0; i < range.length; i++) {
                    range[i] = timeModel.getModelOrder(range[i]);
                }
            }
        }
    }

    /**
     * Returns whichever argument is non-null when one is null; otherwise builds a new TradingTime
     * whose each field takes the earliest open or latest close, stored as text, with -1 kept when
     * a time could not be parsed.
     */
    private TradingTime mergeTradingTime(TradingTime curTime, TradingTime preTime) {
        if (curTime == null) {
            return preTime;
        }
        else if (preTime == null) {
            return curTime;
        }
        else {

            TradingTime mergedTime = new TradingTime();

            int amOpen = pickTime(curTime.getAmOpen(), preTime.getAmOpen(), false); // pick
                                                                                    // min
            int amClose = pickTime(curTime.getAmClose(), preTime.getAmClose(), true); // pick
                                                                                      // max

            int pmOpen = pickTime(curTime.getPmOpen(), preTime.getPmOpen(), false); // pick
                                                                                    // min
            int pmClose = pickTime(curTime.getPmClose(), preTime.getPmClose(), true); // pick
                                                                                      // max

            mergedTime.setAmOpen("" + amOpen);
            mergedTime.setAmClose("" + amClose);
            mergedTime.setPmOpen("" + pmOpen);
            mergedTime.setPmClose("" + pmClose);

            return mergedTime;
        }
    }

    /**
     * Mirrors the choice in setTradingTime: current-session ranges when there is no previous
     * session or the current one opens after the previous close, merged ranges otherwise. A single
     * range is returned when the morning close meets the afternoon open, two ranges otherwise, and
     * null when curTime is null.
     */
    private int[][] buildTradingRanges(TradingTime curTime, TradingTime preTime) {
        int[][] mergedCache;

        if (curTime == null) {
            return null;
        }

        else if (preTime == null || FutureUtils.parseToInt(curTime.getAmOpen()) > FutureUtils.parseToInt(preTime.getPmClose())) {
            int amStart = FutureUtils.parseToInt(curTime.getAmOpen());
            int pmEnd = FutureUtils.parseToInt(curTime.getPmClose());

            if (curTime.getAmClose() == curTime.getPmOpen()) {
                mergedCache = new int[][] {
                    {
                            amStart, pmEnd
                    }
                };
            }
            else {
                mergedCache = new int[][] {
                        {
                                amStart, FutureUtils.parseToInt(curTime.getAmClose())
                        }, {
                                FutureUtils.parseToInt(curTime.getPmOpen()), pmEnd
                        }
                };
            }
        }
        else {
            int amStart = pickTime(curTime.getAmOpen(), preTime.getAmOpen(), false); // pick
                                                                                     // min
            int amEnd = pickTime(curTime.getAmClose(), preTime.getAmClose(), true); // pick
                                                                                    // max

            int pmStart = pickTime(curTime.getPmOpen(), preTime.getPmOpen(), false); // pick
                                                                                     // min
            int pmEnd = pickTime(curTime.getPmClose(), preTime.getPmClose(), true); // pick
                                                                                    // max

            if (amEnd == pmStart) {
                mergedCache = new int[][] {
                    {
                            amStart, pmEnd
                    }
                };
            }
            else {
                mergedCache = new int[][] {
                        {
                                amStart, amEnd
                        }, {
                                pmStart, pmEnd
                        }
                };
            }
        }

        return mergedCache;
    }
}
