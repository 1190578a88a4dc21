/*
 * Holds typed references to the views of a fingerprint layout, looked up from an existing root
 * view. bind finds each required child by id and stops at the first one missing, throwing
 * NullPointerException with that id's resource name. If all are found, it builds the binding. The
 * root is a LinearLayout exposed twice, as root and as rootLayout.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import app.res.ViewIds;

public final class FingerprintBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView fingerprint;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView fingerprintDescription;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TextView fingerprintStatus;

  public FingerprintBinding(@NonNull LinearLayout root, @NonNull TextView fingerprint,
      @NonNull LinearLayout rootLayout, @NonNull TextView fingerprintDescription,
      @NonNull ImageView fingerprintIcon, @NonNull TextView fingerprintStatus) {
    this.root = root;
    this.fingerprint = fingerprint;
    this.rootLayout = rootLayout;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintStatus = fingerprintStatus;
  }

  @NonNull
  public static FingerprintBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id for the error below.
    int id;
    // A failed lookup exits this labeled block with break, skipping the return so control falls to
    // the error code below. Checks run in field order, so only the first missing id is reported.
    missingId: {
      TextView fingerprint = (TextView) ViewBindings.findChildViewById(rootView, ViewIds.fingerprint);
      if (fingerprint == null) {
        id = ViewIds.fingerprint;
        break missingId;
      }
      // rootView is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException. The same object is passed as both root and rootLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      TextView fingerprintDescription = (TextView) ViewBindings.findChildViewById(rootView, ViewIds.fingerprint_description);
      if (fingerprintDescription == null) {
        id = ViewIds.fingerprint_description;
        break missingId;
      }
      ImageView fingerprintIcon = (ImageView) ViewBindings.findChildViewById(rootView, ViewIds.fingerprint_icon);
      if (fingerprintIcon == null) {
        id = ViewIds.fingerprint_icon;
        break missingId;
      }
      TextView fingerprintStatus = (TextView) ViewBindings.findChildViewById(rootView, ViewIds.fingerprint_status);
      if (fingerprintStatus == null) {
        id = ViewIds.fingerprint_status;
        break missingId;
      }
      return new FingerprintBinding(rootLayout, fingerprint, rootLayout,
          fingerprintDescription, fingerprintIcon, fingerprintStatus);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
