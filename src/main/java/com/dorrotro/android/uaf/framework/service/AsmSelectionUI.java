/*
 * Presents a choice among groups of authenticators for registration or authentication, and
 * delivers an integer result through a callback. openUIAsync runs the blocking openUI on a new
 * thread. The ActivityProxy overload of openUI forwards to the Context overload, using the proxy's
 * worker activity. Subclasses must override one of the two overloads, since the base Context
 * version throws.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.List;

public abstract class AsmSelectionUI {
    public enum OperationType {
        Reg,
        Auth
    };

    @Deprecated
    public int openUI(Context context, List<List<AuthenticatorInfo>> authenticators,
                      OperationType operationType, boolean rp) {
        throw new UnsupportedOperationException();
    }

    public void openUIAsync(ActivityProxy activityProxy,
                            List<List<AuthenticatorInfo>> authenticators,
                            OperationType operationType, boolean rp,
                            ICompletionCallback<Integer> callback) {
        final Tabulator tbltr = Tabulator.getInstance();

        // The Tabulator instance is read on the calling thread and installed on the worker thread
        // before openUI runs.
        new Thread(() -> runOpenUI(tbltr, activityProxy, authenticators, operationType, rp, callback)).start();
    }

    public final void runOpenUI(Tabulator tbltr, ActivityProxy activityProxy,
                           List authenticators, OperationType operationType,
                           boolean rp, ICompletionCallback callback) {
        Tabulator.setInstance(tbltr);
        try {
            int result = openUI(activityProxy, authenticators, operationType, rp);
            // The callback runs on the worker thread. Any Throwable, including
            // UnsupportedOperationException from the base openUI, arrives as the error with a null
            // result.
            callback.onComplete(result, null);
        } catch (Throwable t) {
            callback.onComplete(null, t);
        }
    }

    @Deprecated
    public int openUI(ActivityProxy activityProxy, List<List<AuthenticatorInfo>> authenticators,
                      OperationType operationType, boolean rp) {
        return openUI(activityProxy.getWorkerActivity(), authenticators, operationType, rp);
    }
}
