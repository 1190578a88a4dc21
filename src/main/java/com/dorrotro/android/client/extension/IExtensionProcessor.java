/*
 * Defines the contract for a processor that contributes extensions to a request. start decides,
 * from the config and the request, whether to act. finishAsync later adds data and reports back
 * through its callback. The enums name config keys, operation types and send modes.
 */
package com.dorrotro.android.client.extension;

import android.app.Activity;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;

public interface IExtensionProcessor {

    enum ExtProcParamKey {
        FACET_ID_KEY,
        FC_PARAMS_KEY,
        KS_ATTESTATION_KEY,
        PACKAGE_NAME_KEY,
        FILTER_CHAIN_PARAMS_KEY,
        EXT_OP_TYPE // for example: init, finish, etc
    }

    enum ExtensionOpType {
        init, finish, protocol
    }

    enum ExtensionMode {
        always, never, requested, silently
    }

    /**
     * @deprecated Use the {@link IExtensionProcessor#start(IExtensionList, HashMap, ActivityProxy)} variant instead.
     */
    @Deprecated
    default void start(final IExtensionList request,
                       final HashMap<ExtProcParamKey, String> config,
                       final Activity workerActivity) {
        // Implementations must override one of the two start variants; with neither overridden,
        // the default chain ends here.
        throw new UnsupportedOperationException();
    }

    default void start(final IExtensionList request,
                       final HashMap<ExtProcParamKey, String> config,
                       final ActivityProxy workerActivity) {
        // Unwraps the proxy to the plain Activity for implementations that override only the
        // deprecated variant.
        this.start(request, config, workerActivity.getWorkerActivity());
    }

    void finishAsync(final IExtensionList request,
                final HashMap<ExtProcParamKey, String> config,
                final ICompletionCallback<Boolean> callback);
}
