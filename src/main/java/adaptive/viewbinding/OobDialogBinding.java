/*
 * Binds the oob_dialog_layout layout to typed fields for its cancel_button Button and qr_image
 * ImageView, under a LinearLayout root. inflate builds the tree and passes the root to bind, which
 * looks up both ids in order and throws, naming the first one absent.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class OobDialogBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView qrImage;

  public OobDialogBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull ImageView qrImage) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.qrImage = qrImage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the result detached, so the caller places getRoot somewhere
   * itself.
   */
  @NonNull
  public static OobDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OobDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.oob_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OobDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.qr_image;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new OobDialogBinding((LinearLayout) rootView, cancelButton, qrImage);
    }
    // Reached only through a break. id then holds cancel_button if that lookup failed, and
    // qr_image otherwise.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
