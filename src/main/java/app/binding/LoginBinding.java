/*
 * Maps the login screen's inflated view tree onto typed public fields in one pass. inflate()
 * creates the tree from the login layout, optionally attaches it, and delegates to bind(). bind()
 * can also be called directly on a tree inflated elsewhere. bind() walks the required IDs in a
 * fixed order and stops at the first lookup that returns null. It then turns that ID into a
 * readable resource name for the exception, and the instance is built in a single constructor call
 * only after every lookup has succeeded.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.login.LoginButton;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Typed handles to the views of R.layout.login_new_style. The constructor is private and is only
 * called from bind(), which builds an instance only once all 29 child views are found, so no
 * public field is ever null.
 */
public final class LoginBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout deviceActionLayout;

  public final LoginButton biometricLoginButton;

  public final AppCompatImageView cancelButton;

  public final LoginButton loginButton;

  public final LoginButton passkeyLoginButton;

  public final AppCompatImageView usernameDropDown;

  public final View divider;

  public final AppCompatEditText passwordEditText;

  public final AppCompatEditText usernameEditText;

  public final AppCompatImageView deviceActionIcon;

  public final AppCompatImageView disclaimerIcon;

  public final AppCompatImageView spinnerIcon;

  public final ConstraintLayout disclaimerLayout;

  public final ConstraintLayout headerLayout;

  public final ConstraintLayout rememberAccLayout;

  public final ConstraintLayout serverLayout;

  public final ConstraintLayout spinnerLayout;

  public final ConstraintLayout versionLayout;

  public final AppCompatImageView loginLogo;

  public final MaterialSwitch rememberSwitch;

  public final AppCompatTextView authenticationText;

  public final AppCompatTextView connectionRouteText;

  public final AppCompatTextView connectionStatusText;

  public final AppCompatTextView loginText;

  public final AppCompatTextView loginIssueText;

  public final AppCompatTextView openAccountText;

  public final AppCompatTextView resetPwText;

  public final AppCompatTextView spinnerText;

  public final AppCompatTextView versionText;

  /**
   * Many parameters share a type: nine AppCompatTextView, seven ConstraintLayout besides the root,
   * six AppCompatImageView and three LoginButton. Swapping two same-typed arguments in the call
   * from bind() still compiles but binds the wrong view to a field, so the argument order there
   * must match this parameter list.
   */
  private LoginBinding(
      ConstraintLayout rootView,
      ConstraintLayout deviceActionLayout,
      LoginButton biometricLoginButton,
      AppCompatImageView cancelButton,
      LoginButton loginButton,
      LoginButton passkeyLoginButton,
      AppCompatImageView usernameDropDown,
      View divider,
      AppCompatEditText passwordEditText,
      AppCompatEditText usernameEditText,
      AppCompatImageView deviceActionIcon,
      AppCompatImageView disclaimerIcon,
      AppCompatImageView spinnerIcon,
      ConstraintLayout disclaimerLayout,
      ConstraintLayout headerLayout,
      ConstraintLayout rememberAccLayout,
      ConstraintLayout serverLayout,
      ConstraintLayout spinnerLayout,
      ConstraintLayout versionLayout,
      AppCompatImageView loginLogo,
      MaterialSwitch rememberSwitch,
      AppCompatTextView authenticationText,
      AppCompatTextView connectionRouteText,
      AppCompatTextView connectionStatusText,
      AppCompatTextView loginText,
      AppCompatTextView loginIssueText,
      AppCompatTextView openAccountText,
      AppCompatTextView resetPwText,
      AppCompatTextView spinnerText,
      AppCompatTextView versionText) {
    // Every field is final and assigned once here, so a binding never changes which view it points
    // to; a different tree needs a new bind() call.
    this.rootView = rootView;
    this.deviceActionLayout = deviceActionLayout;
    this.biometricLoginButton = biometricLoginButton;
    this.cancelButton = cancelButton;
    this.loginButton = loginButton;
    this.passkeyLoginButton = passkeyLoginButton;
    this.usernameDropDown = usernameDropDown;
    this.divider = divider;
    this.passwordEditText = passwordEditText;
    this.usernameEditText = usernameEditText;
    this.deviceActionIcon = deviceActionIcon;
    this.disclaimerIcon = disclaimerIcon;
    this.spinnerIcon = spinnerIcon;
    this.disclaimerLayout = disclaimerLayout;
    this.headerLayout = headerLayout;
    this.rememberAccLayout = rememberAccLayout;
    this.serverLayout = serverLayout;
    this.spinnerLayout = spinnerLayout;
    this.versionLayout = versionLayout;
    this.loginLogo = loginLogo;
    this.rememberSwitch = rememberSwitch;
    this.authenticationText = authenticationText;
    this.connectionRouteText = connectionRouteText;
    this.connectionStatusText = connectionStatusText;
    this.loginText = loginText;
    this.loginIssueText = loginIssueText;
    this.openAccountText = openAccountText;
    this.resetPwText = resetPwText;
    this.spinnerText = spinnerText;
    this.versionText = versionText;
  }

  public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned View is the layout's own root, which bind() casts to
    // ConstraintLayout; with true the inflater would return parent instead. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.login_new_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already inflated tree whose root is a ConstraintLayout and whose descendants carry
   * all the IDs below; ViewBindings.findChildViewById searches the descendants of rootView for
   * each one.
   */
  public static LoginBinding bind(View rootView) {
    // Declared outside the labeled block so the value survives the break and can be read on the
    // throw path below.
    int id;
    missingId: {
      // deviceActionLayout is looked up under btn_2fa_device_action; field names and IDs differ
      // here and at several later lookups, so search by ID when renaming either one.
      id = R.id.btn_2fa_device_action;
      ConstraintLayout deviceActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionLayout == null) {
        break missingId;
      }

      id = R.id.btn_biometric_login;
      // The declared type fixes the cast of the generic result, so a view at btn_biometric_login
      // that is not a LoginButton throws ClassCastException on this line instead of breaking with
      // the missing-ID message.
      LoginButton biometricLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (biometricLoginButton == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      AppCompatImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_login;
      LoginButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.btn_passkey_login;
      LoginButton passkeyLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (passkeyLoginButton == null) {
        break missingId;
      }

      id = R.id.btn_username_drop_down;
      AppCompatImageView usernameDropDown = ViewBindings.findChildViewById(rootView, id);
      if (usernameDropDown == null) {
        break missingId;
      }

      // divider is declared as plain View, so this lookup accepts any view class at R.id.divider
      // and fails only when the ID is absent.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.et_password;
      AppCompatEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.et_username;
      AppCompatEditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      id = R.id.ic_device_action;
      AppCompatImageView deviceActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceActionIcon == null) {
        break missingId;
      }

      id = R.id.icon_disclaimer;
      AppCompatImageView disclaimerIcon = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerIcon == null) {
        break missingId;
      }

      // spinnerIcon comes from iv_spinner_user_connection_preference; spinnerLayout and
      // spinnerText below use the matching layout_ and tv_ IDs with the same stem.
      id = R.id.iv_spinner_user_connection_preference;
      AppCompatImageView spinnerIcon = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIcon == null) {
        break missingId;
      }

      id = R.id.layout_disclaimer;
      ConstraintLayout disclaimerLayout = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerLayout == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.layout_remember_acc;
      ConstraintLayout rememberAccLayout = ViewBindings.findChildViewById(rootView, id);
      if (rememberAccLayout == null) {
        break missingId;
      }

      id = R.id.layout_server;
      ConstraintLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.layout_spinner_user_connection_preference;
      ConstraintLayout spinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLayout == null) {
        break missingId;
      }

      id = R.id.layout_version;
      ConstraintLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      id = R.id.login_logo;
      AppCompatImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      // Checks run in this fixed order, so when several IDs are absent only the first is reported.
      // A layout missing both et_password and switch_remember_name reports et_password, and only
      // once that view is present does the next absent ID appear.
      id = R.id.switch_remember_name;
      MaterialSwitch rememberSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberSwitch == null) {
        break missingId;
      }

      id = R.id.tv_authentication;
      AppCompatTextView authenticationText = ViewBindings.findChildViewById(rootView, id);
      if (authenticationText == null) {
        break missingId;
      }

      id = R.id.tv_connection_route;
      AppCompatTextView connectionRouteText = ViewBindings.findChildViewById(rootView, id);
      if (connectionRouteText == null) {
        break missingId;
      }

      id = R.id.tv_connection_status;
      AppCompatTextView connectionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusText == null) {
        break missingId;
      }

      id = R.id.tv_login;
      AppCompatTextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.tv_login_issue;
      AppCompatTextView loginIssueText = ViewBindings.findChildViewById(rootView, id);
      if (loginIssueText == null) {
        break missingId;
      }

      id = R.id.tv_open_account;
      AppCompatTextView openAccountText = ViewBindings.findChildViewById(rootView, id);
      if (openAccountText == null) {
        break missingId;
      }

      id = R.id.tv_reset_pw;
      AppCompatTextView resetPwText = ViewBindings.findChildViewById(rootView, id);
      if (resetPwText == null) {
        break missingId;
      }

      id = R.id.tv_spinner_user_connection_preference;
      AppCompatTextView spinnerText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerText == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only after all 29 checks pass. The root cast comes after the child lookups, so a
      // tree that has every ID but a root that is not a ConstraintLayout fails here with
      // ClassCastException rather than the missing-view message.
      return new LoginBinding((ConstraintLayout) rootView, deviceActionLayout,
          biometricLoginButton, cancelButton, loginButton, passkeyLoginButton, usernameDropDown, divider,
          passwordEditText, usernameEditText, deviceActionIcon, disclaimerIcon, spinnerIcon,
          disclaimerLayout, headerLayout, rememberAccLayout, serverLayout, spinnerLayout,
          versionLayout, loginLogo, rememberSwitch, authenticationText, connectionRouteText,
          connectionStatusText, loginText, loginIssueText, openAccountText, resetPwText, spinnerText,
          versionText);
    }
    // getResourceName turns the int ID into package:type/entry form, so a missing tv_version gives
    // a message ending in id/tv_version instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The name is resolved before the throw, so the exception message carries a readable resource
    // name for whichever lookup broke out of the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
