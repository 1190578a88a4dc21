/*
 * Binds the QR-code scan screen: a ConstraintLayout root with a close button, a permission action
 * text, a progress bar, a fragment container for the scanner, and a status text. inflate, with or
 * without a parent, builds the layout and calls bind. bind resolves the five children in
 * alphabetical id order and either returns a complete binding or throws, naming the first id it
 * could not find. The fields are final, so the references stay fixed for the life of the binding.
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
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class QrScanBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatTextView btnQrPermissionAction;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  /**
   * Only the FragmentContainerView is held here; whatever fragment fills it is attached elsewhere
   * through the fragment manager.
   */
  @NonNull
  public final FragmentContainerView qrScannerContainer;

  @NonNull
  public final AppCompatTextView tvQrStatus;

  /**
   * Assigns the arguments without checks, so passing views from another layout yields a binding
   * that silently points at them.
   */
  public QrScanBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView btnClose,
      @NonNull AppCompatTextView btnQrPermissionAction,
      @NonNull ContentLoadingProgressBar progressBar,
      @NonNull FragmentContainerView qrScannerContainer, @NonNull AppCompatTextView tvQrStatus) {
    this.root = root;
    this.btnClose = btnClose;
    this.btnQrPermissionAction = btnQrPermissionAction;
    this.progressBar = progressBar;
    this.qrScannerContainer = qrScannerContainer;
    this.tvQrStatus = tvQrStatus;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Same as calling the three-argument inflate with a null parent and false, so the result has no
   * parent and no parent layout params.
   */
  @NonNull
  public static QrScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so it returns the scan layout's root and not parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.activity_bs_web_auth_qr_code_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrScanBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // id is updated before every lookup; with progress_bar and tv_qr_status both absent, the
      // second and third lookups pass and the error names progress_bar.
      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_qr_permission_action;
      AppCompatTextView btnQrPermissionAction = ViewBindings.findChildViewById(rootView, id);
      if (btnQrPermissionAction == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qr_scanner_container;
      FragmentContainerView qrScannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrScannerContainer == null) {
        break missingId;
      }

      id = R.id.tv_qr_status;
      AppCompatTextView tvQrStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvQrStatus == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null; the cast then requires a
      // ConstraintLayout root.
      return new QrScanBinding((ConstraintLayout) rootView, btnClose, btnQrPermissionAction,
          progressBar, qrScannerContainer, tvQrStatus);
    }
    // Turns the failing integer id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
