package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.model.Extension;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.state.StatusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link ExtensionProcessor} the SDK registers: runs the input providers in list order, then
 * the asynchronous handlers one after the other, and puts what they give into the extension
 * manager as pending extensions.
 */
public class ExtensionRegisterer implements ExtensionProcessor {

    private List<ExtensionProvider> inputProviders = new ArrayList<ExtensionProvider>();
    private List<StatusProvider> statusProviders = new ArrayList<StatusProvider>();
    private List<AsyncRequestHandler> asyncHandlers = new ArrayList<AsyncRequestHandler>();
    private ExtensionManager extensionManager;

    public void setInputProviders(List<ExtensionProvider> inputProviders) {
        this.inputProviders = inputProviders;
    }

    public void setStatusProviders(List<StatusProvider> statusProviders) {
        this.statusProviders = statusProviders;
    }

    public void setAsyncHandlers(List<AsyncRequestHandler> asyncHandlers) {
        this.asyncHandlers = asyncHandlers;
    }

    public void setExtensionManager(ExtensionManager extensionManager) {
        this.extensionManager = extensionManager;
    }

    /** The UAF extensions of the message are kept; all extensions held are returned. */
    @Override
    public Extension[] processExtensions(Extension[] input) {
        extensionManager.setUafExtensions(input);
        return extensionManager.getAllExtensions();
    }

    /**
     * The callback gets null once every provider and handler has run (the personal data among
     * their output then encrypted), or the first exception.
     */
    @Override
    public void process(final OperationRequest request, final ErrorCallback callback) {
        try {
            for (ExtensionProvider provider : inputProviders) {
                Bundle bundle = provider.provide(request);
                if (bundle != null) {
                    extensionManager.addPendingExtensions(bundle);
                }
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        runAsyncHandler(0, request, callback);
    }

    private void runAsyncHandler(final int index, final OperationRequest request, final ErrorCallback callback) {
        if (index >= asyncHandlers.size()) {
            extensionManager.encryptPii();
            callback.onError(null);
            return;
        }
        asyncHandlers.get(index).handle(request, new ResultCallback() {
            @Override
            public void onSuccess(Bundle result) {
                if (result != null) {
                    extensionManager.addPendingExtensions(result);
                }
                runAsyncHandler(index + 1, request, callback);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /** What the status providers report of the finished operation joins the pending extensions. */
    @Override
    public void attach(OperationResponse response) {
        for (StatusProvider provider : statusProviders) {
            Bundle bundle = provider.getStatusBundle(response);
            if (bundle != null) {
                extensionManager.addPendingExtensions(bundle);
            }
        }
    }
}
