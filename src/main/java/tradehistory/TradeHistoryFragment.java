/*
 * Shows one account's executed trades for a chosen day, with a picker of up to 30 dates and
 * sortable columns. A date choice, pull-to-refresh or timer tick ends in sendRequest, which
 * fetches history through TradeQuery while useTradeApi is set (the eight newest dates) and through
 * BSWebAPI otherwise. Each reply becomes TradeRecord rows in trades, which sendSortRequest orders
 * before posting message 100003, and _refreshUI then shows the rows or the empty text. After a
 * non-empty load, requestStockNames fills in names and may re-sort once, guarded by dataLoaded. A
 * daemon Timer repeats the request while the fragment is visible.
 */
package tradehistory;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.AppFacade;
import app.quote.DataRequests;
import app.quote.sort.RecordComparator;
import app.request.util.ChinaDateFormats;
import app.serverconfig.ServerConfig;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import app.sort.SpinnerDialog;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT.TradeQuery;
import com.dorravio.android.talrotia.screen.trade.TradeSortableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger;

import trade.history.TradeHistoryAdapter;
import trade.model.ClientHistory;
import trade.model.StockOrder;
import trade.model.TradeRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TimerTask;

/**
 * 成交歷史
 */
public class TradeHistoryFragment extends TradeSortableFragment {

    /**
     * Dates as yyyy-MM-dd, newest first; the same list object is handed to the SpinnerDialog, so a
     * dialog position indexes straight into it.
     */
    private final ArrayList<String> tradeDates = new ArrayList<>();
    private TextView tradeDateView;
    /**
     * Selected date with dashes, or null when there are no dates or the picked position falls
     * outside the list; stripDashes turns null into an empty date parameter.
     */
    private String tradeDate = null;
    private SpinnerDialog dateDialog;
    /**
     * Picks the request path in sendTradeHistoryRequest; the date dialog sets it from the picked
     * position.
     */
    private boolean useTradeApi = true;

    /**
     * Rows on screen; several paths assign a new list instead of refilling this one, so
     * refreshList hands whatever list this field holds to the adapter.
     */
    private ArrayList<TradeRecord> trades = new ArrayList<>();
    private View rootView;
    private TradeHistoryAdapter tradeAdapter;
    /**
     * Text that _refreshUI puts in emptyView; reply handlers set it before posting message 100003.
     */
    private String emptyMessage = "";
    private TextView emptyView;
    /**
     * Set after a fresh non-empty list has been sorted; the first stock-name reply clears it, so
     * only that reply re-sorts.
     */
    private boolean dataLoaded = false;

