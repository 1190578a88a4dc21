/*
 * Static gateway for chart data. HTTP requests go onto the RequestQueueManager queue with Volley
 * listeners. Streaming quote and sort subscriptions go out through one of three TCP senders,
 * chosen by connectType: 2 is US pre-market, 1 is US, and any other value is HK. initController
 * takes the connection controllers from QuoteControllers, while the senders are installed
 * separately through setTcpSender. The send methods are synchronized on the class and silently
 * drop a command when the chosen sender is null. A connection type counts as usable only once both
 * its controller and its sender are set.
 */
package app.chart;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote.session.QuoteControllers;
import com.talrotia.library.android.util.TcpRequestHelper;
import app.streaming.tcp.StreamConnection;
import app.streaming.tcp.TcpSender;

import logging.Logger2;

import network.request.RequestQueueManager;

import requests.BitmapRequest;
import requests.ListRequest;
import requests.StringDataRequest;

/**
 * set up network connection and request data for chart.
 */
public class QuoteNetwork {

    public static RequestQueueManager requestQueue = RequestQueueManager.INSTANCE;
    /**
     * Controllers are set by initController and senders by setTcpSender. Each stays null until
     * then.
     */
    public static StreamConnection hkConnectController = null;
    public static TcpSender hkSender = null;

    public static StreamConnection usConnectController = null;
    public static TcpSender usSender = null;

    public static StreamConnection usPreConnectController = null;
    public static TcpSender usPreSender = null;

    public static void stopHeartBeatTimer() {
        QuoteControllers.stopHeartbeatTimer();
    }

