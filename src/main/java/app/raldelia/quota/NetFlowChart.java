/*
 * Draws a bar chart of signed daily flow values as an Android Drawable, with an optional
 * tap-to-show tip. setData stores reversed copies of the value strings and date labels and only
 * raises a reload flag. The next draw parses them, tracks the extremes, and lays out a left
 * value-label column, the plot, a date strip and an optional legend strip from the current bounds.
 * It then fits the y range around zero and paints the bars, labels and axis lines. When built with
 * a view, a touch listener maps a tap to the nearest bar, highlights it and shows a popup.
 * Dismissing that popup clears the highlight.
 */
package app.raldelia.quota;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.ChartPaintUtil;
import com.talrotia.library.components.TransTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Layout fields are recomputed by layoutChart, data fields by prepareData, and draw runs both
 * before painting, so every draw works from one consistent snapshot.
 */
public class NetFlowChart extends Drawable {
    /**
     * Non-zero bars shorter than this many pixels are stretched to it so that tiny flows stay
     * visible; exactly zero stays zero.
     */
    private static final int BAR_MIN_HEIGHT = 2;

    /**
     * All pixel sizes are scaled by getResize times screenScale. plotGap separates the value-label
     * column from the plot.
     */
    private int plotGap = (int) (CommonUtils.getResize() * 2 * CommonUtils.screenScale);
    private final int mChartMarginMaxLabel = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    private final int mChartMarginLegend = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
    /**
     * xIndices holds 0..labels.size()-1, and values holds the parsed doubles in the same order,
     * NaN included. Both are rebuilt by prepareData.
     */
    private final List<Integer> xIndices = new ArrayList<>();
    private final ArrayList<Double> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<String> rawValues = new ArrayList<>();
    private final int padtop = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
    private final int padBottom = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
    private final int padLeft = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    private final int padRight = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    /**
     * xAxis maps bar indices to pixels, and yAxis maps flow values to pixels.
     */
    private final ChartPaintUtil.LinearAxis xAxis;
    private final ChartPaintUtil.LinearAxis yAxis;
    private final String[] captions;
    private final int[] captionWidths;
    private final int[] captionHeights;
    private final DecimalFormat formatter;
    private final Paint upPaint;
    private final Paint gridPaint;
    private final Paint selectedPaint;
    private final Paint labelPaint;
    private final Paint captionPaint;
    private final Paint flowPaint;
    private final Paint downPaint;
    private final ChartPaintUtil.PlotBounds plot;
    /**
     * Used to inset the y pixel range so that the min and max value labels fit at the extremes.
     */
    private int dateTextHeight;
    private int flowTextHeight;

