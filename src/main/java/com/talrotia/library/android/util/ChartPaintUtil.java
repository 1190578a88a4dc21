/*
 * Static helpers for drawing charts on an Android Canvas. The three Paint factories share one
 * stroke width scaled by CommonUtils, drawLineSerie joins data points through PixelMapper
 * converters, and findRange scans for the limits an axis needs. Text measuring reuses one Rect
 * under a lock. LinearAxis converts numbers to pixels and back, and it needs both its value range
 * and its pixel range set through their setters before results are finite. TimeSegmentModel turns
 * HHmm times into x-axis positions that skip the breaks between session segments, and PlotBounds
 * stores where each stacked plot sits.
 */
package com.talrotia.library.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ChartPaintUtil {
    /**用来临时存放文本背景区域*/
    private static final Rect textBounds = new Rect();


    /**
     * 通过参数创建一个文字画笔
     *
     * @param color      画笔颜色
     * @param needAntial 是否需要抗齿
     * @param textSize   文字大小
     */
    public static Paint createTextPaint(int color, boolean needAntial, float textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(needAntial);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // One unit of stroke width multiplied by CommonUtils.getResize() and screenScale; the line
        // and fill factories use the same factor, so all paints scale together.
        paint.setStrokeWidth(1f * CommonUtils.getResize() * CommonUtils.screenScale);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * 通过参数创建一个画线的画笔
     *
     * @param color      画笔颜色
     * @param needAntial 是否需要抗齿
     * @param pathEffect 线条效果
     */
    public static Paint createLinePaint(int color, boolean needAntial, PathEffect pathEffect) {
        Paint paint = new Paint();
        paint.setAntiAlias(needAntial);
        // STROKE draws only outlines, so paths drawn with this paint are not filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1f * CommonUtils.getResize() * CommonUtils.screenScale);
        paint.setPathEffect(pathEffect);
        return paint;
    }

    /**
     * 通过参数创建一个填充的画笔
     *
     * @param color      画笔颜色
     * @param needAntial 是否需要抗齿
     */
    public static Paint createFillPaint(int color, boolean needAntial) {
        Paint paint = new Paint();
        paint.setAntiAlias(needAntial);
        // FILL_AND_STROKE fills shapes and also paints the scaled stroke around their edges,
        // making them slightly larger than their geometry.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1f * CommonUtils.getResize() * CommonUtils.screenScale);
        return paint;
    }

    /**
     * 线条数据转换。实现此接口能够将数据转换为像素
     */
    public interface PixelMapper<T> {
        /**
         * 将数据转换为像素
         */
        public float toPixel(T value);
    }

    /**
     * 画一条或多条线
     * @param canvas    要画线的Canvas
     * @param xMapper   横坐标转换器
     * @param xs        横坐标数据序列
     * @param yMapper   纵坐标转换器
     * @param ys        纵坐标数据序列
     * @param posRange  要画线的点在数据序列中的开始和结束索引
     * @param paint     用来画线的画笔
     */
    public static <X, Y> void drawLineSerie(Canvas canvas, PixelMapper<X> xMapper, List<? extends X> xs,
                                            PixelMapper<Y> yMapper, List<? extends Y> ys, int[] posRange,
                                            Paint paint) {
        // posRange holds inclusive start and end indexes. Nothing is drawn when end is not greater
        // than start, because a single point makes no segment.
        if (posRange[1] > posRange[0]) {
            float xp0 = xMapper.toPixel(xs.get(posRange[0]));
            float yp0 = yMapper.toPixel(ys.get(posRange[0]));
            // Each pass draws from the last good point to point i. For example, range {2,4} draws
            // 2→3 and 3→4.
            for (int i = posRange[0] + 1; i <= posRange[1]; i++) {
                // Any exception from list access or mapping skips point i without moving the start
                // point, so the next good point is joined to the last good one.
                try {
                    float xp1 = xMapper.toPixel(xs.get(i));
                    float yp1 = yMapper.toPixel(ys.get(i));
                    canvas.drawLine(xp0, yp0, xp1, yp1, paint);
                    xp0 = xp1;
                    yp0 = yp1;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * 查找最大最小值
     *
     * @param fromIdx 决定起始位置的索引
     * @param length  结束位置的索引(包含),超出数据长度时查找到最后一个数据
     * @return 返回最小值和最大值.如果没有有效数字返回的最小值和最大值为NaN
     */
    public static double[] findRange(int fromIdx, int length, List<? extends Number> datas, double[] range) {
        // A caller-supplied range is updated in place, so repeated calls can widen one range
        // across several lists; NaN marks a limit that is not yet set.
        if (range == null) {
            range = new double[]{Double.NaN, Double.NaN};
        }
        if (datas == null || datas.isEmpty())
            return range;
        // The length parameter is really an inclusive end index, clamped to the last element: for
        // example, 100 with 50 items scans up to index 49.
        int end = Math.min(length, datas.size() - 1);
        for (int i = fromIdx; i <= end; i++) {
            Number v = datas.get(i);
            // Null and NaN entries are ignored; if every entry is skipped, range comes back
            // unchanged.
            if (v != null && !Double.isNaN(v.doubleValue())) {
                if (Double.isNaN(range[0])) {
                    range[0] = v.doubleValue();
                } else {
                    range[0] = Math.min(range[0], v.doubleValue());
                }
                if (Double.isNaN(range[1])) {
                    range[1] = v.doubleValue();
                } else {
                    range[1] = Math.max(range[1], v.doubleValue());
                }
            }
        }
        return range;
    }

    /**
     * 计算字符串高度
     *
     * @param p 画笔
     * @param str 字符串
     */
    public static int strHeight(Paint p, String str) {
        synchronized (textBounds) {
            p.getTextBounds(str, 0, str.length(), textBounds);
            // This is the height of the box around the glyphs actually in str, so text without
            // descenders measures shorter than text with them.
            return textBounds.height();
        }
    }

    /**
     * 计算字符串宽度
     *
     * @param p 画笔
     * @param str 字符串
     */
    public static int strWidth(Paint p, String str) {
        synchronized (textBounds) {
            p.getTextBounds(str, 0, str.length(), textBounds);
            return textBounds.width();
        }
    }

    /**
     * toPixel computes pixelRange[0] + (value - valueRange[0]) / valuePerPixel. With values 0..10
     * and pixels 100..0, valuePerPixel is -0.1 and value 5 maps to 50, so a reversed pixel range
     * flips the axis. valuePerPixel starts at 0, so results are not finite until both setters have
     * run.
     */
    public static class LinearAxis implements PixelMapper<Number> {
        /**
         * 表示纵坐标数据范围的属性。该属性数组只有两个元素，数组第一个元素表示数据范围的最小值。
         * 第二个元素表示数据范围的最大值。
         */
        public double[] valueRange = new double[]{0d, 1d};

        /**
         * 表示纵坐标像素范围的属性。该属性数组只有两个元素，数组第一个元素表示像素范围的
         * 起点。第二个元素表示像素范围的终点。
         */
        protected float[] pixelRange = new float[2];

        /**
         * 将像素转化为数据范围的属性。该属性表示纵坐标一个像素，所代表数据范围的大小。比如有一
         * 个纵坐标，这个纵坐标的数据范围是10，对应的像素范围为100，那么该属性为0.1。
         */
        protected double valuePerPixel;

        public double[] getValueRange() {
            // Returns a copy, so changing it leaves the axis untouched.
            return valueRange.clone();
        }

        /**
         * 将像素转换为数据
         */
        public Number toValue(float p) {
            // Inverse of toPixel: in the example above, pixel 50 gives 0 + (50 - 100) * -0.1 = 5.
            return (valueRange[0] + (p - pixelRange[0]) * valuePerPixel);
        }

        /**
         * 设置纵坐标数据范围，并重新计算换算系数。
         *
         * @param valueRangeMin  数据范围最小值。
         * @param valueRangeMax  数据范围最大值。
         */
        public void setValueRange(double valueRangeMin, double valueRangeMax) {
            this.valueRange[0] = valueRangeMin;
            this.valueRange[1] = valueRangeMax;
            calV2PFacotr();
        }

        /**
         * 由数据范围和像素范围计算数据换算为像素的系数
         */
        protected void calV2PFacotr() {
            // Equal pixel ends give NaN instead of a division by zero, so toPixel and toValue then
            // return NaN.
            if (pixelRange[1] != pixelRange[0]) {
                valuePerPixel = (valueRange[1] - valueRange[0])
                        / (pixelRange[1] - pixelRange[0]);
            } else {
                valuePerPixel = Double.NaN;
            }
        }

        public float[] getPixelRange() {
            return pixelRange.clone();
        }

        /**
         * 设置纵坐标像素范围，并重新计算换算系数。
         *
         * @param pixelRangeMin  像素范围起点。
         * @param pixelRangeMax  像素范围终点。
         */
        public void setPixelRange(float pixelRangeMin, float pixelRangeMax) {
            this.pixelRange[0] = pixelRangeMin;
            this.pixelRange[1] = pixelRangeMax;
            calV2PFacotr();
        }

        @Override
        public float toPixel(Number p) {
            // When the value range has equal ends, valuePerPixel is 0 and the division gives an
            // infinite result, or NaN at exactly that value.
            return (float) (pixelRange[0] + (p.doubleValue() - valueRange[0])
                    / valuePerPixel);
        }
    }


    /**
     * 模型封装了所有与时间轴相关的信息
     *
     */
    public static class TimeSegmentModel {
        /** 时间轴分为若干段，每一段存[startOrder,endOrder] */
        private int[][] segments;

        /** 每个order包含的分钟数 */
        private int minutesPerOrder = 5;

        /** 保存了前1~i段总共有多少个order */
        private int[] cumulativeOrders;

        /**
         * 初始化各种segment
         */
        private void initSegments() {
            // Defaults used lazily when setTimeInfo was not called: 9:30–12:00 and 13:00–16:00,
            // stored as minutes of the day, 570–720 and 780–960.
            segments = new int[][]{
                    {getMinuteOrderInDay(930), getMinuteOrderInDay(1200)},
                    {getMinuteOrderInDay(1300), getMinuteOrderInDay(1600)}
            };
            cumulativeOrders = new int[segments.length];
            // Entry i counts the orders in segments 0..i; with 5 minutes per order the defaults
            // give 150/5 = 30, then 30 + 180/5 = 66.
            cumulativeOrders[0] = getIntervalOrderInDay(segments[0][0], segments[0][1]);
            for (int i = 1; i < cumulativeOrders.length; i++) {
                cumulativeOrders[i] = cumulativeOrders[i - 1]
                        + getIntervalOrderInDay(segments[i][0], segments[i][1]);
            }
        }

        /**
         * 计算时间HHmm到当天此时总共有多少分钟
         */
        public static int getMinuteOrderInDay(int time) {
            // HHmm to minutes since midnight: 930 gives 30 + 9 * 60 = 570.
            int min = time % 100 + time / 100 * 60;
            return min;
        }


        /**
         * Segments here hold HHmm values, not minutes, and the result lists whole hours for ticks.
         * For {{930,1130},{1300,1500}} it returns [10, 11, 13, 14, 15].
         */
        public static ArrayList<Integer> getTickUnitForMiniChart(int[][] segments){
            ArrayList<Integer> result = new ArrayList<>();
            int lastEndInt = 0;
            for (int i =0;i<segments.length;i++) {
                int startInt = segments[i][0] / 100;
                int endInt = segments[i][1] / 100;

                // The start hour of a later segment is added only when the previous segment ended
                // off the hour. On the first pass lastEndInt is 0, so this never fires there.
                if (segments[i][0] % 100 == 0 && lastEndInt % 100 != 0) {
                    result.add(startInt);
                }
                // The first segment includes its start hour only when it begins exactly on the
                // hour; later segments start counting from the next hour.
                int j = (i == 0 && startInt * 100 == segments[i][0]) ? startInt : startInt + 1;
                for (;j<=endInt;j++) {
                    if (!result.contains(j)) {
                        result.add(j);
                    }
                }
                lastEndInt = segments[i][1];
            }
            return result;
        }

        protected int getIntervalOrderInDay(int startTime, int endTime) {
            // Integer division truncates, so 7 minutes at 5 per order count as 1.
            return (endTime - startTime) / minutesPerOrder;
        }

        /**
         * 所有时间段总共的order数,即收盘时横轴的大小
         */
        public int getModelEndOrder() {
            // Does not build the arrays itself, so it needs a prior call to setTimeInfo or
            // getModelOrder.
            return cumulativeOrders[cumulativeOrders.length - 1];
        }

        /**
         * Takes an HHmm time. With the defaults, 1000 gives (600 - 570) / 5 = 6 and 1400 gives 30
         * + 60 / 5 = 42. Times in a break or after the close clamp to the total of the segments
         * before them, such as 1230 giving 30, and times before the first segment give 0.
         */
        public int getModelOrder(int orderInDay) {
            if (cumulativeOrders == null) {
                initSegments();
            }
            int minuteOrders = getMinuteOrderInDay(orderInDay);
            int segIdx = getSegIndex(minuteOrders);
            if (segIdx < 0) {
                if (-segIdx - 1 > 0) {
                    return cumulativeOrders[-segIdx - 2];
                } else {
                    return 0;
                }
            } else {
                if (segIdx > 0) {
                    return cumulativeOrders[segIdx - 1] + getIntervalOrderInDay(segments[segIdx][0], minuteOrders);
                } else {
                    return getIntervalOrderInDay(segments[segIdx][0], minuteOrders);
                }
            }
        }

        protected int getSegIndex(int minuteOrders) {
            if (segments == null) {
                initSegments();
            }
            for (int i = 0; i < segments.length; i++) {
                // A segment is open at its start and closed at its end, so the opening minute
                // itself counts as the gap before it: 930 gives -1 and then order 0.
                if (minuteOrders > segments[i][0]
                        && minuteOrders <= segments[i][1]) {
                    return i;
                }else if (minuteOrders>segments[i][0]){
                    continue;
                } else {
                    // -i-1 encodes a gap before segment i; the final return encodes a time after
                    // the last segment.
                    return -i - 1;
                }
            }
            return -segments.length - 1;
        }

        /**
         * All times are HHmm. If the first segment ends where the second starts, they merge: 930,
         * 1130, 1130, 1500 gives the single segment 570–900.
         */
        public void setTimeInfo(final int minutesPerOrder,
                                final int strBreakTime, final int endBreakTime,
                                final int startAfterBreakTime,
                                final int endAfterBreakTime) {
            // Set before the totals are rebuilt, because getIntervalOrderInDay divides by it.
            this.minutesPerOrder = minutesPerOrder;
            if (endBreakTime == startAfterBreakTime) {
                segments = new int[][]{{
                        getMinuteOrderInDay(strBreakTime),
                        getMinuteOrderInDay(endAfterBreakTime)}};
            } else {
                segments = new int[][]{
                        {getMinuteOrderInDay(strBreakTime),
                                getMinuteOrderInDay(endBreakTime)},
                        {getMinuteOrderInDay(startAfterBreakTime),
                                getMinuteOrderInDay(endAfterBreakTime)}};
            }
            cumulativeOrders = new int[segments.length];
            cumulativeOrders[0] = getIntervalOrderInDay(segments[0][0], segments[0][1]);
            for (int i = 1; i < cumulativeOrders.length; i++) {
                cumulativeOrders[i] = cumulativeOrders[i - 1]
                        + getIntervalOrderInDay(segments[i][0], segments[i][1]);
            }

        }
    }

    /**
     * Layout for plotCount stacked plots: one left and one right edge shared by all of them, and a
     * top and a bottom for each plot index.
     */
    public static class PlotBounds {
        private int leftEdge;
        private int rightEdge;
        private int[] topValues;
        private int[] bottomValues;
        private int plotCount;

        public PlotBounds(int plotCount) {
            topValues = new int[plotCount];
            bottomValues = new int[plotCount];
            this.plotCount = plotCount;
        }

        public int bottom(int index) {
            return bottomValues[index];
        }

        public int getPlotCount() {
            return plotCount;
        }

        /**
         * The index is ignored, because every plot shares the same edges.
         */
        public int left(int index) {
            return leftEdge;
        }

        public int right(int index) {
            return rightEdge;
        }

        public void setBottom(int index, int value) {
            bottomValues[index] = value;
        }

        public void setLeft(int value) {
            leftEdge = value;
        }

        /**
         * Only the reported count changes; the top and bottom arrays keep the length given to the
         * constructor, so indexes must stay below that length.
         */
        public void setPlotCount(int plotCount) {
            this.plotCount = plotCount;
        }

        public void setRight(int value) {
            this.rightEdge = value;
        }

        public void setTop(int index, int value) {
            topValues[index] = value;
        }

        public int top(int index) {
            return topValues[index];
        }
    }
}
