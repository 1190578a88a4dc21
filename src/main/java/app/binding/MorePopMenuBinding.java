/*
 * Binds a menu screen layout, rooted at a ConstraintLayout, to fifteen typed child views: a
 * banner, close and service buttons, a set of menu list items, a title area, a list, a scroll view
 * and a text view. Callers get an instance from either inflate overload or from bind on an
 * existing tree, and both inflate paths end in bind. bind resolves the children one at a time in a
 * fixed order. It builds the object only after each one is found and otherwise throws
 * NullPointerException naming the first id that failed.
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
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.ad_banner.MorePageBannerAdView;
import com.dorravio.android.talrotia.screen.bs_customer_service.BSOnlineServiceButton;
import com.dorravio.android.talrotia.screen.bs_customer_service.BSPhoneServiceButton;
import com.dorravio.android.talrotia.setting.MenuListItem;
import com.talrotia.library.components.MyScrollView;

/**
 * Holds typed references to the views of R.layout.com_talrotia_menu_morepop. Every field is final and
 * non-null, so an instance always has all sixteen views. A layout lacking any of them fails in
 * bind and never produces a binding.
 */
public final class MorePopMenuBinding {

  /**
   * This field is named root, where the other bindings in this package use rootView; getRoot
   * returns it.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MorePageBannerAdView bsWebviewSlider;

  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final BSOnlineServiceButton btnOnlineService;

  @NonNull
  public final BSPhoneServiceButton btnPhoneService;

  @NonNull
  public final View dividerTitle;

  /**
   * Six MenuListItem fields follow, one per menu row id, and bind looks them up in declaration
   * order.
   */
  @NonNull
  public final MenuListItem layoutBiometricLogin;

  @NonNull
  public final MenuListItem layoutLogin;

  @NonNull
  public final MenuListItem layoutNotificationCenter;

  @NonNull
  public final MenuListItem layoutPasskeyLogin;

  @NonNull
  public final MenuListItem layoutPasskeyLoginDisable;

  @NonNull
  public final MenuListItem layoutResetPassword;

  @NonNull
  public final ConstraintLayout normalTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MyScrollView scrollView;

  @NonNull
  public final AppCompatTextView setting;

  public MorePopMenuBinding(@NonNull ConstraintLayout root,
      @NonNull MorePageBannerAdView bsWebviewSlider, @NonNull AppCompatImageView btnClose,
      @NonNull BSOnlineServiceButton btnOnlineService, @NonNull BSPhoneServiceButton btnPhoneService,
      @NonNull View dividerTitle, @NonNull MenuListItem layoutBiometricLogin,
      @NonNull MenuListItem layoutLogin, @NonNull MenuListItem layoutNotificationCenter,
      @NonNull MenuListItem layoutPasskeyLogin, @NonNull MenuListItem layoutPasskeyLoginDisable,
      @NonNull MenuListItem layoutResetPassword, @NonNull ConstraintLayout normalTitle,
      @NonNull RecyclerView recyclerView, @NonNull MyScrollView scrollView,
      @NonNull AppCompatTextView setting) {
    this.root = root;
    this.bsWebviewSlider = bsWebviewSlider;
    this.btnClose = btnClose;
    this.btnOnlineService = btnOnlineService;
    this.btnPhoneService = btnPhoneService;
    this.dividerTitle = dividerTitle;
    this.layoutBiometricLogin = layoutBiometricLogin;
    this.layoutLogin = layoutLogin;
    this.layoutNotificationCenter = layoutNotificationCenter;
    this.layoutPasskeyLogin = layoutPasskeyLogin;
    this.layoutPasskeyLoginDisable = layoutPasskeyLoginDisable;
    this.layoutResetPassword = layoutResetPassword;
    this.normalTitle = normalTitle;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.setting = setting;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Overload for a detached tree: with no parent, the inflated root gets no layout params from a
   * container until it is added somewhere.
   */
  @NonNull
  public static MorePopMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MorePopMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that inflate returns the new root rather than parent,
    // because bind needs the root as its search base.
    View root = inflater.inflate(R.layout.com_talrotia_menu_morepop, parent, false);
    // Calling this with a null parent and attachToParent true fails with NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MorePopMenuBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each step sets id before its lookup so that, on a break, id names exactly the missing view;
    // views after it are never searched.
    missingId: {
      id = R.id.bs_webview_slider;
      MorePageBannerAdView bsWebviewSlider = ViewBindings.findChildViewById(rootView, id);
      if (bsWebviewSlider == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_online_service;
      BSOnlineServiceButton btnOnlineService = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlineService == null) {
        break missingId;
      }

      id = R.id.btn_phone_service;
      BSPhoneServiceButton btnPhoneService = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoneService == null) {
        break missingId;
      }

      // Any view class carrying divider_title passes this lookup, because the variable is a plain
      // View; for the typed lookups, a view of the wrong class fails with ClassCastException at
      // the assignment rather than with the missing-view error.
      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      id = R.id.layout_biometric_login;
      MenuListItem layoutBiometricLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutBiometricLogin == null) {
        break missingId;
      }

      id = R.id.layout_login;
      MenuListItem layoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogin == null) {
        break missingId;
      }

      id = R.id.layout_notification_center;
      MenuListItem layoutNotificationCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotificationCenter == null) {
        break missingId;
      }

      id = R.id.layout_passkey_login;
      MenuListItem layoutPasskeyLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasskeyLogin == null) {
        break missingId;
      }

      id = R.id.layout_passkey_login_disable;
      MenuListItem layoutPasskeyLoginDisable = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasskeyLoginDisable == null) {
        break missingId;
      }

      id = R.id.layout_reset_password;
      MenuListItem layoutResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutResetPassword == null) {
        break missingId;
      }

      id = R.id.normal_title;
      ConstraintLayout normalTitle = ViewBindings.findChildViewById(rootView, id);
      if (normalTitle == null) {
        break missingId;
      }

      // The list is stored as found; nothing here sets an adapter or layout manager, so callers
      // must do that before it shows items.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      MyScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.setting;
      AppCompatTextView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      // This is reached only when all fifteen lookups succeeded, and the cast requires the root to
      // be a ConstraintLayout, else ClassCastException.
      return new MorePopMenuBinding((ConstraintLayout) rootView, bsWebviewSlider, btnClose,
          btnOnlineService, btnPhoneService, dividerTitle, layoutBiometricLogin, layoutLogin,
          layoutNotificationCenter, layoutPasskeyLogin, layoutPasskeyLoginDisable,
          layoutResetPassword, normalTitle, recyclerView, scrollView, setting);
    }
    // Worked case: if btn_close is absent, bs_webview_slider was found first, id holds
    // R.id.btn_close, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
