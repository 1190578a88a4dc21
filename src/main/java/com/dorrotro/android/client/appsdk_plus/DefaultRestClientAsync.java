package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Asynchronous REST client sending requests to the server.
 */
public class DefaultRestClientAsync implements IRestClientAsync {

    /**
     * Session type
     *
     */
    public enum SessionType {
        JSON, COOKIE, HEADER
    }

    /**
     * Rest client instance reference
     *
     */
    public final IRestClient restClient;

    /**
     * Application context reference
     *
     */
    protected Context mContext;

    protected SessionData mSessionData = null;

    /**
     * Keyed by OperationType name with a "default" fallback. The pair's first value is the request
     * session type and the second the response one. The two-argument constructor stores the
     * caller's map as given.
     */
    protected HashMap<String, Pair<SessionType, SessionType>> mSessionMap;

    /**
     * ClientAPI Class init Constructor init rest client instance
     *
     * @param context
     */
    public DefaultRestClientAsync(Context context) {
        mContext = context;

        mSessionMap = new HashMap<>();
        // JSON both ways is the default when no map is supplied.
        mSessionMap.put("default", new Pair<>(SessionType.JSON, SessionType.JSON));

        // If the factory returns null, sendRequest uses this class's own asynchronous HTTP path.
        // Otherwise every request goes to that synchronous client on a background thread.
        restClient = RestClientFactory.getInstance().createRestClient(context, AuthType.JSON.name());
    }

    /**
     * ClientAPI Class init Constructor init rest client instance
     *
     * @param context
     * @param sessionMap
     */
    public DefaultRestClientAsync(Context context, HashMap<String, Pair<SessionType, SessionType>> sessionMap) {
        mContext = context;
        mSessionMap = sessionMap;
        String defaultRestClient = AuthType.JSON.name();
        if (sessionMap != null && sessionMap.containsKey("default")) {
            // The request session type of the "default" entry doubles as the client type name, so
            // COOKIE/COOKIE asks the factory for "COOKIE".
            defaultRestClient = sessionMap.get("default").first.name();
        }
        restClient = RestClientFactory.getInstance().createRestClient(context, defaultRestClient);
    }

    /**
     * Builds a JSON string as a request body from the given {@code json} parameter
     * and the {@code options} field extracted from the given {@code params}.
     *
     * @param json JSON POST body. Can be an adaptive auth request or a request to send to the server
     * @param params object to extract a {@link JsonObject} from the field 'options' (key, value)
     * @param sessionType current session type (HEADER, COOKIE, JSON)
     * @return JSON POST body as String
     */
    public final String buildRequestBody(JsonObject json, HashMap params, SessionType sessionType) {
        // The "options" value must be a String holding a JSON object, for example {"a":1} becomes
        // "optionsData":{"a":1}. A parse failure becomes FAILURE. JSON session type requires
        // non-null mSessionData, which sendRequest ensures.
        JsonObject adhoc = null;
        if (params != null && !params.isEmpty()) {
            String optionsJson = (String) params.get("options");
            if (optionsJson != null) {
                try {
                    adhoc = JsonParser.parseString(optionsJson).getAsJsonObject();
                } catch (JsonParseException e) {
                    throw new AppSDKException(ResultType.FAILURE, "Failed to parse extraOptions ", e);
                }
            }
        }
        if (adhoc != null) {
            json.add("optionsData", adhoc);
        }
        if (sessionType == SessionType.JSON) {
            json.add("sessionData", new Gson().toJsonTree(mSessionData.getMap()));
        }
        return json.toString();
    }

    public HttpClient createRequest(String url, String message, HashMap<String, String> extraOptions, OperationType opType) {
        HttpClient httpClient;
        try {
            // A malformed URL becomes FAILURE with the URL included in the message.
            httpClient = HttpClient.createInstance(mContext).
                    setUrl(url).
                    addHeader("Content-Type", "application/json; charset=UTF-8").
                    setMessage(message);
        } catch (MalformedURLException e) {
            throw new AppSDKException(ResultType.FAILURE, "Malformed URL " + url, e);
        }
        return httpClient;
    }