    /**
     * Non-null also marks auto refresh as started: onPause cancels the timer but keeps this
     * reference, and onResume restarts only when it is still set.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;

    //Parse the JSON reply for trade history
    private ArrayList<TradeRecord> parseHistoryJson(String replyJson){
        // Each entry of "tradeHistoryList" becomes one record; a missing key leaves that field
        // unset, except the exchange code, which always gets a value.
        ArrayList<TradeRecord> trades = new ArrayList<TradeRecord>();
        ArrayList<HashMap<String, String>> tierList = TradeUtil.getJSONContect(replyJson, "tradeHistoryList");
        for(int i = 0; i < tierList.size(); i++){
            HashMap<String, String> valueMap = tierList.get(i);
            TradeRecord mTradeRecord = new TradeRecord();
            if(valueMap.containsKey("orderType")){
                mTradeRecord.setOrderType(valueMap.get("orderType"));
            }
            if(valueMap.containsKey("stockCode")){
                String code = valueMap.get("stockCode");
                String exchangeCode = valueMap.get("exchangeCode");
                // A-share codes gain a market prefix, e.g. stockCode "600000" with exchangeCode
                // "SH-A" becomes "SH.600000"; other exchanges keep the bare code.
                if ("SH-A".equals(exchangeCode)) {
                    code = "SH." + code;
                }
                if ("SZ-A".equals(exchangeCode)) {
                    code = "SZ." + code;
                }
                mTradeRecord.setStockCode(code);
            }
            if(valueMap.containsKey("stockName")){
                mTradeRecord.setStockName(valueMap.get("stockName"));
            }
            if(valueMap.containsKey("exePrice")){
                // The price text is parsed as a double and reformatted by TradeUtil, so the record
                // holds display text rather than a number.
                double priceDouble = Double.parseDouble(valueMap.get("exePrice"));
                mTradeRecord.setExePrice(TradeUtil.getFormattedPrice(priceDouble));
            }
            if(valueMap.containsKey("tradeQty")){
                double qtyDouble = Double.parseDouble(valueMap.get("tradeQty"));
                // The quantity is cut toward zero by the int cast before formatting, e.g. "150.9"
                // is shown as 150.
                mTradeRecord.setTradeQty(TradeUtil.getFormattedQty((int) qtyDouble));
            }
            if(valueMap.containsKey("orderDatetime")){
                mTradeRecord.setOrderDatetime(valueMap.get("orderDatetime"));
            }
            if(valueMap.containsKey("exeTime")){
                mTradeRecord.setExeTime(valueMap.get("exeTime"));
            }
            if(valueMap.containsKey("refNumber")){
                mTradeRecord.setRefNumber(valueMap.get("refNumber"));
            }
            // An absent or empty exchange code falls back to "HKEX", so requestStockNames can read
            // the exchange of every record without a null check.
            if(valueMap.containsKey("exchangeCode")&&!valueMap.get("exchangeCode").equals(""))
                mTradeRecord.setExchangeCode(valueMap.get("exchangeCode"));
            else
                mTradeRecord.setExchangeCode("HKEX");
            trades.add(mTradeRecord);
        }
        return trades;
    }

    /**
     * Maps web-history orders to the same TradeRecord shape as parseHistoryJson, with ROUTINGID in
     * the role of the exchange code and the same A-share prefix rule.
     */
    private ArrayList<TradeRecord> convertOrders(List<StockOrder> stockHistories){
        ArrayList<TradeRecord> trades = new ArrayList<TradeRecord>();
        for(int i = 0; i < stockHistories.size(); i++){
            StockOrder stockOrder = stockHistories.get(i);
            TradeRecord mTradeRecord = new TradeRecord();
            if(stockOrder.getBSFLAG()!=null){
                mTradeRecord.setOrderType(stockOrder.getBSFLAG());
            }
            if(stockOrder.getPRODUCTCODE()!=null){
                String code =  stockOrder.getPRODUCTCODE();
                String exchangeCode = stockOrder.getROUTINGID();
                if ("SH-A".equals(exchangeCode)) {
                    code = "SH." + code;
                }
                if ("SZ-A".equals(exchangeCode)) {
                    code = "SZ." + code;
                }
                mTradeRecord.setStockCode(code);
            }
            if(stockOrder.getSTOCKNAME()!=null){
                mTradeRecord.setStockName(stockOrder.getSTOCKNAME());
            }
            // Price and quantity are only set when positive, so a zero leaves the field unset and
            // the comparator reads it as 0.
            if(stockOrder.getPRICE()>0){
                mTradeRecord.setExePrice(TradeUtil.getFormattedPrice(stockOrder.getPRICE()));
            }
            if(stockOrder.getQTY()>0){
                mTradeRecord.setTradeQty(TradeUtil.getFormattedQty(stockOrder.getQTY().doubleValue()));
            }
            // Times longer than 14 characters are squeezed into the yyyyMMddHHmmss form the
            // comparator parses: a value like yyyy-MM-ddTHH:mm:ss.SSS loses T, dashes and colons,
            // becomes yyyyMMddHHmmss.SSS, then is cut to 14 characters. Shorter values leave the
            // time unset.
            if(!TextUtils.isEmpty(stockOrder.getCREATETIME()) && stockOrder.getCREATETIME().length() > 14){
                String datetime= stockOrder.getCREATETIME().replace("T", "").replace("-", "").replace(":", "");
                if(datetime.length() > 14 ){
                    datetime = datetime.substring(0,14);
                }
                mTradeRecord.setOrderDatetime(datetime);
            }
            if(!TextUtils.isEmpty(stockOrder.getUPDATEDTIME()) && stockOrder.getUPDATEDTIME().length() > 14){
                String datetime= stockOrder.getUPDATEDTIME().replace("T", "").replace("-", "").replace(":", "");
                if(datetime.length() > 14 ){
                    datetime = datetime.substring(0,14);
                }
                mTradeRecord.setExeTime(datetime);
            }
            if(stockOrder.getORDERID()!=null){
                mTradeRecord.setRefNumber(stockOrder.getORDERID());
            }
            if(!TextUtils.isEmpty(stockOrder.getROUTINGID())){
                mTradeRecord.setExchangeCode(stockOrder.getROUTINGID());
            }
            else
                mTradeRecord.setExchangeCode("HKEX");
            trades.add(mTradeRecord);
        }
        return trades;
    }

