/*
 * Passes an input object from a caller to an Activity it starts and carries a result back, either
 * by blocking or through a callback. publish stores the params in a static map keyed by its hash
 * code and writes that key into the Intent as "SDATA_HASHCODE". The started Activity reads the key
 * back to find its params, marks itself started, and finally calls setResultAsync. waitForResult
 * waits for two semaphore permits: a start permit within 2000 ms, then the result. On the callback
 * path, setCallback arms a 2000 ms start timeout on the main thread instead.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ActivityInOutParams {
    /**
     * Keyed by each params object's hashCode; every access synchronizes on the map itself because
     * callers and Activities use it from different threads.
     */
    public static final HashMap<Integer, ActivityInOutParams> pendingParams = new HashMap<>();

    /**
     * Fair semaphore starting with no permits; onActivityCreate releases one on start and
     * setResultAsync one on result.
     */
    public final Semaphore resultSignal = new Semaphore(0, true);
    public boolean started = false;
    /**
     * Main-looper handler, so callbacks and the start timeout always run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Object incomingData;
    public Object result;
    public ICompletionCallback callback;

    public ActivityInOutParams(Object data) {
        this.incomingData = data;
    }

    public static ActivityInOutParams findParams(Activity activity) {
        synchronized (pendingParams) {
            // The default 0 applies when the Intent carries no key, and the lookup then normally
            // finds nothing.
            int hashCode = activity.getIntent().getIntExtra("SDATA_HASHCODE", 0);
            return pendingParams.get(hashCode);
        }
    }

    public static ActivityInOutParams removeParams(Activity activity) {
        synchronized (pendingParams) {
            // Removing the entry makes later lookups for the same Activity return null.
            int hashCode = activity.getIntent().getIntExtra("SDATA_HASHCODE", 0);
            return pendingParams.remove(hashCode);
        }
    }

    public static void deliver(ActivityInOutParams params, Object result) {
        // Only reached from setResultAsync after it checked that a callback is set.
        params.callback.onComplete(result, null);
    }

    /*
    Public interface
     */

    public static <IN> ActivityInOutParams publish(IN data, Intent intent) {
        ActivityInOutParams params = new ActivityInOutParams(data);
        synchronized (pendingParams) {
            pendingParams.put(params.hashCode(), params);
        }
        // The key must be in the Intent before it is started, because the target Activity reads it
        // during creation.
        intent.putExtra("SDATA_HASHCODE", params.hashCode());
        return params;
    }

    public <OUT> OUT waitForResult() {
        try {
            boolean first = resultSignal.tryAcquire(2000, TimeUnit.MILLISECONDS);
            if (!first) {
                // Dropping the entry makes an Activity that starts late find no params and finish
                // itself.
                removePending();
                throw new IllegalStateException("The target Activity doesn't start within 2000ms");
            }
            // After the start permit, waiting for the result has no time limit.
            resultSignal.acquire();
        } catch (InterruptedException ex) {
            removePending();
            throw new IllegalStateException("Failed to get the response from the target Activity", ex);
        }
        return (OUT) this.result;
    }

    public static <IN> IN getIncomingData(Activity activity) {
        ActivityInOutParams params = findParams(activity);
        if (params != null) {
            return (IN) params.incomingData;
        }
        return null;
    }

    public static <IN> IN getDataAndRemove(Activity activity) {
        ActivityInOutParams params = removeParams(activity);
        if (params != null) {
            return (IN) params.incomingData;
        }
        return null;
    }

    @Deprecated
    public static boolean onActivityCreate(Activity activity) {
        ActivityInOutParams params = findParams(activity);
        // No matching params: the Activity finishes itself rather than run without input.
        if (params == null) {
            activity.finish();
            return false;
        }
        // A second create for the same params, such as after recreation, returns false and
        // releases no further permit.
        if (params.started) {
            return false;
        }
        params.started = true;
        params.resultSignal.release();
        return true;
    }

    public static boolean onActivityCreateAsync(Activity activity) {
        ActivityInOutParams params = findParams(activity);
        if (params == null) {
            activity.finish();
            return false;
        }
        if (params.started) {
            return false;
        }
        params.started = true;
        return true;
    }

    public static <OUT> void setResultAsync(Activity activity, OUT result) {
        // Removing first means a repeated call for the same Activity finds nothing and does
        // nothing.
        ActivityInOutParams params = removeParams(activity);
        if (params != null) {
            params.result = result;
            params.resultSignal.release();
            if (params.callback != null) {
                params.handler.post(() -> deliver(params, result));
            }
        }
    }

    /*
    Helpers
     */

    public final void removePending() {
        synchronized (pendingParams) {
            pendingParams.remove(hashCode());
        }
    }

    public final void onStartTimeout() {
        synchronized (pendingParams) {
            // Once started is set, the timeout does nothing, even if no result has arrived yet.
            if (!started) {
                pendingParams.remove(hashCode());
                if (callback != null) {
                    Exception ex = new IllegalStateException("The target Activity didn't start within 2000ms");
                    callback.onComplete(null, ex);
                }
            }
        }
    }

    /*
    Async API
     */

    @SuppressWarnings("unchecked")
    public <OUT> void setCallback(ICompletionCallback<OUT> callback) {
        this.callback = callback;
        // The timeout is counted from this call, which follows publish and the Activity start
        // request.
        handler.postDelayed(this::onStartTimeout, 2000);
    }


}
