/*
 * Holds typed references to the six ChartMenuItemView entries of a scrolling interval menu, so
 * callers use fields instead of repeated view lookups. inflate builds the view tree from
 * layout_chart_interval_menu without attaching it, optionally adds it to the parent, and passes
 * the root to bind. bind finds each child by id in a fixed order and stops at the first one
 * absent, throwing with that id's resource name. On success the root is cast to NestedScrollView
 * and stored with the six entries.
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

/**
 * All fields are final, so a binding keeps the same view references for its whole life.
 */
public final class ChartIntervalMenuBinding {
  @NonNull
  public final NestedScrollView rootView;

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

  public ChartIntervalMenuBinding(@NonNull NestedScrollView rootView,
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

  @NonNull
  public static ChartIntervalMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params, while the call still
    // returns the inflated root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.layout_chart_interval_menu, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartIntervalMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The labeled block sends every failed lookup to one shared error path; reaching the return
    // means all six views were found.
    missingId: {
      id = R.id.btn_min1;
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

      // The cast assumes the layout's root is a NestedScrollView; any other root type would raise
      // ClassCastException.
      return new ChartIntervalMenuBinding((NestedScrollView) rootView, btnMin1, btnMin15, btnMin3,
          btnMin30, btnMin5, btnMin60);
    }
    // Example: if btn_min3 is absent, id still holds R.id.btn_min3, so the message carries its
    // full resource name and the lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
