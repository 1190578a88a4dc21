package com.qualevik.fido.client.sdk.core;

/** The full result notification: expiry warnings and the confirmation one-time passcode. */
public interface INotifyResultCallback extends INotifyUafResultCallback, IConfirmationOtpListener {
}
