/*
 * Wraps an inflated layout_setting_notification tree in an object whose public final fields give
 * typed access to 28 of its descendant views. inflate builds the tree, optionally adds it to a
 * parent, and hands the root to bind; bind can also be called on a tree inflated elsewhere. bind
 * resolves every id in a fixed order and either returns a fully populated binding or throws, so no
 * instance exists with a missing view. The binding only holds references and never changes the
 * views it points to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.notification.SettingNotificationItemView;

/**
 * Every reference is final and set once in the constructor, so an instance never changes which
 * views it points to.
 */
public final class SettingNotificationBinding {
  /**
   * Private and exposed only through getRoot; it is the view bind received, cast to LinearLayout,
   * and every public field below was found among its descendants.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so any view class carrying divider_watchlist satisfies bind, and callers
   * get only View methods.
   */
  @NonNull
  public final View dividerWatchlist;

  @NonNull
  public final AppCompatImageView icTradeNotice;

  @NonNull
  public final AppCompatImageView icWatchlistNotificationNews;

  /**
   * First of ten SettingNotificationItemView fields, itemAccountMessage through itemWatchlistNews,
   * each filled in bind from the item_ id with the matching snake_case name.
   */
  @NonNull
  public final SettingNotificationItemView itemAccountMessage;

  @NonNull
  public final SettingNotificationItemView itemDividend;

  @NonNull
  public final SettingNotificationItemView itemExDate;

  @NonNull
  public final SettingNotificationItemView itemIpo;

  @NonNull
  public final SettingNotificationItemView itemMarket;

  @NonNull
  public final SettingNotificationItemView itemNews;

  @NonNull
  public final SettingNotificationItemView itemPayDate;

  @NonNull
  public final SettingNotificationItemView itemPromotionMessage;

  @NonNull
  public final SettingNotificationItemView itemUsNews;

  @NonNull
  public final SettingNotificationItemView itemWatchlistNews;

  @NonNull
  public final ConstraintLayout layoutAccountMessage;

  @NonNull
  public final LinearLayout layoutMoreNotice;

  @NonNull
  public final ConstraintLayout layoutPromotionMessage;

  /**
   * layoutSettingMain is declared ScrollView and layoutSettingSub FrameLayout; bind assigns the
   * views carrying these ids through implicit casts, so the layout must use these classes or
   * subclasses of them, or bind throws ClassCastException.
   */
  @NonNull
  public final ScrollView layoutSettingMain;

  @NonNull
  public final FrameLayout layoutSettingSub;

  @NonNull
  public final ConstraintLayout layoutTradeNotice;

  @NonNull
  public final ConstraintLayout layoutWatchlist;

  @NonNull
  public final ConstraintLayout layoutWatchlistNotificationNews;

  @NonNull
  public final ConstraintLayout layoutWatchlistTitle;

  @NonNull
  public final AppCompatTextView tvAccountMessage;

  @NonNull
  public final AppCompatTextView tvEditCode;

  @NonNull
  public final AppCompatTextView tvPromotionMessage;

  @NonNull
  public final AppCompatTextView tvTradeNotice;

  @NonNull
  public final AppCompatTextView tvWatchlistNotificationNews;

  @NonNull
  public final AppCompatTextView tvWatchlistTitle;

