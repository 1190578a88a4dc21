/*
 * Binds the chart interval menu layout, a NestedScrollView holding six ChartMenuItemView entries,
 * one per interval id. The three-argument inflate builds the view tree and hands it to bind. bind
 * looks each entry up and returns a binding only when all six exist; otherwise it throws with the
 * resource name of the first id it could not find. Callers keep the binding to reach the entries
 * and use getRoot to place the scroll view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.menu.ChartMenuItemView;

public final class LayoutChartIntervalMenuBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ChartMenuItemView btnMin1;

  @NonNull
  public final ChartMenuItemView btnMin15;

  @NonNull
  public final ChartMenuItemView btnMin3;

  @NonNull
  public final ChartMenuItemView btnMin30;

  @NonNull
  public final ChartMenuItemView btnMin5;

  @NonNull
  public final ChartMenuItemView btnMin60;

  private LayoutChartIntervalMenuBinding(@NonNull NestedScrollView rootView,
      @NonNull ChartMenuItemView btnMin1, @NonNull ChartMenuItemView btnMin15,
      @NonNull ChartMenuItemView btnMin3, @NonNull ChartMenuItemView btnMin30,
      @NonNull ChartMenuItemView btnMin5, @NonNull ChartMenuItemView btnMin60) {
    this.rootView = rootView;
    this.btnMin1 = btnMin1;
    this.btnMin15 = btnMin15;
    this.btnMin3 = btnMin3;
    this.btnMin30 = btnMin30;
    this.btnMin5 = btnMin5;
    this.btnMin60 = btnMin60;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload here, so callers always choose the parent and the attach
   * flag. With attachToParent true and a null parent, addView throws NullPointerException before
   * bind runs.
   */
  @NonNull
  public static LayoutChartIntervalMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_interval_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChartIntervalMenuBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    // Ids are checked in text order, not numeric order: btn_min1, btn_min15, btn_min3, btn_min30,
    // btn_min5, btn_min60. So if both btn_min3 and btn_min15 were absent, the exception would name
    // btn_min15.
    missingId: {
      id = R.id.btn_min1;
      // findChildViewById searches the views below rootView, not rootView itself. Its generic
      // result is cast to ChartMenuItemView at this assignment, so an id bound to another view
      // class throws ClassCastException rather than breaking out.
      ChartMenuItemView btnMin1 = ViewBindings.findChildViewById(rootView, id);
      if (btnMin1 == null) {
        break missingId;
      }

      id = R.id.btn_min15;
      ChartMenuItemView btnMin15 = ViewBindings.findChildViewById(rootView, id);
      if (btnMin15 == null) {
        break missingId;
      }

      id = R.id.btn_min3;
      ChartMenuItemView btnMin3 = ViewBindings.findChildViewById(rootView, id);
      if (btnMin3 == null) {
        break missingId;
      }

      id = R.id.btn_min30;
      ChartMenuItemView btnMin30 = ViewBindings.findChildViewById(rootView, id);
      if (btnMin30 == null) {
        break missingId;
      }

      id = R.id.btn_min5;
      ChartMenuItemView btnMin5 = ViewBindings.findChildViewById(rootView, id);
      if (btnMin5 == null) {
        break missingId;
      }

      id = R.id.btn_min60;
      ChartMenuItemView btnMin60 = ViewBindings.findChildViewById(rootView, id);
      if (btnMin60 == null) {
        break missingId;
      }

      // rootView must be a NestedScrollView for this cast to succeed; the same object is what
      // getRoot later returns.
      return new LayoutChartIntervalMenuBinding((NestedScrollView) rootView, btnMin1, btnMin15,
          btnMin3, btnMin30, btnMin5, btnMin60);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
