/*
 * Keeps one TCP connection to the server and exchanges length-prefixed text frames with it. run()
 * blocks its calling thread: it chooses host and port from the production flag, connects, then
 * reads frames until the stream ends, the running flag drops or an error occurs, passing each
 * decoded body to the MessageListener. sendMessage encodes frames with encodeFrame and writes them
 * from one background sender thread to the socket that run() opened. stopClient, called from
 * another thread, clears the flag, listener and writer to end the session.
 */
package app.tcp;

import com.dorravio.android.request.DomainReplaceUtil;

import logging.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TcpClient {

    /**
     * Selects the production server instead of UAT
     */
    private static boolean production = true;

    /**
     * Port that goes with the host chosen in getServerIP; both read the same flag.
     */
    private static int defaultPort() {
        if (production)
            return 18002;
        else
            return 28002;
    }

    /**
     * Returns a bare host name for InetAddress.getByName: one trailing slash is dropped, then
     * every https scheme prefix is removed, so a scheme-prefixed host with a trailing slash comes
     * back as the host alone. Only the production URL goes through DomainReplaceUtil.
     */
    public static String getServerIP() {
        String url;
        if (production)
            url = DomainReplaceUtil.getReplacedUrl("https://preipo.broker.example");
        else
            url = "https://mobileuat.broker.example";
        if (!url.isEmpty() && url.charAt(url.length() - 1) == '/')
            url = url.substring(0, url.length() - 1);
        if (url.startsWith("https://"))
            url = url.replace("https://", "");
        return url;
    }

    /**
     * Defaults reported by the getters until run() replaces them with getServerIP() and
     * defaultPort().
     */
    private String serverHost = "https://preipo.broker.example";
    private int serverPort = 18002;

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Renders bytes as uppercase hex pairs, each followed by a space, for logging; bytes 0x04 and
     * 0xAF give "04 AF " with a trailing space. The 0xFF mask keeps negative bytes in 0..255.
     */
    private String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        StringBuilder sb = new StringBuilder();
        String s = new String(hexChars);
        for (int i = 0; i < s.length(); i ++) {
            sb.append(s.charAt(i));
            if (i % 2 != 0)
                sb.append(" ");
        }
        return sb.toString();
    }
    /**
     * Volatile because stopClient sets it from another thread while run() checks it between reads.
     */
    private volatile boolean running = false;
    private PrintWriter writer;
    /**
     * Static package-level entry to the instance encoder, used by the sender task.
     */
    static byte[] encodeMessage(TcpClient instance, String message) throws IOException {
        return instance.encodeFrame(message);
    }

    public String getConnectedServerIP() {
        return serverHost;
    }
    public int getConnectedServerPort() {
        return serverPort;
    }

    private String getServerAddress() {
        return serverHost + ":" + serverPort;
    }

    public Socket socket;

    private MessageListener listener;
    private String lastMessage;
    // One sender thread keeps the frames in order; it ends when idle, so a stopped client leaves none.
    private final ThreadPoolExecutor sendExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public TcpClient(MessageListener listener) {
        this.listener = listener;
        sendExecutor.allowCoreThreadTimeOut(true);
    }
    public boolean isConnected() {
        if (socket == null)
            return false;
        return socket.isBound() && socket.isConnected() && !socket.isClosed();
    }

    public void run() {
        running = true;
        InputStream in;
        try {
            // Host and port are set here, not by the caller, so each run overwrites the field
            // defaults.
            serverHost = getServerIP();
            serverPort = defaultPort();
            InetAddress internetAddr = InetAddress.getByName(serverHost);
            socket = new Socket(internetAddr, serverPort);
            if (socket.isBound() && socket.isConnected())
                Logger.i("Connecting %s ...", getServerAddress());
            try {
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                in = socket.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
                // -1 means the next four bytes are a frame header; otherwise it holds the body
                // length being collected.
                int contentLength = -1;

                while (socket != null && socket.isBound() && socket.isConnected() && running) {
                    int ch = in.read();
                    if (ch == -1)
                        break;
                    byteArrayOutputStream.write(ch);
                    byteArrayOutputStream.flush();

                    // Example: header bytes 05 00 00 00 read little-endian give contentLength 5,
                    // the buffer is cleared, and the next five bytes form one body. The
                    // contentLength test keeps a four-byte body from being read as a header.
                    if (byteArrayOutputStream.toByteArray().length == 4 && contentLength == -1) {
                        ByteBuffer wrapped = ByteBuffer.wrap(byteArrayOutputStream.toByteArray()); // big-endian by default
                        wrapped.order(ByteOrder.LITTLE_ENDIAN); // frame header is little-endian
                        contentLength = wrapped.getInt();
                        byteArrayOutputStream.reset();
                    } else if (byteArrayOutputStream.toByteArray().length == contentLength) {
                        // The body is decoded with the platform default charset, and each tab
                        // becomes a newline before delivery.
                        lastMessage = byteArrayOutputStream.toString().replaceAll("\t", "\n");
                        byteArrayOutputStream.reset();
                    }

                    // After delivery, the cleared buffer and contentLength make the next four
                    // bytes read a new header.
                    if (lastMessage != null) {
                        if (listener != null) {
                            Logger.d("messageReceived from %s", getServerAddress());
                            listener.messageReceived(lastMessage);
                            lastMessage = null;
                            // wait for the next frame header
                            contentLength = -1;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.w(e, "S: Error");
            } finally {
                if (socket != null) {
                    socket.close();
                    Logger.d("socket.close to %s", getServerAddress());
                } else {
                    Logger.w("socket.close failed; socket is null");
                }
            }
        } catch (Exception e) {
            Logger.w(e, "Socket run failed");
        }
    }

    /**
     * Queues the write on the single sender thread, so frames go out in call order and never
     * interleave. If socket is still null when the task runs, the message is dropped without a
     * log.
     */
    public void sendMessage(final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (socket != null) {
                    try {
                        byte[] encodedContent = encodeMessage(TcpClient.this, message);
                        socket.getOutputStream().write(encodedContent);

                        socket.getOutputStream().flush();
                        Logger.i("Sending: %s | Message Length: %s", message, message.length());
                    } catch (IOException e) {
                        Logger.w(e, "S: IOException");
                    }
                }
            }
        };
        sendExecutor.execute(runnable);
    }

    // Frame: 4-byte little-endian length followed by the ASCII body
    private byte[] encodeFrame(String message) throws IOException {
        byte[] bodyContent = message.getBytes(StandardCharsets.US_ASCII); // ASCII must be 1byte/char
        ByteBuffer contentBuffer = ByteBuffer.allocate(4); // int is 4 bytes
        contentBuffer.order(ByteOrder.LITTLE_ENDIAN); // frame header is little-endian
        // The header holds message.length(), which equals the body byte count for ASCII text;
        // "PING" encodes as 04 00 00 00 50 49 4E 47.
        contentBuffer.putInt(message.length());

        byte[] headerContent = contentBuffer.array();

        ByteBuffer bodyBuffer = ByteBuffer.wrap(bodyContent);
        bodyBuffer.order(ByteOrder.LITTLE_ENDIAN);
        bodyContent = bodyBuffer.array();

        ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
        byteArrayOutputStream.write(headerContent);
        byteArrayOutputStream.write(bodyContent);
        byte[] encodedContent = byteArrayOutputStream.toByteArray();
        Logger.i("Sending.byte: %s", toHex(encodedContent));
        Logger.i("Sending.string: %s", new String(encodedContent, StandardCharsets.US_ASCII));

        return encodedContent;
    }

    /**
     * Closing the writer also closes the socket's output stream and so the socket, which makes a
     * blocked read in run() throw and end the loop. Without a writer, run() only sees the cleared
     * flag after its next byte arrives.
     */
    public void stopClient(){
        running = false;

        if (writer != null) {
            writer.flush();
            writer.close();
        }

        listener = null;
        writer = null;
        lastMessage = null;
        Logger.i("Stop TCP");
    }

    // Receives each decoded message from the server
    public interface MessageListener {
        /**
         * Called on the thread running run(), once per complete frame.
         */
        void messageReceived(String message);
    }
}
