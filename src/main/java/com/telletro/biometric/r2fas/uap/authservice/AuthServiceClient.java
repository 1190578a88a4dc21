/*
 * Wraps the authentication service's HTTP API as static calls, one per endpoint, each posting a
 * JSON request and returning a typed reply. Every public method passes its host, endpoint path,
 * request object, reply class and the expected status 200 to sendToAuthServicePostJson. That
 * method serializes the request with JsonUtil and hands the text to sendToAuthServicePost, which
 * builds the connection through prepareConnection, writes the body and reads back the reply text
 * from the normal or the error stream. The JSON layer then parses that text and turns a reply that
 * reports an error into AuthServiceException. No state is shared between calls, and each call
 * opens and disconnects its own connection.
 */
package com.telletro.biometric.r2fas.uap.authservice;

import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.JsonUtil;

import logging.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 認証サービスとの通信APIをまとめたクラスです。
 */
public final class AuthServiceClient {
    /**
     * Labels naming the ten public API methods, each spelled as this class name plus the method
     * name, one per endpoint call below.
     */
    public static final String AUTH_FUN_continueLogin =
            "AuthServiceClient.continueLogin()";
    public static final String AUTH_FUN_continueLogin2 =
            "AuthServiceClient.continueLogin2()";
    public static final String AUTH_FUN_continueQuickLogin =
            "AuthServiceClient.continueQuickLogin()";
    public static final String AUTH_FUN_continueRegistration =
            "AuthServiceClient.continueRegistration()";
    public static final String AUTH_FUN_continueSecondLogin =
            "AuthServiceClient.continueSecondLogin()";
    public static final String AUTH_FUN_continueSecondLogin2 =
            "AuthServiceClient.continueSecondLogin2()";
    public static final String AUTH_FUN_startLogin =
            "AuthServiceClient.startLogin()";
    public static final String AUTH_FUN_startQuickLogin =
            "AuthServiceClient.startQuickLogin()";
    public static final String AUTH_FUN_startRegistration =
            "AuthServiceClient.startRegistration()";
    public static final String AUTH_FUN_verifyUser =
            "AuthServiceClient.verifyUser()";

    /**
     * Sent as the Content-Type header of every request built by sendToAuthServicePostJson, while
     * the body itself is written as UTF-8.
     */
    private static final String CONTENT_TYPE_JSON = "application/json";


