/*
 * Draws a bar chart of net capital flow per slot, with bars rising or falling from a zero
 * baseline. setData stores the value strings and date labels in reversed order and marks the data
 * dirty. The next draw parses the values, tracks the min and max labels, then lays out the
 * value-label column, the date row and the optional legend row from the bounds. valueAxis maps
 * slot index to x and yAxis maps value to y, with zero always inside the y range. When an anchor
 * view is given, touches on it select the slot under the finger through selectedIndex, highlight
 * it, and show a popup with the date and value; dismissing the popup clears the selection and
 * redraws.
 */
package dralanix;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.chart.ChartUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Drawable which draws a bar chart of net capital flow per date, with an optional legend and a tip popup.
 */
public class NetFlowChart extends Drawable {

    /**
     * Slot positions 0..n-1 for valueAxis, rebuilt by prepareData from the number of labels.
     */
    private final List<Integer> indices = new ArrayList<Integer>();
    /**
     * Parsed values in rawValues order; NaN entries keep their slot so positions stay aligned with
     * labels, and drawBar skips them.
     */
    private final ArrayList<Double> values = new ArrayList<Double>();

    /**
     * Date labels in reversed input order; labels.get(i) is drawn under bar i and shown in the
     * popup for slot i.
     */
    private final List<String> labels = new ArrayList<String>();
    private final List<String> rawValues = new ArrayList<String>();
    /**
     * Extremes of the non-NaN values; setData resets them to the opposite ends of the double range
     * so the first parsed value replaces both.
     */
    private double minValue;
    private double maxValue;

    /**
     * Tallest legend title height seen by layoutChart, together with the title that produced it,
     * which computeLegendRect measures for the legend row height.
     */
    private int legendMaxHeight = 0;
    private String legendLongestText = "";

    private final String[] legendTitles;
    private final int[] legendTextWidths;

    /**
     * A date label is drawn under every third bar: slots 0, 3, 6 and so on.
     */
    private int labelInterval = 3;

