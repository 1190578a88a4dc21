/*
 * Binds the layout of one OHLC bar entry, a LinearLayout holding a label TextView and a value
 * TextView. inflate creates the tree and bind finds tv_label and then tv_value. bind returns a
 * binding only when both exist and otherwise throws a NullPointerException that names the missing
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class QuoteChartOHLCBarItemBinding {
  public final LinearLayout rootView;

  public final TextView tvLabel;

  public final TextView tvValue;

  public QuoteChartOHLCBarItemBinding(LinearLayout rootView, TextView tvLabel, TextView tvValue) {
    this.rootView = rootView;
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static QuoteChartOHLCBarItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static QuoteChartOHLCBarItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing parent while inflating unattached gives the root matching layout params. With
    // attachToParent true, parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.quote_chart_ohlc_bar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static QuoteChartOHLCBarItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new QuoteChartOHLCBarItemBinding((LinearLayout) rootView, tvLabel, tvValue);
    }
    // getResourceName resolves the id that failed into its full resource name, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
