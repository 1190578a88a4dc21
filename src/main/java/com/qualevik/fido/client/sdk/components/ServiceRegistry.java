package com.qualevik.fido.client.sdk.components;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;

/**
 * The Google Play services connection the SDK's SafetyNet attestation runs over. The client is
 * made on the first connect.
 */
public class ServiceRegistry {

    private final Context context;
    private GoogleApiClient apiClient;

    public ServiceRegistry(Context context) {
        this.context = context;
    }

    /** Null until {@link #connect} has been called. */
    public synchronized GoogleApiClient getApiClient() {
        return apiClient;
    }

    public synchronized boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    /** Starts connecting; the listeners hear of the outcome. */
    public synchronized void connect(GoogleApiClient.ConnectionCallbacks callbacks,
                                     GoogleApiClient.OnConnectionFailedListener failedListener) {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context).addApi(SafetyNet.API).build();
        }
        apiClient.registerConnectionCallbacks(callbacks);
        apiClient.registerConnectionFailedListener(failedListener);
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }
}