    /**
     * Paddings are scaled by CommonUtils.getResize() and screenScale, then truncated to whole
     * pixels.
     */
    private final int paddingStart = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    private final int paddingTop = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
    private final int paddingEnd = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    private final int paddingBottom = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);

    /**
     * Space between the plot and the date row, and extra height added to the legend row.
     */
    private final int labelPadding = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    private final int legendPadding = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);


    // saved bounds
    private Rect bounds;
    /**
     * Set by setBounds when the new bounds differ from the snapshot taken by the last layoutChart,
     * so draw relayouts first.
     */
    private boolean boundsChanged;
    /**
     * Set by setData; draw parses the values and relayouts while it is set, then clears it.
     */
    private boolean dataDirty;

    //	Paints
    private Paint dateTextPaint, valueTextPaint, axisPaint, upFillPaint, downFillPaint, highlightPaint;

    /**
     * Formatted text of the min and max values; the longer of the two sizes the value-label column
     * and its row height.
     */
    private String minLabel = "", maxLabel = "", longestLabel = "";

    /**
     * Fixed two decimals with US symbols, so the text always uses '.' and parses back in the touch
     * handler whatever the default locale is.
     */
    private final DecimalFormat format;

    /**
     * Creates a new `NetFlowChart` drawable; when `anchorView` is not null, touching it shows a tip popup.
     */
    @SuppressLint("InflateParams")
    public NetFlowChart(View anchorView) {
        this.anchorView = anchorView;
        // Theme colours: index 0 feeds axisPaint, index 1 the text paints, index 2 the
        // selected-slot highlight; white is the fallback for each.
        TypedArray types = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_stock_conn_axixs_grid,
                R.attr.com_talrotia_stock_conn_axixs_txt,
                R.attr.com_talrotia_stock_conn_quota_pn_selected_bg});
        int color2;
        int blue;
        int color;

        color = types.getColor(0, Color.WHITE);
        color2 = types.getColor(1, Color.WHITE);
        blue = types.getColor(2, Color.WHITE);

        // The TypedArray is recycled as soon as the three colours are read.
        types.recycle();
        // A single plot area; its left, top, right and bottom bound the bars and the touch hit
        // area.
        xAxis = new ChartUtils.PlotLayout(1);
        xAxis.setPlotCount(1);
        valueAxis = new ChartUtils.LinearScale();
        yAxis = new ChartUtils.LinearScale();

        // Up and down colours from CommonUtils: positive bars and the inflow dot use the first,
        // the others use the second.
        final int green = CommonUtils.getColorByUpDown(true);
        final int red = CommonUtils.getColorByUpDown(false);

        dateTextPaint = ChartUtils.createTextPaint(color2, true, 13 * CommonUtils.getResize() * CommonUtils.screenScale);
        valueTextPaint = ChartUtils.createTextPaint(color2, true, 13 * CommonUtils.getResize() * CommonUtils.screenScale);
        // axisPaint is only used for the baseline and the vertical axis line.
        axisPaint = ChartUtils.createTextPaint(color, true, 15 * CommonUtils.getResize() * CommonUtils.screenScale);
        legendTextPaint = ChartUtils.createTextPaint(color2, true, 13 * CommonUtils.getResize() * CommonUtils.screenScale);

        upFillPaint = ChartUtils.createFillPaint(green, true);
        downFillPaint = ChartUtils.createFillPaint(red, true);
        highlightPaint = ChartUtils.createFillPaint(blue, true);

        // Exactly two legend titles; drawLegend pairs the first with the up paint and the second
        // with the down paint.
        legendTitles = new String[]{CommonUtils.getString(R.string.com_talrotia_connect_quota_capital_inflow), CommonUtils.getString(R.string.com_talrotia_connect_quota_capital_outflow)};

        // Width and height arrays match the titles and are filled by layoutChart.
        legendTextWidths = new int[legendTitles.length];
        legendTextHeights = new int[legendTitles.length];

        format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // The popup and touch handling are built only with an anchor view; without one
        // selectedIndex stays -1 and no highlight is drawn.
        if (anchorView != null) {
            popup = new PopupWindow();
            popupView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_dralanix_pn_tip_layout, null);
            dateTextView = popupView.findViewById(R.id.tv_date);
            netFlowTextView = popupView.findViewById(R.id.tv_net_flow);
            popup.setContentView(popupView);
            // A background drawable is set together with setOutsideTouchable so touches outside
            // the popup can dismiss it.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            // Every dismissal, from code or from an outside touch, clears the selection and
            // redraws the anchor so the highlight goes away.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectedIndex = -1;
                    anchorView.invalidate();
                }
            });
            anchorView.setOnTouchListener(new TouchHandler());
        }
    }

    /**
     * Does nothing when no popup was built or it is not showing.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    /**
     * Order matters: relayout on new bounds, stop on empty bounds, parse and relayout on new data,
     * then set the y range before the bars are converted to pixels.
     */
    @Override
    public void draw(Canvas canvas) {
        if (boundsChanged) {
            layoutChart();
        }

        // This returns before prepareData, so dirty data waits until the bounds are non-empty.
        if (bounds.width() <= 0 || bounds.height() <= 0)
            return;

        if (dataDirty) {
            dataDirty = false;
            prepareData();
            // A second layout is needed because longestLabel and the slot count, both changed by
            // prepareData, set the value-label width and barWidth.
            layoutChart();
        }

        // Find visible range
        final double[] valueRange = valueAxis.getValueRange();
        int[] indexRange = new int[]{(int) (valueRange[0] - 1), (int) (valueRange[1] + 1.5)};
        if (values != null) {
            indexRange[0] = 0;
            indexRange[1] = values.size() - 1;
        }
        // Clips to both the data slots and the rounded visible range; with 10 values and the range
        // -1..10 set by prepareData this gives [max(0, -1), min(9, 10)] = [0, 9].
        indexRange = new int[]{
                Math.max(
                        indexRange[0],
                        (int) Math.round(valueRange[0])
                ),
                Math.min(
                        indexRange[1],
                        (int) Math.round(valueRange[1])
                )
        };

        // The y range must be set first, since drawBars converts every value through yAxis.
        updateValueRange(indexRange);
        drawBars(canvas);
        if (showLegend) {
            drawLegend(canvas);
        }
    }

    /**
     * Computes the y-value range that will be visible within the specified `indexRange`, and
     * apply the range to `yAxis`.
     */
    private void updateValueRange(int[] indexRange) {
        // Find min and max of visible data
        final double[] range = ChartUtils.findRange(indexRange[0], indexRange[1], values, null);
        // Zero is forced into the range so the baseline is always visible: values 3..8 give 0..8,
        // and values -5..-2 give -5..0.
        double minValue = Math.min(0, range[0]);
        double maxValue = Math.max(0, range[1]);

        // Height of bars is their deviation from zero in either direction
        if (minValue == 0 && maxValue == 0) {
            // When every visible value is zero the range would have no span, so -1..1 is used and
            // the baseline sits in the middle.
            yAxis.setValueRange(-1, 1);
        } else {
            yAxis.setValueRange(Math.min(0, range[0]), Math.max(0, range[1]));
        }
    }

    /**
     * Slot highlighted and shown in the popup; -1 means none. Set by the touch handler, reset on
     * popup dismissal.
     */
    private int selectedIndex = -1;

    /**
     * Draws the bars within the plot area.
     */
    private void drawBars(Canvas canvas) {
        final Integer zero = 0;

        if (values.size() > 0) {

            for (int i = 0; i < values.size(); i++) {

                // Bar x comes from the slot index and bar y from the value; all bars share the
                // zero baseline y.
                float barX = valueAxis.toPixel(indices.get(i));
                float zeroY = yAxis.toPixel(zero);
                float valueY = yAxis.toPixel(values.get(i));
                // The highlight spans half a slot on each side over the full plot height and is
                // drawn before the bar so the bar paints over it.
                if (i == selectedIndex) {
                    //画背景
                    Rect selectBgRect = new Rect();
                    selectBgRect.top = xAxis.top(0);
                    selectBgRect.bottom = xAxis.bottom(0);
                    selectBgRect.left = (int) valueAxis.toPixel(Double.valueOf(i - 0.5));
                    selectBgRect.right = (int) valueAxis.toPixel(Double.valueOf(i + 0.5));
                    canvas.drawRect(selectBgRect, highlightPaint);
                }
                int height = (int) Math.abs(valueY - zeroY);
                // Non-zero values get at least 2 px so tiny flows stay visible: a 0.6 px
                // difference truncates to 0 and is raised to 2, while an exact zero stays 0.
                if ((valueY - zeroY) != 0 && height < 2) height = 2;
                drawBar(canvas, (int) barX, (int) zeroY, height, values.get(i));

                // Each label is centred on its bar in a box as wide as "00/00" inside the date
                // row.
                if (i % labelInterval == 0) {
                    //画时间日期文字
                    Rect timeRect = new Rect((int) (barX - (dateTextWidth / 2)), dateRect.top, (int) (barX + (dateTextWidth / 2)), dateRect.bottom);
                    drawText(canvas, dateTextPaint, timeRect, labels.get(i));
                }
            }

            //画基线
            canvas.drawLine(xAxis.left(0), yAxis.toPixel(zero), xAxis.right(0), yAxis.toPixel(zero), axisPaint);
            //画Y轴
            final float[] yRange = yAxis.getPixelRange();
            // The vertical axis line runs along the plot's left edge between the two ends of
            // yAxis's pixel range.
            canvas.drawLine(xAxis.left(0), yRange[0], xAxis.left(0), yRange[1], axisPaint);

            //左侧文字
            if (minValue < 0) {
                // A value label is drawn only on a side of zero that has data, at the y of the min
                // or max value.
                drawLabel(canvas, valueTextPaint, minLabel, minValue);
            }
            if (maxValue > 0) {
                drawLabel(canvas, valueTextPaint, maxLabel, maxValue);
            }
        }
    }

    /**
     * Draw a small circle on center of rectangle for displaying in legend
     */
    private void drawDot(Canvas canvas, Paint paint, Rect r) {
        // The radius is half the rect width and the centre is offset by it from the left and top,
        // so the rect is taken as a square.
        int padding = r.width() / 2;
        canvas.drawCircle(r.left + padding, r.top + padding, padding, paint);
    }

    /**
     * Alpha is ignored; the paints keep their own alpha.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // bounds is null until the first layout and Rect.equals(null) is false, so the first
        // setBounds always marks a change.
        boundsChanged = !getBounds().equals(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN opacity, since the chart leaves the background undrawn and the bars cover only
        // part of it.
        return PixelFormat.UNKNOWN;
    }

    /**
     * Whether the legend row is drawn under the bars.
     */
    public void setNeedRemark(boolean needRemark) {
        // Takes effect at the next layout, because legendRect and dateRect are computed only in
        // layoutChart.
        showLegend = needRemark;
    }

    /**
     * Copies both lists and reverses them, resets the extremes and value labels, and marks the
     * data dirty; parsing waits for the next draw.
     */
    public void setData(List<String> rawValues, List<String> times) {
        this.rawValues.clear();
        this.rawValues.addAll(rawValues);
        this.labels.clear();
        this.labels.addAll(times);
        Collections.reverse(this.rawValues);
        Collections.reverse(this.labels);

        // These sentinels make the first non-NaN value in prepareData become both the min and the
        // max.
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        minLabel = "";
        maxLabel = "";
        longestLabel = "";
        dataDirty = true;
    }

    private final int[] legendTextHeights;
    /**
     * Gap between the value-label column and the plot's left edge.
     */
    private final int gapWidth = (int) (CommonUtils.getResize() * 2 * CommonUtils.screenScale);
    private final int chartPadding = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    /**
     * Starting bar width; layoutChart replaces it with half the slot spacing.
     */
    private float barWidth = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);//柱状宽度
    private boolean showLegend = false;
    private Rect legendRect, dateRect, valueLabelRect;

    private final ChartUtils.PlotLayout xAxis;
    private final ChartUtils.LinearScale valueAxis;//x 轴
    private final ChartUtils.LinearScale yAxis;// y轴

    private int dateTextWidth;
    private int dateTextHeight;


    private Paint legendTextPaint;
    /**
     * Height of the longest value label, reserved above and below the y pixel range so the edge
     * labels fit inside the plot.
     */
    private int valueTextHeight, valueTextRectHeight;

    /**
     * Renders the legend for two elements in the chart.
     */
    private void drawLegend(Canvas canvas) {
        int legendPaddingSmall = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
        int sidePadding = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
        // The dot radius is half the first title's height minus 3 scaled units: a 30 px title with
        // 3 px units gives radius 12 and a 24 px dot.
        int circleSize = legendTextHeights[0] / 2 - (int) (CommonUtils.getResize() * 3 * CommonUtils.screenScale);
        // Total row width: two dot diameters, two small gaps before the texts, both text widths,
        // and the side padding between the two items.
        int totalWidth = (circleSize * 2 * 2) + legendPaddingSmall * 2 + legendTextWidths[0] + sidePadding + legendTextWidths[1];
        // The row is centred in legendRect but never starts left of it when it is wider than the
        // rect.
        int startLeft = Math.max(legendRect.left, legendRect.left + (legendRect.width() - totalWidth) / 2);
        Rect textRect = new Rect(startLeft, legendRect.top, startLeft + totalWidth, legendRect.bottom);
        int paddingHeight = textRect.height() / 2;
        // Each dot rect is centred on the vertical middle of the legend row.
        Rect firstDotRect = new Rect(textRect.left, textRect.top + paddingHeight - circleSize, startLeft + circleSize * 2, textRect.bottom - paddingHeight + circleSize);
        // Text rects start at legendRect.top and end at top plus (text height + row height) / 2;
        // drawText centres the glyphs between those two edges.
        Rect firstTextRect = new Rect(firstDotRect.right + legendPaddingSmall, legendRect.top, firstDotRect.right + legendPaddingSmall + legendTextWidths[0] , (legendTextHeights[0] + textRect.height()) / 2 + legendRect.top);
        Rect secondDotRect = new Rect(firstTextRect.right + sidePadding, textRect.top + paddingHeight - circleSize, firstTextRect.right + sidePadding + circleSize * 2, textRect.bottom - paddingHeight + circleSize);
        Rect secondTextRect = new Rect(secondDotRect.right + legendPaddingSmall, legendRect.top, secondDotRect.right + legendPaddingSmall + legendTextWidths[1], (legendTextHeights[1] + textRect.height()) / 2 + legendRect.top);

        //draw first dot and text
        drawDot(canvas, upFillPaint, firstDotRect);
        drawText(canvas, legendTextPaint, firstTextRect, legendTitles[0]);

        //draw second dot and text
        drawDot(canvas, downFillPaint, secondDotRect);
        drawText(canvas, legendTextPaint, secondTextRect, legendTitles[1]);
    }

    private void drawBar(Canvas canvas, int x, int zeroY, int height, double value) {
        // NaN values draw nothing.
        if (Double.isNaN(value) || height < 0)
            return;
        boolean isPositive = (value > 0);
        // Bars start 1 px away from the baseline so the axis line stays visible; zero and negative
        // values go downward, and an exact zero gives an empty rect.
        int top = isPositive ? zeroY - height - 1 : zeroY + 1;//画柱状top 高出0点一出
        int bottom = isPositive ? zeroY - 1 : zeroY + height + 1;
        float width = barWidth;
        // Half the width is truncated on each side, so the drawn width can be 1 px less than
        // barWidth.
        canvas.drawRect(new Rect(x - (int) (width / 2f), top, x + (int) (width / 2f), bottom), isPositive ? upFillPaint
                : downFillPaint);
    }

    /**
     * Renders `text` in `rect` using the specified `paint`, which is assumed to be left aligned
     */
    private void drawText(Canvas canvas, Paint paint, Rect rect, String text) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The baseline puts the centre of the font's top-to-bottom extent at the rect's centre: a
        // rect 0..40 with metrics top -30 and bottom 8 gives (40 - 8 + 30) / 2 = 31.
        int baseline = (rect.bottom + rect.top - metrics.bottom - metrics.top) / 2;
        canvas.drawText(text, rect.left, baseline, paint);
    }

    /**
     * Renders `label` in `valueLabelRect` within the row corresponding to y-`value`.
     */
    private void drawLabel(Canvas canvas, Paint paint, String label, double value) {
        // The label is right-aligned to valueLabelRect.right and vertically centred on the y of
        // value.
        Rect textSize = new Rect();
        paint.getTextBounds(label, 0, label.length(), textSize);
        drawText(
                canvas,
                paint,
                new Rect(valueLabelRect.right - textSize.width(), (int) (yAxis.toPixel(Double.valueOf(value))
                        - textSize.height() / 2), valueLabelRect.right, (int) (yAxis.toPixel(Double.valueOf(value))
                        + textSize.height() / 2)), label);
    }

    /**
     * Returns the size of `paint`'s text as a `Rect` (as computed by `Paint.getTextBounds(String)`.
     */
    protected static Rect measureText(Paint paint, String text) {
        Rect textRect = new Rect();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        paint.getTextBounds(text, 0, text.length(), textRect);
        // bottom is replaced with the same centring formula drawText uses, so height() returns
        // that baseline offset minus the glyph top rather than the plain bounds height.
        textRect.bottom = (textRect.bottom + textRect.top - metrics.bottom - metrics.top) / 2;
        return textRect;
    }

    /**
     * Computes `dateRect`
     */
    private void computeDateRect() {
        // "00/00" is the sample text used to size the date row.
        Rect dateTextSize = measureText(dateTextPaint, "00/00");
        // With the legend shown, the date row sits just above legendRect; otherwise it sits above
        // the bottom padding, with labelPadding above the text in both cases.
        float top = showLegend ? legendRect.top - dateTextSize.height() - labelPadding : bounds.bottom - paddingBottom
                - dateTextSize.height() - labelPadding;
        float bottom = showLegend ? legendRect.top : bounds.bottom - paddingBottom;
        dateRect = new Rect(bounds.left + paddingStart, (int) top, bounds.right - paddingEnd, (int) bottom);
    }

    /**
     * Computes `valueLabelRect`
     */
    private void computeValueRect() {
        // The column is as wide as longestLabel, which is empty until data with a numeric value
        // has been parsed.
        Rect valueRect = measureText(valueTextPaint, longestLabel);

        int left = bounds.left + paddingStart;
        int right = left + valueRect.width();
        int top = bounds.top + paddingTop;
        int bottom = bounds.bottom - paddingBottom;
        valueLabelRect = new Rect(left, top, right, bottom);
    }

    /**
     * Computes the layout from the current bounds, labels and legend.
     */
    private void layoutChart() {
        // Snapshot of the bounds that setBounds compares against to detect a change.
        bounds = copyBounds();
        valueTextRectHeight = measureText(valueTextPaint, longestLabel).height();
        valueTextHeight = ChartUtils.strHeight(valueTextPaint, this.longestLabel);
        dateTextWidth = ChartUtils.strWidth(dateTextPaint, "00/00");
        dateTextHeight = ChartUtils.strHeight(dateTextPaint, "00/00");

        // Legend titles are measured on every layout so the legend follows paint and scale
        // changes.
        for (int i = 0; i < legendTitles.length; i++) {
            legendTextWidths[i] = ChartUtils.strWidth(legendTextPaint, legendTitles[i]);
            legendTextHeights[i] = ChartUtils.strHeight(legendTextPaint, legendTitles[i]);
            if (legendTextHeights[i] > legendMaxHeight) {
                legendMaxHeight = legendTextHeights[i];
                legendLongestText = legendTitles[i];
            }
        }

        // The legend rect must come before computeDateRect, which reads legendRect.top when the
        // legend is shown.
        if (showLegend) {
            computeLegendRect();
        }
        computeValueRect();
        computeDateRect();

        xAxis.setPlotCount(1);
        // The plot lies right of the value labels plus the gap and above the date row.
        xAxis.setLeft(valueLabelRect.right + gapWidth);
        xAxis.setTop(0, bounds.top + paddingTop);
        xAxis.setRight(bounds.right - paddingEnd);
        xAxis.setBottom(0, dateRect.top);

        valueAxis.setPixelRange(xAxis.left(0), xAxis.right(0));
        // With 10 slots the value range is -1..10, so a 550 px plot gives 50 px per slot and a 25
        // px bar.
        if (indices.size() >= 2) {
            // Bar width is half the pixel spacing between two neighbouring slots and never
            // less than 1 px, taken from this layout's valueAxis pixel range.
            barWidth = Math.max(1, (valueAxis.toPixel(indices.get(1)) - valueAxis.toPixel(indices.get(0))) / 2);
        } else {
            // With fewer than two slots, half the whole plot width is used.
            barWidth = Math.max(1, (valueAxis.getPixelRange()[1] - valueAxis.getPixelRange()[0]) / 2);
        }
        // The first pixel end is the lower screen edge, so larger values map upward; both ends are
        // inset by the label height plus chartPadding.
        yAxis.setPixelRange(xAxis.bottom(0) - valueTextRectHeight - chartPadding, xAxis.top(0) + valueTextRectHeight + chartPadding);
    }

    /**
     * Rebuilds indices and values from labels and rawValues, and updates the extremes and value
     * labels in one pass.
     */
    private void prepareData() {
        String mStringValue;
        double doubleValue;

        indices.clear();
        values.clear();
        // 0..1 is the range when there are no labels; otherwise one empty slot is padded on each
        // side so the first and last bars stay off the edges.
        valueAxis.setValueRange(0, 1);

        if (this.labels != null && this.labels.size() > 0) {
            valueAxis.setValueRange(-1, this.labels.size());//上下放一点 空格
            for (int i = 0; i < this.labels.size(); i++) {
                indices.add(i);
            }

            // One pass over the values updates the extremes, their labels and longestLabel; NaN
            // values are stored but skipped for all of these.
            for (String stringValue : rawValues) { //for顺序决定了数据的最大值、最小值、最大值标题、最小值标题、最长标题、 做一次遍历完成所有
                doubleValue = StringUtil.parseDouble(stringValue);
                values.add(doubleValue);
                if (!Double.isNaN(doubleValue)) {
                    mStringValue = StringUtil.format2KBMIncludeLan(doubleValue, 2, true);
                    maxValue = Math.max(doubleValue, maxValue);
                    minValue = Math.min(doubleValue, minValue);
                    // Equal values rewrite the label with the same text; only a new extreme
                    // changes it.
                    if (minValue == doubleValue) {
                        minLabel = mStringValue;
                    }
                    if (maxValue == doubleValue) {
                        maxLabel = mStringValue;
                    }
                    // The min label wins only when strictly longer; ties keep the max label.
                    if (minLabel.length() > maxLabel.length()) {
                        longestLabel = minLabel;
                    } else {
                        longestLabel = maxLabel;
                    }
                }
            }
        }

    }

    /**
     * Computes `legendRect`.
     */
    private void computeLegendRect() {
        // The legend row is as tall as the tallest title plus legendPadding, sitting on the bottom
        // padding.
        Rect longestText = measureText(legendTextPaint, legendLongestText);
        int left = bounds.left + paddingStart;
        int top = bounds.bottom - paddingBottom - longestText.height() - legendPadding;
        int right = bounds.right - paddingEnd;
        int bottom = bounds.bottom - paddingBottom;
        legendRect = new Rect(left, top, right, bottom);
    }


    private View anchorView;

    private PopupWindow popup;

    private View popupView;
    private TransTextView dateTextView;
    private TransTextView netFlowTextView;

    /**
     * A down touch selects a slot and shows the popup; a move of over 20 px or a cancel dismisses
     * it. Every event is consumed once there is data.
     */
    private class TouchHandler implements View.OnTouchListener {
        private float downX;
        private float downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without slots the event is not consumed and nothing is selected.
            if (indices.size() == 0)
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Dismissing first triggers the dismiss listener, which clears the old selection
                // before a new one is chosen.
                if (popup != null && popup.isShowing())
                    popup.dismiss();
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    // Only touches strictly inside the plot area select a slot; others leave the
                    // selection cleared.
                    if (downX > xAxis.left(0) && downX < xAxis.right(0) && downY > xAxis.top(0)
                            && downY < xAxis.bottom(0)) {
                        // The touch x maps back to slot space, is rounded and clamped to [max(0,
                        // ceil(range start)), n-1]: 3.6 selects 4, and -0.7 rounds to -1 and is
                        // clamped to 0.
                        double x = valueAxis.toValue(downX).doubleValue();
                        double[] range = valueAxis.getValueRange();
                        int maxIndex = indices.size() - 1;
                        int minIndex = 0;
                        minIndex = Math.max(minIndex, (int) Math.ceil(range[0]));
                        x = Math.round(x);
                        int index = 0;
                        index = Math.max((int) x, minIndex);
                        selectedIndex = Math.min(maxIndex, index);

                        boolean showPopWindow = false;
                        boolean isPositive = false;

                        int w = 0;
                        int h = 0;
                        if (values.size() > selectedIndex && values.get(selectedIndex) != null && popupView != null) {
                            String date = labels.get(selectedIndex);
                            // Formatting to two decimals and parsing back rounds the value; a
                            // failed parse yields NaN, which keeps the popup hidden.
                            double value = StringUtil.parseDouble(format.format(values.get(selectedIndex)), Double.NaN);//转为0.00格式
                            isPositive = value > 0;
                            if (!Double.isNaN(value)) {
                                showPopWindow = true;
                            }
                            if (dateTextView != null) {
                                dateTextView.setText(date);
                            }
                            if (netFlowTextView != null) {
                                netFlowTextView.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(value), 2, true));
                                if (value > 0) {
                                    netFlowTextView.setTextColor(CommonUtils.getColorByUpDown(true));
                                } else {
                                    netFlowTextView.setTextColor(CommonUtils.getColorByUpDown(false));
                                }
                            }
                            // Popup width is 100 scaled units and its height 3.3 times the height
                            // of one CJK glyph in the date paint.
                            w = (int) (100 * CommonUtils.getResize() * CommonUtils.screenScale);
                            h = (int) (ChartUtils.strHeight(dateTextPaint, "我") * 3.3);//popupwindow 高度不够
                            popup.setWidth(w);
                            popup.setHeight(h);
                        }


                        // showAsDropDown offsets are measured from the anchor's bottom-left
                        // corner, so subtracting bounds.bottom moves the bar's y into that frame;
                        // positive values place the popup h + 10 px above the bar end, others 10
                        // px below it.
                        if (showPopWindow) {
                            if (isPositive) {
                                popup.showAsDropDown(anchorView, (int) valueAxis.toPixel(Integer.valueOf(selectedIndex)) - w / 2,
                                        (int) yAxis.toPixel(values.get(selectedIndex))- bounds.bottom-h-10);
                            } else {
                                popup.showAsDropDown(anchorView, (int) valueAxis.toPixel(Integer.valueOf(selectedIndex)) - w / 2,
                                        (int) yAxis.toPixel(values.get(selectedIndex)) - bounds.bottom+10);
                            }

                            // Redraws the anchor so the new highlight appears.
                            anchorView.invalidate();
                        } else {
                            // A NaN value leaves no slot selected and shows no popup.
                            selectedIndex = -1;
                        }
                    }
                }
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                // Movement over 20 px from the down point, on either axis, is treated as a drag
                // and hides the popup.
                if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) {
                    if (popup != null && popup.isShowing())
                        popup.dismiss();
                }
            } else if ((MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())) {
                // Lifting the finger keeps the popup open; only a cancel hides it.
                if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    if (popup != null && popup.isShowing())
                        popup.dismiss();
                }
            }

            // Consuming the event keeps the following move, up and cancel events coming to this
            // listener.
            return true;
        }
    }
}
