/*
 * Wraps the sub-chart container layout. Its root is a FrameLayout holding two LinearLayouts and a
 * ScrollView. inflate creates the tree and passes it to bind. bind resolves the three children by
 * id and either returns a binding that holds them or throws, naming the first id it could not
 * find. The root must be a FrameLayout, because bind casts it to one. Choosing which container to
 * show for a given number of charts is left to callers.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Typed handle for layout_bs_full_layer_ti_chart_container: the sub-chart area of the full-screen chart, a weighted column for up to two charts and a scrolling list for more.
 */
public final class LayoutBsFullLayerTiChartContainerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout simpleChartContainer;

  @NonNull
  public final ScrollView multiChartContainer;

  /**
   * Looked up from the root like the other two views. It is found wherever it sits under the root,
   * including inside multiChartContainer.
   */
  @NonNull
  public final LinearLayout multiChartList;

  private LayoutBsFullLayerTiChartContainerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout simpleChartContainer, @NonNull ScrollView multiChartContainer, @NonNull LinearLayout multiChartList) {
    this.rootView = rootView;
    this.simpleChartContainer = simpleChartContainer;
    this.multiChartContainer = multiChartContainer;
    this.multiChartList = multiChartList;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBsFullLayerTiChartContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBsFullLayerTiChartContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies layout params. Adding the view is a
    // separate step, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_bs_full_layer_ti_chart_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBsFullLayerTiChartContainerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was null. For example, a layout without multi_chart_container passes the first check, breaks
    // at the second, and the message carries that view's resource name.
    missingId: {
      id = R.id.simple_chart_container;
      LinearLayout simpleChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (simpleChartContainer == null) {
        break missingId;
      }

      id = R.id.multi_chart_container;
      ScrollView multiChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (multiChartContainer == null) {
        break missingId;
      }

      id = R.id.multi_chart_list;
      LinearLayout multiChartList = ViewBindings.findChildViewById(rootView, id);
      if (multiChartList == null) {
        break missingId;
      }

      return new LayoutBsFullLayerTiChartContainerBinding((FrameLayout) rootView, simpleChartContainer, multiChartContainer, multiChartList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
