/*
 * Shows the signed-in account's order book as a filterable, sortable list and lets the user
 * cancel, modify or open a quote for each order. A request fetches the order book and a separate
 * one fetches pre-IPO codes; the response is parsed into the full orders list. That list is
 * filtered into filteredOrders by the selected status tab, which the adapter displays. The list is
 * then sorted by the chosen header, and stock names are fetched and the list re-sorted. A handler
 * message then redraws the list and empty view. An optional daemon timer repeats the order book
 * request while the page is visible.
 */
package app.trade.orderstatus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeSortableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.request.ResponseCallback;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;

import app.futures.cache.MarketDataCache;
import app.quote.DataRequests;
import app.core.AppFacade;
import app.fennelix.FenneLixRequests;
import app.serverconfig.ServerConfig;
import app.stock.StockListParser;
import ui.dialog.BaseMessageDialog;
import app.trade.orderstatus2.OrderStatusAdapter;
import app.quote.sort.RecordComparator;
import order.model.OrderInfo;
import logging.Logger;
import me.u_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List screen for orders; OrderStatusAdapter calls back into cancelOrder, modifyOrder and
 * jumpToQuote for a tapped row.
 */
public class OrderStatusFragment extends TradeSortableFragment implements OrderStatusAdapter.OrderActionListener {

    // Selected status tab; static so it survives view destruction
    public static int selectedTab;

    /**
     * Nulled in onDestroyView, so code reached from callbacks after that checks it before use.
     */
    protected MyListViewItemNoMove listView;

    // Orders shown for the selected status tab
    private final ArrayList<OrderInfo> filteredOrders = new ArrayList<>();
    /**
     * Full parsed order book; replaced wholesale on each successful parse, while filteredOrders
     * holds references to the same OrderInfo instances.
     */
    private ArrayList<OrderInfo> orders = new ArrayList<>();
    /**
     * Text for the empty view when the order book itself is empty, set from the return code in
     * handleOrderBookResult.
     */
    private String emptyMessage = "";
    /**
     * Body of the cancel-result dialog; built fresh for each cancel in handleCancelResult.
     */
    private String dialogMessage = "";
    /**
     * Last gateway return code from either an order book or a cancel response; defaults to
     * RTN00001 before each parse.
     */
    private String returnCode = "";

    private View rootView;

    /**
     * Read once when the view is created and sent with order book and cancel requests.
     */
    private String sessionId;

    private TextView emptyView;

    /**
     * Tabs in index order all, queued, executed, cancelled; the index matches selectedTab and the
     * cases in filterOrders.
     */
    private ArrayList<TextView> tabs;
    private TextView queuedTab;
    private TextView executedTab;
    private TextView cancelledTab;
    private TextView allTab;

    /**
     * Tab colours and backgrounds are loaded from the theme in loadTabStyles and swapped by
     * setTitleBG.
     */
    private int selectedTextColor;
    private int unselectedTextColor;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;

    protected OrderStatusAdapter adapter;
    /**
     * Set when a sort has run before stock names arrive, so requestStockNames sorts once more
     * after names are applied and then clears it.
     */
    boolean sortPending = false;
    /**
     * A non-null timer also marks auto-refresh as running: onPause cancels it but keeps the
     * reference, and onResume restarts only when it is still set.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTimerTask = null;

    public OrderStatusFragment() {
        super();
    }

    /**
     * Maps each tab view id to its tab index and applies it with filtering and sorting, since
     * initCall is false.
     */
    private final View.OnClickListener tabClickListener = v -> {
        switch (v.getId()) {
            case R.id.statu_q:
                setTitleBG(1, false);
                break;
            case R.id.statu_e:
                setTitleBG(2, false);
                break;
            case R.id.statu_c:
                setTitleBG(3, false);
                break;
            case R.id.statu_all:
                setTitleBG(0, false);
                break;
        }
    };

    /**
     * Pre-IPO stock codes without the "PRE-IPO:" prefix; decides which screen jumpToQuote and
     * modifyOrder open for PRE-IPO orders.
     */
    private final ArrayList<String> preIpoCodes = new ArrayList<>();

