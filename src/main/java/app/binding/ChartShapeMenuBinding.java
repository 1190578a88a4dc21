/*
 * Holds the ConstraintLayout root of layout_chart_shape_menu and its four ChartMenuItemView
 * children with IDs btn_area, btn_candle, btn_high_low and btn_line. inflate creates the view tree
 * and hands its root to bind. bind resolves the children in that order and returns a holder only
 * when all four are present. getRoot returns the stored root so callers can place it in their own
 * hierarchy.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.menu.ChartMenuItemView;

public final class ChartShapeMenuBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ChartMenuItemView btnArea;

  @NonNull
  public final ChartMenuItemView btnCandle;

  @NonNull
  public final ChartMenuItemView btnHighLow;

  @NonNull
  public final ChartMenuItemView btnLine;

  public ChartShapeMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChartMenuItemView btnArea, @NonNull ChartMenuItemView btnCandle,
      @NonNull ChartMenuItemView btnHighLow, @NonNull ChartMenuItemView btnLine) {
    this.rootView = rootView;
    this.btnArea = btnArea;
    this.btnCandle = btnCandle;
    this.btnHighLow = btnHighLow;
    this.btnLine = btnLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartShapeMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself. A null parent is
    // accepted, but only with attachToParent false, since the addView call below would dereference
    // it and throw NullPointerException.
    View root = inflater.inflate(R.layout.layout_chart_shape_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartShapeMenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_area;
      ChartMenuItemView btnArea = ViewBindings.findChildViewById(rootView, id);
      if (btnArea == null) {
        break missingId;
      }

      id = R.id.btn_candle;
      ChartMenuItemView btnCandle = ViewBindings.findChildViewById(rootView, id);
      if (btnCandle == null) {
        break missingId;
      }

      id = R.id.btn_high_low;
      ChartMenuItemView btnHighLow = ViewBindings.findChildViewById(rootView, id);
      if (btnHighLow == null) {
        break missingId;
      }

      id = R.id.btn_line;
      ChartMenuItemView btnLine = ViewBindings.findChildViewById(rootView, id);
      if (btnLine == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. A root that is not a ConstraintLayout fails here
      // with ClassCastException rather than through the missing-ID path.
      return new ChartShapeMenuBinding((ConstraintLayout) rootView, btnArea, btnCandle, btnHighLow,
          btnLine);
    }
    // id names the lookup that failed. Example: when btn_area and btn_candle resolve but
    // btn_high_low does not, id is R.id.btn_high_low and btn_line is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
