/*
 * Binds the connection status layout: a title bar with back and export buttons and a divider, plus
 * a WebView. inflate builds the tree, and bind resolves the five child views in a fixed order.
 * bind returns a binding only when every one of them is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorravio.android.talrotia.R;

import androidx.viewbinding.ViewBindings;

public final class ConnectionStatusBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView exportButton;

  /**
   * Typed as plain View, so any view class at divider_title is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final WebView webView;

  private ConnectionStatusBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatImageView exportButton,
      @NonNull View divider, @NonNull ConstraintLayout layoutTitle, @NonNull WebView webView) {
    this.root = root;
    this.backButton = backButton;
    this.exportButton = exportButton;
    this.divider = divider;
    this.layoutTitle = layoutTitle;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind received as rootView.
    return root;
  }

  @NonNull
  public static ConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    View root = inflater.inflate(R.layout.layout_connection_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionStatusBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order; if both btn_back and web_view were missing, the message
    // would name only btn_back, since the first failed check breaks out.
    missingId: {
      id = R.id.btn_back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_export;
      AppCompatImageView exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_title;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ConnectionStatusBinding((ConstraintLayout) rootView, backButton, exportButton,
          divider, layoutTitle, webView);
    }
    // getResourceName turns the numeric id into package:type/entry form for the message; it is
    // called only after a failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
