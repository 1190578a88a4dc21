/*
 * Draws a stacked bar chart as a Drawable, and can show a tooltip popup for a touched bar.
 * setChartData stores the labels and per-series values and marks the data dirty. On each draw, a
 * bounds change first triggers layoutPlotArea, dirty data triggers computeStackedData, and then
 * the y range, the axes and the bars are drawn in that order. Layout, scales, data and selection
 * all live in public fields that are shared between these steps and the touch listener. quoteMode
 * selects the legend names, the label layout, how labels are cropped and the order of entries in
 * the popup.
 */
package app.turnover2;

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

import app.chart.ChartUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TurnoverChartTooltipsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The length of the barColors array passed to the constructor fixes seriesCount, and every
 * per-series array here is sized from it.
 */
public class TurnoverBarChart extends Drawable {
   public Rect chartBounds;
   public List<String> labels;
   /**
    * Raw values, indexed by series and then by bar index; setChartData takes the bar count from
    * seriesData[0] and reads that many entries from each series.
    */
   public List<Double>[] seriesData;
   public int seriesCount = 0;
   /**
    * minValue and maxValue start as NaN and setChartData only lowers or raises them, so they build
    * up across calls. maxValue is the largest running total at any index, and it becomes the y
    * ceiling when autoRange is false.
    */
   public double minValue = Double.NaN;
   public double maxValue = Double.NaN;
   public boolean autoRange = true;
   /**
    * Number of x-axis labels that drawAxes spreads across the plot. Outside quote mode,
    * computeStackedData resets it to the bar count. The label spacing divides by this value minus
    * one, so it must be at least 2.
    */
   public int yTickCount = 3;
   public boolean quoteMode = true;
   /**
    * When true, the topmost visible series gets value labels and layoutPlotArea reserves room
    * above the bars.
    */
   public boolean firstBarLabeled = false;
   /**
    * Scales both the bar heights and the number of bars drawn. For example, 0.5 with 10 values
    * draws only indices 0 to 4, each at half height.
    */
   public float barScale = 1.0F;
   /**
    * 0 puts the y labels left of the plot; any other value puts them on the right, each with a
    * dashed tick.
    */
   public int labelPosition = 0;
   /**
    * 3 draws horizontal x labels; any other value draws them vertically along a path and reserves
    * the label width instead of its height.
    */
   public int layoutStyle = 4;
   public ChartUtils.PlotLayout plotArea;
   public ChartUtils.LinearScale xAxis;
   public ChartUtils.LinearScale[] yAxes;
   public Paint[] barPaints;
   public Paint gridPaint;
   public Paint dashedLinePaint;
   public Paint textPaint;
   public Paint smallTextPaint;
   public boolean[] barVisible;
   public int[] barColors;
   /**
    * Holds the indices 0 to labels.size()-1 and is rebuilt by computeStackedData; drawing and
    * touch handling skip their label work while it is null or empty.
    */
   public List<Integer> xIndices;
   /**
    * The per-index sum over every series, whether visible or not; when set, drawChart takes the
    * index range from its size.
    */
   public List<? extends Number> dataTotals;
   /**
    * Cumulative sums: entry i holds, at each index, the sum of the visible series 0 through i.
    */
   public List<? extends Number>[] stackedSeries;
   public String[] legendNames;
   public PopupWindow popup;
   public View anchorView;
   /**
    * -1 means no bar is selected. A touch sets it, and it is cleared when the popup is dismissed
    * or when the touched bar has no value.
    */
   public int selectedIndex = -1;
   public TurnoverChartTooltipsView tooltipsView;
   /**
    * Base length of 10 scaled by the screen factors; it is also used as padding between the plot
    * and its labels.
    */
   public int tickLength = (int)(10.0F * CommonUtils.screenScale * CommonUtils.getResize());
   public boolean boundsChanged;
   public boolean dirty;

