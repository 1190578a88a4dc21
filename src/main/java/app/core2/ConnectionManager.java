/*
 * Keeps one pair of connection objects per market in static fields, with market 1 as US and any
 * other value as HK: a NetErrorHandler and a TcpConnectController that hold references to each
 * other. initController builds a market's pair only when both of its fields are null and the
 * configuration flag for that market's quote type is on. initConnection then opens the connection
 * only if the pair exists. releaseController clears the old connection and can also drop both
 * references so that the next initController builds a fresh pair, or keep them so that the same
 * pair is reused for reconnecting.
 */
package app.core2;

import com.talrotia.library.android.util.ConfigurationUtils;

import logging.Logger;
import app.streaming.process.NetErrorHandler;
import app.streaming.tcp.TcpConnectController;

/**
 * tcp的管理 <br>
 * <p>
 * <font color=red> 注意</font> : initController, destroy和destroyForReconnect方法必须在同一个线程执行，否则容易出现hkProcessController等变量的异步出错
 */
public class ConnectionManager {


    /**
     * Each of these four fields is null until its market's init runs with the config flag on, and
     * again after a full destroy of that market.
     */
    private static NetErrorHandler hkProcessController;
    private static NetErrorHandler usProcessController;
    private static TcpConnectController hkTcpConnectController;
    private static TcpConnectController usTcpConnectController;

    /**
     * Returns early unless both HK fields are null and isHkQuoteTypeSs is true, so a pair that is
     * already set up is never replaced. Any exception is only logged, so callers see the failure
     * through a null getter or a false initConnection.
     */
    private static void initHkController() {
        try {
            if (!(hkProcessController == null && hkTcpConnectController == null && ConfigurationUtils.isHkQuoteTypeSs())) {
                return;
            }
            hkProcessController = new NetErrorHandler(0);
            hkTcpConnectController = new TcpConnectController(0);
            // The two objects are linked in both directions, and initMap runs only after both
            // links are set.
            hkTcpConnectController.setProcessController(hkProcessController);
            hkProcessController.setTCPConnectController(hkTcpConnectController);
            hkProcessController.initMap();
        } catch (Exception e) {
            Logger.w(e, "initHkProcessorController failed");
        }
    }

    private static void initUsController() {
        try {
            // Same guard as the HK version, written in negated form: any non-null field or a false
            // US flag skips construction.
            if (usProcessController != null || usTcpConnectController != null || !ConfigurationUtils.isUSQuoteTypeSs()) {
                return;
            }
            usProcessController = new NetErrorHandler(1);
            usTcpConnectController = new TcpConnectController(1);
            usTcpConnectController.setProcessController(usProcessController);
            usProcessController.setTCPConnectController(usTcpConnectController);
            usProcessController.initMap();
        } catch (Exception e) {
            Logger.w(e, "initUsProcessorController failed");
        }
    }

    // market: 1 = US, otherwise HK
    private static void releaseController(int market, boolean shouldClearProcessor) {
        if (market == 1) {
            if (usTcpConnectController != null) {
                // The old connection is cleared whenever a controller exists, whatever
                // shouldClearProcessor says.
                usTcpConnectController.clearOldConnection();
            }
            // When the flag is false, the references survive, so initController's null guard skips
            // rebuilding and initConnection reuses the same pair.
            if (shouldClearProcessor) {
                usTcpConnectController = null;
                usProcessController = null;
            }
        } else {
            if (hkTcpConnectController != null) {
                hkTcpConnectController.clearOldConnection();
            }
            if (shouldClearProcessor) {
                hkTcpConnectController = null;
                hkProcessController = null;
            }
        }
    }

    /*-----------------------------------------------------------------------
     *	Destroy controllers
     *-----------------------------------------------------------------------*/
    public static void destroy() {
        // Releases HK first, then US, dropping both pairs.
        releaseController(0, true);
        releaseController(1, true);
    }

    public static void destroy(int market) {
        releaseController(market, true);
    }

    /**
     * Reset controller for reconnection
     * - for reconnection, need to keep processController from being destroyed
     */
    public static void destroyForReconnect(int market) {
        // Clears the connection but keeps the pair, so it needs no new initController before
        // initConnection.
        releaseController(market, false);
    }

    /**
     * @return the tcpConnectController
     */
    public static TcpConnectController getHKTcpConnectController() {
        // Null before initController, after destroy, or when the HK quote-type flag was off at
        // init.
        return hkTcpConnectController;
    }


    /**
     * @return the tcpConnectController
     */
    public static TcpConnectController getUSTcpConnectController() {
        return usTcpConnectController;
    }


    /**
     * Short-circuit evaluation returns false without calling initConnection when either object of
     * the pair is null. Any market other than 1, such as 0 or 2, selects HK.
     */
    public static boolean initConnection(int market) {
        boolean connected;
        if (market == 1) {
            connected = usTcpConnectController != null
                    && usProcessController != null
                    && usTcpConnectController.initConnection();
        } else {
            connected = hkTcpConnectController != null
                    && hkProcessController != null
                    && hkTcpConnectController.initConnection();
        }
        return connected;
    }

    /**
     * The two markets are set up independently, so a failure or a disabled flag on HK does not
     * stop US.
     */
    public static void initController() {
        initHkController();
        initUsController();
    }

    /**
     * Only stops heartbeat counting on whichever handlers exist. Connections and references are
     * left in place.
     */
    public static void stopHeartbeatTimer() {
        if (hkProcessController != null) {
            hkProcessController.stopHeartBeatCounting();
        }
        if (usProcessController != null) {
            usProcessController.stopHeartBeatCounting();
        }
    }
}
