/*
 * Wraps a layout whose only bound view is its root FrameLayout, exposed both as rootView and as
 * container. The parentless inflate delegates to the three-argument one, which inflates detached,
 * optionally attaches, then calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorravio.android.talrotia.R;

public final class ComTalrotiaActivityChartBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  public ComTalrotiaActivityChartBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComTalrotiaActivityChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComTalrotiaActivityChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.com_talrotia_activity_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComTalrotiaActivityChartBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only guard against a null root. The cast below also
    // needs the root to be a FrameLayout, or it throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the container.
    FrameLayout container = (FrameLayout) rootView;

    return new ComTalrotiaActivityChartBinding((FrameLayout) rootView, container);
  }
}
