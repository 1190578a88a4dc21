/*
 * Binds layout_quote_cas_pos, a ConstraintLayout holding a close image, four Guideline objects and
 * seven text views, three tv captions and four value fields. inflate creates the tree and defers
 * to bind, which resolves all twelve children in a fixed order and builds the holder only when
 * none is absent. Callers reach the root through getRoot and the children through public final
 * fields that never change after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class QuoteCasPosBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnClose;

  /**
   * Guidelines are bound like any other child, so removing one from the layout makes bind throw
   * even though it shows no content.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final AppCompatTextView tvAskPriceRange;

  @NonNull
  public final AppCompatTextView tvBidPriceRange;

  @NonNull
  public final AppCompatTextView tvRefPrice;

  @NonNull
  public final AppCompatTextView valueAskPriceRange;

  @NonNull
  public final AppCompatTextView valueBidPriceRange;

  @NonNull
  public final AppCompatTextView valueRefPrice;

  @NonNull
  public final AppCompatTextView valueStatus;

  /**
   * Private: instances come only from bind, which has already checked every argument for null. The
   * argument order must match the new call there; swapping two text views of the same type would
   * still compile but mislabel them.
   */
  private QuoteCasPosBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnClose,
      @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull AppCompatTextView tvAskPriceRange,
      @NonNull AppCompatTextView tvBidPriceRange, @NonNull AppCompatTextView tvRefPrice,
      @NonNull AppCompatTextView valueAskPriceRange, @NonNull AppCompatTextView valueBidPriceRange,
      @NonNull AppCompatTextView valueRefPrice, @NonNull AppCompatTextView valueStatus) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.tvAskPriceRange = tvAskPriceRange;
    this.tvBidPriceRange = tvBidPriceRange;
    this.tvRefPrice = tvRefPrice;
    this.valueAskPriceRange = valueAskPriceRange;
    this.valueBidPriceRange = valueBidPriceRange;
    this.valueRefPrice = valueRefPrice;
    this.valueStatus = valueStatus;
  }

  @NonNull
  public static QuoteCasPosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the inflater returns the ConstraintLayout that bind casts, not parent;
    // parent only lends layout params here.
    View root = inflater.inflate(R.layout.layout_quote_cas_pos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuoteCasPosBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so when a break jumps out, the exception below names
    // exactly the view that was null. Example: if btn_close and guideline are present but
    // guideline_2 is not, the message ends with the resource name of guideline_2.
    missingId: {
      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // Resource ids carry an underscore, as in guideline_2, while fields drop it, as in
      // guideline2; keep both spellings in step when renaming.
      id = R.id.guideline_2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline_3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline_4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.tv_ask_price_range;
      AppCompatTextView tvAskPriceRange = ViewBindings.findChildViewById(rootView, id);
      if (tvAskPriceRange == null) {
        break missingId;
      }

      id = R.id.tv_bid_price_range;
      AppCompatTextView tvBidPriceRange = ViewBindings.findChildViewById(rootView, id);
      if (tvBidPriceRange == null) {
        break missingId;
      }

      id = R.id.tv_ref_price;
      AppCompatTextView tvRefPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRefPrice == null) {
        break missingId;
      }

      id = R.id.value_ask_price_range;
      AppCompatTextView valueAskPriceRange = ViewBindings.findChildViewById(rootView, id);
      if (valueAskPriceRange == null) {
        break missingId;
      }

      id = R.id.value_bid_price_range;
      AppCompatTextView valueBidPriceRange = ViewBindings.findChildViewById(rootView, id);
      if (valueBidPriceRange == null) {
        break missingId;
      }

      id = R.id.value_ref_price;
      AppCompatTextView valueRefPrice = ViewBindings.findChildViewById(rootView, id);
      if (valueRefPrice == null) {
        break missingId;
      }

      id = R.id.value_status;
      AppCompatTextView valueStatus = ViewBindings.findChildViewById(rootView, id);
      if (valueStatus == null) {
        break missingId;
      }

      // Thirteen arguments in constructor order; the root cast throws ClassCastException if bind
      // received a view that is not a ConstraintLayout.
      return new QuoteCasPosBinding((ConstraintLayout) rootView, btnClose, guideline, guideline2,
          guideline3, guideline4, tvAskPriceRange, tvBidPriceRange, tvRefPrice, valueAskPriceRange,
          valueBidPriceRange, valueRefPrice, valueStatus);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
