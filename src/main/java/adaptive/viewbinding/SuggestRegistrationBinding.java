/*
 * Binds the fragment_suggest_registration layout to final fields. btn_cancel and cb_neverask
 * become Buttons, ll_suggest_methods a LinearLayout, and the RelativeLayout root fills both
 * rootView and contentLayout. inflate builds the tree and passes the root to bind, which throws,
 * naming the first required id it cannot find.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class SuggestRegistrationBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  /**
   * The view under cb_neverask must be a Button or one of its subclasses.
   */
  @NonNull
  public final Button cbNeverAsk;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout llSuggestMethods;

  public SuggestRegistrationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button cbNeverAsk, @NonNull RelativeLayout contentLayout,
      @NonNull LinearLayout llSuggestMethods) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.cbNeverAsk = cbNeverAsk;
    this.contentLayout = contentLayout;
    this.llSuggestMethods = llSuggestMethods;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuggestRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_suggest_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuggestRegistrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.cb_neverask;
      Button cbNeverAsk = ViewBindings.findChildViewById(rootView, id);
      if (cbNeverAsk == null) {
        break missingId;
      }

      // contentLayout is the root itself, not a lookup. This cast runs between the second and
      // third lookups, so a root that is not a RelativeLayout throws ClassCastException before
      // ll_suggest_methods is checked.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.ll_suggest_methods;
      LinearLayout llSuggestMethods = ViewBindings.findChildViewById(rootView, id);
      if (llSuggestMethods == null) {
        break missingId;
      }

      return new SuggestRegistrationBinding((RelativeLayout) rootView, btnCancel, cbNeverAsk,
          contentLayout, llSuggestMethods);
    }
    // The root step sets no id, so a break always names one of the three ids that were looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