  private SettingNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull View dividerWatchlist, @NonNull AppCompatImageView icTradeNotice,
      @NonNull AppCompatImageView icWatchlistNotificationNews,
      @NonNull SettingNotificationItemView itemAccountMessage,
      @NonNull SettingNotificationItemView itemDividend,
      @NonNull SettingNotificationItemView itemExDate,
      @NonNull SettingNotificationItemView itemIpo,
      @NonNull SettingNotificationItemView itemMarket,
      @NonNull SettingNotificationItemView itemNews,
      @NonNull SettingNotificationItemView itemPayDate,
      @NonNull SettingNotificationItemView itemPromotionMessage,
      @NonNull SettingNotificationItemView itemUsNews,
      @NonNull SettingNotificationItemView itemWatchlistNews,
      @NonNull ConstraintLayout layoutAccountMessage, @NonNull LinearLayout layoutMoreNotice,
      @NonNull ConstraintLayout layoutPromotionMessage, @NonNull ScrollView layoutSettingMain,
      @NonNull FrameLayout layoutSettingSub, @NonNull ConstraintLayout layoutTradeNotice,
      @NonNull ConstraintLayout layoutWatchlist,
      @NonNull ConstraintLayout layoutWatchlistNotificationNews,
      @NonNull ConstraintLayout layoutWatchlistTitle,
      @NonNull AppCompatTextView tvAccountMessage, @NonNull AppCompatTextView tvEditCode,
      @NonNull AppCompatTextView tvPromotionMessage, @NonNull AppCompatTextView tvTradeNotice,
      @NonNull AppCompatTextView tvWatchlistNotificationNews,
      @NonNull AppCompatTextView tvWatchlistTitle) {
    this.rootView = rootView;
    this.dividerWatchlist = dividerWatchlist;
    this.icTradeNotice = icTradeNotice;
    this.icWatchlistNotificationNews = icWatchlistNotificationNews;
    this.itemAccountMessage = itemAccountMessage;
    this.itemDividend = itemDividend;
    this.itemExDate = itemExDate;
    this.itemIpo = itemIpo;
    this.itemMarket = itemMarket;
    this.itemNews = itemNews;
    this.itemPayDate = itemPayDate;
    this.itemPromotionMessage = itemPromotionMessage;
    this.itemUsNews = itemUsNews;
    this.itemWatchlistNews = itemWatchlistNews;
    this.layoutAccountMessage = layoutAccountMessage;
    this.layoutMoreNotice = layoutMoreNotice;
    this.layoutPromotionMessage = layoutPromotionMessage;
    this.layoutSettingMain = layoutSettingMain;
    this.layoutSettingSub = layoutSettingSub;
    this.layoutTradeNotice = layoutTradeNotice;
    this.layoutWatchlist = layoutWatchlist;
    this.layoutWatchlistNotificationNews = layoutWatchlistNotificationNews;
    this.layoutWatchlistTitle = layoutWatchlistTitle;
    this.tvAccountMessage = tvAccountMessage;
    this.tvEditCode = tvEditCode;
    this.tvPromotionMessage = tvPromotionMessage;
    this.tvTradeNotice = tvTradeNotice;
    this.tvWatchlistNotificationNews = tvWatchlistNotificationNews;
    this.tvWatchlistTitle = tvWatchlistTitle;
  }

  /**
   * Returns the LinearLayout passed to bind, the view to place in a hierarchy when the binding was
   * made from a detached tree.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since addView is then
   * called on it.
   */
  @NonNull
  public static SettingNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build layout params of the parent's type for root
    // without attaching it; with a null parent, root gets none.
    View root = inflater.inflate(R.layout.layout_setting_notification, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind throws for a missing view, root has already been
      // added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a LinearLayout with all 28 ids below as descendants;
   * ViewBindings.findChildViewById searches the children of rootView, so an id on rootView itself
   * is not matched.
   */
  @NonNull
  public static SettingNotificationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every check breaks out of this labeled block with id still holding the id just tried; the
    // block ends in a return, so the code after it runs only after a break.
    missingId: {
      // Check order decides which id is reported: with both item_ipo and tv_edit_code absent, the
      // item_ipo check breaks first and only item_ipo appears in the message.
      id = R.id.divider_watchlist;
      View dividerWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (dividerWatchlist == null) {
        break missingId;
      }

      id = R.id.ic_trade_notice;
      // The generic result is cast to AppCompatImageView on assignment, so a view with this id but
      // another class throws ClassCastException here, not the missing-view exception.
      AppCompatImageView icTradeNotice = ViewBindings.findChildViewById(rootView, id);
      if (icTradeNotice == null) {
        break missingId;
      }

      id = R.id.ic_watchlist_notification_news;
      AppCompatImageView icWatchlistNotificationNews = ViewBindings.findChildViewById(rootView, id);
      if (icWatchlistNotificationNews == null) {
        break missingId;
      }

      id = R.id.item_account_message;
      // A null here means no descendant has item_account_message; the same test repeats for all
      // ten item views, each aborting the remaining lookups.
      SettingNotificationItemView itemAccountMessage = ViewBindings.findChildViewById(rootView, id);
      if (itemAccountMessage == null) {
        break missingId;
      }

      id = R.id.item_dividend;
      SettingNotificationItemView itemDividend = ViewBindings.findChildViewById(rootView, id);
      if (itemDividend == null) {
        break missingId;
      }

      id = R.id.item_ex_date;
      SettingNotificationItemView itemExDate = ViewBindings.findChildViewById(rootView, id);
      if (itemExDate == null) {
        break missingId;
      }

      id = R.id.item_ipo;
      SettingNotificationItemView itemIpo = ViewBindings.findChildViewById(rootView, id);
      if (itemIpo == null) {
        break missingId;
      }

      id = R.id.item_market;
      SettingNotificationItemView itemMarket = ViewBindings.findChildViewById(rootView, id);
      if (itemMarket == null) {
        break missingId;
      }

      id = R.id.item_news;
      SettingNotificationItemView itemNews = ViewBindings.findChildViewById(rootView, id);
      if (itemNews == null) {
        break missingId;
      }

      id = R.id.item_pay_date;
      SettingNotificationItemView itemPayDate = ViewBindings.findChildViewById(rootView, id);
      if (itemPayDate == null) {
        break missingId;
      }

      id = R.id.item_promotion_message;
      SettingNotificationItemView itemPromotionMessage = ViewBindings.findChildViewById(rootView, id);
      if (itemPromotionMessage == null) {
        break missingId;
      }

      id = R.id.item_us_news;
      SettingNotificationItemView itemUsNews = ViewBindings.findChildViewById(rootView, id);
      if (itemUsNews == null) {
        break missingId;
      }

      id = R.id.item_watchlist_news;
      SettingNotificationItemView itemWatchlistNews = ViewBindings.findChildViewById(rootView, id);
      if (itemWatchlistNews == null) {
        break missingId;
      }

      id = R.id.layout_account_message;
      ConstraintLayout layoutAccountMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccountMessage == null) {
        break missingId;
      }

      id = R.id.layout_more_notice;
      LinearLayout layoutMoreNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreNotice == null) {
        break missingId;
      }

      id = R.id.layout_promotion_message;
      ConstraintLayout layoutPromotionMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutPromotionMessage == null) {
        break missingId;
      }

      id = R.id.layout_setting_main;
      // Nesting does not matter: layout_setting_main, and every id inside it, is found wherever it
      // sits beneath rootView.
      ScrollView layoutSettingMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingMain == null) {
        break missingId;
      }

      id = R.id.layout_setting_sub;
      FrameLayout layoutSettingSub = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingSub == null) {
        break missingId;
      }

      id = R.id.layout_trade_notice;
      ConstraintLayout layoutTradeNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutTradeNotice == null) {
        break missingId;
      }

      id = R.id.layout_watchlist;
      ConstraintLayout layoutWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (layoutWatchlist == null) {
        break missingId;
      }

      id = R.id.layout_watchlist_notification_news;
      ConstraintLayout layoutWatchlistNotificationNews = ViewBindings.findChildViewById(rootView, id);
      if (layoutWatchlistNotificationNews == null) {
        break missingId;
      }

      id = R.id.layout_watchlist_title;
      ConstraintLayout layoutWatchlistTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutWatchlistTitle == null) {
        break missingId;
      }

      id = R.id.tv_account_message;
      AppCompatTextView tvAccountMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountMessage == null) {
        break missingId;
      }

      id = R.id.tv_edit_code;
      AppCompatTextView tvEditCode = ViewBindings.findChildViewById(rootView, id);
      if (tvEditCode == null) {
        break missingId;
      }

      id = R.id.tv_promotion_message;
      AppCompatTextView tvPromotionMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPromotionMessage == null) {
        break missingId;
      }

      id = R.id.tv_trade_notice;
      AppCompatTextView tvTradeNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvTradeNotice == null) {
        break missingId;
      }

      id = R.id.tv_watchlist_notification_news;
      AppCompatTextView tvWatchlistNotificationNews = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchlistNotificationNews == null) {
        break missingId;
      }

      id = R.id.tv_watchlist_title;
      AppCompatTextView tvWatchlistTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchlistTitle == null) {
        break missingId;
      }

      // Reached only when all 28 lookups returned non-null; the LinearLayout cast of rootView
      // comes last, so a root of another class throws ClassCastException after every lookup has
      // run.
      return new SettingNotificationBinding((LinearLayout) rootView, dividerWatchlist,
          icTradeNotice, icWatchlistNotificationNews, itemAccountMessage, itemDividend, itemExDate,
          itemIpo, itemMarket, itemNews, itemPayDate, itemPromotionMessage, itemUsNews,
          itemWatchlistNews, layoutAccountMessage, layoutMoreNotice, layoutPromotionMessage,
          layoutSettingMain, layoutSettingSub, layoutTradeNotice, layoutWatchlist,
          layoutWatchlistNotificationNews, layoutWatchlistTitle, tvAccountMessage, tvEditCode,
          tvPromotionMessage, tvTradeNotice, tvWatchlistNotificationNews, tvWatchlistTitle);
    }
    // getResourceName turns the integer id into its package, type and entry name, so the message
    // names the layout id rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A plain NullPointerException carrying only the first missing id; later ids are never
    // checked, so adding the reported view to the layout may only surface the next missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
