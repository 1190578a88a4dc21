package com.qualevik.fido.client.sdk.core;

/**
 * Told when location updates have started delivering.
 */
public interface ILocationListener {

    void onLocationServiceLive();
}
