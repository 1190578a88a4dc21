/*
 * Wraps the merge_top_bar_tab layout, a FrameLayout root holding a single tab title TextView.
 * inflate builds the layout and bind resolves tab_title. If tab_title is absent, bind throws a
 * NullPointerException naming the id; otherwise the binding holds both views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class MergeTopBarTabBinding {
  public final FrameLayout rootView;

  public final TextView tabTitle;

  public MergeTopBarTabBinding(FrameLayout rootView, TextView tabTitle) {
    this.rootView = rootView;
    this.tabTitle = tabTitle;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static MergeTopBarTabBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MergeTopBarTabBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the view is added with parent.addView
    // after being inflated unattached.
    View root = inflater.inflate(R.layout.merge_top_bar_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MergeTopBarTabBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tab_title;
      TextView tabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tabTitle == null) {
        break missingId;
      }

      // The cast requires the root itself to be a FrameLayout. A root of another class throws
      // ClassCastException here, after the title has already been found.
      return new MergeTopBarTabBinding((FrameLayout) rootView, tabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
