/*
 * Shows the trading account's order book as a list, filtered by four status tabs and sorted by
 * whichever column header is selected. A request (manual, swipe or timer) fetches the pre-IPO code
 * list and the order book in parallel. handleOrderBookResponse parses orders into allOrders,
 * filterOrdersByStatus copies the matching ones into filteredOrders, and sendSortRequest sorts
 * them and posts message 100003, which _refreshUI turns into list and empty-view updates.
 * loadStockNames then fills in stock names and, if sortPending is set, sorts again. A cancel goes
 * from a confirm dialog to the cancel request and a result dialog, and on success switches to the
 * cancelled tab and reloads.
 */
package ui.orderstatus;

import app.quote.sort.RecordComparator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.network.ResultCallback;
import app.fennelix.StockListParser;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.sort.SortHeaderFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import fennelix.request.FenneLixRequests;
import logging.Logger2;
import app.core.AppFacade;
import ui.dialog.BaseMessageDialog;
import app.trade.orderstatus2.OrderStatusAdapter;
import app.trade.orderstatus2.OrderStatusAdapter.OrderActionListener;
import app.futures.cache.MarketDataCache;
import app.serverconfig.ServerConfig;
import order.model.OrderInfo;

import kotlin.Unit;

/**********************************************************************
 *
 * FILE:         OrderStatusFragment.java
 *
 * CLASS:        OrderStatusFragment
 *
 *
 **********************************************************************
*/
public class OrderStatusFragment extends SortHeaderFragment implements OrderActionListener{
	/**
	 * Orders shown for the selected tab, holding the same OrderInfo objects as allOrders. It is
	 * final and only changed in place by clear, addAll and sort, so the list handed to the adapter
	 * stays the same object.
	 */
	public final ArrayList<OrderInfo> filteredOrders = new ArrayList<>();
    /**
     * Full parsed order book. It is cleared at the start of each non-ignored response and replaced
     * by the list parseOrderBookList returns.
     */
    public ArrayList<OrderInfo> allOrders = new ArrayList<>();
    /**
     * Tab index: 0 all, 1 queued, 2 executed, 3 cancelled or rejected. Being static, it survives
     * view recreation, and onViewCreated restores it.
     */
    public static int selectedTab = 0;

	/**
	 * Tab views, added to tabViews in index order 0 to 3, so a tab's position matches selectedTab.
	 */
	public TextView allTab,queuedTab,executedTab,cancelledTab;
    public ArrayList<TextView> tabViews;
    /**
     * Styles read by loadTabStyles and applied by setTitleBG to the selected and unselected tabs.
     */
    public int selectedTextColor2;
    public Drawable selectedBackground;
    public int unselectedTextColor;
    public Drawable unselectedBackground;

    public MyListViewItemNoMove orderListView;
    public OrderStatusAdapter orderAdapter;
    public View rootView;
    public TextView emptyView;

    /**
     * Read from LoginUtil in onCreateView and sent with both the order book and the cancel
     * requests.
     */
    public String sessionId;
    /**
     * Text for the empty view when allOrders is empty, set from the return code in
     * handleOrderBookResponse.
     */
    public String errorText = "";
    public String dialogMessage = "";
    /**
     * Last parsed gateway code. Each handler resets it to "RTN00001" before parsing, so an
     * unrecognised response keeps that value.
     */
    public String returnCode = "";
    /**
     * Set when an order book arrives so that loadStockNames sorts again once names are filled in,
     * since the name column's sort depends on them. Cleared after that sort.
     */
    public boolean sortPending = false;

    /**
     * Daemon timer that drives auto refresh. stopAutoRefresh sets it to null, but onPause only
     * cancels it and leaves it set.
     */
    public Timer refreshTimer = null;
    public TimerTask refreshTimerTask = null;

    /**
     * Maps each tab's view id to its index, then restyles with firstTime false so the list is
     * refiltered and resorted.
     */
    public final View.OnClickListener tabClickListener = v -> {
        switch (v.getId()) {
            case R.id.statu_all:
                setTitleBG(0, false);
                break;
            case R.id.statu_q:
                setTitleBG(1, false);
                break;
            case R.id.statu_e:
                setTitleBG(2, false);
                break;
            case R.id.statu_c:
                setTitleBG(3, false);
                break;
        }

    };

