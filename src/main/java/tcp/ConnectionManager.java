/*
 * Keeps one TcpClient for a session and bridges it to a DataListener. Construction starts a
 * background task that connects the client and sends a LOGIN command whose value is a
 * seconds-resolution GMT timestamp joined to an MD5 hex digest. Each payload the client reads goes
 * through AsyncTask progress, so onProgressUpdate hands it to the listener. REGISTER and
 * UNREGISTER commands are sent as key=value text only while a client exists. After destroy drops
 * the client, sends are skipped and host and port fall back to fixed values.
 */
package tcp;

import android.os.AsyncTask;
import android.text.TextUtils;
import logging.Logger2;
import app.request.GmtDateFormats;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public class ConnectionManager {

    public TcpClient client;
    public final ConnectionManager.DataListener listener;

    public ConnectionManager(ConnectionManager.DataListener listener) {
        this.listener = listener;
        // Connecting runs on a new cached pool so the caller's thread never blocks on the socket.
        new LoginTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static String buildCommand(String name, String value) {
        return formatKeyValue(name, value);
    }

    public static String createToken(Date date, String token) {
        return createValidToken(date, token);
    }

    /**
     * A null or empty value becomes "", so formatKeyValue("REGISTER", null) yields "REGISTER=".
     */
    public static String formatKeyValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return String.format(Locale.CHINA, "%s=%s", key, value);
    }

    /**
     * Returns "yyyyMMdd-HHmmss-" followed by 32 hex digits, where the digest covers the secret
     * followed by that same timestamp text.
     */
    public static String createValidToken(Date date, String token) {

        DateFormat d = GmtDateFormats.getSimpleDateFormat("yyyyMMdd-HHmmss");

        try {
            date = d.parse(d.format(date));
        } catch (ParseException e) {
            Logger2.w(e, "createValidToken failed");
        }

        String timestamp = d.format(date);
        String hash = md5Hex(token + timestamp);

        return timestamp + "-" + hash;
    }

    /**
     * Each digest byte is masked to 0..255 and left-padded to two lowercase hex digits, so byte
     * 0x0A gives "0a" and the result is always 32 characters; if the algorithm is unavailable it
     * returns "".
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hashedBytes = md.digest(message.getBytes(StandardCharsets.US_ASCII));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : hashedBytes) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.w(e, "md5 failed");
            return "";
        }
    }

    public class LoginTask extends AsyncTask<String, String, TcpClient> {
        @Override
        public TcpClient doInBackground(String... message) {
            if (client == null) {
                // Every payload the client reads is passed to publishProgress, and run() connects
                // and reads on this background thread until its loop ends.
                client = new TcpClient(line -> publishProgress(line));
                client.run();
                try {
                    if (client != null) {
                        // The secret here is empty, so the digest covers the timestamp text alone.
                        String challengeValue = createToken(Calendar.getInstance().getTime(), "");
                        client.sendMessage(buildCommand("LOGIN", challengeValue));
                    }
                } catch (Exception e) {
                    Logger2.w(e, "tcp login failed");
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // publishProgress is called with one payload at a time, so only the first value is
            // used.
            listener.dataReceived(values[0]);
        }
    }

    public void destroy() {
        if (client != null) {
            client.stopClient();
        }
        client = null;
    }

    /**
     * With no client, these defaults match TcpClient's initial production host and port.
     */
    public String getConnectedServerIP() {
        if (client != null) {
            return client.getConnectedServerIP();
        }
        return "https://preipo.broker.example";
    }

    public int getConnectedServerPort() {
        if (client != null) {
            return client.getConnectedServerPort();
        }
        return 18002;
    }

    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    /**
     * Codes go through the client's single sender thread, so they leave in call order.
     */
    public void regCode(String code) {
        if (client != null && !TextUtils.isEmpty(code)) {
            client.sendMessage(formatKeyValue("REGISTER", code));
        }
    }

    public void unRegCode(String code) {
        if (client != null && !TextUtils.isEmpty(code)) {
            client.sendMessage(formatKeyValue("UNREGISTER", code));
        }
    }

    public interface DataListener {
        void dataReceived(String message);
    }
}
