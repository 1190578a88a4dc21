/*
 * Shows portfolio holdings in a RecyclerView as rows with a fixed code/name column and
 * horizontally scrolling fields, plus an empty-message row or a trailing footer. setHeader sizes
 * the fixed header cell, computes a per-column width from the screen width and paddings, and
 * attaches the header scroll to a ScrollSynchronizer. Rows share that synchronizer and read the
 * computed width when they are created, so setHeader should run before rows exist. setList
 * replaces the holdings and a quote map keyed by trimmed code. Binding fills the text from the
 * holding and the labels from the matching quote, and tapping a row routes to an order tab chosen
 * by its exchange code.
 */
package portfolio2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.trade.TradeFragment;
import com.dorravio.android.talrotia.screen.trade.TradeMainFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import app.futures.cache.MarketDataCache;
import app.quote2.QuoteData;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.ScrollSynchronizer;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PortfolioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holdings in display order; row positions index into this list, and the footer comes after
     * the last holding.
     */
    private final ArrayList<ClientPortfolioStruct> items = new ArrayList<>();
    /**
     * Quote objects keyed by trimmed stock code. bindQuote casts looked-up values to QuoteData, so
     * entries read for supported exchanges must be of that type.
     */
    private final Map<String, Object> extraData = new HashMap<>();
    private final Context context;

    /**
     * fixWidth and columnCount keep these defaults unless setHeader supplies new values. itemWidth
     * stays 0 until computeItemWidth runs, and a width of 0 leaves the row columns at their layout
     * widths.
     */
    private int fixWidth = 100;
    private MyHScrollView headerScroll;
    private int itemWidth;
    private int columnCount = 3;
    private String msgEmpty;
    /**
     * Matched against the untrimmed stock code on click. While this is null, the pre-IPO branch is
     * never taken.
     */
    private ArrayList<String> preIPOCodeList;
    private final View.OnClickListener itemClickListener;
    /**
     * One synchronizer shared by the header and every row, so their horizontal scroll positions
     * are tied together.
     */
    private final ScrollSynchronizer scrollSync;
    /**
     * Lets each new row holder read the current fixWidth and apply itemWidth to its own scroll
     * field.
     */
    private final PortfolioItemViewHolder.ItemWidthListener itemWidthListener = new PortfolioItemViewHolder.ItemWidthListener() {
        @Override
        public int getFixWidth() {
            return fixWidth;
        }

        @Override
        public void onSetItemWidth(MyHScrollView hscroll) {
            setItemWidth(hscroll);
        }
    };

    public PortfolioAdapter(final Context c, final RecyclerView recyclerView) {
        this.context = c;
        this.scrollSync = new ScrollSynchronizer();
        // Every vertical scroll step calls notifyOnScrollChanged on the shared synchronizer.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollSync.notifyOnScrollChanged();
            }
        });

        // The row's tag holds its ClientPortfolioStruct, set in bindItem. The exchange code picks
        // the order tab: codes in the pre-IPO list go to tab 4, other HKEX and PRE-IPO codes to 0,
        // SH-A and SZ-A to 2, US to 1, and codes in the global exchange list to 3. Each case then
        // calls changeFragment(0), and an unmatched code does nothing.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ClientPortfolioStruct data = (ClientPortfolioStruct) v.getTag();
                // The trimmed code is what changeCode receives; stockCode stays untrimmed for the
                // pre-IPO list check.
                final String code = TradeUtil.trimStockCode(data.getStockCode());
                final String stockCode = data.getStockCode();
                final String exchangeCode = data.getExchangeCode();
                final BaseLibFragment mainFragment = CommonUtils.mainFragment;
                // Each matched case returns, so the TradeFragment check below is reached only when
                // the main fragment is not a TradeMainFragment or no case matched.
                if (mainFragment instanceof TradeMainFragment) {
                    final TradeMainFragment mainW1 = (TradeMainFragment) mainFragment;
                    if ("HKEX".equals(exchangeCode) ||
                            "PRE-IPO".equals(exchangeCode)) {
                        if (preIPOCodeList != null && preIPOCodeList.contains(stockCode)) {
                            mainW1.placeOrderFragment.placeOrderFragment.setData(data);
                            mainW1.placeOrderFragment.changeTAB(4);
                            mainW1.changeFragment(0);
                        } else {
                            mainW1.placeOrderFragment.fragments.changeCode(code);
                            mainW1.placeOrderFragment.changeTAB(0);
                            mainW1.changeFragment(0);
                        }
                        return;
                    } else if ("SH-A".equals(exchangeCode) || "SZ-A".equals(exchangeCode)) {
                        mainW1.placeOrderFragment.tabTitles.changeCode(code);
                        mainW1.placeOrderFragment.changeTAB(2);
                        mainW1.changeFragment(0);
                        return;
                    } else if ("US".equals(exchangeCode)) {
                        mainW1.placeOrderFragment.pagerAdapter.changeCode(code);
                        mainW1.placeOrderFragment.changeTAB(1);
                        mainW1.changeFragment(0);
                        return;
                    } else if (LoginResultHandler.getGlobalExchangeCodeList().contains(exchangeCode)) {
                        mainW1.placeOrderFragment.todayOrderFragment.setData(data);
                        mainW1.placeOrderFragment.changeTAB(3);
                        mainW1.changeFragment(0);
                        return;
                    }
                }
                // Same routing as above for the other main fragment type. No early returns are
                // needed, since nothing follows.
                if (CommonUtils.mainFragment instanceof TradeFragment) {
                    final TradeFragment main_page = (TradeFragment) CommonUtils.mainFragment;
                    if ("HKEX".equals(exchangeCode) ||
                            "PRE-IPO".equals(exchangeCode)) {
                        if (preIPOCodeList != null && preIPOCodeList.contains(stockCode)) {
                            main_page.placeOrderFragment.placeOrderFragment.setData(data);
                            main_page.placeOrderFragment.changeTAB(4);
                            main_page.changeFragment(0);
                        } else {
                            main_page.placeOrderFragment.fragments.changeCode(code);
                            main_page.placeOrderFragment.changeTAB(0);
                            main_page.changeFragment(0);
                        }
                    } else if ("SH-A".equals(exchangeCode)
                            || "SZ-A".equals(exchangeCode)) {
                        main_page.placeOrderFragment.tabTitles.changeCode(code);
                        main_page.placeOrderFragment.changeTAB(2);
                        main_page.changeFragment(0);
                    } else if ("US".equals(exchangeCode)) {
                        main_page.placeOrderFragment.pagerAdapter.changeCode(code);
                        main_page.placeOrderFragment.changeTAB(1);
                        main_page.changeFragment(0);
                    } else if (LoginResultHandler.getGlobalExchangeCodeList().contains(exchangeCode)) {
                        main_page.placeOrderFragment.todayOrderFragment.setData(data);
                        main_page.placeOrderFragment.changeTAB(3);
                        main_page.changeFragment(0);
                    }
                }
            }
        };
    }

    // splits the width left beside the fixed column, minus the paddings of the header and its parents, over the columns
    private void computeItemWidth() {
        // Worked example: screenWidth 1080, fixWidth 100, resize 1.0 and screenScale 3.0 give
        // 1080 - 300 = 780. The product is truncated to int after multiplying.
        final int actualWidth = CommonUtils.screenWidth -
                (int) (fixWidth * CommonUtils.getResize() * CommonUtils.screenScale);
        // headerScroll must already be set, as setHeader does just before calling this. The
        // padding sum starts with headerScroll itself.
        final View hsView = headerScroll;
        int padding = 0;
        View p = hsView;
        // Sums left and right padding of headerScroll and each ancestor, stopping when getParent
        // returns null or a parent that is not a View.
        while (p != null) {
            padding += p.getPaddingLeft() + p.getPaddingRight();
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        // Continuing the example, padding 60 and 3 columns give (780 - 60) / 3 = 240 px per
        // column, with integer division dropping any remainder. A columnCount of zero would throw.
        itemWidth = (actualWidth - padding) / columnCount;
        // Applies the new width to the header. Rows created later read it through
        // itemWidthListener, while existing rows keep the width they got when they were created.
        setItemWidth(headerScroll);
    }

    /**
     * Fills a row's text from one holding and tags the content layout with it, which the click
     * listener reads back.
     */
    private void bindItem(final PortfolioItemViewHolder holder, final ClientPortfolioStruct v) {
        final String stockCode = v.getStockCode();
        final String exchangeCode = v.getExchangeCode();
        PortfolioItemViewHolder.getContentLayout(holder).setTag(v);
        PortfolioItemViewHolder.getContentLayout(holder).setOnClickListener(itemClickListener);
        // A-share codes lose their prefix, so SH.600000 shows as 600000. For US stocks, the cached
        // code is shown when MarketDataCache knows the stock, otherwise the holding's US code;
        // other codes are shown as they are.
        if (stockCode.startsWith("SH.") || stockCode.startsWith("SZ.")) {
            PortfolioItemViewHolder.getCodeView(holder).setText(stockCode.replace("SH.", "").replace("SZ.", ""));
        } else {
            if ("US".equals(exchangeCode)) {
                if (MarketDataCache.isContainMsCode(stockCode)) {
                    PortfolioItemViewHolder.getCodeView(holder).setText(MarketDataCache.getUSIBCode(stockCode));
                } else {
                    PortfolioItemViewHolder.getCodeView(holder).setText(v.getStockUSCode());
                }
            } else {
                PortfolioItemViewHolder.getCodeView(holder).setText(stockCode);
            }
        }
        // Shows the exchange and currency joined by a slash, for example HKEX/HKD.
        PortfolioItemViewHolder.getMarketView(holder).setText(v.getExchangeCode() + "/" +
                v.getCurrency());
        // Empty names show as --, and line breaks are removed from the name.
        PortfolioItemViewHolder.getNameView(holder).setText(StringUtil.isEmpty(v.getStockName())
                ? "--" :
                v.getStockName().replace("\n", ""));
        PortfolioItemViewHolder.getStockOnHandView(holder).setText(v.getStockOnHand());
        // Commas are stripped before parsing, so 1,200 counts as nonzero and is shown as received.
        // A queue that parses to zero shows --.
        PortfolioItemViewHolder.getSellQueueView(holder).setText(TradeUtil
                        .parseDouble(v.getQueuedQty()
                        .replaceAll(",", ""), 0.0) == 0 ? "--" :
                v.getQueuedQty());
        // A zero nominal shows blank, unlike the other fields, which show --. Market value and
        // margin are formatted by getFormattedAmountMoney, while nominal, queue and cost keep the
        // raw string.
        PortfolioItemViewHolder.getNominalView(holder).setText(TradeUtil
                        .parseDouble(v.getNominal(), 0.0) == 0 ? "" :
                v.getNominal());
        PortfolioItemViewHolder.getMktValueView(holder).setText(TradeUtil
                        .parseDouble(v.getMktValue(), 0.0) == 0 ? "--" :
                TradeUtil.getFormattedAmountMoney(v.getMktValue()));
        PortfolioItemViewHolder.getMarginView(holder).setText(TradeUtil
                        .parseDouble(v.getMarginValue(), 0.0) == 0 ? "--" :
                TradeUtil.getFormattedAmountMoney(v.getMarginValue()));
        PortfolioItemViewHolder.getCostView(holder).setText(TradeUtil
                        .parseDouble(v.getAvgCost(), 0.0) == 0 ? "--" :
                v.getAvgCost());

        final String strProfit = v.getProfitLoss();
        // A zero profit shows -- in a fixed grey. Otherwise the color comes from getColorByUpDown
        // with true for a gain; for example, -350 passes false.
        if (TradeUtil.parseDouble(strProfit, 0.0) == 0.0) {
            PortfolioItemViewHolder.getProfitLossView(holder).setTextColor(Color.parseColor("#899198"));
            PortfolioItemViewHolder.getProfitLossView(holder).setText("--");
        } else {
            PortfolioItemViewHolder.getProfitLossView(holder).setTextColor(CommonUtils.getColorByUpDown(TradeUtil
                    .parseDouble(strProfit, 0.0) > 0.0));
            PortfolioItemViewHolder.getProfitLossView(holder).setText(TradeUtil.getFormattedAmountMoney(strProfit));
        }
    }

    /**
     * Matching ignores case, unlike the exact matches in the click listener. Null or empty codes
     * return false, and only these four exchanges get quote labels.
     */
    private boolean isSupportedExchange(String qExchangeCode) {
        boolean isCorrectExchange = false;
        if (!TextUtils.isEmpty(qExchangeCode)) {
            if ("HKEX".equalsIgnoreCase(qExchangeCode)) {
                isCorrectExchange = true;
            } else if ("US".equalsIgnoreCase(qExchangeCode)) {
                isCorrectExchange = true;
            } else if ("SH-A".equalsIgnoreCase(qExchangeCode)) {
                isCorrectExchange = true;
            } else if ("SZ-A".equalsIgnoreCase(qExchangeCode)) {
                isCorrectExchange = true;
            } else {
                isCorrectExchange = false;
            }
        }
        return isCorrectExchange;
    }

    /**
     * Sets the label views from a quote: mthHighLow, suspension, event reminder and financial
     * status, then checkLabels across the set. A null quote hides all of them.
     */
    private void bindQuote(final PortfolioItemViewHolder holder, final QuoteData data) {
        if (data != null) {
            StockViewHelper.checkMth52HighLowNew(data, PortfolioItemViewHolder.getMthHighLowLayout(holder), false);
            StockViewHelper.checkSuspend(data.getSuspend(), PortfolioItemViewHolder.getSuspendView(holder));
            // Codes without an SH. or SZ. prefix take their reminder from the HK event and IPO
            // date; A-share codes use the A-share event.
            if (!data.getCode().startsWith("SH.") && !data.getCode()
                            .startsWith("SZ.")) {
                StockViewHelper.checkReminderNew(true, QuoteUtils.getEventHK(data.getEvent(), data.getHk_ip_date()), PortfolioItemViewHolder.getRemindView(holder), true);
            } else {
                StockViewHelper.checkReminderNew(false, data.getAshareEvent(), PortfolioItemViewHolder.getRemindView(holder), true);
            }
            StockViewHelper.checkFinStatusNew(PortfolioItemViewHolder.getFinStatusView(holder), data.getFin_status(), false);
            StockViewHelper.checkLabels(PortfolioItemViewHolder.getSuspendView(holder),
                    PortfolioItemViewHolder.getMthHighLowLayout(holder),
                    PortfolioItemViewHolder.getRemindView(holder),
                    null,
                    PortfolioItemViewHolder.getFinStatusView(holder));
            if (PortfolioItemViewHolder.getTagView(holder) != null) {
                // The change flag is cleared before the animation starts, so one streaming update
                // animates the tag once rather than on every rebind.
                if (data.isChange() && CommonUtils.isStreaming(data.getCode())) {
                    data.setChange(false);
                    StreamingAnimationUtil.startStreamingFieldAnimation(PortfolioItemViewHolder.getTagView(holder));
                    PortfolioItemViewHolder.getTagView(holder).setVisibility(View.VISIBLE);
                }
            }
        } else {
            PortfolioItemViewHolder.getSuspendView(holder).setVisibility(View.GONE);
            PortfolioItemViewHolder.getMthHighLowLayout(holder).setVisibility(View.GONE);
            PortfolioItemViewHolder.getRemindView(holder).setVisibility(View.GONE);
            PortfolioItemViewHolder.getFinStatusView(holder).setVisibility(View.GONE);
            PortfolioItemViewHolder.getTagView(holder).setVisibility(View.GONE);
        }
    }

    /**
     * Number of footer rows after the holdings; it counts only when items is non-empty.
     */
    private int footerCount = 1;

    /**
     * An empty list still reports one row, for the empty message. Otherwise 5 holdings give 6
     * rows.
     */
    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return 1; // Empty
        } else {
            return items.size() + footerCount;
        }
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    /**
     * Type codes match onCreateViewHolder: 0 for empty, 1 for a holding, 2 for the footer. With 5
     * holdings, position 5 is the footer.
     */
    @Override
    public int getItemViewType(final int position) {
        if (items.isEmpty()) {
            return 0; // EMPTY_VIEW
        } else if (footerCount != 0 && position >= items.size()) {
            return 2; // FOOTER_VIEW
        } else {
            return 1; // ITEM_VIEW
        }
    }

    /**
     * Nothing is bound to footer rows. The pos guard keeps the footer position from indexing into
     * items.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int pos) {
        if (baseHolder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) baseHolder).setText(msgEmpty);
        } else if (!items.isEmpty() && pos < items.size()) {
            if (baseHolder instanceof PortfolioItemViewHolder) {
                final ClientPortfolioStruct v = items.get(pos);
                if (v != null) {
                    final PortfolioItemViewHolder holder = (PortfolioItemViewHolder) baseHolder;
                    bindItem(holder, v);
                    // Quotes are looked up by trimmed code only for supported exchanges. Other
                    // rows pass null, so labels left over from a recycled row are hidden.
                    if (isSupportedExchange(v.getExchangeCode())) {
                        final QuoteData data = (QuoteData) extraData.get(TradeUtil.trimStockCode(v.getStockCode()));
                        bindQuote(holder, data);
                    } else {
                        bindQuote(holder, null);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder ret;
        // Any type other than 1 or 2 inflates the empty view.
        if (viewType == 1) { // ITEM_VIEW
            final View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_listitem, parent, false);
            ret = new PortfolioItemViewHolder(view, scrollSync, itemWidthListener);
        } else if (viewType == 2) { // FOOTER_VIEW
            final View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_bottom_view, parent, false);
            ret = new BottomViewHolder(view);
        } else { // EMPTY_VIEW
            final View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_empty_view, parent, false);
            ret = new EmptyViewHolder(view);
        }
        return ret;
    }

    /**
     * config width depend on number of columns
     */
    public void setHeader(final View view, final int... widthAndColumn) {
        // Takes optional ints: the first sets fixWidth and the second columnCount, and any missing
        // value keeps the current one. For example, setHeader(v, 120) changes only fixWidth.
        if (widthAndColumn != null) {
            if (widthAndColumn.length > 0) {
                fixWidth = widthAndColumn[0];
            }
            if (widthAndColumn.length > 1) {
                columnCount = widthAndColumn[1];
            }
        }
        // Sizes the fixed header cell to fixWidth and attaches the header scroll to the shared
        // synchronizer before computeItemWidth measures paddings from it.
        CommonUtils.reSizeView(view.findViewById(R.id.fix_header), fixWidth, 0);
        CommonUtils.reSizeView(view.findViewById(R.id.gesture), 21, 11);
        headerScroll = view.findViewById(R.id.scroll_header);
        headerScroll.setScrollViewObserver(scrollSync);
        computeItemWidth();
    }

    /**
     * The scroll view's first child must be a ViewGroup, and each of its children gets itemWidth
     * as its width. When itemWidth is 0 or less, the widths are left as inflated.
     */
    protected void setItemWidth(final MyHScrollView scrollDisplay) {
        final ViewGroup vScrollDisplay = (ViewGroup) scrollDisplay.getChildAt(0);
        for (int i = 0; i < vScrollDisplay.getChildCount(); i++) {
            final View child = vScrollDisplay.getChildAt(i);
            if (itemWidth > 0) {
                child.getLayoutParams().width = itemWidth;
            }
        }
    }

    /**
     * Replaces the holdings and quotes together and redraws every row; both arguments must be
     * non-null. Unlike BalanceAdapter.setMap, nothing is posted here, so call it on the main
     * thread.
     */
    public void setList(final ArrayList<ClientPortfolioStruct> values, Map<String, Object> quotes) {
        this.items.clear();
        this.items.addAll(values);

        this.extraData.clear();
        this.extraData.putAll(quotes);

        notifyDataSetChanged();
    }

    /**
     * Read only when the empty row is bound. Setting it does not notify, so the new text appears
     * on the next bind.
     */
    public void setMsg(String msgEmpty) {
        this.msgEmpty = msgEmpty;
    }

    /**
     * Holds the views of one holding row; the adapter reaches them through the static accessors
     * below.
     */
    private static class PortfolioItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout codeNameLayout;
        private final TextView codeView;
        private final TextView nameView;
        private final TextView marketView;
        private final TextView stockOnHandView;
        private final TextView sellQueueView;
        private final TextView nominalView;
        private final TextView mktValueView;
        private final TextView marginView;
        private final TextView costView;
        private final TextView profitLossView;
        private final LinearLayout contentLayout;
        private final TextView suspendView;
        private final LinearLayout mthHighLowLayout;
        private final TextView finStatusView;
        private final MyHScrollView scrollField;
        private final TextView remindView;
        private final View tagView;
        private boolean layoutFinish;

        /**
         * Applies itemWidth to this row's scroll field at creation, so rows created before
         * setHeader keep their layout widths.
         */
        public PortfolioItemViewHolder(View itemView, final ScrollSynchronizer scrollSync, ItemWidthListener itemWidthListener) {
            super(itemView);
            codeNameLayout = itemView.findViewById(R.id.codename_ll);
            marketView = itemView.findViewById(R.id.pro_market);
            stockOnHandView = itemView.findViewById(R.id.pro_stockonhand);
            nominalView = itemView.findViewById(R.id.pro_nominal);
            contentLayout = itemView.findViewById(R.id.linearLayout);
            codeView = itemView.findViewById(R.id.pro_stock_code);
            this.nameView = itemView.findViewById(R.id.pro_stock_name);
            mktValueView = itemView.findViewById(R.id.pro_mkt_value);
            sellQueueView = itemView.findViewById(R.id.pro_sell_queue);
            marginView = itemView.findViewById(R.id.pro_MarginVal);
            costView = itemView.findViewById(R.id.pro_cost);
            profitLossView = itemView.findViewById(R.id.pro_profitLoss);
            mthHighLowLayout = itemView.findViewById(R.id.mth_high_low);
            remindView = itemView.findViewById(R.id.remind);
            suspendView = itemView.findViewById(R.id.suspend);
            finStatusView = itemView.findViewById(R.id.fin_status);
            scrollField = itemView.findViewById(R.id.scroll_field);
            tagView = itemView.findViewById(R.id.tag_view);
            itemWidthListener.onSetItemWidth(scrollField);

            // Gives the fixed code/name column the same fixWidth as the header's fixed cell.
            AuxiliaryUtil.reSizeView(codeNameLayout, itemWidthListener.getFixWidth(), 0);
            scrollField.setScrollViewObserver(scrollSync);
            // aligns the row with the current header scroll position once it is laid out
            scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // layoutFinish stops a second run if another layout pass fires before the
                    // listener is removed.
                    if (!isLayoutFinish()) {
                        setLayoutFinish(true);
                        getScrollField().scrollTo(scrollSync.getScrollX(), 0);
                        getScrollField().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        public boolean isLayoutFinish() {
            return layoutFinish;
        }

        public void setLayoutFinish(boolean layoutFinish) {
            this.layoutFinish = layoutFinish;
        }

        private static TextView getFinStatusView(PortfolioItemViewHolder h) {
            return h.finStatusView;
        }

        private static LinearLayout getContentLayout(PortfolioItemViewHolder h) {
            return h.contentLayout;
        }

        private static LinearLayout getMthHighLowLayout(PortfolioItemViewHolder h) {
            return h.mthHighLowLayout;
        }

        private static TextView getMarginView(PortfolioItemViewHolder h) {
            return h.marginView;
        }

        private static TextView getCostView(PortfolioItemViewHolder h) {
            return h.costView;
        }

        private static TextView getMarketView(PortfolioItemViewHolder h) {
            return h.marketView;
        }

        private static TextView getMktValueView(PortfolioItemViewHolder h) {
            return h.mktValueView;
        }

        private static TextView getNominalView(PortfolioItemViewHolder h) {
            return h.nominalView;
        }

        private static TextView getProfitLossView(PortfolioItemViewHolder h) {
            return h.profitLossView;
        }

        private static TextView getSellQueueView(PortfolioItemViewHolder h) {
            return h.sellQueueView;
        }

        private static TextView getCodeView(PortfolioItemViewHolder h) {
            return h.codeView;
        }

        private static TextView getNameView(PortfolioItemViewHolder h) {
            return h.nameView;
        }

        private static TextView getStockOnHandView(PortfolioItemViewHolder h) {
            return h.stockOnHandView;
        }

        private static TextView getRemindView(PortfolioItemViewHolder h) {
            return h.remindView;
        }

        private static TextView getSuspendView(PortfolioItemViewHolder h) {
            return h.suspendView;
        }

        private static View getTagView(PortfolioItemViewHolder h) {
            return h.tagView;
        }

        private MyHScrollView getScrollField() {
            return scrollField;
        }

        /**
         * Implemented by the adapter so the holder can read the fixed width and have the column
         * widths applied to its scroll field.
         */
        interface ItemWidthListener {
            int getFixWidth();

            void onSetItemWidth(MyHScrollView hscroll);
        }
    }

    /**
     * Footer row; nothing is bound to it, so it shows its layout as inflated.
     */
    private static class BottomViewHolder extends RecyclerView.ViewHolder {
        private final TextView remarkView;

        public BottomViewHolder(View itemView) {
            super(itemView);
            remarkView = itemView.findViewById(R.id.bottom_talrotia_remark);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        private final TextView emptyView;

        public EmptyViewHolder(final View itemView) {
            super(itemView);
            this.emptyView = itemView.findViewById(R.id.empty_view);
        }

        public void setText(String txt) {
            // Skips the message when findViewById found no empty_view child.
            if(emptyView != null) {
                emptyView.setText(txt);
            }
        }
    }

    /**
     * Stores the list reference itself, and it is read at click time, so later changes to that
     * list affect routing.
     */
    public void setPreIPOCodeList(final ArrayList<String> codeList) {
        this.preIPOCodeList = codeList;
    }
}
