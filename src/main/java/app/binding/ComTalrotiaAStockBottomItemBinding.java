/*
 * Binds an image view and a text view to final fields. inflate builds the layout detached,
 * optionally adds it to parent, and passes the new root to bind. bind requires item_iv and then
 * item_txt, and throws on the first one it cannot find.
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

import com.dorravio.android.talrotia.R;

/**
 * Binds com_talrotia_a_stock_bottom_item, whose root is a LinearLayout. This class offers no getRoot
 * and no parentless inflate, so callers use rootView and the three-argument inflate.
 */
public final class ComTalrotiaAStockBottomItemBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView itemIv;

  @NonNull
  public final AppCompatTextView itemTxt;

  public ComTalrotiaAStockBottomItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView itemIv, @NonNull AppCompatTextView itemTxt) {
    this.rootView = rootView;
    this.itemIv = itemIv;
    this.itemTxt = itemTxt;
  }

  @NonNull
  public static ComTalrotiaAStockBottomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflater returns the new root rather than parent. The
    // explicit addView does the attaching, and it needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.com_talrotia_a_stock_bottom_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComTalrotiaAStockBottomItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.item_iv;
      // findChildViewById searches the root's descendants, not the root itself, so an id set on
      // the root LinearLayout would not satisfy this lookup.
      AppCompatImageView itemIv = ViewBindings.findChildViewById(rootView, id);
      if (itemIv == null) {
        break missingId;
      }

      id = R.id.item_txt;
      AppCompatTextView itemTxt = ViewBindings.findChildViewById(rootView, id);
      if (itemTxt == null) {
        break missingId;
      }

      return new ComTalrotiaAStockBottomItemBinding((LinearLayout) rootView, itemIv, itemTxt);
    }
    // Reaching here means a lookup returned null; getResourceName turns the stored id into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
