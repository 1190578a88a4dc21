/*
 * Binds the layout with a back, forward and close image, a title, a divider, a header and a
 * MyWebView to typed fields, and exposes the root through getRoot(). Both inflate overloads pass
 * the tree to bind(), which checks the seven IDs in order and reports the first missing one by
 * resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.MyWebView;

public final class WebViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView backButton;

  public final AppCompatImageView closeButton;

  public final AppCompatImageView forwardButton;

  public final View dividerView;

  public final ConstraintLayout headerLayout;

  public final AppCompatTextView titleText;

  public final MyWebView webView;

  private WebViewBinding(ConstraintLayout rootView, AppCompatImageView backButton,
      AppCompatImageView closeButton, AppCompatImageView forwardButton,
      View dividerView, ConstraintLayout headerLayout,
      AppCompatTextView titleText, MyWebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.forwardButton = forwardButton;
    this.dividerView = dividerView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.webView = webView;
  }

  /**
   * All seven child fields are descendants of this view, so it is the view to attach or hand on
   * when the binding comes from the one-argument inflate().
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WebViewBinding inflate(LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are not applied and nothing is attached;
    // the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  public static WebViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bs_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookups run in the order back, close, forward, divider, header, title, web view; with both
      // tv_title and web_view absent, the thrown message names tv_title.
      id = R.id.btn_back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      AppCompatImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.web_view;
      MyWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast runs only after every child is found, so a root that is not a
      // ConstraintLayout surfaces as ClassCastException, not as the missing-view message.
      return new WebViewBinding((ConstraintLayout) rootView, backButton, closeButton, forwardButton,
          dividerView, headerLayout, titleText, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
