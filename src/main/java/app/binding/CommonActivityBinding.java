/*
 * Binds the com_talrotia_common_activity layout. It holds a ConstraintLayout root plus four
 * children found by ID: bs_webview_ad (an OtherBannerAdView), news_content (a FrameLayout), retry
 * (a TransTextView) and retry_Layout (a LinearLayout). Both inflate overloads end in bind, which
 * resolves those children in that order. bind stores the root twice, as rootView and as
 * rootLayout, which therefore always reference the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.ad_banner.OtherBannerAdView;
import com.talrotia.library.components.TransTextView;

public final class CommonActivityBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final OtherBannerAdView bsWebviewAd;

  @NonNull
  public final FrameLayout newsContent;

  @NonNull
  public final TransTextView retry;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  public CommonActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull OtherBannerAdView bsWebviewAd, @NonNull FrameLayout newsContent,
      @NonNull TransTextView retry, @NonNull LinearLayout retryLayout,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.bsWebviewAd = bsWebviewAd;
    this.newsContent = newsContent;
    this.retry = retry;
    this.retryLayout = retryLayout;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static CommonActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no container: with a null parent the inflater has no ViewGroup
    // to build root layout params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root. A null parent is allowed only with
    // attachToParent false, or the addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.com_talrotia_common_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bs_webview_ad;
      OtherBannerAdView bsWebviewAd = ViewBindings.findChildViewById(rootView, id);
      if (bsWebviewAd == null) {
        break missingId;
      }

      id = R.id.news_content;
      FrameLayout newsContent = ViewBindings.findChildViewById(rootView, id);
      if (newsContent == null) {
        break missingId;
      }

      id = R.id.retry;
      TransTextView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.retry_Layout;
      LinearLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      // rootLayout is not searched for among the children. It is the root view itself, cast, so a
      // root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new CommonActivityBinding((ConstraintLayout) rootView, bsWebviewAd, newsContent, retry,
          retryLayout, rootLayout);
    }
    // Reports the first ID, in the order bs_webview_ad, news_content, retry, retry_Layout, that
    // was not found. Example: with news_content absent the message names it, and retry and
    // retry_Layout are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
