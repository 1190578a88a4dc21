/*
 * Binds the views of the market_hk_warrant_cbbc_type_item layout, which is a LinearLayout root
 * holding a colour view and a text view. inflate builds the layout and passes its root to bind.
 * bind looks up each child by id, then either returns a binding holding all three views or throws
 * naming the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class MarketHkWarrantCbbcTypeItemBinding {
  public final LinearLayout rootView;

  public final View colorView;

  public final TextView textView;

  public MarketHkWarrantCbbcTypeItemBinding(LinearLayout rootView, View colorView, TextView textView) {
    this.rootView = rootView;
    this.colorView = colorView;
    this.textView = textView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MarketHkWarrantCbbcTypeItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MarketHkWarrantCbbcTypeItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the parent only supplies layout params and the
    // explicit addView below does the attaching. With attachToParent true, a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.market_hk_warrant_cbbc_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MarketHkWarrantCbbcTypeItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.color_view;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new MarketHkWarrantCbbcTypeItemBinding((LinearLayout) rootView, colorView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
