/*
 * Runs a UAF deregistration request in two stages. A background AsyncTask validates the message,
 * builds DeregistrationParams, resolves the app ID and loads the list of authenticator managers.
 * After that, deregisterNext walks the managers one at a time, and each success advances index
 * until the last one reports completion. The running flag stays set from the start until the
 * request fails, completes or the task is cancelled. context, authenticatorList and index are
 * shared between the task and the chain.
 */
package com.qualevik.fido.client.sdk.dereg;

import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorManager;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmOperation;
import com.qualevik.fido.client.sdk.manager.DeregistrationParams;
import com.qualevik.fido.client.sdk.model.DeregistrationRequest;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.util.List;

public class DeregistrationOperation implements IUafClientOperation, DeregistrationOperationApi {

    private IUafDeregistrationCallback callback = null;
    private DeregisterTask task = null;
    /**
     * While true, deregister ignores new requests without calling their callback.
     */
    private boolean running = false;

    private List<AsmDescriptor> authenticatorList;
    /**
     * Position in authenticatorList of the manager currently being deregistered. It is reset to 0
     * after each successful parse.
     */
    private int index;

    /* Context */
    private DeregistrationParams context;

    @Override
    public void deregister(String deregistrationRequest, IUafDeregistrationCallback deregistrationCallback) {

        SdkLogger.info("************************");
        SdkLogger.info("SDK UAF DEREGISTER START");
        SdkLogger.info("************************");

        // A call made while a request is in progress is dropped and its callback is never invoked.
        if (!running) {
            SdkLogger.info("Async task not running, go ahead...");

            if (!validateRequest(deregistrationRequest, deregistrationCallback)) {
                return;
            }

            // This runs after validateRequest, so a null callback throws before the SDK check.
            if (!SdkContext.getInstance().isInitialised()) {
                deregistrationCallback.onUafDeregistrationFailed(Error.SDK_NOT_INITIALISED.getCode(), Error.SDK_NOT_INITIALISED.getMessage());
                return;
            }

            // running and callback are set before execute, so a second call made before the task
            // starts is still rejected.
            running = true;
            callback = deregistrationCallback;
            task = new DeregisterTask(deregistrationRequest);

            task.execute();
        } else {
            SdkLogger.info("Async task running, do nothing.");
        }
    }

    /**
     * A null callback throws NullPointerException because there is nowhere to report the problem.
     * A null request is reported through the callback as UNEXPECTED_ERROR and returns false.
     */
    private boolean validateRequest(String deregistrationRequest, IUafDeregistrationCallback deregistrationCallback) {

        if (deregistrationCallback == null) {
            throw new NullPointerException("deregistrationCallback is null");
        }

        if (deregistrationRequest == null) {
            deregistrationCallback.onUafDeregistrationFailed(Error.UNEXPECTED_ERROR.getCode(), "deregistrationRequest is null.");
            return false;
        }

        return true;
    }

    protected class DeregisterTask extends AsyncTask<Void, Void, Error> {

        private final String requestMessage;

        DeregisterTask(String requestMessage) {
            this.requestMessage = requestMessage;
        }

        @Override
        protected Error doInBackground(Void... voids) {
            return processRequest(voids);
        }

        @Override
        protected void onCancelled() {
            // Cancellation only resets state and calls no callback, so the caller gets no result.
            running = false;
            task = null;
        }

        @Override
        protected void onPostExecute(Error error) {
            onDeregisterResult(error);
        }

