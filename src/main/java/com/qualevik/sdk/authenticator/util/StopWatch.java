package com.qualevik.sdk.authenticator.util;

import android.os.Bundle;
import android.os.SystemClock;

/**
 * Times a capture: {@link #stop(Bundle)} puts the milliseconds since {@link #start()} under the
 * watch's key.
 */
public class StopWatch {

    private final String key;
    private long startTime = -1;

    public StopWatch(String key) {
        this.key = key;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** Does nothing when the watch was not started. */
    public void stop(Bundle bundle) {
        if (startTime < 0 || bundle == null) {
            return;
        }
        bundle.putString(key, Long.toString(SystemClock.elapsedRealtime() - startTime));
        startTime = -1;
    }
}
