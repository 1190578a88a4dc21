/*
 * Binds a small spinner item layout: a ConstraintLayout root holding an image and a text label.
 * inflate creates the layout and calls bind. bind finds both children or throws an error that
 * names the first missing id. The root is exposed only through the public field.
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

public final class SpinnerTextViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView textView;

  public SpinnerTextViewBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView textView) {
    this.root = root;
    this.imageView = imageView;
    this.textView = textView;
  }

  @NonNull
  public static SpinnerTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned value as the item root; attaching is done
    // separately, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_spinner_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerTextViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // image_view is checked before text_view, so an item lacking both reports image_view.
      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // text_view is looked up only below this item's root, so the same id used in other layouts
      // does not clash.
      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Requires the item layout's root to be a ConstraintLayout, or the cast throws
      // ClassCastException.
      return new SpinnerTextViewBinding((ConstraintLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
