/*
 * Binds an adaptive_suggest_item row: a LinearLayout root and two Buttons under btn_auth_option
 * and btn_first_auth_option. inflate feeds the new tree to bind, which needs both Buttons present.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class AdaptiveSuggestItemBinding {
  public final LinearLayout rootView;

  /**
   * btn_auth_option is also the id the auth item layout uses. Each holder finds it only within its
   * own rootView.
   */
  public final Button authOption;

  public final Button firstAuthOption;

  public AdaptiveSuggestItemBinding(LinearLayout rootView, Button authOption,
      Button firstAuthOption) {
    this.rootView = rootView;
    this.authOption = authOption;
    this.firstAuthOption = firstAuthOption;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * As with the auth item holder, there is no parentless overload, so a parent ViewGroup is always
   * supplied for layout params.
   */
  public static AdaptiveSuggestItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_suggest_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdaptiveSuggestItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_auth_option;
      Button authOption = ViewBindings.findChildViewById(rootView, id);
      if (authOption == null) {
        break missingId;
      }

      // Checked second, so when both Buttons are missing the error names only btn_auth_option.
      id = R.id.btn_first_auth_option;
      Button firstAuthOption = ViewBindings.findChildViewById(rootView, id);
      if (firstAuthOption == null) {
        break missingId;
      }

      return new AdaptiveSuggestItemBinding((LinearLayout) rootView, authOption, firstAuthOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
