/*
 * Binds the order-confirmation dialog layout, holding references to its header, scrollable
 * content, buttons and labelled text rows. Both inflate overloads create the view tree and pass it
 * to bind. bind looks up 37 child views one after another in field order and, only when every
 * lookup succeeds, passes them with the root to the private constructor. The first absent id stops
 * the search and is reported by resource name in a NullPointerException, so a binding is never
 * half-filled.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * The constructor is private, so instances come only from bind, which each inflate overload also
 * calls.
 */
public final class TradePlaceOrderConfirmationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper whose position follows the views it references in the
   * layout; here it is held like any other child.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatTextView btnCancel;

  @NonNull
  public final AppCompatTextView btnConfirm;

  /**
   * Declared as plain View, so whatever view class the layout uses for divider is accepted without
   * a cast failure.
   */
  @NonNull
  public final View divider;

  /**
   * Group is a ConstraintLayout helper: setting its visibility applies to the views it references
   * in the layout rather than to a visible child of its own.
   */
  @NonNull
  public final Group groupRemarkTt;

  /**
   * Nested ConstraintLayouts like this one are looked up from rootView just as leaf views are;
   * holding them does not change how their own children are found.
   */
  @NonNull
  public final ConstraintLayout layoutButtons;

  @NonNull
  public final ConstraintLayout layoutHeader;

  /**
   * Views nested inside this scroll container are still reachable by bind, because each lookup
   * searches every level below rootView.
   */
  @NonNull
  public final NestedScrollView mainContent;

  /**
   * The quotation, tv and value fields come in nine sets of three, one set per suffix: Action,
   * Amount, BidAsk, Code, Condition, ExchangeCode, Price, Quantity and RemarkTt. That gives 27
   * text views in all.
   */
  @NonNull
  public final AppCompatTextView quotationAction;

  @NonNull
  public final AppCompatTextView quotationAmount;

  @NonNull
  public final AppCompatTextView quotationBidAsk;

  @NonNull
  public final AppCompatTextView quotationCode;

  @NonNull
  public final AppCompatTextView quotationCondition;

  @NonNull
  public final AppCompatTextView quotationExchangeCode;

  @NonNull
  public final AppCompatTextView quotationPrice;

  @NonNull
  public final AppCompatTextView quotationQuantity;

  @NonNull
  public final AppCompatTextView quotationRemarkTt;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView tvAction;

  @NonNull
  public final AppCompatTextView tvAmount;

  @NonNull
  public final AppCompatTextView tvBidAsk;

  @NonNull
  public final AppCompatTextView tvCode;

  @NonNull
  public final AppCompatTextView tvCondition;

  @NonNull
  public final AppCompatTextView tvExchangeCode;

  @NonNull
  public final AppCompatTextView tvPrice;

  @NonNull
  public final AppCompatTextView tvQuantity;

  @NonNull
  public final AppCompatTextView tvRemarkTt;

  @NonNull
  public final AppCompatTextView valueAction;

  @NonNull
  public final AppCompatTextView valueAmount;

  @NonNull
  public final AppCompatTextView valueBidAsk;

  @NonNull
  public final AppCompatTextView valueCode;

  @NonNull
  public final AppCompatTextView valueCondition;

  @NonNull
  public final AppCompatTextView valueExchangeCode;

  @NonNull
  public final AppCompatTextView valuePrice;

  @NonNull
  public final AppCompatTextView valueQuantity;

  @NonNull
  public final AppCompatTextView valueRemarkTt;

  private TradePlaceOrderConfirmationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull AppCompatImageView btnBack,
      @NonNull AppCompatTextView btnCancel, @NonNull AppCompatTextView btnConfirm,
      @NonNull View divider, @NonNull Group groupRemarkTt, @NonNull ConstraintLayout layoutButtons,
      @NonNull ConstraintLayout layoutHeader, @NonNull NestedScrollView mainContent,
      @NonNull AppCompatTextView quotationAction, @NonNull AppCompatTextView quotationAmount,
      @NonNull AppCompatTextView quotationBidAsk, @NonNull AppCompatTextView quotationCode,
      @NonNull AppCompatTextView quotationCondition,
      @NonNull AppCompatTextView quotationExchangeCode, @NonNull AppCompatTextView quotationPrice,
      @NonNull AppCompatTextView quotationQuantity, @NonNull AppCompatTextView quotationRemarkTt,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView tvAction,
      @NonNull AppCompatTextView tvAmount, @NonNull AppCompatTextView tvBidAsk,
      @NonNull AppCompatTextView tvCode, @NonNull AppCompatTextView tvCondition,
      @NonNull AppCompatTextView tvExchangeCode, @NonNull AppCompatTextView tvPrice,
      @NonNull AppCompatTextView tvQuantity, @NonNull AppCompatTextView tvRemarkTt,
      @NonNull AppCompatTextView valueAction, @NonNull AppCompatTextView valueAmount,
      @NonNull AppCompatTextView valueBidAsk, @NonNull AppCompatTextView valueCode,
      @NonNull AppCompatTextView valueCondition, @NonNull AppCompatTextView valueExchangeCode,
      @NonNull AppCompatTextView valuePrice, @NonNull AppCompatTextView valueQuantity,
      @NonNull AppCompatTextView valueRemarkTt) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.divider = divider;
    this.groupRemarkTt = groupRemarkTt;
    this.layoutButtons = layoutButtons;
    this.layoutHeader = layoutHeader;
    this.mainContent = mainContent;
    this.quotationAction = quotationAction;
    this.quotationAmount = quotationAmount;
    this.quotationBidAsk = quotationBidAsk;
    this.quotationCode = quotationCode;
    this.quotationCondition = quotationCondition;
    this.quotationExchangeCode = quotationExchangeCode;
    this.quotationPrice = quotationPrice;
    this.quotationQuantity = quotationQuantity;
    this.quotationRemarkTt = quotationRemarkTt;
    this.title = title;
    this.tvAction = tvAction;
    this.tvAmount = tvAmount;
    this.tvBidAsk = tvBidAsk;
    this.tvCode = tvCode;
    this.tvCondition = tvCondition;
    this.tvExchangeCode = tvExchangeCode;
    this.tvPrice = tvPrice;
    this.tvQuantity = tvQuantity;
    this.tvRemarkTt = tvRemarkTt;
    this.valueAction = valueAction;
    this.valueAmount = valueAmount;
    this.valueBidAsk = valueBidAsk;
    this.valueCode = valueCode;
    this.valueCondition = valueCondition;
    this.valueExchangeCode = valueExchangeCode;
    this.valuePrice = valuePrice;
    this.valueQuantity = valueQuantity;
    this.valueRemarkTt = valueRemarkTt;
  }

  /**
   * Returns the root that was passed to bind; callers add this view, not any field, to a parent or
   * window.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means layout params declared on the root in XML are not applied by the inflater,
   * and the view stays detached.
   */
  @NonNull
  public static TradePlaceOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TradePlaceOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can build layout params. Attaching happens on
    // the next line, so bind always receives the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.dialog_trade_place_order_confirmation, parent, false);
    // A true flag with a null parent throws NullPointerException from addView before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradePlaceOrderConfirmationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    // Each of the 37 steps assigns id before its lookup, so at any break id names the view just
    // checked. Lookups run in the order the fields are declared.
    missingId: {
      id = R.id.barrier;
      // The generic result of findChildViewById is cast to the variable's type at this assignment,
      // so an id bound to a different view class throws ClassCastException rather than breaking
      // out.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      AppCompatTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AppCompatTextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.group_remark_tt;
      Group groupRemarkTt = ViewBindings.findChildViewById(rootView, id);
      if (groupRemarkTt == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      ConstraintLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layout_header;
      ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.main_content;
      NestedScrollView mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.quotation_action;
      AppCompatTextView quotationAction = ViewBindings.findChildViewById(rootView, id);
      if (quotationAction == null) {
        break missingId;
      }

      id = R.id.quotation_amount;
      AppCompatTextView quotationAmount = ViewBindings.findChildViewById(rootView, id);
      if (quotationAmount == null) {
        break missingId;
      }

      id = R.id.quotation_bid_ask;
      AppCompatTextView quotationBidAsk = ViewBindings.findChildViewById(rootView, id);
      if (quotationBidAsk == null) {
        break missingId;
      }

      id = R.id.quotation_code;
      AppCompatTextView quotationCode = ViewBindings.findChildViewById(rootView, id);
      if (quotationCode == null) {
        break missingId;
      }

      id = R.id.quotation_condition;
      AppCompatTextView quotationCondition = ViewBindings.findChildViewById(rootView, id);
      if (quotationCondition == null) {
        break missingId;
      }

      id = R.id.quotation_exchange_code;
      AppCompatTextView quotationExchangeCode = ViewBindings.findChildViewById(rootView, id);
      if (quotationExchangeCode == null) {
        break missingId;
      }

      id = R.id.quotation_price;
      AppCompatTextView quotationPrice = ViewBindings.findChildViewById(rootView, id);
      if (quotationPrice == null) {
        break missingId;
      }

      id = R.id.quotation_quantity;
      AppCompatTextView quotationQuantity = ViewBindings.findChildViewById(rootView, id);
      if (quotationQuantity == null) {
        break missingId;
      }

      id = R.id.quotation_remark_tt;
      AppCompatTextView quotationRemarkTt = ViewBindings.findChildViewById(rootView, id);
      if (quotationRemarkTt == null) {
        break missingId;
      }

      // title is the only lookup in this method that uses an id from a fully qualified R of
      // another package; every other id comes from the imported R. The layout must use that id for
      // title to be found.
      id = com.qualevik.fidosdklib.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_action;
      AppCompatTextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      AppCompatTextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_bid_ask;
      AppCompatTextView tvBidAsk = ViewBindings.findChildViewById(rootView, id);
      if (tvBidAsk == null) {
        break missingId;
      }

      id = R.id.tv_code;
      AppCompatTextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_condition;
      AppCompatTextView tvCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvCondition == null) {
        break missingId;
      }

      id = R.id.tv_exchange_code;
      AppCompatTextView tvExchangeCode = ViewBindings.findChildViewById(rootView, id);
      if (tvExchangeCode == null) {
        break missingId;
      }

      id = R.id.tv_price;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_quantity;
      AppCompatTextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      id = R.id.tv_remark_tt;
      AppCompatTextView tvRemarkTt = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkTt == null) {
        break missingId;
      }

      // Example: if the layout lacked both value_action and value_amount, checking stops here
      // after 28 successful lookups, and the message names only value_action.
      id = R.id.value_action;
      AppCompatTextView valueAction = ViewBindings.findChildViewById(rootView, id);
      if (valueAction == null) {
        break missingId;
      }

      id = R.id.value_amount;
      AppCompatTextView valueAmount = ViewBindings.findChildViewById(rootView, id);
      if (valueAmount == null) {
        break missingId;
      }

      id = R.id.value_bid_ask;
      AppCompatTextView valueBidAsk = ViewBindings.findChildViewById(rootView, id);
      if (valueBidAsk == null) {
        break missingId;
      }

      id = R.id.value_code;
      AppCompatTextView valueCode = ViewBindings.findChildViewById(rootView, id);
      if (valueCode == null) {
        break missingId;
      }

      id = R.id.value_condition;
      AppCompatTextView valueCondition = ViewBindings.findChildViewById(rootView, id);
      if (valueCondition == null) {
        break missingId;
      }

      id = R.id.value_exchange_code;
      AppCompatTextView valueExchangeCode = ViewBindings.findChildViewById(rootView, id);
      if (valueExchangeCode == null) {
        break missingId;
      }

      id = R.id.value_price;
      AppCompatTextView valuePrice = ViewBindings.findChildViewById(rootView, id);
      if (valuePrice == null) {
        break missingId;
      }

      id = R.id.value_quantity;
      AppCompatTextView valueQuantity = ViewBindings.findChildViewById(rootView, id);
      if (valueQuantity == null) {
        break missingId;
      }

      id = R.id.value_remark_tt;
      AppCompatTextView valueRemarkTt = ViewBindings.findChildViewById(rootView, id);
      if (valueRemarkTt == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters exactly. Since most of them are
      // AppCompatTextView, swapping two would still compile and wire the wrong views to the
      // fields.
      return new TradePlaceOrderConfirmationBinding((ConstraintLayout) rootView, barrier, btnBack,
          btnCancel, btnConfirm, divider, groupRemarkTt, layoutButtons, layoutHeader, mainContent,
          quotationAction, quotationAmount, quotationBidAsk, quotationCode, quotationCondition,
          quotationExchangeCode, quotationPrice, quotationQuantity, quotationRemarkTt, title,
          tvAction, tvAmount, tvBidAsk, tvCode, tvCondition, tvExchangeCode, tvPrice, tvQuantity,
          tvRemarkTt, valueAction, valueAmount, valueBidAsk, valueCode, valueCondition,
          valueExchangeCode, valuePrice, valueQuantity, valueRemarkTt);
    }
    // getResourceName yields the full "package:type/entry" form, so the message ends in something
    // like ":id/value_action" for the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, not a resource exception, so callers that
    // guard against inflation failures must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
