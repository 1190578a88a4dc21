/*
 * Builds and sends trade server calls for new, modified and cancelled orders, maximum quantity
 * checks and a single portfolio holding lookup. Each order call packs its arguments into a list in
 * a fixed order, formats it with TradeUtil.forMatParam and posts it to the trade domain plus
 * endpoint path through sendRequest. The holding lookup picks the new or legacy API by server
 * config, parses the reply into at most one ClientPortfolioStruct and posts it to the caller's
 * Handler. clickNewOrderButtonHandle advances a separate counter that is persisted in
 * SharedPreferences.
 */
package com.dorravio.android.talrotia.screen.trade;

import app.serverconfig.ServerConfig;
import app.url.ServiceEndpoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TradeOrderRequests {

    //the sequence number for every new order
    private static int sequenceId;

    static {
        // -1 means no value has been loaded yet; clickNewOrderButtonHandle overwrites it from
        // SharedPreferences before incrementing.
        sequenceId = -1;
    }

    private static void sendRequest(Response.Listener<String> responseListener, Response.ErrorListener errListener, String requestURL, String param) {
        RequestCommand.send4StringRetrofitWithSnackBar(responseListener, errListener, requestURL, param);
    }

    public static void clickNewOrderButtonHandle() {
        //get current sequence ID
        SharedPreferences sp = AuxiliaryUtil.getGlobalContext().getSharedPreferences("sequenceID", Context.MODE_PRIVATE);
        // The stored value is read fresh on each call, with 0 as the first-run default, so the
        // first call stores 1.
        sequenceId = sp.getInt("sequenceID", 0);
        // Wraps to 0 once the stored value reaches 99999, so 41 becomes 42 and 99999 becomes 0.
        if (sequenceId >= 99999) {
            sequenceId = 0;
        } else {
            sequenceId += 1;
        }
        // commit writes synchronously, so the new id is on disk before the method returns.
        sp.edit().putInt("sequenceID", sequenceId).commit();
    }

    public static void sendAPICancelOrderRequest(Response.Listener<String> responseListener, Response.ErrorListener errorListener, String accNo, String orderNo, String exchangeCode) {
        // Entries are handed to TradeUtil.forMatParam in list order: account, order number,
        // exchange code.
        List<String> requestKeyList = new ArrayList<>();
        requestKeyList.add(accNo);
        requestKeyList.add(orderNo);
        requestKeyList.add(exchangeCode);
        String param = TradeUtil.forMatParam(requestKeyList);
        String requestURL = ServiceEndpoint.CancelOrder.INSTANCE.getUrl();
        sendRequest(responseListener, errorListener, ServerConfig.getTradeDomain() + requestURL, param);
    }

    public static void sendAPIModifyOrder(Response.Listener<String> responseListener, Response.ErrorListener errListener, String accNo, String orderNo, String exchangeCode, double price, int qty) {
        List<String> requestKeyList = new ArrayList<>();
        requestKeyList.add(accNo);
        requestKeyList.add(orderNo);
        requestKeyList.add(exchangeCode);
        // String.valueOf on a double adds a decimal part and uses exponent form from ten million
        // up, so 10 becomes "10.0" and 12500000 becomes "1.25E7".
        requestKeyList.add(String.valueOf(price));
        requestKeyList.add(String.valueOf(qty));
        String param = TradeUtil.forMatParam(requestKeyList);
        String requestURL = ServiceEndpoint.ModifyOrder.INSTANCE.getUrl();
        sendRequest(responseListener, errListener, ServerConfig.getTradeDomain() + requestURL, param);
    }

    public static void sendAPINewOrder(Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                                       String accNo, String exchangeCode, String code, String side, double price, int qty, String orderType, String tradeCurrency, String validity, String memo) {
        String requestURL;

        List<String> requestKeyList = new ArrayList<>();
        requestKeyList.add(accNo);
        requestKeyList.add(exchangeCode);
        requestKeyList.add(code);
        requestKeyList.add(side);
        requestKeyList.add(String.valueOf(price));
        requestKeyList.add(String.valueOf(qty));
        requestKeyList.add(orderType);
        requestKeyList.add(tradeCurrency);
        // A validity of "NOW" is sent as an empty string; any other value, including null or
        // empty, is added unchanged.
        requestKeyList.add(!TextUtils.isEmpty(validity) && validity.equals("NOW") ? "" : validity);
        // A null memo becomes an empty string, so the field count stays at ten.
        if (memo != null) {
            requestKeyList.add(memo);
        } else {
            requestKeyList.add("");
        }

        String param;
        param = TradeUtil.forMatParam(requestKeyList);
        requestURL = ServiceEndpoint.NewOrder.INSTANCE.getUrl();
        sendRequest(responseListener, errorListener, ServerConfig.getTradeDomain() + requestURL, param);
    }

    /**
     * Unlike the order calls, this one receives the price already as text and forwards it
     * unchanged.
     */
    public static void sendMaxQtyRequest(Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                                         String accNo, String exchangeCode, String code, String side, String orderType, String orderPrice) {

        String requestURL;

        List<String> requestKeyList = new ArrayList<>();
        requestKeyList.add(accNo);
        requestKeyList.add(exchangeCode);
        requestKeyList.add(code);
        requestKeyList.add(side);
        requestKeyList.add(orderType);
        requestKeyList.add(orderPrice);
        String param;
        param = TradeUtil.forMatParam(requestKeyList);
        requestURL = ServiceEndpoint.MaxQty.INSTANCE.getUrl();
        sendRequest(responseListener, errorListener, ServerConfig.getTradeDomain() + requestURL, param);
    }

    public static void sendQuoteAPIPortfolioHolding(final Handler handler, String accCode, String exCode) {
        String exchangeCode = exCode;
        // A null or empty exchange code falls back to HKEX.
        if (TextUtils.isEmpty(exchangeCode)) {
            exchangeCode = "HKEX";
        }
        // The new API queries stock on hand per exchange; the legacy call takes only session and
        // account, so exchangeCode is not sent there.
        if (ServerConfig.isSupportNewAPIServer()) {
            TradeAPIKT.TradeQuery.stockOnHand(response -> {

                ArrayList<ClientPortfolioStruct> portfolioList = new ArrayList<>();
                // The bare reply "RTN00001" and non-JSON replies skip parsing, leaving the list
                // empty so that the handler gets a null struct.
                if (!response.equals("RTN00001")) {
                    if (TradeUtil.isJSON(response)) {
                        Map<String, String> detailInfo = TradeUtil.getJSONData(response);
                        // The new API reply is read as one flat JSON map, so at most one struct is
                        // built, and only when returnCode is present.
                        if (detailInfo.containsKey("returnCode")) {
                            ClientPortfolioStruct clientPortfolioStruct = new ClientPortfolioStruct();
                            if (detailInfo.containsKey("recordIndex"))
                                clientPortfolioStruct.setRecordIndex(StringUtil.parseToInt(detailInfo.get("recordIndex"), 0));
                            if (detailInfo.containsKey("stockCode"))
                                clientPortfolioStruct.setStockCode(detailInfo.get("stockCode"));
                            if (detailInfo.containsKey("stockOnHand"))
                                clientPortfolioStruct.setStockOnHand(TradeUtil.getFormattedQty(StringUtil.parseToInt(detailInfo.get("stockOnHand"), 0)));
                            if (detailInfo.containsKey("currency"))
                                clientPortfolioStruct.setCurrency(detailInfo.get("currency"));
                            else clientPortfolioStruct.setCurrency("");
                            if (detailInfo.containsKey("stockCcy"))
                                clientPortfolioStruct.setStockCurrency(detailInfo.get("stockCcy"));
                            else clientPortfolioStruct.setStockCurrency("");
                            // A missing or empty exchangeCode falls back to HKEX, matching the
                            // request default.
                            if (detailInfo.containsKey("exchangeCode") && !detailInfo.get("exchangeCode").equals(""))
                                clientPortfolioStruct.setExchangeCode(detailInfo.get("exchangeCode"));
                            else
                                clientPortfolioStruct.setExchangeCode("HKEX");
                            portfolioList.add(clientPortfolioStruct);
                        }
                        // Error code RTN00003 triggers the session-expired message; the handler
                        // still receives its message afterwards.
                        if ("RTN00003".equals(detailInfo.get("errorCode"))) {
                            TradeUtil.showSessionExpiredMsg();
                        }
                    }
                }

                ClientPortfolioStruct clientPortfolioStruct = portfolioList.size() > 0 ? portfolioList.get(0) : null;

                Message msg = handler.obtainMessage();
                msg.obj = clientPortfolioStruct;
                // 666666 is the what value the receiving handler has to match; obj is the first
                // struct or null.
                msg.what = 666666;
                handler.sendMessage(msg);

            }, null, LoginUtil.getValue("sessionId"), accCode, exchangeCode);
        } else {
            TradeAPIKT.TradeQuery.portfolioHolding(
                    response -> {
                        ArrayList<ClientPortfolioStruct> portfolioList = new ArrayList<>();
                        if (!response.equals("RTN00001")) {
                            if (TradeUtil.isJSON(response)) {
                                Map<String, String> map = TradeUtil.getJSONData(response);
                                if (map.containsKey("returnCode")
                                        && map.containsKey("totalRecord")
                                        && map.containsKey("portfolioHoldingList")) {
                                    // The list is parsed only when returnCode, totalRecord and
                                    // portfolioHoldingList are all present; only its first entry
                                    // reaches the handler.
                                    portfolioList = TradeUtil.getJSONClientPortfolio(response, false);
                                }
                                if ("RTN00003".equals(map.get("errorCode"))) {
                                    TradeUtil.showSessionExpiredMsg();
                                }
                            }
                        }

                        // The result of getJSONClientPortfolio is null-checked before indexing, so
                        // a null list also yields a null struct.
                        ClientPortfolioStruct clientPortfolioStruct = portfolioList != null && portfolioList.size() > 0 ? portfolioList.get(0) : null;

                        Message msg = handler.obtainMessage();
                        msg.obj = clientPortfolioStruct;
                        msg.what = 666666;
                        handler.sendMessage(msg);
                    },
                    null,
                    LoginUtil.getValue("sessionId"), accCode);
        }
    }
}
