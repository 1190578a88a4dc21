/*
 * Runs one TCP session and turns server frames into DataListener callbacks. The constructor starts
 * a LoginTask on a new cached pool; its background step creates a TcpClient, runs it, which
 * blocks, and then queues a LOGIN command carrying a timestamp-and-MD5 token. Each frame the
 * client reads is published as progress, which AsyncTask delivers on the main thread to the
 * DataListener. regCode and unRegCode queue REGISTER and UNREGISTER commands while a client
 * exists; destroy stops it and drops the reference.
 */
package app.tcp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.request.util.ChinaDateFormats;

import logging.Logger;
import tcp.TcpClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public class TcpSessionManager {
    private TcpClient client;

    private final DataListener listener;

    public interface DataListener {
        void dataReceived(String msg);
    }

    public TcpSessionManager(DataListener listener) {
        this.listener = listener;
        new LoginTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * After this, regCode and unRegCode do nothing and the getters fall back to their defaults.
     */
    public void destroy() {
        if (client != null) {
            client.stopClient();
        }
        client = null;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<String, String, TcpClient> {

        @Override
        protected TcpClient doInBackground(String... message) {
            if (client == null) {

                //we create a TCPClient object and connect it
                client = new TcpClient(new TcpClient.MessageListener() {
                    @Override
                    //here the messageReceived method is implemented
                    public void messageReceived(String message) {
                        //this method calls the onProgressUpdate
                        publishProgress(message);
                    }
                });
                // Blocks this background thread until the read loop in run() ends.
                client.run();

                try {
                    if (client != null) {
                        // send login token
                        Date date = Calendar.getInstance().getTime();
                        String token = buildToken(date, "");
                        client.sendMessage(buildCommand("LOGIN", token));
                    }
                } catch (Exception e) {
                    Logger.w(e, "tcp login failed");
                }
            }
            // The result is always null; data reaches the listener only through progress updates.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread; only the first value is forwarded, and publishProgress is
            // called with exactly one.
            listener.dataReceived(values[0]);
        }
    }

    static String buildCommand(String command, String value) {
        return formatPair(command, value);
    }

    static String buildToken(Date now, String userId) {
        return createValidToken(now, userId);
    }

    private static String formatPair(String command, String value) {
        if (TextUtils.isEmpty(value))
            value = "";
        // A null or empty value becomes an empty string, giving "NAME=" with nothing after the
        // sign.
        return String.format(Locale.CHINA, "%s=%s", command, value);
    }

    /**
     * Token is the yyyyMMdd-HHmmss timestamp, a dash, then the lowercase MD5 hex of clientId
     * followed by that timestamp. The format and parse round trip drops milliseconds; if parsing
     * fails, the unrounded date still formats to the same text.
     */
    private static String createValidToken(Date yyyymmddHHmm, String clientId) {
        DateFormat format = ChinaDateFormats.getSimpleDateFormat("yyyyMMdd-HHmmss");
        try {
            yyyymmddHHmm = format.parse(format.format(yyyymmddHHmm));
        } catch (ParseException e) {
            Logger.w(e, "createValidToken failed");
        }
        String ddmmyyyyHHmm = format.format(yyyymmddHHmm);
        String completeStr = clientId + ddmmyyyyHHmm;
        String md5Str = TcpSessionManager.md5(completeStr);
        return ddmmyyyyHHmm + "-" + md5Str;
    }

    private static String md5(String input) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a"; an
            // empty string is returned if MD5 is unavailable.
            byte[] messageDigest = digest.digest(input.getBytes(StandardCharsets.US_ASCII));
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while ((h.length()) < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Logger.w(e, "md5 failed");
        }
        return md5;
    }

    /**
     * Without a client this returns a full URL, not the bare host a running client reports.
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
        if (client == null)
            return false;
        return client.isConnected();
    }

    public void regCode(String code) {
        if (client == null) return;
        // Empty or null codes are skipped instead of being sent as "REGISTER=".
        if (!TextUtils.isEmpty(code))
            client.sendMessage(formatPair("REGISTER", code));
    }

    public void unRegCode(String code) {
        if (client == null) return;
        if (!TextUtils.isEmpty(code))
            client.sendMessage(formatPair("UNREGISTER", code));
    }
}
