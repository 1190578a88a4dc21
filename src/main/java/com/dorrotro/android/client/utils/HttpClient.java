package com.dorrotro.android.client.utils;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange of the SDK: the request (method, URL, headers, body) is set up with the
 * chained setters, a subclass sends it, and the status, body, response headers and the server's
 * TLS certificate are read back. Instances come from the installed {@link Factory}.
 */
public abstract class HttpClient {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Makes the HttpClient instances the SDK uses.
     */
    public abstract static class Factory {
        public abstract HttpClient createInstance();
    }

    private static Factory sFactory = new Factory() {
        @Override
        public HttpClient createInstance() {
            return new HttpClientOkhttp();
        }
    };

    protected int defaultConnectionTimeout = 30000;
    protected int defaultSocketTimeout = 30000;
    protected boolean mFollowRedirects = true;
    protected String[] mAllowedSslProtocols;
    protected HttpMethod mHttpMethod = HttpMethod.POST;
    protected URL mURL;
    protected String mMessage;
    protected Map<String, String> mHeaders = new LinkedHashMap<>();
    protected int mStatus;
    protected String mResponse;
    protected Map<String, List<String>> mResponseHeaders;
    private String mTlsCert;

    public static void setFactory(Factory factory) {
        sFactory = factory;
    }

    public static HttpClient createInstance(Context context) {
        return sFactory.createInstance();
    }

    public HttpClient setMethod(HttpMethod method) {
        mHttpMethod = method;
        return this;
    }

    public HttpClient setUrl(String url) throws MalformedURLException {
        mURL = new URL(url);
        return this;
    }

    public HttpClient addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public HttpClient setMessage(String message) {
        mMessage = message;
        return this;
    }

    public void setAllowedSSLProtocols(String[] protocols) {
        mAllowedSslProtocols = protocols;
    }

    public void setFollowRedirects(boolean followRedirects) {
        mFollowRedirects = followRedirects;
    }

    /**
     * Sends the cookies of a session (a "name=value; ..." string) in place of any set before.
     */
    public void setCookies(String cookies) {
        mHeaders.put("Cookie", cookies);
    }

    /**
     * Appends cookies to those already set.
     */
    public void addCookies(String cookies) {
        String current = mHeaders.get("Cookie");
        mHeaders.put("Cookie", current == null || current.isEmpty() ? cookies : current + ";" + cookies);
    }

    public abstract HttpClient sendRequest() throws IOException, CertificateEncodingException;

    public abstract void sendRequestAsync(ICompletionCallback<String> callback);

    public int getStatusCode() {
        return mStatus;
    }

    public String getResponse() {
        return mResponse;
    }

    /**
     * All values of a response header (names compared without letter case), or null.
     */
    public List<String> getHeader(String name) {
        if (mResponseHeaders == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : mResponseHeaders.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * One value of a response header, or null when there is no such value.
     */
    public String getHeader(String name, int index) {
        List<String> values = getHeader(name);
        return values != null && index < values.size() ? values.get(index) : null;
    }

    public void setTlsCert(String tlsCert) {
        mTlsCert = tlsCert;
    }

    public String getTlsCert() {
        return mTlsCert;
    }

    /**
     * The TLS channel binding of this exchange for the UAF final challenge: the server's
     * certificate, when one was seen.
     */
    public HashMap<String, String> getChannelBindings() {
        HashMap<String, String> bindings = new HashMap<>();
        if (mTlsCert != null) {
            bindings.put("tlsServerCertificate", mTlsCert);
        }
        return bindings;
    }
}
