/*
 * Binds the com_talrotia_trade_morepop layout to typed fields. These are five
 * TradePortfolioMoreGridView grids, title and bottom layouts, a back image, a title text, a
 * divider and two service buttons. inflate() creates the tree and forwards it to bind(), which
 * resolves each ID in a fixed order and throws with the resource name of the first one it cannot
 * find.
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
import com.dorravio.android.talrotia.screen.bs_customer_service.BSOnlineServiceButton;
import com.dorravio.android.talrotia.screen.bs_customer_service.BSPhoneServiceButton;
import com.dorravio.android.talrotia.screen.trade.portfolio.view.TradePortfolioMoreGridView;

/**
 * Binding for R.layout.com_talrotia_trade_morepop. bind() returns an instance only when all twelve
 * child views are present, so no public field is null.
 */
public final class TradeMorePopBinding {
  private final ConstraintLayout rootView;

  public final TradePortfolioMoreGridView accGridView;

  public final AppCompatImageView backButton;

  public final TradePortfolioMoreGridView cashGridView;

  public final TradePortfolioMoreGridView chargeGridView;

  public final View dividerTitle;

  public final ConstraintLayout bottomLayout;

  public final BSOnlineServiceButton liveChatButton;

  public final ConstraintLayout normalTitleLayout;

  public final BSPhoneServiceButton phoneCallButton;

  public final TradePortfolioMoreGridView stockGridView;

  public final AppCompatTextView titleText;

  public final TradePortfolioMoreGridView tradeGridView;

  /**
   * Five parameters are TradePortfolioMoreGridView, so swapping two grid arguments in the call
   * from bind() compiles but puts, for example, the cash grid into stockGridView; keep the call's
   * order matched to this list.
   */
  private TradeMorePopBinding(ConstraintLayout rootView,
      TradePortfolioMoreGridView accGridView, AppCompatImageView backButton,
      TradePortfolioMoreGridView cashGridView,
      TradePortfolioMoreGridView chargeGridView, View dividerTitle,
      ConstraintLayout bottomLayout, BSOnlineServiceButton liveChatButton,
      ConstraintLayout normalTitleLayout, BSPhoneServiceButton phoneCallButton,
      TradePortfolioMoreGridView stockGridView, AppCompatTextView titleText,
      TradePortfolioMoreGridView tradeGridView) {
    this.rootView = rootView;
    this.accGridView = accGridView;
    this.backButton = backButton;
    this.cashGridView = cashGridView;
    this.chargeGridView = chargeGridView;
    this.dividerTitle = dividerTitle;
    this.bottomLayout = bottomLayout;
    this.liveChatButton = liveChatButton;
    this.normalTitleLayout = normalTitleLayout;
    this.phoneCallButton = phoneCallButton;
    this.stockGridView = stockGridView;
    this.titleText = titleText;
    this.tradeGridView = tradeGridView;
  }

  public static TradeMorePopBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is returned unattached because attachToRoot is false, then added by hand; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.com_talrotia_trade_morepop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TradeMorePopBinding bind(View rootView) {
    int id;
    missingId: {
      // Every ID here comes from R.ResIds rather than R.id, except the title lookup further down;
      // each must equal the ID the layout assigns, or the lookup returns null and bind() throws.
      id = R.ResIds.acc_gridview;
      TradePortfolioMoreGridView accGridView = ViewBindings.findChildViewById(rootView, id);
      if (accGridView == null) {
        break missingId;
      }

      id = R.ResIds.back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.ResIds.cash_gridview;
      TradePortfolioMoreGridView cashGridView = ViewBindings.findChildViewById(rootView, id);
      if (cashGridView == null) {
        break missingId;
      }

      id = R.ResIds.charge_gridview;
      TradePortfolioMoreGridView chargeGridView = ViewBindings.findChildViewById(rootView, id);
      if (chargeGridView == null) {
        break missingId;
      }

      id = R.ResIds.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      id = R.ResIds.layout_bottom;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Both service buttons are resolved from live_chat_ll and phone_call_ll; a view at either ID
      // of another class throws ClassCastException on assignment rather than the missing-view
      // message.
      id = R.ResIds.live_chat_ll;
      BSOnlineServiceButton liveChatButton = ViewBindings.findChildViewById(rootView, id);
      if (liveChatButton == null) {
        break missingId;
      }

      id = R.ResIds.normal_title;
      ConstraintLayout normalTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalTitleLayout == null) {
        break missingId;
      }

      id = R.ResIds.phone_call_ll;
      BSPhoneServiceButton phoneCallButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneCallButton == null) {
        break missingId;
      }

      id = R.ResIds.stock_gridview;
      TradePortfolioMoreGridView stockGridView = ViewBindings.findChildViewById(rootView, id);
      if (stockGridView == null) {
        break missingId;
      }

      // Only this lookup takes its ID constant from a different package's R class; the title view
      // in the layout must carry that same ID value for the lookup to succeed.
      id = com.qualevik.fidosdklib.R.id.title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.ResIds.trade_gridview;
      TradePortfolioMoreGridView tradeGridView = ViewBindings.findChildViewById(rootView, id);
      if (tradeGridView == null) {
        break missingId;
      }

      // Runs only after all twelve lookups succeed; the root cast here throws ClassCastException
      // if the layout's root is not a ConstraintLayout.
      return new TradeMorePopBinding((ConstraintLayout) rootView, accGridView, backButton,
          cashGridView, chargeGridView, dividerTitle, bottomLayout, liveChatButton,
          normalTitleLayout, phoneCallButton, stockGridView, titleText, tradeGridView);
    }
    // If stock_gridview is absent, id still holds R.ResIds.stock_gridview after the break, so the
    // message names that grid rather than any of the grids checked before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
