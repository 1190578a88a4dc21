package app.streaming.tcp;

import net.selrilin.HeartbeatMonitor;
import logging.Logger2;
import app.protocol.MessageDispatcher;

import com.talrotia.library.utilities.MessageQueue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Vector;

/**
 * Receive the Data package from TCP server, parse it to small packages,
 * and dispatch them to process controllers.
 */
public class TcpReceiver extends Thread {
    public boolean running = false;
    public Socket socket = new Socket();
    public DataInputStream inputStream;
    public MessageDispatcher processController;

    /**
     * Queue to take responsibility to store the Vector instance.
     */
    public final MessageQueue storageQueue;
    public final MessageQueue receiveQueue;
    public boolean needNotifyHb = false;
    public int tcpType = 0;
    private final Thread processThread;
    /**
     * Constructor
     */
    public TcpReceiver(Socket s) {
        ProcessThread thread = new ProcessThread();
        processThread = new Thread(thread);
        /**
         * Construct storageQueue.
         */
        storageQueue = new MessageQueue();
        this.socket = s;
        running = true;
        for (int i = 0; i < 30; i++) {
            storageQueue.enqueue(new Vector<Object>());
        }
        /**
         * Construct receiveQueue.
         */
        receiveQueue = new MessageQueue();
        thread.setReceiveQueue(receiveQueue);
        thread.setStorageQueue(storageQueue);
        processThread.start();
    }

    @Override
    public void interrupt() {
        super.interrupt();
        running = false;
        processThread.interrupt();
    }

    /**
     * Read the next data package. Puts it into the inputStream.
     *
     * @param struct The buffer to be read.
     * @return true: it reads the data successfully. / false: it does not get all data
     * but only for header.
     * @throws IOException the connection is broken.
     */
    public boolean readData(Vector struct) throws IOException {
        String header = readHeader();
        if (header == null) {
            throw new EOFException();
        }
        if (header.trim().equals("")) {
            return false;
        }
        struct.add(header);
        String[] headerValue = header.split(",");
        String bodyLen = headerValue[0];
        int bodyLenValue;
        try {
            bodyLenValue = Integer.valueOf(bodyLen);
            byte[] data_header = readBody(bodyLenValue);
            String dataHeader = "";
            try {
                dataHeader = new String(data_header, "UTF-8");
                dataHeader.split("\n");
            } catch (UnsupportedEncodingException e) {
                Logger2.w(e, "readData failed");
                return false;
            }
            String[] data_headerStr = dataHeader.split("\n");
            for (int i = 0; i < data_headerStr.length; i++) {
                struct.add(data_headerStr[i]);
            }
        } catch (Exception e) {
            Logger2.w(e, "readData failed");
            throw new IOException("readData failed", e);
        }
        return true;
    }

    private byte[] readBody(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid body length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = inputStream.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Read the header of the next data package. Puts only the following header bytes
     * to the byte array.
     *
     * @return the byte array with the corresponding data header.
     */
    public String readHeader() {
        ByteArrayOutputStream bInput = new ByteArrayOutputStream();

        String header;
        try {
            while (true) {
                byte b = (byte) inputStream.read();
                if (b == -1) {
                    return null;
                }
                bInput.write(b);
                if (b == '\n') {
                    break;
                }
            }
            byte[] outputline = bInput.toByteArray();
            header = new String(outputline, "UTF-8");
            bInput.flush();
            bInput.close();
        } catch (Throwable t) {
            Logger2.w(t, "readHeader failed");
            return null;
        }
        return header;
    }

    public void receive() throws IOException {
        // Get all data out.
        Vector struct;
        try {
            struct = (Vector) storageQueue.dequeue();
            readData(struct);
            // come here when a data package is complete and we get it.
            if (struct.size() == 0) {
                storageQueue.enqueue(struct);
                return;
            }
            receiveQueue.enqueue(struct);
        } catch (InterruptedException e) {
            Logger2.w(e, "receive failed");
        }
    }

    @Override
    public void run() {
        try {
            if (inputStream == null) {
                inputStream = new DataInputStream(socket.getInputStream());
            }
            while (running) {
                receive();
            }
        } catch (IOException e) {
            if (running && connectController != null) {
                running = false;
                processThread.interrupt();
                Logger2.w(e, "IQ Client receives network exception");
                connectController.notifyDisconnect(System.currentTimeMillis());
            }
        }
    }

    /**
     * Set the given Socket s to be my socket.
     *
     * @param s the set socket.
     */
    public void setTCPSocket(Socket s) {
        this.socket = s;
    }

    public StreamConnection connectController;

    /**
     * Set the connection controller who handles the disconnection case.
     *
     * @param cc The given StreamConnection that controls this connection.
     */
    public void setTCPConnectController(StreamConnection cc) {
        this.connectController = cc;
    }

    /**
     * Set the given process controller.
     *
     * @param pc the process controller.
     */
    public void setProcessorController(MessageDispatcher pc) {
        this.processController = pc;
    }

    public class ProcessThread implements Runnable {
        /**
         * Queue to take responsibility to store the Vector instance.
         */
        public MessageQueue storageQueue;

        public MessageQueue receiveQueue;

        @Override
        public void run() {
            while (running) {
                try {
                    Vector struct = (Vector) receiveQueue.dequeue();
                    if (struct == null) {
                        storageQueue.enqueue(new Vector<Object>());
                        continue;
                    } else if (struct.isEmpty()) {
                        Logger2.tag("TCPReceiver").w("ProcessThread(%s) -> empty struct", hashCode());
                        // the empty struct is still dispatched below.
                    } else {
                        if ((struct.get(0) instanceof String)) {
                            Logger2.tag("TCPReceiver").i("ProcessThread(%s) -> header [%s]", hashCode(), ((String) struct.get(0)).trim());
                        }
                        else {
                            Logger2.tag("TCPReceiver").i("ProcessThread(%s) -> header [%s]", hashCode(), struct.get(0));
                        }
                        if (struct.size() > 1) {
                            Logger2.tag("TCPReceiver").i("ProcessThread(%s) -> content [%s]", hashCode(), struct.get(1));
                        }
                    }
                    processController.processData(struct);

                    storageQueue.enqueue(new Vector<Object>());
                    if (needNotifyHb) {
                        HeartbeatMonitor.getInstance(tcpType).resetCounterNum();
                        needNotifyHb = false;
                    }
                } catch (InterruptedException e) {
                    Logger2.w(e, "ProcessThread run failed");
                }
            }

        }

        public void setReceiveQueue(MessageQueue receiveQueue) {
            this.receiveQueue = receiveQueue;
        }

        public void setStorageQueue(MessageQueue storageQueue) {
            this.storageQueue = storageQueue;
        }

    }

    public void setNeedNotifyHb(boolean flag) {
        this.needNotifyHb = flag;
    }

    public void setTcpType(int tcpType) {
        this.tcpType = tcpType;
    }
}
