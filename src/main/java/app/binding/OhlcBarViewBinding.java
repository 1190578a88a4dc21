/*
 * Binds layout_quote_chart_ohlc_bar_view, a LinearLayout holding four QuoteChartOHLCBarItemView
 * children under the ids item_close, item_high, item_low and item_open. inflate builds the tree,
 * optionally adds it to parent, then calls bind, which resolves each child and fails on the first
 * one absent. The root is held in a private field with no accessor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteChartOHLCBarItemView;

public final class OhlcBarViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QuoteChartOHLCBarItemView itemClose;

  @NonNull
  public final QuoteChartOHLCBarItemView itemHigh;

  @NonNull
  public final QuoteChartOHLCBarItemView itemLow;

  @NonNull
  public final QuoteChartOHLCBarItemView itemOpen;

  private OhlcBarViewBinding(@NonNull LinearLayout rootView,
      @NonNull QuoteChartOHLCBarItemView itemClose, @NonNull QuoteChartOHLCBarItemView itemHigh,
      @NonNull QuoteChartOHLCBarItemView itemLow, @NonNull QuoteChartOHLCBarItemView itemOpen) {
    this.rootView = rootView;
    this.itemClose = itemClose;
    this.itemHigh = itemHigh;
    this.itemLow = itemLow;
    this.itemOpen = itemOpen;
  }

  @NonNull
  public static OhlcBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns this layout's LinearLayout, not parent, so the cast
    // in bind sees the right type; adding to parent is done by hand below.
    View root = inflater.inflate(R.layout.layout_quote_chart_ohlc_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OhlcBarViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run close, high, low, open; if two are missing, only the earlier one in that order
    // is reported.
    missingId: {
      id = R.id.item_close;
      // The assignment to QuoteChartOHLCBarItemView throws ClassCastException if a view with this
      // id exists but is of another class.
      QuoteChartOHLCBarItemView itemClose = ViewBindings.findChildViewById(rootView, id);
      if (itemClose == null) {
        break missingId;
      }

      id = R.id.item_high;
      QuoteChartOHLCBarItemView itemHigh = ViewBindings.findChildViewById(rootView, id);
      if (itemHigh == null) {
        break missingId;
      }

      id = R.id.item_low;
      QuoteChartOHLCBarItemView itemLow = ViewBindings.findChildViewById(rootView, id);
      if (itemLow == null) {
        break missingId;
      }

      id = R.id.item_open;
      QuoteChartOHLCBarItemView itemOpen = ViewBindings.findChildViewById(rootView, id);
      if (itemOpen == null) {
        break missingId;
      }

      return new OhlcBarViewBinding((LinearLayout) rootView, itemClose, itemHigh, itemLow,
          itemOpen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
