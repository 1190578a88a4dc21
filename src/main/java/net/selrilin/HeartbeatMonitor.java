package net.selrilin;

import app.protocol.RecordProcessor;
import app.streaming.tcp.StreamConnection;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Runs a timer to check the heartbeat from the server. If no heartbeat arrives for several
 * timer periods, the old connection is cleared.
 */
public class HeartbeatMonitor extends RecordProcessor {

    public static HeartbeatMonitor instanceTwo;// socket 2

    public static HeartbeatMonitor instanceOne;// socket 1

    public static HeartbeatMonitor defaultInstance;

    // The interval of the timer
    public final long intervalMs = 15000;

    // Counts timer periods; each received heartbeat reduces it by one.
    public int counter = -1;

    public Timer timer = null;

    public TimerTask timerTask = null;

    public StreamConnection connectController;

    public boolean firstHeartbeat = true;

    /**
     * Returns the instance for the given socket.
     *
     * @param socketIndex describe which socket
     */
    public static HeartbeatMonitor getInstance(int socketIndex) {
        HeartbeatMonitor instance = null;
        if (socketIndex == 2) {
            if (instanceTwo == null) {
                instanceTwo = new HeartbeatMonitor();
            }
            return instanceTwo;
        } else if (socketIndex == 1) {
            if (instanceOne == null) {
                instanceOne = new HeartbeatMonitor();
            }
            return instanceOne;
        } else {
            if (defaultInstance == null) {
                defaultInstance = new HeartbeatMonitor();
            }
            instance = defaultInstance;
            return instance;
        }
    }

    public final void syncServerTime(String serverTime, Vector struct) {
        try {
            long timeLong = Long.parseLong(serverTime);
            Timestamp time1 = new java.sql.Timestamp(timeLong);
            StringUtil.getSimpleDateFormat("HH:mm");
            String temp_1 = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    time1);
            CommonUtils.setTime(temp_1);
        } catch (NumberFormatException e) {
            for (int i = 0; i < struct.size(); i++) {
                System.err.println(i + " : " + struct.get(i));
            }
        }

    }

    public void doWhenNoData() {
        System.err.println("Reconnect by cant receiving heartbeat!");
        if (connectController != null) {
            connectController.clearOldConnection();
        }
    }

    /**
     * Handles a heartbeat record and syncs the server time carried in it.
     *
     * @param struct the record from the server.
     */
    @Override
    synchronized public void process(Vector struct) {
        readHeader(struct);
        setNetworkIndicator(0);
        String serverTime = null;
        if (struct != null) {
            try {
                if (struct.size() > 1) {
                    serverTime = (String) struct.get(1);
                }
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {
                System.out.println("heartbeat : struct.size < 1");
            }
        }

        if (serverTime != null) {
            syncServerTime(serverTime, struct);
            if (firstHeartbeat) {
                counter = -1;
                setNetworkIndicator(0);
                firstHeartbeat = false;
            } else {
                // If it is not the first time receive the heartbeat
                // Then reduce the heartbeat counter for minus one.
                this.receiveHeartBeat();
            }
        }

    }

    synchronized public void receiveHeartBeat() {
        counter--;
    }

    synchronized public void resetCounter() {
        counter = -1;
        firstHeartbeat = true;
        setNetworkIndicator(0);
        stopCounting();
        if (timer == null) {
            timer = new Timer(true);
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (HeartbeatMonitor.this) {
                    counter = counter + 1;
                }
                if (counter <= 0) {
                    setNetworkIndicator(0);
                } else if (counter >= 3) {
                    setNetworkIndicator(2);
                    firstHeartbeat = true;
                    stopCounting();
                    doWhenNoData();
                } else {
                    setNetworkIndicator(1);
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 3000L, intervalMs);
    }

    public void resetCounterNum() {
        counter = -1;
    }

    /**
     * Asks the connection to notify about the heartbeat when status is 1.
     *
     * @param status the status of getting the heartbeat.
     */
    public void setNetworkIndicator(int status) {
        if (status == 1) {

            if (connectController != null) {
                connectController.setNeedNotifyHb(true);
            }
        }
    }

    public void setTCPConnectController(StreamConnection conn) {
        connectController = conn;
    }

    synchronized public void stopCounting() {
        counter = -1;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;
    }

}