    /**
     * Turns each entry of the response's orderBookList into an OrderInfo; a missing key leaves
     * that property unset, and missing numbers become 0.
     */
    private ArrayList<OrderInfo> parseOrderList(String result){
        ArrayList<OrderInfo> orders = new ArrayList<>();
        ArrayList<HashMap<String, String>> dataList = TradeUtil.getJSONContect(result, "orderBookList");
        for (int i = 0; i < dataList.size(); i++) {
            HashMap<String, String> map = dataList.get(i);
            OrderInfo order = new OrderInfo();
            if (map.containsKey("orderType")) {
                String orderType = map.get("orderType");
                order.setOrderType(orderType);
            }

            if (map.containsKey("stockCode")) {
                String stockCode = map.get("stockCode");
                String exchangeCode = map.get("exchangeCode");
                // Mainland codes get a market prefix, e.g. stockCode "600123" with exchangeCode
                // "SH-A" becomes "SH.600123"; US orders keep the raw code in the US field and
                // store the code mapped by MarketDataCache.
                if (exchangeCode.equals("SH-A")) {
                    stockCode = "SH." + stockCode;
                }
                if (exchangeCode.equals("SZ-A")) {
                    stockCode = "SZ." + stockCode;
                }
                if (exchangeCode.equals("US")) {
                    order.setStockUSCode(stockCode);
                    stockCode = MarketDataCache.getUSMSCode(stockCode);
                }
                order.setStockCode(stockCode);
            }
            if (map.containsKey("stockName")) {
                String stockname = map.get("stockName");
                order.setStockName(stockname);
            }
            // Only a non-empty exchange code is stored on the order.
            if (map.containsKey("exchangeCode") && !map.get("exchangeCode").equals("")) {
                String exchangeCode = map.get("exchangeCode");
                order.setExchangeCode(exchangeCode);
            }

            double orderPrice = map.containsKey("orderPrice") ? TradeUtil.parseDouble(map.get("orderPrice"), 0d) : 0d;
            order.setOrderPrice(orderPrice);

            double orderQty = map.containsKey("orderQty") ? TradeUtil.parseDouble(map.get("orderQty"), 0d) : 0d;
            // The quantity is parsed as a double and truncated to int, so "400.0" becomes 400; the
            // double value is still used for the amount below.
            order.setOrderQty((int) orderQty);

            if (map.containsKey("avgExePrice")) {
                order.setAvgExePrice(TradeUtil.parseDouble(map.get("avgExePrice"), 0d));
            }
            double exeQty = map.containsKey("exeQty") ? TradeUtil.parseDouble(map.get("exeQty"), 0d) : 0d;
            order.setExeQty((int) exeQty);

            if (map.containsKey("status")) {
                String status = map.get("status");
                order.setStatus(status);
            }
            if (map.containsKey("queueType")) {
                String queueType = map.get("queueType");
                order.setQueueType(queueType);
            }

            if (map.containsKey("orderDatetime")) {
                String orderDatetime = map.get("orderDatetime");
                order.setOrderDatetime(orderDatetime);
            }
            if (map.containsKey("goodTillDate")) {
                String goodTillDate = map.get("goodTillDate");
                order.setGoodTillDate(goodTillDate);
            }
            if (map.containsKey("refNumber")) {
                String refNumber = map.get("refNumber");
                order.setRefNumber(refNumber);
            }
            if (map.containsKey("holdReleaseCondition")) {
                String conditionStr = map.get("holdReleaseCondition");
                // An empty condition is stored as it stands; otherwise "DT=12.5" splits on "=" and
                // stores condition "DT" with "12.5" formatted as money.
                if (TradeUtil.isEmpty(conditionStr)) {
                    order.setCondition(conditionStr);
                } else {
                    try {
                        String[] conditions = conditionStr.split("=");
                        if (conditionStr.contains("DT")) {
                            order.setCondition("DT");
                            order.setConditionPrice(TradeUtil.getFormattedMoney(conditions[1]));
                        }
                        // When the string contains both markers, UT is set second and wins; a
                        // string without "=" throws on conditions[1] and is caught here.
                        if (conditionStr.contains("UT")) {
                            order.setCondition("UT");
                            order.setConditionPrice(TradeUtil.getFormattedMoney(conditions[1]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Amount is price times the untruncated quantity, e.g. 12.5 × 400 = 5000.0.
            double amount = orderPrice * orderQty;
            order.setAmount(amount);
            orders.add(order);
        }
        return orders;
    }

    /**
     * Collects the distinct trimmed codes of SZ-A, SH-A, HKEX and PRE-IPO orders into the shared
     * codes list and asks for their names in one request.
     */
    private void requestStockNames() {
        codes.clear();
        for (OrderInfo stock : orders) {
            String code = TradeUtil.trimStockCode(stock.getStockCode());
            String exchangeCode = stock.getExchangeCode();
            if (exchangeCode.equals("SZ-A") || exchangeCode.equals("SH-A") || exchangeCode.equals("HKEX") || exchangeCode.equals("PRE-IPO")) {
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
        }
        DataRequests.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> data) {
                // Each reply entry is "code|name"; entries that do not split into exactly two
                // parts are skipped, and an empty reply changes nothing.
                if (data.size() > 0) {
                    for (String str : data) {
                        String[] result = str.split("\\|");
                        if (result.length == 2) {
                            String code = result[0];
                            String stockName = result[1];
                            // filteredOrders holds the same instances as orders, so the second
                            // loop also names orders hidden by the current tab; orders on
                            // exchanges in the global exchange list keep their own names.
                            for (int j = 0; j < filteredOrders.size(); j++) {
                                if (TradeUtil.trimStockCode(filteredOrders.get(j).getStockCode()).equals(code)) {
                                    if (!TradeUtil.isEmpty(stockName) && !(LoginResultHandler.getGlobalExchangeCodeList()).contains(filteredOrders.get(j).getExchangeCode())) {
                                        filteredOrders.get(j).setStockName(stockName);
                                    }
                                }
                            }

                            for (int j = 0; j < orders.size(); j++) {
                                if (TradeUtil.trimStockCode(orders.get(j).getStockCode()).equals(code)) {
                                    if (!TradeUtil.isEmpty(stockName) && !(LoginResultHandler.getGlobalExchangeCodeList()).contains(orders.get(j).getExchangeCode())) {
                                        orders.get(j).setStockName(stockName);
                                    }
                                }
                            }
                        }
                    }
                    refreshList();
                    // Names may change the order of a name sort, so the sort done before the names
                    // arrived is run again once.
                    if (sortPending) {
                        sendSortRequest();
                        sortPending = false;
                    }
                }
            }
        }, QuoteUtils.convertToString(codes));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The session id is captured here, so requests made by this view use the id current when
        // it was created.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_status, container, false);
        sessionId = LoginResultHandler.getValue("sessionId");
        return createView(rootView);
    }

    /**
     * Reads the unselected tab text colour and background from the current activity's theme,
     * falling back to opaque white for the colour; the selected style comes from fixed resources.
     */
    private void loadTabStyles() {
        TypedArray tar = AuxiliaryUtil.getCurActivity()
                .obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_txt, R.attr.com_talrotia_trade_unselected_bg});
        unselectedTextColor = tar.getColor(0, 0xFFFFFFFF);
        unselectedBackground = tar.getDrawable(1);
        // The TypedArray must be recycled after its values are read.
        tar.recycle();
        selectedTextColor = AuxiliaryUtil.getColor(R.color.white);
        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
    }

    /**
     * Releases list and adapter references and clears the shared code and result caches.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        codes.clear();
        resultMap.clear();
        listView = null;
        adapter = null;
        clearListenerForTitle(rootView);
        // The current sort column and direction are saved to the static fields that onViewCreated
        // passes to findTitleAndSetClick, so sorting survives view recreation.
        MY_ORDER_SORT = sortField;
        ORDER_ASC = sortOrder;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the timer but keeps the reference, which onResume uses as the sign to restart
        // auto-refresh.
        if (refreshTimer != null) {
            Logger.i("autoRefresh autoRefreshTimer purge");
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if auto-refresh was running before the pause; startAutoRefresh replaces
        // the cancelled timer.
        if (refreshTimer != null) {
            startAutoRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.acc_no)).setText(AppFacade.getAccountId());
        loadTabStyles();
        allTab = view.findViewById(R.id.statu_all);
        queuedTab = view.findViewById(R.id.statu_q);
        executedTab = view.findViewById(R.id.statu_e);
        cancelledTab = view.findViewById(R.id.statu_c);
        tabs = new ArrayList<>();
        tabs.add(allTab);
        tabs.add(queuedTab);
        tabs.add(executedTab);
        tabs.add(cancelledTab);

        for (TextView tab : tabs) {
            tab.setOnClickListener(tabClickListener);
        }

        // Restores the highlight of the last selected tab without filtering or sorting, since no
        // orders are loaded yet.
        setTitleBG(selectedTab, true);

        // Sets up the sortable column headers with the sort column and direction saved by
        // onDestroyView.
        findTitleAndSetClick(1, view, MY_ORDER_SORT, ORDER_ASC);

        swipe = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag makes _refreshUI end the pull-to-refresh animation once results are
                // shown; with no codes cached, the animation is ended at once.
                isRefreshing = true;
                if (codes.size() == 0) {
                    completeRefresh();
                }
                performRequest(SettingLibHelper.updateType == 1);
            }
        });

        listView = (MyListViewItemNoMove) view.findViewById(R.id.listView);
        listView.setSwipe(swipe);
        // The adapter keeps the filteredOrders reference, which is why that list is final and only
        // cleared and refilled.
        adapter = new OrderStatusAdapter(view.getContext(), this, filteredOrders);
        emptyView = view.findViewById(R.id.empty_view);
        listView.setAdapter(adapter);
    }

    /**
     * Scrolls to the top and reports true only when the list view still exists.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (listView != null) {
            listView.setSelection(0);
            return true;
        }
        return false;
    }

    /**
     * Pushes filteredOrders to the adapter; does nothing after the view is destroyed.
     */
    protected void refreshList() {
        if (adapter != null) {
            adapter.setList(filteredOrders);
        }
    }

    @Override
    public void sendRequest(boolean isShowProgress) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        requestPreIpoList(context);

        requestOrderBook(context);

    }

    @Override
    public void sendSortRequest() {
        switch (sortIndex) {
            case R.id.code:
                OrderComparator codeComp = new OrderComparator(0, sortOrder);
                Collections.sort(filteredOrders, codeComp);
                break;
            case R.id.name:
                OrderComparator nameComparator = new OrderComparator(1,
                        sortOrder);
                Collections.sort(filteredOrders, nameComparator);
                break;
            case R.id.exe_price:
                OrderComparator priceComparator = new OrderComparator(2,
                        sortOrder);
                Collections.sort(filteredOrders, priceComparator);
                break;
            case R.id.order_type:
                OrderComparator orderTypeComp = new OrderComparator(7,
                        sortOrder);
                Collections.sort(filteredOrders, orderTypeComp);
                break;
            case R.id.buy_sell:
                OrderComparator buy_sellComp = new OrderComparator(8,
                        sortOrder);
                Collections.sort(filteredOrders, buy_sellComp);
                break;
            case R.id.status:
                OrderComparator statusComp = new OrderComparator(9, sortOrder);
                Collections.sort(filteredOrders, statusComp);
                break;
            case R.id.exe_time:
                OrderComparator date_timeComp = new OrderComparator(12,
                        sortOrder);
                Collections.sort(filteredOrders, date_timeComp);
                break;
            case R.id.quantity:
                OrderComparator quantityComp = new OrderComparator(16,
                        sortOrder);
                Collections.sort(filteredOrders, quantityComp);
                break;
            case R.id.trade:
                OrderComparator tradeComp = new OrderComparator(17,
                        sortOrder);
                Collections.sort(filteredOrders, tradeComp);
                break;
            case -1:
                // With no header chosen, an ascending order just reverses the current list.
                if ("A".equals(myOrderSortOrder)) {
                    Collections.reverse(filteredOrders);
                }
            default:
                break;
        }

        // refresh table message
        mHandler.sendEmptyMessage(100003);

    }

    /**
     * Highlights tab idx and stores it in the static selectedTab; unless initCall is set, rebuilds
     * filteredOrders and sorts it.
     */
    public void setTitleBG(int idx, boolean initCall) {
        OrderStatusFragment.selectedTab = idx;
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            // Tab views may be missing from the layout, so null entries are skipped.
            if (tab == null) {
                continue;
            }
            if (idx == i) {
                AuxiliaryUtil.setBackgroundDrawable(tab, selectedBackground);
                tab.setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tab, unselectedBackground);
                tab.setTextColor(unselectedTextColor);
            }
        }

