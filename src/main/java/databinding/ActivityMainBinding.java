package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.navigation.BsNavigationBarItemView;
import com.dorravio.android.talrotia.navigation.BsNavigationBarView;
import com.dorravio.android.talrotia.sidebar.BsSideBarPlaygroundView;
import com.talrotia.library.components.ad_banner.OtherBannerAdView;

/**
 * Binds activity_main for MainActivity: the advert web view, the bottom navigation bar with its items and the
 * More button, the retry bar and the side-bar playground. Fragments go into R.id.main_content.
 */
public final class ActivityMainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OtherBannerAdView bsWebviewAd;

  @NonNull
  public final BsNavigationBarView navigationBar;

  @NonNull
  public final BsNavigationBarItemView navigationItemTormeTor;

  @NonNull
  public final BsNavigationBarItemView navigationItemCreateAccount;

  @NonNull
  public final BsNavigationBarItemView navigationItemQuote;

  @NonNull
  public final BsNavigationBarItemView navigationItemNews;

  @NonNull
  public final BsNavigationBarItemView navigationItemIpo;

  @NonNull
  public final BsNavigationBarItemView navigationItemLogin;

  @NonNull
  public final BsNavigationBarItemView navigationItemTrade;

  @NonNull
  public final AppCompatImageView navigationItemMore;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final AppCompatTextView retryButton;

  @NonNull
  public final BsSideBarPlaygroundView sideBarPlayground;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull OtherBannerAdView bsWebviewAd,
      @NonNull BsNavigationBarView navigationBar, @NonNull BsNavigationBarItemView navigationItemTormeTor,
      @NonNull BsNavigationBarItemView navigationItemCreateAccount,
      @NonNull BsNavigationBarItemView navigationItemQuote, @NonNull BsNavigationBarItemView navigationItemNews,
      @NonNull BsNavigationBarItemView navigationItemIpo, @NonNull BsNavigationBarItemView navigationItemLogin,
      @NonNull BsNavigationBarItemView navigationItemTrade, @NonNull AppCompatImageView navigationItemMore,
      @NonNull LinearLayout retryLayout, @NonNull AppCompatTextView retryButton,
      @NonNull BsSideBarPlaygroundView sideBarPlayground) {
    this.rootView = rootView;
    this.bsWebviewAd = bsWebviewAd;
    this.navigationBar = navigationBar;
    this.navigationItemTormeTor = navigationItemTormeTor;
    this.navigationItemCreateAccount = navigationItemCreateAccount;
    this.navigationItemQuote = navigationItemQuote;
    this.navigationItemNews = navigationItemNews;
    this.navigationItemIpo = navigationItemIpo;
    this.navigationItemLogin = navigationItemLogin;
    this.navigationItemTrade = navigationItemTrade;
    this.navigationItemMore = navigationItemMore;
    this.retryLayout = retryLayout;
    this.retryButton = retryButton;
    this.sideBarPlayground = sideBarPlayground;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bs_webview_ad;
      OtherBannerAdView bsWebviewAd = ViewBindings.findChildViewById(rootView, id);
      if (bsWebviewAd == null) {
        break missingId;
      }

      id = R.id.navigation_bar_view;
      BsNavigationBarView navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.navigation_item_cash_in_out;
      BsNavigationBarItemView navigationItemTormeTor = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemTormeTor == null) {
        break missingId;
      }

      id = R.id.navigation_item_create_account;
      BsNavigationBarItemView navigationItemCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemCreateAccount == null) {
        break missingId;
      }

      id = R.id.navigation_item_quote;
      BsNavigationBarItemView navigationItemQuote = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemQuote == null) {
        break missingId;
      }

      id = R.id.navigation_item_news;
      BsNavigationBarItemView navigationItemNews = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemNews == null) {
        break missingId;
      }

      id = R.id.navigation_item_ipo;
      BsNavigationBarItemView navigationItemIpo = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemIpo == null) {
        break missingId;
      }

      id = R.id.navigation_item_login;
      BsNavigationBarItemView navigationItemLogin = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemLogin == null) {
        break missingId;
      }

      id = R.id.navigation_item_trade;
      BsNavigationBarItemView navigationItemTrade = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemTrade == null) {
        break missingId;
      }

      id = R.id.menu_more_img;
      AppCompatImageView navigationItemMore = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemMore == null) {
        break missingId;
      }

      id = R.id.retry_Layout;
      LinearLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.retry;
      AppCompatTextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.side_bar_playground;
      BsSideBarPlaygroundView sideBarPlayground = ViewBindings.findChildViewById(rootView, id);
      if (sideBarPlayground == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, bsWebviewAd, navigationBar,
          navigationItemTormeTor, navigationItemCreateAccount, navigationItemQuote, navigationItemNews,
          navigationItemIpo, navigationItemLogin, navigationItemTrade, navigationItemMore, retryLayout,
          retryButton, sideBarPlayground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
