package com.qualevik.fido.client.sdk.core;

/** Receives the confirmation one-time passcode the server sent with its answer. */
public interface IConfirmationOtpListener {
    void onConfirmationOTP(String otp);
}
