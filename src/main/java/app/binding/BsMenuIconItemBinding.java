/*
 * Wraps an inflated menu row layout and gives typed access to its icon and title views. inflate
 * builds the view tree and hands it to bind, which looks up each child by resource id in a fixed
 * order and throws if any is absent, so a returned binding always holds non-null views.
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

import com.dorravio.android.talrotia.R;

import androidx.viewbinding.ViewBindings;

public final class BsMenuIconItemBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  private BsMenuIconItemBinding(@NonNull LinearLayout root, @NonNull AppCompatImageView icon,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.icon = icon;
    this.title = title;
  }

  @NonNull
  public static BsMenuIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can apply its layout params, then attaches by hand below;
    // when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_bs_menu_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsMenuIconItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id last looked up, so a break leaves it naming the first absent view.
    missingId: {
      id = R.id.menu_icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.menu_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BsMenuIconItemBinding((LinearLayout) rootView, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