    /**
     * Executes a request on the synchronous rest client in a background thread
     *
     * @param adaptiveJson {@link JsonObject}
     * @param restParams {@link RestParams}
     * @param completionCallback {@link ICompletionCallback}
     */
    public final void sendRequestInBackground(JsonObject adaptiveJson, RestParams restParams, ICompletionCallback<JsonObject> completionCallback) {
        // Each call starts a new thread. The Tabulator is captured here so the worker thread can
        // reinstate it.
        Tabulator tabulator = Tabulator.getInstance();
        (new Thread(() -> sendRequestSync(tabulator, adaptiveJson, restParams, completionCallback))).start();
    }

    /**
     * Executes a request on the synchronous rest client and reports the result
     *
     * @param tabulator tabulator
     * @param adaptiveJson {@link JsonObject}
     * @param restParams {@link RestParams}
     * @param completionCallback {@link ICompletionCallback}
     */
    public final void sendRequestSync(Tabulator tabulator, JsonObject adaptiveJson, RestParams restParams, ICompletionCallback<JsonObject> completionCallback) {
        // Only RuntimeExceptions are reported, and the callback runs on the background thread
        // rather than the caller's.
        JsonObject jsonResponse;
        try {
            Tabulator.setInstance(tabulator);
            jsonResponse = restClient.sendRequest(adaptiveJson, restParams);
        } catch (RuntimeException ex) {
            completionCallback.onComplete(null, ex);
            return;
        }
        completionCallback.onComplete(jsonResponse, null);
    }

