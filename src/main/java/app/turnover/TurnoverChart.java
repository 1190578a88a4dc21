/*
 * Draws a stacked bar chart of up to three turnover series onto a canvas as a Drawable, and can
 * show a tooltip popup for the bar touched on an anchor view. Callers pass data through
 * setChartData and setNeedDrawBar, which only store it and mark it dirty. The next draw lays out
 * the plot if the bounds moved, rebuilds the cumulative sums, sets the y range from those sums,
 * and then paints the axes, the selection line and the bars. The plot area and the two axes are
 * shared state: layout fills them, and both drawing and the touch listener read them to convert
 * between pixels and bar indices. The constructor flag picks the quote or market layout, which
 * changes tick counts, label cutting and the order of tooltip rows.
 */
package app.turnover;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.ChartPaintUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TurnoverChartTooltipsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Drawable whose series all share one x slot per label, stacked by drawing cumulative sums from
 * the tallest down.
 */
public class TurnoverChart extends Drawable{
    /**
     * Number of series, taken from the length of the color array; loops over series data and over
     * the per-series arrays rely on it.
     */
    private int seriesCount = 0;
    private boolean quoteTurnover = true;/* default */

    private List<Double>[] series;
    private List<String> labels;
    /**
     * Per-index total of all series, enabled or not; when set, it fixes the visible index range to
     * 0 through its last index.
     */
    private List<? extends Number> totals;

    /**
     * Smallest single value and largest stacked total seen by setChartData; maxValue becomes the y
     * top only when autoRange is off.
     */
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;
    private boolean autoRange = true;
    /**
     * Number of x labels drawn; the market layout resets it to the label count so that every bar
     * is labelled.
     */
    private int tickCount = 3;

    /**
     * Bounds copied at the last layout; setBounds compares against them to decide whether
     * layoutPlot must run again.
     */
    private Rect chartBounds;
    private boolean boundsChanged;
    /**
     * Set when data or bar visibility changes, so that the next draw rebuilds the stacked sums.
     */
    private boolean dataDirty;

    private Paint gridPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint valuePaint;

    private List<Integer> xIndices;

    private String[] seriesNames;
    private int[] seriesColors;
    private boolean[] barEnabled;
    /**
     * stackedSums[i] holds, per index, the sum of enabled series 0 through i, so the last enabled
     * list gives the full stack height.
     */
    private List<? extends Number>[] stackedSums;
    private Paint[] barPaints;
    private boolean labelFirstBar = false;
    /**
     * Fraction of each bar's length and of the bar count that is drawn; at 1, bars are drawn in
     * full.
     */
    private float barRatio = 1;
    /**
     * 0 places the y value labels left of the plot; any other value places them right, with short
     * connector lines. Both layouts set 1.
     */
    private int axisMode = 0;
    /**
     * 3 draws x labels horizontally under their bars; other values draw them vertically along a
     * path.
     */
    private int labelLayout = 4;
    /**
     * Index of the bar picked by touch, or -1 when none is picked; the picked bar is marked by a
     * vertical line.
     */
    private int selectedIndex = -1;
    /**
     * Base spacing in pixels for ticks and label gaps, scaled by screen density and the resize
     * factor.
     */
    private int tickSize = (int) (CommonUtils.screenScale * 10 * CommonUtils.getResize());
    private ChartPaintUtil.PlotBounds plotArea;
    private ChartPaintUtil.LinearAxis xScale;
    private ChartPaintUtil.LinearAxis[] yScales;
    private TurnoverChartTooltipsView tooltipsView;
    private PopupWindow popup;
    private View anchorView;

