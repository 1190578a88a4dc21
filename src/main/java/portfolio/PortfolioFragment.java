/*
 * Shows a trading account's summary figures and its holdings table, and keeps the holding values
 * current from live quotes. requestAccountInfo sends the account reply to updateAccountInfo, which
 * fills the currency rates, and the holdings reply to updatePortfolio, which parses and sorts the
 * rows. subscribeQuotes then splits the row codes into HK, SH/SZ and US lists and requests quotes
 * for each list. Each incoming quote goes through updateHoldingFromQuote, which recomputes the
 * matching rows and posts recalcTotals to redraw the totals. The row list, code lists and quote
 * map are touched from network, timer and quote threads, so the methods that change them
 * synchronize on the fragment.
 */
package portfolio;

import portfolio2.BalanceAdapter;
import portfolio.ui.PortfolioAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.trade.popup.ItemAdapter;
import app.trade.popup.MenuItem2;
import app.trade.popup.TradePopupDialog;
import app.trade.popup.TradePortfolioView;

import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.account.AccountStatusObject;
import com.dorravio.android.talrotia.animation.ExpandCollapseAnimation;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.portfolio.model.AccountInfo;
import com.dorravio.android.talrotia.us.UsMarketStatus;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.adapter.RecyclerViewLinearLayoutManager;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.google.android.material.appbar.AppBarLayout;

import app.quote2.QuoteData;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.network.ResultCallback;
import app.market.UsMarketStatusHelper;
import kotlin.jvm.functions.Function1;
import app.fennelix.StockListParser;
import app.fennelix.BsBondNominalDataUtil;
import app.phone.PhoneServiceDialog;
import app.disclaimer.DisclaimerDialogManager;
import app.notice.AccountStatusDialogs;
import fennelix.request.FenneLixRequests;
import logging.Logger2;
import app.core.AppFacade;
import app.core.StatusBarUtil;
import app.futures.cache.MarketDataCache;
import async.Threads;
import app.serverconfig.ServerConfig;
import app.quote.sort.RecordComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sort.SortHeaderFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

/**
 * Portfolio tab in the trade module.
 * <p>
 * Account summary values and holding rows are loaded through {@link #requestAccountInfo}.
 * Real-time cell updates run through the quote callback and {@link #updateHoldingFromQuote}; that path
 * does not re-fetch the holding list by itself.
 */
public class PortfolioFragment extends SortHeaderFragment {

    /**
     * Adapter bound to the holdings RecyclerView. onDestroyView nulls it, so refreshList and the
     * pre-IPO callback skip their adapter work once the view is gone.
     */
    public PortfolioAdapter portfolioAdapter;
    /**
     * Current holding rows. updatePortfolio clears this list or replaces it with a freshly parsed
     * one, quote updates edit its rows in place, and sortListByLocal reorders it. recalcTotals
     * iterates over a copy of it.
     */
    public ArrayList<ClientPortfolioStruct> portfolioList = new ArrayList<>();
    /**
     * Message that refreshList hands to the adapter. It is empty when rows exist, holds the
     * RTN00004 text for a successful reply with no rows, and otherwise holds the text mapped from
     * the return code.
     */
    public String errorMessage = "";
    /**
     * Static, so a holdings reply stored here outlives any one fragment instance. On the new API
     * server path requestAccountInfo consumes a non-empty value once and then resets it to empty,
     * so the next call goes to the network.
     */
    public static String pendingResponse = "";
    public RecyclerView recyclerView;

    public View rootView;

    // Account info views
    public TextView availCashView;
    /**
     * The summary views are written through setAmountText, which posts to the main looper, so
     * network callbacks can update them directly.
     */
    public TextView purchasingPowerView;
    public TextView usedLimitView;
    public TextView unclearedCashView;
    public TextView todayBalanceView;
    public TextView portfolioValueView;
    public TextView marketValueView;
    public TextView marginValueView;
    /**
     * Shows the US session label or "--". updateMarketStatusView returns early while this view is
     * null.
     */
    public TextView marketStatusView;
    /**
     * Holds the holdings count caption, for example the on-hand label followed by "(3)".
     */
    public TextView totalRecordView;
    public ImageView expandIcon;
    public LinearLayout expandLayout;
    /**
     * Per-currency cash list. updateAccountInfo hands it cashBalanceMap after it parses
     * cashPosition.
     */
    public BalanceAdapter balanceAdapter;
    /**
     * Number colour read from the theme in onCreateView. Every setAmountText call uses it, except
     * when a negative value calls for the warning colour.
     */
    public int infoNumberColor;
    /**
     * Set by showMoreDialog to the dialog it builds. dismissPopup clears it.
     */
    public TradePopupDialog moreDialog;

    /**
     * Account summary reused across refreshes. updateAccountInfo clears it before parsing, and
     * handleUI adds its cash balance to the market total.
     */
    public final AccountInfo accountInfo = new AccountInfo();
    /**
     * SH./SZ.-prefixed holding codes, requested through requestMultiquoteDL. subscribeQuotes
     * rebuilds the list, and updateHoldingFromQuote and isTrackedCode read it.
     */
    public final List<String> szShCodes = new ArrayList<>();
    /**
     * US holding codes in the form that parseHoldingJson rewrites them to. They are used for the
     * US quote requests, and removeRequest drops them from the SS subscriptions.
     */
    public final List<String> usCodes = new ArrayList<>();
    /**
     * Cash balances keyed by currency, in reply order. A repeated currency replaces the stored
     * value but keeps its first position, because a LinkedHashMap keeps insertion order when a key
     * is put again.
     */
    public final LinkedHashMap<String, AccountInfo.CurrencyAmount> cashBalanceMap = new LinkedHashMap<>();
    /**
     * Rates from currList, keyed by currency. A holding's values in that currency are multiplied
     * by the rate to get the WithCCY figures. A row whose currency has no entry keeps its
     * unconverted value as the WithCCY figure.
     */
    public final LinkedHashMap<String, AccountInfo.CurrencyAmount> currencyRateMap = new LinkedHashMap<>();

    /**
     * Last known US session. It is null until fetched or after a failed fetch, and it decides
     * which price field and which US quote request are used.
     */
    public UsMarketStatus usMarketStatus = null;
    /**
     * Main-looper handler that network and quote threads use to update views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static menu lists shared by every instance. buildMenus refills them in place, so
     * ItemAdapters built on these references see the new contents.
     */
    public static final ArrayList<MenuItem2> mainMenus = new ArrayList<>();
    public static final ArrayList<MenuItem2> tradeMenus = new ArrayList<>();
    public static final ArrayList<MenuItem2> cashMenus = new ArrayList<>();
    public static final ArrayList<MenuItem2> stockMenus = new ArrayList<>();
    public static final ArrayList<MenuItem2> chargeMenus = new ArrayList<>();
    public static final ArrayList<MenuItem2> accountMenus = new ArrayList<>();

    /**
     * Static, so the collapsed or expanded state of the summary card survives view recreation.
     * initViews collapses the card at start when the value is 0.
     */
    public static int expandState = 1; //1 : expand; 0: shrink
    /**
     * Set by toggleExpand and cleared when the icon rotation ends. Taps on the card are ignored in
     * the meantime, so the stored state and the animation stay in step.
     */
    public boolean isExpandAnimating = false;
    // auto refresh
    public Timer autoRefreshTimer;
    /**
     * startAutoRefresh creates the timer and task, and stopAutoRefresh cancels and clears them.
     * onPause cancels the timer but keeps the reference, and onResume uses that reference as the
     * sign to start again.
     */
    public TimerTask autoRefreshTask;
    /**
     * Daemon timer created by initSortTimer in onCreateView. startSortTimer schedules
     * sortTimerTask on it, so the timer must exist before any sort by a value column.
     */
    public Timer sortTimer;
    public TimerTask sortTimerTask;
    /**
     * Sums of the WithCCY margin and market values over all rows. recalcTotals rebuilds them from
     * zero and handleUI shows them.
     */
    public double totalMarginValue;
    public double totalMarketValue;

    /**
     * One QuoteData per trimmed holding code, rebuilt by subscribeQuotes. updateHoldingFromQuote
     * fills it from quote fields, and refreshList passes it to the adapter together with the rows.
     */
    public final Map<String, Object> quoteDataMap = new HashMap<>();

