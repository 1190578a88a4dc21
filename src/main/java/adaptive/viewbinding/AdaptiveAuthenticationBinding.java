/*
 * Wraps the views of the fragment_adaptive_authentication layout in one object, so callers read
 * typed, non-null fields instead of looking views up by id. inflate builds the view tree and
 * passes its root to bind. bind finds each required child by id in a fixed order, and it either
 * builds the object from all of them or throws, naming the first id it could not find. The
 * constructor only stores references, so the fields point at the same views that stay in the
 * hierarchy, and getRoot hands back the top view.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.EditTextNoAutoFill;

/**
 * Instances never change: every field is final and is set once in the constructor.
 */
public final class AdaptiveAuthenticationBinding {
  /**
   * bind fills this by casting the view it receives to ScrollView, so the layout's root must be a
   * ScrollView.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final LinearLayout backAndConfirmLayout;

  @NonNull
  public final LinearLayout backAndNextLayout;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnSignUp;

  @NonNull
  public final LinearLayout externalMethod;

  /**
   * The view under external_password must be an EditTextNoAutoFill, or the assignment in bind
   * fails with a ClassCastException.
   */
  @NonNull
  public final EditTextNoAutoFill externalPassword;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final LinearLayout llMethods;

  @NonNull
  public final LinearLayout llMethodsList;

  @NonNull
  public final LinearLayout llTopLayout;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvNewDeviceDetected;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Does no lookup and no null check, so anyone calling it directly must pass the right views
   * themselves.
   */
  public AdaptiveAuthenticationBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout backAndConfirmLayout, @NonNull LinearLayout backAndNextLayout,
      @NonNull ImageView btnBack, @NonNull Button btnConfirm, @NonNull Button btnNext,
      @NonNull Button btnSignUp, @NonNull LinearLayout externalMethod,
      @NonNull EditTextNoAutoFill externalPassword, @NonNull FrameLayout flContent,
      @NonNull LinearLayout llMethods, @NonNull LinearLayout llMethodsList,
      @NonNull LinearLayout llTopLayout, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvNewDeviceDetected, @NonNull TextView tvSubTitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backAndConfirmLayout = backAndConfirmLayout;
    this.backAndNextLayout = backAndNextLayout;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.btnNext = btnNext;
    this.btnSignUp = btnSignUp;
    this.externalMethod = externalMethod;
    this.externalPassword = externalPassword;
    this.flContent = flContent;
    this.llMethods = llMethods;
    this.llMethodsList = llMethodsList;
    this.llTopLayout = llTopLayout;
    this.tvErrorMessage = tvErrorMessage;
    this.tvNewDeviceDetected = tvNewDeviceDetected;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true. The inflater can still use
   * parent to build the root's layout params, and attaching is done afterwards with addView. When
   * attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static AdaptiveAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_adaptive_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs all sixteen child ids to be present and never returns a partial binding.
   */
  @NonNull
  public static AdaptiveAuthenticationBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was missing.
    int id;
    // A null lookup breaks out of this labeled block, which skips the constructor and falls
    // through to the error code below.
    missingId: {
      id = R.id.back_and_confirm_layout;
      // findChildViewById searches below rootView and returns null when no view carries the id.
      LinearLayout backAndConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (backAndConfirmLayout == null) {
        break missingId;
      }

      id = R.id.back_and_next_layout;
      LinearLayout backAndNextLayout = ViewBindings.findChildViewById(rootView, id);
      if (backAndNextLayout == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_sign_up;
      Button btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.external_method;
      LinearLayout externalMethod = ViewBindings.findChildViewById(rootView, id);
      if (externalMethod == null) {
        break missingId;
      }

      id = R.id.external_password;
      EditTextNoAutoFill externalPassword = ViewBindings.findChildViewById(rootView, id);
      if (externalPassword == null) {
        break missingId;
      }

      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.ll_methods;
      LinearLayout llMethods = ViewBindings.findChildViewById(rootView, id);
      if (llMethods == null) {
        break missingId;
      }

      id = R.id.ll_methods_list;
      LinearLayout llMethodsList = ViewBindings.findChildViewById(rootView, id);
      if (llMethodsList == null) {
        break missingId;
      }

      id = R.id.ll_toplayout;
      LinearLayout llTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (llTopLayout == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_new_device_detected;
      TextView tvNewDeviceDetected = ViewBindings.findChildViewById(rootView, id);
      if (tvNewDeviceDetected == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root's type is checked only here, after all sixteen children were found; a root that
      // is not a ScrollView throws ClassCastException.
      return new AdaptiveAuthenticationBinding((ScrollView) rootView, backAndConfirmLayout,
          backAndNextLayout, btnBack, btnConfirm, btnNext, btnSignUp, externalMethod,
          externalPassword, flContent, llMethods, llMethodsList, llTopLayout, tvErrorMessage,
          tvNewDeviceDetected, tvSubTitle, tvTitle);
    }
    // For example, if btn_next is absent, the five lookups before it succeed, id holds
    // R.id.btn_next, and getResourceName turns it into a full package:id/btn_next name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view therefore fails at bind time, not later when a field is read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