    /**
     * The turnover chart holds data for multiple bar series, each visually distinguished by color.
     *
     * @param barColors one color per series; its length sets the number of series
     * @param _anchorView the view that receives touches and anchors the tooltip popup, may be {@code null}
     * @param _quoteTurnover true for the quote turnover layout, false for the market turnover layout
     */
    public TurnoverChart(int[] barColors, View _anchorView, boolean _quoteTurnover) {
        // With an anchor view, a popup holding the tooltip view is built and the view's touches
        // are routed to the chart's listener.
        anchorView = _anchorView;
        quoteTurnover = _quoteTurnover;
        if(_anchorView!=null) {

            popup = new PopupWindow();
            tooltipsView = (TurnoverChartTooltipsView) LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_turnover_tooltips_pop, null);
            tooltipsView.setQuoteTurnover(_quoteTurnover);
            popup.setContentView(tooltipsView);
            // A background drawable is set together with outside-touchable so that a touch outside
            // the popup can dismiss it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the selection and invalidating removes the selection line once the
                    // tooltip goes away.
                    selectedIndex = -1;
                    _anchorView.invalidate();
                }
            });
            //touching the chart shows the tooltips popup
            _anchorView.setOnTouchListener(new TurnoverTouchListener());

        }

        // Quote mode shows three x labels in horizontal text. Market mode labels every bar
        // vertically and prints a value above each stack. Series names follow series order 0 to 2.
        if (_quoteTurnover) {
            labelLayout = 3;
            axisMode = 1;
            tickCount = 3;
            seriesNames = new String[]{CommonUtils.getString(R.string.com_talrotia_trans_turnover_buy), CommonUtils.getString(R.string.com_talrotia_trans_turnover_sell), CommonUtils.getString(R.string.com_talrotia_trans_turnover_others)};
            labelFirstBar = false;
        } else {
            labelLayout = 4;
            axisMode = 1;
            seriesNames = new String[]{CommonUtils.getString(R.string.com_talrotia_market_turnover_chart_warrant), CommonUtils.getString(R.string.com_talrotia_market_turnover_chart_cbbc), CommonUtils.getString(R.string.com_talrotia_market_turnover_chart_stock)};
            labelFirstBar = true;
        }
        // Without colors, construction stops here and leaves the paints, axes and per-series
        // arrays unset, so such a chart cannot be drawn.
        if (barColors == null) return;
        this.seriesColors = barColors;
        this.seriesCount = barColors.length;
        this.barEnabled = new boolean[seriesCount];
        this.stackedSums = new List[seriesCount];
        this.barPaints = new Paint[seriesCount];
        // Every series starts visible, with its own fill paint.
        for (int i = 0; i < seriesCount; i++) {
            barPaints[i] = ChartPaintUtil.createFillPaint(barColors[i], false);
            barEnabled[i] = true;
        }
        initPaints();

        // A single plot is used; its edges are set in layoutPlot.
        plotArea = new ChartPaintUtil.PlotBounds(1);
        plotArea.setPlotCount(1);

        xScale = new ChartPaintUtil.LinearAxis();
        yScales = new ChartPaintUtil.LinearAxis[]{new ChartPaintUtil.LinearAxis()};
    }

    /**
     * Sets the y axis range. The lower end is pinned to 0 so that bars rise from the plot bottom.
     * With autoRange, the upper end comes from findRange over each stacked list within the given
     * index range; otherwise maxValue is the top.
     */
    private void updateValueRange(Canvas canvas, int[] visibleRange) {
        double[] valueRange = {Double.NaN, Double.NaN};
        if (autoRange) {
            if (stackedSums != null) {
                for (int i = 0; i < stackedSums.length; i++) {
                    ChartPaintUtil.findRange(visibleRange[0], visibleRange[1], stackedSums[i], valueRange);
                }
            }
            valueRange[0] = 0;
        } else {
            valueRange[0] = 0;
            valueRange[1] = maxValue;
        }
        yScales[0].setValueRange(valueRange[0], valueRange[1]);
    }



    /**
     * Draws the plot frame. When at least one series is enabled, it also draws the x ticks and
     * labels along the bottom and three dashed y grid lines with their values.
     */
    private void drawAxes(Canvas canvas, int[] rawRange) {
        for (int plotIndex = 0; plotIndex < plotArea.getPlotCount(); ++plotIndex) {
            canvas.drawRect(plotArea.left(plotIndex), plotArea.top(plotIndex), plotArea.right(plotIndex), plotArea.bottom(plotIndex), gridPaint);
        }
        boolean drawBar = barEnabled != null && xIndices != null && xIndices.size() >= 0;
        if (drawBar) {
            // The bar axes are drawn only if some series is enabled; with every series hidden,
            // just the frame remains.
            boolean anyEnabled = false;
            for (boolean isEnable : barEnabled) {
                anyEnabled = anyEnabled || isEnable;
            }
            drawBar = anyEnabled;
        }
        if (drawBar) {                                    //draw x,y axis
            int labelHeight = ChartPaintUtil.strHeight(textPaint, "12");

            plotArea.bottom(0);
            if (xIndices != null && xIndices.size() > 0) {                                               //draw tick marks between the bars
                if (!quoteTurnover) {
                    // In market mode, a short tick is drawn half a slot left of each bar centre,
                    // plus one past the last bar; barWidth is one slot width less a pixel.
                    float barWidth = Math.max(0, xScale.toPixel(1) - xScale.toPixel(0) - 1);
                    for (int i = 0; i <= xIndices.size(); i++) {
                        float x = (xScale.toPixel(i) - barWidth / 2);
                        canvas.drawLine(x, plotArea.bottom(0), x, plotArea.bottom(0) + tickSize / 2, gridPaint);
                    }
                }
                //x axis labels
                if (rawRange != null) {
                    // Tick labels are spaced evenly across the visible index span. With indices 0
                    // to 4 and tickCount 3, deltaLength is half the span, so labels land at
                    // indices 0, 2 and 4. Each pixel position is converted back to the nearest
                    // index and clipped to the last label.
                    float deltaLength = Math.abs(xScale.toPixel(rawRange[0]) - xScale.toPixel(rawRange[1])) / (tickCount - 1) * 1f;
                    for (int i = 0; i < tickCount; ++i) {
                        final float x = xScale.toPixel(0) + i * deltaLength;
                        int xIndex = Math.max(0, (int) Math.round(xScale.toValue(x).doubleValue()));
                        int xIndexClip = Math.min(xIndex, xIndices.size() - 1);
                        float mx = xScale.toPixel(xIndexClip);
                        String label = (labels != null) ? labels.get(xIndexClip) : null;
                        if (!TextUtils.isEmpty(label)) {
                            // Quote labels keep everything from character 5 on, and market labels
                            // keep characters 5 to 9, so labels must be at least that long.
                            label = quoteTurnover ? label.substring(5) : label.substring(5, 10);
                        }
                        int labelLengthX = ChartPaintUtil.strWidth(textPaint, label);
                        if (!TextUtils.isEmpty(label)) {
                            // Layout 3 centres the text under its bar and adds a tick in quote
                            // mode. Other layouts run the text upward along a vertical path whose
                            // length is the label width, starting below the tick gap.
                            if (labelLayout == 3) {
                                canvas.drawText(label, mx - labelLengthX / 2, plotArea.bottom(0) + tickSize + labelHeight, textPaint);
                                if (quoteTurnover) {
                                    canvas.drawLine(mx, plotArea.bottom(0), mx, plotArea.bottom(0) + tickSize / 2, gridPaint);
                                }
                            } else {
                                final float lx = labelHeight / 2 + mx;
                                Path path = new Path();
                                path.moveTo(lx, plotArea.bottom(0) + tickSize + labelLengthX);
                                path.lineTo(lx, plotArea.bottom(0) + tickSize);
                                path.close();
                                canvas.drawTextOnPath(label, path, 0, 0, textPaint);
                            }
                        }
                    }
                }
            }
            //y axis: dashed lines at the top, middle and bottom, each labelled with its value
            float syHalf = plotArea.top(0) + Math.abs(plotArea.top(0) - plotArea.bottom(0)) / 2;
            canvas.drawLine(plotArea.left(0), syHalf, plotArea.right(0), syHalf, linePaint);
            ChartPaintUtil.LinearAxis scaleAxis = yScales[0];
            // The top, middle and bottom edges of the plot each get a dashed line, labelled with
            // the y value the axis gives for that pixel.
            float[] tickArray = {plotArea.top(0), syHalf, plotArea.bottom(0)};
            for (int i = 0; i < tickArray.length; ++i) {
                float tick = tickArray[i];
                canvas.drawLine(plotArea.left(0), tick, plotArea.right(0), tick, linePaint);
                Number yVal = scaleAxis.toValue(tick);
                String valueLabel = quoteTurnover ? StringUtil.formatToKBM(yVal, 2, false) : StringUtil.formatToKBM(yVal, 2, false);
                float valueLabelX = plotArea.right(0) + tickSize;
                float valueLabelY;
                // The baseline of the top label is pushed one text height down so it sits inside
                // the plot. The bottom label sits on its line, and the middle one is shifted by
                // half a text height.
                if (i == 0) {
                    valueLabelY = labelHeight + tick;
                } else if (i == 2) {
                    valueLabelY = tick;
                } else {
                    valueLabelY = labelHeight / 2 + tick;
                }
                if (axisMode == 0) {                        //left side y axis
                    // For the left axis, the label is right-aligned against the plot and measured
                    // with one extra digit as padding.
                    int valueLabelWidth = ChartPaintUtil.strWidth(textPaint, valueLabel + "0");
                    valueLabelX = plotArea.left(0) - valueLabelWidth - 2;
                } else  {                                  //right y axis
                    // On the right, a short dash links the grid line across the gap to the label.
                    canvas.drawLine(plotArea.right(0), tick, valueLabelX - tickSize / 2, tick, linePaint);
                }
                canvas.drawText(valueLabel, valueLabelX, valueLabelY, textPaint);
            }

        }
    }

    /**
     * Draws a bar series.
     *
     * @param canvas     the canvas.
     * @param xScale     the x-axis scale.
     * @param xValues    the x values.
     * @param yScale     the y-axis scale.
     * @param yValues    the y values.
     * @param visibleRange the viewport extents.
     * @param labelFirstBar whether to draw the value above each bar.
     * @param paint      the paint.
     * @param <X>        X-value type.
     * @param <Y>        Y-value type.
     */
    private <X, Y> void drawBarSeries(Canvas canvas, ChartPaintUtil.LinearAxis xScale, List<? extends X> xValues,
                                      ChartPaintUtil.LinearAxis yScale, List<? extends Number> yValues, int[] visibleRange,
                                      boolean labelFirstBar, Paint paint) {
        // Each bar is centred on its index, spans 0.2 of a slot on either side, and runs from the
        // bottom edge up to the pixel for its value. For a 50-pixel slot, len is 49 * 0.2 = 9.8,
        // so the bar is about 19.6 pixels wide. Zero values draw no rectangle but may still be
        // labelled.
        if (yValues != null) {
            int zeroY = plotArea.bottom(0);
            for (int i = 0; i < yValues.size() * barRatio; ++i) {
                float mx = xScale.toPixel(i);
                float my = yScale.toPixel(yValues.get(i));
                // With barRatio below 1, the bar top moves toward the baseline in proportion.
                float barLength = zeroY - (zeroY - my) * barRatio;
                float len = Math.max(0, xScale.toPixel(1) - xScale.toPixel(0) - 1) * 0.2f;
                //only sum > 0 can draw bar
                if(yValues.get(i).doubleValue() !=0) {
                    canvas.drawRect(mx - len, barLength, mx + len, zeroY, paint);
                }
                //label the first bar
                if (labelFirstBar) {
                    // The value label is the stack value with no decimals, centred and raised half
                    // a tick above the bar top.
                    String label = StringUtil.formatToKBM(yValues.get(i), 0, false);
                    int labelLength = ChartPaintUtil.strWidth(valuePaint, label);
                    canvas.drawText(label, mx - labelLength / 2, barLength - tickSize / 2, valuePaint);
                }
            }
        }
    }

    /**
     * Draws the selection line first so that bars paint over it, then draws the enabled series
     * from last to first. Because later lists hold larger cumulative sums, the tallest stack is
     * drawn first and each shorter one covers its lower part, which leaves a visible band per
     * series.
     */
    private void drawSelectionAndBars(Canvas canvas, int[] visibleRange) {
        if (stackedSums != null) {
            if (selectedIndex != -1) {
                final float mx = xScale.toPixel(selectedIndex);
                canvas.drawLine(mx, plotArea.top(0), mx, plotArea.bottom(0), textPaint);
            }
            boolean firstLabelled = false;
            for (int i = seriesCount - 1; i >= 0; --i) {
                if (barEnabled != null && barEnabled[i]) {
                    // Only the first series drawn gets value labels, and its sums are the full
                    // stack, so each stack is labelled once with its total.
                    boolean labelFirstBarFlag = labelFirstBar && !firstLabelled;
                    if (labelFirstBarFlag) {
                        firstLabelled = true;
                    }
                    drawBarSeries(canvas, xScale, xIndices, yScales[0], stackedSums[i], visibleRange, labelFirstBarFlag, barPaints[i]);
                }
            }

        }
    }



    /**
     * Builds the four paints. Defaults come from color resources; in quote mode they are replaced
     * by the current activity's theme attributes, with -1 as the fallback where an attribute has
     * no color.
     */
    private void initPaints() {
        int emColor = CommonUtils.getColor(R.color.com_talrotia_index_inner_grid);
        int leColor = CommonUtils.getColor(R.color.com_talrotia_index_inner_grid);
        CommonUtils.getColor(R.color.com_talrotia_txt01);
        int tocolor = CommonUtils.getColor(R.color.com_talrotia_market_trans_xy_value_txt);

        if (quoteTurnover) {
            int[] attrs = new int[]{R.attr.com_talrotia_index_inner_grid,
                    R.attr.com_talrotia_index_inner_grid, R.attr.com_talrotia_txt01,
                    R.attr.com_talrotia_market_trans_xy_value_txt};
            TypedArray value = CommonUtils.currentActivity.obtainStyledAttributes(attrs);
            emColor = value.getColor(0, -1);
            leColor = value.getColor(1, -1);
            value.getColor(2, -1);
            tocolor = value.getColor(3, -1);
            // The TypedArray must be recycled after its colors are read.
            value.recycle();
        }

        // Grid lines are dashed, 5 pixels drawn and 2 skipped.
        linePaint = ChartPaintUtil.createLinePaint(leColor, false, new DashPathEffect(new float[]{5, 2}, 1));
        linePaint.setStrokeWidth(1);

        // Axis text is 10 units and bar value text 9 units, both scaled like tickSize.
        textPaint = ChartPaintUtil.createTextPaint(tocolor, true, 10 * CommonUtils.getResize() * CommonUtils.screenScale);
        valuePaint = ChartPaintUtil.createTextPaint(tocolor, true, 9 * CommonUtils.getResize() * CommonUtils.screenScale);


        gridPaint = ChartPaintUtil.createLinePaint(emColor, false, null);
    }

    /**
     * Rebuilds the x indices and the stacked bar sums.
     */
    private void buildStackedSums() {
        // Nothing is rebuilt without series, which leaves the earlier sums in place.
        if (series == null || series.length == 0) return;
        xIndices = new ArrayList<Integer>();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                xIndices.add(i);
            }
        }
        if(!quoteTurnover) {
            // The market layout labels every index.
            tickCount = xIndices.size();
        }

        // For each series i and index j, the sum adds the enabled series 0 through i. With values
        // 10, 20 and 5 at one index and all series enabled, the lists get 10, 30 and 35; hiding
        // series 1 gives 10, 10 and 15. Only three lists are created, and lower series must be at
        // least as long as higher ones.
        List<Double>[] stackeds = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};
        for (int i = 0; i < seriesCount; ++i) {
            for (int j = 0; j < series[i].size(); j++) {
                double sum = 0.0;
                for (int k = i; k >= 0; --k) {
                    if (barEnabled != null && barEnabled[k]) {
                        sum += series[k].get(j);
                    }
                }
                stackeds[i].add(sum);
            }
        }
        stackedSums = stackeds;
        // Index values run from -0.5 to size - 0.5, so each bar sits in the middle of a slot one
        // unit wide; with 5 labels, the range is -0.5 to 4.5.
        xScale.setValueRange(-0.5, xIndices.size() - 0.5);
    }

    /**
     * Resets margins, recalculates pixel range, and backs up the bounds of this drawable.
     *
     * @param canvas the canvas.
     */
    private void layoutPlot(Canvas canvas) {

        // The width of a sample number is reserved for y labels. The size of a sample date is
        // reserved for x labels: its height when labels run horizontally, its width when they run
        // vertically.
        int labelHeightXIndex = ChartPaintUtil.strWidth(textPaint, "0000.0000");

        int labelLengthX = labelLayout == 3 ? ChartPaintUtil.strHeight(textPaint, "20-12") : ChartPaintUtil.strWidth(textPaint, "20-12");

        chartBounds = copyBounds();
        int plotCount = 1;
        plotArea.setPlotCount(plotCount);
        // A third of the y label reserve is kept as a margin on the side without labels; in right
        // mode, the labelled side also reserves tickSize.
        if (axisMode == 0) {
            plotArea.setLeft(chartBounds.left + labelHeightXIndex);
            plotArea.setRight(chartBounds.right - 4 - labelHeightXIndex / 3);
        } else {
            plotArea.setLeft(chartBounds.left + 4 + labelHeightXIndex / 3);
            plotArea.setRight(chartBounds.right - labelHeightXIndex - tickSize);
        }
        plotArea.setTop(0, chartBounds.top + 2);
        // The bottom leaves room for the x labels, plus 6 pixels and one tickSize.
        plotArea.setBottom(0, chartBounds.bottom - labelLengthX - 6 - tickSize);
        int plotHeight = plotArea.bottom(0) - plotArea.top(0);
        // The top twentieth of the plot stays free above the highest bar, plus room for a value
        // label when stacks are labelled; for a 200-pixel plot, that is 10 pixels. The y axis runs
        // from the bottom edge up to that point, so larger values get smaller pixel coordinates.
        float marginAtTop = plotArea.top(0) + plotHeight / 20f;
        if (labelFirstBar) {
            marginAtTop += ChartPaintUtil.strHeight(valuePaint, "1B") + tickSize / 2;
        }
        yScales[0].setPixelRange(plotArea.bottom(0), marginAtTop);
        xScale.setPixelRange(plotArea.left(0), plotArea.right(0));
    }


    public void dismissPop() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // True on the first bounds, and whenever the bounds differ from those used at the last
        // layout.
        boundsChanged = !getBounds().equals(chartBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        drawChart(canvas);
    }

    protected void drawChart(Canvas canvas) {
        // Layout runs before anything reads chartBounds, so bounds must be set before the first
        // draw.
        if (boundsChanged) {
            layoutPlot(canvas);
        }

        if (chartBounds.width() <= 0 || chartBounds.height() <= 0) {
            return;
        }
        // Sums are rebuilt only here, so data set through the setters appears at the next draw.
        if (dataDirty) {
            buildStackedSums();
            dataDirty = false;
        }
        // draw
        double[] xRange = xScale.getValueRange();
        // By default, the visible indices extend past each end of the axis range; with totals set,
        // they are exactly 0 to the last total index.
        int[] visibleRange = {(int) (xRange[0] - 1), (int) (xRange[1] + 1.5)};
        if (totals != null) {
            visibleRange[0] = 0;
            visibleRange[1] = totals.size() - 1;
        }
        // The y range uses the indices nearest the axis ends, clipped to the visible ones. For an
        // axis range of -0.5 to 4.5 with 5 totals, Math.round gives 0 and 5, which are clipped to
        // 0 and 4.
        int[] rawDrawRange = new int[]{Math.max(visibleRange[0], (int) Math.round(xRange[0])), Math.min(visibleRange[1],
                (int) Math.round(xRange[1]))};
        updateValueRange(canvas, rawDrawRange);
        drawAxes(canvas, visibleRange);
        drawSelectionAndBars(canvas, visibleRange);
    }

    /**
     * Assigns data to this chart to be rendered on view update.
     *
     * @param xValues         the x-value axis labels.
     * @param yValues         the y-values for each series.
     */
    public void setChartData(List<String> xValues, List<Double>[] yValues) {
        // The lists are stored, not copied; only the totals are built here, and the stacked sums
        // wait for the next draw.
        labels = xValues;
        series = yValues;
        if (yValues != null) {
            List<Double> t = new ArrayList<Double>();
            // For each index, the series are added in order. tNum is the running total, maxValue
            // tracks the largest running total and minValue the smallest single value. Neither is
            // reset here, so they keep extremes from earlier calls. series[0] sets the index
            // count, and each series up to seriesCount must be at least as long.
            for (int i = 0; i < series[0].size(); i++) {
                double tNum = 0;
                for (int j = 0; j < seriesCount; j++) {
                    double num = series[j].get(i);
                    tNum += num;
                    if (Double.isNaN(minValue) || minValue > num) {
                        minValue = num;
                    }
                    if (Double.isNaN(maxValue) || maxValue < tNum) {
                        maxValue = tNum;
                    }
                }
                t.add(tNum);
            }
            totals = t;
        }
        dataDirty = true;
    }

    /**
     * set the variable {@link #barEnabled} for adding the data to show the chart
     *
     * @param needDrawBar set the status of the bar: true is show, false is hide.
     */
    public void setNeedDrawBar(boolean[] needDrawBar) {
        // A null array is stored without marking data dirty, and drawing then skips the axis
        // labels and the bars.
        barEnabled = needDrawBar;
        if (needDrawBar != null) {
            dataDirty = true;
        }
    }

    /**
     * Refreshes the open tooltip's values when the selected bar's label equals the given time,
     * leaving names and colors as they are. In market mode, the values are reversed to match the
     * row order set by the touch listener.
     */
    public void updatePopData(String time){
        if(popup != null && popup.isShowing()) {
            if(selectedIndex>=0 && labels!=null && labels.get(selectedIndex).equals(time)) {
                if(tooltipsView != null) {
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < barEnabled.length; i++) {
                        if (barEnabled[i]) {
                            values.add(StringUtil.formatToKBM(series[i].get(selectedIndex), 1, false));
                        }
                    }
                    if (!quoteTurnover) {
                        Collections.reverse(values);
                    }
                    tooltipsView.updateValue(values);
                }
            }
        }
    }


    /**
     * Handles touches on the anchor view. A single-finger press inside the plot selects the
     * nearest bar and shows its tooltip; a move of more than 20 pixels from the press, or a
     * cancel, dismisses it; a lift keeps it open.
     */
    private class TurnoverTouchListener implements View.OnTouchListener {
        float x;
        float y;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Without labels, nothing is selectable and the event is not consumed.
            if (xIndices == null || xIndices.size() == 0)
                return false;

            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                // dismiss popup windows
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                //check if the touch point is in the plot rect
                if (event.getPointerCount() == 1) {
                    x = event.getX();
                    y = event.getY();
                    if (x > plotArea.left(0) && x < plotArea.right(0) && y > plotArea.top(0) && y < plotArea.bottom(0)) {
                        // The touch pixel is converted to an index value and rounded, then clamped
                        // between the first whole index in the axis range and the last label. With
                        // an axis range of -0.5 to 4.5, a value of 2.4 selects index 2, and 4.6 is
                        // clamped to 4.
                        double xValMid = xScale.toValue(x).doubleValue();
                        //get the x axis max and min value
                        double[] valueRange = xScale.getValueRange();
                        double rawMinX = valueRange[0];
                        int xIndexRawDrawLen = xIndices.size() - 1;

                        int xIndexRawStartPos = Math.max(0, (int) Math.ceil(rawMinX));
                        int xIndexCentralVal = Double.valueOf(Math.round(xValMid)).intValue();

                        int finalXIndex = Math.max(xIndexRawStartPos, xIndexCentralVal);

                        selectedIndex = Math.min(xIndexRawDrawLen, finalXIndex);
                        // The tooltip rows list enabled series only; anyNotNull records whether
                        // any of their stacked sums is non-zero at the selected index.
                        boolean anyNotNull = false;
                        if(barEnabled != null) {
                            List<String> names = new ArrayList<>();
                            List<String> values = new ArrayList<>();
                            List<Integer> colors = new ArrayList<>();
                            for (int i = 0; i < barEnabled.length; i++) {
                                if (barEnabled[i]) {
                                    double sumVal = stackedSums[i].get(selectedIndex).doubleValue();
                                    anyNotNull = (anyNotNull || sumVal!=0);
                                    names.add(seriesNames[i]);
                                    values.add(StringUtil.formatToKBM(series[i].get(selectedIndex), 1, false));
                                    colors.add(seriesColors[i]);
                                }
                            }
                            // Market mode reverses the rows, so the last series, whose band is on
                            // top of the stack, comes first.
                            if(!quoteTurnover) {
                                Collections.reverse(names);
                                Collections.reverse(values);
                                Collections.reverse(colors);
                            }
                            if(names.size()>0) {
                                if(tooltipsView != null) {
                                    // The time text is cut the same way as the x axis labels.
                                    String time = labels.get(finalXIndex);
                                    String time_;
                                    time_ = quoteTurnover ? time.substring(5) : time.substring(5, 10);
                                    tooltipsView.setText(time_, names, values, colors);
                                    //size of the popup window
                                    int strWidth = (int) (130*CommonUtils.getResize() * CommonUtils.screenScale);

                                    int strHeight = (int) ((names.size() + 4.5) * ChartPaintUtil.strHeight(textPaint, "000我"));
                                    popup.setWidth(strWidth);
                                    popup.setHeight(strHeight);
                                }
                            }
                            // The popup shows only if some enabled value is non-zero; otherwise
                            // the selection is cleared. showAsDropDown places it from the anchor's
                            // bottom-left corner, so a y offset of touch y minus the chart bottom
                            // moves it up toward the touch.
                            if(anyNotNull) {
                                popup.showAsDropDown(anchorView, (int) x, (int) (y - chartBounds.bottom));
                                anchorView.invalidate();
                            }else{
                                selectedIndex = -1;
                            }
                        }
                    }
                }
                // Consuming the press lets the view deliver the following move, up and cancel
                // events here.
                return true;
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                float xTranslate = event.getX() - x;
                float yTranslate = event.getY() - y;
                // Drifting more than 20 pixels from the press on either axis closes the tooltip.
                if (Math.abs(xTranslate) > 20 || Math.abs(yTranslate) > 20) {
                    if (popup != null && popup.isShowing()){
                        popup.dismiss();
                    }
                }

            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                if (MotionEvent.ACTION_CANCEL == event.getAction() && popup != null) {
                    if (popup.isShowing())
                        popup.dismiss();
                }
            }

            return true;
        }
    }
}