    /**
     * Receives the replies to the DL, RT and US quote requests that this fragment sends.
     */
    public final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(final QuoteQueue quoteQueue) {
            // An empty batch is dropped. Otherwise a new thread applies each quote and then sorts
            // once, which keeps the value calculations and the sort off the caller's thread. The
            // synchronized methods serialise this thread against the other updates.
            if (quoteQueue.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                            updateHoldingFromQuote(quoteStruct);
                        }
                        // Sorting after the whole batch, rather than after each quote, gives one
                        // reorder and one 100003 message per batch.
                        sortListByLocal();
                    }
                }.start();
            }
        }

        @Override
        public void handleTime(String[] times) {
            // Not used in this implementation
        }

        @Override
        public void errorResponse() {
            // Not used in this implementation
        }
    };

    /**
     * Cancels the task and the timer and clears both references, so a later startAutoRefresh
     * starts from nothing. It does nothing when both are already null.
     */
    private void stopAutoRefresh() {
        Logger2.i("autoRefresh destroyAutoRefreshTimer");
        if (autoRefreshTask != null) {
            autoRefreshTask.cancel();
            autoRefreshTask = null;
        }
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            autoRefreshTimer.purge();
            autoRefreshTimer = null;
        }
    }

    /**
     * Replaces the sort timer. The pending task is cancelled first, then the old timer's thread is
     * stopped and a new timer is created on a daemon thread.
     */
    private void initSortTimer() {
        cancelSortTimer();
        if (sortTimer != null) sortTimer.cancel();
        sortTimer = new Timer(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_portfolio, container, false);
        // White is used when the theme lacks the attribute.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_info_number});
        // The colour is read from the theme of CommonUtils.currentActivity, not from the
        // inflater's context. recycle returns the TypedArray after the single read.
        infoNumberColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        // initSortTimer must run before startSortTimer is first reached from requestMultiquoteRT
        // or sendSortRequest. Otherwise sortTimer.schedule would throw a NullPointerException.
        initViews(inflater.getContext());
        initSortTimer();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With codes and quoteDataMap cleared, a late quote finds no QuoteData to fill until
        // subscribeQuotes runs again.
        codes.clear();
        quoteDataMap.clear();
        // Clearing the view references makes refreshList and the pre-IPO callback skip their
        // adapter work after the view is destroyed.
        recyclerView = null;
        portfolioAdapter = null;
        clearListenerForTitle(rootView);
        // The current sort field and order are saved into the static header settings. initViews
        // passes these settings to findTitleAndSetClick when the view is rebuilt, so the chosen
        // sort carries over.
        MY_ORDER_NAME = currentField;
        ASC_CODE = currentOrder;
        dismissPopup();
        // Only the pending sort task is cancelled here. initSortTimer replaces sortTimer itself on
        // the next onCreateView.
        cancelSortTimer();
    }

    private void initViews(Context context) {
        // Every lookup below needs the inflated layout.
        if (rootView == null) return;
        TextView tvDisclaimerRemark = rootView.findViewById(R.id.dl_remark);
        marketStatusView = rootView.findViewById(R.id.tv_market_status);

        // Account number display
        TextView accNoView = rootView.findViewById(R.id.acc_no);
        accNoView.setText(AppFacade.getAccountId());
        // Header sort titles
        findTitleAndSetClick(2, rootView, SortHeaderFragment.MY_ORDER_NAME, SortHeaderFragment.ASC_CODE);
        // Pull-to-refresh
        swipe = rootView.findViewById(R.id.refresh_layout);
        // A pull sets isRefreshing, so the later 100003 message calls completeRefresh and ends the
        // pull-to-refresh.
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            performRequest(SettingLibHelper.updateType == 1);
        });

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        // Pull-to-refresh is enabled only while the app bar is fully expanded, at offset 0. Any
        // upward scroll gives a negative offset and disables it, so the drag scrolls the content
        // instead.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> swipe.setEnabled(verticalOffset >= 0));

        // Holding list
        View header = rootView.findViewById(R.id.header);
        recyclerView = rootView.findViewById(R.id.listView);
        portfolioAdapter = new PortfolioAdapter(context, recyclerView);
        // Stable ids let RecyclerView keep row views across setList calls. This requires the
        // adapter to return a distinct id per row.
        portfolioAdapter.setHasStableIds(true);
        portfolioAdapter.setHeader(header);
        recyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(portfolioAdapter);

        // Account info card views
        expandIcon = rootView.findViewById(R.id.btn_portfolio_expand);
        LinearLayout layoutExpand = rootView.findViewById(R.id.ll_info);
        expandLayout = rootView.findViewById(R.id.ll_expand);
        // The card layout starts expanded, so only a saved collapsed state needs an animation
        // here.
        if (PortfolioFragment.expandState == 0) {
            toggleExpand(PortfolioFragment.expandState); // init at first
        }
        // Each tap switches between 0 and 1 and stores the new value in the static field.
        layoutExpand.setOnClickListener(v -> {
            if (!isExpandAnimating) {
                if (PortfolioFragment.expandState == 0) {
                    toggleExpand(1);
                    PortfolioFragment.expandState = 1;
                } else {
                    toggleExpand(0);
                    PortfolioFragment.expandState = 0;
                }
            }
        });

        portfolioValueView = rootView.findViewById(R.id.value_portfolio);
        marketValueView = rootView.findViewById(R.id.value_mkt_value);
        availCashView = rootView.findViewById(R.id.value_availCash);
        purchasingPowerView = rootView.findViewById(R.id.value_availPurchase);
        marginValueView = rootView.findViewById(R.id.value_margin_value);
        usedLimitView = rootView.findViewById(R.id.value_usedLimit);
        unclearedCashView = rootView.findViewById(R.id.value_unclearedCash);
        todayBalanceView = rootView.findViewById(R.id.value_todayBal);
        totalRecordView = rootView.findViewById(R.id.totalRecord);
        MyListView balanceListView = rootView.findViewById(R.id.balance_list);
        // BalanceAdapter gets the theme number colour that onCreateView read.
        balanceAdapter = new BalanceAdapter(context, infoNumberColor);
        balanceListView.setAdapter(balanceAdapter);

        // Menu grid
        MyGridView gridView = rootView.findViewById(R.id.gridview);
        // The menus are rebuilt before the grid adapter is created, so the grid shows the lists
        // for the current server type.
        buildMenus(LoginUtil.isGameServer());
        ItemAdapter tileAdapter = new ItemAdapter(CommonUtils.currentActivity, mainMenus);
        gridView.setAdapter(tileAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The bounds check covers a click that arrives after the static list was refilled with
            // fewer items.
            if (mainMenus.size() > position) {
                MenuItem2 item = mainMenus.get(position);
                // On the game server a disabled tile returns here. onMenuItemClicked also returns
                // early for any disabled item.
                if (LoginUtil.isGameServer() && item.isDisabled()) {
                    return;
                }
                onMenuItemClicked(item);
            }
        });

        // Disclaimer remark text
        tvDisclaimerRemark.setText(AuxiliaryUtil.getString(
                (ConfigurationUtils.isUSQuoteTypeSs() || ConfigurationUtils.isUSQuoteTypeRT()) ?
                        R.string.com_talrotia_remark_HKUS_RT : R.string.com_talrotia_remark_HK_RT_US_DL
        ));
    }

    /**
     * Animates the summary card over 300 ms, collapsing it for state 0 and expanding it for state
     * 1, and rotates the arrow to match. Collapsing rotates from 0 to 180 degrees and expanding
     * from −180 to 0, so the arrow rests at 180 when collapsed and at 0 when expanded. The
     * rotation's end listener clears isExpandAnimating. Both animations last 300 ms.
     */
    public final void toggleExpand(int state) {
        isExpandAnimating = true;
        Animation animation = new ExpandCollapseAnimation(expandLayout, state);
        animation.setDuration(300);
        expandLayout.startAnimation(animation);
        ObjectAnimator rotate;
        if (state == 0) {
            rotate = ObjectAnimator.ofFloat(expandIcon, "rotation", 0f, 180f).setDuration(300);
        } else {
            rotate = ObjectAnimator.ofFloat(expandIcon, "rotation", -180f, 0f).setDuration(300);
        }
        rotate.start();
        // The listener is added after start, but ObjectAnimator reports the end on a later frame,
        // so the listener still fires.
        rotate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isExpandAnimating = false;
            }
        });
    }

    /**
     * Recomputes both totals from a copy of portfolioList, so a concurrent reassignment or sort of
     * the field does not disturb the loop. A row with a missing or unparseable value adds 0. For
     * example, rows with WithCCY market values 1600 and 400 give totalMarketValue 2000. It then
     * calls handleUI, which touches the adapter. updatePortfolio and updateHoldingFromQuote post
     * this method to the main thread.
     */
    public final synchronized void recalcTotals() {
        ArrayList<ClientPortfolioStruct> snapshot = new ArrayList<>(portfolioList);
        totalMarginValue = 0.0;
        totalMarketValue = 0.0;
        for (ClientPortfolioStruct item : snapshot) {
            totalMarketValue += TradeUtil.parseDouble(item.getMktValueWithCCY(), 0.0);
            totalMarginValue += TradeUtil.parseDouble(item.getMarginValueWithCCY(), 0.0);
        }
        handleUI(null);
    }

    /**
     * Cancels only the pending task. sortTimer keeps running and can accept a new task.
     */
    public final void cancelSortTimer() {
        if (sortTimerTask != null) {
            sortTimerTask.cancel();
            sortTimerTask = null;
        }
    }

    /**
     * Parses holding rows from a delimited response; each row spans 15 fields.
     */
    public final ArrayList<ClientPortfolioStruct> parseHoldingRows(String[] portfolioList, int totalRecord) {
        // Reads the delimited form. Field 0 is the return code and field 1 the row count, so rows
        // start at index 2 and each row takes 15 fields. For a row at offset c it reads c (record
        // index), c+1 (code), c+2 (name), c+3 (quantity), c+8 (average price), c+11 (market value)
        // and c+12 (profit/loss). For example, the second row starts at 17, so its code is field
        // 18 and its market value field 28. The array must hold at least 2 + 15 × totalRecord
        // fields.
        ArrayList<ClientPortfolioStruct> portfolio = new ArrayList<>();
        if (totalRecord > 0) {
            int counter = 2;
            for (int i = 0; i < totalRecord; i++) {
                ClientPortfolioStruct item = new ClientPortfolioStruct();
                item.setRecordIndex(TradeUtil.parseToInt(portfolioList[counter], 0));
                item.setStockCode(portfolioList[counter + 1]);
                String name = portfolioList[counter + 2];
                // An empty name leaves the row's default name unchanged.
                if (!TextUtils.isEmpty(name)) {
                    item.setStockName(name);
                }
                item.setStockOnHand(TradeUtil.getFormattedQty(TradeUtil.parseToInt(portfolioList[counter + 3], 0)));
                item.setAvgPrice(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(portfolioList[counter + 8], 0.0)));
                item.setMktValue(TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble(portfolioList[counter + 11], 0.0)));
                item.setProfitLoss(TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble(portfolioList[counter + 12], 0.0)));
                portfolio.add(item);
                counter += 15;
            }
        }
        return portfolio;
    }

    /**
     * Builds one row per entry of portfolioHoldingList, in reply order, and stores its values as
     * formatted display strings. Converted values use currencyRateMap, so updateAccountInfo must
     * parse currList first for the conversion to apply. Missing currency, stock currency and DTDC
     * fields become empty strings.
     */
    public final ArrayList<ClientPortfolioStruct> parseHoldingJson(String response,boolean isHkSS) {
        ArrayList<ClientPortfolioStruct> portfolio = new ArrayList<>();
        ArrayList<HashMap<String, String>> portfolioList = TradeUtil.getJSONContect(response, "portfolioHoldingList");
        for (int i = 0; i < portfolioList.size(); i++) {
            HashMap<String, String> rawMap = portfolioList.get(i);
            ClientPortfolioStruct portfolioStruct = new ClientPortfolioStruct();
            if (rawMap.containsKey("recordIndex")) {
                portfolioStruct.setRecordIndex(TradeUtil.parseToInt(rawMap.get("recordIndex"), 0));
            }
            if (rawMap.containsKey("stockCode")) {
                String exchangeCode = rawMap.get("exchangeCode");
                String stockCode = rawMap.get("stockCode");
                // A-share codes get the SH./SZ. prefix that subscribeQuotes and isTrackedCode test
                // for. For example, code "1234" on SH-A becomes "SH.1234".
                if ("SH-A".equals(exchangeCode)) {
                    stockCode = "SH." + stockCode;
                }
                if ("SZ-A".equals(exchangeCode)) {
                    stockCode = "SZ." + stockCode;
                }
                if("US".equals(exchangeCode)) {
                    // The raw US code is kept in stockUSCode. stockCode is first replaced through
                    // BSWebAPI.nonIbToIbCodeMap when a mapping exists, then passed through getUSMSCode, and
                    // quotes are matched against that final form.
                    portfolioStruct.setStockUSCode(stockCode);
                    if(BSWebAPI.nonIbToIbCodeMap!=null && BSWebAPI.nonIbToIbCodeMap.containsKey(stockCode)) {
                        stockCode=BSWebAPI.nonIbToIbCodeMap.get(stockCode);
                    }
                    stockCode = MarketDataCache.getUSMSCode(stockCode);
                }
                portfolioStruct.setStockCode(stockCode);
            }
            if (rawMap.containsKey("stockName")) {
                portfolioStruct.setStockName(rawMap.get("stockName"));
            }
            if (rawMap.containsKey("stockOnHand")) {
                portfolioStruct.setStockOnHand(TradeUtil.getFormattedQty(TradeUtil.parseToInt(rawMap.get("stockOnHand"), 0)));
            }
            if (rawMap.containsKey("queuedQty")) {
                portfolioStruct.setQueuedQty(TradeUtil.getFormattedQty(TradeUtil.parseDouble(rawMap.get("queuedQty"), 0.0)));
            }
            if (rawMap.containsKey("avgPrice")) {
                portfolioStruct.setAvgPrice(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(rawMap.get("avgPrice"), 0.0)));
            }
            if (rawMap.containsKey("loanPercent")) {
                portfolioStruct.setLoanPercent(rawMap.get("loanPercent"));
            }
            if (rawMap.containsKey("avg_cost")) {
                portfolioStruct.setAvgCost(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(rawMap.get("avg_cost"), 0.0)));
            }
            if(rawMap.containsKey("currency")) {
                portfolioStruct.setCurrency(rawMap.get("currency"));
            }else{
                portfolioStruct.setCurrency("");
            }
            if(rawMap.containsKey("stockCcy")) {
                portfolioStruct.setStockCurrency(rawMap.get("stockCcy"));
            }else{
                portfolioStruct.setStockCurrency("");
            }
            if(rawMap.containsKey("dtdcStockCode")) {
                portfolioStruct.setDtdcStockCode(rawMap.get("dtdcStockCode"));
            }else{
                portfolioStruct.setDtdcStockCode("");
            }
            if(rawMap.containsKey("dtdcStockOnHand")) {
                portfolioStruct.setDtdcStockOnHand(rawMap.get("dtdcStockOnHand"));
            }else{
                portfolioStruct.setDtdcStockOnHand("");
            }
            // The values below need a non-empty exchange code. A row without one gets no nominal,
            // market, margin or profit figures here.
            if (rawMap.containsKey("exchangeCode") && !TextUtils.isEmpty(rawMap.get("exchangeCode"))) {
                String exchangeCode = rawMap.get("exchangeCode");
                portfolioStruct.setExchangeCode(exchangeCode);
                // For a blocked bond code, the default nominal from BsBondNominalDataUtil,
                // formatted to 3 decimals, is used as the price. The row then gets the same set of
                // values that a live quote would give. Example: nominal 12.5, 1,000 on hand, rate
                // 0.128, loan 40 and average cost 10 give market 12500, converted 1600, margin
                // 5000, converted margin 640 and profit 2500.
                if (BsBondNominalDataUtil.isBondStockCodeBlocked(exchangeCode, portfolioStruct.getStockCode())) {
                    String nominal = StringUtil.formatStockNominal(BsBondNominalDataUtil.getDefaultNominalBlocked(portfolioStruct.getExchangeCode(), portfolioStruct.getStockCode()),3);
                    if (!TextUtils.isEmpty(nominal)) {
                        double mktValue = TradeUtil.parseDouble(nominal, 0) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",",""), 0);
                        double convertedMktValue = mktValue;
                        if(currencyRateMap.get(portfolioStruct.getCurrency())!=null){
                            convertedMktValue =mktValue*(TradeUtil.parseDouble(currencyRateMap.get(portfolioStruct.getCurrency()).getRate(), 1));
                        }
                        // Margin value is loanPercent percent of the market value, and the
                        // converted margin is the same percent of the converted market value.
                        // Profit/loss is not multiplied by the rate.
                        double marginValue = mktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;
                        double marginValuewithCcy = convertedMktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;

                        portfolioStruct.setNominal(nominal);
                        portfolioStruct.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
                        portfolioStruct.setMktValueWithCCY(StringUtil.formatStockNominal(convertedMktValue, 3));
                        portfolioStruct.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
                        portfolioStruct.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValuewithCcy, 3));
                        double profitLoss = (TradeUtil.parseDouble(nominal, 0) - TradeUtil.parseDouble(portfolioStruct.getAvgCost(), 0)) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                        portfolioStruct.setProfitLoss(StringUtil.formatStockNominal(profitLoss, 3));
                    }
                }

                // For non-US exchanges in the global list, the reply's prevClose is used as the
                // price, so the row shows values before any quote arrives. This block runs after
                // the bond block, so when both apply, the prevClose figures are the ones kept.
                if (!"US".equals(exchangeCode) && LoginUtil.getGlobalExchangeCodeList().contains(exchangeCode) && rawMap.containsKey("prevClose")) {
                    String prevNominal = rawMap.get("prevClose");
                    if (!StringUtil.isEmpty(prevNominal)){
                        String finalNominal = StringUtil.formatStockNominal(prevNominal, 3);
                        double mktValue = TradeUtil.parseDouble(finalNominal, 0) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                        double convertedMktValue = mktValue;
                        if (currencyRateMap.get(portfolioStruct.getCurrency()) != null) {
                            convertedMktValue = mktValue * (TradeUtil.parseDouble(currencyRateMap.get(portfolioStruct.getCurrency()).getRate(), 1));
                        }
                        double marginValue = mktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;
                        double marginValuewithCcy = convertedMktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;

                        portfolioStruct.setNominal(finalNominal);
                        portfolioStruct.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
                        portfolioStruct.setMktValueWithCCY(StringUtil.formatStockNominal(convertedMktValue, 3));
                        portfolioStruct.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
                        portfolioStruct.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValuewithCcy, 3));
                        double profitLoss = (TradeUtil.parseDouble(finalNominal, 0) - TradeUtil.parseDouble(portfolioStruct.getAvgCost(), 0)) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                        portfolioStruct.setProfitLoss(StringUtil.formatStockNominal(profitLoss, 3));
                    }
                }
            }
            portfolio.add(portfolioStruct);
        }
        return portfolio;
    }

    /**
     * Rebuilds the subscriptions from portfolioList. updatePortfolio passes its isShowContent as
     * needFullReconfig. When it is true, the existing SS subscriptions are removed before the
     * lists are cleared, because removal needs the old codes. Each row's trimmed code gets a fresh
     * QuoteData and goes into the lists its prefix and exchange match: SH./SZ. into szShCodes,
     * HKEX or PRE-IPO into codes, and US into usCodes. The contains checks keep duplicates out of
     * each list.
     */
    public final synchronized void subscribeQuotes(boolean needFullReconfig) {
        // When requested, drop the existing SS subscriptions before re-subscribing
        if (needFullReconfig && !codes.isEmpty() && ConfigurationUtils.isHkQuoteTypeSs()) {
            QuoteRequests.removeSSMultiquote(codes);
        }
        if (needFullReconfig && !usCodes.isEmpty() && ConfigurationUtils.isUSQuoteTypeSs()) {
            QuoteRequests.removeSSUSMultiquote(usCodes);
        }
        codes.clear();
        szShCodes.clear();
        usCodes.clear();
        quoteDataMap.clear();
        // Extract quote data from portfolio holdings
        try {
            for (ClientPortfolioStruct portfolioStruct : portfolioList) {
                try {
                    String stockCode = portfolioStruct.getStockCode();
                    String exchangeCode = portfolioStruct.getExchangeCode();
                    stockCode = TradeUtil.trimStockCode(stockCode);
                    // Collect quote data for each holding
                    QuoteData quoteData = new QuoteData(stockCode);
                    quoteDataMap.put(stockCode, quoteData);
                    if (stockCode.startsWith("SZ.") || stockCode.startsWith("SH.")) {
                        if (!szShCodes.contains(stockCode))
                            szShCodes.add(stockCode);
                    }
                    if (exchangeCode.equals("HKEX") || exchangeCode.equals("PRE-IPO")) {
                        if (!codes.contains(stockCode))
                            codes.add(stockCode);
                    }
                    if (exchangeCode.equals("US")) {
                        if (!usCodes.contains(stockCode))
                            usCodes.add(stockCode);
                    }
                } catch (Exception e) {
                    Logger2.w(e, "dividing codeList failed");
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "getNameAndNor failed");
        }
        // Subscribe to market data
        requestMultiquoteRT(codes);
        requestMultiquoteDL(szShCodes);
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            QuoteRequests.requestUSTradeStatus();
        } else {
            fetchMarketStatus(status -> {
                usMarketStatus = status;
                UsMarketStatusHelper.setUsMarketStatus(usMarketStatus);
                updateMarketStatusView(usMarketStatus);
                requestUsQuotes(usMarketStatus, usCodes);
                return Unit.INSTANCE;
            });
        }
        // With nothing subscribed, no quote will trigger recalcTotals, so the totals and the list
        // are redrawn here.
        if (codes.isEmpty() && szShCodes.isEmpty() && usCodes.isEmpty()) {
            recalcTotals();
        }
    }

    /**
     * Refills each static list in place for the given server type. All instances share these
     * lists, so a rebuild changes what every adapter built on them reads.
     */
    public final void buildMenus(boolean isGameServer) {
        mainMenus.clear();
        mainMenus.addAll(MenuItem2.getMainMenus(isGameServer));
        tradeMenus.clear();
        tradeMenus.addAll(MenuItem2.getSubTradeMenus(isGameServer));
        stockMenus.clear();
        stockMenus.addAll(MenuItem2.getSubStockMenus(isGameServer));
        cashMenus.clear();
        cashMenus.addAll(MenuItem2.getSubCashMenus(isGameServer));
        chargeMenus.clear();
        chargeMenus.addAll(MenuItem2.getSubChargeMenus(isGameServer));
        accountMenus.clear();
        accountMenus.addAll(MenuItem2.getSubAccountMenus(isGameServer));
    }

    /**
     * A disabled item does nothing. Each account menu type opens a common screen with its landing
     * title and a fixed screen number. MenuAll opens the more dialog. Place-order, history and
     * EIPO first close that dialog and then switch the main menu.
     */
    public final void onMenuItemClicked(MenuItem2 item) {
        if (item.isDisabled()) {
            return;
        }
        if (item instanceof MenuItem2.MenuDeposit) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 100610);
        }else if (item instanceof MenuItem2.MenuEDDA) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 21002);
        }else if (item instanceof MenuItem2.MenuWithdrawal) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10062);
        } else if (item instanceof MenuItem2.MenuTransfer) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 100620);
        } else if (item instanceof MenuItem2.MenuCashHistory) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10065);
        } else if (item instanceof MenuItem2.MenuStockIn) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10081);
        } else if (item instanceof MenuItem2.MenuStockOut) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10082);
        } else if (item instanceof MenuItem2.MenuStockHistory) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10083);
        } else if (item instanceof MenuItem2.MenuStockOptChange) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10084);
        } else if (item instanceof MenuItem2.MenuMainAccountOverview || item instanceof MenuItem2.MenuAccountOverview) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10139);
        } else if (item instanceof MenuItem2.MenuMargin) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 1005);
        } else if (item instanceof MenuItem2.MenuCommissionCalculation) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 1014);
        } else if (item instanceof MenuItem2.MenuReward) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 101415);
        } else if (item instanceof MenuItem2.MenuPromotion) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 100240);
        } else if (item instanceof MenuItem2.MenuCommissionCharges) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 100241);
        } else if (item instanceof MenuItem2.MenuStatement) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10121);
        } else if (item instanceof MenuItem2.MenuEIPOHistory) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 3001);
        } else if (item instanceof MenuItem2.MenuFragmentedStock) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 2008);
        } else if (item instanceof MenuItem2.MenuWinLoss) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 2009);
        } else if (item instanceof MenuItem2.MenuAccountOpen) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 101311);
        } else if (item instanceof MenuItem2.MenuAccountEdit) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10133);
        } else if (item instanceof MenuItem2.MenuAccountDividend) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10132);
        } else if (item instanceof MenuItem2.MenuAccountOnlineQuoteRegistration) {
            StockViewHelper.startCommonActWithTitle(item.getLandingTitleRes(), 10140);
        } else if (item instanceof MenuItem2.MenuAll) {
            // The dialog needs a live activity context, so without one the tap is ignored.
            if (CommonUtils.currentActivity != null) {
                showMoreDialog(CommonUtils.currentActivity);
            }
        } else if (item instanceof MenuItem2.MenuPlaceOrder) {
            dismissPopup();
            CommonUtils.mainFragment.changeMenu(0);
        } else if (item instanceof MenuItem2.MenuHistory) {
            dismissPopup();
            CommonUtils.mainFragment.changeMenu(3);
        } else if (item instanceof MenuItem2.MenuEIPO) {
            dismissPopup();
            CommonUtils.indexG = 0;
            AppFacade.setmJumpPosition(2);
            ModuleManager.changeMainMenu(5);
        }
    }

    /**
     * Builds a new dialog on each call and replaces the reference in moreDialog. It wires one
     * adapter per static sub-menu list. Each click handler first checks the position against the
     * list size and then calls onMenuItemClicked, so disabled items are ignored there too.
     */
    public final void showMoreDialog(Context context) {
        moreDialog = new TradePopupDialog(context);
        moreDialog.setTradePortfolioMoreViewActionListener(new TradePortfolioView.MoreViewActionListener() {
            @Override
            public void onBackPressed() {
                dismissPopup();
            }

            @Override
            public void onPhoneServiceClicked() {
                PhoneServiceDialog.showPhoneServiceDialog(context);
            }

            @Override
            public void onOnlineServiceClicked() {
                PhoneServiceDialog.startOnlineService();
            }
        });
        moreDialog.setTradeAdapter(new ItemAdapter(context, tradeMenus), (parent, view, position, id) -> {
            if (tradeMenus.size() <= position) return;
            onMenuItemClicked(tradeMenus.get(position));
        });
        moreDialog.setCashAdapter(new ItemAdapter(context, cashMenus), (parent, view, position, id) -> {
            if (cashMenus.size() <= position) return;
            onMenuItemClicked(cashMenus.get(position));
        });
        moreDialog.setStockAdapter(new ItemAdapter(context, stockMenus), (parent, view, position, id) -> {
            if (stockMenus.size() <= position) return;
            onMenuItemClicked(stockMenus.get(position));
        });
        moreDialog.setChargeAdapter(new ItemAdapter(context, chargeMenus), (parent, view, position, id) -> {
            if (chargeMenus.size() <= position) return;
            onMenuItemClicked(chargeMenus.get(position));
        });
        moreDialog.setAccountAdapter(new ItemAdapter(context, accountMenus), (parent, view, position, id) -> {
            if (accountMenus.size() <= position) return;
            onMenuItemClicked(accountMenus.get(position));
        });
        // The dialog colour is applied before show.
        StatusBarUtil.setDialogColor(moreDialog);
        moreDialog.show();
    }

    /**
     * Does nothing unless the server config enables trade auto refresh. Any existing timer is
     * stopped first, so only one task runs. The first request fires one interval after start and
     * then every interval; for example, 30000 ms gives requests at 30 s, 60 s and so on. The task
     * checks isAdded, so a detached fragment sends nothing, and it calls sendRequest(true) on the
     * timer's thread.
     */
    private void startAutoRefresh() {
        if (ServerConfig.isEnableTradeAutoRefresh()) {
            long millis = ServerConfig.getAutoRefreshIntervalForTradeInMillisecond();

            stopAutoRefresh();

            Logger2.i("autoRefresh startAutoRefresh with %s ms", millis);

            autoRefreshTimer = new Timer(true);
            autoRefreshTask = new TimerTask() {
                @Override
                public void run() {
                    if (isAdded()) {
                        sendRequest(true);
                    }
                }
            };

            autoRefreshTimer.schedule(autoRefreshTask, millis, millis);
        }
    }

    /**
     * Sends DL quote requests in blocks of at most 50 codes, where blockCount is the index of the
     * last block. For example, 120 codes give (120 − 1) / 50 = 2, so the blocks cover 0–50, 50–100
     * and 100–120. Exactly 50 codes give a single block, and an empty list sends nothing.
     */
    public final void requestMultiquoteDL(List<String> szSHCodeList) {
        if (!szSHCodeList.isEmpty()) {
            int blockCount = (szSHCodeList.size() - 1) / 50;
            for (int i = 0; i <= blockCount; i++) {
                int endIdx;
                if (i == blockCount) {
                    endIdx = szSHCodeList.size();
                } else {
                    endIdx = (i + 1) * 50;
                }
                DataRequests.requestMultiquoteDL(quoteCallback, QuoteUtils.convertToString(szSHCodeList.subList(i * 50, endIdx)));
            }
        }
    }

    /**
     * In HK SS mode all codes go into one subscription. If the list is sorted by market value,
     * margin or nominal, a repeating sort is also started, because those columns change with
     * quotes. Otherwise the codes are sent as RT requests in blocks of 50, split the same way as
     * in requestMultiquoteDL.
     */
    public final void requestMultiquoteRT(List<String> codeList) {
        if (!codeList.isEmpty()) {
            if(ConfigurationUtils.isHkQuoteTypeSs()){
                QuoteRequests.requestSSMultiquote(codeList);
                if(currentViewId == R.id.marginVal ||currentViewId == R.id.marketvalue||currentViewId == R.id.nominal){
                    startSortTimer(true);
                }
            }else {
                int blockCount = (codeList.size() - 1) / 50;
                for (int i = 0; i <= blockCount; i++) {
                    int endIdx;
                    if (i == blockCount) {
                        endIdx = codeList.size();
                    } else {
                        endIdx = (i + 1) * 50;
                    }
                    DataRequests.requestMultiquoteRT(quoteCallback, QuoteUtils.convertToString(codeList.subList(i * 50, endIdx)));
                }
            }
        }
    }

    /**
     * Loads the pre-IPO list and hands the adapter the bare codes; for example, key "PRE-IPO:1234"
     * becomes "1234". An empty map returns before touching the adapter, so the earlier list stays.
     * Failures are ignored, and a null adapter skips the update.
     */
    public final void requestPreIpoList(Context context) {
        FenneLixRequests.requestBSPreIPOList(context, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> preIPOList = new ArrayList<>();
                Map<?, ?> stockListMap = StockListParser.parseBSPreIPOList(response);
                if (stockListMap.isEmpty())
                    return;
                try {
                    for (Map.Entry<?, ?> entry : stockListMap.entrySet()) {
                        String key = (String) entry.getKey();
                        key = key.replace("PRE-IPO:", "");
                        preIPOList.add(key);
                    }
                    if (portfolioAdapter != null)
                        portfolioAdapter.setPreIPOCodeList(preIPOList);
                } catch (Exception e) {
                    Logger2.w(e, "requestPreIPOList parse failed");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Chooses the US request by session. In SS mode with a known regular-session status, one SS
     * subscription is used. Otherwise the codes are sent in blocks of 50: pre-market and
     * post-market statuses use their own requests, and a regular session or a null status uses the
     * plain US multiquote. So a failed status fetch still gets regular quotes.
     */
    public final void requestUsQuotes(UsMarketStatus status, List<String> usCodeList) {
        if (!usCodeList.isEmpty()) {
            if (ConfigurationUtils.isUSQuoteTypeSs() && status != null && !status.isPreMarket() && !status.isPostMarket()) {
                QuoteRequests.requestSSUSMultiquote(usCodeList);
                return;
            }
            int blockCount = (usCodeList.size() - 1) / 50;
            if (status != null && status.isPreMarket()) {
                for (int i = 0; i <= blockCount; i++) {
                    int endIdx;
                    if (i == blockCount) {
                        endIdx = usCodeList.size();
                    } else {
                        endIdx = (i + 1) * 50;
                    }
                    DataRequests.requestQuoteUsStockPreMarket(quoteCallback, QuoteUtils.convertToString(usCodeList.subList(i * 50, endIdx)));
                }
            }else if (status != null && status.isPostMarket()) {
                for (int i = 0; i <= blockCount; i++) {
                    int endIdx;
                    if (i == blockCount) {
                        endIdx = usCodeList.size();
                    } else {
                        endIdx = (i + 1) * 50;
                    }
                    DataRequests.requestQuoteUsStockPostMarket(quoteCallback, QuoteUtils.convertToString(usCodeList.subList(i * 50, endIdx)));
                }
            } else {
                for (int i = 0; i <= blockCount; i++) {
                    int endIdx;
                    if (i == blockCount) {
                        endIdx = usCodeList.size();
                    } else {
                        endIdx = (i + 1) * 50;
                    }
                    DataRequests.requestUSMultiquote(quoteCallback, QuoteUtils.convertToString(usCodeList.subList(i * 50, endIdx)));
                }
            }
        }
    }

    /**
     * Adapts the helper's callback to a Kotlin function. Errors are reported as null, so the
     * caller handles success and failure in one callback.
     */
    public final void fetchMarketStatus(Function1<UsMarketStatus, Unit> callback) {
        UsMarketStatusHelper.sendTradeStatusSpecific(new UsMarketStatusHelper.MarketStatusCallback() {
            @Override
            public void onSuccess(UsMarketStatus status) {
                callback.invoke(status);
            }
            @Override
            public void onError() {
                callback.invoke(null);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Network requests
    // -------------------------------------------------------------------------

    /**
     * Loads the account summary and the holdings.
     *
     * <ul>
     *   <li><strong>{@code ServerConfig.isSupportNewAPIServer()}</strong>:
     *       a non-empty {@code pendingResponse} is consumed; otherwise
     *       {@link TradeAPIKT.TradeQuery#portfolio} is requested. The response is passed to both
     *       {@link #updateAccountInfo} and {@link #updatePortfolio}.</li>
     *   <li><strong>Otherwise</strong>:
     *       {@link TradeAPIKT.TradeQuery#accountInfo} is requested, and
     *       {@link #updateAccountInfo} then calls {@link #requestHoldingList}.</li>
     * </ul>
     */
    public final void requestAccountInfo(final boolean isShowContent) {
        // updateAccountInfo runs before updatePortfolio because it refills currencyRateMap, which
        // the holding parse needs for converted values.
        if (ServerConfig.isSupportNewAPIServer()) {
            if (!TextUtils.isEmpty(pendingResponse)) {
                updateAccountInfo(pendingResponse, isShowContent);
                updatePortfolio(pendingResponse, isShowContent);
                // Cleared after use, so a stored reply is applied only once.
                pendingResponse = "";
            } else {
                TradeAPIKT.TradeQuery.portfolio(resp -> {
                    updateAccountInfo(resp, isShowContent);
                    updatePortfolio(resp, isShowContent);
                }, StockViewHelper.newRequestErrorListener(true), LoginUtil.getSessionID());
            }
        } else {
            TradeAPIKT.TradeQuery.accountInfo(
                    response -> updateAccountInfo(response, isShowContent),
                    StockViewHelper.newRequestErrorListener(true),
                    LoginUtil.getSessionID()
            );
        }
    }

    public final void requestHoldingList(final boolean isShowContent) {
        // updateAccountInfo calls this when the server lacks the new API, once the account reply
        // is usable or ignored.
        TradeAPIKT.TradeQuery.portfolioHolding(
                resp -> updatePortfolio(resp, isShowContent),
                StockViewHelper.newRequestErrorListener(true),
                LoginUtil.getSessionID(), ""
        );
    }

    // -------------------------------------------------------------------------
    // Account info
    // -------------------------------------------------------------------------

    public final void updateAccountInfo(final String response, final boolean isShowContent) {
        // A reply that arrives after the fragment has left its activity is dropped without
        // touching any state.
        if (getActivity() == null) {
            return;
        }
        // A reply that isIgnoreFreqMsg accepts skips parsing. The previous summary stays, the
        // views are redrawn from it, and without the new API the holdings are still requested.
        if (!TradeUtil.isIgnoreFreqMsg(response)) {
            // All three stores are reset before parsing, so fields missing from this reply are not
            // carried over from the last one.
            accountInfo.clear();
            cashBalanceMap.clear();
            currencyRateMap.clear();
            // The literal RTN00001 reply and any non-JSON text leave the stores empty, and the
            // views are then redrawn from them.
            if (!response.equals("RTN00001") && TradeUtil.isJSON(response)) {
                // Without the new API server the holdings come from a separate request
                if (!ServerConfig.isSupportNewAPIServer()) {
                    requestHoldingList(isShowContent);
                }
                Map<String, String> mappedResponse = TradeUtil.getJSONData(response);
                //check the return code is success
                if (mappedResponse.containsKey("returnCode")) {
                    if (mappedResponse.containsKey("accountId")) {
                        if (mappedResponse.containsKey("availCashBalance")) {
                            accountInfo.setAvailCashBalance(mappedResponse.get("availCashBalance"));
                        }
                        if (mappedResponse.containsKey("cashBalance")) {
                            accountInfo.setCashBalance(mappedResponse.get("cashBalance"));
                        }
                        // cashPosition holds a JSON array string. Each entry's amt, availAmt, ccy
                        // and rate go into cashBalanceMap under its currency. A malformed array is
                        // logged, and the adapter keeps its previous map, because setMap runs only
                        // after the whole loop succeeds.
                        if (mappedResponse.containsKey("cashPosition")) {
                            try {
                                JSONArray cashPositionArray = new JSONArray(mappedResponse.get("cashPosition"));
                                for (int i = 0; i < cashPositionArray.length(); i++) {
                                    JSONObject cashPosition = cashPositionArray.getJSONObject(i);
                                    AccountInfo.CurrencyAmount currencyInfo = new AccountInfo.CurrencyAmount();

                                    currencyInfo.setAmt(cashPosition.optString("amt"));
                                    currencyInfo.setAvailAmt(cashPosition.optString("availAmt"));
                                    currencyInfo.setCcy(cashPosition.optString("ccy"));
                                    currencyInfo.setRate(cashPosition.optString("rate"));

                                    cashBalanceMap.put(currencyInfo.getCcy(), currencyInfo);
                                }
                                balanceAdapter.setMap(cashBalanceMap);
                            } catch (JSONException e) {
                                Logger2.w(e, "updateAccountInfo failed");
                            }
                        }

                        // parse currency rates list
                        if (mappedResponse.containsKey("currList")) {
                            // currList is read separately into currencyRateMap. optString gives ""
                            // for a missing rate, and the value calculations parse it with 1 as
                            // the default.
                            try {
                                JSONArray currArray = new JSONArray(mappedResponse.get("currList"));
                                for (int i = 0; i < currArray.length(); i++) {
                                    JSONObject currency = currArray.getJSONObject(i);
                                    AccountInfo.CurrencyAmount currencyInfo = new AccountInfo.CurrencyAmount();
                                    currencyInfo.setCcy(currency.optString("ccy"));
                                    currencyInfo.setRate(currency.optString("rate"));
                                    currencyRateMap.put(currencyInfo.getCcy(), currencyInfo);
                                }
                            } catch (JSONException e) {
                                Logger2.w(e, "updateAccountInfo parse currList failed");
                            }
                        }
                        if (mappedResponse.containsKey("purchasingPower")) {
                            accountInfo.setPurchasingPower(mappedResponse.get("purchasingPower"));
                        }
                        if (mappedResponse.containsKey("totalUnclearedCash")) {
                            accountInfo.setTotalUnclearedCash(mappedResponse.get("totalUnclearedCash"));
                        }
                        if (mappedResponse.containsKey("usedPurchasingPower")) {
                            accountInfo.setUsedPurchasingPower(mappedResponse.get("usedPurchasingPower"));
                        }
                        if(mappedResponse.containsKey("ccy")){
                            accountInfo.setCurrency(mappedResponse.get("ccy"));
                        }
                    }

                } else if (mappedResponse.containsKey("errorCode")) {
                    String errorCode = mappedResponse.get("errorCode");

                    if ("RTN00003".equals(errorCode)) {
                        TradeUtil.showSessionExpiredMsg();
                    }
                }
            }
        } else {
            refreshAccountViews();
            if (!ServerConfig.isSupportNewAPIServer()) {
                requestHoldingList(isShowContent);
            }
            return;
        }
        // Reached for every reply that was not a frequency message, failures included, so the
        // views show the freshly cleared or filled summary.
        refreshAccountViews();
    }

    /**
     * Only purchasing power uses the warning colour when negative. Each value defaults to 0 when
     * it is absent or unparseable.
     */
    public final void refreshAccountViews() {
        setAmountText(availCashView, TradeUtil.parseDouble(accountInfo.getCashBalance(), 0), false, infoNumberColor);
        setAmountText(purchasingPowerView, TradeUtil.parseDouble(accountInfo.getPurchasingPower(), 0), true, infoNumberColor);
        setAmountText(usedLimitView, TradeUtil.parseDouble(accountInfo.getUsedPurchasingPower(), 0), false, infoNumberColor);
        setAmountText(unclearedCashView, TradeUtil.parseDouble(accountInfo.getTotalUnclearedCash(), 0), false, infoNumberColor);
        setAmountText(todayBalanceView, TradeUtil.parseDouble(accountInfo.getAvailCashBalance(), 0), false, infoNumberColor);
    }

    /**
     * Formats the amount on the calling thread and posts the text and colour to the main looper,
     * so network and quote threads can call it. For example, −250 with isPositiveValue true gets
     * the list_bg_up colour. With false, or with an amount of 0 or more, it gets numberColor.
     */
    public static void setAmountText(final TextView textView, final double amt, boolean isPositiveValue, final int numberColor) {
        final String amountString = TradeUtil.getFormattedAmountMoney(amt);
        final int color;
        if (amt < 0 && isPositiveValue) {
            color = CommonUtils.getColor(R.color.com_talrotia_list_bg_up);
        } else {
            color = numberColor;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            textView.setText(amountString);
            textView.setTextColor(color);
        });
    }

    /**
     * Parses the holding response. When rows are present the list is sorted and
     * {@link #subscribeQuotes} is invoked; otherwise the empty state is shown.
     */
    public final synchronized void updatePortfolio(String response, boolean isShowContent) {
        // Both paths end the same way. If rows exist, they are sorted and quotes are subscribed.
        // If there are none, a zero count and fresh totals are posted and 100003 is sent. A
        // frequency message reuses the current rows without parsing.
        boolean skipSubscribing = false;
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            if (!portfolioList.isEmpty()) {
                sortListByLocal();
                skipSubscribing = false;
            } else {
                skipSubscribing = true;
                // The count caption and totals are updated on the main thread, because they touch
                // views.
                mainHandler.post(() -> {
                    totalRecordView.setText(AuxiliaryUtil.getString(R.string.trade_portfolio_onhand) + "(0)");
                    recalcTotals();
                });
                mHandler.sendEmptyMessage(100003);
            }
        } else {
            int totalRecord = 0;
            Resources res = AuxiliaryUtil.getGlobalResources();
            // Rows are cleared before parsing, so any failed or empty reply leaves an empty list.
            portfolioList.clear();
            // Starts as RTN00001, so the literal RTN00001 reply, which is not parsed, reaches the
            // error branch with that code.
            String returnCode = "RTN00001";
            if (!response.equals("RTN00001")) {
                if (TradeUtil.isJSON(response)) {
                    Map<String, String> mappedResponse = TradeUtil.getJSONData(response);
                    //check the return code is success
                    if (mappedResponse.containsKey("returnCode")) {
                        // totalRecord is required for a usable reply. With returnCode but no
                        // totalRecord the code becomes RTN00002. A positive count without
                        // portfolioHoldingList leaves the list empty.
                        if (mappedResponse.containsKey("totalRecord")) {
                            returnCode = mappedResponse.get("returnCode");
                            totalRecord = TradeUtil.parseToInt(mappedResponse.get("totalRecord"), 0);
                            if (totalRecord > 0) {
                                if (mappedResponse.containsKey("portfolioHoldingList")) {
                                    final int finalTotalRecord = totalRecord;
                                    // The caption shows the server's totalRecord, not the number
                                    // of parsed rows.
                                    mainHandler.post(() -> totalRecordView.setText(AuxiliaryUtil.getString(R.string.trade_portfolio_onhand) + "(" + finalTotalRecord + ")"));
                                    // Reverse the server order
                                    portfolioList = parseHoldingJson(response,ConfigurationUtils.isHkQuoteTypeSs());
                                    java.util.Collections.reverse(portfolioList);
                                }
                            }
                        } else {
                            returnCode = "RTN00002";
                        }
                    } else {
                        //error case when return code = failed
                        if (mappedResponse.containsKey("errorCode")) {
                            returnCode = mappedResponse.get("errorCode");
                        } else {
                            returnCode = "RTN00002";
                        }
                    }
                } else {
                    // Split the data into parts for processing
                    String[] portfolioData = TradeUtil.getDELIMData(response);

                    // A single field holds only the return code
                    if (portfolioData.length == 1) {
                        returnCode = portfolioData[0];
                    } else {
                        // The return code of the data
                        returnCode = portfolioData[0];
                        // totalRecord is always still 0 on this path, so field 1 is read. An
                        // unparseable count gives −1, and then no rows are parsed.
                        if (totalRecord == 0) {
                            String data1 = portfolioData[1];
                            totalRecord = TradeUtil.parseToInt(data1, -1);
                        }
                        // Parsing the data
                        if (totalRecord > 0) {
                            portfolioList = parseHoldingRows(portfolioData, totalRecord);
                        }
                    }
                }
            }
            // Only "RTN00000" counts as success; an empty list then shows the RTN00004 text. Any
            // other code is mapped through TalroTiaGatewayReturnCodeMapping.
            if (returnCode != null && returnCode.equals("RTN00000")) {
                if (portfolioList.isEmpty()) {
                    errorMessage = res.getText(R.string.RTN00004).toString();
                } else {
                    errorMessage = "";
                }
            } else {
                errorMessage = TalroTiaGatewayReturnCodeMapping.getString(res, returnCode);
                if ("RTN00003".equals(returnCode)) {
                    TradeUtil.showSessionExpiredMsg();
                }
            }
            if(!portfolioList.isEmpty()){
                sortListByLocal();
                skipSubscribing = false;

            }else{
                skipSubscribing = true;
                mainHandler.post(() -> {
                    totalRecordView.setText(AuxiliaryUtil.getString(R.string.trade_portfolio_onhand) + "(0)");
                    recalcTotals();
                });
                mHandler.sendEmptyMessage(100003);
            }
        }

        // isShowContent is passed on as needFullReconfig. The auto-refresh timer calls
        // sendRequest(true), so its refreshes also drop and renew the SS subscriptions.
        if (!skipSubscribing) {
            subscribeQuotes(isShowContent);
        }
    }

    // -------------------------------------------------------------------------
    // Quote updates
    // -------------------------------------------------------------------------

    /**
     * Merges realtime quote fields into matching rows and invokes {@link #recalcTotals}.
     * Unlike the full portfolio fetch, this path does not call {@link #requestHoldingList},
     * {@code portfolioHoldingList}, or other portfolio API; it only updates in-memory fields.
     */
    private synchronized void updateHoldingFromQuote(QuoteStruct quoteStruct) {
        // Works in two steps. It fills the code's QuoteData when the code is subscribed, then
        // recomputes every tracked row whose trimmed code equals the quote's code. The totals are
        // zeroed here, and recalcTotals rebuilds them when it is posted to the main thread at the
        // end. An exception in the row loop is logged, and the rest of that pass is skipped.
        String stockCode = quoteStruct.getCode();
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();

        if (!TextUtils.isEmpty(stockCode)
                && (codes.contains(stockCode)
                || szShCodes.contains(stockCode)
                || usCodes.contains(stockCode))) {
            QuoteData quoteData = (QuoteData) quoteDataMap.get(stockCode);
            if (quoteData != null) {
                // US codes use the US field mapping. All other codes, SH/SZ included, use the HK
                // mapping.
                if (stockCode.startsWith("US.")) {
                    TradeUtil.setReturnDataForUS(stockCode, quoteData, fieldValueMap);
                } else {
                    TradeUtil.setReturnDataForHK(stockCode, quoteData, fieldValueMap);
                }
            }
        }
        try {
            totalMarginValue = 0;
            totalMarketValue = 0;
            for (ClientPortfolioStruct portfolioStruct : portfolioList) {
                if (portfolioStruct != null) {
                    // Rows that isTrackedCode rejects are skipped entirely, including the
                    // market-status check below.
                    if (!isTrackedCode(TradeUtil.trimStockCode(portfolioStruct.getStockCode()), portfolioStruct.getExchangeCode())) {
                        continue;
                    }
                    // A quote with code US carries the US session in field 302 as a string. The
                    // check sits inside the row loop, so for each tracked row it updates the
                    // stored status and the label and sends the US quote requests again.
                    if(stockCode.equals("US")){
                        if(fieldValueMap.containsKey("302")&&(fieldValueMap.get("302") instanceof String ) ) {
                            String marketStatusCode=fieldValueMap.get("302").toString();
                            UsMarketStatus status = UsMarketStatus.fromKey(marketStatusCode);
                            UsMarketStatusHelper.setUsMarketStatus(status);
                            usMarketStatus=status;
                            updateMarketStatusView(usMarketStatus);
                            requestUsQuotes(usMarketStatus, usCodes);
                        }
                    }
                    // Row codes are trimmed the same way subscribeQuotes trimmed them when it
                    // built the lists, so they compare directly with the subscribed quote codes.
                    if (TradeUtil.trimStockCode(portfolioStruct.getStockCode()).equals(stockCode)) {
                        if (stockCode.startsWith("US.")) {
                            if (fieldValueMap.containsKey("4")) {
                                String name = fieldValueMap.get("4") == null ? "" : fieldValueMap.get("4").toString();
                                if (!TextUtils.isEmpty(name)) {
                                    portfolioStruct.setStockName(name);
                                }
                            }
                            // Price field depends on the US session; "49" is the fallback
                            String pricekey, dlpricekey;
                            // Pre-market reads field 477, post-market reads 494, and a regular or
                            // null session reads 34.
                            if (usMarketStatus != null && usMarketStatus.isPreMarket()) {
                                pricekey = "477";
                                dlpricekey = "49";
                            } else if (usMarketStatus != null && usMarketStatus.isPostMarket()) {
                                pricekey = "494";
                                dlpricekey = "49";
                            } else {
                                pricekey = "34";
                                dlpricekey = "49";
                            }
                            Logger2.w("[" + stockCode + "] getting field(" + pricekey + ") = " + (fieldValueMap.containsKey(pricekey) ? fieldValueMap.get(pricekey) : "not found"));

                            if (fieldValueMap.containsKey(pricekey) || fieldValueMap.containsKey(dlpricekey)) {
                                String nominal = "";
                                // The session field is used when present and non-empty. If neither
                                // field gives a nominal, the row is left unchanged.
                                if (fieldValueMap.containsKey(pricekey) && !StringUtil.isEmpty("" + fieldValueMap.get(pricekey))) {
                                    nominal = "" + fieldValueMap.get(pricekey);
                                } else if (fieldValueMap.containsKey(dlpricekey) && !StringUtil.isEmpty("" + fieldValueMap.get(dlpricekey))) {
                                    nominal = "" + fieldValueMap.get(dlpricekey);
                                }
                                if (!StringUtil.isEmpty(nominal)) {
                                    String nominalStr = StringUtil.formatStockNominal(nominal, 3);
                                    // The value calculations match parseHoldingJson. For example,
                                    // nominal 8, 500 on hand, no rate entry and loan 50 give 4000
                                    // for both market values and 2000 for both margins.
                                    double mktValue = TradeUtil.parseDouble(nominalStr, 0) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                                    double convertedMktValue = mktValue;
                                    if (currencyRateMap.get(portfolioStruct.getCurrency()) != null) {
                                        convertedMktValue = mktValue * (TradeUtil.parseDouble(currencyRateMap.get(portfolioStruct.getCurrency()).getRate(), 1));
                                    }
                                    double marginValue = mktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;
                                    double marginValuewithCcy = convertedMktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;

                                    portfolioStruct.setNominal(nominalStr);
                                    portfolioStruct.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
                                    portfolioStruct.setMktValueWithCCY(StringUtil.formatStockNominal(convertedMktValue, 3));
                                    portfolioStruct.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
                                    portfolioStruct.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValuewithCcy, 3));
                                    double profitLoss = (TradeUtil.parseDouble(nominalStr, 0) - TradeUtil.parseDouble(portfolioStruct.getAvgCost(), 0)) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                                    portfolioStruct.setProfitLoss(StringUtil.formatStockNominal(profitLoss, 3));
                                }
                            }
                        } else {
                            // Non-US names come from fields 2, 3 and 4 through processCodeName. An
                            // empty result keeps the current name.
                            if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")) {
                                String name = CommonUtils.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4"));
                                if (!TextUtils.isEmpty(name)) {
                                    portfolioStruct.setStockName(name);
                                }
                            }
                            // Non-US rows read 34 first and 49 second, whatever the US session.
                            if (fieldValueMap.containsKey("34") || fieldValueMap.containsKey("49")) {
                                String nominal = "";
                                if (fieldValueMap.containsKey("34") && !StringUtil.isEmpty("" + fieldValueMap.get("34"))) {
                                    nominal = "" + fieldValueMap.get("34");
                                } else if (fieldValueMap.containsKey("49") && !StringUtil.isEmpty("" + fieldValueMap.get("49"))) {
                                    nominal = "" + fieldValueMap.get("49");
                                }
                                if (!StringUtil.isEmpty(nominal)) {
                                    String nominalStr = StringUtil.formatStockNominal(nominal, 3);
                                    double mktValue = TradeUtil.parseDouble(nominalStr, 0) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                                    double convertedMktValue = mktValue;
                                    if (currencyRateMap.get(portfolioStruct.getCurrency()) != null) {
                                        convertedMktValue = mktValue * (TradeUtil.parseDouble(currencyRateMap.get(portfolioStruct.getCurrency()).getRate(), 1));
                                    }
                                    double marginValue = mktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;
                                    double marginValuewithCcy = convertedMktValue * (TradeUtil.parseDouble(portfolioStruct.getLoanPercent(), 0)) / 100;

                                    portfolioStruct.setNominal(nominalStr);
                                    portfolioStruct.setMktValue(StringUtil.formatStockNominal(mktValue, 3));
                                    portfolioStruct.setMktValueWithCCY(StringUtil.formatStockNominal(convertedMktValue, 3));
                                    portfolioStruct.setMarginValue(StringUtil.formatStockNominal(marginValue, 3));
                                    portfolioStruct.setMarginValueWithCCY(StringUtil.formatStockNominal(marginValuewithCcy, 3));
                                    double profitLoss = (TradeUtil.parseDouble(nominalStr, 0) - TradeUtil.parseDouble(portfolioStruct.getAvgCost(), 0)) * TradeUtil.parseDouble(portfolioStruct.getStockOnHand().replace(",", ""), 0);
                                    portfolioStruct.setProfitLoss(StringUtil.formatStockNominal(profitLoss, 3));
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "setReturnData failed");
        }
        // Set after every quote, whether or not it matched a row, before the totals are recomputed
        // on the main thread.
        isNeedRefresh = true;
        Threads.onMainThread().execute(this::recalcTotals);
    }

    /**
     * Whether a holding's code is in the subscription list matching its exchange.
     */
    public final boolean isTrackedCode(String stockCode, String exchangeCode) {
        // Decides whether updateHoldingFromQuote recomputes a row. An empty code is never tracked,
        // and an empty exchange code counts as tracked. SH./SZ. codes are checked against
        // szShCodes whatever the exchange. Other codes are checked against codes for HKEX and
        // against usCodes for US. Any other exchange, PRE-IPO included, returns false.
        if (TextUtils.isEmpty(stockCode)) {
            return false;
        }
        if (TextUtils.isEmpty(exchangeCode)) {
            return true;
        }
        if (!stockCode.startsWith("SH.") && !stockCode.startsWith("SZ.")) {
            if (exchangeCode.equals("HKEX")) {
                return codes.contains(stockCode);
            }
            if (exchangeCode.equals("US")) {
                return usCodes.contains(stockCode);
            }
            return false;
        }
        return szShCodes.contains(stockCode);
    }

    // -------------------------------------------------------------------------
    // Market status
    // -------------------------------------------------------------------------

    public final void updateMarketStatusView(UsMarketStatus status) {
        // Posts the label change through mHandler; a null or UNKNOWN status shows "--".
        if (marketStatusView == null) {
            return;
        }
        mHandler.post(() -> {
            if (status == null || status == UsMarketStatus.UNKNOWN) {
                marketStatusView.setText("--");
            } else {
                marketStatusView.setText(status.getStringRes());
            }
        });
    }

    // -------------------------------------------------------------------------
    // Fragment helpers
    // -------------------------------------------------------------------------

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
        // Quotes delivered on the inherited path go to the same update as the callback batches, on
        // the caller's thread.
        updateHoldingFromQuote(quoteStruct);
    }

    @Override
    public void handleUI(HashMap<String, Object> arg) {
        // Redraws the rows and then the three totals. Portfolio value is the market total plus the
        // cash balance, for example 2000 + 3000 = 5000, and only this value uses the warning
        // colour when negative.
        refreshList();
        setAmountText(marketValueView,totalMarketValue, false, infoNumberColor);
        setAmountText(marginValueView,totalMarginValue, false, infoNumberColor);
        setAmountText(portfolioValueView, totalMarketValue + TradeUtil.parseDouble(accountInfo.getCashBalance(), 0), true, infoNumberColor);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // updatePortfolio and sortListByLocal send 100003 when the rows or their order change. The
        // handler hides the loader, ends a pull-to-refresh and redraws.
        if (msg.what == 100003) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                completeRefresh();
            }
            handleUI(null);
        }
    }

    /**
     * Requests the account summary and holdings, then the pre-IPO code list.
     */
    @Override
    public void sendRequest(boolean isShowContent) {
        // requestAccountInfo also starts the holdings load. The pre-IPO list is requested only
        // while a context exists.
        requestAccountInfo(isShowContent);
        Context context = getContext();
        if (context != null)
            requestPreIpoList(context);
        setRefreshCanClick();
    }

    /**
     * Local re-sort on already-loaded {@code portfolioList}; value columns are re-sorted by a timer.
     * Does not call {@code sendRequest}.
     */
    @Override
    public void sendSortRequest() {
        // Text and fixed-value columns are sorted once, and any repeating sort is cancelled.
        // Market value, margin and nominal change with every quote, so startSortTimer sorts them
        // at once and again every 15 seconds. Other header ids do nothing.
        switch (currentViewId) {
            case R.id.code:
            case R.id.name:
            case R.id.exchange_code:
            case R.id.sell_queue:
            case R.id.avgCost:
            case R.id.onhand:
            case R.id.profitLoss:
                cancelSortTimer();
                sortListByLocal();
                break;
            case R.id.marketvalue:
            case R.id.marginVal:
            case R.id.nominal:
                startSortTimer(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // In HK SS mode the HK subscription is removed and the sort task is cancelled. US SS
        // subscriptions are removed separately.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            QuoteRequests.removeSSMultiquote(codes);
            cancelSortTimer();
        }
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            QuoteRequests.removeSSUSMultiquote(usCodes);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, it checks for an account status notice and starts auto
        // refresh. When hidden, it stops the timer.
        if (isVisibleToUser) {
            setRefreshVisibility(true);
            tryToPopupAccountStatus();
            startAutoRefresh();
            CommonUtils.hideSideBar();
        } else {
            stopAutoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled but the field keeps the reference, so onResume can tell that auto
        // refresh was running. onResume then restarts it through startAutoRefresh, which creates a
        // new timer.
        if (autoRefreshTimer != null) {
            Logger2.i("autoRefresh autoRefreshTimer purge");
            autoRefreshTimer.cancel();
            autoRefreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefreshTimer != null) {
            startAutoRefresh();
        }
    }

    // -------------------------------------------------------------------------
    // List / sort helpers
    // -------------------------------------------------------------------------

    public void refreshList() {
        // Passes the message, the rows and their QuoteData to the adapter. Does nothing once the
        // view is destroyed.
        if (portfolioAdapter != null) {
            portfolioAdapter.setMsg(errorMessage);
            portfolioAdapter.setList(portfolioList,quoteDataMap);
        }
    }

    /**
     * Orders holding rows by the numeric key that sortListByLocal chooses. RecordComparator
     * supplies the compare helpers and the ascending flag.
     */
    public static class PortfolioSortComparator extends RecordComparator implements Comparator<ClientPortfolioStruct> {
        public int sortKey;

        public PortfolioSortComparator(int key, String order) {
            super();
            this.sortKey = key;
            // Only "A" sorts ascending. Any other order string, null included, sorts descending.
            if ("A".equals(order)) {
                setAsc(true);
            } else {
                setAsc(false);
            }
        }

        @Override
        public int compare(ClientPortfolioStruct struct1, ClientPortfolioStruct struct2) {
            // Null rows compare as equal. Collections.sort is stable, so they keep their relative
            // order.
            if (struct1 == null || struct2 == null) {
                return 0;
            }
            // The case numbers are the keys sortListByLocal passes, and an unknown key compares
            // every pair as equal. Numeric fields parse to 0 when missing or unparseable. The
            // helpers that take codes also receive both stock codes.
            switch (sortKey) {
                case 0:
                    return compareCode(struct1.getStockCode(), struct2.getStockCode());
                case 1:
                    return compareName(struct1.getStockName(), struct2.getStockName());
                case 4:
                    return compareDoubleAndCode(TradeUtil.parseDouble(struct1.getAvgPrice(), 0), TradeUtil.parseDouble(struct2.getAvgPrice(), 0), struct1.getStockCode(), struct2.getStockCode());
                case 5:
                    return compareIntAndCode(TradeUtil.parseToInt(struct2.getStockOnHand().replace(",", ""), 0), TradeUtil.parseToInt(struct1.getStockOnHand().replace(",", ""), 0), struct1.getStockCode(), struct2.getStockCode());
                case 6:
                    return compareMKT(struct1.getMktValue(), struct2.getMktValue(), struct1.getStockCode(), struct2.getStockCode());
                case 11:
                    return compareMKT(struct1.getMarginValue(), struct2.getMarginValue(), struct1.getStockCode(), struct2.getStockCode());
                case 14:
                    return compareMKT(struct1.getNominal(), struct2.getNominal(), struct1.getStockCode(), struct2.getStockCode());
                case 15:
                    return compareStringAndRef(struct1.getExchangeCode(), struct2.getExchangeCode(), struct1.getStockCode(), struct2.getStockCode());
                case 18:
                    return compareMKT(struct1.getAvgCost(), struct2.getAvgCost(), struct1.getStockCode(), struct2.getStockCode());
                case 19:
                    return compareMKT(struct1.getProfitLoss(), struct2.getProfitLoss(), struct1.getStockCode(), struct2.getStockCode());
                case 16:
                    return compareDoubleAndCode(TradeUtil.parseDouble(struct1.getQueuedQty().replace(",", ""), 0), TradeUtil.parseDouble(struct2.getQueuedQty().replace(",", ""), 0), struct1.getStockCode(), struct2.getStockCode());
                default:
                    return 0;
            }
        }
    }



    /**
     * Replaces any pending sort task with a repeating one on sortTimer. With immediate true the
     * first sort waits 1000 ms; with false it runs at once. Both then repeat every 15000 ms.
     * sortTimer must already exist from initSortTimer.
     */
    public final void startSortTimer(boolean immediate) {
        cancelSortTimer();
        sortTimerTask = new TimerTask() {
            @Override
            public void run() {
                sortListByLocal();
            }
        };
        sortTimer.schedule(sortTimerTask,immediate?1000:0, 15000);

    }

    /**
     * Sorts portfolioList in place under the fragment lock, by the column in currentViewId and the
     * order in currentOrder. An unknown id keeps the current order. Sort failures are logged, and
     * 100003 is sent in every case, so the list still redraws.
     */
    public synchronized void sortListByLocal() {
        try {
            switch (currentViewId) {
                case R.id.code: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(0, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.name: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(1, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.exchange_code: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(15, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.sell_queue: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(16, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.avgCost: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(18, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.onhand: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(5, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.profitLoss: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(19, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.marketvalue: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(6, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.marginVal: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(11, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
                case R.id.nominal: {
                    PortfolioSortComparator comparator = new PortfolioSortComparator(14, currentOrder);
                    Collections.sort(portfolioList, comparator);
                    break;
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "sortListByLocal failed");
        }
        mHandler.sendEmptyMessage(100003);
    }

    // -------------------------------------------------------------------------
    // Popup helper
    // -------------------------------------------------------------------------

    public void tryToPopupAccountStatus() {
        // Waits 500 ms, then shows the account status notice only if the host is MainActivity, its
        // more popup is closed, the fragment is still added and no post-login disclaimer is
        // showing. The flag is cleared before show, so the notice appears once, and only when a
        // popup message exists.
        mHandler.postDelayed(() -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                if (((MainActivity) activity).isMorePopShowing()) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                if (DisclaimerDialogManager.isShowingAfterLoginDisclaimerDialog()) {
                    return;
                }
                if (AccountStatusDialogs.isNeedToShowAccountStatusDialog()) {
                    AccountStatusObject currentObject = AccountStatusDialogs.getCurrentAccountStatusObject();
                    if (currentObject != null && !TextUtils.isEmpty(currentObject.getPopupMsg())) {
                        AccountStatusDialogs.setNeedToShowAccountStatusDialog(false);
                        Dialog dialog = AccountStatusDialogs.createNoticeBarDialog(activity, currentObject);
                        dialog.show();
                    }
                }
            }
        }, 500);
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the next MenuAll tap
     * builds a new dialog.
     */
    private void dismissPopup() {
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        moreDialog = null;
    }
}
