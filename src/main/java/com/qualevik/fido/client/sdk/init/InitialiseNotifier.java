package com.qualevik.fido.client.sdk.init;

import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;

/**
 * Carries the end of initialisation from {@link InitialiseSdkActivity}, which discovers the
 * ASMs and FIDO clients of other apps, back to the initialiser that started it.
 */
public class InitialiseNotifier {

    private static final InitialiseNotifier instance = new InitialiseNotifier();

    private IUafInitialiseCallback callback;

    private InitialiseNotifier() {
    }

    public static InitialiseNotifier getInstance() {
        return instance;
    }

    public synchronized void setCallback(IUafInitialiseCallback callback) {
        this.callback = callback;
    }

    /** Reports to the callback set last; the callback is dropped so it hears only once. */
    public void notifyComplete() {
        IUafInitialiseCallback target = take();
        if (target != null) {
            target.onUafInitialiseComplete();
        }
    }

    public void notifyFailed(int code, String message) {
        IUafInitialiseCallback target = take();
        if (target != null) {
            target.onUafInitialiseFailed(code, message);
        }
    }

    private synchronized IUafInitialiseCallback take() {
        IUafInitialiseCallback target = callback;
        callback = null;
        return target;
    }
}