    /**
     * Handle request server response
     *
     * @param tabulator
     * @param operation
     * @param completionCallback
     * @param pConn
     * @param restParams
     * @param operationType
     * @param response
     * @param error
     */
    public final void handleAsyncResponse(Tabulator tabulator, JsonObject operation, ICompletionCallback<JsonObject> completionCallback, HttpClient pConn, RestParams restParams, OperationType operationType, String response, Throwable error) {
        // The Tabulator is reinstated before anything else so the callback sees the instance that
        // was current when the request started.
        Tabulator.setInstance(tabulator);
        if (error != null) {
            AppSDKException appSDKException = null;
            // IO and certificate encoding errors become CONNECTION_ERROR, and AppSDKExceptions
            // pass as they are. Both are tagged with the operation. Any other Throwable reaches
            // the callback untagged.
            if (error instanceof IOException || error instanceof CertificateEncodingException) {
                appSDKException = new AppSDKException(ResultType.CONNECTION_ERROR, error);
            } else if (error instanceof AppSDKException) {
                appSDKException = (AppSDKException) error;
            }
            if (appSDKException != null) {
                ErrorInfoHelper.setOperationType(appSDKException, operation.get("operation").getAsString());
                completionCallback.onComplete(null, appSDKException);
            } else {
                completionCallback.onComplete(null, error);
            }
        } else {
            try {
                RestResponse restResponse = RestResponse.fromJSON(response);

                // The status mapping matches the synchronous client. Each failing branch returns
                // right after its callback, so the callback fires exactly once.
                if (pConn.getStatusCode() >= 400) {
                    if (response == null || response.isEmpty()) {
                        if (pConn.getStatusCode() == 401) {
                            AppSDKException appSDKException = new AppSDKException(ResultType.BAD_SESSION);
                            ErrorInfoHelper.setHttpStatusCode(appSDKException, Integer.toString(pConn.getStatusCode()));
                            ErrorInfoHelper.setAdditionalErrorInfo(appSDKException, restResponse.additionalErrorInfo);
                            ErrorInfoHelper.setOperationType(appSDKException, operation.get("operation").getAsString());
                            completionCallback.onComplete(null, appSDKException);
                            return;
                        } else {
                            AppSDKException appSDKException = new AppSDKException(ResultType.SERVER_ERROR);
                            ErrorInfoHelper.setHttpStatusCode(appSDKException, Integer.toString(pConn.getStatusCode()));
                            ErrorInfoHelper.setAdditionalErrorInfo(appSDKException, restResponse.additionalErrorInfo);
                            ErrorInfoHelper.setOperationType(appSDKException, operation.get("operation").getAsString());
                            completionCallback.onComplete(null, appSDKException);
                            return;
                        }
                    } else {
                        if (restResponse != null && (restResponse.statusCode == null || restResponse.statusCode.equals("4000"))) {
                            // invalid server response
                            AppSDKException appSDKException = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);
                            ErrorInfoHelper.setAdditionalErrorInfo(appSDKException, restResponse.additionalErrorInfo);
                            ErrorInfoHelper.setOperationType(appSDKException, operation.get("operation").getAsString());
                            completionCallback.onComplete(null, appSDKException);
                            return;
                        }
                    }
                } else if (pConn.getStatusCode() >= 300 && pConn.getStatusCode() < 400) {
                    Logger.w("DefaultRestClientAsync", "Redirection http status code " + pConn.getStatusCode() + " received");
                }

                // Channel bindings, TLS cert and Set-Cookie are kept in restParams for the next
                // request, even for error statuses that were not rejected above.
                restParams.setChannelBindings(pConn.getChannelBindings()).
                        setTlsCert(pConn.getTlsCert()).
                        setStateCookie(pConn.getHeader("Set-Cookie"));

                // Only the finishing operations refresh session data in restParams.
                if ((operationType == OperationType.FINISH_AUTH || operationType == OperationType.FINISH_REG)) {
                    SessionData sessionData = getSessionData(pConn, restParams.getSessionKeys(), operationType);
                    restParams.setSessionData(sessionData);
                }
                try {
                    if (response != null && !response.isEmpty()) {
                        JsonObject result = JsonParser.parseString(response).getAsJsonObject();
                        // Add global message processing time info.
                        String serverProcessingTime = pConn.getHeader("NNL-API-Server-Processing-Time", 0);
                        if (serverProcessingTime != null) {
                            result.addProperty("serverProcessingTime", serverProcessingTime);
                        }

                        completionCallback.onComplete(result, null);
                    } else {
                        Logger.w("DefaultRestClientAsync", "Response is empty, returning empty object");
                        // An empty body still yields an object, built from the parsed
                        // RestResponse.
                        completionCallback.onComplete(restResponse.toJSON(), null);
                    }
                } catch (JsonParseException e) {
                    completionCallback.onComplete(null, new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e));
                }
            } catch (AppSDKException e) {
                // AppSDKExceptions raised while handling the response, for example by
                // getSessionData, are reported here without an operation tag.
                completionCallback.onComplete(null, e);
            }
        }
    }

    /**
     * Extracts a cookie map from the response
     *
     * @param httpClient {@link HttpClient}   An {@link HttpClient} that has already send a request
     * @param sessionKeys List of {@link String}    Keys from all cookies to extract into the returned
     * map. If {code null} all cookies are returned
     * @return {@link SessionData} object filled with all requested  cookies
     */
    public SessionData getSessionData(HttpClient httpClient, List<String> sessionKeys, OperationType operationType) {
        // Returns null for HEADER responses or a JSON response without sessionData. With
        // sessionKeys given, only the keys found are copied. COOKIE without a Set-Cookie header
        // throws INVALID_SERVER_RESPONSE.
        Pair<SessionType, SessionType> s = getSessionType(operationType);
        SessionData sessionData;
        switch (s.second) {
            case JSON:
                RestResponse restResponse = RestResponse.fromJSON(httpClient.getResponse());
                if (restResponse.sessionData != null) {
                    if (sessionKeys == null || sessionKeys.isEmpty()) {
                        sessionData = restResponse.sessionData;
                    } else {
                        sessionData = new SessionData();
                        for (String key : sessionKeys) {
                            String value = restResponse.sessionData.get(key);
                            if (value != null) {
                                sessionData.put(key, value);
                            }
                        }
                    }
                    return sessionData;
                }
                break;
            case COOKIE:
                // Get session data (e.g. cookies) from the server response.
                List<String> cookies = httpClient.getHeader("Set-Cookie");
                if (cookies != null) {
                    // Extract cookies
                    sessionData = new SessionData();
                    sessionData.putCookies(cookies, sessionKeys);
                    return sessionData;
                } else {
                    AppSDKException appSDKException = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);
                    ErrorInfoHelper.setOperationType(appSDKException, operationType);
                    ErrorInfoHelper.setServerStatusCode(appSDKException, Integer.toString(httpClient.getStatusCode()));
                    throw appSDKException;
                }
            default:
                break;
        }
        return null;
    }

    public Pair<SessionType, SessionType> getSessionType(OperationType operationType) {
        // Looked up by enum name, then the "default" entry.
        if (mSessionMap == null) {
            return new Pair<>(SessionType.JSON, SessionType.JSON);
        }
        if (mSessionMap.containsKey(operationType.name())) {
            return mSessionMap.get(operationType.name());
        } else {
            return mSessionMap.get("default");
        }
    }

    /**
     *
     * @param adaptiveJson an adaptive auth request. Contains the operation.
     * @param restParams Additional parameters
     * @param completionCallback {@link ICompletionCallback}
     */
    @Override
    public void sendRequest(JsonObject adaptiveJson, RestParams restParams, ICompletionCallback<JsonObject> completionCallback) {
        if (restClient != null) { // Delegate to the synchronous rest client if one was created
            sendRequestInBackground(adaptiveJson, restParams, completionCallback);
        } else {
            try {
                // Get operation type.
                OperationType operationType = OperationType.getByName(adaptiveJson.get("operation").getAsString());
                HashMap<String, String> extraOptions = restParams.getExtras();
                // Check if we have an adaptive or a normal request.
                HttpClient httpClient;
                SessionType s = null;
                // Adaptive requests are posted unchanged. For others a session type is chosen only
                // when the session data is non-empty, so s stays null and nothing session-related
                // is attached otherwise.
                if (operationType.isAdaptive()) {
                    httpClient = createRequest(restParams.getServerUrl(), adaptiveJson.toString(), extraOptions, operationType);
                } else {
                    setSessionData(restParams.getSessionData());
                    if (mSessionData != null && mSessionData.size() > 0) {
                        s = getSessionType(operationType).first;
                    }
                    httpClient = createRequest(restParams.getServerUrl(), buildRequestBody(adaptiveJson, extraOptions, s), extraOptions, operationType);
                    if (s == SessionType.COOKIE) {
                        httpClient.setCookies(mSessionData.getCookies());
                    }
                }
                List<String> cookie = restParams.getStateCookie();
                // State cookies are joined with trailing ";", so ["a=1","b=2"] becomes "a=1;b=2;".
                if (cookie != null && !cookie.isEmpty()) {
                    StringBuilder cookies = new StringBuilder();
                    for (String value : cookie) {
                        cookies.append(value).append(";");
                    }
                    httpClient.addCookies(cookies.toString());
                }
                if (restParams.getTlsCert() != null) {
                    httpClient.setTlsCert(restParams.getTlsCert());
                }

                // The Tabulator is captured on the calling thread so handleAsyncResponse can
                // reinstate it when the HTTP callback runs.
                Tabulator tabulator = Tabulator.getInstance();
                httpClient.sendRequestAsync((d, t) -> handleAsyncResponse(tabulator, adaptiveJson, completionCallback, httpClient, restParams, operationType, d, t));
            } catch (AppSDKException e) {
                // Errors raised while building the request are reported through the callback,
                // tagged with the operation, and never thrown.
                ErrorInfoHelper.setOperationType(e, adaptiveJson.get("operation").getAsString());
                completionCallback.onComplete(null, e);
            }
        }
    }

    /**
     * Sets the session data used for subsequent requests.
     *
     * @param sessionData {@link SessionData}
     */
    public void setSessionData(SessionData sessionData) {
        mSessionData = sessionData;
    }
}
