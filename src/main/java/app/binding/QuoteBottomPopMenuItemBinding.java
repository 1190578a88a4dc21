/*
 * Binds the com_talrotia_quote_bottom_pop_menuitem layout. inflate builds the tree and calls bind,
 * which finds an icon and a text view under a LinearLayout root, or throws naming the first
 * missing id. The class has no getRoot method, so callers use the rootView field.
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
import androidx.viewbinding.ViewBindings;

import com.qualevik.fidosdklib.R;

/**
 * Binding for com_talrotia_quote_bottom_pop_menuitem. The layout and text_view ids come from the
 * app's R, while icon comes from the imported com.qualevik.fidosdklib R.
 */
public final class QuoteBottomPopMenuItemBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView textView;

  public QuoteBottomPopMenuItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.icon = icon;
    this.textView = textView;
  }

  @NonNull
  public static QuoteBottomPopMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is named through the fully qualified app R, because the simple name R in this
    // file refers to the imported library class.
    View root = inflater.inflate(
        com.dorravio.android.talrotia.R.layout.com_talrotia_quote_bottom_pop_menuitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuoteBottomPopMenuItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // R.id.icon resolves in the imported library R. The inflated layout must carry that same
      // numeric id, or the lookup returns null and bind throws naming it.
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.dorravio.android.talrotia.R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast runs only after both lookups succeed.
      return new QuoteBottomPopMenuItemBinding((LinearLayout) rootView, icon, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
