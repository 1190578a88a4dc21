/*
 * Connects the layout that inflate loads to code by resolving two ImageView and RelativeLayout
 * pairs, green_up and red_up. inflate always routes through bind, and bind checks the four ids in
 * declaration order, throwing a NullPointerException that names the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Typed references to the four views that bind() requires from com_talrotia_setting_updown_color. All
 * fields are non-null in any instance.
 */
public final class UpDownColorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView greenUp;

  @NonNull
  public final RelativeLayout greenUpLayout;

  @NonNull
  public final ImageView redUp;

  @NonNull
  public final RelativeLayout redUpLayout;

  /**
   * Assigns without checking; bind is the only caller and has already rejected nulls.
   */
  private UpDownColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView greenUp,
      @NonNull RelativeLayout greenUpLayout, @NonNull ImageView redUp,
      @NonNull RelativeLayout redUpLayout) {
    this.rootView = rootView;
    this.greenUp = greenUp;
    this.greenUpLayout = greenUpLayout;
    this.redUp = redUp;
    this.redUpLayout = redUpLayout;
  }

  /**
   * Returns the LinearLayout that bind cast from its argument; the four child fields all lie
   * beneath it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpDownColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the explicit addView below can do it; parent must be non-null
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.com_talrotia_setting_updown_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpDownColorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.green_up;
      ImageView greenUp = ViewBindings.findChildViewById(rootView, id);
      if (greenUp == null) {
        break missingId;
      }

      // A break here means green_up was found but green_up_layout was not, since id is overwritten
      // just before each lookup.
      id = R.id.green_up_layout;
      RelativeLayout greenUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (greenUpLayout == null) {
        break missingId;
      }

      id = R.id.red_up;
      ImageView redUp = ViewBindings.findChildViewById(rootView, id);
      if (redUp == null) {
        break missingId;
      }

      id = R.id.red_up_layout;
      RelativeLayout redUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (redUpLayout == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, so a root of another class passes every lookup before
      // failing with ClassCastException.
      return new UpDownColorBinding((LinearLayout) rootView, greenUp, greenUpLayout, redUp,
          redUpLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
