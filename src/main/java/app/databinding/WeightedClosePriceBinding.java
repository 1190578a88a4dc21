/*
 * Binds the views of the layout_chart_ti_settings_weighted_close layout: a title and two radio
 * buttons, rbClose and rbWeightedClose. inflate creates the tree and hands it to bind. bind
 * resolves all three views by id and either returns a fully populated binding or throws naming the
 * first view it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the OBV settings layout.
 */
public final class WeightedClosePriceBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatRadioButton rbClose;
  public final AppCompatRadioButton rbWeightedClose;

  private WeightedClosePriceBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatRadioButton rbClose, AppCompatRadioButton rbWeightedClose) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.rbClose = rbClose;
    this.rbWeightedClose = rbWeightedClose;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WeightedClosePriceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only supplies layout params; addView runs only when
    // attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_chart_ti_settings_weighted_close, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WeightedClosePriceBinding bind(View rootView) {
    int id;
    // The order sets which view the error names: tv_title, then rb_close, then rb_weighted_close;
    // id is set before each lookup so it names the view that broke out.
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.rb_close;
      AppCompatRadioButton rbClose = ViewBindings.findChildViewById(rootView, id);
      if (rbClose == null) {
        break missingId;
      }
      id = R.id.rb_weighted_close;
      AppCompatRadioButton rbWeightedClose = ViewBindings.findChildViewById(rootView, id);
      if (rbWeightedClose == null) {
        break missingId;
      }
      return new WeightedClosePriceBinding((LinearLayout) rootView, tvTitle, rbClose, rbWeightedClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
