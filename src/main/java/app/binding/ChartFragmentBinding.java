/*
 * Binds the views of layout_chart_fragment to typed fields. inflate inflates the layout unattached
 * and passes its root to bind, which looks up every required child by id and returns a binding
 * holding them all. If any child is absent, bind throws, naming the first missing one in lookup
 * order. The root must be a ConstraintLayout because bind casts it, and each child must be of its
 * field's type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.chart.BSChartOptionButton;
import com.dorravio.android.talrotia.chart.view.chart.BSFullLayerTiChartContainer;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;

/**
 * Typed handle for layout_chart_fragment: the full-screen chart (header, interval bar, option buttons, main chart, sub charts) beside the quote panel.
 */
public final class ChartFragmentBinding {
  /**
   * The root passed to bind, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * No click handling is attached here; the owner of the binding wires both buttons.
   */
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnRefresh;

  /**
   * A layout helper that only positions its constrained siblings and draws nothing.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final LinearLayout intervalLayout;

  @NonNull
  public final LinearLayout layoutName;

  /**
   * Must be a LayerChartView in the layout, or the typed lookup in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final LayerChartView mainChart;

  @NonNull
  public final ImageView minutesArrow;

  @NonNull
  public final LinearLayout nextMonthIntervalLayout;

  @NonNull
  public final LinearLayout noSelectionLayout;

  /**
   * The three option-button fields share one type, so each id must still point at the matching
   * button in the layout.
   */
  @NonNull
  public final BSChartOptionButton shapeSelector;

  /**
   * Must be a BSFullLayerTiChartContainer; a plain ViewGroup at this id fails the typed lookup.
   */
  @NonNull
  public final BSFullLayerTiChartContainer subCharts;

  @NonNull
  public final BSChartOptionButton tiSelector;

  @NonNull
  public final BSChartOptionButton tradePeriodSelector;

  @NonNull
  public final TextView tvCloseTitle;

  @NonNull
  public final TextView tvCloseValue;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvDay;

  /**
   * The six minute labels are declared and looked up in the string order of their ids (1, 15, 3,
   * 30, 5, 60), not in numeric order.
   */
  @NonNull
  public final TextView tvFutureMin1;

  @NonNull
  public final TextView tvFutureMin15;

  @NonNull
  public final TextView tvFutureMin3;

  @NonNull
  public final TextView tvFutureMin30;

  @NonNull
  public final TextView tvFutureMin5;

  @NonNull
  public final TextView tvFutureMin60;

  @NonNull
  public final TextView tvHighTitle;

  @NonNull
  public final TextView tvHighValue;

  @NonNull
  public final TextView tvLowTitle;

  @NonNull
  public final TextView tvLowValue;

  @NonNull
  public final TextView tvMinutes;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOpenTitle;

  @NonNull
  public final TextView tvOpenValue;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final TextView tvYear;

  @NonNull
  public final LinearLayout valueLayout;

