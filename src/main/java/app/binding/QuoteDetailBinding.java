/*
 * Resolves the views of an already inflated tree whose root is a LinearLayout. There are sixteen
 * children, including list, header and title views, four LibTransTextViews and one nested row
 * layout. There is no inflate method here, so callers must supply the root themselves and call
 * bind. bind looks up each ID in a fixed order. For quote_ly it delegates to QuoteRowBinding.bind
 * and stores that nested holder in place of a view. Every lookup and the nested bind must succeed
 * before the constructor runs. The resulting fields are final and point into the caller's tree.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;
import com.talrotia.library.component.LibMyListViewItemNoMove;
import com.talrotia.library.component.LibTransTextView;

public final class QuoteDetailBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LibMyListViewItemNoMove detailListview;

  @NonNull
  public final RelativeLayout detailLy;

  @NonNull
  public final AppCompatTextView detailTitle;

  /**
   * Typed as plain View, so any view class with the placeholder_header ID passes the lookup.
   */
  @NonNull
  public final View placeholderHeader;

  @NonNull
  public final AppCompatTextView priceHeader;

  /**
   * Holds a nested binding rather than a view. The quote_ly subtree is passed to
   * QuoteRowBinding.bind, so its inner views are reached through this object.
   */
  @NonNull
  public final QuoteRowBinding quoteLy;

  @NonNull
  public final AppCompatTextView quoteTitle;

  @NonNull
  public final ConstraintLayout summaryHeader;

  @NonNull
  public final AppCompatTextView timeHeader;

  @NonNull
  public final ConstraintLayout titleLy;

  @NonNull
  public final LinearLayout updownLy;

  @NonNull
  public final AppCompatTextView volumeHeader;

  @NonNull
  public final LibTransTextView whole1;

  @NonNull
  public final LibTransTextView whole2;

  @NonNull
  public final LibTransTextView whole3;

  @NonNull
  public final LibTransTextView whole4;

  /**
   * Receives every view already resolved. bind is the only path shown that builds instances, and
   * it checks each argument before this call.
   */
  public QuoteDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LibMyListViewItemNoMove detailListview, @NonNull RelativeLayout detailLy,
      @NonNull AppCompatTextView detailTitle, @NonNull View placeholderHeader,
      @NonNull AppCompatTextView priceHeader, @NonNull QuoteRowBinding quoteLy,
      @NonNull AppCompatTextView quoteTitle, @NonNull ConstraintLayout summaryHeader,
      @NonNull AppCompatTextView timeHeader, @NonNull ConstraintLayout titleLy,
      @NonNull LinearLayout updownLy, @NonNull AppCompatTextView volumeHeader,
      @NonNull LibTransTextView whole1, @NonNull LibTransTextView whole2,
      @NonNull LibTransTextView whole3, @NonNull LibTransTextView whole4) {
    this.rootView = rootView;
    this.detailListview = detailListview;
    this.detailLy = detailLy;
    this.detailTitle = detailTitle;
    this.placeholderHeader = placeholderHeader;
    this.priceHeader = priceHeader;
    this.quoteLy = quoteLy;
    this.quoteTitle = quoteTitle;
    this.summaryHeader = summaryHeader;
    this.timeHeader = timeHeader;
    this.titleLy = titleLy;
    this.updownLy = updownLy;
    this.volumeHeader = volumeHeader;
    this.whole1 = whole1;
    this.whole2 = whole2;
    this.whole3 = whole3;
    this.whole4 = whole4;
  }

  /**
   * The argument must be the root of the tree, not a child. IDs are searched for below it, and it
   * is cast to LinearLayout only at the end.
   */
  @NonNull
  public static QuoteDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.detail_listview;
      // findChildViewById is generic, so an ID that exists but belongs to a view of another class
      // throws ClassCastException at this assignment instead of returning null.
      LibMyListViewItemNoMove detailListview = ViewBindings.findChildViewById(rootView, id);
      if (detailListview == null) {
        break missingId;
      }

      id = R.id.detail_ly;
      RelativeLayout detailLy = ViewBindings.findChildViewById(rootView, id);
      if (detailLy == null) {
        break missingId;
      }

      id = R.id.detail_title;
      AppCompatTextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.placeholder_header;
      View placeholderHeader = ViewBindings.findChildViewById(rootView, id);
      if (placeholderHeader == null) {
        break missingId;
      }

      id = R.id.price_header;
      AppCompatTextView priceHeader = ViewBindings.findChildViewById(rootView, id);
      if (priceHeader == null) {
        break missingId;
      }

      id = R.id.quote_ly;
      // Found as a plain View because only its subtree matters here; it is handed straight to
      // QuoteRowBinding.bind.
      View quoteLy = ViewBindings.findChildViewById(rootView, id);
      if (quoteLy == null) {
        break missingId;
      }
      // The nested bind runs before quote_title and later IDs are checked. Anything it throws
      // leaves this method directly instead of reaching the missingId block, so the message below
      // never names an ID inside quote_ly.
      QuoteRowBinding binding_quoteLy = QuoteRowBinding.bind(quoteLy);

      id = R.id.quote_title;
      AppCompatTextView quoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (quoteTitle == null) {
        break missingId;
      }

      id = R.id.summary_header;
      ConstraintLayout summaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (summaryHeader == null) {
        break missingId;
      }

      id = R.id.time_header;
      AppCompatTextView timeHeader = ViewBindings.findChildViewById(rootView, id);
      if (timeHeader == null) {
        break missingId;
      }

      id = R.id.title_ly;
      ConstraintLayout titleLy = ViewBindings.findChildViewById(rootView, id);
      if (titleLy == null) {
        break missingId;
      }

      id = R.id.updown_ly;
      LinearLayout updownLy = ViewBindings.findChildViewById(rootView, id);
      if (updownLy == null) {
        break missingId;
      }

      id = R.id.volume_header;
      AppCompatTextView volumeHeader = ViewBindings.findChildViewById(rootView, id);
      if (volumeHeader == null) {
        break missingId;
      }

      id = R.id.whole1;
      LibTransTextView whole1 = ViewBindings.findChildViewById(rootView, id);
      if (whole1 == null) {
        break missingId;
      }

      id = R.id.whole2;
      LibTransTextView whole2 = ViewBindings.findChildViewById(rootView, id);
      if (whole2 == null) {
        break missingId;
      }

      id = R.id.whole3;
      LibTransTextView whole3 = ViewBindings.findChildViewById(rootView, id);
      if (whole3 == null) {
        break missingId;
      }

      id = R.id.whole4;
      LibTransTextView whole4 = ViewBindings.findChildViewById(rootView, id);
      if (whole4 == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all sixteen lookups and the nested bind
      // succeed. A missing child is therefore reported before a wrong root type would be.
      return new QuoteDetailBinding((LinearLayout) rootView, detailListview, detailLy, detailTitle,
          placeholderHeader, priceHeader, binding_quoteLy, quoteTitle, summaryHeader, timeHeader,
          titleLy, updownLy, volumeHeader, whole1, whole2, whole3, whole4);
    }
    // Example: if detail_listview through price_header resolve but quote_ly does not, id equals
    // R.id.quote_ly and the message names it. The ten lookups after it, quote_title through
    // whole4, are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
