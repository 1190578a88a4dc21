package com.qualevik.fido.client.sdk.notify;

import com.qualevik.fido.client.sdk.core.INotifyResultCallback;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;

/**
 * Tells the SDK how the server answered a UAF response.
 */
public interface ResultNotifier {

    void notifyResultWithCallback(String uafResponse, short responseCode, INotifyUafResultCallback callback);

    void notifyResultWithLegacyCallback(String uafResponse, short responseCode, INotifyResultCallback callback);
}
