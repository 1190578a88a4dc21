/*
 * Wraps the layout layout_trade_portfolio_more: a LinearLayout root holding a back ImageView, two
 * TextViews and five TradePortfolioMoreGridView menus, each exposed as a final field. The
 * one-argument inflate delegates with no parent; the three-argument one inflates and may attach.
 * Both end in bind, which finds all eight children in a fixed order and either builds the binding
 * or throws a NullPointerException naming the first missing id. Instances come only from bind,
 * since the constructor is private.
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
import com.dorravio.android.talrotia.screen.trade.portfolio.view.TradePortfolioMoreGridView;

/**
 * Binding for the portfolio "more" panel (app.trade.popup.TradePortfolioView): back and service
 * buttons over five titled menu grids.
 */
public final class TradePortfolioBinding {
  /**
   * Kept private and exposed through getRoot; it is the view bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnPhoneService;

  @NonNull
  public final TextView btnOnlineService;

  @NonNull
  public final TradePortfolioMoreGridView accountMenu;

  @NonNull
  public final TradePortfolioMoreGridView tradeMenu;

  @NonNull
  public final TradePortfolioMoreGridView chargeMenu;

  @NonNull
  public final TradePortfolioMoreGridView cashMenu;

  @NonNull
  public final TradePortfolioMoreGridView stockMenu;

  private TradePortfolioBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack,
      @NonNull TextView btnPhoneService,
      @NonNull TextView btnOnlineService,
      @NonNull TradePortfolioMoreGridView accountMenu,
      @NonNull TradePortfolioMoreGridView tradeMenu,
      @NonNull TradePortfolioMoreGridView chargeMenu,
      @NonNull TradePortfolioMoreGridView cashMenu,
      @NonNull TradePortfolioMoreGridView stockMenu) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPhoneService = btnPhoneService;
    this.btnOnlineService = btnOnlineService;
    this.accountMenu = accountMenu;
    this.tradeMenu = tradeMenu;
    this.chargeMenu = chargeMenu;
    this.cashMenu = cashMenu;
    this.stockMenu = stockMenu;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TradePortfolioBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params for the root from, so
    // they come from whatever container the caller later adds the view to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradePortfolioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false still lets parent shape the root's layout params.
    // addView then attaches the root only on request, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_trade_portfolio_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradePortfolioBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_phone_service;
      TextView btnPhoneService = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoneService == null) {
        break missingId;
      }

      id = R.id.btn_online_service;
      TextView btnOnlineService = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlineService == null) {
        break missingId;
      }

      id = R.id.account_menu;
      TradePortfolioMoreGridView accountMenu = ViewBindings.findChildViewById(rootView, id);
      if (accountMenu == null) {
        break missingId;
      }

      id = R.id.trade_menu;
      TradePortfolioMoreGridView tradeMenu = ViewBindings.findChildViewById(rootView, id);
      if (tradeMenu == null) {
        break missingId;
      }

      id = R.id.charge_menu;
      TradePortfolioMoreGridView chargeMenu = ViewBindings.findChildViewById(rootView, id);
      if (chargeMenu == null) {
        break missingId;
      }

      id = R.id.cash_menu;
      TradePortfolioMoreGridView cashMenu = ViewBindings.findChildViewById(rootView, id);
      if (cashMenu == null) {
        break missingId;
      }

      id = R.id.stock_menu;
      TradePortfolioMoreGridView stockMenu = ViewBindings.findChildViewById(rootView, id);
      if (stockMenu == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, and every view here has passed its null check.
      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new TradePortfolioBinding((LinearLayout) rootView, btnBack, btnPhoneService, btnOnlineService, accountMenu, tradeMenu, chargeMenu, cashMenu, stockMenu);
    }
    // getResourceName gives the full package:type/entry name, so a missing stock_menu reads as
    // ...:id/stock_menu in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
