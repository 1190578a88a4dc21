/*
 * Holds typed references to every view of the action dialog layout so callers do not look them up
 * again. Both inflate overloads build the view tree and hand it to bind. bind looks up each
 * required child by id and builds the binding; if any child is absent, it throws instead. Every
 * view field is final and set only through the private constructor, so one binding always
 * describes exactly one inflated tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class DialogBsActionBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the layout root to ConstraintLayout
   * before storing it here.
   */
  private final ConstraintLayout rootView;

  public final View dividerButton;

  public final View dividerList;

  /**
   * Group and groupList are ConstraintLayout helpers, so changing their visibility applies to the
   * views they reference, not to a container of their own.
   */
  public final Group groupButton;

  public final Group groupList;

  public final LinearLayout layoutButton;

  public final RecyclerView recyclerView;

  public final AppCompatTextView tvMessage;

  public final AppCompatTextView tvTitle;

  private DialogBsActionBinding(ConstraintLayout rootView, View dividerButton,
      View dividerList, Group groupButton, Group groupList,
      LinearLayout layoutButton, RecyclerView recyclerView,
      AppCompatTextView tvMessage, AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.dividerButton = dividerButton;
    this.dividerList = dividerList;
    this.groupButton = groupButton;
    this.groupList = groupList;
    this.layoutButton = layoutButton;
    this.recyclerView = recyclerView;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogBsActionBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  public static DialogBsActionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach fixed at false and adds the view by hand, because inflating with attach
    // true would return the parent rather than the layout root that bind needs.
    View root = inflater.inflate(R.layout.dialog_bs_action_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogBsActionBinding bind(View rootView) {
    // Holds the id currently being looked up, so the code after the labeled block can report which
    // view was missing.
    int id;
    // Each failed lookup breaks out of this block; reaching the return inside means all eight
    // views were found.
    missingId: {
      id = R.id.divider_button;
      View dividerButton = ViewBindings.findChildViewById(rootView, id);
      if (dividerButton == null) {
        break missingId;
      }

      id = R.id.divider_list;
      View dividerList = ViewBindings.findChildViewById(rootView, id);
      if (dividerList == null) {
        break missingId;
      }

      id = R.id.group_button;
      Group groupButton = ViewBindings.findChildViewById(rootView, id);
      if (groupButton == null) {
        break missingId;
      }

      id = R.id.group_list;
      Group groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.layout_button;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new DialogBsActionBinding((ConstraintLayout) rootView, dividerButton, dividerList,
          groupButton, groupList, layoutButton, recyclerView, tvMessage, tvTitle);
    }
    // For example, if divider_list is absent, id still holds R.id.divider_list, and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
