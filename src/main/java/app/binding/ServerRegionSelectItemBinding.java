/*
 * Binds item_server_region_select_popup: a ConstraintLayout root with an image view kept as
 * checkBox and a text view. bind looks the two up in order, check_box first, and inflate is a thin
 * wrapper that creates the tree, optionally adds it to parent and then binds it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class ServerRegionSelectItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An AppCompatImageView, not a CheckBox; this binding holds no checked state of its own.
   */
  @NonNull
  public final AppCompatImageView checkBox;

  @NonNull
  public final AppCompatTextView textView;

  private ServerRegionSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView checkBox, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.textView = textView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerRegionSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_server_region_select_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerRegionSelectItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.check_box;
      AppCompatImageView checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // text_view is also the id name used by the popup menu item binding; each binding searches
      // only below its own root, so the two do not clash.
      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ServerRegionSelectItemBinding((ConstraintLayout) rootView, checkBox, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