    /**
     * Adds the trimmed code of each row on the four listed exchanges to codes, skipping
     * duplicates; codes is not cleared here, so it keeps codes from earlier loads and each request
     * asks for all of them.
     */
    private void requestStockNames() {
        for (TradeRecord record : trades) {
            String code = TradeUtil.trimStockCode(record.getStockCode());
            String exchangeCode = record.getExchangeCode();
            if (exchangeCode.equals("SZ-A") || exchangeCode.equals("SH-A")
                    || exchangeCode.equals("HKEX") || exchangeCode.equals("PRE-IPO")) {
                if(!codes.contains(code)) {
                    codes.add(code);
                }
            }
        }
        DataRequests.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Each reply line is read as "code|name"; lines that do not split into exactly two
                // parts are skipped, and an empty reply leaves the rows and screen untouched.
                if (response.size() > 0) {
                    for (String line : response) {
                        String[] tmpSplit = line.split("\\|");
                        if (tmpSplit.length == 2) {
                            String tcode = tmpSplit[0];
                            String sname = tmpSplit[1];
                            for (int i = 0; i < trades.size(); i++) {
                                String code = trades.get(i).getStockCode();
                                String trimStockCode = TradeUtil.trimStockCode(code);
                                if (trimStockCode.equals(tcode)) {
                                    // A name replaces the current one only when it is non-empty
                                    // and the row's exchange is not in the global exchange list,
                                    // so rows from those exchanges keep the name from the history
                                    // reply.
                                    if (!TradeUtil.isEmpty(sname) && !LoginUtil.getGlobalExchangeCodeList().contains(trades.get(i).getExchangeCode())) {
                                        trades.get(i).setStockName(sname);
                                    }
                                }
                            }
                        }
                    }
                    refreshList();
                    // The list is re-sorted once after names arrive, since they can change the
                    // name order; clearing the flag stops later name replies from sorting again.
                    // Without a sort column the order does not depend on names, so it is not re-sorted.
                    if (dataLoaded) {
                        if (sortIndex != -1) {
                            sendSortRequest();
                        }
                        dataLoaded = false;
                    }

                }
            }
        }, QuoteUtils.convertToString(codes));
    }

    /**
     * Turns yyyy-MM-dd into the yyyyMMdd form both history requests take; null or empty becomes
     * "".
     */
    private String stripDashes(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        return date.replaceAll("-", "");
    }

    /**
     * Builds 30 consecutive calendar days, newest first and weekends included, ending at the given
     * yyyyMMdd day. A non-numeric part parses as 0, and input shorter than eight characters throws
     * in substring and is caught, giving an empty list.
     */
    private List<String> buildTradeDates(String yyyyMMdd) {
        ArrayList<String> dates = new ArrayList<>();
        if (!TextUtils.isEmpty(yyyyMMdd)) {
            try {
                int year = StringUtil.parseToInt(yyyyMMdd.substring(0, 4), 0);
                // Calendar months count from zero, so month text "03" becomes 2.
                int month = StringUtil.parseToInt(yyyyMMdd.substring(4, 6), 0) - 1;
                int day = StringUtil.parseToInt(yyyyMMdd.substring(6, 8), 0);
                // in the zone the dates are formatted in (ChinaDateFormats: GMT+8), so the list
                // starts at the given day on a device in any zone
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                calendar.set(year, month, day);
                DateFormat dateFormat = ChinaDateFormats.getSimpleDateFormat("yyyy-MM-dd");
                for (int i = 0; i < 30; i++) {
                    String dateString = dateFormat.format(calendar.getTime());
                    dates.add(dateString);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            } catch (Exception e) {
                Logger.w(e, "initTradeDate failed");
            }
        }
        return dates;
    }

    private void sendTradeHistoryRequest(final Context ctxt) {
        String simpleDate = stripDashes(tradeDate);
        // The trade API path leaves trades untouched until the reply is handled, while the web
        // path starts a new empty list at once.
        if (useTradeApi) {
            TradeQuery.tradeHistory(
                    this::handleTradeHistoryResponse,
                    StockViewHelper.newRequestErrorListener(true),
                    LoginUtil.getValue("sessionId"),
                    simpleDate
                );

        } else {
            trades = new ArrayList<>();
            // The web request asks for rows from index 1, at most 2000 of them, for the selected
            // day.
            String postParamsToBSServer = BSWebAPI.getPostTokenParamsToBSServer() + "&date=" + stripDashes(tradeDate) + "&start_index=1&request_count=2000";

            BSWebAPI.requestWebTradeHistory(ctxt, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        ClientHistory clientHistory = GsonUtil.getGson().fromJson(response, ClientHistory.class);
                        // A zero total or no history list shows the no-record text; any exception
                        // while parsing the reply ends the same way, so the screen always leaves
                        // its loading state.
                        if (clientHistory.getTotalCount().intValue() > 0 && clientHistory.getHistory() != null) {
                            List<StockOrder> stockHistories = clientHistory.getHistory();
                            handleWebOrders(stockHistories);
                        } else {
                            emptyMessage = ctxt.getString(R.string.RTN00004);
                            mHandler.sendEmptyMessage(100003);
                        }
                    } catch (Exception se) {
                        emptyMessage = ctxt.getString(R.string.RTN00004);
                        mHandler.sendEmptyMessage(100003);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.w(error, "requestWebTradeHistory request failed");
                    // A failed web request also shows the no-record text and posts 100003, so the
                    // loading view is hidden.
                    emptyMessage = ctxt.getString(R.string.RTN00004);
                    mHandler.sendEmptyMessage(100003);
                }
            }, postParamsToBSServer
            );
        }
    }


    private void applyTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    /**
     * Runs only when the server configuration enables it; the interval is passed to
     * Timer.schedule, which takes milliseconds, as both the first delay and the period. Any
     * earlier timer is stopped first, so one timer runs at a time.
     */
    private void startAutoRefresh() {
        if (ServerConfig.isEnableTradeAutoRefresh()) {

            long autoRefreshTimerSec = ServerConfig.getAutoRefreshIntervalForTradeInMillisecond();
            stopAutoRefresh();
            Logger.i("autoRefresh startAutoRefresh with %s ms", autoRefreshTimerSec);
            refreshTimer = new Timer(true);
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer thread; the isAdded check stops ticks that fire
                    // after the fragment is detached from sending requests.
                    if (isAdded()) {
                        sendRequest(true);
                    }
                }
            };
            refreshTimer.schedule(refreshTask, autoRefreshTimerSec, autoRefreshTimerSec);
        }
    }

    private void handleTradeHistoryResponse(String replyJson) {
        // A reply that arrives after the fragment left its activity is dropped, leaving trades as
        // it was.
        if (getActivity() == null) {
            return;
        }

        // When TradeUtil.isIgnoreFreqMsg matches the reply, the current rows are kept and only
        // re-sorted, refreshed and re-named instead of cleared.
        if (TradeUtil.isIgnoreFreqMsg(replyJson)) {
            if (trades.size() > 0) {
                dataLoaded = true;
                // The kept list is already in order; without a sort column it is not reversed again.
                if (sortIndex != -1) {
                    sendSortRequest();
                } else {
                    mHandler.sendEmptyMessage(100003);
                }
                requestStockNames();
            } else {
                mHandler.sendEmptyMessage(100003);
            }
            return;
        }

        Resources res = AuxiliaryUtil.getGlobalResources();
        trades.clear();
        // The code defaults to "RTN00001" and stays so for that literal reply or any non-JSON
        // text. JSON with returnCode and totalRecord uses its returnCode and parses rows only when
        // totalRecord is above 0 and the list key exists; returnCode without totalRecord, or
        // neither key, gives "RTN00002"; errorCode is used as given.
        String returnCode = "RTN00001";
        if (!replyJson.equals(returnCode)) {
            if (TradeUtil.isJSON(replyJson)) {
                Map<String, String> replyJsonMap = TradeUtil.getJSONData(replyJson);
                if (replyJsonMap.containsKey("returnCode")) {
                    if (replyJsonMap.containsKey("totalRecord")) {
                        returnCode = replyJsonMap.get("returnCode");
                        if (StringUtil.parseToInt(replyJsonMap.get("totalRecord")) > 0) {
                            if (replyJsonMap.containsKey("tradeHistoryList")) {
                                trades = parseHistoryJson(replyJson);
                            }
                        }
                    } else
                        returnCode = "RTN00002";
                } else if (replyJsonMap.containsKey("errorCode")) {
                    returnCode = replyJsonMap.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
            }
        }
        // Only "RTN00000" leads to the no-record text or an empty message; any other code is
        // mapped to its text, and "RTN00003" also raises the session-expired message.
        if (returnCode.equals("RTN00000")) {
            if (trades.size() == 0)
                emptyMessage = res.getText(R.string.RTN00004).toString();
            else
                emptyMessage = "";
        } else {
            emptyMessage = TalroTiaGatewayReturnCodeMapping.getString(res, returnCode);
            if ("RTN00003".equals(returnCode))
                TradeUtil.showSessionExpiredMsg();
        }
        if (trades.size() > 0) {
            dataLoaded = true;
            // Sorting is called here whatever sortIndex is, so with no sort column and
            // myOrderSortOrder "A" the fresh list is reversed once; sendSortRequest also posts
            // 100003.
            sendSortRequest();
            requestStockNames();
        } else
            mHandler.sendEmptyMessage(100003);
    }

    /**
     * Web-path counterpart of the tail of handleTradeHistoryResponse; emptyMessage is not set
     * here, so an empty result keeps whatever text was set last.
     */
    private void handleWebOrders(List<StockOrder> stockHistories) {
        if (getActivity() == null) {
            return;
        }

        trades.clear();
        trades = convertOrders(stockHistories);
        if (trades.size() > 0) {
            dataLoaded = true;
            sendSortRequest();
            requestStockNames();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    /**
     * Cancels and forgets both task and timer; with nothing scheduled it only logs.
     */
    private void stopAutoRefresh() {
        Logger.i("autoRefresh destroyAutoRefreshTimer");
        TimerTask refreshTask = this.refreshTask;
        if (refreshTask != null) {
            refreshTask.cancel();
            this.refreshTask = null;
        }
        Timer refreshTimer = this.refreshTimer;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100003:
                emptyView.setText(emptyMessage);
                emptyView.setVisibility(trades.isEmpty() ? View.VISIBLE : View.GONE);
                setLoadingVisibility(false);
                if (isRefreshing)
                    completeRefresh();
                refreshList();
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_history, container, false);
        return createView(rootView);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearListenerForTitle(rootView);
        // The current sort field and order are kept so findTitleAndSetClick in onViewCreated
        // restores the same column header when the view is built again.
        MY_ORDER_FIELD = sortField;
        ORDER_ASC_ALT = sortOrder;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again; the reference is kept non-null so onResume
        // knows to call startAutoRefresh, which builds a new Timer.
        if (refreshTimer != null) {
            Logger.i("autoRefresh autoRefreshTimer purge");
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshTimer != null)
            startAutoRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView accNo = view.findViewById(R.id.acc_no);
        accNo.setText(AppFacade.getAccountId());

        tradeDateView = view.findViewById(R.id.sp_trade_date);
        tradeDates.clear();
        // The date list starts from the login value "tradeDate"; an empty or short value yields no
        // dates.
        tradeDates.addAll( buildTradeDates(LoginUtil.getValue("tradeDate")) );
        FragmentActivity ctx = AuxiliaryUtil.getCurActivity();
        // The dialog is only built when a current activity exists; otherwise tradeDate stays null,
        // the date row click does nothing and requests go out with an empty date.
        if (ctx != null) {
            dateDialog = new SpinnerDialog(ctx, tradeDates, true);
            dateDialog.setItemSelectChangeListener(new SpinnerDialog.OnItemSelectListener() {
                @Override
                public void changeSelect(int postion, String text) {
                    // the first eight dates go through the trade API, older ones through the web history
                    useTradeApi = postion > 7 ? false : true;
                    // A position past the end of the list clears the date instead of throwing.
                    if (postion <= tradeDates.size() - 1)
                        applyTradeDate(tradeDates.get(postion));
                    else
                        applyTradeDate(null);
                    tradeDateView.setText(tradeDate);
                    performRequest(false);
                }
            });
            // The newest date is selected by default, which matches useTradeApi starting true.
            if (!tradeDates.isEmpty()) {
                applyTradeDate(tradeDates.get(0));
            } else {
                applyTradeDate(null);
            }
            tradeDateView.setText(tradeDate);
        }
        view.findViewById(R.id.date_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateDialog != null && !dateDialog.isShowing())
                    dateDialog.show();
            }
        });

        swipe = view.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                {
                    // With no stock codes gathered yet, the pull indicator is ended at once rather
                    // than waiting for a reply; the request flag is true only when
                    // SettingLibHelper.updateType is 1.
                    isRefreshing = true;
                    if(codes.size()==0)
                        completeRefresh();
                    performRequest(SettingLibHelper.updateType == 1);
                }
            }
        });
        // Column headers are wired with the sort field and order saved in onDestroyView.
        findTitleAndSetClick(3, view, MY_ORDER_FIELD, ORDER_ASC_ALT);
        MyListViewItemNoMove listView = view.findViewById(R.id.listView);
        // The adapter starts with the list trades holds now; later replies reach it through
        // refreshList.
        tradeAdapter = new TradeHistoryAdapter(view.getContext(), trades);
        listView.setAdapter(tradeAdapter);
        listView.setSwipe(swipe);
        emptyView = view.findViewById(R.id.empty_view);

    }


    protected void refreshList() {
        if(tradeAdapter != null){
            tradeAdapter.setListItem(trades);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Auto refresh follows visibility: showing the page starts the timer, hiding it stops the
        // timer.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setRefreshVisibility(true);

            startAutoRefresh();
            CommonUtils.hideSideBar();
        } else {
            stopAutoRefresh();
        }
    }

    @Override
    public void sendRequest(boolean userTrigger) {
        // No context means the fragment is not attached; timer ticks and late calls then send
        // nothing.
        Context ctxt = getContext();
        if (ctxt == null) {
            return;
        }

        sendTradeHistoryRequest(ctxt);
        setRefreshCanClick();
    }


    @Override
    public void sendSortRequest() {
        switch (sortIndex) {
            case -1:
                if("A".equals(myOrderSortOrder)){
                    Collections.reverse(trades);
                }
                break;
            case R.id.code:
                TradeOrderComparator tlcodeComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_CODE, sortOrder);
                Collections.sort(trades, tlcodeComparator);
                break;

            case R.id.name:
                TradeOrderComparator tlnameComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_NAME, sortOrder);
                Collections.sort(trades, tlnameComparator);
                break;

            case R.id.buy_sell:
                TradeOrderComparator buySellBuySellComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_TYPE, sortOrder);
                Collections.sort(trades, buySellBuySellComparator);
                break;

            case R.id.exe_price:
                TradeOrderComparator buySellPriceComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_PRICE, sortOrder);
                Collections.sort(trades, buySellPriceComparator);
                break;

            case R.id.quantity:
                TradeOrderComparator buySellQtyComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_QTY, sortOrder);
                Collections.sort(trades, buySellQtyComparator);
                break;

            case R.id.order_time:
                TradeOrderComparator activeOrderTimeComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_ORDER_TIME, sortOrder);
                Collections.sort(trades, activeOrderTimeComparator);
                break;

            case R.id.exe_time:
                TradeOrderComparator activeexeTimeComparator = new TradeOrderComparator(TradeOrderComparator.SORT_KEY_EXE_TIME, sortOrder);
                Collections.sort(trades, activeexeTimeComparator);
                break;

            default:
                break;
        }
        mHandler.sendEmptyMessage(100003);
    }

    /**
     * Orders TradeRecord rows by one field chosen in the constructor; each branch except the
     * reference-number one also passes both reference numbers to the RecordComparator helper.
     */
    private static class TradeOrderComparator extends RecordComparator implements Comparator<TradeRecord> {

        public static final int SORT_KEY_CODE = 0;
        public static final int SORT_KEY_NAME = 1;
        public static final int SORT_KEY_TYPE = 8;
        public static final int SORT_KEY_PRICE = 2;
        public static final int SORT_KEY_REF = 10;
        public static final int SORT_KEY_QTY = 16;
        public static final int SORT_KEY_ORDER_TIME = 13;
        public static final int SORT_KEY_EXE_TIME = 12;

        int sortKey = 0;
        /**
         * Matches the 14-digit times convertOrders produces; each comparator has its own instance,
         * so sorts do not share this SimpleDateFormat.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

        public TradeOrderComparator(int sortKey, String sortOrder) {

            this.sortKey = sortKey;
            // Only "A" sorts ascending; null or any other value sorts descending.
            if ("A".equals(sortOrder)) {
                setAsc(true);
            } else {
                setAsc(false);
            }
        }

        public Long dateToStamp(String s) throws ParseException {

            return dateFormat.parse(s).getTime();
        }

        @Override
        public int compare(TradeRecord record1, TradeRecord record2) {
            String order1 = record1.getRefNumber();
            String order2 = record2.getRefNumber();
            switch (sortKey) {
                case SORT_KEY_CODE:
                    return compareCodeAndRef(record1.getStockCode(), record2.getStockCode(), order1, order2);
                case SORT_KEY_PRICE:
                    // Unparsable price text compares as 0.
                    double price1 = TradeUtil.parseDouble(record1.getExePrice(), 0);
                    double price2 = TradeUtil.parseDouble(record2.getExePrice(), 0);
                    return compareDoubleAndRef(price1, price2, order1, order2);
                case SORT_KEY_QTY:
                    // Thousands separators are removed before parsing, e.g. "1,200" compares as
                    // 1200; unparsable text compares as 0.
                    int qty1 = TradeUtil.parseToInt(record1.getTradeQty().replaceAll(",", ""), 0);
                    int qty2 = TradeUtil.parseToInt(record2.getTradeQty().replaceAll(",", ""), 0);
                    return compareInt(qty1, qty2, order1, order2);
                case SORT_KEY_NAME:
                    return compareStringAndRef(record1.getStockName(), record2.getStockName(), order1, order2);
                // an unparsable time falls back to the order time, then to the reference number
                case SORT_KEY_EXE_TIME:
                    try {
                        return compareLongAndRef(dateToStamp(record1.getExeTime()), dateToStamp(record2.getExeTime()), order1, order2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                case SORT_KEY_ORDER_TIME:
                    try {
                        return compareLongAndRef(dateToStamp(record1.getOrderDatetime()), dateToStamp(record2.getOrderDatetime()), order1, order2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                case SORT_KEY_REF:
                    return compareName(record1.getRefNumber(), record2.getRefNumber());
                case SORT_KEY_TYPE:
                    return compareNameAndRef(record1.getOrderType(), record2.getOrderType(), order1, order2);
            }
            // Reached only for a sort key that matches no case; all such rows compare equal and
            // keep their order, since Collections.sort is stable.
            return 0;
        }
    }
}
