/*
 * Builds or wraps the expandable row layout and gives back typed handles to its title view and the
 * list that sub-items go into. Both inflate overloads end in bind. bind looks up each required
 * child by id, stops at the first one that is absent and reports it by resource name in a
 * NullPointerException. A binding is only built once every lookup succeeds, so its fields are
 * never null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import app.tormetor.transfer.IconTitleView;
import com.dorravio.android.talrotia.R;

/**
 * Binding for an expandable cash in/out row (app.tormetor.transfer.ExpandableListItemView): its
 * title row and the list its sub-items are added to.
 */
public final class ExpandableListItemBinding {
  /**
   * Typed as LinearLayout because bind casts the view it is given to that class. A root of any
   * other class throws ClassCastException in that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconTitleView iconTitle;

  @NonNull
  public final LinearLayout subList;

  private ExpandableListItemBinding(@NonNull LinearLayout rootView,
      @NonNull IconTitleView iconTitle,
      @NonNull LinearLayout subList) {
    this.rootView = rootView;
    this.iconTitle = iconTitle;
    this.subList = subList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent but not attached, so the inflater can take layout params
    // from parent without adding the view. Attaching is then done by hand, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_expandable_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableListItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    missingId: {
      id = R.id.icon_title;
      IconTitleView iconTitle = ViewBindings.findChildViewById(rootView, id);
      if (iconTitle == null) {
        break missingId;
      }

      id = R.id.sub_list;
      LinearLayout subList = ViewBindings.findChildViewById(rootView, id);
      if (subList == null) {
        break missingId;
      }

      return new ExpandableListItemBinding((LinearLayout) rootView, iconTitle, subList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
