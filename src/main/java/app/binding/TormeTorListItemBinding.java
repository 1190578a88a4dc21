/*
 * inflate loads the row layout, adds it to a parent only when asked, and delegates to bind. bind
 * resolves item before layout_sub_view and builds the holder only if both exist. Otherwise it
 * throws a NullPointerException that names the missing id. The root ConstraintLayout is kept in a
 * private final field alongside the two views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.MenuListItem;

/**
 * Typed handles for com_talrotia_tormetor_list_item: a MenuListItem and a LinearLayout for
 * sub-views, under a ConstraintLayout root.
 */
public final class TormeTorListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MenuListItem item;

  @NonNull
  public final LinearLayout layoutSubView;

  private TormeTorListItemBinding(@NonNull ConstraintLayout rootView, @NonNull MenuListItem item,
      @NonNull LinearLayout layoutSubView) {
    this.rootView = rootView;
    this.item = item;
    this.layoutSubView = layoutSubView;
  }

  @NonNull
  public static TormeTorListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row's own root, which bind needs.
    // Attaching is done separately by addView, so attachToParent must not be true with a null
    // parent.
    View root = inflater.inflate(R.layout.com_talrotia_tormetor_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TormeTorListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item;
      MenuListItem item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.layout_sub_view;
      LinearLayout layoutSubView = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubView == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout. If the root is another type, this throws
      // ClassCastException even though both lookups succeeded.
      return new TormeTorListItemBinding((ConstraintLayout) rootView, item, layoutSubView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
