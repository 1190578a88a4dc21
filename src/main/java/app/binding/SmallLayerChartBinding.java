/*
 * Wraps a layout with a ConstraintLayout root that contains a FrameLayout container and a
 * BSDralaNixSpinnerText view. inflate creates the layout, optionally attaches it, and calls bind.
 * bind finds layer_chart_container and then spinner_text, and throws naming whichever is missing
 * first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.menu.BSDralaNixSpinnerText;

public final class SmallLayerChartBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Searched first in bind, so when both ids are absent the exception names
   * R.id.layer_chart_container.
   */
  @NonNull
  public final FrameLayout layerChartContainer;

  @NonNull
  public final BSDralaNixSpinnerText spinnerText;

  private SmallLayerChartBinding(@NonNull ConstraintLayout root,
      @NonNull FrameLayout layerChartContainer, @NonNull BSDralaNixSpinnerText spinnerText) {
    this.root = root;
    this.layerChartContainer = layerChartContainer;
    this.spinnerText = spinnerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SmallLayerChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, because attaching in the inflater would return parent instead of
    // this layout's root. With parent given, the root still gets parent-derived layout params, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bs_small_layer_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallLayerChartBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.layer_chart_container;
      FrameLayout layerChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (layerChartContainer == null) {
        break missingId;
      }

      id = R.id.spinner_text;
      // The lookup's generic result is cast to BSDralaNixSpinnerText by this assignment, so a
      // view of another type under this id throws ClassCastException.
      BSDralaNixSpinnerText spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      // Both views were found; the root is cast to ConstraintLayout only at this point.
      return new SmallLayerChartBinding((ConstraintLayout) rootView, layerChartContainer,
          spinnerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
