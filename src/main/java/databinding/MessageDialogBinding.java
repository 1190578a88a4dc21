/*
 * Wraps a LinearLayout root and its tvMsg text view. inflate builds the layout, and bind checks
 * that tvMsg exists, so a binding is never returned with a null text view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the authenticator detail message dialog (nnl_message_dialog).
 */
public final class MessageDialogBinding {
  private final LinearLayout rootView;
  public final TextView tvMsg;

  private MessageDialogBinding(LinearLayout rootView, TextView tvMsg) {
    this.rootView = rootView;
    this.tvMsg = tvMsg;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MessageDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MessageDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nnl_message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MessageDialogBinding bind(View rootView) {
    int id;
    // Any failed lookup leaves the labelled block and skips the constructor. id still holds the id
    // that failed, and getResourceName turns it into the "package:type/entry" name shown in the
    // exception.
    missingId: {
      id = R.id.tvMsg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }
      return new MessageDialogBinding((LinearLayout) rootView, tvMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
