package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;
import java.util.List;

/**
 * Where and how a REST request is sent: the server URL, the session to send and the session keys
 * to keep from the answer, the app's extras; and what the exchange left for the next request
 * (channel bindings, TLS certificate, state cookies).
 */
public class RestParams {
    private String serverUrl;
    private SessionData sessionData;
    private List<String> sessionKeys;
    private HashMap<String, String> extras;
    private HashMap<String, String> channelBindings;
    private String tlsCert;
    private List<String> stateCookie;

    public String getServerUrl() {
        return serverUrl;
    }

    public RestParams setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public RestParams setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
        return this;
    }

    public List<String> getSessionKeys() {
        return sessionKeys;
    }

    public RestParams setSessionKeys(List<String> sessionKeys) {
        this.sessionKeys = sessionKeys;
        return this;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public RestParams setExtras(HashMap<String, String> extras) {
        this.extras = extras;
        return this;
    }

    public HashMap<String, String> getChannelBindings() {
        return channelBindings;
    }

    public RestParams setChannelBindings(HashMap<String, String> channelBindings) {
        this.channelBindings = channelBindings;
        return this;
    }

    public String getTlsCert() {
        return tlsCert;
    }

    public RestParams setTlsCert(String tlsCert) {
        this.tlsCert = tlsCert;
        return this;
    }

    public List<String> getStateCookie() {
        return stateCookie;
    }

    public RestParams setStateCookie(List<String> stateCookie) {
        this.stateCookie = stateCookie;
        return this;
    }
}
