/*
 * Routes each incoming record batch to a handler chosen by the message code in its first line, and
 * passes network errors on to the login controller. setTCPConnectController hands the connection
 * to the handlers, initMap binds codes to handlers, and processData reads the header into the
 * shared messageCode before calling the matching handler.
 */
package app.protocol;

import android.os.Message;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.utilities.QuoteCacheLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.streaming.tcp.StreamConnection;
import index.IndexHandler;
import logging.Logger2;
import login3.DuplicateLoginController;
import net.selrilin.HeartbeatMonitor;
import reconnect.ReconnectHandler;
import screen.ScreenRefresher;

public class MessageDispatcher {

    public String messageCode;
    public Map<String, RecordProcessor> map;
    public StreamConnection tcpController;
    public final ScreenRefresher brokerSender;
    public final IndexHandler indexHandler;
    public final ReconnectHandler orderHandler;
    public final HeartbeatMonitor heartBeat;
    public final DuplicateLoginController messageSender;

    public MessageDispatcher(int type) {
        brokerSender = new ScreenRefresher();
        indexHandler = new IndexHandler();
        orderHandler = new ReconnectHandler();
        heartBeat = HeartbeatMonitor.getInstance(type);
        messageSender = new DuplicateLoginController(type);
    }

    /**
     * Runs only when CommonUtils.T is false and the app is in the foreground. The code is the
     * first argument, or 0 if none is given, so processorNetError() sends 0 and
     * processorNetError(7, 9) sends 7.
     */
    public static void processorNetError(int... netErrorResultCode) {

        if (!CommonUtils.T && !CommonUtils.haveGoneToBackground()) {
            int errorResultCode = 0;
            if (netErrorResultCode != null && netErrorResultCode.length > 0) {
                errorResultCode = netErrorResultCode[0];
            }
            Message msg = new Message();
            // A full login sends what 1 with the code as obj, while a level-one login sends what 5
            // without it.
            if (CommonUtils.isLoginOn()) {
                msg.what = 1;
                msg.obj = errorResultCode;
            } else if (CommonUtils.isLevelOneLoginOn()) {
                msg.what = 5;
            }
            DuplicateLoginController.sendMessage(msg);
        }
    }

    public void disconnectHeartBeat() {
        if (heartBeat != null) {
            heartBeat.stopCounting();
            heartBeat.setNetworkIndicator(2);
        }
    }

    /**
     * The heartbeat gets tcpController as it stands now, so setTCPConnectController should run
     * first. A code not listed, such as "7", has no handler, and processData ignores it.
     */
    public void initMap() {
        map = new HashMap<String, RecordProcessor>();
        map.put("0", heartBeat);
        heartBeat.setTCPConnectController(tcpController);
        map.put("1", brokerSender);
        map.put("2", indexHandler);
        map.put("3", indexHandler);
        map.put("4", indexHandler);
        map.put("5", indexHandler);
        map.put("6", indexHandler);
        map.put("14", indexHandler);
        map.put("15", indexHandler);
        map.put("16", indexHandler);
        map.put("17", indexHandler);
        map.put("18", indexHandler);
        map.put("20", indexHandler);
        map.put("21", indexHandler);
        map.put("22", indexHandler);
        map.put("8", messageSender);
        map.put("10", orderHandler);
    }

    /**
     * initMap must have run first, because map is read outside the try. Only a
     * NullPointerException from the handler is caught and logged.
     */
    public void processData(Vector _data) {
        readHeader(_data);
        RecordProcessor processor = map.get(messageCode);
        if (processor != null) {

            try {
                processor.process(_data);
            } catch (NullPointerException e) {
                Logger2.w(e, "processData failed");
            }
        }
    }

    public void readHeader(Vector data) {
        if (data == null || data.isEmpty()) return;
        // The first element must be a String, and for "H,14,X" the code is "14". A single-field
        // header, or a second field holding "|", leaves messageCode as it was.
        String[] headers = ((String) data.get(0)).split(",");
        if (headers.length >= 2) {
            String maybeHeader = headers[1];
            if (!maybeHeader.contains("|")) {
                messageCode = maybeHeader;
            }
        }
    }

    public void resetHeartBeatCounter() {
        if (heartBeat != null) {
            heartBeat.resetCounter();
        }
    }

    public void setBrokerNameSender(QuoteCacheLoader e) {
        brokerSender.setBrokerNameSender(e);
    }

    public void setTCPConnectController(StreamConnection tcpConnectController) {
        tcpController = tcpConnectController;
        messageSender.setTCPConnectController(tcpConnectController);
        orderHandler.setTCPConnectController(tcpConnectController);
        // The argument must not be null, since its broker name sender is read here.
        brokerSender.setBrokerNameSender(tcpController.getBrokerNameSender());
    }

    public void stopHeartBeatCounting() {
        if (heartBeat != null) {
            heartBeat.stopCounting();
        }

    }

}
