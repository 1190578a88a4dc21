/*
 * Wraps the item_menu_list layout. inflate builds the view tree and hands its root to bind, which
 * looks up four required children by id and keeps them as final fields next to the
 * ConstraintLayout root. A binding object exists only when every child was found, so callers can
 * use the fields without null checks; otherwise bind throws before any object is made.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class MenuListItemBinding {
  /**
   * Exposed only through getRoot; it is the same view that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icItem;

  @NonNull
  public final AppCompatImageView icMore;

  @NonNull
  public final LinearLayout layoutExtraContent;

  @NonNull
  public final AppCompatTextView tvTitle;

  private MenuListItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icItem,
      @NonNull AppCompatImageView icMore, @NonNull LinearLayout layoutExtraContent,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.icItem = icItem;
    this.icMore = icMore;
    this.layoutExtraContent = layoutExtraContent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so the inflater returns the layout's own root rather than parent,
    // which is what bind must receive; parent still supplies layout params for that root. When
    // attachToParent is true, parent must not be null or addView below throws.
    View root = inflater.inflate(R.layout.item_menu_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so on a break it names the first missing view in this fixed
    // order; the message after the block relies on that.
    missingId: {
      id = R.id.ic_item;
      AppCompatImageView icItem = ViewBindings.findChildViewById(rootView, id);
      if (icItem == null) {
        break missingId;
      }

      id = R.id.ic_more;
      AppCompatImageView icMore = ViewBindings.findChildViewById(rootView, id);
      if (icMore == null) {
        break missingId;
      }

      id = R.id.layout_extra_content;
      LinearLayout layoutExtraContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtraContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // bind is handed the root of another layout.
      return new MenuListItemBinding((ConstraintLayout) rootView, icItem, icMore,
          layoutExtraContent, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
