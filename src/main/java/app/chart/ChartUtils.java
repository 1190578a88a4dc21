/*
 * Chart drawing and scaling helpers. LinearScale maps values to pixels and back, the Paint
 * factories and drawLineSerie draw series, and findRange supplies the min/max that a scale's value
 * range is set from. PlotLayout holds stacked plot bounds that share one left and right edge.
 * TradingTimeModel turns HHMM clock times into interval counts that skip the gaps between trading
 * sessions, so a time axis can place bars without empty space at lunch. All members are static or
 * plain public fields with no locking, except the text measurers, which serialize on the shared
 * textBounds Rect.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;

import com.talrotia.library.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartUtils {

    public interface ValueToPixel<T> {
        public float toPixel(T value);
    }

    /**
     * Linear map between a value range and a pixel range. The factor is recomputed only by the two
     * setters, so both ranges must be set before toValue or toPixel give meaningful results. An
     * inverted pixel range flips the axis: values 100..200 on pixels 300..0 give valuePerPixel =
     * 100 / -300 = -1/3, so toPixel(150) = 300 + 50 / (-1/3) = 150 and toValue(0) = 100 + (0 -
     * 300) * (-1/3) = 200.
     */
    public static class LinearScale implements ValueToPixel<Number> {
        public double[] valueRange = new double[] {0,1};
        public float[] pixelRange = new float[2];

        public double valuePerPixel;

        /**
         * A zero-width pixel range yields NaN instead of dividing by zero. Both conversions then
         * return NaN.
         */
        public void calV2PFacotr(){
            if(pixelRange[1]!=pixelRange[0]){
                this.valuePerPixel = (valueRange[1]-valueRange[0])/(pixelRange[1]-pixelRange[0]);
            }else{
                this.valuePerPixel = Double.NaN;
            }
        }

        /**
         * Returns a copy, so editing the result does not change the scale. The fields themselves
         * are public and can still be written directly.
         */
        public float[] getPixelRange() {
            return pixelRange.clone();
        }

        public double[] getValueRange() {
            return valueRange.clone();
        }

        public void setPixelRange(float left, float right) {
            this.pixelRange[0] = left;
            this.pixelRange[1] = right;
            calV2PFacotr();
        }

        public void setValueRange(double min, double max) {
            this.valueRange[0] = min;
            this.valueRange[1] = max;
            calV2PFacotr();
        }

        public Number toValue(float pixel) {
            return valueRange[0] + (pixel-pixelRange[0]) * valuePerPixel;
        }

        @Override
        public float toPixel(Number value) {
            return (float) (pixelRange[0] + (value.doubleValue() - valueRange[0])/valuePerPixel);
        }

    }

    /**
     * Scratch rectangle shared by strHeight and strWidth. Paint.getTextBounds writes into it, so
     * every use holds its lock.
     */
    public static final Rect textBounds = new Rect();

    /**
     * Stroke width is one unit scaled by CommonUtils.getResize() and screenScale. The same width
     * is applied in all three paint factories.
     */
    public static Paint createLinePaint(int color, boolean antialias, PathEffect effect) {
        Paint paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1*CommonUtils.getResize()* CommonUtils.screenScale);
        paint.setPathEffect(effect);
        return paint;
    }

    public static Paint createFillPaint(int color, boolean antialias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1*CommonUtils.getResize()*CommonUtils.screenScale);
        return paint;
    }

    public static Paint createTextPaint(int color, boolean antialias, float textSize){
        Paint paint = new Paint();
        paint.setAntiAlias(antialias);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(1 * CommonUtils.getResize() * CommonUtils.screenScale);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Connects consecutive points with straight segments over the inclusive index range
     * drawRange[0]..drawRange[1]. Nothing is drawn unless the end index is greater than the start.
     * If a point fails to convert or to draw, it is skipped and lastX/lastY keep the previous good
     * point, so the next segment bridges the gap. The first point is converted outside the try, so
     * an exception there propagates to the caller.
     */
    public static <X,Y> void drawLineSerie(Canvas canvas, ValueToPixel<X> xAxis, List<? extends X> xList,
                ValueToPixel<Y> yAxis, List<? extends Y> yList,  int[] drawRange, Paint paint ){
        if(drawRange[1]> drawRange[0]){
            float lastX = xAxis.toPixel(xList.get(drawRange[0]));
            float lastY = yAxis.toPixel(yList.get(drawRange[0]));
            for(int i = drawRange[0]+1; i<= drawRange[1];i++){
                try {
                    float x = xAxis.toPixel(xList.get(i));
                    float y = yAxis.toPixel(yList.get(i));
                    canvas.drawLine(lastX, lastY, x, y, paint);
                    lastX = x;
                    lastY = y;
                }catch(Exception e){
                    // skip points that cannot be converted
                }
            }
        }
    }

    /**
     * Widens preRange in place to cover values[start..end] and returns it. A null preRange starts
     * as {NaN, NaN}, and a NaN bound counts as unset. Null elements are skipped. Only end is
     * clamped to the list size. Example: values [3, NaN, 1, 5] with start 0 and end 10 clamp to
     * index 3 and return {1, 5}.
     */
    public static double[] findRange(final int start, final int end, final List<? extends Number> values, double[] preRange){
       if(preRange == null){
           preRange = new double[] {Double.NaN, Double.NaN};
        }
        if(values!=null && !values.isEmpty()){
            int eIdx = Math.min(end,values.size()-1);

            for(int i=start; i<= eIdx; i++ ){
                Number value = values.get(i);
                if(value != null && !Double.isNaN(((Double) value).doubleValue())){
                    if( Double.isNaN(preRange[0])){
                        preRange[0] = value.doubleValue();
                    }else{
                        preRange[0] = Math.min(preRange[0], value.doubleValue());
                    }
                    if( Double.isNaN(preRange[1])){
                        preRange[1] = value.doubleValue();
                    }else{
                        preRange[1] = Math.max(preRange[1], value.doubleValue());
                    }
                } 
            }
        }
        return preRange;
    }

    /**
     * Vertical bounds per plot index, with one horizontal extent for all plots.
     */
    public static class PlotLayout {
        public int plotCount;
        public int[] tops;
        public int[] bottoms;
        public int left;
        public int right;

        public PlotLayout(int count){
            tops = new int[count];
            bottoms = new int[count];
            plotCount = count;
        }

        public int bottom(int plotIdx) {
            return bottoms[plotIdx];
        }

        public int getPlotCount() {
            return plotCount;
        }

        /**
         * plotIdx is ignored here and in right(); every plot shares the same left and right edges.
         */
        public int left(int plotIdx) {
            return left;
        }

        public int right(int plotIdx) {
            return right;
        }

        public void setBottom(int plotIdx, int bottom) {
            this.bottoms[plotIdx] = bottom;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        /**
         * Changes only the count. The tops and bottoms arrays keep the size given to the
         * constructor.
         */
        public void setPlotCount(int plotCount) {
            this.plotCount = plotCount;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(int plotIdx, int top) {
            this.tops[plotIdx] = top;
        }

        public int top(int plotIdx) {
            return tops[plotIdx];
        }
    }
    
    public static int strHeight(Paint paint, String text){
        synchronized(textBounds){
            paint.getTextBounds(text, 0,text.length(),textBounds);
            return textBounds.height();
        }
    }

    public static int strWidth(Paint paint, String text){
        synchronized(textBounds){
            paint.getTextBounds(text, 0,text.length(),textBounds);
            return textBounds.width();
        }
    }
    
    /**
     * Converts clock times into "orders", meaning the number of intervalMinutes steps elapsed
     * since the first session opened, counting only time inside sessions. Segment bounds are
     * stored as minutes since midnight.
     */
    public static class TradingTimeModel{

        /**
         * Used as a divisor in getIntervalOrderInDay, so it must not be zero.
         */
        public int intervalMinutes = 5;

        //data ACCESS
        static public int getMinuteOrderInDay(int hourMinutes){
            // HHMM to minutes since midnight, e.g. 930 -> 9*60 + 30 = 570.
            return hourMinutes / 100 * 60 + hourMinutes % 100;
        }

        public int[][] segments;
        /**
         * Default sessions are 09:30–12:00 and 13:00–16:00. With 5-minute intervals these give
         * cumulativeOrders {150/5 = 30, 30 + 180/5 = 66}.
         */
        public final void initSegments(){
            segments = new int[][]{
                    {getMinuteOrderInDay(930), getMinuteOrderInDay(1200)},// morning session.
                    {getMinuteOrderInDay(1300), getMinuteOrderInDay(1600)},//afternoon session.
            };

            this.cumulativeOrders = new int[segments.length];
            this.cumulativeOrders[0] = getIntervalOrderInDay(segments[0][0],segments[0][1]);
            for(int i=1; i< cumulativeOrders.length; i++){
                this.cumulativeOrders[i] = this.cumulativeOrders[i-1] + getIntervalOrderInDay(segments[i][0],segments[i][1]);
            }
        }
        // index of the segment containing time; -(i+1) if time is before segment i, -(length+1) if after the last one.
        public int getSegIndex(int time){
            if(segments == null){
                initSegments();
            }
            //start < x <= end
            for(int i=0; i< segments.length; i++ ){
                if(time > segments[i][0] && time <= segments[i][1]){
                    return i;
                }else if(time <= segments[i][0]){
                    return -i-1;
                }
            }
            return -segments.length-1;
        }

        //cumulative order at end of each segment.
        public int[] cumulativeOrders;

        /**
         * Example with the default sessions and 5-minute intervals. 10:30 gives time 630 in
         * segment 0, so the order is (630 - 570)/5 = 12. 12:15 (735) falls in the gap and
         * getSegIndex returns -2, so the result is cumulativeOrders[0] = 30. 14:00 (840) gives 30
         * + (840 - 780)/5 = 42. Times before the first open return 0, and times after the last
         * close return the final cumulative order.
         */
        public int getModelOrder(int hourMinutes){
            if(cumulativeOrders==null){
                initSegments();
            }
            int time = getMinuteOrderInDay(hourMinutes);
            int seg = getSegIndex( time );
            if(seg<0){ // out of session
                if(-seg-1 > 0){
                    return this.cumulativeOrders[-seg-2];
                }else{
                    return 0;
                }
            }else if(seg > 0){
                return this.cumulativeOrders[seg-1] + getIntervalOrderInDay(segments[seg][0], time);
            }else{
                return getIntervalOrderInDay(segments[seg][0] , time);
            }
        }

        /**
         * Unlike getModelOrder, this does not initialise lazily, so segments must already exist
         * via initSegments, setTimeInfo or an earlier getModelOrder call.
         */
        public int getModelEndOrder(){
            return this.cumulativeOrders[this.cumulativeOrders.length-1];
        }

        /**
         * Integer division truncates, so a partial interval counts as zero.
         */
        public int getIntervalOrderInDay(int startMinute, int endMinute){
            return (endMinute - startMinute) / intervalMinutes;
        }

        /**
         * Takes segments in HHMM form, not minutes. Example {{930,1200},{1300,1600}}: the first
         * segment starts at 09:30, not on the hour, so its ticks begin at 10 and run 10, 11, 12.
         * The second starts on the hour, but the previous segment ended on the hour too, so 13 is
         * not added and ticks run 14, 15, 16. The result is [10, 11, 12, 14, 15, 16].
         */
        public static ArrayList<Integer> getTickUnitForMiniChart( int[][] segs){

            ArrayList<Integer> units = new ArrayList<Integer>();
            int preEndTime=0;

            for(int i=0;i<segs.length;i++){
                int startTime = segs[i][0];
                int endTime = segs[i][1];
                int startHour =startTime/100;
                int endHour =endTime/100;

                // add the start hour when the segment starts on the hour and the previous one did not end on it
                if(startTime%100==0 && preEndTime%100!=0){
                    units.add(startHour);
                }

                // start from next hour
                int nextHour=startHour+1;

                // iterate hour tick
                int units_start = (0==i && startHour*100 == segs[i][0]) ? startHour : nextHour;
                for(int s=units_start;s<=endHour;s++){
                    if(!units.contains(s))units.add(s);
                }

                preEndTime =segs[i][1];
            }
            return units;
        }

        /**
         * Arguments are HHMM. When the morning close equals the afternoon open, one continuous
         * segment is built. Example: 930, 1200, 1200, 1600 becomes {570, 960}. Cumulative orders
         * are then rebuilt with the new interval.
         */
        public void setTimeInfo(int intervalMins, int session0_left, int session0_right,
                 int session1_left, int session1_right){
            this.intervalMinutes = intervalMins;
            if( session0_right == session1_left){//only one static segment.
                this.segments = new int[][]{
                        {getMinuteOrderInDay(session0_left), getMinuteOrderInDay(session1_right)},
                };
            }else{
                this.segments = new int[][]{
                        {getMinuteOrderInDay(session0_left), getMinuteOrderInDay(session0_right)},// morning session.
                        {getMinuteOrderInDay(session1_left), getMinuteOrderInDay(session1_right)},//afternoon session.
                };
            }
            this.cumulativeOrders = new int[segments.length];
            this.cumulativeOrders[0] = getIntervalOrderInDay(segments[0][0],segments[0][1]);
            for(int i=1; i< cumulativeOrders.length; i++){
                this.cumulativeOrders[i] = this.cumulativeOrders[i-1] + getIntervalOrderInDay(segments[i][0],segments[i][1]);
            }
        }

    }
}
