/*
 * Wraps one inflated adaptive_auth_item row, exposing its LinearLayout root and the Button with id
 * btn_auth_option. inflate hands the tree to bind, which returns the holder only when that Button
 * is found below the root.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveAuthItemBinding {
  public final LinearLayout rootView;

  public final Button authOption;

  public AdaptiveAuthItemBinding(LinearLayout rootView, Button authOption) {
    this.rootView = rootView;
    this.authOption = authOption;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parentless overload, so callers always pass a parent, whose layout params shape
   * the root even when attachToParent is false.
   */
  public static AdaptiveAuthItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_auth_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveAuthItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_auth_option;
      Button authOption = ViewBindings.findChildViewById(rootView, id);
      if (authOption == null) {
        break missingId;
      }

      return new AdaptiveAuthItemBinding((LinearLayout) rootView, authOption);
    }
    // id still holds btn_auth_option here, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
