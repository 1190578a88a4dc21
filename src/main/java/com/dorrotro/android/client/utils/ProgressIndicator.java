/*
 * Counts pieces of work in progress and publishes, through one shared LiveData, whether a busy
 * indicator should show: true when the count rises from 0 to 1 and false when it falls back to 0.
 * suspend hides the indicator without losing the count, and resume shows it again if work is still
 * pending. All changes run under the instance lock and use postValue, so callers may be on any
 * thread.
 */
package com.dorrotro.android.client.utils;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

public class ProgressIndicator {
    private static ProgressIndicator instance;

    private final MutableLiveData<Boolean> liveData;
    private int counter;
    private boolean suspended;

    public static synchronized ProgressIndicator getInstance() {
        if (instance == null) {
            instance = new ProgressIndicator();
        }
        return instance;
    }

    public ProgressIndicator() {
        liveData = new MutableLiveData<>();
        counter = 0;
        suspended = false;
    }

    public void incCounter() {
        synchronized (this) {
            // Only the step from 0 to 1 posts, so three nested jobs produce one true and, later,
            // one false.
            if (++counter == 1) {
                if (!suspended) {
                    liveData.postValue(true);
                }
            }
        }
    }

    public void decCounter() {
        synchronized (this) {
            // A call at 0 with no matching increment is logged and ignored, which keeps the count
            // from going negative.
            if (counter != 0) {
                if (--counter == 0) {
                    if (!suspended) {
                        liveData.postValue(false);
                    }
                }
            } else {
                Log.w("ProgressIndicator", "decCounter() called when counter == 0");
            }
        }
    }

    public MutableLiveData<Boolean> getLiveData() {
        return liveData;
    }

    public void suspend() {
        synchronized (this) {
            if (!suspended) {
                suspended = true;
                if (counter > 0) {
                    liveData.postValue(false);
                }
            }
        }
    }

    public void resume() {
        synchronized (this) {
            if (suspended) {
                suspended = false;
                if (counter > 0) {
                    liveData.postValue(true);
                }
            }
        }
    }
}