    /**
     * ログイン情報送信APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link ContinueLoginDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link ContinueLoginDataReceive} です。
     */
    public static ContinueLoginDataReceive continueLogin(
            final String serviceHost, final ContinueLoginDataSend sendData)
            throws AuthServiceException, IOException {
        // Like every endpoint method here, this returns null without any network call when
        // sendData is null or serializes to blank text. It throws AuthServiceException when the
        // parsed reply reports an error.
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/contLogin",
                sendData, ContinueLoginDataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * ログイン情報送信APIです(2)。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link ContinueLogin2DataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link ContinueLogin2DataReceive} です。
     */
    public static ContinueLogin2DataReceive continueLogin2(
            final String serviceHost, final ContinueLogin2DataSend sendData) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/contLogin2",
                sendData, ContinueLogin2DataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * クイックログインの認証情報送信APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link ContinueQuickLoginDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link ContinueQuickLoginDataReceive} です。
     */
    public static ContinueQuickLoginDataReceive continueQuickLogin(
            final String serviceHost, final ContinueQuickLoginDataSend sendData)
            throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/contQuickLogin",
                sendData, ContinueQuickLoginDataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * 登録情報送信APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link ContinueRegistrationDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link ContinueRegistrationDataReceive} です。
     */
    public static ContinueRegistrationDataReceive continueRegistration(
            final String serviceHost, final ContinueRegistrationDataSend sendData)
            throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/contReg",
                sendData, ContinueRegistrationDataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * 二段階ログイン情報送信APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link ContinueSecondLoginInData}です。サーバに送信するデータです。
     * @return サーバから受信した {@link ContinueSecondLoginOutData} です。
     */
    public static ContinueSecondLoginOutData continueSecondLogin(
            final String serviceHost, final ContinueSecondLoginInData sendData)
            throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/contSecondLogin",
                sendData, ContinueSecondLoginOutData.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * 二段階ログイン情報送信APIです(2)。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link ContinueSecondLoginIn2Data}です。サーバに送信するデータです。
     * @return サーバから受信した {@link ContinueLogin2DataReceive} です。
     */
    public static ContinueLogin2DataReceive continueSecondLogin2(
            final String serviceHost, final ContinueSecondLoginIn2Data sendData)
            throws AuthServiceException, IOException {
        // Reuses ContinueLogin2DataReceive as the reply type, so this call and continueLogin2
        // parse their replies into the same class.
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/contSecondLogin2",
                sendData, ContinueLogin2DataReceive.class, HttpURLConnection.HTTP_OK);
    }

    private static HttpURLConnection prepareConnection(
            final String serviceHost, final String method,
            final String path, final boolean enableSend,
            final String contentType) throws IOException {
        final URL url = new URL("https://" + serviceHost + "/r2fas" + path);
        Logger2.i("prepareConnection to %s", url.toString());

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);    // timeout ms (接続)
        connection.setReadTimeout(30000);       // timeout ms (読込)
        connection.setUseCaches(false);         // 無効
        connection.setDoOutput(enableSend);
        connection.setRequestProperty("Content-Type", contentType);
        return connection;
    }

    /**
     * Sends the body and returns the whole response body as text, whatever the status code. The
     * connection is disconnected in the finally block even when sending or reading throws. An
     * unexpected status with no response body throws IOException.
     */
    private static String sendToAuthServicePost(
            final String serviceHost, final String path,
            final String sendStringData, final String contentType,
            final int expectedResponseCode) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = prepareConnection(serviceHost, "POST", path, true, contentType);
            // Establishes the connection before the body is written, so an unreachable host or a
            // connect timeout throws here and the outer finally still disconnects.
            connection.connect();

            // request
            OutputStreamWriter outputStreamWriter = null;
            try {
                // The body is encoded as UTF-8 whatever the platform default is, matching the
                // charset used to read the reply.
                outputStreamWriter = new OutputStreamWriter(
                        connection.getOutputStream(), Charset.forName("UTF-8"));
                outputStreamWriter.write(sendStringData);
                outputStreamWriter.flush();
            } finally {
                if (outputStreamWriter != null) {
                    // Closing the writer closes the connection's request stream, which ends the
                    // body before the status is requested below.
                    outputStreamWriter.close();
                }
            }

            // response
            InputStream inputStream;
            // getResponseCode blocks for the status line, up to the 30 s read timeout. Only an
            // exact match with expectedResponseCode reads the normal stream. Any other status, for
            // example 400 when 200 is expected, reads the error stream so the service's error body
            // still reaches the caller as text.
            if (connection.getResponseCode() == expectedResponseCode) {
                inputStream = connection.getInputStream();
            } else {
                // getErrorStream gives null when the server sent no body or the connection failed,
                // which the next check turns into an IOException.
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    throw new IOException("No response body, status " + connection.getResponseCode());
                }
            }
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(
                        inputStream, Charset.forName("UTF-8"));
                final StringBuilder stringBuilder = new StringBuilder();
                final char[] buffer = new char[1024];
                // Reads at most 1024 chars per call until read returns -1 at end of stream. For
                // example, a 2500-char body arrives in at least three chunks, such as 1024, 1024
                // and 452.
                int size = inputStreamReader.read(buffer);
                while (size != -1) {
                    stringBuilder.append(buffer, 0, size);
                    size = inputStreamReader.read(buffer);
                }
                return stringBuilder.toString();
            } finally {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Turns a request object into JSON, posts it and parses the reply into receiveObjectClass. A
     * null sendObject gives null with no request, and so does an object that JsonUtil renders as
     * blank, since it returns an empty string on failure. A blank or unparseable reply also gives
     * null, because convertToObject returns null and the instanceof check below then fails. The
     * reply is parsed into the same class whatever its status, so a non-200 JSON body is checked
     * for an error flag just like a success body.
     */
    private static <T> T sendToAuthServicePostJson(
            final String serviceHost, final String path, final Object sendObject,
            final Class<T> receiveObjectClass, final int expectedResponseCode)
            throws AuthServiceException, IOException {
        if (sendObject == null) {
            return null;
        }
        final String sendStringData = JsonUtil.convertFromObject(sendObject);
        if (CommonUtil.isBlank(sendStringData)) {
            return null;
        }

        Logger2.i("[DEST] %s", path);
        Logger2.i("send begin >>>");
        Logger2.i(sendStringData);
        Logger2.i("<<< send end");

        // request / response
        final String receiveStringData = sendToAuthServicePost(serviceHost, path,
                sendStringData, CONTENT_TYPE_JSON, expectedResponseCode);

        // response
        Logger2.i("receive begin >>>");
        Logger2.i(receiveStringData);
        Logger2.i("<<< receive end");
        final T receiveObject = JsonUtil.convertToObject(receiveStringData, receiveObjectClass);
        // Only replies whose class is a StandardDataReceive are checked. For those, a true
        // isError() raises AuthServiceException carrying the reply's error code and message
        // instead of returning the object.
        if (receiveObject instanceof StandardDataReceive) {
            final StandardDataReceive standardDataReceive = (StandardDataReceive) receiveObject;
            if (standardDataReceive.isError()) {
                throw new AuthServiceException(
                        standardDataReceive.getErrorCode(), standardDataReceive.getErrorMessage());
            }
        }

        return receiveObject;
    }


    /**
     * ログイン開始要求APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link StartLoginDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link StartLoginDataReceive} です。
     */
    public static StartLoginDataReceive startLogin(
            final String serviceHost, final StartLoginDataSend sendData) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/startLogin",
                sendData, StartLoginDataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * クイックログイン開始要求APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link StartQuickLoginDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link StartQuickLoginDataReceive} です。
     */
    public static StartQuickLoginDataReceive startQuickLogin(
            final String serviceHost, final StartQuickLoginDataSend sendData) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/startQuickLogin",
                sendData, StartQuickLoginDataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * 登録開始要求APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link StartRegistrationDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link StartRegistrationDataReceive} です。
     */
    public static StartRegistrationDataReceive startRegistration(
            final String serviceHost, final StartRegistrationDataSend sendData) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/startReg",
                sendData, StartRegistrationDataReceive.class, HttpURLConnection.HTTP_OK);
    }

    /**
     * ユーザー認証情報送信APIです。
     *
     * @param serviceHost {@link String}です。接続先のサーバです。
     * @param sendData {@link VerifyUserDataSend}です。サーバに送信するデータです。
     * @return サーバから受信した {@link VerifyUserDataReceive} です。
     */
    public static VerifyUserDataReceive verifyUser(
            final String serviceHost, final VerifyUserDataSend sendData) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson(serviceHost, "/public/api/v1/verifyUser",
                sendData, VerifyUserDataReceive.class, HttpURLConnection.HTTP_OK);
    }
}