    private View anchorView;
    /**
     * Set by setBounds when the new bounds differ from the chartBounds captured by the last
     * layout.
     */
    private boolean boundsChanged;
    private Rect chartBounds;
    private Rect maxLabelRect;
    private Rect dateRect;
    private Rect headerRect;
    /**
     * Never reset, so across layouts it only grows.
     */
    private int maxCaptionHeight = 0;
    private String longestCaption = "";
    private int maxLabelWidth;
    private int maxLabelHeight;
    /**
     * setData resets these to opposite extremes, and prepareData narrows them from the finite
     * values.
     */
    private double maxValue, minValue;
    private String minText = "", maxText = "";
    private String longestText = "";
    /**
     * A date label is drawn under bars 0, 3, 6 and so on.
     */
    private int labelInterval = 3;
    private boolean showLegend = false;
    private PopupWindow popup;
    private final int axisPadding = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
    /**
     * Half the pixel spacing between neighbouring bars, at least 1.
     */
    private float mBarWidth = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);

    /**
     * Set by setData and consumed by the next draw.
     */
    private boolean needsDataReload;
    private TransTextView flowView;
    private TransTextView dateView;
    /**
     * -1 means no bar is highlighted.
     */
    private int selectedIndex = -1;
    private View tipView;

    @SuppressLint("InflateParams")
    NetFlowChart(View view) {
        // Index order matters: 0 is the grid colour, 1 the text colour, 2 the selection colour. A
        // missing attribute yields -1.
        TypedArray arr = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_stock_conn_axixs_grid,
                R.attr.com_talrotia_stock_conn_axixs_txt,
                R.attr.com_talrotia_stock_conn_quota_pn_selected_bg
        });
        int axisLineColor = arr.getColor(0, -1);
        int textColor = arr.getColor(1, -1);
        int selectionColor = arr.getColor(2, -1);
        arr.recycle();

        anchorView = view;
        plot = new ChartPaintUtil.PlotBounds(1);
        plot.setPlotCount(1);
        xAxis = new ChartPaintUtil.LinearAxis();
        yAxis = new ChartPaintUtil.LinearAxis();
        int upColor = CommonUtils.getColorByUpDown(true);
        int downColor = CommonUtils.getColorByUpDown(false);
        labelPaint = ChartPaintUtil.createTextPaint(textColor, true, 13 * CommonUtils.getResize() * CommonUtils.screenScale);
        flowPaint = ChartPaintUtil.createTextPaint(textColor, true, 13 * CommonUtils.getResize() * CommonUtils.screenScale);
        gridPaint = ChartPaintUtil.createTextPaint(axisLineColor, true, 15 * CommonUtils.getResize() * CommonUtils.screenScale);
        captionPaint = ChartPaintUtil.createTextPaint(textColor, true, 13 * CommonUtils.getResize() * CommonUtils.screenScale);
        upPaint = ChartPaintUtil.createFillPaint(upColor, true);
        downPaint = ChartPaintUtil.createFillPaint(downColor, true);
        selectedPaint = ChartPaintUtil.createFillPaint(selectionColor, true);

        captions = new String[]{
                CommonUtils.getString(R.string.com_talrotia_connect_quota_capital_inflow),
                CommonUtils.getString(R.string.com_talrotia_connect_quota_capital_outflow)
        };
        captionWidths = new int[2];
        captionHeights = new int[2];
        // The US symbols force '.' as the decimal separator, so the two-decimal text produced in
        // the touch handler parses back as a number.
        formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // With a null view the chart still draws, but it has no popup and no touch handling.
        if (view != null) {
            popup = new PopupWindow();
            LayoutInflater inflater = LayoutInflater.from(CommonUtils.currentActivity);
            tipView = inflater.inflate(R.layout.com_talrotia_dralanix_pn_tip_layout, null);
            dateView = tipView.findViewById(R.id.tv_date);
            flowView = tipView.findViewById(R.id.tv_net_flow);
            popup.setContentView(tipView);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the highlight and redraws, so the shaded column disappears together
                    // with the tip.
                    selectedIndex = -1;
                    anchorView.invalidate();
                }
            });
            view.setOnTouchListener(new ChartTouchListener());
        }
    }

    /**
     * The date strip under the plot sits directly above the legend strip when the legend is shown,
     * otherwise at the bottom padding. Its height is the sample text height plus a margin. This
     * needs chartBounds, and headerRect when showLegend is set.
     */
    private void layoutMaxLabelRect() {
        String maxLabel = "00/00";
        Rect textRect = measureText(labelPaint, maxLabel);
        int l = chartBounds.left + padLeft;
        int t = 0, b = 0;
        if (showLegend) {
            t = headerRect.top - textRect.height() - mChartMarginMaxLabel;
            b = headerRect.top;
        } else {
            t = chartBounds.bottom - padBottom - textRect.height() - mChartMarginMaxLabel;
            b = chartBounds.bottom - padBottom;
        }

        int r = chartBounds.right- padRight;
        maxLabelRect = new Rect(l, t, r, b);
    }

    /**
     * The left column is as wide as longestText, the longer formatted extreme, and spans the
     * padded height. With no finite data longestText is empty, so the column is nearly zero wide.
     */
    private void layoutDateRect() {
        Rect tbound = measureText(flowPaint, longestText);
        int l = chartBounds.left + padLeft;
        int r = l + tbound.width();
        int t = chartBounds.top + padtop;
        int b = chartBounds.bottom - padBottom;
        dateRect = new Rect(l, t, r, b);
    }

    /**
     * Order matters here. The legend strip must exist before the date strip, which reads
     * headerRect.top. dateRect fixes the plot's left edge and maxLabelRect its bottom, and only
     * then can the axes get pixel ranges.
     */
    private void layoutChart() {
        chartBounds = copyBounds();
        Rect tbound = measureText(flowPaint, longestText);
        dateTextHeight = tbound.height();

        flowTextHeight = ChartPaintUtil.strHeight(flowPaint, longestText);
        maxLabelWidth = ChartPaintUtil.strWidth(labelPaint, "00/00");
        maxLabelHeight = ChartPaintUtil.strHeight(labelPaint, "00/00");
        // longestCaption ends up as the tallest caption, not the widest, because the comparison
        // uses heights.
        for (int i = 0; i < captions.length; i++) {
            captionWidths[i] = ChartPaintUtil.strWidth(captionPaint, captions[i]);
            captionHeights[i] = ChartPaintUtil.strHeight(captionPaint, captions[i]);
            if (captionHeights[i] > maxCaptionHeight) {
                maxCaptionHeight = captionHeights[i];
                longestCaption = captions[i];
            }
        }
        if (showLegend)
            layoutHeaderRect();
        layoutDateRect();
        layoutMaxLabelRect();

        plot.setPlotCount(1);

        plot.setLeft(dateRect.right + plotGap);
        plot.setTop(0, chartBounds.top + padtop);
        plot.setRight(chartBounds.right - padRight);
        plot.setBottom(0, maxLabelRect.top);

        xAxis.setPixelRange(plot.left(0), plot.right(0));
        // Example: a 300 px plot with 10 labels has an x value range of -1..10, 11 units, so
        // neighbouring bars sit about 27.3 px apart and each bar is about 13.6 px wide. With fewer
        // than two bars, half the whole plot width is used.
        if (xIndices.size() >= 2)
            mBarWidth = Math.max(1, (xAxis.toPixel(xIndices.get(1)) - xAxis.toPixel(xIndices.get(0))) / 2f);
        else
            mBarWidth = Math.max(1, (xAxis.getPixelRange()[1] - xAxis.getPixelRange()[0]) / 2f);
        // The lower edge is passed first and the upper edge second. Both are inset by the text
        // height plus axisPadding so the extreme value labels stay inside the plot.
        yAxis.setPixelRange(plot.bottom(0) - dateTextHeight - axisPadding, plot.top(0) + dateTextHeight + axisPadding);
    }

    /**
     * Takes the min and max over the given index range and widens them to include 0, so every bar
     * grows from a zero baseline. Example: values spanning -3..5 give -3..5, while values spanning
     * 2..8 give 0..8.
     */
    private void updateValueRange(int[] effectiveRange) {
        double[] minMax = ChartPaintUtil.findRange(effectiveRange[0], effectiveRange[1],
                values, null);
        double minVal = Math.min(0, minMax[0]);
        double maxVal = Math.max(0, minMax[1]);

        // A zero span would collapse the axis, so -1..1 is used and the zero line sits mid-plot.
        if (minVal == 0 && maxVal == 0) {
            yAxis.setValueRange(-1.0, 1.0);
            return;
        }
        yAxis.setValueRange(Math.min(0, minMax[0]), Math.max(0, minMax[1]));
    }

    /**
     * For each bar it paints the selection shade, then the bar, then the date label every
     * labelInterval bars. After the loop come the zero line, the y-axis line and the value labels
     * for the extremes. Nothing is drawn when there are no values.
     */
    private void drawBars(Canvas canvas) {
        Integer baseZero = 0;

        if (values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                // values is indexed against xIndices and labels, so setData callers must pass
                // lists of equal length.
                float x = (float) xAxis.toPixel(xIndices.get(i));
                float y0 = (float) yAxis.toPixel(baseZero);
                float y1 = (float) yAxis.toPixel(values.get(i));
                if (i == selectedIndex) {
                    Rect rect = new Rect();
                    rect.top = plot.top(0);
                    rect.bottom = plot.bottom(0);
                    // The shade spans half an index either side of the bar and the full plot
                    // height.
                    rect.left = (int) xAxis.toPixel(i - 0.5);
                    rect.right = (int) xAxis.toPixel(i + 0.5);
                    canvas.drawRect(rect, selectedPaint);
                }
                // Only the magnitude is kept because drawBar picks the direction from the value's
                // sign. Example: 0.6 px truncates to 0 and is raised to 2.
                float height = y1 - y0;
                int barHeight = (int) Math.abs(height);
                if (height != 0 && barHeight < BAR_MIN_HEIGHT)
                    barHeight = BAR_MIN_HEIGHT;
                drawBar(canvas, (int) x, (int) y0, barHeight, values.get(i));

                if (i % labelInterval == 0) {
                    // The rect is centred on the bar with the "00/00" width, but drawCenteredText
                    // starts the text at the rect's left edge.
                    Rect labelRect = new Rect((int) (x - maxLabelWidth / 2), maxLabelRect.top, (int) (x + maxLabelWidth / 2), maxLabelRect.bottom);
                    drawCenteredText(canvas, labelPaint, labelRect, labels.get(i));
                }
            }

            canvas.drawLine(plot.left(0), yAxis.toPixel(baseZero), plot.right(0),
                    yAxis.toPixel(baseZero), gridPaint);

            float[] range = yAxis.getPixelRange();
            canvas.drawLine(plot.left(0), range[0], plot.left(0),
                    range[1], gridPaint);

            // A min label appears only if some value is negative, and a max label only if some
            // value is positive. With no finite values the sentinels from setData suppress both.
            if (minValue < 0)
                drawValueLabel(canvas, flowPaint, minText, minValue);
            if (maxValue > 0)
                drawValueLabel(canvas, flowPaint, maxText, maxValue);
        }
    }

    /**
     * The radius comes from the rect's width alone, so the height is ignored.
     */
    private void drawDot(Canvas canvas, Paint paint, Rect r) {
        int radius = r.width() / 2;
        canvas.drawCircle((r.left + radius), (r.top + radius), radius, paint);
    }

    private void drawLegend(Canvas canvas) {
        int paddingHorizontal = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
        int paddingHead = (int) (CommonUtils.getResize() * 10 * CommonUtils.screenScale);
        // dotNum is the dot radius: half the first caption's height minus 3 scaled pixels. Each
        // dot is therefore dotNum*2 wide.
        int dotNum = captionHeights[0] / 2 - (int) (CommonUtils.getResize() * 3 * CommonUtils.screenScale);
        int captionWidth = captionWidths[0] + captionWidths[1];
        // The content is two dots, two dot-to-caption paddings, both captions and one gap between
        // the two pairs.
        int headerContentWidth = captionWidth + paddingHorizontal * 2 + dotNum * 4 + paddingHead;
        int headerContentLeft = headerRect.left;
        // The content is centred when it fits in the strip; otherwise it starts at the strip's
        // left edge and may overflow to the right.
        if (headerRect.width() > headerContentWidth) {
            headerContentLeft += (headerRect.width() - headerContentWidth) / 2;
        }
        int maxLeft = headerRect.left;
        if (headerContentLeft < maxLeft) {
            headerContentLeft = maxLeft;
        }
        Rect headerContentRect = new Rect(headerContentLeft,
                headerRect.top,
                headerContentLeft + headerContentWidth,
                headerRect.bottom);

        int dotHeight = headerContentRect.height() / 2;
        // Vertically centred on the content's midline, from mid minus radius to mid plus radius.
        Rect dotRect = new Rect(headerContentRect.left, headerContentRect.top + dotHeight - dotNum, headerContentLeft + dotNum * 2, headerContentRect.bottom - dotHeight + dotNum);
        // The bottom edge is placed so that drawCenteredText puts the caption's line box level
        // with the dot's midline.
        Rect captionRect = new Rect(dotRect.right + paddingHorizontal, headerRect.top, dotRect.right + paddingHorizontal + captionWidths[0], headerRect.top+(captionHeights[0]+headerContentRect.height())/2);

        Rect dotRect1 = new Rect(captionRect.right + paddingHead, headerContentRect.top + dotHeight - dotNum, captionRect.right + paddingHead + dotNum * 2, headerContentRect.bottom - dotHeight + dotNum);
        Rect captionRect1 = new Rect(dotRect1.right + paddingHorizontal, headerRect.top, dotRect1.right + paddingHorizontal + captionWidths[1], headerRect.top+(captionHeights[1]+headerContentRect.height())/2);

        drawDot(canvas, upPaint, dotRect);
        drawCenteredText(canvas, captionPaint, captionRect, captions[0]);
        drawDot(canvas, downPaint, dotRect1);
        drawCenteredText(canvas, captionPaint, captionRect1, captions[1]);
    }

    /**
     * NaN values draw nothing. Positive values rise from y0 in upPaint; zero and negative values
     * drop in downPaint. The 1 px offset keeps bars off the zero line. Example: y0=100 and height
     * 20 give 79..99 when positive and 101..121 when negative.
     */
    private void drawBar(Canvas canvas, int x, int y0, int barHeight, double value) {
        if (Double.isNaN(value) || barHeight < 0) {
            return;
        }

        boolean isAboveZero = value > 0;
        float barWidth = mBarWidth;
        int offset = 1;
        int barTop = isAboveZero ? (y0 - barHeight - offset) : (y0 + offset);
        int barBottom = isAboveZero ? (y0 - offset) : (y0 + barHeight + offset);
        Rect bounds = new Rect(x - (int) (barWidth / 2), barTop, x
                + (int) (barWidth / 2), barBottom);
        canvas.drawRect(bounds, isAboveZero ? upPaint : downPaint);
    }

    private void drawCenteredText(Canvas canvas, Paint paint, Rect r, String text) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The baseline centres the font's top-to-bottom box between r.top and r.bottom. Example: r
        // from 0 to 40 with fm.top -15 and fm.bottom 4 gives (40+15-4)/2 = 25. Horizontally, the
        // text starts at r.left.
        int baseline = (r.bottom+r.top - fm.bottom - fm.top) / 2;
        canvas.drawText(text, r.left, baseline, paint);
    }

    private void drawValueLabel(Canvas canvas, Paint paint, String txt, double value) {
        Rect bounds = new Rect();
        paint.getTextBounds(txt, 0, txt.length(), bounds);
        // Right-aligned to the value column's edge and vertically centred on the value's y pixel.
        Rect labelRect = new Rect(dateRect.right - bounds.width(), (int) (yAxis.toPixel(value) - bounds.height() / 2),
                dateRect.right, (int) (yAxis.toPixel(value) + bounds.height() / 2));
        drawCenteredText(canvas, paint, labelRect, txt);
    }

    private static Rect measureText(Paint paint, String sampleStr) {
        Rect textBounds = new Rect();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        paint.getTextBounds(sampleStr, 0, sampleStr.length(), textBounds);
        // Replaces the bottom with the same centring formula applied to the text's own bounds.
        // Example: top -12, bottom 3, fm.top -15 and fm.bottom 4 give a bottom of 1, so height()
        // becomes 13.
        textBounds.bottom = (textBounds.bottom+textBounds.top - fm.bottom - fm.top) / 2;
        return textBounds;
    }

    /**
     * Rebuilds the indices and parsed values. Unparseable entries are kept as NaN so positions
     * stay aligned with the labels. It also records the extremes and their formatted text for the
     * value column.
     */
    private void prepareData() {
        xIndices.clear();
        values.clear();

        xAxis.setValueRange(0, 1);
        // With no labels the x range stays 0..1 and no bars exist.
        if (labels == null || labels.size() <= 0) return;
        // One extra unit on each side keeps the first and last bars off the plot edges.
        xAxis.setValueRange(-1, labels.size());
        for (int i = 0; i < labels.size(); i++) {
            xIndices.add(i);
        }
        for (String tempValue : rawValues) {
            double dV = StringUtil.parseDouble(tempValue);
            values.add(dV);
            if (!Double.isNaN(dV)) {
                String label1 = StringUtil.format2KBMIncludeLan(dV, 2, true);
                maxValue = Math.max(dV, maxValue);
                minValue = Math.min(dV, minValue);
                // Equality after min() means this value set or tied the minimum, so its text
                // becomes the min label.
                if (minValue == dV) {
                    minText = label1;
                }
                if (maxValue == dV) {
                    maxText = label1;
                }
                if (minText.length() > maxText.length()) {
                    longestText = minText;
                } else {
                    longestText = maxText;
                }
            }
        }
        // This uses the pixel range from the previous layout. draw calls layoutChart right after,
        // which recomputes it.
        if (this.labels.size() >= 2)
            mBarWidth = Math.max(1, (xAxis.toPixel(xIndices.get(1)) - xAxis.toPixel(xIndices.get(0))) / 2f);
        else
            mBarWidth = Math.max(1, (xAxis.getPixelRange()[1] - xAxis.getPixelRange()[0]) / 2f);

    }

    /**
     * A legend strip along the bottom padding, one caption high plus a margin.
     */
    private void layoutHeaderRect() {
        Rect tbound = measureText(captionPaint, longestCaption);
        int l = chartBounds.left + padLeft;
        int t = chartBounds.bottom - padBottom - tbound.height() - mChartMarginLegend;
        int r = chartBounds.right - padRight;
        int b = chartBounds.bottom - padBottom;
        headerRect = new Rect(l, t, r, b);
    }

    /**
     * The dismiss listener then clears the selection and redraws.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // boundsChanged isn't cleared here, so layout repeats on every draw until setBounds
        // receives equal bounds.
        if (boundsChanged) {
            layoutChart();
        }
        // A zero-sized area draws nothing. Pending data then waits for a later draw.
        if (chartBounds.width() <= 0 || chartBounds.height() <= 0) return;

        if (needsDataReload) {
            needsDataReload = false;
            prepareData();
            layoutChart();
        }
        double[] range = xAxis.getValueRange();
        // With values always present, this becomes 0..size-1 and is then clamped to the rounded
        // axis range. Example: 5 values with a range of -1..5 give 0..4.
        int[] effectiveRange = {(int) (range[0] - 1), (int) (range[1] + 1.5)};
        ArrayList<Double> data = values;
        if (data != null) {
            effectiveRange[0] = 0;
            effectiveRange[1] = data.size() - 1;
        }
        effectiveRange[0] = Math.max(effectiveRange[0], (int) Math.round(range[0]));
        effectiveRange[1] = Math.min(effectiveRange[1], (int) Math.round(range[1]));
        updateValueRange(effectiveRange);
        drawBars(canvas);
        if (showLegend)
            drawLegend(canvas);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Has no effect; the paints keep their own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Compares against the bounds used by the last layout, so resetting the same bounds skips
        // relayout.
        boundsChanged = !getBounds().equals(chartBounds);
    }

    /**
     * Has no effect; the paints keep their colours.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Both lists are reversed, so the last entry given is drawn at index 0 on the left. Parsing
     * waits for the next draw, and nothing is invalidated here, so the host must trigger a redraw.
     */
    public void setData(List<String> datas, List<String> dateTimes) {
        this.rawValues.clear();
        this.rawValues.addAll(datas);
        this.labels.clear();
        this.labels.addAll(dateTimes);
        Collections.reverse(rawValues);
        Collections.reverse(labels);
        // Sentinels make the first finite value become both the min and the max.
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        minText = "";
        maxText = "";
        longestText = "";
        needsDataReload = true;
    }

    /**
     * Shows a tip for the tapped bar on ACTION_DOWN and hides it on a drag of more than 20 px or
     * on cancel.
     */
    private class ChartTouchListener implements View.OnTouchListener {
        float downX;
        float downY;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves touches unconsumed while there are no bars.
            if (xIndices.size() == 0) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (popup != null && popup.isShowing())
                    popup.dismiss();
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    if (downX > plot.left(0) && downX < plot.right(0)
                            && downY > plot.top(0) && downY < plot.bottom(0)) {
                        double x = xAxis.toValue(downX).doubleValue();
                        double[] range = xAxis.getValueRange();
                        int max = xIndices.size() - 1;
                        // nearest bar index, not before the first visible one
                        int temp = (int) Math.round(x);
                        int val = (int) Math.ceil(range[0]);
                        if (val < 0) {
                            val = 0;
                        }
                        if (temp < val) {
                            temp = val;
                        }
                        int index = temp;
                        selectedIndex = Math.min(max, index);
                        boolean isValid = false;
                        boolean isSelectedUp = false;
                        int width = 0, height = 0;
                        if (values.size() > selectedIndex && values.get(selectedIndex) != null && tipView != null) {
                            String datetime = labels.get(selectedIndex);
                            // Rounded to two decimals through text, so the tip shows the rounded
                            // value. A result that fails to parse defaults to NaN, which makes the
                            // tap invalid.
                            double value = StringUtil.parseDouble(formatter.format(values.get(selectedIndex)), Double.NaN);
                            isValid = !Double.isNaN(value);
                            isSelectedUp = value > 0;

                            if (dateView != null)
                                dateView.setText(datetime);
                            if (flowView != null) {
                                flowView.setText(StringUtil.format2KBMIncludeLan(value, 2, true));
                                flowView.setTextColor(CommonUtils.getColorByUpDown(value > 0));
                            }
                            width = (int) (CommonUtils.getResize() * 100 * CommonUtils.screenScale);
                            // The tip's height is 3.3 times the height of a one-character sample
                            // in the label paint.
                            height = (int) (ChartPaintUtil.strHeight(labelPaint, "我") * 3.3);
                            popup.setWidth(width);
                            popup.setHeight(height);
                        }
                        // showAsDropDown offsets from the anchor's bottom edge, so subtracting
                        // chartBounds.bottom turns the bar's end pixel into that offset. Example:
                        // bottom 400, bar end 150 and height 90 give -350 for a positive bar.
                        if (isValid) {
                            if (isSelectedUp) {
                                popup.showAsDropDown(anchorView,
                                        (int) xAxis.toPixel(selectedIndex) - width / 2,
                                        (int) yAxis.toPixel(values.get(selectedIndex)) - chartBounds.bottom - height - 10);
                            } else {
                                // A negative or zero bar gets its tip 10 px below the bar's end.
                                popup.showAsDropDown(anchorView,
                                        (int) xAxis.toPixel(selectedIndex) - width / 2,
                                        (int) yAxis.toPixel(values.get(selectedIndex)) - chartBounds.bottom + 10);
                            }
                            anchorView.invalidate();
                        } else {
                            // Clearing the index means no highlight is drawn for an invalid tap.
                            selectedIndex = -1;
                        }
                    }
                }
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                // A drag of more than 20 px on either axis counts as scrolling and hides the tip.
                if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) {
                    if (popup != null && popup.isShowing())
                        popup.dismiss();
                }
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                // Only a cancel hides the tip; a plain lift keeps it open.
                if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    if (popup != null && popup.isShowing())
                        popup.dismiss();
                }
            }
            // Every touch is consumed once bars exist.
            return true;
        }

    }

}
