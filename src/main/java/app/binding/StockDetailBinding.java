/*
 * Binds an already inflated layout, whose root is a LinearLayout, to sixteen typed child fields,
 * including a list view, several header text views and layouts, and four LibTransTextView fields
 * whole1 to whole4. bind resolves the children in a fixed order, stopping at the first one not
 * found and throwing with its resource name. The quote_ly child is wrapped in its own
 * QuoteDetailBinding, so its inner views are reached through the quote field rather than directly.
 * Only bind is offered, so callers inflate the layout themselves and pass in its root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.component.LibMyListViewItemNoMove;
import com.talrotia.library.component.LibTransTextView;

import androidx.viewbinding.ViewBindings;

public final class StockDetailBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LibMyListViewItemNoMove detailListView;

  @NonNull
  public final RelativeLayout detailLayout;

  @NonNull
  public final AppCompatTextView detailTitle;

  /**
   * Declared as plain View, so bind accepts whatever view class sits at placeholder_header.
   */
  @NonNull
  public final View placeholderHeader;

  @NonNull
  public final AppCompatTextView priceHeader;

  /**
   * Not a view but a nested binding created from the quote_ly child, giving typed access to that
   * block's own views.
   */
  @NonNull
  public final QuoteDetailBinding quote;

  @NonNull
  public final AppCompatTextView quoteTitle;

  @NonNull
  public final ConstraintLayout summaryHeader;

  @NonNull
  public final AppCompatTextView timeHeader;

  @NonNull
  public final ConstraintLayout titleLayout;

  @NonNull
  public final LinearLayout updownLayout;

  @NonNull
  public final AppCompatTextView volumeHeader;

  /**
   * whole1 to whole4 are four separate lookups of ids whole1 through whole4; each is required like
   * the rest.
   */
  @NonNull
  public final LibTransTextView whole1;

  @NonNull
  public final LibTransTextView whole2;

  @NonNull
  public final LibTransTextView whole3;

  @NonNull
  public final LibTransTextView whole4;

  /**
   * Only bind calls this private constructor, after every lookup has succeeded, so no field can be
   * null.
   */
  private StockDetailBinding(@NonNull LinearLayout root,
      @NonNull LibMyListViewItemNoMove detailListView, @NonNull RelativeLayout detailLayout,
      @NonNull AppCompatTextView detailTitle, @NonNull View placeholderHeader,
      @NonNull AppCompatTextView priceHeader, @NonNull QuoteDetailBinding quote,
      @NonNull AppCompatTextView quoteTitle, @NonNull ConstraintLayout summaryHeader,
      @NonNull AppCompatTextView timeHeader, @NonNull ConstraintLayout titleLayout,
      @NonNull LinearLayout updownLayout, @NonNull AppCompatTextView volumeHeader,
      @NonNull LibTransTextView whole1, @NonNull LibTransTextView whole2,
      @NonNull LibTransTextView whole3, @NonNull LibTransTextView whole4) {
    this.root = root;
    this.detailListView = detailListView;
    this.detailLayout = detailLayout;
    this.detailTitle = detailTitle;
    this.placeholderHeader = placeholderHeader;
    this.priceHeader = priceHeader;
    this.quote = quote;
    this.quoteTitle = quoteTitle;
    this.summaryHeader = summaryHeader;
    this.timeHeader = timeHeader;
    this.titleLayout = titleLayout;
    this.updownLayout = updownLayout;
    this.volumeHeader = volumeHeader;
    this.whole1 = whole1;
    this.whole2 = whole2;
    this.whole3 = whole3;
    this.whole4 = whole4;
  }

  @NonNull
  public static StockDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so when a check fails and breaks out, id names exactly
    // that missing child; for example, if detail_title is absent, detail_listview and detail_ly
    // pass and the message names detail_title.
    missingId: {
      id = R.id.detail_listview;
      LibMyListViewItemNoMove detailListView = (LibMyListViewItemNoMove) ViewBindings.findChildViewById(rootView, id);
      if (detailListView == null) {
        break missingId;
      }

      id = R.id.detail_ly;
      RelativeLayout detailLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.detail_title;
      AppCompatTextView detailTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.placeholder_header;
      View placeholderHeader = ViewBindings.findChildViewById(rootView, id);
      if (placeholderHeader == null) {
        break missingId;
      }

      id = R.id.price_header;
      AppCompatTextView priceHeader = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (priceHeader == null) {
        break missingId;
      }

      id = R.id.quote_ly;
      // Fetched as a plain View first so its absence is reported by id like the others, before the
      // nested binding is built.
      View quote = ViewBindings.findChildViewById(rootView, id);
      if (quote == null) {
        break missingId;
      }
      // The nested bind runs before quote_title and later children are checked, so the quote block
      // is bound even if a later lookup then fails and discards this result.
      QuoteDetailBinding binding_quote = QuoteDetailBinding.bind(quote);

      id = R.id.quote_title;
      AppCompatTextView quoteTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (quoteTitle == null) {
        break missingId;
      }

      id = R.id.summary_header;
      ConstraintLayout summaryHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (summaryHeader == null) {
        break missingId;
      }

      id = R.id.time_header;
      AppCompatTextView timeHeader = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (timeHeader == null) {
        break missingId;
      }

      id = R.id.title_ly;
      ConstraintLayout titleLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.updown_ly;
      LinearLayout updownLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (updownLayout == null) {
        break missingId;
      }

      id = R.id.volume_header;
      AppCompatTextView volumeHeader = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (volumeHeader == null) {
        break missingId;
      }

      id = R.id.whole1;
      LibTransTextView whole1 = (LibTransTextView) ViewBindings.findChildViewById(rootView, id);
      if (whole1 == null) {
        break missingId;
      }

      id = R.id.whole2;
      LibTransTextView whole2 = (LibTransTextView) ViewBindings.findChildViewById(rootView, id);
      if (whole2 == null) {
        break missingId;
      }

      id = R.id.whole3;
      LibTransTextView whole3 = (LibTransTextView) ViewBindings.findChildViewById(rootView, id);
      if (whole3 == null) {
        break missingId;
      }

      id = R.id.whole4;
      LibTransTextView whole4 = (LibTransTextView) ViewBindings.findChildViewById(rootView, id);
      if (whole4 == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list; several share the
      // AppCompatTextView type, so a swap would compile but wire the wrong views.
      return new StockDetailBinding((LinearLayout) rootView, detailListView, detailLayout,
          detailTitle, placeholderHeader, priceHeader, binding_quote, quoteTitle, summaryHeader,
          timeHeader, titleLayout, updownLayout, volumeHeader, whole1, whole2, whole3, whole4);
    }
    // Reached only through a break; getResourceName gives the package-qualified name of the id
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
