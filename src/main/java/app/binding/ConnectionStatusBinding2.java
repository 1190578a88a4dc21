/*
 * Binds layout_connection_status: a ConstraintLayout root with five children found by ID. These
 * are two AppCompatImageViews (btn_back, button_export), a plain View (divider_title), a nested
 * ConstraintLayout (layout_title) and a WebView (web_view). inflate creates the tree and hands its
 * root to bind. bind resolves the children in that order and builds the holder only when all five
 * exist. getRoot returns the stored root so callers can attach or display it.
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

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

public final class ConnectionStatusBinding2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView buttonExport;

  /**
   * Declared as plain View, so any view class carrying the divider_title ID satisfies the lookup
   * in bind.
   */
  @NonNull
  public final View dividerTitle;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final WebView webView;

  public ConnectionStatusBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnBack, @NonNull AppCompatImageView buttonExport,
      @NonNull View dividerTitle, @NonNull ConstraintLayout layoutTitle, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.buttonExport = buttonExport;
    this.dividerTitle = dividerTitle;
    this.layoutTitle = layoutTitle;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionStatusBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root because attach is false. A null parent is accepted only
    // together with attachToParent false, since addView below would otherwise throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_connection_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionStatusBinding2 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.button_export;
      AppCompatImageView buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      id = R.id.layout_title;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.web_view;
      // findChildViewById is generic, so if web_view belongs to a view that is not a WebView, this
      // assignment throws ClassCastException instead of yielding null.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ConnectionStatusBinding2((ConstraintLayout) rootView, btnBack, buttonExport,
          dividerTitle, layoutTitle, webView);
    }
    // Example: if btn_back and button_export resolve but divider_title does not, id is
    // R.id.divider_title here, and layout_title and web_view are never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
