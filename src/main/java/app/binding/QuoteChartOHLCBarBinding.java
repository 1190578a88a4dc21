/*
 * Binds the OHLC bar layout: a LinearLayout root with four QuoteChartOHLCBarItemView children for
 * open, high, low and close. inflate builds the tree and bind resolves the children in that fixed
 * order. The binding is created only when all four exist; otherwise bind throws a
 * NullPointerException naming the first missing id. Each lookup is assigned to the custom item
 * class, so a view of another class under one of these ids throws ClassCastException. The
 * constructor is public and stores the views as given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteChartOHLCBarItemView;

public final class QuoteChartOHLCBarBinding {
  public final LinearLayout rootView;

  public final QuoteChartOHLCBarItemView openItem;

  public final QuoteChartOHLCBarItemView highItem;

  public final QuoteChartOHLCBarItemView lowItem;

  public final QuoteChartOHLCBarItemView closeItem;

  public QuoteChartOHLCBarBinding(LinearLayout rootView, QuoteChartOHLCBarItemView openItem, QuoteChartOHLCBarItemView highItem, QuoteChartOHLCBarItemView lowItem, QuoteChartOHLCBarItemView closeItem) {
    this.rootView = rootView;
    this.openItem = openItem;
    this.highItem = highItem;
    this.lowItem = lowItem;
    this.closeItem = closeItem;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static QuoteChartOHLCBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static QuoteChartOHLCBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies layout params. Adding the view afterwards
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.quote_chart_ohlc_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static QuoteChartOHLCBarBinding bind(View rootView) {
    int id;
    missingId: {
      // Checks run in the order open, high, low, close. If low_item and close_item are both
      // absent, the error names low_item.
      id = R.id.open_item;
      QuoteChartOHLCBarItemView openItem = ViewBindings.findChildViewById(rootView, id);
      if (openItem == null) {
        break missingId;
      }

      id = R.id.high_item;
      QuoteChartOHLCBarItemView highItem = ViewBindings.findChildViewById(rootView, id);
      if (highItem == null) {
        break missingId;
      }

      id = R.id.low_item;
      QuoteChartOHLCBarItemView lowItem = ViewBindings.findChildViewById(rootView, id);
      if (lowItem == null) {
        break missingId;
      }

      id = R.id.close_item;
      QuoteChartOHLCBarItemView closeItem = ViewBindings.findChildViewById(rootView, id);
      if (closeItem == null) {
        break missingId;
      }

      return new QuoteChartOHLCBarBinding((LinearLayout) rootView, openItem, highItem, lowItem, closeItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
