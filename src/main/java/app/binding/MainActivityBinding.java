/*
 * Collects the views of the main screen layout into typed public fields. These are an
 * OtherBannerAdView, shortcut and menu layouts, a content FrameLayout, a BsNavigationBarView with
 * seven BsNavigationBarItemView items, a retry text and layout, and a BsSideBarPlaygroundView.
 * inflate creates the layout and calls bind, which resolves sixteen children by id in the order
 * the fields are declared. bind stops at the first absent child and throws with its resource name.
 * The root serves twice, as the value getRoot returns and as contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.ad_banner.OtherBannerAdView;
import com.dorravio.android.talrotia.navigation.BsNavigationBarItemView;
import com.dorravio.android.talrotia.navigation.BsNavigationBarView;
import com.dorravio.android.talrotia.sidebar.BsSideBarPlaygroundView;
import com.talrotia.library.components.TransTextView;

public final class MainActivityBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Resolved from R.id.bs_webview_ad. The assignment in bind casts the generic lookup result, so
   * another view class under that id throws ClassCastException.
   */
  @NonNull
  public final OtherBannerAdView adView;

  @NonNull
  public final RelativeLayout shortcutLayout;

  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final AppCompatImageView menuMoreImage;

  @NonNull
  public final BsNavigationBarView navigationBar;

  /**
   * Bound to R.id.navigation_item_cash_in_out, an id the field name does not follow, so that id is
   * the one the layout must keep.
   */
  @NonNull
  public final BsNavigationBarItemView tormeTorItem;

  @NonNull
  public final BsNavigationBarItemView createAccountItem;

  @NonNull
  public final BsNavigationBarItemView ipoItem;

  @NonNull
  public final BsNavigationBarItemView loginItem;

  @NonNull
  public final BsNavigationBarItemView newsItem;

  @NonNull
  public final BsNavigationBarItemView quoteItem;

  @NonNull
  public final BsNavigationBarItemView tradeItem;

  /**
   * retryText comes from R.id.retry and retryLayout from R.id.retry_Layout. The ids differ only by
   * suffix and letter case, so a rename in the layout must match these lookups exactly.
   */
  @NonNull
  public final TransTextView retryText;

  @NonNull
  public final LinearLayout retryLayout;

  /**
   * Not looked up: bind assigns the root view itself, so this field and getRoot return the same
   * ConstraintLayout, and it can never be reported missing.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final BsSideBarPlaygroundView sideBarPlayground;

  /**
   * Takes all eighteen views in field order. bind passes them positionally, so adding a parameter
   * means changing that call in the same position.
   */
  private MainActivityBinding(@NonNull ConstraintLayout root, @NonNull OtherBannerAdView adView,
      @NonNull RelativeLayout shortcutLayout, @NonNull FrameLayout mainContent,
      @NonNull LinearLayout menuLayout, @NonNull AppCompatImageView menuMoreImage,
      @NonNull BsNavigationBarView navigationBar,
      @NonNull BsNavigationBarItemView tormeTorItem,
      @NonNull BsNavigationBarItemView createAccountItem,
      @NonNull BsNavigationBarItemView ipoItem, @NonNull BsNavigationBarItemView loginItem,
      @NonNull BsNavigationBarItemView newsItem, @NonNull BsNavigationBarItemView quoteItem,
      @NonNull BsNavigationBarItemView tradeItem, @NonNull TransTextView retryText,
      @NonNull LinearLayout retryLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull BsSideBarPlaygroundView sideBarPlayground) {
    this.root = root;
    this.adView = adView;
    this.shortcutLayout = shortcutLayout;
    this.mainContent = mainContent;
    this.menuLayout = menuLayout;
    this.menuMoreImage = menuMoreImage;
    this.navigationBar = navigationBar;
    this.tormeTorItem = tormeTorItem;
    this.createAccountItem = createAccountItem;
    this.ipoItem = ipoItem;
    this.loginItem = loginItem;
    this.newsItem = newsItem;
    this.quoteItem = quoteItem;
    this.tradeItem = tradeItem;
    this.retryText = retryText;
    this.retryLayout = retryLayout;
    this.contentLayout = contentLayout;
    this.sideBarPlayground = sideBarPlayground;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. Attaching happens through addView when
    // attachToParent is true, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Example: if R.id.menu is absent, the first three lookups succeed and id stays R.id.menu.
      // The remaining twelve ids are then never searched before the exception.
      id = R.id.bs_webview_ad;
      OtherBannerAdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.layout_shortcut;
      RelativeLayout shortcutLayout = ViewBindings.findChildViewById(rootView, id);
      if (shortcutLayout == null) {
        break missingId;
      }

      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.menu;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.menu_more_img;
      AppCompatImageView menuMoreImage = ViewBindings.findChildViewById(rootView, id);
      if (menuMoreImage == null) {
        break missingId;
      }

      id = R.id.navigation_bar_view;
      BsNavigationBarView navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.navigation_item_cash_in_out;
      BsNavigationBarItemView tormeTorItem = ViewBindings.findChildViewById(rootView, id);
      if (tormeTorItem == null) {
        break missingId;
      }

      id = R.id.navigation_item_create_account;
      BsNavigationBarItemView createAccountItem = ViewBindings.findChildViewById(rootView, id);
      if (createAccountItem == null) {
        break missingId;
      }

      id = R.id.navigation_item_ipo;
      BsNavigationBarItemView ipoItem = ViewBindings.findChildViewById(rootView, id);
      if (ipoItem == null) {
        break missingId;
      }

      id = R.id.navigation_item_login;
      BsNavigationBarItemView loginItem = ViewBindings.findChildViewById(rootView, id);
      if (loginItem == null) {
        break missingId;
      }

      id = R.id.navigation_item_news;
      BsNavigationBarItemView newsItem = ViewBindings.findChildViewById(rootView, id);
      if (newsItem == null) {
        break missingId;
      }

      id = R.id.navigation_item_quote;
      BsNavigationBarItemView quoteItem = ViewBindings.findChildViewById(rootView, id);
      if (quoteItem == null) {
        break missingId;
      }

      id = R.id.navigation_item_trade;
      BsNavigationBarItemView tradeItem = ViewBindings.findChildViewById(rootView, id);
      if (tradeItem == null) {
        break missingId;
      }

      id = R.id.retry;
      TransTextView retryText = ViewBindings.findChildViewById(rootView, id);
      if (retryText == null) {
        break missingId;
      }

      id = R.id.retry_Layout;
      LinearLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      // Sits between two lookups but cannot report a missing view. The cast throws
      // ClassCastException if the root is not a ConstraintLayout, and it does so before
      // side_bar_playground is searched.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.side_bar_playground;
      BsSideBarPlaygroundView sideBarPlayground = ViewBindings.findChildViewById(rootView, id);
      if (sideBarPlayground == null) {
        break missingId;
      }

      // All sixteen lookups succeeded here. rootView is passed twice, as root and as
      // contentLayout.
      return new MainActivityBinding((ConstraintLayout) rootView, adView, shortcutLayout, mainContent, menuLayout, menuMoreImage, navigationBar, tormeTorItem, createAccountItem, ipoItem, loginItem, newsItem, quoteItem, tradeItem, retryText, retryLayout, contentLayout, sideBarPlayground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
