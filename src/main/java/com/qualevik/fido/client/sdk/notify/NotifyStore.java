package com.qualevik.fido.client.sdk.notify;

import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback.ExpiryWarning;

/**
 * Where the notifier reads what the server said with its answer.
 */
public interface NotifyStore {

    /** The keys the server warns will expire soon; null when it gave no warning. */
    ExpiryWarning[] fetchExpiryWarnings();
}
