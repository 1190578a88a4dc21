/*
 * Binds a menu row made of two text views, a title and a text line, to typed fields. inflate
 * creates the row from its layout and delegates to bind. bind checks menu_text before menu_title,
 * and the first one not found aborts the whole binding with an exception naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;

import androidx.viewbinding.ViewBindings;

public final class BsMenuTextItemBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatTextView text;

  @NonNull
  public final AppCompatTextView title;

  private BsMenuTextItemBinding(@NonNull LinearLayout root, @NonNull AppCompatTextView text,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.text = text;
    this.title = title;
  }

  @NonNull
  public static BsMenuTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the inflater size the row with parent's layout
    // params; the explicit addView then attaches it only on request.
    View root = inflater.inflate(R.layout.item_bs_menu_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsMenuTextItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.menu_text;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.menu_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new BsMenuTextItemBinding((LinearLayout) rootView, text, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
