package com.dorrotro.android.client.utils;

/**
 * Told by {@link InactivityTimer} when the user has done nothing for the configured time.
 */
public interface ITimeoutListener {
    void onTimeOut();
}
