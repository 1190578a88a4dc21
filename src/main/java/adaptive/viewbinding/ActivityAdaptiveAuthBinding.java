/*
 * Wraps the activity_adaptive_auth layout so callers reach its RelativeLayout root and its
 * FrameLayout child through typed fields. Both inflate overloads end in bind, which finds the
 * child by id or throws an exception naming the missing id.
 */
package adaptive.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.dorrotro.android.client.appsdk.adaptive.R;

public final class ActivityAdaptiveAuthBinding {
  public final RelativeLayout rootView;

  public final FrameLayout authFragment;

  public ActivityAdaptiveAuthBinding(RelativeLayout rootView, FrameLayout authFragment) {
    this.rootView = rootView;
    this.authFragment = authFragment;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityAdaptiveAuthBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAdaptiveAuthBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so parent only lends layout params. addView attaches the
    // view afterward, and it throws if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.activity_adaptive_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAdaptiveAuthBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.fl_auth_fragment;
      FrameLayout authFragment = ViewBindings.findChildViewById(rootView, id);
      if (authFragment == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root of another type throws ClassCastException only
      // when the child was found.
      return new ActivityAdaptiveAuthBinding((RelativeLayout) rootView, authFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
