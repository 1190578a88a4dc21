/*
 * Gives typed access to a layout whose LinearLayout root holds a TransTextView with id nodata and
 * a PinnedHeaderListView. inflate builds the tree and hands its root to bind, which finds both
 * children or throws with the name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

/**
 * Typed access to R.layout.com_talrotia_notification_news; the root must be a LinearLayout.
 */
public final class NotificationNewsBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TransTextView noData;

  @NonNull
  public final PinnedHeaderListView notificationNews;

  public NotificationNewsBinding(@NonNull LinearLayout rootView,
      @NonNull TransTextView noData, @NonNull PinnedHeaderListView notificationNews) {
    this.rootView = rootView;
    this.noData = noData;
    this.notificationNews = notificationNews;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from parent while keeping the
    // returned view as the root; addView then attaches it when requested, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.com_talrotia_notification_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationNewsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The lookup uses the resource id nodata, not the field name, so the layout's id must stay
      // nodata for bind to succeed.
      id = R.id.nodata;
      TransTextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.notification_news;
      PinnedHeaderListView notificationNews = ViewBindings.findChildViewById(rootView, id);
      if (notificationNews == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if the layout's root is some other type.
      return new NotificationNewsBinding((LinearLayout) rootView, noData, notificationNews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
