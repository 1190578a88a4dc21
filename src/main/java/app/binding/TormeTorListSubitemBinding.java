/*
 * Binds a list sub-item row. inflate creates the ConstraintLayout row, and bind resolves its
 * sub_icon and sub_title children. bind returns a binding only when both exist and otherwise
 * throws with the first missing id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class TormeTorListSubitemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView subIcon;

  @NonNull
  public final AppCompatTextView subTitle;

  private TormeTorListSubitemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView subIcon, @NonNull AppCompatTextView subTitle) {
    this.rootView = rootView;
    this.subIcon = subIcon;
    this.subTitle = subTitle;
  }

  /**
   * Passing parent with attach false gives the row the parent's layout params without adding it.
   * Passing true adds it at once, and then parent must be non-null or addView throws.
   */
  @NonNull
  public static TormeTorListSubitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.com_talrotia_tormetor_list_subitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TormeTorListSubitemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    missingId: {
      id = R.id.sub_icon;
      AppCompatImageView subIcon = ViewBindings.findChildViewById(rootView, id);
      if (subIcon == null) {
        break missingId;
      }

      // Example: if sub_icon is found but sub_title is not, id equals sub_title when the break
      // fires, so the message ends in ":id/sub_title".
      id = R.id.sub_title;
      AppCompatTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other root type throws ClassCastException
      // instead of the missing-view exception.
      return new TormeTorListSubitemBinding((ConstraintLayout) rootView, subIcon, subTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
