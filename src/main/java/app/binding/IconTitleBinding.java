/*
 * Turns the icon-title layout into a binding that holds its leading icon, its title text and its
 * trailing more-mark. Each inflate call builds the view tree and hands it to bind. bind checks the
 * three children in the order icon, title, more-mark and throws at the first one it cannot find,
 * naming its resource id. Only a fully resolved tree produces an instance, and that instance keeps
 * the three views for the caller to fill.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Binding for a cash in/out row title (app.tormetor.transfer.IconTitleView): an icon, a title and
 * the "more" mark of rows that open a sub-list.
 */
public final class IconTitleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView subIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView moreIcon;

  private IconTitleBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView subIcon,
      @NonNull TextView title,
      @NonNull ImageView moreIcon) {
    this.rootView = rootView;
    this.subIcon = subIcon;
    this.title = title;
    this.moreIcon = moreIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still gives the root layout params that suit
    // parent. With attachToParent true and a null parent, the call fails at addView.
    View root = inflater.inflate(R.layout.layout_icon_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconTitleBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    // The search order decides which id the error names. If both sub_icon and title are absent,
    // the message reports sub_icon, because the block breaks at the first null.
    missingId: {
      id = R.id.sub_icon;
      ImageView subIcon = ViewBindings.findChildViewById(rootView, id);
      if (subIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.more_icon;
      ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreIcon == null) {
        break missingId;
      }

      return new IconTitleBinding((LinearLayout) rootView, subIcon, title, moreIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
