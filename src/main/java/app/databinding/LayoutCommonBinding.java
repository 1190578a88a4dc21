/*
 * Binds the shared title and message section that the two message dialog bindings include as
 * layout_common. It has no inflate method: it is built only through bind, from a view that already
 * exists in a parent layout. bind resolves divider_message, divider_title, layout_title,
 * tv_message and tv_title in that order, and throws a NullPointerException naming the first id
 * that is not found. The root is kept only privately, so callers use the five view fields.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class LayoutCommonBinding {
  private final ConstraintLayout rootView;

  public final View dividerMessage;

  public final View dividerTitle;

  /**
   * A nested ConstraintLayout inside the section; tv_title is looked up separately, so its
   * position relative to this container does not affect binding.
   */
  public final ConstraintLayout layoutTitle;

  public final AppCompatTextView tvMessage;

  public final AppCompatTextView tvTitle;

  private LayoutCommonBinding(ConstraintLayout rootView, View dividerMessage,
      View dividerTitle, ConstraintLayout layoutTitle,
      AppCompatTextView tvMessage, AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.dividerMessage = dividerMessage;
    this.dividerTitle = dividerTitle;
    this.layoutTitle = layoutTitle;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  /**
   * rootView must be the included section's root and a ConstraintLayout; lookups search only its
   * descendants.
   */
  public static LayoutCommonBinding bind(View rootView) {
    // After a break, id still holds the id that failed; for example, a missing tv_message leaves
    // R.id.tv_message here for the message.
    int id;
    missingId: {
      id = R.id.divider_message;
      View dividerMessage = ViewBindings.findChildViewById(rootView, id);
      if (dividerMessage == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      id = R.id.layout_title;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the included root is not a ConstraintLayout.
      return new LayoutCommonBinding((ConstraintLayout) rootView, dividerMessage, dividerTitle,
          layoutTitle, tvMessage, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
