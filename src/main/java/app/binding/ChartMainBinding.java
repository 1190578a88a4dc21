/*
 * Gives typed access to the views of the chart main layout, resolved once so callers do not search
 * the view tree again. inflate builds the layout without attaching it, adds it to the parent only
 * if asked, and then passes the root to bind. bind looks up each required child by ID in a fixed
 * order and hands the quote panel view to StockDetailBinding.bind. It then either builds the
 * instance or throws, naming the first ID it could not find. All fields are final and set only
 * through the private constructor, which bind calls after every lookup has succeeded.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.chart.BSChartOptionButton;
import com.dorravio.android.talrotia.chart.view.chart.BSFullLayerTiChartContainer;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;

/**
 * Immutable holder of view references; an instance exists only if bind found every view it checks,
 * so no field needs a null check after construction.
 */
public final class ChartMainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatImageView btnRefresh;

  @NonNull
  public final BSChartOptionButton btnShape;

  @NonNull
  public final BSChartOptionButton btnTi;

  @NonNull
  public final BSChartOptionButton btnUsMarket;

  @NonNull
  public final AppCompatTextView close;

  /**
   * The Guideline fields are checked like any other view, so removing one of these guidelines from
   * the layout makes bind throw even if no code reads the field.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline30;

  @NonNull
  public final Guideline guideline475;

  @NonNull
  public final Guideline guideline65;

  @NonNull
  public final Guideline guideline825;

  @NonNull
  public final Guideline guidelineMenu;

  @NonNull
  public final AppCompatTextView high;

  @NonNull
  public final AppCompatImageView icMinutesArrow;

  @NonNull
  public final AppCompatImageView icSearch;

  @NonNull
  public final LayerChartView layerChart;

  @NonNull
  public final BSFullLayerTiChartContainer layerTiChartContainer;

  @NonNull
  public final ConstraintLayout layoutChart;

  @NonNull
  public final ConstraintLayout layoutChartMenu;

  @NonNull
  public final ConstraintLayout layoutChartMenu2;

  @NonNull
  public final ConstraintLayout layoutFutureInterval;

  @NonNull
  public final ConstraintLayout layoutMinutes;

  @NonNull
  public final ConstraintLayout layoutName;

  @NonNull
  public final ConstraintLayout layoutNormalInterval;

  @NonNull
  public final ConstraintLayout layoutOhlc;

  @NonNull
  public final ConstraintLayout layoutQuotePanelHeader;

  /**
   * This container is a FrameLayout, unlike the other layout fields; changing its type in the
   * layout needs matching changes here, in the constructor and in bind.
   */
  @NonNull
  public final FrameLayout layoutTime;

  @NonNull
  public final AppCompatTextView low;

  @NonNull
  public final AppCompatTextView open;

  /**
   * Holds a nested binding rather than a view; the panel's own children are reached through this
   * object.
   */
  @NonNull
  public final StockDetailBinding quotePanel;

  @NonNull
  public final AppCompatImageView titleImg;

  @NonNull
  public final AppCompatTextView tvClose;

  @NonNull
  public final AppCompatTextView tvCode;

  @NonNull
  public final AppCompatTextView tvDay;

  @NonNull
  public final AppCompatTextView tvFutureMin1;

  @NonNull
  public final AppCompatTextView tvFutureMin15;

  @NonNull
  public final AppCompatTextView tvFutureMin3;

  @NonNull
  public final AppCompatTextView tvFutureMin30;

  @NonNull
  public final AppCompatTextView tvFutureMin5;

  @NonNull
  public final AppCompatTextView tvFutureMin60;

  @NonNull
  public final AppCompatTextView tvHigh;

  @NonNull
  public final AppCompatTextView tvLow;

  @NonNull
  public final AppCompatTextView tvMinutes;

  @NonNull
  public final AppCompatTextView tvMonth;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvOpen;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvWeek;

  @NonNull
  public final AppCompatTextView tvYear;

  private ChartMainBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnClose,
      @NonNull AppCompatImageView btnRefresh, @NonNull BSChartOptionButton btnShape,
      @NonNull BSChartOptionButton btnTi, @NonNull BSChartOptionButton btnUsMarket,
      @NonNull AppCompatTextView close, @NonNull Guideline guideline, @NonNull Guideline guideline30,
      @NonNull Guideline guideline475, @NonNull Guideline guideline65,
      @NonNull Guideline guideline825, @NonNull Guideline guidelineMenu,
      @NonNull AppCompatTextView high, @NonNull AppCompatImageView icMinutesArrow,
      @NonNull AppCompatImageView icSearch, @NonNull LayerChartView layerChart,
      @NonNull BSFullLayerTiChartContainer layerTiChartContainer,
      @NonNull ConstraintLayout layoutChart, @NonNull ConstraintLayout layoutChartMenu,
      @NonNull ConstraintLayout layoutChartMenu2,
      @NonNull ConstraintLayout layoutFutureInterval, @NonNull ConstraintLayout layoutMinutes,
      @NonNull ConstraintLayout layoutName, @NonNull ConstraintLayout layoutNormalInterval,
      @NonNull ConstraintLayout layoutOhlc, @NonNull ConstraintLayout layoutQuotePanelHeader,
      @NonNull FrameLayout layoutTime, @NonNull AppCompatTextView low,
      @NonNull AppCompatTextView open, @NonNull StockDetailBinding quotePanel,
      @NonNull AppCompatImageView titleImg, @NonNull AppCompatTextView tvClose,
      @NonNull AppCompatTextView tvCode, @NonNull AppCompatTextView tvDay,
      @NonNull AppCompatTextView tvFutureMin1, @NonNull AppCompatTextView tvFutureMin15,
      @NonNull AppCompatTextView tvFutureMin3, @NonNull AppCompatTextView tvFutureMin30,
      @NonNull AppCompatTextView tvFutureMin5, @NonNull AppCompatTextView tvFutureMin60,
      @NonNull AppCompatTextView tvHigh, @NonNull AppCompatTextView tvLow,
      @NonNull AppCompatTextView tvMinutes, @NonNull AppCompatTextView tvMonth,
      @NonNull AppCompatTextView tvName, @NonNull AppCompatTextView tvOpen,
      @NonNull AppCompatTextView tvTime, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvWeek, @NonNull AppCompatTextView tvYear) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnRefresh = btnRefresh;
    this.btnShape = btnShape;
    this.btnTi = btnTi;
    this.btnUsMarket = btnUsMarket;
    this.close = close;
    this.guideline = guideline;
    this.guideline30 = guideline30;
    this.guideline475 = guideline475;
    this.guideline65 = guideline65;
    this.guideline825 = guideline825;
    this.guidelineMenu = guidelineMenu;
    this.high = high;
    this.icMinutesArrow = icMinutesArrow;
    this.icSearch = icSearch;
    this.layerChart = layerChart;
    this.layerTiChartContainer = layerTiChartContainer;
    this.layoutChart = layoutChart;
    this.layoutChartMenu = layoutChartMenu;
    this.layoutChartMenu2 = layoutChartMenu2;
    this.layoutFutureInterval = layoutFutureInterval;
    this.layoutMinutes = layoutMinutes;
    this.layoutName = layoutName;
    this.layoutNormalInterval = layoutNormalInterval;
    this.layoutOhlc = layoutOhlc;
    this.layoutQuotePanelHeader = layoutQuotePanelHeader;
    this.layoutTime = layoutTime;
    this.low = low;
    this.open = open;
    this.quotePanel = quotePanel;
    this.titleImg = titleImg;
    this.tvClose = tvClose;
    this.tvCode = tvCode;
    this.tvDay = tvDay;
    this.tvFutureMin1 = tvFutureMin1;
    this.tvFutureMin15 = tvFutureMin15;
    this.tvFutureMin3 = tvFutureMin3;
    this.tvFutureMin30 = tvFutureMin30;
    this.tvFutureMin5 = tvFutureMin5;
    this.tvFutureMin60 = tvFutureMin60;
    this.tvHigh = tvHigh;
    this.tvLow = tvLow;
    this.tvMinutes = tvMinutes;
    this.tvMonth = tvMonth;
    this.tvName = tvName;
    this.tvOpen = tvOpen;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvWeek = tvWeek;
    this.tvYear = tvYear;
  }

  /**
   * Returns the same root that bind searched, not a parent passed to inflate.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, so inflate returns the layout's
    // own root, which bind needs to search; a non-null parent is still used to build the root's
    // layout params.
    View root = inflater.inflate(R.layout.com_talrotia_chart_main, parent, false);
    // When attachToParent is true the caller must also pass a non-null parent, because the view is
    // added through parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built from the freshly inflated root, so a layout missing a required view
    // fails here with the exception from bind.
    return bind(root);
  }

  @NonNull
  public static ChartMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below, skipping the
    // return; because id is set before each lookup, it then holds the ID of the view that was not
    // found.
    missingId: {
      id = R.ViewIds.btn_close;
      // findChildViewById searches the views beneath rootView, not rootView itself, and returns
      // null when nothing matches; a root that is not a ViewGroup has no children, so this first
      // lookup would fail.
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.ViewIds.btn_refresh;
      AppCompatImageView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.ViewIds.btn_shape;
      BSChartOptionButton btnShape = ViewBindings.findChildViewById(rootView, id);
      if (btnShape == null) {
        break missingId;
      }

      id = R.ViewIds.btn_ti;
      BSChartOptionButton btnTi = ViewBindings.findChildViewById(rootView, id);
      if (btnTi == null) {
        break missingId;
      }

      id = R.ViewIds.btn_us_market;
      BSChartOptionButton btnUsMarket = ViewBindings.findChildViewById(rootView, id);
      if (btnUsMarket == null) {
        break missingId;
      }

      id = R.ViewIds.close;
      AppCompatTextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Guidelines are plain views to the lookup and are required like the rest; the order of
      // these checks only decides which missing ID is reported first.
      id = R.ViewIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.ViewIds.guideline_30;
      Guideline guideline30 = ViewBindings.findChildViewById(rootView, id);
      if (guideline30 == null) {
        break missingId;
      }

      id = R.ViewIds.guideline_475;
      Guideline guideline475 = ViewBindings.findChildViewById(rootView, id);
      if (guideline475 == null) {
        break missingId;
      }

      id = R.ViewIds.guideline_65;
      Guideline guideline65 = ViewBindings.findChildViewById(rootView, id);
      if (guideline65 == null) {
        break missingId;
      }

      id = R.ViewIds.guideline_825;
      Guideline guideline825 = ViewBindings.findChildViewById(rootView, id);
      if (guideline825 == null) {
        break missingId;
      }

      id = R.ViewIds.guideline_menu;
      Guideline guidelineMenu = ViewBindings.findChildViewById(rootView, id);
      if (guidelineMenu == null) {
        break missingId;
      }

      id = R.ViewIds.high;
      AppCompatTextView high = ViewBindings.findChildViewById(rootView, id);
      if (high == null) {
        break missingId;
      }

      id = R.ViewIds.ic_minutes_arrow;
      AppCompatImageView icMinutesArrow = ViewBindings.findChildViewById(rootView, id);
      if (icMinutesArrow == null) {
        break missingId;
      }

      id = R.ViewIds.ic_search;
      AppCompatImageView icSearch = ViewBindings.findChildViewById(rootView, id);
      if (icSearch == null) {
        break missingId;
      }

      // findChildViewById is generic, so the result is cast to the declared type on assignment; a
      // view of another class under this ID fails with ClassCastException instead of the
      // missing-view exception.
      id = R.ViewIds.layer_chart;
      LayerChartView layerChart = ViewBindings.findChildViewById(rootView, id);
      if (layerChart == null) {
        break missingId;
      }

      id = R.ViewIds.layer_ti_chart_container;
      BSFullLayerTiChartContainer layerTiChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (layerTiChartContainer == null) {
        break missingId;
      }

      id = R.ViewIds.layout_chart;
      ConstraintLayout layoutChart = ViewBindings.findChildViewById(rootView, id);
      if (layoutChart == null) {
        break missingId;
      }

      id = R.ViewIds.layout_chart_menu;
      ConstraintLayout layoutChartMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutChartMenu == null) {
        break missingId;
      }

      id = R.ViewIds.layout_chart_menu_2;
      ConstraintLayout layoutChartMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutChartMenu2 == null) {
        break missingId;
      }

      id = R.ViewIds.layout_future_interval;
      ConstraintLayout layoutFutureInterval = ViewBindings.findChildViewById(rootView, id);
      if (layoutFutureInterval == null) {
        break missingId;
      }

      id = R.ViewIds.layout_minutes;
      ConstraintLayout layoutMinutes = ViewBindings.findChildViewById(rootView, id);
      if (layoutMinutes == null) {
        break missingId;
      }

      id = R.ViewIds.layout_name;
      ConstraintLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.ViewIds.layout_normal_interval;
      ConstraintLayout layoutNormalInterval = ViewBindings.findChildViewById(rootView, id);
      if (layoutNormalInterval == null) {
        break missingId;
      }

      id = R.ViewIds.layout_ohlc;
      ConstraintLayout layoutOhlc = ViewBindings.findChildViewById(rootView, id);
      if (layoutOhlc == null) {
        break missingId;
      }

      id = R.ViewIds.layout_quote_panel_header;
      ConstraintLayout layoutQuotePanelHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuotePanelHeader == null) {
        break missingId;
      }

      // Looked up as a FrameLayout; the cast rule above applies if the layout declares a different
      // container here.
      id = R.ViewIds.layout_time;
      FrameLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }

      id = R.ViewIds.low;
      AppCompatTextView low = ViewBindings.findChildViewById(rootView, id);
      if (low == null) {
        break missingId;
      }

      id = R.ViewIds.open;
      AppCompatTextView open = ViewBindings.findChildViewById(rootView, id);
      if (open == null) {
        break missingId;
      }

      // The panel is fetched as a plain View because its typed children are resolved by its own
      // binding class, not by this one.
      id = R.ViewIds.quote_panel;
      View quotePanel = ViewBindings.findChildViewById(rootView, id);
      if (quotePanel == null) {
        break missingId;
      }
      // The panel binding is built before the remaining lookups; if a later view is missing, this
      // binding is dropped and only the later ID is reported. Its lookups run against the panel
      // view, not rootView.
      StockDetailBinding binding_quotePanel = StockDetailBinding.bind(quotePanel);

      id = R.ViewIds.title_img;
      AppCompatImageView titleImg = ViewBindings.findChildViewById(rootView, id);
      if (titleImg == null) {
        break missingId;
      }

      id = R.ViewIds.tv_close;
      AppCompatTextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.ViewIds.tv_code;
      AppCompatTextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.ViewIds.tv_day;
      AppCompatTextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.ViewIds.tv_future_min_1;
      AppCompatTextView tvFutureMin1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin1 == null) {
        break missingId;
      }

      id = R.ViewIds.tv_future_min_15;
      AppCompatTextView tvFutureMin15 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin15 == null) {
        break missingId;
      }

      id = R.ViewIds.tv_future_min_3;
      AppCompatTextView tvFutureMin3 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin3 == null) {
        break missingId;
      }

      id = R.ViewIds.tv_future_min_30;
      AppCompatTextView tvFutureMin30 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin30 == null) {
        break missingId;
      }

      id = R.ViewIds.tv_future_min_5;
      AppCompatTextView tvFutureMin5 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin5 == null) {
        break missingId;
      }

      id = R.ViewIds.tv_future_min_60;
      AppCompatTextView tvFutureMin60 = ViewBindings.findChildViewById(rootView, id);
      if (tvFutureMin60 == null) {
        break missingId;
      }

      id = R.ViewIds.tv_high;
      AppCompatTextView tvHigh = ViewBindings.findChildViewById(rootView, id);
      if (tvHigh == null) {
        break missingId;
      }

      id = R.ViewIds.tv_low;
      AppCompatTextView tvLow = ViewBindings.findChildViewById(rootView, id);
      if (tvLow == null) {
        break missingId;
      }

      id = R.ViewIds.tv_minutes;
      AppCompatTextView tvMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutes == null) {
        break missingId;
      }

      id = R.ViewIds.tv_month;
      AppCompatTextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.ViewIds.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.ViewIds.tv_open;
      AppCompatTextView tvOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvOpen == null) {
        break missingId;
      }

      // The resource ID here is written tvTime, not in the underscore style of its neighbours;
      // renaming the ID in the layout means changing this line too.
      id = R.ViewIds.tvTime;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.ViewIds.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.ViewIds.tv_week;
      AppCompatTextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.ViewIds.tv_year;
      AppCompatTextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException after
      // every child lookup has passed. The arguments follow the constructor's parameter order
      // exactly; many share a type, such as the AppCompatTextView group, so a swap here would
      // still compile but would store the wrong view in a field.
      return new ChartMainBinding((ConstraintLayout) rootView, btnClose, btnRefresh, btnShape,
          btnTi, btnUsMarket, close, guideline, guideline30, guideline475, guideline65,
          guideline825, guidelineMenu, high, icMinutesArrow, icSearch, layerChart,
          layerTiChartContainer, layoutChart, layoutChartMenu, layoutChartMenu2,
          layoutFutureInterval, layoutMinutes, layoutName, layoutNormalInterval, layoutOhlc,
          layoutQuotePanelHeader, layoutTime, low, open, binding_quotePanel, titleImg, tvClose,
          tvCode, tvDay, tvFutureMin1, tvFutureMin15, tvFutureMin3, tvFutureMin30, tvFutureMin5,
          tvFutureMin60, tvHigh, tvLow, tvMinutes, tvMonth, tvName, tvOpen, tvTime, tvTitle,
          tvWeek, tvYear);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. For
    // example, if only tv_week is absent, every earlier lookup succeeds, id still holds
    // R.ViewIds.tv_week, and the message names that entry. An ID unknown to the Resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so a caller must catch that type to recover from an
    // incomplete layout; only the first missing view is named, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
