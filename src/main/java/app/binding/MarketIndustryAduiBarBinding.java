/*
 * Binds the market_industry_adui_bar layout: a LinearLayout root with title and value texts and
 * two plain Views, valueBar and remainderBar. inflate produces the tree, and bind resolves the
 * four children in order. It throws a NullPointerException naming the first missing id. Unlike the
 * annotated bindings, its constructor and root field are public, so callers can also build one
 * from views they already hold. The constructor stores whatever it is given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class MarketIndustryAduiBarBinding {
  public final LinearLayout rootView;

  public final TextView titleText;

  public final TextView valueText;

  /**
   * Typed as a plain View, so a view of any class with this id satisfies the lookup.
   */
  public final View remainderBar;

  public final View valueBar;

  public MarketIndustryAduiBarBinding(LinearLayout rootView, TextView titleText, TextView valueText, View remainderBar, View valueBar) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.valueText = valueText;
    this.remainderBar = remainderBar;
    this.valueBar = valueBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MarketIndustryAduiBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MarketIndustryAduiBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params. Attaching
    // happens afterwards via addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.market_industry_adui_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MarketIndustryAduiBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.remainder_bar;
      View remainderBar = ViewBindings.findChildViewById(rootView, id);
      if (remainderBar == null) {
        break missingId;
      }

      id = R.id.value_bar;
      View valueBar = ViewBindings.findChildViewById(rootView, id);
      if (valueBar == null) {
        break missingId;
      }

      return new MarketIndustryAduiBarBinding((LinearLayout) rootView, titleText, valueText, remainderBar, valueBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
