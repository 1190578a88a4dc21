/*
 * Holds typed references to the eight required views of the setting layout, including two plain
 * View dividers and a FrameLayout container. inflate creates the tree from
 * layout_chart_ti_configuration_setting and passes it to bind. bind looks up each view by id in
 * field order and returns a binding only when all eight are found; otherwise it throws and names
 * the first id that was missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the popup setting page.
 */
public final class ChartTiConfigurationSettingBinding {
  /**
   * Private and reached through getRoot, so the root keeps the CardView type checked by the cast
   * in bind.
   */
  private final CardView rootView;
  public final AppCompatImageView backButton;
  public final AppCompatTextView title;
  public final View dividerTop;
  public final RecyclerView recyclerView;
  public final FrameLayout container;
  public final View dividerBottom;
  public final AppCompatTextView resetButton;
  public final AppCompatTextView saveButton;

  /**
   * Private: only bind calls this, after all eight lookups returned non-null views.
   */
  private ChartTiConfigurationSettingBinding(CardView rootView, AppCompatImageView backButton, AppCompatTextView title, View dividerTop, RecyclerView recyclerView, FrameLayout container, View dividerBottom, AppCompatTextView resetButton, AppCompatTextView saveButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.title = title;
    this.dividerTop = dividerTop;
    this.recyclerView = recyclerView;
    this.container = container;
    this.dividerBottom = dividerBottom;
    this.resetButton = resetButton;
    this.saveButton = saveButton;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static ChartTiConfigurationSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent false here plus the addView below means bind always receives the inflated
    // root itself. Passing parent still gives the root its layout params, and parent must not be
    // null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_chart_ti_configuration_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChartTiConfigurationSettingBinding bind(View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that was not found; lookups
    // after it never run.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.divider_top;
      // Looked up as a plain View, so a view of any type with this id passes, whereas the typed
      // lookups throw ClassCastException on a type mismatch.
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.container;
      // The container must be a FrameLayout; a different view type with this id fails on this
      // assignment rather than with the missing-view error.
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }
      id = R.id.reset_button;
      AppCompatTextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }
      id = R.id.save_button;
      AppCompatTextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }
      // Reached only when all eight views exist; the cast requires the layout root to be a
      // CardView.
      return new ChartTiConfigurationSettingBinding((CardView) rootView, backButton, title, dividerTop, recyclerView, container, dividerBottom, resetButton, saveButton);
    }
    // Example: if every view up to recycler_view is found but container is not, id holds
    // R.id.container. The message ends in :id/container, and divider_bottom and the two buttons
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
