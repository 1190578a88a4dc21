/*
 * Gives typed access to the icon and title views of a menu entry. inflate builds the tree, and
 * bind resolves menu_icon and then menu_title before wrapping them with the root. getRoot returns
 * that root for placing in a parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * The root must be a LinearLayout. It expects the same two IDs and types as MenuIconItemBinding,
 * but inflates com_talrotia_market_hk_menu.
 */
public final class HkMarketMenuBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView menuIcon;

  @NonNull
  public final AppCompatTextView menuTitle;

  public HkMarketMenuBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView menuIcon, @NonNull AppCompatTextView menuTitle) {
    this.rootView = rootView;
    this.menuIcon = menuIcon;
    this.menuTitle = menuTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HkMarketMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // parent is required here and supplies the root's layout params. Attaching happens only
    // through the explicit addView below when attachToParent is true.
    View root = inflater.inflate(R.layout.com_talrotia_market_hk_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HkMarketMenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.menu_icon;
      AppCompatImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.menu_title;
      AppCompatTextView menuTitle = ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      // A root of another class fails at this cast with ClassCastException rather than with the
      // NullPointerException below.
      return new HkMarketMenuBinding((LinearLayout) rootView, menuIcon, menuTitle);
    }
    // If menu_icon is absent, menu_title is never looked up and the message names menu_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
