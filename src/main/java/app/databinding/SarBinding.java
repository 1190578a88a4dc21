/*
 * Binds the views of the layout_chart_ti_settings_sar layout: a title, plus a label and an input
 * for the acceleration factor and for its maximum. inflate creates the tree and passes it to bind.
 * bind finds each child by id and throws on the first one absent; otherwise it returns a binding
 * whose public fields are all non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the SAR settings layout.
 */
public final class SarBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvAccelerationFactor;
  public final AppCompatEditText etAccelerationFactor;
  public final AppCompatTextView tvMaxAccelerationFactor;
  public final AppCompatEditText etMaxAccelerationFactor;

  private SarBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatTextView tvAccelerationFactor, AppCompatEditText etAccelerationFactor, AppCompatTextView tvMaxAccelerationFactor, AppCompatEditText etMaxAccelerationFactor) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvAccelerationFactor = tvAccelerationFactor;
    this.etAccelerationFactor = etAccelerationFactor;
    this.tvMaxAccelerationFactor = tvMaxAccelerationFactor;
    this.etMaxAccelerationFactor = etMaxAccelerationFactor;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation never attaches by itself; the root is added to parent only when attachToParent is
   * true, and parent must then be non-null.
   */
  public static SarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_settings_sar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SarBinding bind(View rootView) {
    int id;
    // id is updated before every lookup so the code after this block can name whichever view was
    // not found; the views are checked in field order.
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_acceleration_factor;
      AppCompatTextView tvAccelerationFactor = ViewBindings.findChildViewById(rootView, id);
      if (tvAccelerationFactor == null) {
        break missingId;
      }
      id = R.id.et_acceleration_factor;
      AppCompatEditText etAccelerationFactor = ViewBindings.findChildViewById(rootView, id);
      if (etAccelerationFactor == null) {
        break missingId;
      }
      id = R.id.tv_max_acceleration_factor;
      AppCompatTextView tvMaxAccelerationFactor = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxAccelerationFactor == null) {
        break missingId;
      }
      id = R.id.et_max_acceleration_factor;
      AppCompatEditText etMaxAccelerationFactor = ViewBindings.findChildViewById(rootView, id);
      if (etMaxAccelerationFactor == null) {
        break missingId;
      }
      // Casting rootView assumes the layout's root is a LinearLayout; another root type throws
      // ClassCastException here.
      return new SarBinding((LinearLayout) rootView, tvTitle, tvAccelerationFactor, etAccelerationFactor, tvMaxAccelerationFactor, etMaxAccelerationFactor);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
