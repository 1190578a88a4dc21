/*
 * Holds the two Guidelines, the image view and the text view of the upload_box_layout layout under
 * a ConstraintLayout root. Callers use the rootView field directly, since the class has neither
 * getRoot nor a parentless inflate. inflate builds the tree detached, attaches on request and
 * calls bind, which checks guideline, guideline_bottom, image and text_view in order.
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
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class UploadBoxLayoutBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView textView;

  public UploadBoxLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull Guideline guidelineBottom, @NonNull AppCompatImageView image,
      @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.guidelineBottom = guidelineBottom;
    this.image = image;
    this.textView = textView;
  }

  @NonNull
  public static UploadBoxLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView so the inflater returns the new root; with attachToParent
    // true, the parent has to be non-null.
    View root = inflater.inflate(R.layout.upload_box_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadBoxLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.guideline;
      // A Guideline draws nothing but is still a view in the tree, so it has to exist under this
      // id for binding to succeed.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      // This id constant comes from the com.qualevik.fidosdklib R class, with the same requirement
      // that the image view carries that id value.
      id = com.qualevik.fidosdklib.R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The remaining id comes from this app's own R class again.
      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; another root class throws ClassCastException.
      return new UploadBoxLayoutBinding((ConstraintLayout) rootView, guideline, guidelineBottom,
          image, textView);
    }
    // Reports the name of whichever id was assigned last, including the library-defined image id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
