/*
 * Binds one item_talrotia_us_news row. inflate builds the ConstraintLayout tree and calls bind,
 * which finds eight children in a fixed order. It either builds the binding or throws
 * NullPointerException with the name of the first id not found. The binding holds only references;
 * text, images and visibility are set by the code that uses it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.news.us.view.DottedLineDividerView;

/**
 * Binding for the item_talrotia_us_news row. Callers reach the root through the public rootView
 * field.
 */
public final class UsNewsItemBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Barrier is a helper view whose position follows the views it references. It
   * is bound like the others, so the layout must contain it under the id barrier.
   */
  @NonNull
  public final Barrier barrier;

  /**
   * DottedLineDividerView is an app view type. The element with id divider must be that class or a
   * subclass, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final DottedLineDividerView divider;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatImageView ivNode;

  /**
   * Typed as plain View, so a view of any kind with id placeholder satisfies the lookup.
   */
  @NonNull
  public final View placeholder;

  @NonNull
  public final AppCompatTextView tvDetails;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final AppCompatTextView tvTime;

  /**
   * Stores the nine references in declaration order. No argument is checked for null here.
   */
  public UsNewsItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull DottedLineDividerView divider, @NonNull AppCompatImageView ivArrow,
      @NonNull AppCompatImageView ivNode, @NonNull View placeholder,
      @NonNull AppCompatTextView tvDetails, @NonNull AppCompatTextView tvName,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.divider = divider;
    this.ivArrow = ivArrow;
    this.ivNode = ivNode;
    this.placeholder = placeholder;
    this.tvDetails = tvDetails;
    this.tvName = tvName;
    this.tvTime = tvTime;
  }

  @NonNull
  public static UsNewsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_talrotia_us_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs eight lookups below rootView, in the order barrier, divider, iv_arrow, iv_node,
   * placeholder, tv_details, tv_name, tv_time. The first null ends the search.
   */
  @NonNull
  public static UsNewsItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.divider;
      // If two views in the row share an id, findChildViewById returns the first match in child
      // order, so only that view is bound.
      DottedLineDividerView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_node;
      AppCompatImageView ivNode = ViewBindings.findChildViewById(rootView, id);
      if (ivNode == null) {
        break missingId;
      }

      id = R.id.placeholder;
      View placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.tv_details;
      AppCompatTextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only here, after all eight children were found.
      return new UsNewsItemBinding((ConstraintLayout) rootView, barrier, divider, ivArrow, ivNode,
          placeholder, tvDetails, tvName, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
