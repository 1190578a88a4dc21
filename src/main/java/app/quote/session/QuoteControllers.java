/*
 * Holds up to three paired streaming sessions in static fields, each made of a MessageDispatcher
 * and a StreamConnection and chosen by market type: 0 for hk, 1 for US and 2 for usPre. The init
 * methods build and cross-link a pair, while clearController and the destroy methods tear pairs
 * down. initConnection starts a connection only when both halves of the requested pair exist.
 */
package app.quote.session;

import logging.Logger2;
import app.protocol.MessageDispatcher;
import app.streaming.tcp.StreamConnection;

import com.talrotia.library.android.util.ConfigurationUtils;

public class QuoteControllers {
    public static MessageDispatcher hkProcessController;
    public static StreamConnection hkTcpController;
    public static MessageDispatcher usProcessController;
    public static StreamConnection usTcpController;
    public static MessageDispatcher usPreProcessController;
    public static StreamConnection usPreTcpController;

    public static void initHkController() {
        try {
            // Creation is skipped if either half already exists or the hk quote type check fails,
            // so repeated calls keep the existing pair. Failures during setup are logged, not
            // thrown.
            if (hkProcessController != null || hkTcpController != null || !ConfigurationUtils.isHkQuoteTypeSs()) {
                return;
            }
            // Both halves get the same market type and a reference to each other before initMap
            // runs.
            hkProcessController = new MessageDispatcher(0);
            hkTcpController = new StreamConnection(0);
            hkTcpController.setProcessController(hkProcessController);
            hkProcessController.setTCPConnectController(hkTcpController);
            hkProcessController.initMap();
        } catch (Exception e) {
            Logger2.w(e, "initHkProcessorController failed");
        }
    }

    public static void initUsController() {
        try {
            // Follows the same pattern as the hk pair, with market type 1 and the US quote type
            // check.
            if (usProcessController != null || usTcpController != null || !ConfigurationUtils.isUSQuoteTypeSs()) {
                return;
            }
            usProcessController = new MessageDispatcher(1);
            usTcpController = new StreamConnection(1);
            usTcpController.setProcessController(usProcessController);
            usProcessController.setTCPConnectController(usTcpController);
            usProcessController.initMap();
        } catch (Exception e) {
            Logger2.w(e, "initUsProcessorController failed");
        }
    }

    public static void initUsPreController() {
        try {
            // The usPre pair is gated by the same US quote type check as the US pair, so both
            // depend on that one setting.
            if (usPreProcessController != null || usPreTcpController != null || !ConfigurationUtils.isUSQuoteTypeSs()) {
                return;
            }
            usPreProcessController = new MessageDispatcher(2);
            usPreTcpController = new StreamConnection(2);
            usPreTcpController.setProcessController(usPreProcessController);
            usPreProcessController.setTCPConnectController(usPreTcpController);
            usPreProcessController.initMap();
        } catch (Exception e) {
            Logger2.w(e, "initUsPreProcessorController failed");
        }
    }

    /**
     * Types 2 and 1 select the usPre and US pairs, and any other value, not only 0, selects hk.
     * The old connection is cleared whenever it exists, and all also drops both references so the
     * matching init method can build a new pair.
     */
    public static void clearController(int marketType, boolean all) {
        if (marketType == 2) {
            if (usPreTcpController != null) {
                usPreTcpController.clearOldConnection();
            }
            if (all) {
                usPreTcpController = null;
                usPreProcessController = null;
            }
        } else if (marketType == 1) {
            if (usTcpController != null) {
                usTcpController.clearOldConnection();
            }
            if (all) {
                usTcpController = null;
                usProcessController = null;
            }
        } else {
            if (hkTcpController != null) {
                hkTcpController.clearOldConnection();
            }
            if (all) {
                hkTcpController = null;
                hkProcessController = null;
            }
        }
    }

    public static void destroy() {
        clearController(0, true);
        clearController(1, true);
        clearController(2, true);
    }

    /**
     * With all set to false both objects are kept, so the same pair can call initConnection again.
     */
    public static void destroyForReconnect(int marketType) {
        clearController(marketType, false);
    }

    public static StreamConnection getHKTcpConnectController() {
        return hkTcpController;
    }

    public static StreamConnection getUSTcpConnectController() {
        return usTcpController;
    }

    public static StreamConnection getUsPreTcpConnectController() {
        return usPreTcpController;
    }

    /**
     * Returns false without connecting when either half of the selected pair is missing. As in
     * clearController, any type other than 1 or 2 means hk.
     */
    public static boolean initConnection(int marketType) {
        if (marketType == 2) {
            if (usPreTcpController != null && usPreProcessController != null) {
                return usPreTcpController.initConnection();
            }
            return false;
        } else if (marketType == 1) {
            if (usTcpController != null && usProcessController != null) {
                return usTcpController.initConnection();
            }
            return false;
        } else if (hkTcpController != null && hkProcessController != null) {
            return hkTcpController.initConnection();
        } else {
            return false;
        }
    }

    /**
     * Each pair's init checks its own guard, so repeating this builds only pairs that are missing
     * and enabled by quote type.
     */
    public static void initController() {
        initHkController();
        initUsController();
        initUsPreController();
    }

    /**
     * Stops heartbeat counting on each dispatcher that currently exists, leaving connections and
     * references in place.
     */
    public static void stopHeartbeatTimer() {
        if (hkProcessController != null) {
            hkProcessController.stopHeartBeatCounting();
        }
        if (usProcessController != null) {
            usProcessController.stopHeartBeatCounting();
        }
        if (usPreProcessController != null) {
            usPreProcessController.stopHeartBeatCounting();
        }
    }

    public static void destroy(int marketType) {
        clearController(marketType, true);
    }
}
