/*
 * Builds and runs the bottom action bar of a quote screen and the popups it opens. updateCode
 * stores the code, sets codeType from its prefix, picks the matching watchlist code list and
 * rebuilds the bar items. Each item click either goes to a BottomListener or starts a screen
 * through StockViewHelper. isInAnyPortfolio fills portfolioIds and hasShareholding from
 * WatchlistManager's portfolio maps. The More popup, the quote popup menu and ActionHandler's
 * remove flow all read those fields, so updateCode has to run before any menu opens.
 */
package app.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteFragment;
import com.dorravio.android.talrotia.screen.quote.parts.bottom_bar.QuoteBottomBarItemType;
import com.dorravio.android.talrotia.screen.quote.parts.bottom_bar.QuoteBottomBarPopupMenuItem;
import com.dorravio.android.talrotia.screen.quote.parts.popup_menu.QuotePopupMenuItemType;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.WatchListEditPopup;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.quote2.QuoteTradeFragment;

import quote.ui.ListedIpoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.spinner.ConfirmPopup;

import app.core.AppFacade;

import app.broker.BrokerCodeFormatter;

import alert.AlertManager;

import app.watchlist3.WatchlistManager;

import app.futures.cache.MarketDataCache;

import app.price.keypad.PriceEditPopup;

import app.price.keypad.PriceEditListener;

import app.quote.popupmenu.QuotePopupMenu;

import app.quote2.QuoteData;

import screenshot.ScreenshotUtil;

/**
 * Holds the state for one code (code, codeType, streaming, watchListCodes, portfolioIds,
 * hasShareholding) that every popup reads. It creates each dialog on first use and keeps it, so
 * dismissAll can close whichever ones exist.
 */
public class QuoteBottomBar {

    /**
     * Container the items are added to. When it is null, updateCode skips every item change and
     * showMorePopup offsets the popup by the navigation bar height alone.
     */
    private LinearLayout bottomBarLayout;
    /**
     * Stays null when the bar is built with the layout-only constructor. In that case getStockName
     * returns an empty string, and popups anchored on fragment.getView() cannot be placed.
     */
    private RefreshContentFragment fragment;
    private ConfirmPopup addDialog;
    /**
     * Null until updateCode runs; every lookup in WatchlistManager and every navigation uses this
     * value.
     */
    private String code;
    // 101 = HK, 102 = SH, 103 = SZ, 104 = US
    private int codeType;
    /**
     * Stays -1 when there is no current activity or the theme lacks the attribute, because -1 is
     * also the default passed to getColor. As an ARGB int, -1 is opaque white.
     */
    private int iconColor = -1;
    /**
     * Receives the bar and menu actions that are not handled directly here, so it must be set
     * through setOnBottomListener before the first click.
     */
    private BottomListener listener;
    /**
     * These four popups are created on first use and reused afterwards, so a second open shows the
     * same instance with refreshed content.
     */
    private PriceEditPopup alertDialog;
    private PopupWindow moreMenu;
    private QuotePopupMenu quotePopupMenu;
    private TradeMsgDialog tradeDialog;
    /**
     * Set by isInAnyPortfolio when a matching portfolio entry has a non-empty getShrHld. onRemove
     * uses it to add the on-hand wording to its confirmation.
     */
    private boolean hasShareholding;
    /**
     * updateCode resets this to false. It is set true there only when the user is logged in and
     * CommonUtils.isStreaming accepts the code. It decides whether add and remove use the
     * two-choice dialog flow or a single toggle.
     */
    private boolean streaming;
    /**
     * Replaced by updateCode with the list for the current market. removeCode removes the code
     * from this list in place before handing a copy to WatchlistManager.
     */
    private List<String> watchListCodes = new ArrayList<>();
    private WatchListEditPopup portfolioDialog;

