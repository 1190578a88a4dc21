/*
 * Inflates layout_quote_chart_ohlc_bar_item_view and binds its two text views, tvLabel and
 * valueLabel, into a holder with a ConstraintLayout root. bind is the one place that checks the
 * views; inflate only creates the tree and delegates. The root is kept in a private field with no
 * accessor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class OhlcBarItemViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvLabel;

  @NonNull
  public final AppCompatTextView valueLabel;

  private OhlcBarItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvLabel, @NonNull AppCompatTextView valueLabel) {
    this.rootView = rootView;
    this.tvLabel = tvLabel;
    this.valueLabel = valueLabel;
  }

  @NonNull
  public static OhlcBarItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater take layout params from parent while
    // still returning the item's own root for bind.
    View root = inflater.inflate(R.layout.layout_quote_chart_ohlc_bar_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OhlcBarItemViewBinding bind(@NonNull View rootView) {
    int id;
    // Stops at the first null lookup; id then names that view in the thrown message, and tv_label
    // is checked before value_label.
    missingId: {
      id = R.id.tv_label;
      AppCompatTextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.value_label;
      AppCompatTextView valueLabel = ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      return new OhlcBarItemViewBinding((ConstraintLayout) rootView, tvLabel, valueLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
