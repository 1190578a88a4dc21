/*
 * Binds the dialog_trade_place_order_web_assist layout to typed references for its close icon,
 * circular progress indicator and WebView. The one-argument inflate passes a null parent and no
 * attach. The three-argument form inflates the layout and optionally adds it to parent, and both
 * forms end in bind. bind looks up the three children in order and throws, naming the first
 * missing id, before any binding is built.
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
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class TradePlaceOrderWebAssistBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final WebView webview;

  public TradePlaceOrderWebAssistBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView close, @NonNull CircularProgressIndicator progressBar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.close = close;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradePlaceOrderWebAssistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradePlaceOrderWebAssistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding the view separately keeps the inflated root, not the parent, as the value passed to
    // bind.
    View root = inflater.inflate(R.layout.dialog_trade_place_order_web_assist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradePlaceOrderWebAssistBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Any null lookup breaks out to the shared throw below, so a binding never holds a null view.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout.
      return new TradePlaceOrderWebAssistBinding((ConstraintLayout) rootView, close, progressBar,
          webview);
    }
    // id still holds the lookup that failed, for example R.id.progress_bar when only the indicator
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
