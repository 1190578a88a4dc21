/*
 * Inflates the web-assist dialog layout and keeps direct references to its close icon, progress
 * indicator and web view, so callers avoid repeated id lookups. Both inflate overloads lead to
 * bind. bind resolves the three children in a fixed order and returns a fully populated binding,
 * or throws naming the first view it could not find.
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

public final class DialogTradePlaceOrderWebAssistBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final WebView webview;

  private DialogTradePlaceOrderWebAssistBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView close, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.close = close;
    this.progressIndicator = progressIndicator;
    this.webview = webview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater applies no parent-derived layout params to the root and
   * leaves it detached until a caller adds it somewhere.
   */
  @NonNull
  public static DialogTradePlaceOrderWebAssistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTradePlaceOrderWebAssistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the real parent with attachToRoot false lets the inflater build layout params from
    // it while still returning the inflated root. Attaching is done on the next line instead. When
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_trade_place_order_web_assist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTradePlaceOrderWebAssistBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    missingId: {
      id = R.id.close;
      AppCompatImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // The progressIndicator field is filled from the progress_bar id. Example: if close is found
      // but this view is absent, id still holds progress_bar when the break fires, so the
      // exception names progress_bar.
      id = R.id.progress_bar;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new DialogTradePlaceOrderWebAssistBinding((ConstraintLayout) rootView, close,
          progressIndicator, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
