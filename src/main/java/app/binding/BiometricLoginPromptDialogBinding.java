/*
 * Wraps the views of one dialog layout (a Barrier, two Buttons, an AppCompatCheckBox and two
 * AppCompatTextViews) as typed final fields, so callers skip repeated id lookups. Either inflate
 * overload creates the layout and passes its root to bind. bind finds each required child in a
 * fixed order and builds the instance only when all six are present; otherwise it throws, naming
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class BiometricLoginPromptDialogBinding {
  /**
   * Outermost view of the layout. bind casts the given root to ConstraintLayout, so a root of
   * another type fails with ClassCastException before any instance exists.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Button enableLaterButton;

  @NonNull
  public final Button enableNowButton;

  @NonNull
  public final AppCompatCheckBox agreementCheckBox;

  @NonNull
  public final AppCompatTextView agreementText;

  @NonNull
  public final AppCompatTextView messageText;

  private BiometricLoginPromptDialogBinding(@NonNull ConstraintLayout root,
      @NonNull Barrier barrier, @NonNull Button enableLaterButton, @NonNull Button enableNowButton,
      @NonNull AppCompatCheckBox agreementCheckBox, @NonNull AppCompatTextView agreementText,
      @NonNull AppCompatTextView messageText) {
    this.root = root;
    this.barrier = barrier;
    this.enableLaterButton = enableLaterButton;
    this.enableNowButton = enableNowButton;
    this.agreementCheckBox = agreementCheckBox;
    this.agreementText = agreementText;
    this.messageText = messageText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static BiometricLoginPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BiometricLoginPromptDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false still lets the inflater build the root's layout params
    // from parent, and keeps the returned view the layout's own root rather than parent.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_login_page_biometric_login_enable_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BiometricLoginPromptDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_enable_later;
      Button enableLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (enableLaterButton == null) {
        break missingId;
      }

      id = R.id.btn_enable_now;
      Button enableNowButton = ViewBindings.findChildViewById(rootView, id);
      if (enableNowButton == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      AppCompatCheckBox agreementCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreementCheckBox == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      AppCompatTextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new BiometricLoginPromptDialogBinding((ConstraintLayout) rootView, barrier,
          enableLaterButton, enableNowButton, agreementCheckBox, agreementText, messageText);
    }
    // Example: if only btn_enable_now is absent, barrier and btn_enable_later were found and id
    // holds R.id.btn_enable_now. The message then ends with that id's full resource name, and
    // cb_agreement, tv_agreement and tv_message are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
