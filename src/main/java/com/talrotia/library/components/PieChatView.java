/*
 * Draws a donut chart of up to four slices from a label-to-value map, with percent labels, one or
 * two lines of centre text, and slices that pop out when tapped. setDataMap stores the map, sums
 * it into total and has updateSliceAngles fill sliceAngles, cumulativeAngles and percentVals.
 * onDraw then moves the origin to the chart centre and draws slices and centre text from those
 * arrays. onMeasure sizes the view from outsideRadius and popLength, then refits both radii to the
 * final size. The touch listener turns a tap into an angle, finds the slice through
 * cumulativeAngles, toggles its isPop flag and redraws.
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
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TextMeasureUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PieChatView extends View {

    public PieChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The smallest positive float; a sweep of at least 360 whose remainder mod 360 is no larger
     * than this is drawn as a full ring.
     */
    public static final float MIN_ANGLE_EPSILON = Float.intBitsToFloat(1);//1.4E-45
    /**
     * Multiplier from degrees to radians (pi / 180), used for every cos, sin and arc-length
     * conversion.
     */
    private static final float DEG_TO_RAD = 0.017453292F;
    private Double total = 0.d;
    /**
     * A slice's label is drawn only when its rounded percent is at least this value; with 8, a
     * slice showing "5" gets no label.
     */
    private int minPercentShowData = 8;
    private Map dataMap = new LinkedHashMap();
    private ArrayList<Integer> textColors = new ArrayList<>();
    private ArrayList<Integer> dataColors = new ArrayList<>();
    private int centerTextColor, centerTextColor2;
    private int defaultColor = Color.rgb(137, 145, 152);
    private float centerX;
    private float centerY;
    /**
     * Sweep in degrees per slice, in map order; the arrays hold four entries, one per slice.
     */
    private float[] sliceAngles = new float[4];
    /**
     * Running sums of sliceAngles measured clockwise from startAngle; getIndexForAngle hit-tests
     * taps against them.
     */
    private float[] cumulativeAngles = new float[4];
    private String centerText, centerText2;
    /**
     * Whole-number percent strings per slice, corrected by adjustPercentRounding so their sum is
     * 100.
     */
    private String[] percentVals = new String[4];
    private Paint slicePaint, labelPaint, centerPaint;
    public PieClickListener onClickListener;
    /**
     * A true entry shifts that slice outward by popLength along its middle angle and moves its
     * label with it.
     */
    boolean[] isPop = {false, false, false, false};
    /**
     * Inner radius as a fraction of the outer one; onMeasure reapplies it after refitting
     * outsideRadius.
     */
    private float insideRadiusRatio = 0.5f;
    /**
     * Multiplies slice start offsets and sweeps; labels are drawn only while it is exactly 1.0.
     */
    private float scale = 1.0f;
    /**
     * Canvas angles run clockwise from the positive x axis, so 270 places the first slice's start
     * at the top.
     */
    float startAngle = 270f;
    private boolean animateOnce = false;
    RectF popOuterRect = new RectF();
    RectF sliceInnerRect = new RectF();
    RectF sliceInnerRectOrigin = new RectF();
    RectF sliceOuterRect = new RectF();
    /**
     * drawData copies dataMap into this map and iterates the copy.
     */
    Map dataMapCopy = new LinkedHashMap();
    /**
     * Gap between slices in pixels, converted to an angle for each radius; updateSliceAngles sets
     * it to 0 when at most one value is non-zero.
     */
    private float sliceSpace = 3f;
    private int textLabelSize = 11;
    private int textValueSize = 14;
    private int centerTextSize = 13;
    private int centerTextSize2 = 15;
    /**
     * Stays 0 until a click listener is set, so without one popped slices do not move and
     * onMeasure reserves no extra room.
     */
    private float popLength = 0;
    private float outsideRadius = 200;
    private float insideRadius = 200;
    private boolean needLabel = false;

    /**
     * Theme colours come from CommonUtils.currentActivity, not from the context argument. Index 0
     * supplies both centre colours and indexes 5 to 8 the four label colours; slice colours come
     * from QuoteUtils.
     */
    public PieChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] colors = QuoteUtils.getPieChartColors();
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01
                , R.attr.com_talrotia_sell_bg1
                , R.attr.com_talrotia_sell_bg2
                , R.attr.com_talrotia_buy_bg2
                , R.attr.com_talrotia_buy_bg1
                , R.attr.com_talrotia_pie_part_text1
                , R.attr.com_talrotia_pie_part_text2
                , R.attr.com_talrotia_pie_part_text3
                , R.attr.com_talrotia_pie_part_text4
        });

        centerTextColor = ta.getColor(0, Color.WHITE);
        centerTextColor2 = ta.getColor(0, Color.WHITE);
        for (int c : colors) {
            dataColors.add(c);
        }
        textColors.add(ta.getColor(5, Color.WHITE));
        textColors.add(ta.getColor(6, Color.WHITE));
        textColors.add(ta.getColor(7, Color.WHITE));
        textColors.add(ta.getColor(8, Color.WHITE));
        ta.recycle();

        slicePaint = new Paint();
        labelPaint = new Paint();
        centerPaint = new Paint();

        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.FILL);


        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        // Sizes are given in base units, multiplied by screenScale and getResize, and truncated;
        // for example 11 * 2.0 * 1.0 gives 22.
        textLabelSize = (int) (textLabelSize * CommonUtils.screenScale * CommonUtils.getResize());
        textValueSize = (int) (textValueSize * CommonUtils.screenScale * CommonUtils.getResize());
        centerTextSize = (int) (centerTextSize * CommonUtils.screenScale * CommonUtils.getResize());
        centerTextSize2 = (int) (centerTextSize2 * CommonUtils.screenScale * CommonUtils.getResize());
        outsideRadius = CommonUtils.screenScale * 200 * CommonUtils.getResize();
        // Provisional radii only; onMeasure overwrites both once the view's size is known.
        insideRadius = outsideRadius / 2;

        PieTouchListener touchTest = new PieTouchListener();
        setOnTouchListener(touchTest);
    }

    /**
     * With an empty map, drawData draws only the plain ring in defaultColor.
     */
    public void clear() {
        dataMap.clear();
        invalidate();
    }

    public int getMinPercentShowData() {
        return minPercentShowData;
    }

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


    public void setAnimateOnce(boolean animateOnce) {
        this.animateOnce = animateOnce;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    /**
     * Only the first signed number in the text is rewritten, and only when its absolute value is
     * at least 1000. In "-1234.5 lots" the match "-1234.5" is replaced by formatRoundNumber(v, 0)
     * and " lots" is kept. Smaller numbers leave the text unchanged.
     */
    public void setCenterText2(String centerText2) {
        String reg = "[-]?\\d+\\.?\\d*";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(centerText2);
        if (matcher.find()) {
            String temp = matcher.group();
            double v = StringUtil.parseDouble(temp);
            if (Math.abs(v) >= 1000) {
                String res = StringUtil.formatRoundNumber(v, 0);
                centerText2 = centerText2.substring(0, matcher.start()) + res + centerText2.substring(matcher.end());
            }
        }
        this.centerText2 = centerText2;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextColor2(int color) {
        this.centerTextColor2 = color;
    }

    public void setCenterTextSize(int centerTextSize) {
        this.centerTextSize = (int) (centerTextSize * CommonUtils.screenScale * CommonUtils.getResize());
    }

    public void setCenterTextSize2(int centerTextSize2) {
        this.centerTextSize2 = (int) (centerTextSize2 * CommonUtils.screenScale * CommonUtils.getResize());
    }

    public void setDataColors(ArrayList<Integer> dataColors) {
        this.dataColors = dataColors;
    }

    /**
     * Keeps the given map by reference and recomputes total and the angle arrays; it does not
     * redraw, so call startDraw or invalidate afterwards.
     */
    public void setDataMap(LinkedHashMap<String, Double> data) {
        int dValueSize = 0;
        if (animateOnce) {
            dValueSize = dataMap.size();
        }
        dataMap = data;
        // total must be set before updateSliceAngles, which divides every value by it.
        total = sumValues(data);
        updateSliceAngles(data);
    }

    /**
     * The touch listener toggles entries in whichever array is set here.
     */
    public void setIsPop(boolean[] isPop) {
        this.isPop = isPop;
        invalidate();
    }

    public void setMinPercentShowData(int minPercentShowData) {
        this.minPercentShowData = minPercentShowData;
    }

    public void setNeedLabel(boolean needLabel) {
        this.needLabel = needLabel;
    }

    /**
     * Giving a listener sets popLength to 8 scaled units; passing null leaves popLength as it was.
     */
    public void setOnClickInterface(PieClickListener onClickInterface) {
        onClickListener = onClickInterface;
        if (onClickListener != null) popLength = CommonUtils.screenScale * 8 * CommonUtils.getResize();
    }

    /**
     * Ignored until a click listener is set, so call it after setOnClickInterface.
     */
    public void setPopLenght(float popLength) {
        if (onClickListener != null) this.popLength = popLength * CommonUtils.screenScale * CommonUtils.getResize();
    }

    public void setTextLabelSize(int textLabelSize) {
        this.textLabelSize = (int) (textLabelSize * CommonUtils.screenScale * CommonUtils.getResize());
    }

    public void setTextValueSize(int textValueSize) {
        this.textValueSize = (int) (textValueSize * CommonUtils.screenScale * CommonUtils.getResize());
    }

    /**
     * Takes a fraction, not pixels; with outsideRadius 200, 0.6 gives an inner radius of 120, and
     * onMeasure keeps the 0.6.
     */
    public void setmInsideRadius(float insideRadius) {
        this.insideRadius = outsideRadius * insideRadius;
        this.insideRadiusRatio = insideRadius;
    }

    /**
     * Changes the preferred size reported by onMeasure, which then replaces this value with the
     * radius that fits.
     */
    public void setmOutsideRadius(int outsideRadius) {
        this.outsideRadius = outsideRadius * CommonUtils.screenScale * CommonUtils.getResize();
    }

    public void startDraw(int dValueSize) {
        if (dataMap != null && dataColors != null) {
            invalidate();
        }
    }

    /**
     * Adds 360 until the angle is non-negative, then reduces mod 360; -90 gives 270 and 450 gives
     * 90.
     */
    public static float getNormalizedAngle(float angle) {
        while (angle < 0) {
            angle += 360;
        }
        return angle % 360;
    }

    /**
     * acos(ty / length) is the angle from the downward vertical, between 0 and 180; it is mirrored
     * for points right of centre, then shifted 90 degrees into canvas angles. A point straight
     * above gives acos(-1) = 180, plus 90 is 270, which is startAngle. A point straight below
     * gives 0 + 90 = 90.
     */
    public float getAngleForPoint(float x, float y) {
        double tx = x - centerX;
        double ty = y - centerY;
        double length = Math.sqrt(tx * tx + ty * ty);
        double r = Math.acos(ty / length);

        float angle = (float) Math.toDegrees(r);

        if (x > centerX) {    // compare to trig unit circle values
            angle = 360f - angle;
        }

        angle += 90f;    // offset by 90 degrees to match chart

        if (angle > 360f) {
            angle = angle - 360f;
        }

        return angle;
    }

    public ArrayList<Integer> getDataColors() {
        return dataColors;
    }

    /**
     * With slices of 90, 90 and 180 the cumulative values are 90, 180 and 360; a tap at canvas
     * angle 90 becomes 90 - 270 = -180, normalised to 180, and the first cumulative value above
     * 180 is at index 2.
     */
    public int getIndexForAngle(float angle) {

        // remove the initial rotation offset
        float a = getNormalizedAngle(angle - startAngle);

        for (int i = 0; i < cumulativeAngles.length; i++) {
            if (cumulativeAngles[i] > a) {
                return i;
            }
        }

        return -1;  // return -1 if no index found
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Midpoint of the padded content area, computed in integer arithmetic; the touch listener
        // reads these fields, so hit tests use the centre from the last draw.
        centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;

        // From here on, all drawing uses the chart centre as the origin.
        canvas.translate(centerX, centerY);

        this.drawData(canvas);

        this.drawCenterText(canvas);
    }


    /**
     * The preferred size is padding plus the diameter plus popLength on each side, so a popped
     * slice stays inside the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        float width;
        float height;

        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else {
            width = getPaddingLeft() + outsideRadius * 2 + getPaddingRight() + popLength * 2;
            if (widthMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                width = Math.min(width, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else {
            height = getPaddingTop() + outsideRadius * 2 + getPaddingBottom() + popLength * 2;
            if (heightMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension((int) width, (int) height);
        // The radius is refitted to the final size. For an exact width of 300, an at-most height
        // of 250, no padding and popLength 16, the smaller side is 250 - 32 = 218, giving
        // outsideRadius 109 and insideRadius 54.5.
        float minWidth = width - getPaddingLeft() - getPaddingRight() - popLength * 2;
        float minHeight = height - getPaddingTop() - getPaddingBottom() - popLength * 2;
        outsideRadius = (int) (Math.min(minWidth, minHeight) * 1.0f / 2);
        insideRadius = outsideRadius * insideRadiusRatio;
    }

    /**
     * Text size drops one step at a time until the text fits the inner diameter minus a margin.
     * Because the loop decrements first, the first size tried is one below the configured size,
     * and the smallest is 1.
     */
    private void drawCenterText(Canvas canvas) {

        // Nothing is drawn unless "centerText" is set; without "centerText2" only one line is drawn.
        if (StringUtil.isEmpty(centerText)) return;

        float realSize = centerTextSize;
        if (StringUtil.isEmpty(centerText2)) {
            centerPaint.setTextSize(centerTextSize);

            while (--realSize > 0) {
                centerPaint.setTextSize(realSize);
                if (TextMeasureUtil.strWidth(centerPaint, centerText) <= (insideRadius * 2 - 4 * CommonUtils.getResize() * CommonUtils.screenScale)) break;
            }

            float textLineHeight = calcTextHeight(centerPaint, "Q");
            // Center text (Inside Radius)
            centerPaint.setColor(centerTextColor);
            // Lowering the baseline by half the height of "Q" centres the single line vertically
            // on the origin.
            canvas.drawText(centerText, 0, textLineHeight / 2, centerPaint);
            return;
        }

        while (--realSize > 0) {
            centerPaint.setTextSize(realSize);
            if (TextMeasureUtil.strWidth(centerPaint, centerText) <= (insideRadius * 2 - 0.02f * outsideRadius * CommonUtils.getResize() * CommonUtils.screenScale)) break;
        }

        // Center text (Inside Radius) line 1
        centerPaint.setColor(centerTextColor);
        // The first line's baseline sits just above the centre, by a margin proportional to
        // outsideRadius.
        canvas.drawText(centerText, 0, -0.02f * outsideRadius * CommonUtils.getResize() * CommonUtils.screenScale, centerPaint);

        float textLineHeight1 = calcTextHeight(centerPaint, "Q");
        // The second line's baseline is one "Q" height, measured at the first line's fitted size,
        // plus 5 scaled units below the centre.
        float textY2 = textLineHeight1 + CommonUtils.getResize() * 5 * CommonUtils.screenScale;
        // Center text (Inside Radius) line 2
        centerPaint.setColor(centerTextColor2);

        realSize = centerTextSize2;
        while (--realSize > 0) {
            centerPaint.setTextSize(realSize);
            if (TextMeasureUtil.strWidth(centerPaint, centerText2) <= (insideRadius * 2 - 6 * CommonUtils.getResize() * CommonUtils.screenScale)) break;
        }
        canvas.drawText(centerText2, 0, textY2, centerPaint);

    }

    /**
     * Each slice is one closed path: the outer arc clockwise, a line to the end of the inner arc,
     * the inner arc run backwards, then close.
     */
    protected void drawData(Canvas canvas) {
        float currentAngle = startAngle;
        float phase = 1;
        float[] s_data = sliceAngles;
        float outerR = outsideRadius;
        float innerR = insideRadius;

        Path d_path = new Path();

        dataMapCopy.clear();
        dataMapCopy.putAll(dataMap);
        Iterator it = dataMapCopy.entrySet().iterator();
        // currentAngle follows slice middles for pop direction and label position; arc positions
        // come from c_ang instead.
        currentAngle %= 360f;

        // no data or a zero total: draw the ring in the default colour and return

        if (dataMap.size() == 0 || total == 0) {
            d_path.addCircle(0, 0, outsideRadius, Path.Direction.CW);
            d_path.addCircle(0, 0, insideRadius, Path.Direction.CCW);
            d_path.close();

            slicePaint.setColor(defaultColor);
            canvas.drawPath(d_path, slicePaint);
            return;
        }
        // The gap in pixels is divided by the radius in radians per degree, so it has the same
        // width at both radii. With sliceSpace 3, an outer radius of 200 gives about 0.86 degrees
        // and an inner radius of 100 about 1.72; half of each is trimmed from both ends of a
        // slice.
        float o_angle = sliceSpace / (outerR * DEG_TO_RAD);
        float i_angle = sliceSpace / (innerR * DEG_TO_RAD);
        float c_ang = 0;
        // i indexes dataColors, textColors, sliceAngles, percentVals and isPop in map order.
        for (int i = 0; it.hasNext(); i++) {
            String key = ((Map.Entry<String, Double>) it.next()).getKey();
            float s_curr = s_data[i];

            // A zero slice adds nothing to c_ang or currentAngle, so skipping it leaves the
            // following slices in place.
            if (s_curr == 0) continue;

            float midAngle = currentAngle + s_curr / 2f;
            midAngle %= 360f;

            slicePaint.setColor(dataColors.get(i).intValue());

            float startAngleOuter = startAngle + (c_ang + o_angle / 2) * scale;
            float sweepAngleOuter = (s_curr - o_angle) * scale;
            // A slice narrower than the gap is clamped to zero sweep rather than a negative one.
            if (sweepAngleOuter < 0) {
                sweepAngleOuter = 0;
            }

            float startAngleInner = startAngle + (c_ang + i_angle / 2) * scale;
            float sweepAngleInner = (s_curr - i_angle) * scale;
            if (sweepAngleInner < 0) {
                sweepAngleInner = 0;
            }

            float endAngleInner = startAngleInner + sweepAngleInner;
            d_path.reset();
            // A popped slice is drawn around a centre moved popLength along its middle angle, so
            // both arcs use rectangles centred there.
            if (isPop[i]) {
                float x_curr = popLength * (float) Math.cos(midAngle * DEG_TO_RAD);
                float y_curr = popLength * (float) Math.sin(midAngle * DEG_TO_RAD);
                popOuterRect.set(x_curr - outsideRadius, y_curr - outsideRadius, x_curr + outsideRadius, y_curr + outsideRadius);
                float startOuterX = x_curr + (float) Math.cos(startAngleOuter * DEG_TO_RAD) * outerR;
                float startOuterY = y_curr + (float) Math.sin(startAngleOuter * DEG_TO_RAD) * outerR;
                // A single slice holding all 360 degrees has no gap and is drawn as two full
                // circles instead of arcs.
                if (sweepAngleOuter >= 360 && sweepAngleOuter % 360 <= MIN_ANGLE_EPSILON) {
                    d_path.addCircle(x_curr, y_curr, outerR, Path.Direction.CW);
                } else {
                    d_path.moveTo(startOuterX, startOuterY);
                    d_path.arcTo(popOuterRect, startAngleOuter, sweepAngleOuter);
                }
                sliceInnerRect.set(x_curr - innerR, y_curr - innerR, x_curr + innerR, y_curr + innerR);

                if (sweepAngleOuter >= 360 && sweepAngleOuter % 360 <= MIN_ANGLE_EPSILON) {
                    d_path.addCircle(x_curr, y_curr, innerR, Path.Direction.CCW);
                } else {
                    float endInnerX = x_curr + (float) Math.cos(endAngleInner * DEG_TO_RAD) * innerR;
                    float endInnerY = y_curr + (float) Math.sin(endAngleInner * DEG_TO_RAD) * innerR;
                    // Joins the end of the outer arc to the end of the inner arc; the negative
                    // sweep then returns along the inner arc to its start.
                    d_path.lineTo(endInnerX, endInnerY);
                    d_path.arcTo(sliceInnerRect, endAngleInner, -sweepAngleInner);
                }
            } else {
                // Outer drawing arc, and then inner drawing arc
                sliceOuterRect.set(-outsideRadius, -outsideRadius, outsideRadius, outsideRadius);
                float startOuterX = (float) Math.cos(startAngleOuter * DEG_TO_RAD) * outerR;
                float startOuterY = (float) Math.sin(startAngleOuter * DEG_TO_RAD) * outerR;
                if (sweepAngleOuter >= 360 && sweepAngleOuter % 360 <= MIN_ANGLE_EPSILON) {
                    d_path.addCircle(0, 0, outerR, Path.Direction.CW);
                } else {
                    d_path.moveTo(startOuterX, startOuterY);
                    d_path.arcTo(sliceOuterRect, startAngleOuter, sweepAngleOuter);
                }

                sliceInnerRectOrigin.set(-innerR, -innerR, innerR, innerR);
                if (sweepAngleOuter >= 360 && sweepAngleOuter % 360 <= MIN_ANGLE_EPSILON) {
                    d_path.addCircle(0, 0, innerR, Path.Direction.CCW);
                } else {
                    float endInnerX = (float) Math.cos(endAngleInner * DEG_TO_RAD) * innerR;
                    float endInnerY = (float) Math.sin(endAngleInner * DEG_TO_RAD) * innerR;
                    d_path.lineTo(endInnerX, endInnerY);
                    d_path.arcTo(sliceInnerRectOrigin, endAngleInner, -sweepAngleInner);
                }
            }

            // Closing joins the inner arc's start back to the outer arc's start, completing the
            // slice outline.
            d_path.close();
            canvas.drawPath(d_path, slicePaint);

            // Labels need scale 1.0 and a percent at least minPercentShowData; "5" against 8 draws
            // nothing.
            if (scale == 1.0f) {
                if (StringUtil.parseFloat(percentVals[i]) >= minPercentShowData) {
                    labelPaint.setColor(textColors.get(i));
                    drawSliceLabel(canvas, midAngle, key, percentVals[i] + "%", midAngle, isPop[i]);
                }
            }
            currentAngle += s_curr * phase;
            // c_ang holds the degrees already used by earlier slices and offsets the next slice's
            // start.
            c_ang += s_curr;
        }
    }

    // 标签 角度 提示文字的角度
    private void drawSliceLabel(Canvas canvas, float angle, String lable, String content, float a_label, boolean isPop) {
        labelPaint.setTextSize(textLabelSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Line height is measured at the label size plus 4 scaled units and is also used for the
        // value line.
        float textLineHeight = calcTextHeight(labelPaint, "Q") + CommonUtils.getResize() * 4 * CommonUtils.screenScale;
        float r_label = insideRadiusRatio + (1 - insideRadiusRatio) / 2;

        float x_label = 0;
        float y_label = 0;
        if (isPop) {
            r_label = outsideRadius * r_label + popLength;
            x_label = r_label * (float) Math.cos(angle * DEG_TO_RAD);
            y_label = r_label * (float) Math.sin(angle * DEG_TO_RAD);
        } else {
            r_label *= outsideRadius;
            x_label = r_label * (float) Math.cos(angle * DEG_TO_RAD);
            y_label = r_label * (float) Math.sin(angle * DEG_TO_RAD);
        }
        if (needLabel) {
            canvas.drawText(lable, x_label, y_label, labelPaint);
            labelPaint.setTextSize(textValueSize);
            canvas.drawText(content, x_label, y_label + textLineHeight, labelPaint);
        } else {
            canvas.drawText(content, x_label, y_label + textLineHeight / 2, labelPaint);
        }
    }

    /**
     * Adds every value in the map; an empty map gives 0, which makes drawData draw the plain ring.
     */
    private Double sumValues(Map map) {
        Double s = 0.0d;
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            Double v = (Double) map.get((String) it.next());
            s = s + v;
        }
        return s;
    }

    /**
     * Height of the string's bounding box at the paint's current size; callers pass "Q" as a
     * sample that has a descender.
     */
    public static int calcTextHeight(Paint paint, String label) {
        Rect r = new Rect();
        r.set(0, 0, 0, 0);
        paint.getTextBounds(label, 0, label.length(), r);
        return r.height();
    }

    /**
     * Every slice but the last gets value / total * 360; the last takes what remains, so the
     * angles total exactly 360 despite float rounding. Values 1, 1 and 1 give 120, 120 and 360 -
     * 240 = 120. zeroCount counts the non-zero values.
     */
    private void updateSliceAngles(LinkedHashMap<String, Double> countryData) {

        int zeroCount = 0;
        int i = 0;
        float usedAngle = 0.0F;
        for (String key : countryData.keySet()) {
            Double value = countryData.get(key);
            if (value != 0.0) zeroCount++;
            if (i == countryData.size() - 1)
                sliceAngles[i] = 360.0F - usedAngle;
            else
                sliceAngles[i] = ((float) (value / total * 360.0d));
            percentVals[i] = StringUtil.formateChg(value / total * 100d, 0, false);
            if (i == 0)
                cumulativeAngles[i] = sliceAngles[i];
            else {
                cumulativeAngles[i] = cumulativeAngles[(i - 1)] + sliceAngles[i];
            }
            usedAngle += sliceAngles[i];
            i++;
        }
        // Entries past the data are reset to zero percent so values from an earlier, longer map
        // are not shown.
        for (int j = i; j < percentVals.length; j++) {
            percentVals[j] = StringUtil.formateChg(0, 0, false);
        }
        // With at most one non-zero value there are no gaps, so a single slice fills the whole
        // ring.
        if (zeroCount <= 1) sliceSpace = 0f;
        else sliceSpace = 3f;

        adjustPercentRounding();
    }

    /**
     * Scans back from the last entry, at most three steps, to the last percent that is not zero,
     * then sets it to 100 minus the earlier ones. For 33, 33, 33, 0 it stops at index 2 and sets
     * it to 100 - 66 = 34.
     */
    private void adjustPercentRounding() {
        // fix the percent rounding by adjusting the last non-zero percent
        int last = percentVals.length - 1;
        if (StringUtil.parseToInt(percentVals[last]) == 0) {
            last--;
            if (StringUtil.parseToInt(percentVals[last]) == 0) {
                last--;
                if (StringUtil.parseToInt(percentVals[last]) == 0) {
                    last--;
                }
            }
        }

        int sum = 0;
        for (int i = 0; i < last; i++) {
            sum += StringUtil.parseToInt(percentVals[i]);
        }
        percentVals[last] = StringUtil.formateChg(100 - sum, 0, false);
    }

    /**
     * Only single-pointer down events are handled. The ring test uses the unshifted centre and
     * radii. Once a listener is set every event returns true, so the view takes the whole gesture;
     * without one it returns false.
     */
    public class PieTouchListener implements OnTouchListener {
        float touchX;
        float touchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (onClickListener == null) return false;
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getPointerCount() == 1)) {//只响应单点触摸时的Down事件
                touchX = event.getX();
                touchY = event.getY();
                float hypotenuse = (touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY);
                double distance = Math.sqrt(hypotenuse);//点击处相对图表中心的距离
                // A tap between the radii selects a slice by angle; a tap inside the hole reports
                // -1 and clears every pop.
                if (distance < outsideRadius && distance > insideRadius && onClickListener != null) {//判断点击处是否落在饼图内
                    float angle = getAngleForPoint(touchX, touchY);//转换点的位置为角度
                    int index = getIndexForAngle(angle);
                    if (index >= 0) {
                        onClickListener.onClick(index);
                        for (int i = 0; i < isPop.length; i++) {
                            // The tapped slice toggles, so a second tap pulls it back in, and all
                            // other slices are pulled in.
                            if (index == i) isPop[index] = !isPop[index];
                            else isPop[i] = false;
                        }
                        postInvalidate();
                        return true;
                    }
                } else if (distance < insideRadius) {
                    if (onClickListener != null) {
                        onClickListener.onClick(-1);
                        for (int i = 0; i < isPop.length; i++) {
                            isPop[i] = false;
                        }
                        postInvalidate();
                        return true;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Receives the slice index in map order, or -1 for a tap inside the hole.
     */
    public interface PieClickListener {
        public void onClick(int position);
    }
}
