/*
 * Sends a request to a nearby connected wearable node through the Wearable message API and hands
 * its reply, or an unavailable error, to a completion callback. sendRequestAsync records the
 * callback, registers for incoming messages and starts a timeout timer on the main thread, then
 * looks up a nearby node and sends the message to it. The reply arrives in onMessageReceived,
 * while WatchTimeoutTimer, a node lookup failure and a send failure each end the request with
 * AUTHENTICATOR_UNAVAILABLE. pendingCallback and timeoutTimer are shared by these paths, so only
 * one request can be outstanding at a time.
 */
package app.watch;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;
import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.List;

public class WatchConnector implements MessageClient.OnMessageReceivedListener {

    public static WatchConnector instance;
    public final Context appContext;
    /**
     * Total timeout in milliseconds, 5000 plus the configured inactivityTimeout; for example 30000
     * configured gives 35000.
     */
    public final int timeoutMillis;
    /**
     * Callback of the current request, set by sendRequestAsync and cleared by the reply, the
     * timeout or a failure in sendRequest; a later sendRequestAsync replaces it.
     */
    public ICompletionCallback pendingCallback;
    public CountDownTimer timeoutTimer;

    public WatchConnector(Context context) {
        // Keeps the application context so the singleton does not hold onto the caller's context.
        appContext = context.getApplicationContext();
        AppSDKConfig config = AppSDKConfig.getInstance(appContext);
        int timeoutMs = config.get(AppSDKConfig.Key.inactivityTimeout).getAsInt();
        timeoutMillis = 5000 + timeoutMs;
    }

    public static synchronized WatchConnector getInstance(Context context) {
        if (instance == null) instance = new WatchConnector(context);
        return instance;
    }

    /**
     * Checks Play Services availability for the node API first; only then are connected nodes
     * queried, and an unavailable API is reported as AUTHENTICATOR_UNAVAILABLE.
     */
    public void getNearbyNodeAsync(ICompletionCallback<String> callback) {
        NodeClient nodeClient = Wearable.getNodeClient(appContext);
        GoogleApiAvailability.getInstance().checkApiAvailability(nodeClient)
                .addOnSuccessListener((b) -> queryConnectedNodes(nodeClient, callback, b))
                .addOnFailureListener((e) -> reportAvailabilityFailure(callback, e));
    }

    public static void queryConnectedNodes(
            NodeClient nodeClient,
            ICompletionCallback<String> callback,
            Void v) {
        // The complete listener acts only on success; a failed task is reported by the failure
        // listener and a cancelled one by the cancel listener.
        nodeClient.getConnectedNodes()
                .addOnCompleteListener((t) -> { if (t.isSuccessful()) handleNodesResult(callback, t); })
                .addOnFailureListener((e) -> reportNodeFailure(callback, e))
                .addOnCanceledListener(() -> reportCancelled(callback));
    }

    /**
     * Reports the id of the first nearby node in list order; no nearby node, or a failed or null
     * result, is reported as AUTHENTICATOR_UNAVAILABLE.
     */
    public static void handleNodesResult(ICompletionCallback<String> callback, Task<List<Node>> t) {
        try {
            if (t.isSuccessful() && t.getResult() != null) {
                for (Node node : t.getResult()) {
                    if (node.isNearby()) {
                        callback.onComplete(node.getId(), null);
                        return;
                    }
                }
            } else {
                // Thrown only to reach the shared logging and reporting in the catch block.
                throw new RuntimeException("Task failed or returned null nodes.");
            }
        } catch (RuntimeException e) {
            Logger.e("WatchConnect", "Unable to get nearby node", e);
            callback.onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
            return;
        }
        callback.onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
    }

    public static void reportNodeFailure(ICompletionCallback<String> callback, Exception e) {
        Logger.e("WatchConnect", "Unable to get nearby node", e);
        callback.onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
    }

    public static void reportCancelled(ICompletionCallback<String> callback) {
        Logger.e("WatchConnect", "Unable to get nearby node - task cancelled");
        callback.onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
    }

    public static void reportAvailabilityFailure(ICompletionCallback<String> callback, Exception exception) {
        callback.onComplete(null, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE));
    }

    /**
     * Second stage of sendRequestAsync, called with either a node id or the lookup failure; a
     * failed send calls it again with a failure, so errors from both stages end in the failure
     * branch.
     */
    public final void sendRequest(ICompletionCallback<byte[]> callback, byte[] msg, String node, Throwable failure) {
        if (failure != null) {
            // The timer is cancelled and the slot cleared only while it still belongs to this
            // request, so a newer request's timeout keeps running.
            if (pendingCallback == callback) {
                if (timeoutTimer != null) timeoutTimer.cancel();
                pendingCallback = null;
            }
            callback.onComplete(null, failure);
        } else {
            Wearable.getMessageClient(appContext).sendMessage(node, "/nnl_request_authenticator", msg)
                    .addOnFailureListener((e) -> sendRequest(callback, msg, node, new AuthenticatorException(AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE)));
        }
    }

    /**
     * Starts the timeout timer on the main thread.
     */
    public final void postStartTimeout() {
        // Posted so the timer is created on the main thread whichever thread calls
        // sendRequestAsync.
        new Handler(Looper.getMainLooper()).post(this::startTimeout);
    }

    public final void startTimeout() {
        // Cancelling the previous timer first stops an earlier countdown from firing onFinish
        // against the new pending callback.
        if (timeoutTimer != null) timeoutTimer.cancel();
        // With the tick interval equal to the full timeout, onFinish is the only callback that
        // matters; WatchTimeoutTimer ignores ticks.
        timeoutTimer = new WatchTimeoutTimer(this, timeoutMillis, timeoutMillis);
        timeoutTimer.start();
    }

    public void sendRequestAsync(byte[] msg, ICompletionCallback<byte[]> callback) {
        // Callback, listener and timer are set before the node lookup starts, so a fast reply or
        // failure finds them in place.
        pendingCallback = callback;
        Wearable.getMessageClient(appContext).addListener(this);
        postStartTimeout();
        getNearbyNodeAsync((node, failure) -> sendRequest(callback, msg, node, failure));
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on other paths are ignored and leave the listener registered.
        if (messageEvent.getPath().equals("/nnl_response_authenticator")) {
            Wearable.getMessageClient(appContext).removeListener(this);
            timeoutTimer.cancel();
            // A reply that comes after a timeout or failure finds no pending callback and is
            // dropped.
            if (pendingCallback != null) {
                Log.d("WatchConnect", "Asynchronous response from WATCH received");
                pendingCallback.onComplete(messageEvent.getData(), null);
                pendingCallback = null;
            }
        }
    }

    /**
     * Static accessors that WatchTimeoutTimer uses to read and clear the pending callback.
     */
    public static void clearPendingCallback(WatchConnector connector) {
        connector.pendingCallback = null;
    }

    public static ICompletionCallback getPendingCallback(WatchConnector connector) {
        return connector.pendingCallback;
    }
}
