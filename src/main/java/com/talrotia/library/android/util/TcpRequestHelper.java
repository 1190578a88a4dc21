/*
 * Wraps two transports: HTTP requests built as Volley requests and queued through
 * RequestQueueManager, and TCP quote streaming for each market. For TCP, quoteType 1 selects US
 * and any other value selects HK. A non-empty parameter string switches an HTTP request to the
 * POST constructor, with the parameters parsed into a map. Each TCP send method forwards to the
 * selected market's sender, registered through setTcpSender, and does nothing if that sender is
 * absent, while setup and teardown go to QuoteControllers.
 */
package com.talrotia.library.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.quote.session.QuoteControllers;
import logging.Logger;
import network.request.RequestQueueManager;
import requests.BitmapRequest;
import requests.ListRequest;
import requests.StringDataRequest;
import app.streaming.tcp.StreamConnection;
import app.streaming.tcp.TcpSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TcpRequestHelper {
    
    private static RequestQueueManager requestQueue = RequestQueueManager.INSTANCE;
    
    /**
     * Only the first "=" in a group splits it. For example, "id=101&x=a=b&flag" gives {id=101,
     * x=a=b}, and "flag" is dropped; a later duplicate key overwrites an earlier one. Callers pass
     * only non-empty strings here.
     */
    private static HashMap<String, String> parseQueryString(String queryString) {
        HashMap<String, String> params = new HashMap<>();
        // If the queryString is of the format 'id=101', then we will parse it as a key-value pair 
        if (queryString.contains("=")) {
            String[] groups = queryString.split("&");
            for (int index = 0; index < groups.length; index++) {

                if (groups[index].contains("=")) {
                    String key = groups[index].substring(0, groups[index].indexOf("="));
                    String value = groups[index].substring(groups[index].indexOf("=") + 1);
                    params.put(key, value);
                }
            }
        } else {
            // Without any '=' the whole queryString is stored under the default key 'noKey'
            params.put("noKey", queryString);
        }
        return params;
    }

    /**
     * Only logs. It is the default error listener for the shorter requestListData overload.
     */
    static class LogErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.w(error, "onErrorResponse failed");
        }
    }
    
    public static void requestStringData(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String parameter) {
        StringDataRequest request = null;
        // A null or empty parameter uses the constructor without a method or parameters.
        if (TextUtils.isEmpty(parameter)) {
            request = new StringDataRequest(url, listener, errorListener);
        } else {
            // 1: POST
            request = new StringDataRequest(1, url, parseQueryString(parameter), listener, errorListener);
        }
        RequestQueueManager.addToQueue(request);
    }
    
    public static void requestListData(Response.Listener<List<String>> listener, String url, String parameter) {
        requestListData(listener, new LogErrorListener(), url, parameter);
    }
    
    public static void requestListData(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String url, String parameter) {
        ListRequest request = null;
        if (TextUtils.isEmpty(parameter)) {
            request = new ListRequest(url, listener, errorListener);
        } else {
            // 1: POST
            request = new ListRequest(1, url, parseQueryString(parameter), listener, errorListener);
        }
        RequestQueueManager.addToQueue(request);
    }

    /**
     * Always uses method 1 with the given map. A NullPointerException while building or queueing
     * is logged and the request is dropped.
     */
    public static void requestGCM(String url, Map<String, String> map, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        try {
            StringDataRequest request = new StringDataRequest(1, url, map, listener, errorListener);
            RequestQueueManager.addToQueue(request);
        } catch (NullPointerException e) {
            Logger.w(e, "requestGCM failed");
        }
    }

    public static void requestImage(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Response.ErrorListener errorListener) {
        // RGB_565 uses 2 bytes per pixel and no alpha channel.
        BitmapRequest request = new BitmapRequest(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565, errorListener);
        RequestQueueManager.addToQueue(request);
    }
    
    // TCP stuff
    private static StreamConnection hkConnectController = null;
    /**
     * Senders come from setTcpSender, while the controllers are filled by initController.
     */
    private static TcpSender hkTcpSender = null;
    private static StreamConnection usConnectController = null;
    private static TcpSender usTcpSender = null;
    
    /**
     * Type 1 stores the US sender and any other value the HK sender. Passing null clears it.
     */
    public static void setTcpSender(TcpSender tcpSender, int quoteType) {
        if (quoteType == 1) {
            usTcpSender = tcpSender;
        } else {
            hkTcpSender = tcpSender;
        }
    }
    
    /**
     * Checks only that both the controller and the sender for that market are non-null.
     */
    public static boolean checkTcpConnectivity(int quoteType) {
        boolean flag = quoteType == 1 ? 
                usConnectController != null && usTcpSender != null : 
                    hkConnectController != null && hkTcpSender != null;
    
        return flag;
    }
    
    public static boolean buildTcpConnection(int quoteType) {
        boolean flag = QuoteControllers.initConnection(quoteType);

        return flag;
    }
    
    public static void closeTCPConnection(int quoteType) {
        // The log labels 0 as HK and any other value as US.
        Logger.i("closeTCPConnection %s", quoteType == 0 ? "HK" : "US");
    
        QuoteControllers.destroy(quoteType);
    }
    
    public static void closeTCPConnection() {
        Logger.i("closeTCPConnection");
    
        QuoteControllers.destroy(0);
        QuoteControllers.destroy(1);
    }
    
    public static void closeTCPConnectionForReconnect(int quoteType) {
        Logger.i("closeTCPConnectionForReconnect %s", quoteType == 0 ? "HK" : "US");
    
        QuoteControllers.destroyForReconnect(quoteType);
    }
    
    public static void closeTCPConnectionForReconnect() {
        Logger.i("closeTCPConnectionForReconnect");
    
        QuoteControllers.destroyForReconnect(0);
        QuoteControllers.destroyForReconnect(1);
    }
    
    /**
     * Clears the sender's subscribedQuotes. Does nothing if that market has no sender.
     */
    public static void clearTcpCodeFieldMap(int quoteType) {
        if (quoteType == 1) {
            if (usTcpSender != null) {
                usTcpSender.subscribedQuotes.clear();
            }
        } else {
            if (hkTcpSender != null) {
                hkTcpSender.subscribedQuotes.clear();
            }
        }
    }
    
    /**
     * Static synchronized, like the other send methods, so all sends are serialized on the class
     * lock.
     */
    public static synchronized void sendAddQuoteCommand(String sessionId, List<String> stkCode, List<String> field, String module, int quoteType) {
        if (quoteType == 1) {
            if(usTcpSender != null) {
                usTcpSender.sendAddQuoteCommand(sessionId, stkCode, field, module);
            }
        } else if (hkTcpSender != null){
            hkTcpSender.sendAddQuoteCommand(sessionId, stkCode, field, module);
        }
    }
    
    public static synchronized void sendRemoveQuoteCommand(List<String> stkCode, List<String> field, int quoteType) {
        if (quoteType == 1) {
            if(usTcpSender != null) {
                usTcpSender.sendRemoveQuoteCommand(stkCode, field);
            }
        } else if (hkTcpSender != null){
            hkTcpSender.sendRemoveQuoteCommand(stkCode, field);
        }
    }
    
    public static synchronized int sendAddSortCommand(String sessionId, int subscribeType, String irisCode, String rankCat, String srtPara1,
            String sortBy, int chartAttnCnt, int sortingCode, String autoUpdate, String stlLvl, String srtTyp, int quoteType) {
        // Stays -1 when the chosen market has no sender, and otherwise takes the sender's status.
        int status = -1;
        if (quoteType == 1) {
            if (usTcpSender != null) {
                status = usTcpSender.sendAddSortCommand(sessionId, subscribeType, irisCode, rankCat, srtPara1, sortBy, chartAttnCnt,
                        sortingCode, autoUpdate, stlLvl, srtTyp);
            }
        } else {
            if (hkTcpSender != null) {
                status = hkTcpSender.sendAddSortCommand(sessionId, subscribeType, irisCode, rankCat, srtPara1, sortBy, chartAttnCnt,
                        sortingCode, autoUpdate, stlLvl, srtTyp);
            }
        }
    
        return status;
    }
    
    public static synchronized void sendRemoveSortCommand(String sessionId, int subscribeType, String sortingCode, int quoteType) {
        if (quoteType == 1) {
            if(usTcpSender != null) {
                usTcpSender.sendRemoveSortCommand(sessionId, subscribeType, sortingCode);
            }
        } else if (hkTcpSender != null){
            hkTcpSender.sendRemoveSortCommand(sessionId, subscribeType, sortingCode);
        }
    }
    
    /**
     * Must run before checkTcpConnectivity can return true, since it fills both controller fields.
     */
    public static void initController() {
        QuoteControllers.initController();
        hkConnectController = QuoteControllers.getHKTcpConnectController();
        usConnectController = QuoteControllers.getUSTcpConnectController();
    }
    
    public static void stopHeartBeatTimer() {
        QuoteControllers.stopHeartbeatTimer();
    }
    
}