        /**
         * Never throws. It returns NO_ERROR on success, the wrapped error for a
         * UafProcessingException, and UNEXPECTED_ERROR for any other Throwable.
         */
        protected Error processRequest(Void... voids) {
            SdkLogger.info("Deregister: " + requestMessage);

            Error result = Error.NO_ERROR;

            try {
                /* Validate request message */
                UafProtocolMessageBase[] messages = UafMessageUtils.validateUafMessage(
                        requestMessage, UafMessageUtils.OpDirection.Request, Operation.Dereg);

                // A request holding zero messages or more than one is rejected with
                // PROTOCOL_ERROR.
                if (messages.length != 1) {
                    SdkLogger.error("Invalid number of UAF messages in the request.");
                    throw new UafProcessingException(Error.PROTOCOL_ERROR);
                }

                // This local index shadows the field, which is why the field is reset below
                // through DeregistrationOperation.this.
                int index = UafMessageUtils.getMostPreferredMessageIndex(messages);

                context = new DeregistrationParams();
                context.request = (DeregistrationRequest) messages[index];

                /* Initialize extensions */
                ServiceLocator.initialize(context.request.header.exts);

                // A missing or empty appID in the header falls back to the facet ID of the SDK's
                // context.
                if ((context.request.header.appID == null) || (context.request.header.appID.length() == 0))
                {
                    context.appId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
                } else {
                    context.appId = context.request.header.appID;
                }

                authenticatorList = AuthenticatorManager.getInstance().getAuthenticators();
                removeAdosIfEmbedded();
                DeregistrationOperation.this.index = 0;
            } catch (UafProcessingException e) {
                SdkLogger.error("Deregistration failed. Error: [" + e.getError() + "]");
                result = e.getError();
            } catch (Throwable e) {
                SdkLogger.error("Exception thrown during deregistration");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                result = Error.UNEXPECTED_ERROR;
            }

            return result;
        }

        /**
         * When the list holds both an Embedded and an ADoS manager, the ADoS one is dropped. For
         * example, [Embedded, ADoS] becomes [Embedded], while [ADoS] on its own is kept. With
         * several of one type, only the last one seen is tracked.
         */
        private void removeAdosIfEmbedded() {
            AsmDescriptor embeddedAuthenticator = null;
            AsmDescriptor ados = null;
            for (AsmDescriptor authenticatorInfo : authenticatorList) {
                if (authenticatorInfo.getType() == AsmDescriptor.ManagerType.Embedded)
                    embeddedAuthenticator = authenticatorInfo;
                if (authenticatorInfo.getType() == AsmDescriptor.ManagerType.ADoS)
                    ados = authenticatorInfo;
            }
            if (embeddedAuthenticator != null && ados != null)
                authenticatorList.remove(ados);
        }

        /**
         * Runs after doInBackground. A zero code starts the per-manager chain, and any other code
         * ends the request with a failure callback.
         */
        protected void onDeregisterResult(Error error) {
            task = null;
            SdkLogger.info("Deregister post execute");

            if (error.getCode() == 0) {
                deregisterNext();
            } else {
                SdkLogger.error("Deregistration error. Code: " + error.getCode() + ". Message: " + error.getMessage());
                running = false;
                callback.onUafDeregistrationFailed(error.getCode(), error.getMessage());
            }
        }
    }

    private AsmDescriptor currentAuthenticator() {
        return authenticatorList.get(index);
    }

    protected void deregisterNext() {
        // If authenticatorList is empty, get(0) throws here and the catch below reports
        // UNEXPECTED_ERROR.
        try {
            currentAuthenticator().startDeregistration(context, new AsmOperation.DeregistrationCallback() {
                @Override
                public void onSuccess() {
                    // With three managers, successes move index from 0 to 1 to 2 to 3. At 3 the
                    // chain stops and completion is reported.
                    index++;
                    if (index < authenticatorList.size())
                        deregisterNext();
                    else {
                        SdkLogger.info("***************************");
                        SdkLogger.info("SDK UAF DEREGISTER COMPLETE");
                        SdkLogger.info("***************************");
                        running = false;
                        callback.onUafDeregistrationComplete();
                    }
                }
                @Override
                public void onFailure(Error error) {
                    // index advances only on success, so currentAuthenticator still names the
                    // manager that failed.
                    SdkLogger.error("De-registration failed with authenticator manager ID: " + currentAuthenticator().getName() + ", Error code: " + error.getCode() + ", Error message: " + error.getMessage());
                    SdkLogger.info("*************************");
                    SdkLogger.info("SDK UAF DEREGISTER FAILED");
                    SdkLogger.info("*************************");
                    running = false;
                    callback.onUafDeregistrationFailed(error.getCode(), error.getMessage());
                    return;
                }
            });
        } catch (Exception e) {
            // This handles exceptions thrown while starting a manager's deregistration, including
            // the empty-list case. It clears running and reports UNEXPECTED_ERROR.
            SdkLogger.error("Exception thrown while attempting to deregister.");
            SdkLogger.error(SdkLogger.getStackTrace(e));
            running = false;
            callback.onUafDeregistrationFailed(Error.UNEXPECTED_ERROR.getCode(), Error.UNEXPECTED_ERROR.getMessage());
        }
    }
}
