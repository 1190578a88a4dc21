package app.streaming.tcp;

import android.text.TextUtils;

import app.chart.QuoteNetwork;
import logging.Logger2;
import app.protocol.MessageDispatcher;

import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl;
import com.talrotia.library.utilities.QuoteCacheLoader;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Controls the TCP connection to the streaming server.
 */
public class StreamConnection {
    public boolean loggedIn = false;
    public static String token = "";
    public static void setToken(String newToken) {
        token = ( newToken == null || TextUtils.isEmpty(newToken) ) ? "" : newToken;
    }

    /**
     * Socket to the TCP server.
     */
    public Socket socket = null;
    public boolean connected = true;
    public TcpReceiver receiver;
    public MessageDispatcher processController;

    /**
     * Constructor.
     *
     * @param tcpTyp the connection type: 0 for HK, 1 for US, 2 for US_Pre
     */
    public StreamConnection(int tcpTyp) {
        tcpType = tcpTyp;
    }

    public TcpSender sender;
    /**
     * Clear all the info of the old TCP connection.
     */
    public synchronized void clearOldConnection() {
        loggedIn = false;
        try {
            if (receiver != null && receiver != Thread.currentThread()) {
                receiver.interrupt();
                Thread.yield();
            }
        } catch (Exception e) {
            Logger2.w(e, "interrupt tcpReceiver failed");
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                    Logger2.i("closing socket");
                } catch (Exception e) {
                    Logger2.w(e, "closing socket failed");
                }
            }
            stopHeartBeat();

            if (receiver != null && receiver != Thread.currentThread()) {
                receiver.interrupt();
            }

            socket = null;
            receiver = null;
            sender = null;
            System.gc();
        }
    }

    public final void stopHeartBeat() {
        if (processController != null) {
            processController.disconnectHeartBeat();
        }
    }

    public final QuoteCacheLoader brokerNameSender = new QuoteCacheLoader();
    public QuoteCacheLoader getBrokerNameSender() {
        return brokerNameSender;
    }
    /**
     * Initialise the new connection.
     *
     * @return true: the connection has been established successfully.
     * / false: fail to connect to TCP server.
     */
    public synchronized boolean initConnection() {
        return connectSocket();
    }

    public String streamingIp = "";
    public final int tcpType;

    /**
     * Connect to the streaming server, send the login command and start the receiver.
     *
     */
    public final boolean connectSocket() {
        Logger2.i("initNorConnection start");
        try {
            loggedIn = false;
            socket = new Socket();

            // 0: HK, 1: US, 2: US_Pre
            streamingIp = (tcpType == 0) ? StreamingIPAPIImpl.getHKStreamingIP()
                    : StreamingIPAPIImpl.getUSStreamingIP();

            int streamingPort = tcpType == 2 ? 80 : 443;
            SocketAddress socketAddress = new InetSocketAddress(streamingIp, streamingPort);
            String server = tcpType == 2 ? "US_Pre" : tcpType == 1 ? "US" : "HK";
            Logger2.i("initNorConnection connect %s to %s:%d", server, streamingIp, streamingPort);
            socket.connect(socketAddress, 5000);

            socket.setTcpNoDelay(true);
            socket.setSoLinger(true, 1);
            socket.setSoTimeout(0);
            socket.setKeepAlive(false);
            socket.setReceiveBufferSize(1024 * 10);

            connected = true;
            processController.resetHeartBeatCounter();
        } catch (Exception e) {
            connected = false;
            Logger2.w(e, "initNorConnection failed");
        }

        if (!connected) {
            return false;
        }

        sender = new TcpSender();
        sender.setTCPSocket(socket);
        sender.setTcpType(tcpType);
        sender.sendLoginCommand(token);
        Logger2.i("login with token");

        QuoteNetwork.setTcpSender(sender, tcpType);
        processController.resetHeartBeatCounter();

        receiver = new TcpReceiver(socket);
        receiver.setTcpType(tcpType);
        receiver.setProcessorController(processController);
        receiver.setTCPSocket(socket);
        receiver.setName("TCP Receive Thread");
        receiver.setTCPConnectController(this);
        receiver.start();

        synchronized (this) {
            try {
                this.wait(1000 * 10);
            } catch (InterruptedException e) {
                Logger2.w(e, "initNorConnection failed");
            }
        }

        return loggedIn;
    }

    /**
     * Reconnect method.
     *
     * @return true: the connection has been established successfully.
     */
    public final boolean reconnect() {
        final int reconnectTimes = 3;
        boolean reconnect = false;
        for (int i = 0; i < reconnectTimes; i++) {
            clearOldConnection();
            reconnect = initConnection();
            if (reconnect) {
                return reconnect;
            }
            try {
                Thread.sleep(1000 * 15);
            } catch (InterruptedException e) {
                Logger2.w(e, "reconnect failed");
            }
        }

        clearOldConnection();
        Logger2.i("It has reconnected " + reconnectTimes + " times.");
        return reconnect;
    }

    public boolean checkValidIP(int tcpType){
       String ip=(tcpType == 2 || tcpType == 1) ? StreamingIPAPIImpl.getUSStreamingIP()
                : StreamingIPAPIImpl.getHKStreamingIP();
        String tag = tcpType == 2 ? "TCPType.US_Pre" : tcpType == 1 ? "TCPType.US" : "TCPType.HK";
        Logger2.i("%s compare %s -> %s", tag, streamingIp,ip);
        return streamingIp.equals(ip);
    }
    /**
     * Switch for the receiver's heartbeat notification.
     */
    public void setNeedNotifyHb(boolean flag) {
        if (receiver != null) {
            receiver.setNeedNotifyHb(flag);
        }
    }

    /**
     * Set the field loggedIn to be true when the user has logged-in;
     * Or set it to be false when the user has been logged-off.
     *
     * @param islogin true for login; false for log off.
     */
    public void setLogin(boolean islogin) {
        this.loggedIn = islogin;
    }

    /**
     * Notify this StreamConnection that the connection has been disconnected.
     *
     * @param timeStamp a long type value indicating the time when the disconnection is happened.
     */
    public void notifyDisconnect(long timeStamp) {
        stopHeartBeat();
        // A connection that never logged in is retried by the reconnect loop that opened it.
        if (loggedIn) {
            reconnect();
        }
    }

    public void setProcessController(MessageDispatcher processController) {
        this.processController = processController;
    }
}
