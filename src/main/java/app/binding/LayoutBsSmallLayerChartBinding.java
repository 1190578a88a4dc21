/*
 * Exposes the layerChartContainer FrameLayout and the BSDralaNixSpinnerText of the
 * layout_bs_small_layer_chart layout under a ConstraintLayout root. There is only the
 * three-argument inflate: it inflates detached, attaches on request and calls bind, which requires
 * layer_chart_container and then spinner_text.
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

public final class LayoutBsSmallLayerChartBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layerChartContainer;

  @NonNull
  public final BSDralaNixSpinnerText spinnerText;

  public LayoutBsSmallLayerChartBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout layerChartContainer, @NonNull BSDralaNixSpinnerText spinnerText) {
    this.rootView = rootView;
    this.layerChartContainer = layerChartContainer;
    this.spinnerText = spinnerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBsSmallLayerChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value, which bind needs; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_bs_small_layer_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBsSmallLayerChartBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.layer_chart_container;
      // The FrameLayout type is enforced by the assignment cast; a view with this id of another
      // class throws ClassCastException.
      FrameLayout layerChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (layerChartContainer == null) {
        break missingId;
      }

      id = R.id.spinner_text;
      BSDralaNixSpinnerText spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      return new LayoutBsSmallLayerChartBinding((ConstraintLayout) rootView, layerChartContainer,
          spinnerText);
    }
    // id holds whichever lookup returned null, for example spinner_text when only the container
    // was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
