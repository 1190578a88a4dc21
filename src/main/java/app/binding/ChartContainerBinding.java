/*
 * Inflates or wraps the chart container layout and exposes its three required child views as final
 * fields. inflate() builds the view tree and passes it to bind(), which looks each child up by ID
 * and either returns a full instance or throws, naming the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class ChartContainerBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout internalChartContainer;

  public final NestedScrollView scrollView;

  public final LinearLayout simpleChartContainer;

  private ChartContainerBinding(ConstraintLayout rootView,
      LinearLayout internalChartContainer, NestedScrollView scrollView,
      LinearLayout simpleChartContainer) {
    this.rootView = rootView;
    this.internalChartContainer = internalChartContainer;
    this.scrollView = scrollView;
    this.simpleChartContainer = simpleChartContainer;
  }

  public static ChartContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned View as the layout's own root rather than parent, while
    // parent still supplies layout params; attaching happens on the next line instead, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_bs_full_layer_ti_chart_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChartContainerBinding bind(View rootView) {
    int id;
    // id always holds the ID last tried, so a break leaves it on the missing view; a layout
    // without scroll_view breaks at the second check and the message names that resource.
    missingId: {
      id = R.id.internal_chart_container;
      LinearLayout internalChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (internalChartContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.simple_chart_container;
      LinearLayout simpleChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (simpleChartContainer == null) {
        break missingId;
      }

      return new ChartContainerBinding((ConstraintLayout) rootView, internalChartContainer,
          scrollView, simpleChartContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
