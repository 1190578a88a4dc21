/*
 * Holds the ConstraintLayout root of layout_chart_trade_period_menu together with four
 * ChartMenuItemView children whose IDs are btn_all, btn_core, btn_post and btn_pre. inflate
 * produces the tree and delegates to bind. bind finds the children in that order and builds the
 * holder only if none is absent. getRoot gives back the stored root for adding to a window or
 * container.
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

public final class ChartTradePeriodMenuBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ChartMenuItemView btnAll;

  @NonNull
  public final ChartMenuItemView btnCore;

  @NonNull
  public final ChartMenuItemView btnPost;

  @NonNull
  public final ChartMenuItemView btnPre;

  public ChartTradePeriodMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChartMenuItemView btnAll, @NonNull ChartMenuItemView btnCore,
      @NonNull ChartMenuItemView btnPost, @NonNull ChartMenuItemView btnPre) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnCore = btnCore;
    this.btnPost = btnPost;
    this.btnPre = btnPre;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartTradePeriodMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater returns the new root, not parent, so bind receives the right view. A
    // null parent works only when attachToParent is false; otherwise the addView call below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_chart_trade_period_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartTradePeriodMenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_all;
      ChartMenuItemView btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btn_core;
      ChartMenuItemView btnCore = ViewBindings.findChildViewById(rootView, id);
      if (btnCore == null) {
        break missingId;
      }

      id = R.id.btn_post;
      ChartMenuItemView btnPost = ViewBindings.findChildViewById(rootView, id);
      if (btnPost == null) {
        break missingId;
      }

      id = R.id.btn_pre;
      ChartMenuItemView btnPre = ViewBindings.findChildViewById(rootView, id);
      if (btnPre == null) {
        break missingId;
      }

      // All four children were found by this point. The root must be a ConstraintLayout, or this
      // cast throws ClassCastException.
      return new ChartTradePeriodMenuBinding((ConstraintLayout) rootView, btnAll, btnCore, btnPost,
          btnPre);
    }
    // Example: if btn_all resolves but btn_core does not, id is still R.id.btn_core, the message
    // names it, and btn_post and btn_pre are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
