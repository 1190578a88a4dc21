/*
 * Wraps the inflated chart right-panel layout in one object that holds a typed reference to its
 * FrameLayout root and to each required child. inflate builds the view tree and passes its root to
 * bind. bind looks up every child by id in a fixed order, stops at the first one that is absent,
 * and either returns a fully filled binding or throws. The binding keeps no other state: every
 * field is final and is set once by the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;

/**
 * Handles for com_talrotia_small_chart_right_panel, whose root is a FrameLayout. All seven children
 * are required, and the first one missing is reported by its resource name.
 */
public final class DralaNixRightPanelBinding {
  /**
   * The same view that was passed to bind, cast to FrameLayout; callers reach the panel's top view
   * through this field.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final MyListViewItemNoMove detailListview;

  @NonNull
  public final ConstraintLayout detailLy;

  @NonNull
  public final LinearLayout updownLy;

  /**
   * The four TransTextView fields come from separate ids, whole1 to whole4, so they are not
   * interchangeable.
   */
  @NonNull
  public final TransTextView whole1;

  @NonNull
  public final TransTextView whole2;

  @NonNull
  public final TransTextView whole3;

  @NonNull
  public final TransTextView whole4;

  public DralaNixRightPanelBinding(@NonNull FrameLayout root,
      @NonNull MyListViewItemNoMove detailListview, @NonNull ConstraintLayout detailLy,
      @NonNull LinearLayout updownLy, @NonNull TransTextView whole1,
      @NonNull TransTextView whole2, @NonNull TransTextView whole3,
      @NonNull TransTextView whole4) {
    this.root = root;
    this.detailListview = detailListview;
    this.detailLy = detailLy;
    this.updownLy = updownLy;
    this.whole1 = whole1;
    this.whole2 = whole2;
    this.whole3 = whole3;
    this.whole4 = whole4;
  }

  @NonNull
  public static DralaNixRightPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so parent only supplies layout
    // params here and inflate returns the new view rather than parent; the view is added by hand
    // below.
    View root = inflater.inflate(R.layout.com_talrotia_small_chart_right_panel, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DralaNixRightPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // Ids are checked in alphabetical order, and id is set before each lookup, so after a break
      // it names the view that came back null; if detail_ly and whole3 are both absent, the
      // message names detail_ly.
      id = R.id.detail_listview;
      MyListViewItemNoMove detailListview = ViewBindings.findChildViewById(rootView, id);
      if (detailListview == null) {
        break missingId;
      }

      id = R.id.detail_ly;
      ConstraintLayout detailLy = ViewBindings.findChildViewById(rootView, id);
      if (detailLy == null) {
        break missingId;
      }

      id = R.id.updown_ly;
      LinearLayout updownLy = ViewBindings.findChildViewById(rootView, id);
      if (updownLy == null) {
        break missingId;
      }

      id = R.id.whole1;
      TransTextView whole1 = ViewBindings.findChildViewById(rootView, id);
      if (whole1 == null) {
        break missingId;
      }

      id = R.id.whole2;
      TransTextView whole2 = ViewBindings.findChildViewById(rootView, id);
      if (whole2 == null) {
        break missingId;
      }

      id = R.id.whole3;
      TransTextView whole3 = ViewBindings.findChildViewById(rootView, id);
      if (whole3 == null) {
        break missingId;
      }

      id = R.id.whole4;
      TransTextView whole4 = ViewBindings.findChildViewById(rootView, id);
      if (whole4 == null) {
        break missingId;
      }

      // Throws ClassCastException instead of the missing-view error if the layout's root is not a
      // FrameLayout.
      return new DralaNixRightPanelBinding((FrameLayout) rootView, detailListview, detailLy,
          updownLy, whole1, whole2, whole3, whole4);
    }
    // getResourceName gives the full package:type/entry name, so the message shows the readable id
    // and not just its integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