    /**
     * Splits on '&' and cuts each pair at its first '='. Pairs without '=' are dropped, a repeated
     * key keeps its last value, and no URL-decoding is done. Example: "a=1&b=x=y&c" gives {a=1,
     * b=x=y}. If the whole string has no '=', it is stored as-is under "noKey". query must not be
     * null.
     */
    public static HashMap<String, String> parseQueryString(String query) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if(query.contains("=")) {
            String[] keyValue = query.split("&");
            for (int i = 0; i < keyValue.length; i++) {
                String key = null;
                String value = null;
                if (keyValue[i].contains("=")) {
                    key = keyValue[i].substring(0, keyValue[i].indexOf("="));
                    value = keyValue[i].substring(keyValue[i].indexOf("=") + 1);
                    hashMap.put(key, value);
                }
            }
        }else{
            hashMap.put("noKey",query);
        }
        return hashMap;
    }

    /**
     * Failures are only logged, through LogErrorListener.
     */
    public static void requestListData(Listener<List<String>> listener, String url, String strConcatParam) {
        requestListData(listener, new LogErrorListener(), url, strConcatParam);
    }

    /**
     * A null or empty param string uses the request constructor that takes no method. Otherwise
     * the request is a POST whose form map is parsed by parseQueryString.
     */
    public static void requestStringData(Listener<String> listener, ErrorListener errorListener, String url, String strConcatParam) {

        RequestQueueManager.addToQueue(
                TextUtils.isEmpty(strConcatParam)?new StringDataRequest(url, listener, errorListener)
                : new StringDataRequest(com.android.volley.Request.Method.POST, url, parseQueryString(strConcatParam), listener, errorListener)
        );
    }

    public static void requestListData(Listener<List<String>> listener, ErrorListener errorListener, String url, String strConcatParam) {

        RequestQueueManager.addToQueue(
            TextUtils.isEmpty(strConcatParam)?  new ListRequest(url, listener, errorListener)
            : new ListRequest(com.android.volley.Request.Method.POST, url, parseQueryString(strConcatParam), listener, errorListener)
        );
    }

    /**
     * RGB_565 decodes without an alpha channel at two bytes per pixel.
     */
    public static void requestImage(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight,
                                    ErrorListener errorListener) {

        RequestQueueManager.addToQueue(
                new BitmapRequest(url, listener, maxWidth, maxHeight,
                        Bitmap.Config.RGB_565, errorListener)
        );
    }

    /**
     * Always a POST with the given map. A NullPointerException raised while building or queueing
     * the request is logged rather than thrown.
     */
    public static void requestGCM(String url, Map<String, String> params, Listener<String> listener,
                                  ErrorListener errorListener) {
        try {

            RequestQueueManager.addToQueue(
                    new StringDataRequest(com.android.volley.Request.Method.POST, url, params, listener, errorListener)
            );
        }catch (NullPointerException e){
            Logger2.w(e,"requestGCM failed");
        }
    }

    /**
     * Default ErrorListener that logs the error.
     */
    public static class LogErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Logger2.w(volleyError,"onErrorResponse failed");
        }
    }

    /**
     * Each send method routes by connectType in the same way. It holds the class lock so commands
     * from different threads do not interleave on a sender.
     */
    public static synchronized void sendRemoveQuoteCommand(List<String> quotes, List<String> fields, int connectType){
        if (connectType == 2) {
            if (usPreSender != null) {
                usPreSender.sendRemoveQuoteCommand(quotes, fields);
            }
        } else if (connectType == 1) {
            if (usSender != null) {
                usSender.sendRemoveQuoteCommand(quotes, fields);
            }
        } else {
            if (hkSender != null) {
                hkSender.sendRemoveQuoteCommand(quotes, fields);
            }
        }
    }

    public static synchronized void sendRemoveSortCommand(String id , int groupType, String codeGroup, int connectType ){
        if (connectType == 2) {

            if (usPreSender != null) {
                usPreSender.sendRemoveSortCommand( id , groupType, codeGroup );
            }
        } else if (connectType == 1) {
            if (usSender != null) {
                usSender.sendRemoveSortCommand( id, groupType, codeGroup );
            }
        } else {
            if (hkSender != null) {
                hkSender.sendRemoveSortCommand(id, groupType, codeGroup);
            }
        }
    }

    /**
     * Returns the chosen sender's result, or -1 when no sender is installed for that type.
     */
    public static synchronized int sendAddSortCommand(String id, int interval, String sortField,
                                                       String groupField, String category, String marketCode,
                                                       int sortType, int outputNumber, String reserved1, String reserved2, String reserved3,
                                                       int connectType) {
        if (connectType == 2) {
            if (usPreSender != null) {
                return usPreSender.sendAddSortCommand(id, interval, sortField, groupField, category, marketCode, sortType,
                        outputNumber, reserved1, reserved2, reserved3);
            }
            return -1;
        } else if (connectType == 1) {
            if (usSender != null) {
                return usSender.sendAddSortCommand(id, interval, sortField, groupField, category, marketCode, sortType,
                        outputNumber, reserved1, reserved2, reserved3);
            }
            return -1;
        } else {
            if (hkSender != null) {
                return hkSender.sendAddSortCommand(id, interval, sortField, groupField, category, marketCode, sortType,
                        outputNumber, reserved1, reserved2, reserved3);
            }
            return -1;
        }
    }

    public static synchronized void sendAddQuoteCommand(String src, List<String> quoteCodeList,
                                                        List<String> subFieldList, String logInfo, int connectType) {
        if (connectType == 2) {

            if (usPreSender != null) {
                usPreSender.sendAddQuoteCommand( src, quoteCodeList, subFieldList, logInfo );
            }
        } else if (connectType == 1) {
            if (usSender != null) {
                usSender.sendAddQuoteCommand( src, quoteCodeList, subFieldList, logInfo );
            }
        } else {
            if (hkSender  != null) {
                hkSender.sendAddQuoteCommand(src, quoteCodeList, subFieldList, logInfo);
            }
        }
    }

    /**
     * Call before buildTcpConnection so that QuoteControllers has controllers for all three types
     * to hand out.
     */
    public static void initController(){
        QuoteControllers.initController();

        hkConnectController = QuoteControllers.getHKTcpConnectController();
        usConnectController = QuoteControllers.getUSTcpConnectController();
        usPreConnectController =QuoteControllers.getUsPreTcpConnectController();
        // the library's requests (RequestCommand) reach the same connections through TcpRequestHelper
        TcpRequestHelper.initController();
    }


    public static boolean buildTcpConnection(int quoteType) {
        return QuoteControllers.initConnection(quoteType);
    }

    /**
     * Destroys types 0, 1 and 2 in that order. closeTCPConnectionForReconnect below uses
     * destroyForReconnect instead.
     */
    public static void closeTCPConnection() {
        Logger2.i("closeTCPConnection");
        QuoteControllers.destroy(0);
        QuoteControllers.destroy(1);
        QuoteControllers.destroy(2);
    }

    public static void closeTCPConnectionForReconnect() {
        Logger2.i("closeTCPConnectionForReconnect");
        QuoteControllers.destroyForReconnect(0);
        QuoteControllers.destroyForReconnect(1);
        QuoteControllers.destroyForReconnect(2);
    }

    public static void closeTCPConnection(int connectType) {
        // The log label uses the same mapping as the senders, so any type other than 1 or 2 is
        // logged as HK.
        Logger2.i("closeTCPConnection %s", connectType == 2 ? "US_Pre" : connectType == 1 ? "US" : "HK");
        QuoteControllers.destroy(connectType);
    }

    public static void closeTCPConnectionForReconnect(int connectType) {
        Logger2.i("closeTCPConnectionForReconnect %s", connectType == 2 ? "US_Pre" : connectType == 1 ? "US" : "HK");
        QuoteControllers.destroyForReconnect(connectType);
    }

    /**
     * Any id other than 1 or 2 checks the HK pair.
     */
    public static boolean checkTcpConnectivity( int connectTypeId ) {
        if(connectTypeId == 2){
            return usPreConnectController != null && usPreSender != null;
        }
        if(connectTypeId == 1){
            return usConnectController != null && usSender != null;
        }
        return hkConnectController != null && hkSender != null;
    }

    /**
     * Empties the chosen sender's subscribedQuotes. This only touches local state and sends
     * nothing to the server.
     */
    public static void clearTcpCodeFieldMap(int connectType) {
        if (connectType == 2) {
            if (usPreSender != null) {
                usPreSender.subscribedQuotes.clear();
            }
            return;
        }
        if (connectType == 1) {
            if (usSender != null) {
                usSender.subscribedQuotes.clear();
            }
            return;
        }
        if (hkSender != null) {
            hkSender.subscribedQuotes.clear();
        }
    }

    /**
     * Any connectType other than 1 or 2 replaces the HK sender. Passing null clears it, after
     * which commands for that type are dropped. The HK and US senders also go to TcpRequestHelper,
     * through which the library's requests send.
     */
    public static void setTcpSender(TcpSender tcpSender, int connectType) {
        if(connectType == 2) {
            QuoteNetwork.usPreSender = tcpSender;
        } else if(connectType == 1) {
            QuoteNetwork.usSender = tcpSender;
        } else {
            QuoteNetwork.hkSender = tcpSender;
        }
        if (connectType != 2) {
            TcpRequestHelper.setTcpSender(tcpSender, connectType);
        }
    }
}
