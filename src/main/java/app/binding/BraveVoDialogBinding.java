/*
 * Gives typed access to the views of a dialog layout: three AppCompatImageViews, a header
 * ConstraintLayout, an AppCompatTextView and a BraveVoWebView. The inflate overloads create the
 * layout and hand its root to bind. bind looks up each child by id in a fixed order and stops at
 * the first absent one, throwing with its resource name. Otherwise it returns an instance whose
 * fields keep those view references.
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
import com.dorravio.android.talrotia.components.ads.crazy_ads.BraveVoWebView;

public final class BraveVoDialogBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatImageView btnNext;

  @NonNull
  public final ConstraintLayout layoutHeader;

  @NonNull
  public final AppCompatTextView countDownText;

  /**
   * The assignment in bind casts the generic lookup result to BraveVoWebView, so a different view
   * class under R.id.web_view throws ClassCastException.
   */
  @NonNull
  public final BraveVoWebView adWebView;

  private BraveVoDialogBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView btnBack,
      @NonNull AppCompatImageView btnClose, @NonNull AppCompatImageView btnNext,
      @NonNull ConstraintLayout layoutHeader, @NonNull AppCompatTextView countDownText,
      @NonNull BraveVoWebView adWebView) {
    this.root = root;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.layoutHeader = layoutHeader;
    this.countDownText = countDownText;
    this.adWebView = adWebView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static BraveVoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BraveVoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater here. The root joins parent solely
    // through the addView call when attachToParent is true, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bs_crazy_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BraveVoDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    // Example: if tv_count_down is absent, the first four lookups succeed and id is left at
    // R.id.tv_count_down. web_view is then never searched, and the NullPointerException message
    // carries that id's full resource name.
    missingId: {
      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next;
      AppCompatImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.tv_count_down;
      AppCompatTextView countDownText = ViewBindings.findChildViewById(rootView, id);
      if (countDownText == null) {
        break missingId;
      }

      id = R.id.web_view;
      BraveVoWebView adWebView = ViewBindings.findChildViewById(rootView, id);
      if (adWebView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all six children are found, so a
      // wrong root type surfaces as ClassCastException rather than as a missing-view error.
      return new BraveVoDialogBinding((ConstraintLayout) rootView, btnBack, btnClose, btnNext,
          layoutHeader, countDownText, adWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
