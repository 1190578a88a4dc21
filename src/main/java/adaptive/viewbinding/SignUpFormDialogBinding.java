/*
 * Binds the sign_up_form_dialog layout to final typed fields. The layout is a ScrollView holding
 * one Button, one ImageView, four EditTexts, four LinearLayouts and nine TextViews. inflate builds
 * the tree and hands the root to bind. bind resolves all nineteen child ids one after another, and
 * it either constructs the object or stops at the first missing id and throws with its resource
 * name. Email, full name, phone and user name each get an EditText, a LinearLayout, a title
 * TextView and a message TextView, and messageError stands on its own.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

/**
 * Instances never change: all twenty fields are final and are set once by the constructor.
 */
public final class SignUpFormDialogBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageView iconCancel;

  /**
   * inputEmail, inputFullName, inputPhone and inputUserName are plain EditText. The views under
   * those ids must be EditText or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputFullName;

  @NonNull
  public final EditText inputPhone;

  @NonNull
  public final EditText inputUserName;

  @NonNull
  public final LinearLayout llEmail;

  @NonNull
  public final LinearLayout llFullName;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final LinearLayout llUserName;

  @NonNull
  public final TextView messageEmail;

  /**
   * messageError is the only message view here that has no matching input, title and layout field.
   */
  @NonNull
  public final TextView messageError;

  @NonNull
  public final TextView messageFullName;

  @NonNull
  public final TextView messagePhone;

  @NonNull
  public final TextView messageUserName;

  @NonNull
  public final TextView titleEmail;

  @NonNull
  public final TextView titleFullName;

  @NonNull
  public final TextView titlePhone;

  @NonNull
  public final TextView titleUserName;

  /**
   * The argument order follows the field order and matches the single call in bind. All parameters
   * of the same type sit next to each other, so swapping two of them still compiles with no error.
   */
  public SignUpFormDialogBinding(@NonNull ScrollView rootView, @NonNull Button btnNext,
      @NonNull ImageView iconCancel, @NonNull EditText inputEmail, @NonNull EditText inputFullName,
      @NonNull EditText inputPhone, @NonNull EditText inputUserName, @NonNull LinearLayout llEmail,
      @NonNull LinearLayout llFullName, @NonNull LinearLayout llPhone,
      @NonNull LinearLayout llUserName, @NonNull TextView messageEmail,
      @NonNull TextView messageError, @NonNull TextView messageFullName,
      @NonNull TextView messagePhone, @NonNull TextView messageUserName,
      @NonNull TextView titleEmail, @NonNull TextView titleFullName, @NonNull TextView titlePhone,
      @NonNull TextView titleUserName) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.iconCancel = iconCancel;
    this.inputEmail = inputEmail;
    this.inputFullName = inputFullName;
    this.inputPhone = inputPhone;
    this.inputUserName = inputUserName;
    this.llEmail = llEmail;
    this.llFullName = llFullName;
    this.llPhone = llPhone;
    this.llUserName = llUserName;
    this.messageEmail = messageEmail;
    this.messageError = messageError;
    this.messageFullName = messageFullName;
    this.messagePhone = messagePhone;
    this.messageUserName = messageUserName;
    this.titleEmail = titleEmail;
    this.titleFullName = titleFullName;
    this.titlePhone = titlePhone;
    this.titleUserName = titleUserName;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the caller places getRoot itself.
   */
  @NonNull
  public static SignUpFormDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches afterwards with addView when
   * attachToParent is true, which then needs a non-null parent. When parent is given, the layout
   * params are still built from it.
   */
  @NonNull
  public static SignUpFormDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_up_form_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpFormDialogBinding bind(@NonNull View rootView) {
    // Tracks the id being resolved, so the error path can name it after a break.
    int id;
    // The nineteen lookups run in a fixed order, and the first null breaks out and skips all later
    // ones. Only one missing id is ever reported, even if several are absent.
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.icon_cancel;
      ImageView iconCancel = ViewBindings.findChildViewById(rootView, id);
      if (iconCancel == null) {
        break missingId;
      }

      id = R.id.input_email;
      EditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.input_full_name;
      EditText inputFullName = ViewBindings.findChildViewById(rootView, id);
      if (inputFullName == null) {
        break missingId;
      }

      id = R.id.input_phone;
      EditText inputPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputPhone == null) {
        break missingId;
      }

      id = R.id.input_user_name;
      EditText inputUserName = ViewBindings.findChildViewById(rootView, id);
      if (inputUserName == null) {
        break missingId;
      }

      id = R.id.ll_email;
      LinearLayout llEmail = ViewBindings.findChildViewById(rootView, id);
      if (llEmail == null) {
        break missingId;
      }

      id = R.id.ll_full_name;
      LinearLayout llFullName = ViewBindings.findChildViewById(rootView, id);
      if (llFullName == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = ViewBindings.findChildViewById(rootView, id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.ll_user_name;
      LinearLayout llUserName = ViewBindings.findChildViewById(rootView, id);
      if (llUserName == null) {
        break missingId;
      }

      id = R.id.message_email;
      TextView messageEmail = ViewBindings.findChildViewById(rootView, id);
      if (messageEmail == null) {
        break missingId;
      }

      id = R.id.message_error;
      TextView messageError = ViewBindings.findChildViewById(rootView, id);
      if (messageError == null) {
        break missingId;
      }

      id = R.id.message_full_name;
      TextView messageFullName = ViewBindings.findChildViewById(rootView, id);
      if (messageFullName == null) {
        break missingId;
      }

      id = R.id.message_phone;
      TextView messagePhone = ViewBindings.findChildViewById(rootView, id);
      if (messagePhone == null) {
        break missingId;
      }

      id = R.id.message_user_name;
      TextView messageUserName = ViewBindings.findChildViewById(rootView, id);
      if (messageUserName == null) {
        break missingId;
      }

      id = R.id.title_email;
      TextView titleEmail = ViewBindings.findChildViewById(rootView, id);
      if (titleEmail == null) {
        break missingId;
      }

      id = R.id.title_full_name;
      TextView titleFullName = ViewBindings.findChildViewById(rootView, id);
      if (titleFullName == null) {
        break missingId;
      }

      id = R.id.title_phone;
      TextView titlePhone = ViewBindings.findChildViewById(rootView, id);
      if (titlePhone == null) {
        break missingId;
      }

      id = R.id.title_user_name;
      TextView titleUserName = ViewBindings.findChildViewById(rootView, id);
      if (titleUserName == null) {
        break missingId;
      }

      // Constructed only after all nineteen lookups returned non-null. The root must be a
      // ScrollView, or this cast throws ClassCastException.
      return new SignUpFormDialogBinding((ScrollView) rootView, btnNext, iconCancel, inputEmail,
          inputFullName, inputPhone, inputUserName, llEmail, llFullName, llPhone, llUserName,
          messageEmail, messageError, messageFullName, messagePhone, messageUserName, titleEmail,
          titleFullName, titlePhone, titleUserName);
    }
    // For example, if every lookup up to title_full_name succeeds but title_phone is absent, id is
    // R.id.title_phone and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