   /**
    * A null target skips the popup and the touch listener, leaving popup and tooltipsView null;
    * the methods that use them check for this. barColors must be non-null for the chart to draw,
    * because the paints, plotArea and scales are only created in that branch.
    */
   public TurnoverBarChart(int[] barColors, View target, boolean isQuote) {
      this.anchorView = target;
      this.quoteMode = isQuote;
      if (target != null) {
         this.popup = new PopupWindow();
         this.tooltipsView = (TurnoverChartTooltipsView)LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_turnover_tooltips_pop, null);
         this.tooltipsView.setQuoteTurnover(this.quoteMode);
         this.popup.setContentView(this.tooltipsView);
         // PopupWindow dismisses itself on an outside touch only when a background drawable is
         // set.
         this.popup.setBackgroundDrawable(new BitmapDrawable());
         this.popup.setOutsideTouchable(true);
         this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               // Clearing the selection and invalidating the view removes the highlight line that
               // drawBarSeries draws.
               TurnoverBarChart.this.selectedIndex = -1;
               target.invalidate();
            }
         });
         target.setOnTouchListener(new TurnoverTouchListener());
      }

      if (this.quoteMode) {
         this.layoutStyle = 3;
         this.labelPosition = 1;
         this.yTickCount = 3;
         // Legend names follow series index order; outside quote mode the popup reverses them.
         this.legendNames = new String[]{CommonUtils.getString(R.string.com_talrotia_trans_turnover_buy), CommonUtils.getString(R.string.com_talrotia_trans_turnover_sell), CommonUtils.getString(R.string.com_talrotia_trans_turnover_others)};
         this.firstBarLabeled = false;
      } else {
         this.layoutStyle = 4;
         this.labelPosition = 1;
         this.legendNames = new String[]{CommonUtils.getString(R.string.com_talrotia_market_turnover_chart_warrant), CommonUtils.getString(R.string.com_talrotia_market_turnover_chart_cbbc), CommonUtils.getString(R.string.com_talrotia_market_turnover_chart_stock)};
         this.firstBarLabeled = true;
      }

      if (barColors != null) {
         this.barColors = barColors;
         this.seriesCount = barColors.length;
         this.barVisible = new boolean[this.seriesCount];
         this.stackedSeries = new List[this.seriesCount];
         this.barPaints = new Paint[this.seriesCount];
         int i = 0;

         // Each series gets a fill paint in its colour and starts out visible.
         for(int l = this.seriesCount; i < l; ++i) {
            this.barPaints[i] = ChartUtils.createFillPaint(barColors[i], false);
            this.barVisible[i] = true;
         }

         // initPaints reads quoteMode, so it must run after quoteMode has been assigned above.
         this.initPaints();
         this.plotArea = new ChartUtils.PlotLayout(1);
         this.plotArea.setPlotCount(1);
         this.xAxis = new ChartUtils.LinearScale();
         this.yAxes = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale()};
      }
   }

   public void dismissPop() {
      if (this.popup != null && this.popup.isShowing()) {
         this.popup.dismiss();
      }
   }

   @Override
   public void draw(Canvas canvas) {
      this.drawChart(canvas);
   }

   /**
    * chartBounds stays null until layoutPlotArea runs, so the first draw depends on setBounds
    * having set boundsChanged.
    */
   public void drawChart(Canvas canvas) {
      if (this.boundsChanged) {
         this.layoutPlotArea(canvas);
      }

      // An empty area skips all drawing, and the dirty flag stays set for a later draw.
      if (this.chartBounds.width() > 0 && this.chartBounds.height() > 0) {
         if (this.dirty) {
            this.computeStackedData();
            this.dirty = false;
         }

         double[] variableRange = this.xAxis.getValueRange();
         // Widens the x value range by one slot on each side. For example, (-0.5, 9.5) becomes -1
         // and 11; when totals exist, the range is replaced by 0 to size-1.
         int[] direct = new int[]{(int)(variableRange[0] - 1.0D), (int)(variableRange[1] + 1.5D)};
         if (this.dataTotals != null) {
            direct[0] = 0;
            direct[1] = this.dataTotals.size() - 1;
         }

         // Clamps the rounded x range to the data range. With (-0.5, 9.5) and 10 totals, round
         // gives 0 and 10, and clamping gives [0, 9].
         this.applyValueRange(canvas, new int[]{Math.max(direct[0], (int)Math.round(variableRange[0])), Math.min(direct[1], (int)Math.round(variableRange[1]))});
         this.drawAxes(canvas, direct);
         this.drawBarSeries(canvas, direct);
      }
   }

   @Override
   public int getOpacity() {
      return 0;
   }

   /**
    * In auto mode, yRange is passed to ChartUtils.findRange for each stacked series over the
    * visible index range. Whatever upper bound results is kept, while the lower bound is forced to
    * 0 so every bar starts at the axis.
    */
   public final void applyValueRange(Canvas canvas, int[] valueRange) {
      double[] yRange = new double[]{Double.NaN, Double.NaN};
      if (this.autoRange) {
         if (this.stackedSeries != null) {
            for(int i = 0; i < this.stackedSeries.length; ++i) {
               ChartUtils.findRange(valueRange[0], valueRange[1], this.stackedSeries[i], yRange);
            }
         }

         yRange[0] = 0.0D;
      } else {
         yRange[0] = 0.0D;
         yRange[1] = this.maxValue;
      }

      this.yAxes[0].setValueRange(yRange[0], yRange[1]);
   }

   /**
    * Draws the plot frame, the x labels snapped to bar centres, and three dashed y gridlines with
    * their value labels.
    */
   public final void drawAxes(Canvas canvas, int[] valueRange) {
      for(int plotNo = 0; plotNo < this.plotArea.getPlotCount(); ++plotNo) {
         canvas.drawRect(this.plotArea.left(plotNo), this.plotArea.top(plotNo), this.plotArea.right(plotNo), this.plotArea.bottom(plotNo), this.gridPaint);
      }

      // Axes and labels are only drawn while at least one series is visible
      boolean hasVisibleBar = false;
      if (this.barVisible != null && this.xIndices != null && this.xIndices.size() >= 0) {
         for (boolean visible : this.barVisible) {
            if (visible) {
               hasVisibleBar = true;
               break;
            }
         }
      }

      if (hasVisibleBar) {
         int textHeight = ChartUtils.strHeight(this.textPaint, "12") + 0;
         this.plotArea.bottom(0);
         if (this.xIndices != null && this.xIndices.size() > 0) {
            if (!this.quoteMode) {
               // The pixel step between index 0 and index 1, less one pixel; for example, a 300 px
               // plot with 10 slots gives 29.
               float barWidth = Math.max(0.0F, this.xAxis.toPixel(Integer.valueOf(1)) - this.xAxis.toPixel(Integer.valueOf(0)) - 1.0F);

               // The loop runs to size inclusive, so size+1 ticks land half a step left of each
               // index: between bars and at both outer edges.
               for(int i = 0; i <= this.xIndices.size(); ++i) {
                  float x = this.xAxis.toPixel(Integer.valueOf(i)) - barWidth / 2.0F;
                  canvas.drawLine(x, (float)this.plotArea.bottom(0), x, (float)(this.plotArea.bottom(0) + this.tickLength / 2), this.gridPaint);
               }
            }

            if (valueRange != null) {
               // Splits the pixel span of valueRange into yTickCount-1 gaps. For example, 270 px
               // with 3 labels puts a label every 135 px.
               float per = Math.abs((this.xAxis.toPixel(Integer.valueOf(valueRange[0])) - this.xAxis.toPixel(Integer.valueOf(valueRange[1]))) / (this.yTickCount - 1) * 1.0F);

               for(int tickIdx = 0; tickIdx < this.yTickCount; ++tickIdx) {
                  float tickPos = this.xAxis.toPixel(Integer.valueOf(0)) + (float)tickIdx * per;
                  // Maps each label position back to the nearest index, clamped to 0 to size-1, so
                  // the label is centred on a bar.
                  int dataIdx = Math.min(Math.max(0, (int)Math.round(this.xAxis.toValue(tickPos).doubleValue())), this.xIndices.size() - 1);
                  float labelCenter = this.xAxis.toPixel(Integer.valueOf(dataIdx));
                  String label = this.labels != null ? this.labels.get(dataIdx) : null;
                  if (!TextUtils.isEmpty(label)) {
                     // Quote mode drops the first five characters; otherwise the label keeps
                     // characters 5 to 9, so those labels must be at least 10 characters long.
                     if (this.quoteMode) {
                        label = label.substring(5);
                     } else {
                        label = label.substring(5, 10);
                     }
                  }

                  int labelWidth = ChartUtils.strWidth(this.textPaint, label);
                  if (!TextUtils.isEmpty(label)) {
                     if (this.layoutStyle != 3) {
                        // Vertical label drawn along a path below the axis
                        tickPos = textHeight / 2 + labelCenter;
                        Path path = new Path();
                        // The path runs upward from label-width below the tick to the tick, so the
                        // text reads bottom to top and ends just under the axis. Shifting x by
                        // half the text height centres the glyphs on the bar.
                        path.moveTo(tickPos, (float)(this.plotArea.bottom(0) + this.tickLength + labelWidth));
                        path.lineTo(tickPos, (float)(this.plotArea.bottom(0) + this.tickLength));
                        path.close();
                        canvas.drawTextOnPath(label, path, 0.0F, 0.0F, this.textPaint);
                     } else {
                        canvas.drawText(label, labelCenter - labelWidth / 2, (float)(this.plotArea.bottom(0) + this.tickLength + textHeight), this.textPaint);
                        if (this.quoteMode) {
                           // In quote mode a half-length tick marks each labelled bar.
                           canvas.drawLine(labelCenter, (float)this.plotArea.bottom(0), labelCenter, (float)(this.plotArea.bottom(0) + this.tickLength / 2), this.gridPaint);
                        }
                     }
                  }
               }
            }
         }

         float middleY = (float)(this.plotArea.top(0) + Math.abs(this.plotArea.top(0) - this.plotArea.bottom(0)) / 2);
         canvas.drawLine((float)this.plotArea.left(0), middleY, (float)this.plotArea.right(0), middleY, this.dashedLinePaint);
         ChartUtils.LinearScale axis = this.yAxes[0];
         // The top gridline sits above the y pixel range that layoutPlotArea set, so its label
         // shows a value larger than the bar maximum.
         float[] values = new float[]{this.plotArea.top(0), middleY, this.plotArea.bottom(0)};

         for(int j = 0; j < values.length; ++j) {
            float y = values[j];
            canvas.drawLine((float)this.plotArea.left(0), y, (float)this.plotArea.right(0), y, this.dashedLinePaint);
            Number value = axis.toValue(y);
            String text;
            if (this.quoteMode) {
               text = StringUtil.formatToKBM(value, 2, false);
            } else {
               text = StringUtil.formatToKBM(value, 2, false);
            }

            float labelX = (float)(this.plotArea.right(0) + this.tickLength);
            float labelY;
            // The top label hangs below its line, the bottom label sits on its line, and the
            // middle label is centred on its line.
            if (j == 0) {
               labelY = y + (float)textHeight;
            } else if (j == values.length - 1) {
               labelY = y;
            } else {
               labelY = y + (float)(textHeight / 2);
            }

            if (this.labelPosition == 0) {
               // Left placement measures the text plus one extra "0" and a 2 px gap, so the label
               // ends just before the plot.
               labelX = (float)(this.plotArea.left(0) - ChartUtils.strWidth(this.textPaint, text + "0") - 2);
            } else {
               // Right placement extends the dashed line to just before the label.
               canvas.drawLine((float)this.plotArea.right(0), y, labelX - (float)(this.tickLength / 2), y, this.dashedLinePaint);
            }

            canvas.drawText(text, labelX, labelY, this.textPaint);
         }
      }
   }

   @Override
   public void setAlpha(int alpha) {
   }

   @Override
   public void setBounds(int left, int top, int right, int bottom) {
      super.setBounds(left, top, right, bottom);
      // chartBounds is null before the first layout, so the first call always sets the flag; after
      // that, only a real change does.
      this.boundsChanged = !this.getBounds().equals(this.chartBounds);
   }

   /**
    * Every series must hold at least as many values as seriesData[0]. For example, [1,2], [3,4],
    * [5,0] give totals [9,6], maxValue 9 and minValue 0. A null seriesData leaves dataTotals
    * unchanged, and computeStackedData then leaves the old stacks in place.
    */
   public void setChartData(List<String> labels, List<Double>[] seriesData) {
      this.labels = labels;
      this.seriesData = seriesData;
      // Totals per index across all series, tracking the smallest item and the largest total
      if(seriesData != null){
      List<Double> totals = new ArrayList<Double>();
      for(int i = 0; i < this.seriesData[0].size(); i++){
         double total = 0;
         for(int j = 0; j < this.seriesCount;j++){
            double item =  this.seriesData[j].get(i).doubleValue();
            total += item;
            if(Double.isNaN(this.minValue) || this.minValue > item){
               this.minValue = item;
            }
            if(Double.isNaN(this.maxValue) || this.maxValue < total){
               this.maxValue = total;
            }
         }
         totals.add(Double.valueOf(total));
      }
      this.dataTotals = totals;
      }
      this.dirty = true;
   }

   @Override
   public void setColorFilter(ColorFilter cf) {
   }

   /**
    * The array must have at least seriesCount entries. Marking the data dirty recomputes the sums
    * so that hidden series drop out of the stacks; a null array is stored without marking.
    */
   public void setNeedDrawBar(boolean[] barVisibility) {
      this.barVisible = barVisibility;
      if (barVisibility != null) {
         this.dirty = true;
      }

   }

   /**
    * Draws one series as centred bars, each 40% of the index step wide, optionally with a label
    * above each bar.
    */
   public final <X, Y> void drawBars(Canvas canvas, ChartUtils.LinearScale xAxis, List<? extends X> labels, ChartUtils.LinearScale yAxis, List<? extends Number> data, int[] valueRange, boolean needShowLabel, Paint barpaint) {
      if(data != null){
         int axisY = this.plotArea.bottom(0);
         // Only the first size × barScale indices are drawn.
         for(int i = 0;i < data.size() * this.barScale;i++){
            float x = xAxis.toPixel(Integer.valueOf(i));
            // Lifts the bar top from the axis by barScale; for example, axis 200, value pixel 100
            // and scale 0.5 give a top of 150.
            float y = axisY -(axisY - this.yAxes[0].toPixel(data.get(i))) * this.barScale;
            float size = Math.max(0.0F, xAxis.toPixel(Integer.valueOf(1)) - xAxis.toPixel(Integer.valueOf(0)) - 1.0F) * 0.2F;
            // Zero values draw no rectangle, but when labels are on they still get their "0"
            // label.
            if(data.get(i).doubleValue() != 0.0D){
               canvas.drawRect(x - size, y, x + size, axisY, barpaint);
            }
            if(needShowLabel){
               String label = StringUtil.formatToKBM(data.get(i), 0, false);
               // The label uses no decimals and sits half a tick above the bar top, centred on the
               // bar.
               canvas.drawText(label, x - ChartUtils.strWidth(this.smallTextPaint, label) / 2 ,  y - this.tickLength / 2, this.smallTextPaint);
            }
         }
         
      }
      
   }


   /**
    * Series are drawn from last to first. The last holds the largest cumulative sum, so each
    * shorter stack is painted over it and every band shows its own series.
    */
   public final void drawBarSeries(Canvas canvas, int[] valueRange) {
      if (this.stackedSeries != null) {
         if (this.selectedIndex != -1) {
            // A vertical line in the text colour marks the selected index.
            float x = this.xAxis.toPixel(Integer.valueOf(this.selectedIndex));
            canvas.drawLine(x, (float)this.plotArea.top(0), x, (float)this.plotArea.bottom(0), this.textPaint);
         }

         // Only the topmost visible series gets value labels
         boolean labelShown = false;

         for(int i = this.seriesCount - 1; i >= 0; --i) {
            if (this.barVisible[i]) {
               boolean showLabel;
               if (this.firstBarLabeled && !labelShown) {
                  showLabel = true;
                  labelShown = true;
               } else {
                  showLabel = false;
               }

               this.drawBars(canvas, this.xAxis, this.xIndices, this.yAxes[0], this.stackedSeries[i], valueRange, showLabel, this.barPaints[i]);
            }
         }

      }
   }

   /**
    * Refreshes the popup values only while it is showing, has a selection, and the label at that
    * selection equals the given label. The values are raw, not cumulative, come only from visible
    * series, and use the same order as the touch handler.
    */
   public void updatePopData(String label) {
      if (this.popup != null && this.popup.isShowing() && this.selectedIndex >= 0 && this.labels != null && this.labels.get(this.selectedIndex).equals(label) && this.tooltipsView != null) {
         List<String> values = new ArrayList<>();

         int i;
         for(i = 0; i < this.barVisible.length; ++i) {
            if (this.barVisible[i]) {
               values.add(StringUtil.formatToKBM(this.seriesData[i].get(this.selectedIndex), 1, false));
            }
         }

         if (!this.quoteMode) {
            Collections.reverse(values);
         }

         this.tooltipsView.updateValue(values);
      }
   }

   public final void initPaints() {
      int axisColor = CommonUtils.getColor(R.color.com_talrotia_index_inner_grid);
      int dashedLineColor = CommonUtils.getColor(R.color.com_talrotia_index_inner_grid);
      CommonUtils.getColor(R.color.com_talrotia_txt01);
      int labelTextColor = CommonUtils.getColor(R.color.com_talrotia_market_trans_xy_value_txt);
      if (this.quoteMode) {
         // Quote mode takes its colours from theme attributes of the current activity, falling
         // back to -1, which is opaque white.
         TypedArray theme = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_index_inner_grid, R.attr.com_talrotia_index_inner_grid, R.attr.com_talrotia_txt01, R.attr.com_talrotia_market_trans_xy_value_txt});
         axisColor = theme.getColor(0, -1);
         dashedLineColor = theme.getColor(1, -1);
         theme.getColor(2, -1);
         labelTextColor = theme.getColor(3, -1);
         // A TypedArray must be recycled after use.
         theme.recycle();
      }

      // Dashes are 5 px on and 2 px off, with a phase of 1.
      this.dashedLinePaint = ChartUtils.createLinePaint(dashedLineColor, false, new DashPathEffect(new float[]{5.0F, 2.0F}, 1.0F));
      this.dashedLinePaint.setStrokeWidth(1.0F);
      // Axis labels use size 10 and bar labels size 9, both scaled by the resize and screen
      // factors.
      this.textPaint = ChartUtils.createTextPaint(labelTextColor, true, 10.0F * CommonUtils.getResize()*CommonUtils.screenScale);
      this.smallTextPaint = ChartUtils.createTextPaint(labelTextColor, true, 9.0F * CommonUtils.getResize() * CommonUtils.screenScale);
      this.gridPaint = ChartUtils.createLinePaint(axisColor, false, null);
   }

   // Each series is stacked on top of the visible series before it
   public final void computeStackedData() {
      if (this.seriesData != null && this.seriesData.length != 0) {
         int i;
         // The index count follows the labels, not the data length.
         this.xIndices = new ArrayList<Integer>();
         if (this.labels != null) {
            for(i = 0; i < this.labels.size(); ++i) {
               this.xIndices.add(Integer.valueOf(i));
            }
         }

         if (!this.quoteMode) {
            this.yTickCount = this.xIndices.size();
         }

         // Exactly three lists are created, so seriesCount must not exceed three.
         List<Double>[] sums = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};

         int j;
         for(i = 0; i < this.seriesCount; ++i) {
            for(j = 0; j < this.seriesData[i].size(); ++j) {
               double sum = 0.0D;

               // Adds up the visible series from i down to 0. With values 1, 3, 5 and visibility
               // true, false, true, the sums are 1, 1, 6, so a hidden series repeats the stack
               // below it.
               for(int k = i; k >= 0; --k) {
                  if (this.barVisible[k]) {
                     sum += this.seriesData[k].get(j).doubleValue();
                  }
               }

               sums[i].add(Double.valueOf(sum));
            }
         }

         this.stackedSeries = sums;
         // The range -0.5 to n-0.5 gives each index an equal slot with the index at its centre.
         this.xAxis.setValueRange(-0.5D, this.xIndices.size() - 0.5D);
      }
   }

   public final void layoutPlotArea(Canvas canvas) {
      // The width of the sample string sizes the y-label margin.
      int yLabelHeight = ChartUtils.strWidth(this.textPaint, "0000.0000");
      // Horizontal labels (style 3) need their text height below the axis, while vertical labels
      // need their text width.
      int xLabelHeight = this.layoutStyle == 3 ? ChartUtils.strHeight(this.textPaint, "20-12") : ChartUtils.strWidth(this.textPaint, "20-12");
      this.chartBounds = this.copyBounds();
      this.plotArea.setPlotCount(1);
      if (this.labelPosition == 0) {
         this.plotArea.setLeft(this.chartBounds.left + yLabelHeight);
         this.plotArea.setRight(this.chartBounds.right - 4 - yLabelHeight / 3);
      } else {
         this.plotArea.setLeft(this.chartBounds.left + 4 + yLabelHeight / 3);
         this.plotArea.setRight(this.chartBounds.right - yLabelHeight - this.tickLength);
      }

      this.plotArea.setTop(0, this.chartBounds.top + 2);
      this.plotArea.setBottom(0, this.chartBounds.bottom - xLabelHeight - 6 - this.tickLength);
      int bodyMaxHeight = this.plotArea.bottom(0) - this.plotArea.top(0);
      // Keeps the tallest bar one twentieth of the plot height below the top; for example, top 2
      // and bottom 202 give 12.
      float rangeLower = this.plotArea.top(0) + bodyMaxHeight / 20.0F;
      if (this.firstBarLabeled) {
         // Leave room for the value labels above the bars
         rangeLower = rangeLower + ChartUtils.strHeight(this.smallTextPaint, "1B") + this.tickLength / 2;
      }

      // The y scale runs from the bottom pixel up to rangeLower, so larger values map to smaller y
      // pixels.
      this.yAxes[0].setPixelRange(this.plotArea.bottom(0), rangeLower);
      this.xAxis.setPixelRange(this.plotArea.left(0), this.plotArea.right(0));
   }

   public class TurnoverTouchListener implements View.OnTouchListener {
      /**
       * The down position is kept so that later move events can measure the drag distance.
       */
      public float downX;
      public float downY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         // Without data the listener returns false, so touches pass on to other handlers.
         if (TurnoverBarChart.this.xIndices != null && TurnoverBarChart.this.xIndices.size() != 0) {
            // ACTION_DOWN always closes an open popup before a new selection is made.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               if (TurnoverBarChart.this.popup != null && TurnoverBarChart.this.popup.isShowing()) {
                  TurnoverBarChart.this.popup.dismiss();
               }

               if (event.getPointerCount() == 1) {
                  this.downX = event.getX();
                  this.downY = event.getY();
                  // Only a single-finger touch strictly inside the plot selects a bar.
                  if (this.downX > (float)TurnoverBarChart.this.plotArea.left(0) && this.downX < (float)TurnoverBarChart.this.plotArea.right(0) && this.downY > (float)TurnoverBarChart.this.plotArea.top(0) && this.downY < (float)TurnoverBarChart.this.plotArea.bottom(0)) {
                     double x = TurnoverBarChart.this.xAxis.toValue(this.downX).doubleValue();
                     double[] valueRange = TurnoverBarChart.this.xAxis.getValueRange();
                     int lastDataIdx = TurnoverBarChart.this.xIndices.size() - 1;
                     int firstDataIdx = 0;
                     // Rounds the touched value to the nearest index, at least 0 and at least the
                     // ceiling of the range start. For example, x 3.4 with range (-0.5, 9.5) gives
                     // 3, and the next line caps it at the last index.
                     int idx = Math.max(Math.max(firstDataIdx, (int)Math.ceil(valueRange[0])), Double.valueOf(Math.round(x)).intValue());
                     TurnoverBarChart.this.selectedIndex = Math.min(lastDataIdx, idx);
                     if (TurnoverBarChart.this.barVisible != null) {
                        boolean hasData = false;
                        List<String> legendTexts = new ArrayList<>();
                        List<String> values = new ArrayList<>();
                        List<Integer> colorValues = new ArrayList<>();

                        int visiblePlots;
                        for(visiblePlots = 0; visiblePlots < TurnoverBarChart.this.barVisible.length; ++visiblePlots) {
                           if (TurnoverBarChart.this.barVisible[visiblePlots]) {
                              // A selection counts as having data when any visible cumulative
                              // value at that index is non-zero.
                              if (TurnoverBarChart.this.stackedSeries[visiblePlots].get(TurnoverBarChart.this.selectedIndex).doubleValue() != 0.0D) {
                                 hasData = true;
                              }

                              legendTexts.add(TurnoverBarChart.this.legendNames[visiblePlots]);
                              // The popup shows each series' own value with one decimal, not the
                              // stacked sum.
                              values.add(StringUtil.formatToKBM(TurnoverBarChart.this.seriesData[visiblePlots].get(TurnoverBarChart.this.selectedIndex), 1, false));
                              colorValues.add(Integer.valueOf(TurnoverBarChart.this.barColors[visiblePlots]));
                           }
                        }

                        // Outside quote mode the lists run from the last series to the first.
                        if (!TurnoverBarChart.this.quoteMode) {
                           Collections.reverse(legendTexts);
                           Collections.reverse(values);
                           Collections.reverse(colorValues);
                        }

                        if (legendTexts.size() > 0 && TurnoverBarChart.this.tooltipsView != null) {
                           String dateLabel = TurnoverBarChart.this.labels.get(idx);
                           if (TurnoverBarChart.this.quoteMode) {
                              dateLabel = dateLabel.substring(5);
                           } else {
                              dateLabel = dateLabel.substring(5, 10);
                           }

                           TurnoverBarChart.this.tooltipsView.setText(dateLabel, legendTexts, values, colorValues);
                           // Width is 130 scaled; height is one text line per legend entry plus
                           // 4.5 more lines.
                           int width = (int)(130.0F * CommonUtils.getResize() * CommonUtils.screenScale);
                           int height = (int)(ChartUtils.strHeight(TurnoverBarChart.this.textPaint, "000我") * (legendTexts.size() + 4.5));
                           TurnoverBarChart.this.popup.setWidth(width);
                           TurnoverBarChart.this.popup.setHeight(height);
                        }

                        if (hasData) {
                           // The drop-down would open below the anchor, so the y offset moves it
                           // up by the distance from the touch to the chart's bottom edge, near
                           // the touch point.
                           TurnoverBarChart.this.popup.showAsDropDown(TurnoverBarChart.this.anchorView, (int)this.downX, (int)(this.downY - (float)TurnoverBarChart.this.chartBounds.bottom));
                           TurnoverBarChart.this.anchorView.invalidate();
                        } else {
                           // When every visible value is zero, no popup opens and the selection is
                           // cleared, so no highlight line is drawn.
                           TurnoverBarChart.this.selectedIndex = -1;
                        }
                     }
                  }
               }
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
               // A drag of more than 20px in either direction closes the popup.
               if ((Math.abs(event.getX() - this.downX) > 20.0F || Math.abs(event.getY() - this.downY) > 20.0F) && TurnoverBarChart.this.popup != null && TurnoverBarChart.this.popup.isShowing()) {
                  TurnoverBarChart.this.popup.dismiss();
               }
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
               // ACTION_UP leaves the popup open, while ACTION_CANCEL closes it.
               if (MotionEvent.ACTION_CANCEL == event.getAction() && TurnoverBarChart.this.popup != null && TurnoverBarChart.this.popup.isShowing()) {
                  TurnoverBarChart.this.popup.dismiss();
               }
            }

            // All events are consumed while data exist.
            return true;
         } else {
            return false;
         }
      }
   }
}
