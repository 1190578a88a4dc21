/*
 * Wraps an inflated layout_chart_option_button view tree in a holder whose final fields point at
 * its ConstraintLayout root and four children (arrow, layout_click_area, tv_button_content,
 * tv_button_title). inflate builds the tree and passes its root to bind. bind resolves each child
 * by ID in a fixed order. It either returns a fully populated holder or throws, naming the first
 * ID it could not find. Fields are set once in the constructor and never reassigned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class ChartOptionButtonBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final View layoutClickArea;

  @NonNull
  public final AppCompatTextView tvButtonContent;

  @NonNull
  public final AppCompatTextView tvButtonTitle;

  public ChartOptionButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arrow, @NonNull View layoutClickArea,
      @NonNull AppCompatTextView tvButtonContent, @NonNull AppCompatTextView tvButtonTitle) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.layoutClickArea = layoutClickArea;
    this.tvButtonContent = tvButtonContent;
    this.tvButtonTitle = tvButtonTitle;
  }

  @NonNull
  public static ChartOptionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than parent, which the cast
    // in bind relies on. parent still supplies layout params, and attaching is done separately
    // below only when requested.
    View root = inflater.inflate(R.layout.layout_chart_option_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartOptionButtonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.layout_click_area;
      View layoutClickArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutClickArea == null) {
        break missingId;
      }

      id = R.id.tv_button_content;
      AppCompatTextView tvButtonContent = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonContent == null) {
        break missingId;
      }

      id = R.id.tv_button_title;
      AppCompatTextView tvButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. If the layout root is any class other than
      // ConstraintLayout, this cast throws ClassCastException.
      return new ChartOptionButtonBinding((ConstraintLayout) rootView, arrow, layoutClickArea,
          tvButtonContent, tvButtonTitle);
    }
    // id still holds the ID set just before the failed lookup. Example: if arrow is found but
    // layout_click_area is not, the message names layout_click_area, and tv_button_content and
    // tv_button_title are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
