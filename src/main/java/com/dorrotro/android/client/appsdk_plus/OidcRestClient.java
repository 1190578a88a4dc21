/*
 * Builds and interprets the HTTP exchanges of an OpenID Connect login on top of the default REST
 * client. For INIT_AUTH, createRequest turns mandatory extras into a GET authorization URL and
 * records the requested response types in responseTypes. getSessionData later reads that field to
 * decide where the redirect parameters sit and which tokens must be present. setSessionData copies
 * session entries into sessionHeaders, which INIT_AUTH requests send as headers. All other
 * operations go through the parent class, with session headers added afterwards. createRequest for
 * INIT_AUTH must therefore run before getSessionData handles INIT_AUTH or FINISH_AUTH.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OidcRestClient extends DefaultRestClient {
    /**
     * Used when the extras carry no "response_types" entry, so the redirect must then carry both
     * an id_token and an access_token in its fragment.
     */
    public static final String[] DEFAULT_RESPONSE_TYPES = {"id_token", "token"};

    /**
     * This class assigns it only in createRequest for INIT_AUTH and reads it in getSessionData;
     * while it is still null, getSessionData for INIT_AUTH or FINISH_AUTH fails at
     * responseTypes.contains with a NullPointerException.
     */
    public List responseTypes = null;
    /**
     * Name-to-value copy of the last non-empty session data; a null or empty session leaves the
     * previous copy in place.
     */
    public HashMap sessionHeaders;

    /**
     * The session map is stored by reference, and mContext and mSessionMap are inherited fields
     * set directly here.
     */
    public OidcRestClient(Context context, HashMap<String, Pair<SessionType,SessionType>>
    sessionMap){
        mContext = context;
        mSessionMap = sessionMap;
    }

    /**
     * Invoked for OIDC.
     * Provides OIDC compatible implementation of operation creation
     *
     * @param serverURL    - The server's URL for this operation.
     * @param nnlMessage   - NNL message data to post to the server.
     * @param inputValues - Input values for the the operation.
     * @param operType    - Operation type.
     * @return The HTTP request.
     */
    @Override
    public HttpClient createRequest(String serverURL, String nnlMessage,
                                    HashMap<String,String> inputValues, OperationType operType){

        // INIT_AUTH is built entirely in this branch and never reaches super.createRequest.
        if (operType == OperationType.INIT_AUTH){
            HttpClient request;
            if (inputValues == null){
                throw new AppSDKException(ResultType.FAILURE,
                        "extras parameter not provided, OIDC requires some mandatory values in extras");
            }
            // nonce, client_id and redirect_uri are each mandatory and checked in this order, so
            // the first missing one is the one reported as FAILURE.
            String nonce = inputValues.get("nonce");
            if (nonce == null){
                throw new AppSDKException(ResultType.FAILURE,
                        "nonce must be set for OIDC authentication");
            }
            String clientId = inputValues.get("client_id");
            if (clientId == null){
                throw new AppSDKException(ResultType.FAILURE,
                        "OAUTH/OIDC client ID not provided");
            }
            String redirectUri = inputValues.get("redirect_uri");
            if (redirectUri == null){
                throw new AppSDKException(ResultType.FAILURE,
                        "OIDC redirect uri not provided");
            }
            String responseType = inputValues.get("response_types");
            if (responseType == null) {
                responseTypes = Arrays.asList(DEFAULT_RESPONSE_TYPES);
            } else {
                // Space-separated list, e.g. "code id_token" becomes ["code", "id_token"]; two
                // adjacent spaces would yield an empty entry.
                responseTypes = Arrays.asList(responseType.split(" "));
            }

            Uri.Builder builder = Uri.parse(serverURL).buildUpon();
            builder.appendQueryParameter("client_id", clientId);
            StringBuilder responseTypeString = new StringBuilder();
            // Rejoins the list with single spaces and no trailing space, e.g. ["id_token",
            // "token"] gives "id_token token".
            for (int i = 0; i < responseTypes.size(); i++){
                responseTypeString.append(responseTypes.get(i));
                if (i < responseTypes.size()-1) {
                    responseTypeString.append(" ");
                }
            }
            builder.appendQueryParameter("response_type", responseTypeString.toString());
            builder.appendQueryParameter("nonce", nonce);

            builder.appendQueryParameter("redirect_uri", redirectUri);

            String scope = inputValues.get("scope");
            // A missing scope becomes "openid", and a scope without that substring is prefixed,
            // e.g. "profile email" becomes "openid profile email".
            if (scope == null){
                scope = "openid";
            } else if (!scope.contains("openid")){
                scope = "openid " + scope;
            }

            builder.appendQueryParameter("scope", scope);

            String state = inputValues.get("state");
            if (state != null) {
                builder.appendQueryParameter("state", state);
            }
            // The NNL message travels as a query parameter because this request is a GET with no
            // body.
            builder.appendQueryParameter("nnlMessage", nnlMessage);

            String url = builder.build().toString();
            try {
                request = HttpClient.createInstance(mContext).setMethod(HttpClient.HttpMethod.GET)
                        .setUrl(url);
            } catch (MalformedURLException e) {
                // The failing URL is included in the message, with the original exception as
                // cause.
                throw new AppSDKException(ResultType.FAILURE,
                        "Malformed URL " + url, e);
            }

            // Only the first element of the session type pair decides whether session data is sent
            // as headers.
            SessionType headerType = getSessionType(operType).first;
            if (null != sessionHeaders && headerType.equals(SessionType.HEADER)){
                // sessionHeaders is a raw HashMap, so keys and values are cast back to String
                // here.
                for (String name: (Set<String>) sessionHeaders.keySet()) {
                    String value = (String)sessionHeaders.get(name);
                    request.addHeader(name, value);
                }
            }
            return request;
        }

        // The parent builds the request for every other operation, and the session headers are
        // added afterwards from the inherited mSessionData.
        HttpClient request = super.createRequest(serverURL, nnlMessage, inputValues, operType);

        // If session type is header we need add headers to request first.
        SessionType headerType = getSessionType(operType).first;
        if (null != mSessionData && mSessionData.size() > 0 &&
                headerType.equals(SessionType.HEADER)){
            for (String name: mSessionData.getMap().keySet()){
                String value = mSessionData.get(name);
                request.addHeader(name, value);
            }
        }

        if (operType == OperationType.FINISH_AUTH){
            // Redirects are not followed, so the 3xx response stays available and getSessionData
            // can read its Location header.
            request.setFollowRedirects(false);
        }

        return request;
    }

    /**
     * For INIT_AUTH and FINISH_AUTH, it reads the redirect in the Location header, checks it
     * against the requested response types and returns its parameters, filtered by uriParams, as
     * session data. It throws SERVER_ERROR on a missing redirect, a server error parameter or a
     * missing token.
     */
    @Override
    public SessionData getSessionData(HttpClient httpClient, List<String> uriParams, OperationType operationType) {

        SessionData sessionData = new SessionData();

        if (operationType == OperationType.INIT_AUTH || operationType == OperationType.FINISH_AUTH) {

            List<String> locationUrl = httpClient.getHeader("Location");

            if (locationUrl == null || locationUrl.isEmpty()){
                throw new AppSDKException(ResultType.SERVER_ERROR,
                        "Malformed server response. \"Location\" is missing.");
            }

            if (locationUrl.get(0) == null || locationUrl.get(0).isEmpty()){
                throw new AppSDKException(ResultType.SERVER_ERROR,
                        "Malformed server response. redirect uri is null.");
            }

            // Only the first Location value is used.
            Uri uri = Uri.parse(locationUrl.get(0));

            // Without "code", the parameters arrive in the fragment; it is rebuilt as the query of
            // an empty Uri so the query accessors below can read it, e.g. "#id_token=a&state=b"
            // becomes the query "id_token=a&state=b".
            if (!responseTypes.contains("code")) {
                if (uri.getEncodedFragment() == null) {
                    throw new AppSDKException(ResultType.SERVER_ERROR,
                            "Malformed server response. Fragment is missing.");
                }
                uri =  new Uri.Builder().encodedQuery(uri.getEncodedFragment()).build();
            }


            Set<String> names = uri.getQueryParameterNames();

            // Every parameter is logged before throwing; the exception itself carries no message.
            if (names.contains("error")) {
                for (String name : names) {
                    Logger.e("OidcRestClient", "OAuth/OIDC " + name +
                            ": " + uri.getQueryParameter(name));
                }
                Logger.e("OidcRestClient", "error code " + uri.getQueryParameter("error"));
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }


            if (responseTypes.contains("id_token") && !names.contains("id_token")) {
                throw new AppSDKException(ResultType.SERVER_ERROR,
                        "Malformed server response. id_token is missing.");
            }

            // The "token" response type is satisfied by an "access_token" parameter, not a "token"
            // one.
            if (responseTypes.contains("token") && !names.contains("access_token")){
                throw new AppSDKException(ResultType.SERVER_ERROR,
                        "Malformed server response. access_token is missing.");
            }

            if (responseTypes.contains("code") && !names.contains("code")) {
                throw new AppSDKException(ResultType.SERVER_ERROR,
                        "Malformed server response. code is missing.");
            }

            // A null or empty uriParams keeps every parameter; otherwise only the listed names are
            // stored.
            for (String name : names){
                if (uriParams == null || uriParams.isEmpty() || uriParams.contains(name)) {
                    sessionData.put(name, uri.getQueryParameter(name));
                }
            }
        } else {
            sessionData = super.getSessionData(httpClient, uriParams, operationType);
        }

        return sessionData;
    }

    /**
     * When the response carries both "error" and "message", the message object is returned in
     * place of the whole response. Gson's getAsJsonObject throws IllegalStateException if
     * "message" is not an object.
     */
    @Override
    public JsonObject sendRequest(JsonObject req, RestParams restParams){
        JsonObject resp = super.sendRequest(req, restParams);
        if (resp.has("error") && resp.has("message")) {
            return resp.get("message").getAsJsonObject();
        }
        return resp;
    }

    @Override
    public void setSessionData(SessionData sessionData){

        // Only a non-empty session replaces sessionHeaders, but the parent receives every value,
        // null included.
        if (sessionData != null && sessionData.size() > 0){

            sessionHeaders = new HashMap();
            Map<String, String> map = sessionData.getMap();
            for (String name: map.keySet()){
                sessionHeaders.put(name, map.get(name));
            }
        }

        super.setSessionData(sessionData);
    }



}
