/*
 * Connects a socket to a host and port picked by the production flag and reads length-prefixed
 * frames: 4 little-endian size bytes, then the payload. Bytes are read one at a time, and each
 * complete payload, with tabs turned into newlines, is passed to the listener on the reading
 * thread. Outgoing messages use the same framing and are written by a one-thread executor, so they
 * leave in submission order. run() blocks until the stream ends, an error occurs or running is
 * cleared, and its finally block closes the socket. stopClient only clears state, and a blocked
 * read notices the cleared flag only after the next byte arrives.
 */
package tcp;

import com.dorravio.android.request.DomainReplaceUtil;
import logging.Logger2;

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
     * Selects both the host in getServerIP and the port in getDefaultPort.
     */
    public static boolean production = true;
    public interface MessageListener {
        void messageReceived(String message);
    }

    public String serverHost = "https://preipo.broker.example";
    public int serverPort = 18002;

    public static int getDefaultPort() {
        if (production) {
            return 18002;
        } else {
            return 28002;
        }
    }

    public static String getServerIP() {
        String url;
        if (production) {
            url = DomainReplaceUtil.getReplacedUrl("https://preipo.broker.example");
        } else {
            url = "https://mobileuat.broker.example";
        }
        if (!url.isEmpty() && url.charAt(url.length() - 1) == '/') {
            url = url.substring(0, url.length() - 1);
        }

        if (url.startsWith("https://")) {
            url = url.replace("https://", "");
        }
        return url;

    }

    // Frame: 4-byte little-endian length followed by the ASCII payload.
    public final byte[] buildFrame(String message) throws IOException {
        byte[] messageBytes = message.getBytes(StandardCharsets.US_ASCII);

        ByteBuffer sizeBuffer = ByteBuffer.allocate(4);
        sizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The prefix is the little-endian character count, so a 5-character message starts with
        // bytes 05 00 00 00.
        sizeBuffer.putInt(message.length());
        byte[] sizeBytes = sizeBuffer.array();

        // Wrapping and ordering leave the content unchanged; array() returns the same payload
        // bytes.
        ByteBuffer styleBuffer = ByteBuffer.wrap(messageBytes);
        styleBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] styleBytes = styleBuffer.array();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(sizeBytes);
        s.write(styleBytes);
        byte[] byteArray = s.toByteArray();
        // The whole frame is logged as hex and as ASCII before it is returned.
        Logger2.i("Sending.byte: %s", toHex(byteArray));
        Logger2.i("Sending.string: %s", new String(byteArray, StandardCharsets.US_ASCII));
        return byteArray;
    }

    public static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Each byte becomes two uppercase hex digits followed by a space, so {0x05, 0xA0} gives "05 A0
     * " with a trailing space.
     */
    public final String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        StringBuilder stringBuilder = new StringBuilder();
        String hex = new String(hexChars);
        for (int i = 0; i < hex.length(); i++) {
            stringBuilder.append(hex.charAt(i));
            if (i % 2 != 0) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    public String message;
    public MessageListener listener = null;
    public volatile boolean running = false;

    public PrintWriter writer;

    public Socket socket;

    // One sender thread keeps the frames in order; it ends when idle, so a stopped client leaves none.
    private final ThreadPoolExecutor sendExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public TcpClient(MessageListener listener) {
        this.listener = listener;
        // Letting the core thread time out ends it after 30 idle seconds, which the sender comment
        // above relies on.
        sendExecutor.allowCoreThreadTimeOut(true);
    }

    public final String getHostAndPort() {
        return serverHost + ":" + serverPort;
    }

    public String getConnectedServerIP() {
        return this.serverHost;
    }

    public int getConnectedServerPort() {
        return this.serverPort;
    }

    /**
     * True only while a socket exists that is bound, connected and not yet closed.
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }
        return socket.isBound() && socket.isConnected() && !socket.isClosed();
    }

    public void run() {

        running = true;

        try {

            // Host and port are recomputed on every run from the production flag, replacing the
            // field defaults.
            this.serverHost = TcpClient.getServerIP();
            this.serverPort = TcpClient.getDefaultPort();
            InetAddress serverAddr = InetAddress.getByName(serverHost);

            // Blocks until connected; if resolving or connecting fails, the outer catch logs it
            // and socket stays null.
            socket = new Socket(serverAddr, serverPort);

            if (socket.isBound() && socket.isConnected()) {
                Logger2.i("Connecting %s ...", getHostAndPort());
            }

            try {
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                InputStream input = socket.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // -1 means the next four bytes are a size header and not payload.
                int messageSize = -1;

                while (socket != null && socket.isBound() && socket.isConnected() && running) {

                    int value = input.read();
                    if (value == -1) {
                        // End of stream: the server closed the connection.
                        break;
                    }
                    outputStream.write(value);
                    outputStream.flush();

                    // Four buffered bytes with no size pending form the header: 0A 00 00 00 sets
                    // messageSize to 10, the buffer is cleared, and the next 10 bytes become the
                    // payload.
                    if (outputStream.toByteArray().length == 4 && messageSize == -1) {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(outputStream.toByteArray());
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        messageSize = byteBuffer.getInt();
                        outputStream.reset();
                    } else if (outputStream.toByteArray().length == messageSize) {
                        // ByteArrayOutputStream.toString() decodes with the platform default
                        // charset.
                        message = outputStream.toString().replaceAll("\t", "\n");
                        outputStream.reset();
                    }

                    // After delivery, messageSize returns to -1 so the next four bytes are read as
                    // a new header; once stopClient nulls the listener, payloads are no longer
                    // delivered.
                    if (message != null && listener != null) {
                        Logger2.d("messageReceived from %s", getHostAndPort());
                        listener.messageReceived(message);
                        message = null;
                        messageSize = -1;
                    }
                }

            } catch (Exception e) {

                Logger2.w(e,"S: Error");

            } finally {

                // Runs whether the loop ended at end of stream, on a cleared flag or through an
                // exception.
                if (socket != null) {
                    socket.close();
                    Logger2.d("socket.close to %s", getHostAndPort());
                } else {
                    Logger2.w("socket.close failed; socket is null");
                }

            }

        } catch (Exception e) {
            Logger2.w(e,"Socket run failed");
        }

    }

    /**
     * Returns at once and queues the write; if socket is still null when the task runs, the
     * message is dropped without logging.
     */
    public void sendMessage(final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (socket != null) {
                    try {
                        byte[] bytes = buildFrame(message);
                        // Frames go straight to the socket stream; writer is not used for sending.
                        socket.getOutputStream().write(bytes);
                        socket.getOutputStream().flush();
                        Logger2.i("Sending: %s | Message Length: %s", message, message.length());
                    } catch (IOException e) {
                        Logger2.w(e,"S: IOException");
                    }
                }
            }
        };
        sendExecutor.execute(runnable);
    }

    /**
     * Leaves the socket open; the read loop closes it once it sees running is false after its next
     * read returns.
     */
    public void stopClient() {

        running = false;

        if (writer != null) {
            writer.flush();
            writer.close();
        }

        listener = null;
        writer = null;
        message = null;
        Logger2.i("Stop TCP");
    }

}