    /**
     * Builds the inherited codes list from allOrders and asks for their names. Each answer is
     * written into every order whose trimmed code matches, and then the adapter is refreshed.
     */
    private void loadStockNames() {
        codes.clear();
        for (OrderInfo item : allOrders) {
            final String stockCode = TradeUtil.trimStockCode(item.getStockCode());
            final String exchangeCode = item.getExchangeCode();
            // Only SZ-A, SH-A, HKEX and PRE-IPO orders are looked up, and the contains check keeps
            // each trimmed code only once.
            if ((exchangeCode.equals("SZ-A") || exchangeCode.equals("SH-A") || exchangeCode.equals("HKEX") || exchangeCode.equals("PRE-IPO")) && !codes.contains(stockCode)) {
                codes.add(stockCode);
            }
        }
        DataRequests.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // An empty response changes no names, and it also skips refreshList and the
                // pending sort.
                if (response.size() > 0) {
                    for (String result : response) {
                        // Each entry is expected as "CODE|NAME". Splitting on the literal pipe
                        // must give exactly two parts, or the entry is ignored.
                        String[] results = result.split("\\|");
                        if (results.length == 2) {
                            final String stockCode = results[0];
                            String stockName = results[1];
                            for (int j = 0; j < filteredOrders.size(); j++) {
                                // A name is applied only when it is non-empty and the order's
                                // exchange is not in the global exchange code list.
                                if (TradeUtil.trimStockCode(filteredOrders.get(j).getStockCode()).equals(stockCode) && (!TradeUtil.isEmpty(stockName) && !LoginUtil.getGlobalExchangeCodeList().contains(filteredOrders.get(j).getExchangeCode()))) {
                                    filteredOrders.get(j).setStockName(stockName);
                                }
                            }

                            // Both lists hold the same OrderInfo objects, so the name set here is
                            // kept when a tab change rebuilds filteredOrders from allOrders.
                            for (int k = 0; k < allOrders.size(); k++) {
                                if (TradeUtil.trimStockCode(allOrders.get(k).getStockCode()).equals(stockCode) && (!TradeUtil.isEmpty(stockName) && !LoginUtil.getGlobalExchangeCodeList().contains(allOrders.get(k).getExchangeCode()))) {
                                    allOrders.get(k).setStockName(stockName);
                                }
                            }

                        }
                    }
                    // The pending sort runs after the names are set, and sendSortRequest posts the
                    // redraw message.
                    refreshList();
                    if (sortPending) {
                        sendSortRequest();
                        sortPending = false;
                    }
                }
            }
        }, QuoteUtils.convertToString(codes));

    }

    /**
     * The unselected text colour and background come from the current activity's theme, with white
     * as the colour if the attribute is missing. recycle returns the TypedArray once read. The
     * selected style comes from fixed resources.
     */
    private void loadTabStyles() {
        TypedArray typedArray = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_tab_txt,
                R.attr.com_talrotia_trade_unselected_bg,});
        unselectedTextColor = typedArray.getColor(0, Color.WHITE);
        unselectedBackground = typedArray.getDrawable(1);
        typedArray.recycle();
        selectedTextColor2 = AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.white);
        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
    }

    /**
     * Runs only when server config enables trade auto refresh. Any existing timer is stopped
     * first, so at most one runs. With an interval of 5000 ms, the first request fires after 5 s
     * and then every 5 s.
     */
    private void startAutoRefresh() {
        if (ServerConfig.isEnableTradeAutoRefresh()) {
            final long autoRefreshMillis = ServerConfig.getAutoRefreshIntervalForTradeInMillisecond();
            stopAutoRefresh();
            Logger2.i("autoRefresh startAutoRefresh with %s ms", autoRefreshMillis);
            refreshTimer = new Timer(true);
            refreshTimerTask = new TimerTask() {
                @Override public void run() {
                    // run executes on the timer's background thread. isAdded skips the request
                    // once the fragment is detached.
                    if (isAdded()) {
                        sendRequest(true);
                    }
                }
            };
            refreshTimer.schedule(refreshTimerTask, autoRefreshMillis, autoRefreshMillis);
        }
    }

    /**
     * Cancels the task and the timer, purges them, and sets both to null, so onResume sees no
     * timer to restart.
     */
    private void stopAutoRefresh() {
        Logger2.i("autoRefresh destroyAutoRefreshTimer");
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
	 * sortType selects which OrderInfo field is compared. The string "A" selects ascending order;
	 * any other value, including null, selects descending. Every case except reference number and
	 * quantity passes both reference numbers to a helper ending in AndRef.
	 */
	public class OrderComparator extends RecordComparator implements Comparator<OrderInfo> {
        public int sortType = 0;

        /**
         * Parses 14-digit datetimes laid out as year, month, day, hour, minute and second.
         */
        public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        public OrderComparator(int type, String sort) {
            sortType = type;
            if ("A".equals(sort))
                setAsc(true);
            else
                setAsc(false);
        }

        /**
         * Returns epoch milliseconds, or throws ParseException when the text does not match the
         * pattern.
         */
        public Long dateToStamp(String strTime) throws ParseException {
            Date date = sdf.parse(strTime);
            return date.getTime();

        }

        @Override
        public int compare(OrderInfo first, OrderInfo second) {
            // A null on either side makes the pair count as equal.
            if (null == first || null == second)
                return 0;
            String firstRef = first.getRefNumber();
            String secondRef = second.getRefNumber();
            switch (sortType) {
                case 0: // Code
                    return compareCodeAndRef(first.getStockCode(), second.getStockCode(), firstRef, secondRef);
                case 1: // Name
                    return compareStringAndRef(first.getStockName(), second.getStockName(), firstRef, secondRef);
                case 2:// e
                    return compareDoubleAndRef(first.getOrderPrice(), second.getOrderPrice(), firstRef, secondRef);
                case 7:// ot
                    return compareNameAndRef(first.getQueueType(), second.getQueueType(), firstRef, secondRef);
                case 8:// b/s
                    return compareNameAndRef(first.getOrderType(), second.getOrderType(), firstRef, secondRef);
                case 9:// s
                    return compareNameAndRef(first.getStatus(), second.getStatus(), firstRef, secondRef);
                case 10:// refNo
                    // Reference-number sort compares the two reference strings alone.
                    return compareName(first.getRefNumber(), second.getRefNumber());
                case 12: //time
                    // If either datetime fails to parse, the trace is printed and control falls
                    // through to break, so the pair compares as equal.
                    try {
                        Long firstTime = dateToStamp(first.getOrderDatetime());
                        Long secondTime = dateToStamp(second.getOrderDatetime());
                        return compareLongAndRef(firstTime, secondTime, firstRef, secondRef);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 16://q
                    return compareInt(first.getOrderQty(), second.getOrderQty(), firstRef, secondRef);
                case 17://exeQ
                    return compareInt(first.getExeQty(), second.getExeQty(), firstRef, secondRef);
            }
            // A sortType with no case, such as 3 or 11, leaves the order unchanged.
            return 0;
        }

    }

    /**
     * Turns each map in the response's "orderBookList" into an OrderInfo. Missing numeric fields
     * become 0 and missing text fields are not set.
     */
    public final ArrayList<OrderInfo> parseOrderBookList(String response) {
        final ArrayList<OrderInfo> result = new ArrayList<>();
        final ArrayList<HashMap<String, String>> jsonResults = TradeUtil.getJSONContect(response, "orderBookList");
        double v;
        for (int index = 0; index < jsonResults.size(); index++) {
            final HashMap<String, String> jsonResult = jsonResults.get(index);
            final OrderInfo quote = new OrderInfo();
            if (jsonResult.containsKey("orderType"))
                quote.setOrderType(jsonResult.get("orderType"));
            if (jsonResult.containsKey("stockCode")) {
                String stockCode = jsonResult.get("stockCode");
                String exchangeCode = jsonResult.get("exchangeCode");
                // A-share codes get an "SH." or "SZ." prefix. US codes keep their raw form as the
                // US code, while the displayed stockCode is replaced by the MarketDataCache
                // mapping.
                if (exchangeCode.equals("SH-A"))
                    stockCode = "SH." + stockCode;
                if (exchangeCode.equals("SZ-A"))
                    stockCode = "SZ." + stockCode;
                if (exchangeCode.equals("US")){
                    quote.setStockUSCode(stockCode);
                    stockCode=MarketDataCache.getUSMSCode(stockCode);
                }
                quote.setStockCode(stockCode);
            }
            if (jsonResult.containsKey("stockName"))
                quote.setStockName(jsonResult.get("stockName"));

            // The exchange code is stored only when it is present and non-empty.
            if (jsonResult.containsKey("exchangeCode") && !jsonResult.get("exchangeCode").equals(""))
                quote.setExchangeCode(jsonResult.get("exchangeCode"));
            double orderPrice = 0;
            if (jsonResult.containsKey("orderPrice")) {

                v = TradeUtil.parseDouble(jsonResult.get("orderPrice"), 0);
                orderPrice = v;
            }
            quote.setOrderPrice(orderPrice);
            // v is reset before each optional quantity, so a missing field gives 0 instead of the
            // previous field's value.
            v = 0;
            if (jsonResult.containsKey("orderQty")) {
                v = TradeUtil.parseDouble(jsonResult.get("orderQty"), 0);
            }
            // The int cast truncates a fractional quantity, so 100.7 is stored as 100.
            quote.setOrderQty((int) v);
            // The untruncated quantity is kept for the amount. Price 12.5 times quantity 400 gives
            // 5000.0.
            final double orderQty = v;
            if (jsonResult.containsKey("avgExePrice")) {
                v = TradeUtil.parseDouble(jsonResult.get("avgExePrice"), 0);
                quote.setAvgExePrice(v);
            }

            v = 0;
            if (jsonResult.containsKey("exeQty")) {
                v = TradeUtil.parseDouble(jsonResult.get("exeQty"), 0);
            }
            quote.setExeQty((int) v);
            if (jsonResult.containsKey("status"))
                quote.setStatus(jsonResult.get("status"));

            if (jsonResult.containsKey("queueType"))
                quote.setQueueType(jsonResult.get("queueType"));

            if (jsonResult.containsKey("orderDatetime"))
                quote.setOrderDatetime(jsonResult.get("orderDatetime"));

            if (jsonResult.containsKey("goodTillDate"))
                quote.setGoodTillDate(jsonResult.get("goodTillDate"));

            if (jsonResult.containsKey("refNumber"))
                quote.setRefNumber(jsonResult.get("refNumber"));
            // An empty condition is stored as is. Otherwise the text is split on "=" and the part
            // after the first "=" becomes the formatted price. For "DT=10.5" the condition is "DT"
            // with price from "10.5". When both "DT" and "UT" appear, "UT" is applied last and
            // wins. Text with no "=" throws on cons[1], and the exception is caught and printed.
            if (jsonResult.containsKey("holdReleaseCondition")) {
                String holdCondition = jsonResult.get("holdReleaseCondition");
                if (TradeUtil.isEmpty(holdCondition)) {
                    quote.setCondition(holdCondition);
                } else {
                    try {
                        String[] cons = holdCondition.split("=");
                        if (holdCondition.contains("DT")) {
                            quote.setCondition("DT");
                            quote.setConditionPrice(TradeUtil.getFormattedMoney(cons[1]));
                        }
                        if (holdCondition.contains("UT")) {
                            quote.setCondition("UT");
                            quote.setConditionPrice(TradeUtil.getFormattedMoney(cons[1]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            quote.setAmount(orderPrice * orderQty);
            result.add(quote);
        }
        return result;
    }

    /**
     * Codes from the last pre-IPO list with the "PRE-IPO:" prefix removed. jumpToQuote and
     * modifyOrder use them to pick the screen.
     */
    public final ArrayList<String> preIpoCodes = new ArrayList<>();

    /**
     * A failure leaves the previous codes in place. A response clears them first, so a list that
     * parses to nothing leaves the codes empty. A key "PRE-IPO:X" becomes "X".
     */
    public final void requestPreIpoList(Context context) {
        FenneLixRequests.requestBSPreIPOList(context, new ResultCallback<String>() {

            @Override
            public void onFailure(Throwable throwable) {}

            @Override
            public void onResponse(String data) {
                preIpoCodes.clear();
                Map<String, ?> preIPOData = StockListParser.parseBSPreIPOList(data);
                if (!preIPOData.isEmpty()) {
                    try {
						preIpoCodes.clear();
						for (Map.Entry<String, ?> preIPOQuote:preIPOData.entrySet()) {
							preIpoCodes.add(preIPOQuote.getKey().replace("PRE-IPO:",""));
						}
                    } catch (Exception e) {
                        Logger2.w(e,"requestPreIPOData parse failed");
                    }
                }
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed in handleCancelResponse. A network error shows
     * TradeUtil's net error message instead.
     */
    public final void cancelOrderRequest(Context ctx, OrderInfo order) {
    	TradeUtil.showProgressDialog();
        TradeOrderRequests.sendAPICancelOrderRequest(response -> {
            handleCancelResponse(ctx, response);
        }, error -> {
            TradeUtil.showNetErrorMsg();
        }, sessionId, order.getRefNumber() , TradeUtil.getUSIBCode(order.getStockCode()));
    }
 	/**
 	 * The response goes to handleOrderBookResponse and errors to StockViewHelper's listener.
 	 * setRefreshCanClick runs right after sending, not when the response arrives.
 	 */
 	public final void requestOrderBook(Context ctx) {
        TradeAPIKT.TradeQuery.orderBook(
                response -> {
                    handleOrderBookResponse(ctx, response);
                },
                StockViewHelper.newRequestErrorListener(true),
                sessionId);
        setRefreshCanClick();
    }

    /**
     * Reduces the response to returnCode and an optional reference number. JSON with returnCode
     * and refNum uses both. returnCode without refNum gives "RTN00002". errorCode alone is used as
     * the code, and any other JSON gives "RTN00002". Non-JSON text is split by getDELIMData into
     * code and optional reference.
     */
    public final void handleCancelResponse(Context ctx, String response) {
        TradeUtil.dismissProgressDialog();
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            // A frequency-ignored response is replaced by a JSON error with code "RTN00001".
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }
        String refNo = null;
        returnCode = "RTN00001";
        // A bare "RTN00001" keeps the default code and no reference.
        if (response.equals("RTN00001")) {

        } else if (TradeUtil.isJSON(response)) {
            Map<String, String> data = TradeUtil.getJSONData(response);
            if (data.containsKey("returnCode")) {
                if (data.containsKey("refNum")) {
                    returnCode = (String) data.get("returnCode");
                    refNo = (String) data.get("refNum");
                } else {
                    returnCode = "RTN00002";
                }
            } else if (data.containsKey("errorCode")) {
                returnCode = (String) data.get("errorCode");
            } else {
                returnCode = "RTN00002";
            }
        } else {
            String[] data = TradeUtil.getDELIMData(response);
            if (data.length == 1) {
                returnCode = data[0];
            } else {
                returnCode = data[0];
                refNo = data[1];
            }
        }
        // Only "RTN00000" gets the success title. Any other code gets the failure title and its
        // mapped text plus a newline. The reference number is appended whenever one was parsed,
        // even on success.
        String title;
        // assign value to dialogMessage, in case not correct.
        dialogMessage = "";
        if (!TextUtils.isEmpty(returnCode) && returnCode.equals("RTN00000")) {
            title = AuxiliaryUtil.getString(R.string.trdsts_cancel_success);
        } else {
            title = AuxiliaryUtil.getString(R.string.trdsts_cancel_fail);
            dialogMessage = TalroTiaGatewayReturnCodeMapping.getString(ctx, returnCode);
            dialogMessage = dialogMessage + "\n";
        }
        if (refNo != null)
            dialogMessage = dialogMessage + ctx.getText(R.string.trdsts_ref_no) + " : " + refNo;
		// The code is copied into a local so the button uses the value at dialog time, even if a
		// later response changes the returnCode field first.
		final String cancelCode = returnCode;
		BaseMessageDialog.showSingleButtonMessageDialog(ctx, builder -> {
			builder.setTitle(title)
				.setMessage(dialogMessage)
				.setButton(R.string.com_talrotia_confirm, v -> {
					// "RTN00003" shows the session-expired message. "RTN00000" switches to the
					// cancelled/rejected tab and reloads the order book. Any other code triggers
					// no follow-up.
					if (cancelCode.equals("RTN00003")) {
					    TradeUtil.showSessionExpiredMsg();
					} else if (cancelCode.equals("RTN00000")){
	                    setTitleBG(3,false);
	                    requestOrderBook(ctx);
					}
				});
			return Unit.INSTANCE;
		});
    }

    /**
     * A frequency-ignored response keeps the current orders. It sorts them again and reloads
     * names, or just redraws if nothing is loaded. Otherwise the lists are rebuilt. Orders are
     * parsed only when returnCode, a totalRecord above 0 and orderBookList are all present.
     */
    public final void handleOrderBookResponse(Context ctx, String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            if (!allOrders.isEmpty()) {
            	sortPending = true;
                sendSortRequest();
                loadStockNames();
            } else {
				mHandler.sendEmptyMessage(100003);
            }
            return;
        }
        allOrders.clear();
        codes.clear();
        returnCode = "RTN00001";
        if (response.equals("RTN00001")) {
        } else if (TradeUtil.isJSON(response)) {
            Map<String, String> data = TradeUtil.getJSONData(response);
            if (data.containsKey("returnCode")) {
                if (data.containsKey("totalRecord")) {
                    returnCode = (String) data.get("returnCode");
                    if (TradeUtil.parseToInt((String) data.get("totalRecord")) > 0) {
                        if (data.containsKey("orderBookList")) {
                            allOrders = parseOrderBookList(response);
                        }
                    }
                } else {
                    returnCode = "RTN00002";
                }
            } else if (data.containsKey("errorCode")) {
                returnCode = (String) data.get("errorCode");
            } else {
                returnCode = "RTN00002";
            }
        }

        // Success with no orders shows the RTN00004 text. Any other code shows its mapped text,
        // and "RTN00003" also shows the session-expired message.
        if (returnCode.equals("RTN00000")) {
            if (allOrders.isEmpty()) {
                errorText = ctx.getText(R.string.RTN00004).toString();
            } else {
                errorText = "";
            }
        } else {
            errorText = TalroTiaGatewayReturnCodeMapping.getString(ctx, returnCode);
            if ("RTN00003".equals(returnCode)) {
                TradeUtil.showSessionExpiredMsg();
            }
        }
        // Filtering must come first, because sendSortRequest sorts filteredOrders and posts the
        // redraw.
        filterOrdersByStatus();
        // sortPending makes loadStockNames sort again after names arrive. With no orders, the
        // redraw message is posted directly.
        if (!allOrders.isEmpty()) {
        	sortPending = true;
            sendSortRequest();
            loadStockNames();
        } else {
			mHandler.sendEmptyMessage(100003);
        }
    }

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		if (msg.what == 100003) {
            if (allOrders.isEmpty()) {
				emptyView.setText(errorText);
			} else if (filteredOrders.isEmpty()) {
                emptyView.setText(AuxiliaryUtil.getString(R.string.RTN00004));
            }
            emptyView.setVisibility(filteredOrders.isEmpty() ? View.VISIBLE : View.GONE);
            setLoadingVisibility(false);
            refreshList();
            if (isRefreshing) {
                completeRefresh();
            }
        }
	}

    @Override
    public void cancelOrder(final OrderInfo quote) {
    	TradeUtil.dismissProgressDialog();
        final Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        BaseMessageDialog.showTwinButtonMessageDialog(ctx, builder -> {
            builder.setTitle(R.string.trdsts_cancel)
				.setMessage(String.format("%s : %s", AuxiliaryUtil.getString(R.string.trdsts_ref_no), quote.getRefNumber()))
				.setButtonLeft(R.string.com_talrotia_cancel, null)
				.setButtonRight(R.string.com_talrotia_confirm, v -> {
					cancelOrderRequest(ctx,quote);
				});
            return Unit.INSTANCE;
        });
    }

    @Override
    public void jumpToQuote(OrderInfo selectedOrder) {
        final String stockCode = selectedOrder.getStockCode();
        final String exCode = selectedOrder.getExchangeCode();
        if(exCode.equals("HKEX")||exCode.equals("SH-A")||exCode.equals("SZ-A")||exCode.equals("US")
                ) {
            ArrayList<String> codeList = new ArrayList<>();
            if(TradeUtil.parseToInt(stockCode,0)>0){
                codeList.add(""+TradeUtil.parseToInt(stockCode,0));
                QuoteUtils.InitQuoteData(codeList, ""+TradeUtil.parseToInt(stockCode,0));
            }else{
                codeList.add(stockCode);
                QuoteUtils.InitQuoteData(codeList, stockCode);
            }
            StockViewHelper.startCommonAct(1);
        }
        if(exCode.equals("PRE-IPO")){
	        	if(preIpoCodes.contains(stockCode)){
	        		StockViewHelper.commonActTitle =AuxiliaryUtil.getString(R.string.com_talrotia_menu_stock);
					Bundle bundle = new Bundle();
	                bundle.putString("STOCK_CODE", stockCode);
	                StockViewHelper.arguments = bundle;
					StockViewHelper.startCommonAct(12223);
	        	} else {
	        		ArrayList<String> codeList = new ArrayList<>();
	            	if(TradeUtil.parseToInt(stockCode,0)>0){
		                codeList.add(""+TradeUtil.parseToInt(stockCode,0));
		                QuoteUtils.InitQuoteData(codeList, ""+TradeUtil.parseToInt(stockCode,0));
			            StockViewHelper.startCommonAct(1);
			        }
	        	}
        }
    }

    @Override
    public void modifyOrder(OrderInfo selectedOrder) {
        Bundle bundle = new Bundle();
        String stockCode = selectedOrder.getStockCode();
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putString("BID_ASK", selectedOrder.getOrderType().equals("B") ? "B" : "S");
        bundle.putDouble("PRICE", selectedOrder.getOrderPrice());
        bundle.putInt("QTY", selectedOrder.getOrderQty());
        bundle.putString("QUEUE_TYPE", selectedOrder.getQueueType());
        bundle.putString("REF_NO", selectedOrder.getRefNumber());
        bundle.putString("GTD", TradeUtil.getHistDateFromStoreDate(selectedOrder.getGoodTillDate()));
        bundle.putString("EXChangeCode", selectedOrder.getExchangeCode());
        bundle.putString("Condition", selectedOrder.getCondition());
        bundle.putString("ConditionPrice", selectedOrder.getConditionPrice());
        // Title and arguments are static fields on StockViewHelper, set before startCommonAct.
        StockViewHelper.commonActTitle =CommonUtils.getString(R.string.trade_midify_order);
        if(selectedOrder.getExchangeCode().equals("HKEX")){
            bundle.putInt("SRC", 2002);
            StockViewHelper.arguments = bundle;
            StockViewHelper.startCommonAct(2002);
        }else if(selectedOrder.getExchangeCode().equals("PRE-IPO")){
        	if(preIpoCodes.contains(stockCode)){
        		bundle.putInt("SRC", 2005);
                StockViewHelper.arguments = bundle;
                StockViewHelper.startCommonAct(2005);
        	} else {
        		bundle.putInt("SRC", 2002);
                StockViewHelper.arguments = bundle;
                StockViewHelper.startCommonAct(2002);
        	}
        }else if(selectedOrder.getExchangeCode().equals("SH-A")||selectedOrder.getExchangeCode().equals("SZ-A")){
            bundle.putInt("SRC", 2004);
            StockViewHelper.arguments = bundle;
            StockViewHelper.startCommonAct(2004);
        }else if(selectedOrder.getExchangeCode().equals("US")){
            bundle.putInt("SRC", 2003);
            StockViewHelper.arguments = bundle;
            StockViewHelper.startCommonAct(2003);
        }else{
            bundle.putInt("SRC", 2006);
            StockViewHelper.arguments = bundle;
            StockViewHelper.startCommonAct(2006);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sessionId is read again each time the view is created.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_status, container, false);
        sessionId = LoginUtil.getValue("sessionId");
		return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (orderListView != null) {
            orderListView.setOnScrollListener(null);
        }
        codes.clear();
        resultMap.clear();
        orderListView = null;
        orderAdapter = null;
        clearListenerForTitle(rootView);
        MY_ORDER_KEY = currentField;
        ASC_VALUE = currentOrder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.acc_no)).setText(AppFacade.getAccountId());
        // Styles must load before setTitleBG applies them. firstTime true below only restyles,
        // because there is no data to filter yet.
        loadTabStyles();
        allTab = view.findViewById(R.id.statu_all);
        queuedTab = view.findViewById(R.id.statu_q);
        executedTab = view.findViewById(R.id.statu_e);
        cancelledTab = view.findViewById(R.id.statu_c);
        tabViews = new ArrayList<>();
        tabViews.add(allTab);
        tabViews.add(queuedTab);
        tabViews.add(executedTab);
        tabViews.add(cancelledTab);
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(tabClickListener);
        }
        setTitleBG(selectedTab, true);
        findTitleAndSetClick(1,view,MY_ORDER_KEY,ASC_VALUE);
	    swipe = view.findViewById(R.id.refresh_layout);
        // A swipe marks refreshing and ends it at once if there are no codes to look up. It then
        // calls performRequest with a flag that is true when updateType is 1.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                if (codes.size() == 0) {
                	completeRefresh();
				}
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        orderListView = view.findViewById(R.id.listView);
        orderListView.setSwipe(swipe);
        // The adapter gets filteredOrders and this fragment as its listener for cancel, quote and
        // modify actions.
        orderAdapter = new OrderStatusAdapter(view.getContext(), this, filteredOrders);
        emptyView = view.findViewById(R.id.empty_view);
        orderListView.setAdapter(orderAdapter);
    }

	@Override
	public boolean refreshChildAndScrollTop() {
	    super.refreshChildAndScrollTop();
		if (orderListView != null) {
			orderListView.setSelection(0);
			return true;
		}
		return false;
	}

    public void refreshList() {
        if (orderAdapter != null) {
            orderAdapter.setList(filteredOrders);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshTimer!=null) {
            Logger2.i("autoRefresh autoRefreshTimer purge");
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshTimer != null) {
            startAutoRefresh();
        }
    }

    @Override
	public void sendRequest(boolean isRefresh) {
	    final Context context = getContext();
	    if (context == null) {
            return;
        }
        requestPreIpoList(context);
        requestOrderBook(context);
    }

	@Override
	public void sendSortRequest() {
		switch (currentViewId) {
	        case R.id.code:
	            Collections.sort(filteredOrders, new OrderComparator(0,currentOrder));
	            break;
	        case R.id.name:
	            Collections.sort(filteredOrders, new OrderComparator(1,currentOrder));
	            break;
	        case R.id.exe_price:
	            Collections.sort(filteredOrders, new OrderComparator(2,currentOrder));
	            break;
	        case R.id.buy_sell:
	            Collections.sort(filteredOrders, new OrderComparator(8,currentOrder));
	            break;
	        case R.id.order_type:
                Collections.sort(filteredOrders, new OrderComparator(7,currentOrder));
                break;
	        case R.id.trade:
                Collections.sort(filteredOrders, new OrderComparator(17,currentOrder));
                break;
	        case R.id.quantity:
	            Collections.sort(filteredOrders, new OrderComparator(16,currentOrder));
	            break;
	        case R.id.exe_time:
	            Collections.sort(filteredOrders, new OrderComparator(12,currentOrder));
	            break;
	        case R.id.status:
                Collections.sort(filteredOrders, new OrderComparator(9,currentOrder));
                break;
	        case -1:
	        	if("A".equals(defaultOrder)) {
                    filterOrdersByStatus();
                    Collections.reverse(filteredOrders);
                }
                break;
	    }
		mHandler.sendEmptyMessage(100003);
    }

    /**
     * Stores the index in the static selectedTab and styles each non-null tab as selected or
     * unselected. Unless firstTime is true, it then refilters and resorts, which posts a redraw.
     */
    public void setTitleBG(int tn , boolean firstTime) {
        selectedTab = tn;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView v = tabViews.get(i);
            if (v != null) {
                if (tn == i) {
                    AuxiliaryUtil.setBackgroundDrawable(v,selectedBackground);
                    v.setTextColor(selectedTextColor2);
                } else {
                    AuxiliaryUtil.setBackgroundDrawable(v,unselectedBackground);
                    v.setTextColor(unselectedTextColor);
                }
            }
        }
        if (firstTime == false) {
            filterOrdersByStatus();
            sendSortRequest();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
        	setRefreshVisibility(true);
            startAutoRefresh();
            CommonUtils.hideSideBar();
        }else{
            stopAutoRefresh();
        }
    }

    /**
     * Rebuilds the list from allOrders, so any earlier sort is lost and callers sort afterwards.
     * Tab 1 keeps NEW, WA, PRO, Q and PEX; tab 2 keeps FEX; tab 3 keeps CAN and REJ. Other
     * statuses appear only in tab 0. With statuses Q, FEX and REJ, tab 1 keeps just the Q order.
     */
    public final void filterOrdersByStatus() {
        filteredOrders.clear();
        if (selectedTab == 0) {
            filteredOrders.addAll(allOrders);
            return;
        }
        for (OrderInfo order : allOrders) {
            String status = order.getStatus();
            if (selectedTab == 1 && ("NEW".equals(status) || "WA".equals(status) || "PRO".equals(status) || "Q".equals(status) || "PEX".equals(status))) {
                filteredOrders.add(order);
            }
            if (selectedTab == 2 && "FEX".equals(status)) {
                filteredOrders.add(order);
            }
            if (selectedTab == 3 && ("CAN".equals(status) || "REJ".equals(status))) {
                filteredOrders.add(order);
            }

        }
    }

}