  /**
   * Private: only bind creates it, and only after every lookup has succeeded, so no field is ever
   * null.
   */
  private ChartFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose, @NonNull ImageView btnRefresh, @NonNull Guideline guideline, @NonNull LinearLayout intervalLayout, @NonNull LinearLayout layoutName, @NonNull LayerChartView mainChart, @NonNull ImageView minutesArrow, @NonNull LinearLayout nextMonthIntervalLayout, @NonNull LinearLayout noSelectionLayout, @NonNull BSChartOptionButton shapeSelector, @NonNull BSFullLayerTiChartContainer subCharts, @NonNull BSChartOptionButton tiSelector, @NonNull BSChartOptionButton tradePeriodSelector, @NonNull TextView tvCloseTitle, @NonNull TextView tvCloseValue, @NonNull TextView tvCode, @NonNull TextView tvDay, @NonNull TextView tvFutureMin1, @NonNull TextView tvFutureMin15, @NonNull TextView tvFutureMin3, @NonNull TextView tvFutureMin30, @NonNull TextView tvFutureMin5, @NonNull TextView tvFutureMin60, @NonNull TextView tvHighTitle, @NonNull TextView tvHighValue, @NonNull TextView tvLowTitle, @NonNull TextView tvLowValue, @NonNull TextView tvMinutes, @NonNull TextView tvMonth, @NonNull TextView tvName, @NonNull TextView tvOpenTitle, @NonNull TextView tvOpenValue, @NonNull TextView tvTime, @NonNull TextView tvWeek, @NonNull TextView tvYear, @NonNull LinearLayout valueLayout) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnRefresh = btnRefresh;
    this.guideline = guideline;
    this.intervalLayout = intervalLayout;
    this.layoutName = layoutName;
    this.mainChart = mainChart;
    this.minutesArrow = minutesArrow;
    this.nextMonthIntervalLayout = nextMonthIntervalLayout;
    this.noSelectionLayout = noSelectionLayout;
    this.shapeSelector = shapeSelector;
    this.subCharts = subCharts;
    this.tiSelector = tiSelector;
    this.tradePeriodSelector = tradePeriodSelector;
    this.tvCloseTitle = tvCloseTitle;
    this.tvCloseValue = tvCloseValue;
    this.tvCode = tvCode;
    this.tvDay = tvDay;
    this.tvFutureMin1 = tvFutureMin1;
    this.tvFutureMin15 = tvFutureMin15;
    this.tvFutureMin3 = tvFutureMin3;
    this.tvFutureMin30 = tvFutureMin30;
    this.tvFutureMin5 = tvFutureMin5;
    this.tvFutureMin60 = tvFutureMin60;
    this.tvHighTitle = tvHighTitle;
    this.tvHighValue = tvHighValue;
    this.tvLowTitle = tvLowTitle;
    this.tvLowValue = tvLowValue;
    this.tvMinutes = tvMinutes;
    this.tvMonth = tvMonth;
    this.tvName = tvName;
    this.tvOpenTitle = tvOpenTitle;
    this.tvOpenValue = tvOpenValue;
    this.tvTime = tvTime;
    this.tvWeek = tvWeek;
    this.tvYear = tvYear;
    this.valueLayout = valueLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so attributes of the layout's root that need a parent to become
   * layout params are not applied.
   */
  @NonNull
  public static ChartFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind receives the layout root; when attachToParent is true,
    // parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.layout_chart_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so a failed check leaves it naming the view that was
    // missing.
    int id;
    // A break leaves the block and skips the return, landing on the throw below.
    missingId: {
      id = R.id.btn_close;
      // The generic lookup casts to the variable's type, so a view with this id but of another
      // type throws ClassCastException rather than breaking out.
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      // Lookups run in alphabetical order of their ids, so when several views are missing the
      // message names the earliest one.
      ImageView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.interval_layout;
      LinearLayout intervalLayout = ViewBindings.findChildViewById(rootView, id);
      if (intervalLayout == null) {
        break missingId;
      }

      id = R.id.layout_name;
      LinearLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.main_chart;
      // The main chart is checked before the option buttons and sub charts, so a missing
      // main_chart is reported even if later views are also absent.
      LayerChartView mainChart = ViewBindings.findChildViewById(rootView, id);
      if (mainChart == null) {
        break missingId;
      }

      id = R.id.minutes_arrow;
      ImageView minutesArrow = ViewBindings.findChildViewById(rootView, id);
      if (minutesArrow == null) {
        break missingId;
      }

      id = R.id.next_month_interval_layout;
      LinearLayout nextMonthIntervalLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextMonthIntervalLayout == null) {
        break missingId;
      }

      id = R.id.no_selection_layout;
      LinearLayout noSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noSelectionLayout == null) {
        break missingId;
      }

      id = R.id.shape_selector;
      BSChartOptionButton shapeSelector = ViewBindings.findChildViewById(rootView, id);
      if (shapeSelector == null) {
        break missingId;
      }

      id = R.id.sub_charts;
      // The container's type is checked by the cast at assignment, not by the null test.
      BSFullLayerTiChartContainer subCharts = ViewBindings.findChildViewById(rootView, id);
      if (subCharts == null) {
        break missingId;
      }

      id = R.id.ti_selector;
      BSChartOptionButton tiSelector = ViewBindings.findChildViewById(rootView, id);
      if (tiSelector == null) {
        break missingId;
      }

      id = R.id.trade_period_selector;
      BSChartOptionButton tradePeriodSelector = ViewBindings.findChildViewById(rootView, id);
      if (tradePeriodSelector == null) {
        break missingId;
      }

      id = R.id.tv_close_title;
      TextView tvCloseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseTitle == null) {
        break missingId;
      }

      id = R.id.tv_close_value;
      TextView tvCloseValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseValue == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_day;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tv_future_min_1;
      // From here the six minute labels are checked in id string order; a layout lacking both
      // tv_future_min_3 and tv_future_min_5 reports tv_future_min_3.
      TextView tvFutureMin1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin1 == null) {
        break missingId;
      }

      id = R.id.tv_future_min_15;
      TextView tvFutureMin15 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin15 == null) {
        break missingId;
      }

      id = R.id.tv_future_min_3;
      TextView tvFutureMin3 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin3 == null) {
        break missingId;
      }

      id = R.id.tv_future_min_30;
      TextView tvFutureMin30 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin30 == null) {
        break missingId;
      }

      id = R.id.tv_future_min_5;
      TextView tvFutureMin5 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin5 == null) {
        break missingId;
      }

      id = R.id.tv_future_min_60;
      TextView tvFutureMin60 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin60 == null) {
        break missingId;
      }

      id = R.id.tv_high_title;
      TextView tvHighTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHighTitle == null) {
        break missingId;
      }

      id = R.id.tv_high_value;
      TextView tvHighValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHighValue == null) {
        break missingId;
      }

      id = R.id.tv_low_title;
      TextView tvLowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLowTitle == null) {
        break missingId;
      }

      id = R.id.tv_low_value;
      TextView tvLowValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLowValue == null) {
        break missingId;
      }

      id = R.id.tv_minutes;
      TextView tvMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutes == null) {
        break missingId;
      }

      id = R.id.tv_month;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      // tv_name is looked up among the root's descendants, so an id set only on the root itself is
      // not found here.
      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_open_title;
      TextView tvOpenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenTitle == null) {
        break missingId;
      }

      id = R.id.tv_open_value;
      TextView tvOpenValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenValue == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_week;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.tv_year;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      // The last lookup; the binding is built only once it passes.
      id = R.id.value_layout;
      LinearLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so any other root type throws
      // ClassCastException even when every child was found.
      return new ChartFragmentBinding((ConstraintLayout) rootView, btnClose, btnRefresh, guideline, intervalLayout, layoutName, mainChart, minutesArrow, nextMonthIntervalLayout, noSelectionLayout, shapeSelector, subCharts, tiSelector, tradePeriodSelector, tvCloseTitle, tvCloseValue, tvCode, tvDay, tvFutureMin1, tvFutureMin15, tvFutureMin3, tvFutureMin30, tvFutureMin5, tvFutureMin60, tvHighTitle, tvHighValue, tvLowTitle, tvLowValue, tvMinutes, tvMonth, tvName, tvOpenTitle, tvOpenValue, tvTime, tvWeek, tvYear, valueLayout);
    }
    // getResourceName gives the full package:type/entry form of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers that catch only inflation errors will not catch
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
