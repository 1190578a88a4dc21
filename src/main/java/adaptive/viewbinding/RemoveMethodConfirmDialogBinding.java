/*
 * Binds the remove_adaptive_method_confirm_dialog layout, turning two Buttons and two TextViews
 * under a LinearLayout root into final fields. inflate builds the tree and hands its root to bind.
 * bind resolves btn_cancel, btn_confirm, message and method_data in that order and throws at the
 * first one absent. getRoot returns the root.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class RemoveMethodConfirmDialogBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView methodData;

  public RemoveMethodConfirmDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull TextView message,
      @NonNull TextView methodData) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.message = message;
    this.methodData = methodData;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The short form passes no parent and does not attach, leaving the view detached.
   */
  @NonNull
  public static RemoveMethodConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoveMethodConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching, when asked for, is done by the addView call
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.remove_adaptive_method_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoveMethodConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still set to that view's id, so the error
    // below names it.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.method_data;
      TextView methodData = ViewBindings.findChildViewById(rootView, id);
      if (methodData == null) {
        break missingId;
      }

      // Built only when all four lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new RemoveMethodConfirmDialogBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          message, methodData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
