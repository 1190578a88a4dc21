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
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Deprecated, consider using newer classes
 */
@Deprecated
public class DefaultRestClient implements IRestClient {

    /**
     * Session type
     *
     */
    public enum SessionType {
        JSON, COOKIE, HEADER
    }

    /**
     * Application context reference
     *
     */
    protected Context mContext;

    /**
     * Stays null until setSessionData. Each non-adaptive sendRequest overwrites it with the
     * session data from RestParams.
     */
    protected SessionData mSessionData = null;

    /**
     * Keyed by OperationType name. The pair's first value decides how session data is sent, and
     * the second how it is read back after FINISH_AUTH/FINISH_REG. The "default" entry is the
     * fallback. The map starts empty here, so without entries getSessionType returns null.
     */
    protected HashMap<String, Pair<SessionType, SessionType>> mSessionMap = new HashMap<>();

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
        // The "options" value must be a String holding a JSON object. For example {"a":1} adds
        // "optionsData":{"a":1} to the body. Unparsable text becomes an AppSDKException with
        // FAILURE.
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
        // mSessionData must be non-null here. sendRequest only passes a session type after
        // checking that the session data is non-empty.
        if (sessionType == SessionType.JSON) {
            json.add("sessionData", new Gson().toJsonTree(mSessionData.getMap()));
        }
        return json.toString();
    }

    public HttpClient createRequest(String url, String message, HashMap<String, String> extraOptions, OperationType opType) {
        HttpClient httpClient;
        try {
            // Every request is sent as a UTF-8 JSON body. A malformed URL becomes FAILURE with the
            // URL in the message.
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
     * Extracts a cookie map from the response
     *
     * @param httpClient An {@link HttpClient} that has already send a request
     * @param sessionKeys Keys from all cookies to extract into the returned
     * map. If {@code null} all cookies are returned
     * @return {@link SessionData} object filled with all requested cookies
     */
    public SessionData getSessionData(HttpClient httpClient, List<String> sessionKeys, OperationType operationType) {
        // Returns null when the response session type is HEADER, or when a JSON response has no
        // sessionData. With sessionKeys given, only those keys found are copied, and missing keys
        // are skipped silently. COOKIE without a Set-Cookie header throws INVALID_SERVER_RESPONSE.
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
        // Looked up by enum name, for example "FINISH_AUTH", falling back to the "default" entry.
        if (mSessionMap.containsKey(operationType.name())) {
            return mSessionMap.get(operationType.name());
        } else {
            // Return default session type
            return mSessionMap.get("default");
        }
    }

    /**
     * Sends the request of the given type to the given endpoint with the given
     * POST body.
     *
     *
     * @param adaptiveJson An adaptive auth request. Contains the operation.
     * @param restParams Additional parameters
     * @return The servers response of the same type of the adaptiveJson
     */
    @Override
    public JsonObject sendRequest(JsonObject adaptiveJson, RestParams restParams) {
        try {
            // Get operation type.
            OperationType operationType = OperationType.getByName(adaptiveJson.get("operation").getAsString());
            HashMap<String, String> extraOptions = restParams.getExtras();
            // Check if we have an adaptive or a normal request.
            HttpClient httpClient;
            SessionType s = null;
            // Adaptive requests are posted unchanged, with no options or session data. For other
            // requests a session type is chosen only when the session data is non-empty. Otherwise
            // s stays null and neither sessionData nor cookies are attached.
            if (operationType.isAdaptive()) {
                httpClient = createRequest(restParams.getServerUrl(),
                        adaptiveJson.toString(), extraOptions, operationType);
            } else {
                setSessionData(restParams.getSessionData());
                if (mSessionData != null && mSessionData.size() > 0) {
                    s = getSessionType(operationType).first;
                }
                httpClient = createRequest(restParams.getServerUrl(),
                        buildRequestBody(adaptiveJson, extraOptions, s), extraOptions, operationType);
                if (s == SessionType.COOKIE) {
                    httpClient.setCookies(mSessionData.getCookies());
                }
            }
            List<String> cookie = restParams.getStateCookie();
            // State cookies from the previous response are joined with trailing separators, so
            // ["a=1","b=2"] becomes "a=1;b=2;".
            if (cookie != null && !cookie.isEmpty()) {
                StringBuilder cookies = new StringBuilder();
                for (String value : cookie) {
                    cookies.append(value);
                    cookies.append(";");
                }
                httpClient.addCookies(cookies.toString());
            }
            if (restParams.getTlsCert() != null) {
                httpClient.setTlsCert(restParams.getTlsCert());
            }

            String response = sendRequest(httpClient);
            RestResponse restResponse = RestResponse.fromJSON(response);
            // For status 400 and above with an empty body, 401 maps to BAD_SESSION and anything
            // else to SERVER_ERROR. With a body present, only a missing statusCode or "4000"
            // throws. Other error bodies are returned to the caller. A 3xx status is only logged.
            if (httpClient.getStatusCode() >= 400) {
                if (response == null || response.isEmpty()) {
                    if (httpClient.getStatusCode() == 401) {
                        AppSDKException appSDKException = new AppSDKException(ResultType.BAD_SESSION);
                        ErrorInfoHelper.setHttpStatusCode(appSDKException, Integer.toString(httpClient.getStatusCode()));
                        ErrorInfoHelper.setAdditionalErrorInfo(appSDKException, restResponse.additionalErrorInfo);
                        throw appSDKException;
                    } else {
                        AppSDKException appSDKException = new AppSDKException(ResultType.SERVER_ERROR);
                        ErrorInfoHelper.setHttpStatusCode(appSDKException, Integer.toString(httpClient.getStatusCode()));
                        ErrorInfoHelper.setAdditionalErrorInfo(appSDKException, restResponse.additionalErrorInfo);
                        throw appSDKException;
                    }
                } else {
                    if (restResponse != null && (restResponse.statusCode == null || restResponse.statusCode.equals("4000"))) {
                        // invalid server response
                        AppSDKException appSDKException = new AppSDKException(ResultType.INVALID_SERVER_RESPONSE);
                        ErrorInfoHelper.setAdditionalErrorInfo(appSDKException, restResponse.additionalErrorInfo);
                        throw appSDKException;
                    }
                }
            } else if (httpClient.getStatusCode() >= 300 && httpClient.getStatusCode() < 400) {
                Logger.w("DefaultRestClient", "Redirection http status code " + httpClient.getStatusCode() + " received");
            }
            // Channel bindings, TLS cert and Set-Cookie are written back into restParams for the
            // next request. This also happens for error statuses that did not throw.
            restParams.setChannelBindings(httpClient.getChannelBindings()).setTlsCert(httpClient.getTlsCert()).setStateCookie(httpClient.getHeader("Set-Cookie"));

            // Session data is extracted only after the finishing operations, and it replaces the
            // session data in restParams.
            if ((operationType == OperationType.FINISH_AUTH || operationType == OperationType.FINISH_REG)) {
                SessionData sessionData = getSessionData(httpClient, restParams.getSessionKeys(), operationType);
                restParams.setSessionData(sessionData);
            }
            try {
                if (response != null && !response.isEmpty()) {
                    JsonObject result = JsonParser.parseString(response).getAsJsonObject();
                    // Add global message processing time info.
                    String serverProcessingTime = httpClient.getHeader("NNL-API-Server-Processing-Time", 0);
                    if (serverProcessingTime != null) {
                        result.addProperty("serverProcessingTime", serverProcessingTime);
                    }
                    return result;
                } else {
                    Logger.w("DefaultRestClient", "Response is empty, returning empty object");
                    // An empty body is still answered with an object, built from the parsed
                    // RestResponse.
                    return restResponse.toJSON();
                }
            } catch (JsonParseException e) {
                throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e);
            }
        } catch (AppSDKException e) {
            // Every AppSDKException leaving this method is tagged with the operation name from the
            // request.
            ErrorInfoHelper.setOperationType(e, adaptiveJson.get("operation").getAsString());
            throw e;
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

    /**
     * Transport and certificate encoding failures both surface as CONNECTION_ERROR.
     */
    public String sendRequest(HttpClient httpClient) {
        try {
            HttpClient httpResponse = httpClient.sendRequest();
            return httpResponse.getResponse();
        } catch (IOException | CertificateEncodingException ex) {
            throw new AppSDKException(ResultType.CONNECTION_ERROR, ex);
        }
    }
}
