/*
 * Opens and keeps a TCP streaming connection to one of two regions, chosen by the type given at
 * construction: type 0 takes the HK streaming IP and any other value the US one, always on port
 * 443. initConnection opens the socket, builds a TcpSender that sends the login command with the
 * shared token and registers it with TcpRequestHelper, then starts a TcpReceiver thread and waits
 * for setLogin to report the login. notifyDisconnect stops the heartbeat and retries through
 * reconnect, each attempt first tearing the old connection down with clearOldConnection.
 * setProcessController must be called before connecting, since the heartbeat counter is reset
 * through it.
 */
package app.streaming.tcp;

import android.text.TextUtils;

import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl;
import com.talrotia.library.android.util.TcpRequestHelper;
import com.talrotia.library.utilities.QuoteCacheLoader;

import logging.Logger;
import wc.NetErrorHandler;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * <p>
 * [ConnectionManager] To establish socket connect.
 */
@SuppressWarnings("all")
public class ConnectionManager {

    private TcpSender sender;
    private TcpReceiver receiver;
    /**
     * Cleared at each connect attempt and teardown and set through setLogin; openConnection
     * returns its value after the login wait.
     */
    private boolean loggedIn = false;
    private Socket socket = null;
    private boolean connected = true;
    private final QuoteCacheLoader brokerNameSender = new QuoteCacheLoader();
    private NetErrorHandler processController;
    private String currentIp = "";
    private final int tcpType;
    /**
     * Static, so one setToken call changes the login token for connections of both regions; null
     * or empty input becomes "".
     */
    private static String token = "";

    public ConnectionManager(int type) {
        this.tcpType = type;
    }

    private void stopHeartBeat() {
        if (processController != null)
            processController.disconnectHeartBeat();
    }

    private boolean openConnection() {
        Logger.i("initNorConnection start");
        String ip = null;
        try {
            loggedIn = false;
            socket = new Socket();
            if (tcpType == 0)
                ip = StreamingIPAPIImpl.getHKStreamingIP();
            else
                ip = StreamingIPAPIImpl.getUSStreamingIP();

            currentIp = ip;
            InetSocketAddress sockaddr = new InetSocketAddress(ip, 443);
            Logger.i("initNorConnection connect %s to %s:%d", tcpType == 0 ? "HK" : "US", ip, 443);
            // Connect with 5 sec timeout
            socket.connect(sockaddr, 5000);
            socket.setTcpNoDelay(true);
            // Close blocks up to 1 s to send pending data, and a read timeout of 0 lets reads wait
            // without limit; the receive buffer is 1024 * 10 = 10240 bytes.
            socket.setSoLinger(true, 1);
            socket.setSoTimeout(0);
            socket.setKeepAlive(false);
            socket.setReceiveBufferSize(1024 * 10);
            connected = true;
            processController.resetHeartBeatCounter();
        } catch (Exception e) {
            connected = false;
            Logger.w(e, "initNorConnection failed");
        }

        if (!connected) { // 無法連接
            return false;
        }

        sender = new TcpSender();
        sender.setTCPSocket(socket);
        sender.setTcpType(tcpType);
        sender.sendLoginCommand(token);
        Logger.i("login with token");

        TcpRequestHelper.setTcpSender(sender, tcpType);
        processController.resetHeartBeatCounter();

        receiver = new TcpReceiver(socket);
        receiver.setTcpType(tcpType);
        receiver.setProcessorController(processController);
        receiver.setTCPSocket(socket);
        receiver.setName("TCP Receive Thread");
        receiver.setTCPConnectController(this);
        receiver.start();

        // initConnection holds this monitor and wait releases it, so other synchronized calls can
        // run meanwhile; the wait ends after 10 s or on a notify on this object, and the result is
        // false unless loggedIn was set by then.
        synchronized (this) {
            try {
                this.wait(10000); // wait up to 10 s for the login reply
            } catch (InterruptedException e) {
                Logger.w(e, "initNorConnection failed");
            }
        }

        return loggedIn;
    }

    /**
     * After each failed attempt, the third included, it sleeps 15 s, so three failures take at
     * least 45 s. An interrupt during the sleep restores the interrupt flag and stops retrying. A
     * success returns at once, and after all failures the connection is cleared again.
     */
    private boolean reconnect() {
        boolean isConnect = false;
        int times = 3;
        int i = 0;
        while (i < times) {
            clearOldConnection();
            isConnect = initConnection();
            if (isConnect) {
                return isConnect;
            }
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                Logger.w(e, "reconnect failed");
                Thread.currentThread().interrupt();
                break;
            }
            i++;
        }
        clearOldConnection();
        Logger.i("It has reconnected 3 times.");
        return isConnect;
    }

    public static void setToken(String tk) {
        token = TextUtils.isEmpty(tk) ? "" : tk;
    }

    public boolean checkValidIP(int type) {
        String ip = null;
        if (type == 1)
            ip = StreamingIPAPIImpl.getUSStreamingIP();
        else
            ip = StreamingIPAPIImpl.getHKStreamingIP();

        Logger.i("%s compare %s -> %s", type == 0 ? "TCPType.HK" : "TCPType.US", currentIp, ip);
        return currentIp.equals(ip);
    }

    /**
     * The receiver is not interrupted when this runs on the receiver thread itself. The finally
     * block closes the socket, stops the heartbeat, destroys the receiver and drops all three
     * references, so the next connect starts fresh.
     */
    public synchronized void clearOldConnection() {
        loggedIn = false;
        try {
            try {
                if (receiver != null && receiver != Thread.currentThread()) {
                    receiver.interrupt();
                    Thread.currentThread().yield();
                }
            } catch (Exception e) {
                Logger.w(e, "interrupt tcpReceiver failed");
            }
            try {
                Thread.currentThread();
            } catch (Exception e) {
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                    Logger.i("closing socket");
                } catch (Exception e) {
                    Logger.w(e, "closing socket failed");
                }
            }
            stopHeartBeat();
            if (receiver != null) {
                receiver.destroy();
            }
            socket = null;
            receiver = null;
            sender = null;
            System.gc(); // suggest GC
        }

    }

    public QuoteCacheLoader getBrokerNameSender() {
        return brokerNameSender;
    }

    public synchronized boolean initConnection() {
        boolean successful = false;
        successful = openConnection();
        return successful;
    }

    /**
     * The reconnect runs on the calling thread, which blocks until a login succeeds or the
     * attempts run out.
     */
    public void notifyDisconnect(long connSeq) {
        stopHeartBeat();
        reconnect();
    }

    public void setLogin(boolean isLogin) {
        loggedIn = isLogin;
    }

    /**
     * Has no effect before the first connect or after teardown, while receiver is null.
     */
    public void setNeedNotifyHb(boolean isNeed) {
        if (receiver != null)
            receiver.setNeedNotifyHb(isNeed);
    }

    public void setProcessController(NetErrorHandler processController) {
        this.processController = processController;
    }

}
