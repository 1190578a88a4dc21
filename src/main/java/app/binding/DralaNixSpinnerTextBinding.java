/*
 * Binds a small layout of one AppCompatImageView and one AppCompatTextView under a
 * ConstraintLayout root. The layout is created through the three-argument inflate and resolved by
 * bind, which throws naming the first of the two ids it cannot find.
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

public final class DralaNixSpinnerTextBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView textView;

  private DralaNixSpinnerTextBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView) {
    this.root = root;
    this.imageView = imageView;
    this.textView = textView;
  }

  @NonNull
  public static DralaNixSpinnerTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so bind receives the layout's own root. parent, if given,
    // only shapes the root's layout params, and attachToParent true adds the root afterwards,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_bs_small_chart_spinner_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DralaNixSpinnerTextBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when both lookups return views. If image_view is missing, text_view is not
      // searched and the message names image_view.
      return new DralaNixSpinnerTextBinding((ConstraintLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
