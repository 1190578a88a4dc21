/*
 * Relays deregistration outcomes to an IUafDeregistrationCallback through an Android Handler, so
 * the callback runs on the looper of the thread that last called setCallback. It is a single
 * shared instance. A notifyComplete or notifyFailure made before any setCallback is dropped
 * silently.
 */
package com.qualevik.fido.client.sdk.dereg;

import android.os.Handler;
import android.os.Message;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;

public class DeregistrationHandler {

    private static DeregistrationHandler INSTANCE = new DeregistrationHandler();

    /**
     * Null until setCallback is called. Each call replaces it, so only the most recently set
     * callback receives later messages.
     */
    private Handler handler;

    public static DeregistrationHandler getInstance() {
        return INSTANCE;
    }

    private DeregistrationHandler() {
    }

    public void notifyComplete() {
        // The field is read once, so the null check and the send use the same Handler even if
        // setCallback runs in between.
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(0).sendToTarget();
        }
    }

    public void setCallback(IUafDeregistrationCallback callback) {
        // Handler(Callback) binds to the calling thread's Looper, so that thread must have one,
        // and the callback methods run there.
        handler = new Handler(new CallbackMessageHandler(callback));
    }

    public void notifyFailure(Error failure) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(1, failure).sendToTarget();
        }
    }

    // Message codes: 0 = complete, 1 = failed (error in obj)
    class CallbackMessageHandler implements Handler.Callback {
        IUafDeregistrationCallback callback;
        public CallbackMessageHandler(IUafDeregistrationCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback.onUafDeregistrationComplete();
                    return true;
                case 1:
                    callback.onUafDeregistrationFailed(((Error)msg.obj).getCode(), ((Error)msg.obj).getMessage());
                    return true;
            }
            // Any other code returns false, letting the Handler fall back to its own
            // handleMessage.
            return false;
        }
    }
}
