package com.dorrotro.android.client.utils;

import com.dorrotro.android.client.asm.api.ResultContainer;
import com.dorrotro.android.client.metrics.Tabulator;

/**
 * A filter that processes the authenticators available for an operation.
 */
public interface IAuthenticatorFilter {

    enum OperationType {
        Reg,
        Auth
    }

    /**
     * Synchronously processes the filter parameters.
     * @param in - the filter parameters
     * @return the filter results
     */
    @Deprecated
    default AuthenticatorFilterOutParams process(final AuthenticatorFilterInParams in) {
        // process and processAsync default to each other, so an implementation must override at
        // least one, or the calls recurse through new threads.
        ResultContainer<AuthenticatorFilterOutParams> resultContainer = new ResultContainer<>();
        processAsync(in, resultContainer::set);
        return resultContainer.get().data;
    }

    default void processAsync(final AuthenticatorFilterInParams in, final ICompletionCallback<AuthenticatorFilterOutParams> callback) {
        final Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runWithTabulator(tabulator, in, callback)).start();
    }

    // As this can run in a separate thread, the instance of tabulator is
    // passed in to here
    // to set in the thread's tls.
    default void runWithTabulator(final Tabulator tabulator, final AuthenticatorFilterInParams in,
                                  final ICompletionCallback<AuthenticatorFilterOutParams> callback) {
        Tabulator.setInstance(tabulator);
        try {
            final AuthenticatorFilterOutParams out = process(in);
            callback.onComplete(out, null);
        } catch (RuntimeException e) {
            callback.onComplete(null, e);
        }
    }

}
