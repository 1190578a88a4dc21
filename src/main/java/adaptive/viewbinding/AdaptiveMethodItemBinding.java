/*
 * Binds the adaptive_method_item layout, exposing its LinearLayout root, two ImageViews under
 * iv_add and iv_delete, and a nested LinearLayout under ll_reg_texts. inflate produces the tree,
 * and bind resolves the three children in order, building the holder only when each one is found.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveMethodItemBinding {
  public final LinearLayout rootView;

  public final ImageView addIcon;

  public final ImageView deleteIcon;

  /**
   * This nested container is typed as LinearLayout, not ViewGroup, so the layout element must keep
   * that type or bind fails with ClassCastException.
   */
  public final LinearLayout regTexts;

  public AdaptiveMethodItemBinding(LinearLayout rootView, ImageView addIcon, ImageView deleteIcon,
      LinearLayout regTexts) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.deleteIcon = deleteIcon;
    this.regTexts = regTexts;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdaptiveMethodItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdaptiveMethodItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_method_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveMethodItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.iv_add;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      // Example: with iv_add and iv_delete found but ll_reg_texts absent, the break leaves id at
      // R.id.ll_reg_texts, and that name appears in the thrown message.
      id = R.id.ll_reg_texts;
      LinearLayout regTexts = ViewBindings.findChildViewById(rootView, id);
      if (regTexts == null) {
        break missingId;
      }

      return new AdaptiveMethodItemBinding((LinearLayout) rootView, addIcon, deleteIcon, regTexts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
