/*
 * Binds dialog_place_order_confirm's views to typed fields. inflate inflates the layout unattached
 * and passes its root to bind. bind finds each of the thirteen required children by id and builds
 * the binding, or throws with the name of the first one absent. The root must be a LinearLayout
 * because bind casts it; every public field is a TextView except groupRemarkTt, which is a
 * LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Binding for the full-screen order confirmation (trade.ticket.PlaceOrderConfirmDialog): the order
 * fields, the remark row and the back, cancel and confirm buttons.
 */
public final class DialogPlaceOrderConfirmBinding {
  /**
   * The inflated or given root, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain TextView; no click handling is attached by this class.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView exchangeCodeText;

  @NonNull
  public final TextView orderTypeText;

  @NonNull
  public final TextView bidAskText;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView conditionText;

  @NonNull
  public final TextView amountText;

  /**
   * A container rather than a single TextView, so the remark row and its children can be shown or
   * hidden together.
   */
  @NonNull
  public final LinearLayout groupRemarkTt;

  @NonNull
  public final TextView remarkText;

  /**
   * Cancel and confirm are TextViews too; the owner of the binding attaches their behaviour.
   */
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView confirmButton;

  /**
   * Private: only bind builds it, after all thirteen lookups succeed, so no field is null.
   */
  private DialogPlaceOrderConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backButton,
      @NonNull TextView exchangeCodeText,
      @NonNull TextView orderTypeText,
      @NonNull TextView bidAskText,
      @NonNull TextView codeText,
      @NonNull TextView priceText,
      @NonNull TextView quantityText,
      @NonNull TextView conditionText,
      @NonNull TextView amountText,
      @NonNull LinearLayout groupRemarkTt,
      @NonNull TextView remarkText,
      @NonNull TextView cancelButton,
      @NonNull TextView confirmButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.exchangeCodeText = exchangeCodeText;
    this.orderTypeText = orderTypeText;
    this.bidAskText = bidAskText;
    this.codeText = codeText;
    this.priceText = priceText;
    this.quantityText = quantityText;
    this.conditionText = conditionText;
    this.amountText = amountText;
    this.groupRemarkTt = groupRemarkTt;
    this.remarkText = remarkText;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaceOrderConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaceOrderConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind always receives the layout root; when attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_place_order_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaceOrderConfirmBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id to the exception below.
    int id;
    // Checks run in the field order of the layout, from back button to confirm button, so the
    // first missing view in that order is the one reported.
    missingId: {
      id = R.id.back_button;
      // The generic lookup casts to TextView, so a view of another type at this id throws
      // ClassCastException instead of breaking out.
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.exchange_code_text;
      TextView exchangeCodeText = ViewBindings.findChildViewById(rootView, id);
      if (exchangeCodeText == null) {
        break missingId;
      }

      id = R.id.order_type_text;
      TextView orderTypeText = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeText == null) {
        break missingId;
      }

      id = R.id.bid_ask_text;
      TextView bidAskText = ViewBindings.findChildViewById(rootView, id);
      if (bidAskText == null) {
        break missingId;
      }

      id = R.id.code_text;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.quantity_text;
      TextView quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      id = R.id.condition_text;
      TextView conditionText = ViewBindings.findChildViewById(rootView, id);
      if (conditionText == null) {
        break missingId;
      }

      id = R.id.amount_text;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.group_remark_tt;
      // The only lookup typed as LinearLayout; a TextView at this id fails the cast.
      LinearLayout groupRemarkTt = ViewBindings.findChildViewById(rootView, id);
      if (groupRemarkTt == null) {
        break missingId;
      }

      id = R.id.remark_text;
      TextView remarkText = ViewBindings.findChildViewById(rootView, id);
      if (remarkText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      // The last lookup; only after it passes is the binding constructed.
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so another root type throws ClassCastException even when
      // every child was found.
      return new DialogPlaceOrderConfirmBinding((LinearLayout) rootView, backButton, exchangeCodeText, orderTypeText, bidAskText, codeText, priceText, quantityText, conditionText, amountText, groupRemarkTt, remarkText, cancelButton, confirmButton);
    }
    // getResourceName gives the id in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