    /**
     * Routes quote popup menu choices. Watchlist, alert and share items go to listener, and the
     * rest set static navigation fields and start a screen through StockViewHelper.
     */
    private final QuotePopupMenu.OnItemTypeClickListener menuListener =
        (QuotePopupMenuItemType type) -> {
            switch (type) {
                // openQuotePopupMenu adds SH_HK only for codeType 101 and 102, so the else branch
                // serves SH codes.
                case SH_HK:
                    if (codeType == 101) {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.com_talrotia_ashare_hk_sh_title, 40);
                    } else {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.com_talrotia_ashare_sh, 42);
                    }
                    break;
                // SZ_HK is added only for codeType 101 and 103, so the else branch serves SZ
                // codes.
                case SZ_HK:
                    if (codeType == 101) {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.com_talrotia_ashare_hk_sz_title, 41);
                    } else {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.com_talrotia_ashare_sz, 43);
                    }
                    break;
                case SHARE:
                    listener.onShare();
                    break;
                case ADD_TO_WATCHLIST:
                    listener.onAdd();
                    break;
                case REMOVE_FROM_WATCHLIST:
                    listener.onRemove();
                    break;
                case PRICE_ALERT:
                    listener.onPriceAlert();
                    break;
                case BROKER:
                    // The static default code is set before the screen starts, so it already holds
                    // this code when the screen opens.
                    BrokerCodeFormatter.defaultCode = code;
                    StockViewHelper.startCommonAct(10);
                    break;
                case WARRANT_CBBC:
                    openWarrantCbbc();
                    break;
                case CBBC_DISTRIBUTION:
                    openCbbcDistribution();
                    break;
                case QUABETEC:
                    // SH and SZ share one quabetec list, US has its own, and every other type
                    // falls back to HK.
                    if (codeType == 102 || codeType == 103) {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.quabetec_title_shsz, 10053);
                    } else if (codeType == 104) {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.quabetec_title_us, 10052);
                    } else {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.quabetec_title_hk, 10051);
                    }
                    break;
                case CAPITAL_FLOW:
                    // Both static fields are set before startCommonAct, so they hold values for
                    // this code when the screen is launched.
                    CommonUtils.jumpPosition = 0;
                    StockViewHelper.pendingTitle = code;
                    StockViewHelper.startCommonAct(38);
                    break;
                default:
                    break;
            }
        };

    // Portfolio ids that hold the current code
    private final ArrayList<Integer> portfolioIds = new ArrayList<>();

    /** Creates a bar without a fragment reference. */
    public QuoteBottomBar(LinearLayout linearLayout, boolean hideBar) {
        // MORE is left out here because its popup is anchored on fragment.getView(), and this
        // constructor sets no fragment.
        setupLayout(linearLayout, hideBar, false);
    }

    /** Creates a bar bound to the given fragment. */
    public QuoteBottomBar(RefreshContentFragment refreshContentFragment,
            LinearLayout linearLayout, boolean hideBar) {
        // The fragment is stored before setupLayout, so the MORE item added there can anchor its
        // popup on the fragment's view.
        this.fragment = refreshContentFragment;
        setupLayout(linearLayout, hideBar, true);
    }

    /**
     * Each item gets width 0 and weight 1, so the items share a horizontal layout's width equally;
     * for example, five items take a fifth each. Icon and text are tinted with iconColor, so that
     * color must be resolved before any item is made. TRADE passes true to onTrade to mark the
     * bottom bar as the source, and item types outside the switch do nothing on click.
     */
    private View createItem(QuoteBottomBarItemType quoteBottomBarItemType) {
        BottomBarItemView bottomBarItemView = new BottomBarItemView(CommonUtils.currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        bottomBarItemView.setLayoutParams(layoutParams);
        bottomBarItemView.setText(quoteBottomBarItemType.getStringRes());
        bottomBarItemView.setImageResource(quoteBottomBarItemType.getDrawableRes());
        bottomBarItemView.setColorFilter(this.iconColor);
        bottomBarItemView.setTextColor(this.iconColor);
        bottomBarItemView.setOnClickListener((View v) -> {
            switch (quoteBottomBarItemType) {
                case TRADE:
                    listener.onTrade(true);
                    break;
                case SHARE:
                    listener.onShare();
                    break;
                case PRICE_ALERT:
                    listener.onPriceAlert();
                    break;
                case WARRANT_CBBC:
                    openWarrantCbbc();
                    break;
                case MORE:
                    showMorePopup();
                    break;
                default:
                    break;
            }
        });
        return bottomBarItemView;
    }

    /**
     * Reads the public stockName of whichever of the three fragment types the bar is bound to. Any
     * other fragment, or null, gives an empty string, because instanceof is false for null.
     */
    private String getStockName() {
        if (fragment instanceof QuoteFragment) {
            return ((QuoteFragment) fragment).stockName;
        } else if (fragment instanceof ListedIpoFragment) {
            return ((ListedIpoFragment) fragment).stockName;
        } else {
            return fragment instanceof QuoteTradeFragment
                    ? ((QuoteTradeFragment) fragment).stockName : "";
        }
    }

    /**
     * Resolves the theme color first, because createItem tints with it. With hideBar false, the
     * layout is cleared and refilled with TRADE and SHARE, plus MORE when showMore is true. With
     * hideBar true, the layout is hidden. The layout is stored in both cases, so a later
     * updateCode still fills a hidden layout.
     */
    private void setupLayout(LinearLayout linearLayout, boolean hideBar, boolean showMore) {
        Context context = CommonUtils.currentActivity;
        if (context != null) {
            // Reads the single attribute from the current activity's theme. The TypedArray must be
            // recycled once the color is read.
            TypedArray typedArray = context.obtainStyledAttributes(
                new int[]{R.attr.com_talrotia_short_bar_icon});
            // Index 0 is the only attribute requested above.
            this.iconColor = typedArray.getColor(0, -1);
            typedArray.recycle();
        }
        if (!hideBar) {
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.removeAllViews();
                linearLayout.addView(createItem(QuoteBottomBarItemType.TRADE));
                linearLayout.addView(createItem(QuoteBottomBarItemType.SHARE));
                if (showMore) {
                    linearLayout.addView(createItem(QuoteBottomBarItemType.MORE));
                }
            }
        } else if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        this.bottomBarLayout = linearLayout;
    }

    /**
     * With isStreaming true, this clears portfolioIds and hasShareholding, then asks
     * WatchlistManager to sync the portfolios of the code's market: ids 1 to 5 for codeType 101, 7
     * to 11 for 104, and 6 for any other type. Each callback with status 0 adds the id when that
     * portfolio's map holds the code. With isStreaming false, both fields keep their earlier
     * values. The result is true when the watchlist holds the code or portfolioIds holds any id at
     * the moment of return.
     */
    private boolean isInAnyPortfolio(boolean isStreaming) {
        if (isStreaming) {
            portfolioIds.clear();
            hasShareholding = false;
            if (codeType == 101) {
                // The upper bound is exclusive, so i runs 1, 2, 3, 4, 5.
                for (int i = 1; i < 6; i++) {
                    // Copied into a local because a lambda may only capture effectively final
                    // variables, and the loop variable changes.
                    int portfolioId = i;
                    WatchlistManager.getSyncPortfolio(portfolioId, (int returnStatus) -> {
                        if (returnStatus == 0) {
                            // The map is looked up by the same id the callback was created for.
                            // Only an entry for this code counts, and a non-empty getShrHld on it
                            // also marks a shareholding.
                            QuoteData quoteData = (QuoteData) WatchlistManager.getPorMap(portfolioId).get(code);
                            if (quoteData != null) {
                                portfolioIds.add(portfolioId);
                                if (!TextUtils.isEmpty(quoteData.getShrHld())) {
                                    hasShareholding = true;
                                }
                            }
                        }
                    });
                }
            } else if (codeType == 104) {
                // The upper bound is exclusive, so j runs 7 to 11.
                for (int j = 7; j < 12; j++) {
                    int portfolioId = j;
                    WatchlistManager.getSyncPortfolio(portfolioId, (int returnStatus) -> {
                        if (returnStatus == 0) {
                            QuoteData quoteData = (QuoteData) WatchlistManager.getPorMap(portfolioId).get(code);
                            if (quoteData != null) {
                                portfolioIds.add(portfolioId);
                                if (!TextUtils.isEmpty(quoteData.getShrHld())) {
                                    hasShareholding = true;
                                }
                            }
                        }
                    });
                }
            } else {
                // Every codeType other than 101 and 104 checks only portfolio 6.
                WatchlistManager.getSyncPortfolio(6, (int returnStatus) -> {
                    if (returnStatus == 0) {
                        QuoteData quoteData = (QuoteData) WatchlistManager.getPorMap(6).get(code);
                        if (quoteData != null) {
                            portfolioIds.add(6);
                            if (!TextUtils.isEmpty(quoteData.getShrHld())) {
                                hasShareholding = true;
                            }
                        }
                    }
                });
            }
        }
        return this.watchListCodes.contains(this.code) || !this.portfolioIds.isEmpty();
    }

    /**
     * Sets jump position 1 (openWarrantCbbc sets 0) and the chart code, then opens the same screen
     * as openWarrantCbbc.
     */
    private void openCbbcDistribution() {
        AppFacade.setmJumpPosition(1);
        StockViewHelper.currentChartCode = code;
        // When MarketDataCache has a non-empty underlying code for this code, that code replaces
        // it; otherwise the code itself is kept.
        if (!StringUtil.isEmpty(MarketDataCache.getUnderlyingCode(StockViewHelper.currentChartCode))) {
            StockViewHelper.currentChartCode = MarketDataCache.getUnderlyingCode(
                StockViewHelper.currentChartCode);
        }
        StockViewHelper.startCommonAct(52);
    }

    private void openWarrantCbbc() {
        AppFacade.setmJumpPosition(0);
        StockViewHelper.currentChartCode = code;
        if (!StringUtil.isEmpty(MarketDataCache.getUnderlyingCode(StockViewHelper.currentChartCode))) {
            StockViewHelper.currentChartCode = MarketDataCache.getUnderlyingCode(
                StockViewHelper.currentChartCode);
        }
        StockViewHelper.startCommonAct(52);
    }

    /**
     * Replaces any More popup that is showing with a freshly inflated one. It wires three items
     * that each run their action and then dismiss the popup. It sets their visibility from
     * codeType and portfolio state and shows the popup above the bar.
     */
    private void showMorePopup() {
        if (this.moreMenu != null && this.moreMenu.isShowing()) {
            this.moreMenu.dismiss();
        }
        View contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(
            R.layout.com_talrotia_popup_container, null);
        PopupWindow menu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.moreMenu = menu;
        // A tap outside, or Back, closes the popup because it is outside-touchable and focusable
        // and has a background drawable; older platform versions ignore outside touches when there
        // is no background.
        menu.setOutsideTouchable(true);
        this.moreMenu.setFocusable(true);
        this.moreMenu.setBackgroundDrawable(new ColorDrawable());
        QuoteBottomBarPopupMenuItem cbbcItem = contentView.findViewById(R.id.item_cbbc);
        cbbcItem.setOnClickListener((View v) -> {
            openCbbcDistribution();
            if (moreMenu != null && moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
        });
        QuoteBottomBarPopupMenuItem addItem = contentView.findViewById(R.id.item_add);
        addItem.setOnClickListener((View v) -> {
            listener.onAdd();
            if (moreMenu != null && moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
        });
        QuoteBottomBarPopupMenuItem removeItem = contentView.findViewById(R.id.item_remove);
        removeItem.setOnClickListener((View v) -> {
            listener.onRemove();
            if (moreMenu != null && moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
        });
        // The CBBC item appears only for codeType 101.
        cbbcItem.setVisibility(codeType == 101 ? View.VISIBLE : View.GONE);
        // With streaming on, Add stays visible even when the code is already held, since onAdd
        // then offers either the watchlist or a portfolio. Remove appears whenever the code is in
        // the watchlist or in any portfolio.
        boolean isInAnyPortfolio = isInAnyPortfolio(this.streaming);
        if (this.streaming) {
            addItem.setVisibility(View.VISIBLE);
        } else {
            addItem.setVisibility(isInAnyPortfolio ? View.GONE : View.VISIBLE);
        }
        removeItem.setVisibility(isInAnyPortfolio ? View.VISIBLE : View.GONE);
        // With BOTTOM gravity, y counts up from the bottom edge. For example, a 120 px bar and a
        // 96 px navigation bar place the popup's bottom 216 px up, just above the bar.
        int height = (this.bottomBarLayout == null ? 0 : this.bottomBarLayout.getHeight()) +
                CommonUtils.getNavigationBarHeight();
        // Anchored on fragment.getView(), so the bar must have been built with a fragment.
        this.moreMenu.showAtLocation(this.fragment.getView(), Gravity.END | Gravity.BOTTOM, 0, height);
    }

    /**
     * Creates the portfolio editor once and reuses it. Each call preselects portfolio 1 for
     * codeType 101, 7 for 104 and 6 for any other type, passing isHkOrUs true only for 101 and
     * 104. It then sets the code and stock name and shows the editor if it is not already showing.
     */
    private void showPortfolioDialog() {
        boolean isHkOrUs = false;
        int portfolioId = 1;
        if (this.portfolioDialog == null) {
            boolean isUs = codeType == 104;
            WatchListEditPopup watchListEditPopup = new WatchListEditPopup(this.fragment, true, isUs, null);
            this.portfolioDialog = watchListEditPopup;
            watchListEditPopup.setCodeEdit(false, null, -1);
            // Only addPortfolio and updatePortfolio react, each with a success toast naming the
            // target portfolio. Failure and pre-save events do nothing here.
            this.portfolioDialog.setOnAddListener(null, new WatchlistManager.PortfolioSaveListener() {
                @Override
                public void failedSave(String stockCode) {
                }

                @Override
                public void preAddPortfolio(String stockCode, int savedPortfolioId) {
                }

                @Override
                public void preUpdatePortfolio(String stockCode, int savedPortfolioId) {
                }

                @Override
                public void addPortfolio(String stockCode, int savedPortfolioId) {
                    String message;
                    String portfolioName;
                    // Ids below 6 format por_hk with the id itself, so id 3 gives por_hk with 3.
                    // Id 6 uses the A-share portfolio name. Higher ids format por_us with id minus
                    // 6, so id 8 gives por_us with 2.
                    if (savedPortfolioId < 6) {
                        String hkMessage = CommonUtils.getString(
                                R.string.com_talrotia_suc2,
                                CommonUtils.getString(R.string.com_talrotia_por_hk, Integer.valueOf(savedPortfolioId)));
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(hkMessage)
                                .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                                .setTint(Color.WHITE).show();
                        return;
                    }
                    if (savedPortfolioId == 6) {
                        portfolioName = CommonUtils.getString(R.string.com_talrotia_ashare_portfolio);
                    } else {
                        portfolioName =
                                CommonUtils.getString(R.string.com_talrotia_por_us, Integer.valueOf(savedPortfolioId - 6));
                    }
                    message = CommonUtils.getString(R.string.com_talrotia_suc2, portfolioName);
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(message)
                            .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                            .setTint(Color.WHITE).show();
                }

                @Override
                public void updatePortfolio(String stockCode, int savedPortfolioId) {
                    String message;
                    String portfolioName;
                    // Uses the same naming as addPortfolio, shown after an existing portfolio
                    // entry is updated.
                    if (savedPortfolioId < 6) {
                        String hkMessage = CommonUtils.getString(
                                R.string.com_talrotia_suc2,
                                CommonUtils.getString(R.string.com_talrotia_por_hk, Integer.valueOf(savedPortfolioId)));
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(hkMessage)
                                .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                                .setTint(Color.WHITE).show();
                        return;
                    }
                    if (savedPortfolioId == 6) {
                        portfolioName = CommonUtils.getString(R.string.com_talrotia_ashare_portfolio);
                    } else {
                        portfolioName =
                                CommonUtils.getString(R.string.com_talrotia_por_us, Integer.valueOf(savedPortfolioId - 6));
                    }
                    message = CommonUtils.getString(R.string.com_talrotia_suc2, portfolioName);
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(message)
                            .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                            .setTint(Color.WHITE).show();
                }
            });
        }
        if (codeType == 101) {
            isHkOrUs = true;
        } else if (codeType == 104) {
            portfolioId = 7;
            isHkOrUs = true;
        } else {
            portfolioId = 6;
        }
        this.portfolioDialog.setPorSelected(portfolioId, isHkOrUs);
        this.portfolioDialog.setCodeName(this.code, getStockName());
        if (!this.portfolioDialog.isShowing()) {
            this.portfolioDialog.showNotitle(this.fragment.getView());
        }
    }

    /**
     * Returns true only after asking WatchlistManager to add the code. It returns false with an
     * error toast when checkCodeValid gives -1, when watchListCodes already holds the code, or
     * when the list has 50 or more codes. listName stays the A-share title for SH and SZ codes,
     * and HK and US codes replace it with their own title.
     */
    private boolean addToWatchList() {
        if (CommonUtils.checkCodeValid(this.code) == -1) {
            new TalroTiaCustomToast(CommonUtils.currentActivity)
                    .setText(R.string.com_talrotia_keyboard_can_not_add_code)
                    .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                    .setTint(Color.WHITE).show();
            return false;
        }
        String listName = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
        if (codeType == 102) {
            CommonUtils.getString(R.string.com_talrotia_sh_watchlist);
        } else if (codeType == 103) {
            CommonUtils.getString(R.string.com_talrotia_sz_watchlist);
        } else if (codeType == 104) {
            listName = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
        } else {
            listName = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit);
        }
        // The duplicate check comes before the size check, so a code already in a full list gets
        // the "exists" message, not the "full" one.
        if (this.watchListCodes != null && this.watchListCodes.contains(this.code)) {
            String message = listName + CommonUtils.getString(R.string.com_talrotia_code_exist);
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText(message)
                    .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                    .setTint(Color.WHITE).show();
            return false;
        } else if (this.watchListCodes.size() >= 50) {
            String message = listName + CommonUtils.getString(R.string.com_talrotia_portfolio_full);
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText(message)
                    .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                    .setTint(Color.WHITE).show();
            return false;
        } else {
            WatchlistManager.addWatchList(this.code);
            String message = CommonUtils.getString(R.string.com_talrotia_suc2, listName);
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText(message)
                    .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                    .setTint(Color.WHITE).show();
            return true;
        }
    }

    /** Dismisses all popups and dialogs. */
    public void dismissAll() {
        // Every popup is created lazily, so each one is null-checked first. Only showing popups
        // are dismissed, and the instances are kept for reuse.
        if (this.addDialog != null && this.addDialog.isShowing()) {
            this.addDialog.dismiss();
        }
        if (this.portfolioDialog != null && this.portfolioDialog.isShowing()) {
            this.portfolioDialog.dismiss();
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        if (this.tradeDialog != null && this.tradeDialog.isShowing()) {
            this.tradeDialog.dismiss();
        }
        if (this.quotePopupMenu != null && this.quotePopupMenu.isShowing()) {
            this.quotePopupMenu.dismiss();
        }
        if (this.moreMenu != null && this.moreMenu.isShowing()) {
            this.moreMenu.dismiss();
        }
    }

    /**
     * Builds the item list from codeType, the caller's showShHk and showSzHk flags and the
     * portfolio state, then shows a new menu below view. Example: an HK code for which isStreaming
     * is true, with streaming on, held in a portfolio and with both flags true, gives SH_HK,
     * SZ_HK, CAPITAL_FLOW, WARRANT_CBBC, CBBC_DISTRIBUTION, BROKER, PRICE_ALERT, ADD_TO_WATCHLIST,
     * REMOVE_FROM_WATCHLIST and SHARE, in that order.
     */
    public void openQuotePopupMenu(View view, boolean showShHk, boolean showSzHk) {
        if (this.quotePopupMenu != null && this.quotePopupMenu.isShowing()) {
            this.quotePopupMenu.dismiss();
        }
        // A new menu is built on every call, and the old one is dismissed first, so two never show
        // at once.
        QuotePopupMenu quotePopupMenu = new QuotePopupMenu(CommonUtils.currentActivity, this.menuListener);
        this.quotePopupMenu = quotePopupMenu;
        ArrayList items = new ArrayList();
        if (codeType == 101) {
            if (showShHk) {
                items.add(QuotePopupMenuItemType.SH_HK);
            }
            if (showSzHk) {
                items.add(QuotePopupMenuItemType.SZ_HK);
            }
            items.add(QuotePopupMenuItemType.CAPITAL_FLOW);
            items.add(QuotePopupMenuItemType.WARRANT_CBBC);
            items.add(QuotePopupMenuItemType.CBBC_DISTRIBUTION);
        } else if (codeType == 102) {
            if (showShHk) {
                items.add(QuotePopupMenuItemType.SH_HK);
            }
        } else if (codeType == 103 && showSzHk) {
            items.add(QuotePopupMenuItemType.SZ_HK);
        }
        // Calls CommonUtils.isStreaming directly instead of reading the streaming field, so BROKER
        // does not depend on the login check in updateCode.
        if (CommonUtils.isStreaming(this.code) && codeType == 101) {
            items.add(QuotePopupMenuItemType.BROKER);
        }
        boolean isInAnyPortfolio = isInAnyPortfolio(this.streaming);
        // Streaming codes always offer Add, and also offer Remove when the code is held. Otherwise
        // a single item shows Remove if the code is held and Add if it is not.
        if (this.streaming) {
            if (codeType == 101) {
                items.add(QuotePopupMenuItemType.PRICE_ALERT);
            }
            items.add(QuotePopupMenuItemType.ADD_TO_WATCHLIST);
            if (isInAnyPortfolio) {
                items.add(QuotePopupMenuItemType.REMOVE_FROM_WATCHLIST);
            }
        } else {
            items.add(isInAnyPortfolio ? QuotePopupMenuItemType.REMOVE_FROM_WATCHLIST : QuotePopupMenuItemType.ADD_TO_WATCHLIST);
        }
        items.add(QuotePopupMenuItemType.SHARE);
        quotePopupMenu.setData(items);
        if (items.isEmpty()) {
            return;
        }
        // From API level N on, the menu is placed at absolute screen coordinates just below view.
        // For example, a view at y 300 with height 60 puts the menu's top at 360. Older versions
        // use showAsDropDown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.quotePopupMenu.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
        } else {
            this.quotePopupMenu.showAsDropDown(view);
        }
    }

    /** Sets the listener for bottom-bar callbacks. */
    public void setOnBottomListener(BottomListener bottomListener) {
        this.listener = bottomListener;
    }

    /**
     * newCode must be non-null. The prefix SH, SZ or US gives codeType 102, 103 or 104, and
     * anything else is treated as 101. The matching WatchlistManager code list becomes
     * watchListCodes. The bar is rebuilt as TRADE, then WARRANT_CBBC for 101 only, SHARE,
     * PRICE_ALERT when logged in, streaming and not 104, and MORE last. Example: a logged-in
     * streaming HK code yields five items.
     */
    public void updateCode(String newCode) {
        // Cleared first, so a logged-out user or a code that is not streaming leaves it false.
        this.streaming = false;
        this.code = newCode;
        if (newCode.startsWith("SH")) {
            this.codeType = 102;
            this.watchListCodes = WatchlistManager.getAWatchListCode();
        } else if (this.code.startsWith("SZ")) {
            this.codeType = 103;
            this.watchListCodes = WatchlistManager.getAWatchListCode();
        } else if (this.code.startsWith("US")) {
            this.codeType = 104;
            this.watchListCodes = WatchlistManager.getZalsaToCode();
        } else {
            this.codeType = 101;
            this.watchListCodes = WatchlistManager.getZenraTroCode();
        }
        // Every view change is guarded, so a bar with no layout still updates code, codeType and
        // streaming.
        if (this.bottomBarLayout != null) {
            this.bottomBarLayout.removeAllViews();
            this.bottomBarLayout.addView(createItem(QuoteBottomBarItemType.TRADE));
        }
        if (this.codeType == 101) {
            if (this.bottomBarLayout != null) {
                this.bottomBarLayout.addView(createItem(QuoteBottomBarItemType.WARRANT_CBBC));
            }
        }
        if (this.bottomBarLayout != null) {
            this.bottomBarLayout.addView(createItem(QuoteBottomBarItemType.SHARE));
        }
        if (AppFacade.isLoginOn()) {
            boolean isStreaming = CommonUtils.isStreaming(newCode);
            this.streaming = isStreaming;
            if (this.codeType != 104 && isStreaming) {
                if (this.bottomBarLayout != null) {
                    this.bottomBarLayout.addView(createItem(QuoteBottomBarItemType.PRICE_ALERT));
                }
            }
        }
        if (this.bottomBarLayout != null) {
            this.bottomBarLayout.addView(createItem(QuoteBottomBarItemType.MORE));
        }
    }

    /**
     * Default BottomListener. As an inner class, it reads and changes the enclosing bar's code,
     * lists and dialogs directly.
     */
    public class ActionHandler implements BottomListener {

        /**
         * Removes the code from watchListCodes and saves the remainder as list 0, 1, 2 or 3 for
         * codeType 101, 102, 103 or 104. When watchListOnly is false, it also removes the code
         * locally from each portfolio in portfolioIds before asking the server to delete it. A
         * status of -1 puts the entry back at its old index, and a status of 0 shows a success
         * toast.
         */
        private void removeCode(boolean watchListOnly) {
            watchListCodes.remove(code);
            if (codeType == 101) {
                // A new ArrayList is passed, so WatchlistManager gets its own copy rather than
                // watchListCodes itself.
                WatchlistManager.editWatchList(new ArrayList(watchListCodes), 0);
            } else if (codeType == 102) {
                WatchlistManager.editWatchList(new ArrayList(watchListCodes), 1);
            } else if (codeType == 103) {
                WatchlistManager.editWatchList(new ArrayList(watchListCodes), 2);
            } else if (codeType == 104) {
                WatchlistManager.editWatchList(new ArrayList(watchListCodes), 3);
            }
            if (!watchListOnly) {
                for (int i = 0; i < portfolioIds.size(); i++) {
                    final int portfolioId = portfolioIds.get(i);
                    // The entry and its position are read before the local removal, so the failure
                    // callback can restore both exactly.
                    Object removedItem = WatchlistManager.getPorMap(portfolioId).get(code);
                    final int removedIndex = WatchlistManager.getPorCodes(portfolioId).indexOf(code);
                    WatchlistManager.getPorMap(portfolioId).remove(code);
                    WatchlistManager.getPorCodes(portfolioId).remove(code);
                    WatchlistManager.delPortfolio(portfolioId, code, new PortfolioCallback() {
                        @Override
                        public void showMessage(int status) {
                            // Restore the local entry when the server delete fails
                            if (status == -1) {
                                WatchlistManager.getPorMap(portfolioId).put(code, removedItem);
                                WatchlistManager.getPorCodes(portfolioId).add(removedIndex, code);
                            } else if (status == 0) {
                                new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_alert_msg_success_del).show();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Ids below 6 append the id to the com_talrotia_portfolio string, so 4 gives that string
         * followed by "4". Id 6 gives the A-share portfolio name, and 9 gives por_us formatted
         * with 3.
         */
        private String portfolioName(int portfolioId) {
            if (portfolioId < 6) {
                return CommonUtils.getString(R.string.com_talrotia_portfolio) + portfolioId;
            } else if (portfolioId == 6) {
                return CommonUtils.getString(R.string.com_talrotia_ashare_portfolio);
            } else {
                return CommonUtils.getString(R.string.com_talrotia_por_us, portfolioId - 6);
            }
        }

        /**
         * Does nothing for an empty code and shows a toast for an invalid one. For streaming codes
         * it shows a two-button popup: the first button adds the code to the market's watchlist,
         * and the second opens the portfolio picker. SH and SZ get the A-share labels, while US
         * and HK get their own. Non-streaming codes go straight to addToWatchList.
         */
        @Override
        public void onAdd() {
            if (!TextUtils.isEmpty(code)) {
                if (CommonUtils.checkCodeValid(code) == -1) {
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_invalid_cannot_add).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                    return;
                }
                StockViewHelper.setGAevent("Quote", "Quote_Quote_ClickAddTo");
                if (streaming) {
                    if (codeType == 102 || codeType == 103) {
                        addDialog = new ConfirmPopup(CommonUtils.currentActivity, CommonUtils.getString(R.string.com_talrotia_add_to), CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a), CommonUtils.getString(R.string.com_talrotia_ashare_portfolio));
                    } else {
                        addDialog = new ConfirmPopup(CommonUtils.currentActivity, CommonUtils.getString(R.string.com_talrotia_add_to), CommonUtils.getString(codeType == 104 ? R.string.com_talrotia_title_edit_watchlsit_us : R.string.com_talrotia_title_edit_watchlsit), CommonUtils.getString(codeType == 104 ? R.string.com_talrotia_us_portfolio : R.string.com_talrotia_portfolio));
                    }
                    addDialog.setOnBtnPopListener(new ConfirmPopup.ConfirmListener() {
                        @Override
                        public void Btn1Click() {
                            addToWatchList();
                        }

                        @Override
                        public void Btn2Click() {
                            showPortfolioDialog();
                        }
                    });
                    StockViewHelper.commonActTitle = "";
                    addDialog.show(fragment.getView());
                    return;
                }
                addToWatchList();
            }
        }

        /**
         * Creates the price edit popup once, with a listener that ignores every event. When
         * AlertManager reports a monitor count of -1, the popup, view and code go to
         * getAlertForQuotePage instead of being shown here. Otherwise the popup is shown directly
         * for this code.
         */
        @Override
        public void onPriceAlert() {
            if (alertDialog == null) {
                alertDialog = new PriceEditPopup(new PriceEditListener() {
                    @Override
                    public void editSuccess() {
                    }

                    @Override
                    public void setData(Map<String, Object> map, List<String> list) {
                    }

                    @Override
                    public void delPasAtPosition(int position) {
                    }

                    @Override
                    public void showLoading(boolean show) {
                    }
                });
                alertDialog.hideACTitle();
            }
            if (AlertManager.getCurMonitorCount() == -1) {
                AlertManager.getAlertForQuotePage(alertDialog, fragment.getView(), code);
            } else {
                alertDialog.show(fragment.getView(), 0, code);
            }
        }

        /**
         * If the code is in the watchlist and either streaming is off or no portfolio holds it,
         * only the watchlist entry is removed, at once, with a toast and no dialog. In every other
         * case a confirmation message is built and shown in a reused TradeMsgDialog. Confirming
         * removes the code from the watchlist and from every portfolio in portfolioIds.
         */
        @Override
        public void onRemove() {
            String message;
            String firstName;
            String secondName;
            // size counts the lists the code will be removed from, and it picks the wording. For
            // example, a code in the watchlist and in portfolios 2 and 4 with streaming on gives
            // size 2 + 1 = 3. The message then names the watchlist and portfolio 2 and uses the
            // com_talrotia_bottom_delete_2 ending.
            int size = portfolioIds.size();
            boolean contains = watchListCodes.contains(code);
            if (contains) {
                // With the code both in the watchlist and in portfolios, the watchlist is named
                // first, then the first portfolio, and it is counted as one more list.
                if (streaming && size != 0) {
                    firstName = CommonUtils.getString(codeType == 101 ? R.string.com_talrotia_title_edit_watchlsit : codeType == 104 ? R.string.com_talrotia_title_edit_watchlsit_us : R.string.com_talrotia_title_edit_watchlsit_a);
                    secondName = portfolioName(portfolioIds.get(0));
                    size++;
                } else {
                    removeCode(true);
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_alert_msg_success_del).show();
                    return;
                }
            } else {
                // Not in the watchlist: the first two portfolio ids give the two names, and
                // missing ones become empty strings.
                if (size > 0) {
                    firstName = portfolioName(portfolioIds.get(0));
                } else {
                    firstName = "";
                }
                if (size > 1) {
                    secondName = portfolioName(portfolioIds.get(1));
                } else {
                    secondName = "";
                }
            }
            // A single list gives a short message naming only the stock. When hasShareholding is
            // set it ends with the onhand_1 text, otherwise with a question mark.
            if (size == 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(CommonUtils.getString(R.string.com_talrotia_bottom_remove_1));
                sb.append(getStockName());
                sb.append(hasShareholding ? CommonUtils.getString(R.string.com_talrotia_bottom_onhand_1) : "?");
                message = sb.toString();
            } else if (size == 2) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(CommonUtils.getString(R.string.com_talrotia_bottom_remove_2));
                sb2.append(getStockName());
                sb2.append(hasShareholding ? CommonUtils.getString(R.string.com_talrotia_bottom_onhand_2) : "");
                sb2.append(CommonUtils.getString(R.string.com_talrotia_bottom_from));
                sb2.append(firstName);
                sb2.append("、");
                sb2.append(secondName);
                sb2.append(CommonUtils.getString(R.string.com_talrotia_bottom_delete_1));
                message = sb2.toString();
            } else {
                message = size > 2 ? CommonUtils.getString(R.string.com_talrotia_bottom_remove_2) + getStockName() + (hasShareholding ? CommonUtils.getString(R.string.com_talrotia_bottom_onhand_2) : "") + CommonUtils.getString(R.string.com_talrotia_bottom_from) + firstName + "、" + secondName + CommonUtils.getString(R.string.com_talrotia_bottom_delete_2) : "";
            }
            // The dialog and its confirm listener are made only once. removeCode(false) reads
            // portfolioIds at confirm time, not when the message was built.
            if (tradeDialog == null) {
                tradeDialog = new TradeMsgDialog(1);
                tradeDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        removeCode(false);
                    }
                });
            }
            tradeDialog.showMsg(message);
        }

        @Override
        public void onShare() {
            ScreenshotUtil.shareScreenshot();
        }

        @Override
        public void onTrade(boolean fromBottomBar) {
        }
    }

    /**
     * Actions the bar forwards to its owner. onTrade receives true when it comes from the bar's
     * TRADE item.
     */
    public interface BottomListener {
        void onAdd();

        void onPriceAlert();

        void onRemove();

        void onShare();

        void onTrade(boolean fromBottomBar);
    }
}
