/*
 * Holds the LinearLayout root of item_bs_menu_text with two AppCompatTextView children, menu_text
 * and menu_title. inflate builds the tree and passes its root to bind. bind resolves menu_text
 * first, then menu_title, and returns a holder only when both are found. The root is read through
 * the public rootView field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class MenuTextItemBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView menuText;

  @NonNull
  public final AppCompatTextView menuTitle;

  public MenuTextItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView menuText,
      @NonNull AppCompatTextView menuTitle) {
    this.rootView = rootView;
    this.menuText = menuText;
    this.menuTitle = menuTitle;
  }

  @NonNull
  public static MenuTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the call return the layout root. The non-null parent
    // still shapes its layout params, and addView below attaches only on request.
    View root = inflater.inflate(R.layout.item_bs_menu_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuTextItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.menu_text;
      AppCompatTextView menuText = ViewBindings.findChildViewById(rootView, id);
      if (menuText == null) {
        break missingId;
      }

      id = R.id.menu_title;
      AppCompatTextView menuTitle = ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      // Both text views exist here. A root of any class other than LinearLayout makes this cast
      // throw ClassCastException.
      return new MenuTextItemBinding((LinearLayout) rootView, menuText, menuTitle);
    }
    // If menu_text is absent, menu_title is never checked and the message names menu_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