        if (!initCall) {
            filterOrders();
            // Only filteredOrders is ever sorted, so every rebuild by filterOrders must be
            // followed by a sort.
            sendSortRequest();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Auto-refresh runs only while the page is visible to the user and stops when it is
        // hidden.
        if (isVisibleToUser) {
            setRefreshVisibility(true);
            startAutoRefresh();
            CommonUtils.hideSideBar();
        } else {
            stopAutoRefresh();
        }
    }

    /**
     * Starts auto-refresh only when the server configuration enables it, using the interval it
     * gives.
     */
    private void startAutoRefresh() {
        if (ServerConfig.isEnableTradeAutoRefresh()) {
            final long DELAY = ServerConfig.getAutoRefreshIntervalForTradeInMillisecond();
            // Any earlier timer is stopped first so at most one timer fires requests.
            stopAutoRefresh();
            Logger.i("autoRefresh startAutoRefresh with %s ms", DELAY);
            // daemon timer thread
            refreshTimer = new Timer(true);
            refreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // only refresh while the fragment is attached
                    if (isAdded()) {
                        sendRequest(true);
                    }
                }
            };
            // The first request fires one interval after start, then once every interval; the task
            // runs on the timer thread.
            refreshTimer.schedule(refreshTimerTask, DELAY, DELAY);
        }
    }

    /**
     * Cancels both the task and the timer and drops both references, so onResume will not restart
     * auto-refresh.
     */
    private void stopAutoRefresh() {
        Logger.i("autoRefresh destroyAutoRefreshTimer");
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Orders two OrderInfo rows by one field number; the helper methods also receive both
     * reference numbers.
     */
    class OrderComparator extends RecordComparator implements Comparator<OrderInfo> {
        int sortField = 0;
        /**
         * Order date-times are parsed as 14-digit strings in year, month, day, hour, minute and
         * second order.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        /**
         * Only "A" gives ascending order; any other value, including null, gives descending.
         */
        public OrderComparator(int sortField, String sortOrder) {
            this.sortField = sortField;
            if ("A".equals(sortOrder)) {
                setAsc(true);
            } else {
                setAsc(false);
            }
        }

        public Long dateToStamp(String date) throws ParseException {
            return dateFormat.parse(date).getTime();
        }

        @Override
        public int compare(OrderInfo lhs, OrderInfo rhs) {
            // A null on either side compares as equal.
            if (lhs == null || rhs == null) {
                return 0;
            }
            int result = 0;
            String lrefs = lhs.getRefNumber();
            String rrefs = rhs.getRefNumber();
            int sflMultiIndex = sortField;
            int sf = sflMultiIndex;
            switch (sf) {
                case 0:// code
                    result = compareCodeAndRef(lhs.getStockCode(),
                            rhs.getStockCode(), lrefs, rrefs);
                    return result;
                case 1:// name
                    result = compareStringAndRef(lhs.getStockName(),
                            rhs.getStockName(), lrefs, rrefs);
                    return result;
                case 2:// price
                    result = compareDoubleAndRef(lhs.getOrderPrice(),
                            rhs.getOrderPrice(), lrefs, rrefs);
                    return result;
                case 7: // type
                    result = compareNameAndRef(lhs.getQueueType(),
                            rhs.getQueueType(), lrefs, rrefs);
                    break;
                case 8:// orderType
                    result = compareNameAndRef(lhs.getOrderType(),
                            rhs.getOrderType(), lrefs, rrefs);
                    break;
                case 10: // refNum
                    result = compareName(lhs.getRefNumber(), rhs.getRefNumber());
                    break;
                case 9: // status
                    result = compareNameAndRef(lhs.getStatus(), rhs.getStatus(),
                            lrefs, rrefs);
                    break;
                case 12: // time
                    // If either date-time fails to parse, result stays 0 and the pair compares as
                    // equal.
                    try {
                        result = compareLongAndRef(dateToStamp(lhs.getOrderDatetime()),
                                dateToStamp(rhs.getOrderDatetime()), lrefs, rrefs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 16:// qty
                    result = compareInt(lhs.getOrderQty(), rhs.getOrderQty(),
                            lrefs, rrefs);
                    break;
                case 17:// executed qty
                    result = compareInt(lhs.getExeQty(), rhs.getExeQty(),
                            lrefs, rrefs);
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * Shows the progress dialog, then sends the cancel with the session id, the reference number
     * and the code converted by getUSIBCode; a network error shows the generic message.
     */
    private void sendCancelRequest(final Context context, OrderInfo order) {
        TradeUtil.showProgressDialog();
        TradeOrderRequests.sendAPICancelOrderRequest(response ->
                        handleCancelResult(context,response),
                volleyError -> TradeUtil.showNetErrorMsg(), sessionId,
                order.getRefNumber(), TradeUtil.getUSIBCode(order.getStockCode()));
    }

    @Override
    public void cancelOrder(OrderInfo order) {
        // Closes any open progress dialog before showing a confirmation that names the order's
        // reference number; only the right button sends the cancel.
        TradeUtil.dismissProgressDialog();
        Context context = getContext();
        if (context == null) {
            return;
        }
        BaseMessageDialog.showTwinButtonMessageDialog(context, builder -> {
            builder.setTitle(R.string.trdsts_cancel)
                    .setMessage(String.format("%s : %s", AuxiliaryUtil.getString(R.string.trdsts_ref_no), order.getRefNumber()))
                    .setButtonLeft(R.string.com_talrotia_cancel, null)
                    .setButtonRight(R.string.com_talrotia_confirm,
                            v -> OrderStatusFragment.this.sendCancelRequest(context, order));
            return u_2.a;
        });
    }

    /**
     * Opens the quote screen for an HKEX, SH-A, SZ-A or US order, or for a PRE-IPO order; other
     * exchanges do nothing.
     */
    @Override
    public void jumpToQuote(OrderInfo order) {
        String stockCode = order.getStockCode();
        String exchangeCode = order.getExchangeCode();
        if (exchangeCode.equals("HKEX") || exchangeCode.equals("SH-A") || exchangeCode.equals("SZ-A")|| exchangeCode.equals("US")) {

            final ArrayList<String> codes1 = new ArrayList<String>();
            // A numeric code is passed in its integer form, e.g. "00123" becomes "123"; a code
            // that parses to 0 or less is passed as it stands.
            if (TradeUtil.parseToInt(stockCode, 0) > 0) {
                codes1.add(TradeUtil.parseToInt(stockCode, 0) + "");
                QuoteUtils.InitQuoteData(codes1, TradeUtil.parseToInt(stockCode, 0) + "");
            } else {
                codes1.add(stockCode);
                QuoteUtils.InitQuoteData(codes1, stockCode);
            }
            StockViewHelper.startCommonAct(1);
        }
        // A PRE-IPO code present in preIpoCodes opens its own screen with the code in the bundle;
        // otherwise only a code that parses to a positive number opens the quote screen.
        if (exchangeCode.equals("PRE-IPO")) {
            if (preIpoCodes.contains(stockCode)) {
                StockViewHelper.commonActTitle = AuxiliaryUtil.getString(
                        R.string.com_talrotia_menu_stock);
                Bundle b = new Bundle();
                b.putString("STOCK_CODE", stockCode);
                StockViewHelper.activityArgs = b;
                StockViewHelper.startCommonAct(12223);
            } else {
                final ArrayList<String> codes1 = new ArrayList<String>();
                if (TradeUtil.parseToInt(stockCode, 0) > 0) {
                    codes1.add(TradeUtil.parseToInt(stockCode, 0) + "");
                    QuoteUtils.InitQuoteData(codes1, TradeUtil.parseToInt(stockCode, 0) + "");
                    StockViewHelper.startCommonAct(1);
                }
            }
        }
    }

    /**
     * Packs the order's fields into a bundle for the modify screen; the exchange chooses the
     * screen id, which is also stored as SRC.
     */
    @Override
    public void modifyOrder(OrderInfo order) {
        Bundle b = new Bundle();
        String stockCode = order.getStockCode();
        b.putString("STOCK_CODE", stockCode);
        // Any order type other than "B" is sent as "S".
        b.putString("BID_ASK", order.getOrderType().equals("B") ? "B" : "S");
        b.putDouble("PRICE", order.getOrderPrice());
        b.putInt("QTY", order.getOrderQty());
        b.putString("QUEUE_TYPE", order.getQueueType());
        b.putString("REF_NO", order.getRefNumber());
        b.putString("GTD", TradeUtil.getHistDateFromStoreDate(order.getGoodTillDate()));
        b.putString("EXChangeCode", order.getExchangeCode());

        b.putString("Condition", order.getCondition());
        b.putString("ConditionPrice", order.getConditionPrice());

        StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_midify_order);
        if (order.getExchangeCode().equals("HKEX")) {
            b.putInt("SRC", 2002);
            StockViewHelper.activityArgs = b;
            StockViewHelper.startCommonAct(2002);
        } else if (order.getExchangeCode().equals("PRE-IPO")) {
            if (preIpoCodes.contains(stockCode)) {
                b.putInt("SRC", 2005);
                StockViewHelper.activityArgs = b;
                StockViewHelper.startCommonAct(2005);
            } else {
                b.putInt("SRC", 2002);
                StockViewHelper.activityArgs = b;
                StockViewHelper.startCommonAct(2002);
            }
        } else if (order.getExchangeCode().equals("SH-A") || order.getExchangeCode().equals("SZ-A")) {
            b.putInt("SRC", 2004);
            StockViewHelper.activityArgs = b;
            StockViewHelper.startCommonAct(2004);
        } else if (order.getExchangeCode().equals("US")) {
            b.putInt("SRC", 2003);
            StockViewHelper.activityArgs = b;
            StockViewHelper.startCommonAct(2003);
        } else {
            b.putInt("SRC", 2006);
            StockViewHelper.activityArgs = b;
            StockViewHelper.startCommonAct(2006);
        }
    }

    /**
     * Replaces preIpoCodes with the keys of the parsed list, minus the "PRE-IPO:" prefix, e.g.
     * "PRE-IPO:12345" becomes "12345"; a failed request leaves the previous codes in place.
     */
    private void requestPreIpoList(Context context) {
        FenneLixRequests.requestBSPreIPOList(context, new ResponseCallback<String>() {
            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void onResponse(String s) {
                preIpoCodes.clear();
                Map<?, ?> map = StockListParser.parseBSPreIPOList(s);
                if (!map.isEmpty()) {
                    try {
                        preIpoCodes.clear();
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            preIpoCodes.add(((String) entry.getKey()).replace("PRE-IPO:", ""));
                        }
                    } catch (Exception e) {
                        // A key that is not a String stops the loop, keeping the codes added
                        // before it.
                        Logger.w(e, "requestPreIPOData parse failed");
                    }
                }
            }
        });
    }

    /**
     * Results go to handleOrderBookResult; the refresh control is made clickable again as soon as
     * the request is issued.
     */
    private void requestOrderBook(Context context) {
        TradeAPIKT.TradeQuery.orderBook(response ->
                        handleOrderBookResult(context, response),
                StockViewHelper.newRequestErrorListener(true), sessionId);
        setRefreshCanClick();

    }

    /**
     * Derives the return code and reference number from a cancel reply, then shows a result
     * dialog.
     */
    private void handleCancelResult(final Context context, String result) {
        TradeUtil.dismissProgressDialog();
        if (TradeUtil.isIgnoreFreqMsg(result)) {
            // A rate-limited reply is swapped for a JSON error with code RTN00001, so it is
            // reported as a failed cancel.
            result = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }
        String refs = null;
        returnCode = "RTN00001";
        // The bare string "RTN00001" keeps the default code; a JSON reply needs both returnCode
        // and refNum, otherwise it is marked RTN00002 unless it carries errorCode.
        if (result.equals("RTN00001")) {
        } else if (TradeUtil.isJSON(result)) {
            Map<String, String> json = TradeUtil.getJSONData(result);
            if (json.containsKey("returnCode")) {
                if (json.containsKey("refNum")) {
                    returnCode = json.get("returnCode");
                    refs = json.get("refNum");

                } else {
                    returnCode = "RTN00002";
                }
            } else if (json.containsKey("errorCode")) {
                returnCode = json.get("errorCode");
            } else {
                returnCode = "RTN00002";
            }
        } else {
            // Non-JSON replies are delimited fields: one field is the code alone, more give the
            // code then the reference number.
            String[] rtnData = TradeUtil.getDELIMData(result);
            if (rtnData.length == 1) {
                returnCode = rtnData[0];
            } else {
                returnCode = rtnData[0];
                refs = rtnData[1];
            }
        }
        dialogMessage = "";
        String title = null;
        // Only RTN00000 counts as success; any other code puts its mapped message and a newline
        // into the dialog.
        if (!TextUtils.isEmpty(returnCode)
                && returnCode.equals("RTN00000")) {
            title = AuxiliaryUtil.getString(R.string.trdsts_cancel_success);
        } else {
            title = AuxiliaryUtil.getString(R.string.trdsts_cancel_fail);
            // show error msg
            dialogMessage = TalroTiaGatewayReturnCodeMapping.getString(context,
                    returnCode);
            dialogMessage += "\n";
        }

        // The reference number is appended whenever one was parsed, e.g. code RTN00000 with refNum
        // "A1" gives just the reference number label followed by " : A1".
        if (refs != null) {
            dialogMessage += context.getText(R.string.trdsts_ref_no);
            dialogMessage += " : " + refs;
        }
        String titleText = title;
        // Captured now because the returnCode field can be overwritten by an order book reply
        // before the user taps the button.
        final String cancelCode = returnCode;
        BaseMessageDialog.showSingleButtonMessageDialog(context, builder -> {
            // The cancel's return code is captured before the dialog is built. On
            // success the cancelled tab is selected and the order book reloaded.
            builder.setTitle(titleText).setMessage(dialogMessage).setButton(R.string.com_talrotia_confirm, view -> {
                if (cancelCode.equals("RTN00003")) {
                    TradeUtil.showSessionExpiredMsg();
                } else if (cancelCode.equals("RTN00000")) {
                    setTitleBG(3, false);
                    requestOrderBook(context);
                }
            });
            return u_2.a;
        });
    }

    /**
     * Parses an order book reply into orders, sets the empty message from the return code, then
     * filters, sorts and requests names.
     */
    private void handleOrderBookResult(Context context, String result) {
        // A rate-limited reply keeps the previous orders; they are re-sorted and their names
        // requested again, or the empty view is redrawn if there are none.
        if (TradeUtil.isIgnoreFreqMsg(result)) {
            if (!orders.isEmpty()) {
                sortPending = true;
                sendSortRequest();
                requestStockNames();
            } else {
                mHandler.sendEmptyMessage(100003);
            }
            return;
        }
        // The shared code cache is cleared with the orders, so a failed reply leaves nothing from
        // before.
        orders.clear();
        codes.clear();
        returnCode = "RTN00001";
        if (result.equals("RTN00001")) {

        } else if (TradeUtil.isJSON(result)) {
            Map<String, String> json = TradeUtil.getJSONData(result);
            if (json.containsKey("returnCode")) {
                // A JSON reply needs returnCode and totalRecord; the list is parsed only when
                // totalRecord is above 0 and orderBookList is present.
                if (json.containsKey("totalRecord")) {
                    returnCode = json.get("returnCode");
                    if (TradeUtil.parseToInt(json.get("totalRecord")) > 0) {
                        if (json.containsKey("orderBookList")) {
                            ArrayList<OrderInfo> results = parseOrderList(result);
                            orders = results;
                        }
                    }
                } else {
                    returnCode = "RTN00002";
                }
            } else if (json.containsKey("errorCode")) {
                returnCode = json.get("errorCode");
            } else {
                returnCode = "RTN00002";
            }

        }

        // On success an empty book shows the RTN00004 text; any failure shows the mapped message
        // for its code, and RTN00003 also shows the session-expired message.
        if (returnCode.equals("RTN00000")) {
            if (orders.isEmpty()) {
                emptyMessage = context.getText(R.string.RTN00004).toString();
            } else {
                emptyMessage = "";
            }
        } else {
            emptyMessage = TalroTiaGatewayReturnCodeMapping.getString(context, returnCode);
            if ("RTN00003".equals(returnCode)) {
                TradeUtil.showSessionExpiredMsg();
            }
        }
        filterOrders();
        // With orders, sortPending makes requestStockNames sort again once names arrive; with
        // none, the empty view is redrawn at once.
        if (!orders.isEmpty()) {
            sortPending = true;
            sendSortRequest();
            requestStockNames();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    /**
     * Rebuilds filteredOrders from orders by selectedTab: 1 takes NEW, WA, PRO, Q and PEX, 2 takes
     * FEX, 3 takes CAN and REJ, and 0 takes everything.
     */
    private void filterOrders() {
        filteredOrders.clear();
        if (selectedTab == 0) {
            filteredOrders.addAll(orders);
        } else {
            // An order with any other status appears only under tab 0.
            for (OrderInfo order : orders) {
                String status = order.getStatus();
                if (selectedTab == 1) {
                    if ("NEW".equals(status) || "WA".equals(status) || "PRO".equals(status) || "Q".equals(status)
                            || "PEX".equals(status)) {
                        filteredOrders.add(order);
                    }
                }
                if (selectedTab == 2) {
                    if ("FEX".equals(status)) {
                        filteredOrders.add(order);
                    }
                }
                if (selectedTab == 3) {
                    if ("CAN".equals(status) || "REJ".equals(status)) {
                        filteredOrders.add(order);
                    }
                }
            }
        }
    }

    /**
     * Message 100003 redraws the list, picks the empty-view text and ends any pull-to-refresh in
     * progress.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100003:
                // With no orders at all the return-code message is shown; with orders but none in
                // this tab, the RTN00004 text is shown instead.
                if (orders.size() == 0) {
                    emptyView.setText(emptyMessage);
                } else if (filteredOrders.size() == 0) {
                    emptyView.setText(AuxiliaryUtil.getString(R.string.RTN00004));
                }
                // The empty view shows only when the current tab has no orders.
                emptyView.setVisibility(filteredOrders.size() > 0 ? View.GONE : View.VISIBLE);
                setLoadingVisibility(false);
                refreshList();
                if (isRefreshing) {
                    completeRefresh();
                }
                break;
        }
    }
}
