/*
 * Holds final references to six views under a ConstraintLayout root: three image views, a header
 * layout, a countdown text and a BraveVoWebView. inflate always creates the view tree detached and
 * finishes in bind, and bind may also wrap a tree inflated elsewhere. bind checks each id in field
 * order and constructs the binding only after every lookup succeeds.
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

public final class DialogBsBraveVoBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final AppCompatImageView btnNext;

  @NonNull
  public final ConstraintLayout layoutHeader;

  @NonNull
  public final AppCompatTextView tvCountDown;

  @NonNull
  public final BraveVoWebView webView;

  public DialogBsBraveVoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnBack, @NonNull AppCompatImageView btnClose,
      @NonNull AppCompatImageView btnNext, @NonNull ConstraintLayout layoutHeader,
      @NonNull AppCompatTextView tvCountDown, @NonNull BraveVoWebView webView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.layoutHeader = layoutHeader;
    this.tvCountDown = tvCountDown;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBsBraveVoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no parent layout params during inflation, and attachToParent
    // false keeps the null parent away from addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBsBraveVoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation makes the inflater return the new root. Because addView does the
    // attaching afterwards, bind always receives that root rather than parent.
    View root = inflater.inflate(R.layout.dialog_bs_crazy_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBsBraveVoBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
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
      AppCompatTextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      id = R.id.web_view;
      // The lookup's result is cast to BraveVoWebView on assignment, so a view with id web_view of
      // another class throws ClassCastException here rather than returning null.
      BraveVoWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new DialogBsBraveVoBinding((ConstraintLayout) rootView, btnBack, btnClose, btnNext,
          layoutHeader, tvCountDown, webView);
    }
    // id is the last one assigned before the break; if btn_back through tv_count_down all resolve
    // and web_view does not, the message names web_view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
