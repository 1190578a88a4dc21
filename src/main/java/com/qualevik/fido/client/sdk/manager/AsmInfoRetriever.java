/*
 * Discovers authenticators by asking each resolved ASM, one at a time, for its GetInfo data. start
 * marks the task running and runs requestAsmInfo on an AsyncTask; that sends a GetInfo intent to
 * resolveInfos[index] and returns. The answer comes back through onResponse, which builds the
 * manager and entries for that ASM, advances index and calls requestAsmInfo again. The running,
 * finished and index fields carry this progress between the background request and the response
 * callback. Once every ASM has answered, or none exists, running drops and the callback gets a
 * null message and error.
 */
package com.qualevik.fido.client.sdk.manager;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.GetInfoAsmResponse;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.router.AsmRouter;
import com.qualevik.fido.client.sdk.uaf.UafSender;
import com.qualevik.fido.client.sdk.uaf.asm.AsmIntentFactory;
import com.qualevik.fido.client.sdk.uaf.asm.AsmIntentSender;
import com.google.gson.Gson;

/**
 * Retrieve authenticator info from the ASM and create the client-side model of these authenticators and ASMs
 */
public class AsmInfoRetriever implements DiscoveryTask {

    private DiscoveryCallback callback;
    private UafSender uafSender;

    /**
     * Position of the ASM being queried; it only grows.
     */
    private int index = 0;
    private boolean running = false;
    private ResolveInfo[] resolveInfos;
    /**
     * Set once the last ASM has answered or there were none; the next requestAsmInfo then reports
     * completion instead of sending.
     */
    private Boolean finished = false;
    private AaidFilter filter = new DefaultAaidFilter();
    Gson gson = new Gson();

    public AsmInfoRetriever(ResolveInfo[] resolveInfos) {
        this.resolveInfos = resolveInfos;
    }

    @Override
    public int getType(){
        return 2;
    }

    public void requestAsmInfo(){
        try {
            // Does nothing when not running, e.g. after a failure or cancellation.
            if (running) {
                if(!finished) {
                    AsmIntentSender.begin();
                    Intent asmIntent = AsmIntentFactory.forVersion(new Version(1, 0)).build();
                    if (resolveInfos != null && resolveInfos.length > 0) {
                        AsmRequest.Type asmRequestType = AsmRequest.Type.GetInfo;
                        AsmIntentSender.addRequestType(asmIntent, asmRequestType);
                        AsmIntentSender.setTarget(resolveInfos[index]);
                        uafSender.sendUafAsmIntent(asmRequestType, asmIntent, resolveInfos[index]);
                        // Waits for onResponse; completion is reported on a later call.
                        return;
                    } else {
                        Logger.logDebug("No acceptable FIDO ASMs found on the device");
                        AsmIntentSender.end();
                        finished = true;
                    }
                }
                running = false;
                callback.onDiscovered(getType(), null, null);
            }
        } catch(Throwable error){
            running = false;
            // Any failure ends discovery and hands the error to the callback.
            callback.onDiscovered(getType(), "Failed to retrieve available authenticators", error);
        }
    }

    @Override
    public void start(UafSender sender, DiscoveryCallback callback) {
        uafSender = sender;
        this.callback = callback;
        // A second start while running only replaces the sender and callback; no new request is
        // scheduled.
        if(!running) {
            running = true;
            new AsmInfoRequestTask().execute();
        }
    }

    public class AsmInfoRequestTask extends AsyncTask<Void, Void, Void> {

        private AsmInfoRequestTask() {}

        public Void runRequest(Void... voidz) {
            requestAsmInfo();
            return null;
        }

        @Override
        public Void doInBackground(Void... voidz) {
            return runRequest(voidz);
        }

        @Override
        public void onCancelled() {
            running = false;
        }
    }

    /**
     * @param response AsmResponse
     * @param error Error
     */
    @Override
    public void onResponse(String response, com.qualevik.fido.client.sdk.core.Error error){
        try {
            processResponse(response);
        } catch (Throwable processError) {
            // A parse or registration failure ends discovery here, so no further ASM is asked.
            running = false;
            callback.onDiscovered(getType(), "Failed to retrieve available authenticators", processError);
            return;
        }
        requestAsmInfo();
    }

    public void processResponse(String asmResponse) {
        if (running) {
            AsmAuthenticatorInfo[] authenticatorInfos = null;
            AsmAuthenticatorManager manager = null;
            if (asmResponse != null) {
                // Expects GetInfo JSON whose responseData.Authenticators array holds the ASM's
                // authenticators.
                authenticatorInfos = gson.fromJson(asmResponse, GetInfoAsmResponse.class).responseData.Authenticators;
                manager = new AsmAuthenticatorManager(authenticatorInfos, resolveInfos[index]);
                AsmRegistry.getInstance().register(manager);

                for (AsmAuthenticatorInfo authInfo : authenticatorInfos) {
                    AuthenticatorWrapper authenticator = new AuthenticatorWrapper(new Authenticator(authInfo));
                    AuthenticatorEntry entry = new AuthenticatorEntry(manager, authenticator);
                    manager.addAuthenticator(entry);

                    // only register entry if wrapper config passes filter - must always create model object
                    String filterValue = filter.getFilterValue(authInfo.aaid);
                    // Every info gets an entry in its manager. The entry is routed only for the
                    // first ASM that reports the AAID, and only if the AAID has no filter value or
                    // the manager name contains it.
                    if ((AsmRouter.getInstance().findAuthenticatorEntry(authInfo.aaid) == null) &&
                        (filterValue == null || manager.getName().contains(filterValue))) {
                        Logger.logDebug("Add ASM Authenticator to registry: " + authInfo.aaid);
                        AsmRouter.getInstance().register(entry);
                    }
                }
                AsmIntentSender.setAuthenticators(index, authenticatorInfos);
            } else {
                // A null answer still records this slot and advances, so discovery moves on to the
                // next ASM.
                AsmIntentSender.setAuthenticators(index, null);
            }
            index++;
            if (index < resolveInfos.length) {
                AsmIntentSender.advance(index);
            } else {
                AsmIntentSender.end();
                finished = true;
            }
        }
    }

}
