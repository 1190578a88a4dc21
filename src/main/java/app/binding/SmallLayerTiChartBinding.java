/*
 * Binds the layout_bs_small_layer_ti_chart layout to a holder that exposes a FrameLayout chart
 * container and a BSDralaNixSpinnerText under a ConstraintLayout root. inflate loads the layout,
 * optionally attaches it, and then calls bind. bind finds layer_chart_container and then
 * spinner_text, and throws a NullPointerException naming the first one that is absent.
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

public final class SmallLayerTiChartBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layerChartContainer;

  @NonNull
  public final BSDralaNixSpinnerText spinnerText;

  private SmallLayerTiChartBinding(@NonNull ConstraintLayout rootView,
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
  public static SmallLayerTiChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than the parent.
    // Attaching is left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bs_small_layer_ti_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallLayerTiChartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layer_chart_container;
      FrameLayout layerChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (layerChartContainer == null) {
        break missingId;
      }

      id = R.id.spinner_text;
      // spinner_text must resolve to a BSDralaNixSpinnerText or a subclass. A view of another type
      // under this id fails on assignment with ClassCastException rather than with the
      // missing-view error.
      BSDralaNixSpinnerText spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      return new SmallLayerTiChartBinding((ConstraintLayout) rootView, layerChartContainer,
          spinnerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
