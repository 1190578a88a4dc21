/*
 * Discovers the authenticators offered by FIDO client apps by sending a UAF Discover intent to
 * each resolved client in turn. start sets running and runs requestClientDiscovery on an
 * AsyncTask; it sends the intent to resolveInfos[index] and returns. onResponse then parses the
 * returned DiscoveryData, builds a ClientAuthenticatorManager with its entries, advances index and
 * calls requestClientDiscovery again. The running, finished and index fields carry progress
 * between these calls, and completion reaches the callback with a null message and error.
 */
package com.qualevik.fido.client.sdk.manager;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.DiscoveryData;
import com.qualevik.fido.client.sdk.router.AsmRouter;
import com.qualevik.fido.client.sdk.uaf.UafSender;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentFactory;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentSender;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentType;
import com.google.gson.Gson;

/**
 * Discovers the authenticators offered by FIDO client apps through UAF intents.
 */
public class ClientDiscoveryTask implements DiscoveryTask {

    private DiscoveryCallback callback;
    private UafSender uafSender;

    /**
     * Index of the client being asked; also the slot passed to UafIntentSender.setAuthenticators.
     */
    private int index = 0;
    private boolean running = false;
    private ResolveInfo[] resolveInfos;
    private Boolean finished = false;
    private Gson gson = new Gson();
    private AaidFilter filter = new DefaultAaidFilter();

    public ClientDiscoveryTask(ResolveInfo[] resolveInfos) {
        this.resolveInfos = resolveInfos;
    }

    /**
     * Null input gives null. Malformed JSON is logged and also gives null, so the caller treats
     * both as a client without data.
     */
    private DiscoveryData parseDiscoveryData(String discoveryDataJson) {
        DiscoveryData discoveryData = null;
        if (discoveryDataJson!= null) {
            try {
                discoveryData = gson.fromJson(discoveryDataJson, DiscoveryData.class);
            } catch (Exception e) {
                Logger.logError("Invalid discovery data format returned by the client.");
            }
        }
        return discoveryData;
    }

    @Override
    public int getType(){
        return 1;
    }

    public void requestClientDiscovery(){
        try {
            if (running) {
                // After the last client has answered, finished skips sending and reports
                // completion.
                if(!finished) {
                    UafIntentSender.begin();
                    Intent clientDiscoveryIntent = UafIntentFactory.create();
                    if (resolveInfos != null && resolveInfos.length > 0) {
                        UafIntentSender.setIntent(clientDiscoveryIntent);
                        UafIntentSender.setTarget(resolveInfos[index]);
                        uafSender.sendUafClientIntent(UafIntentType.Discover, clientDiscoveryIntent, resolveInfos[index]);
                        // Waits for onResponse to continue with this client's answer.
                        return;
                    } else {
                        Logger.logDebug("No acceptable FIDO Clients found on the device");
                        UafIntentSender.end();
                        finished = true;
                    }
                }
                running = false;
                callback.onDiscovered(getType(), null, null);
            }
        } catch(Throwable error){
            running = false;
            callback.onDiscovered(getType(), "Failed to retrieve available authenticators", error);
        }
    }

    @Override
    public void start(UafSender sender, DiscoveryCallback callback) {
        uafSender = sender;
        this.callback = callback;
        // Only the first start schedules a request; later calls while running just replace the
        // sender and callback.
        if(!running) {
            running = true;
            new ClientDiscoveryRequestTask().execute();
        }
    }

    public class ClientDiscoveryRequestTask extends AsyncTask<Void, Void, Void> {

        private ClientDiscoveryRequestTask() {}

        public Void runRequest(Void... voids) {
            requestClientDiscovery();
            return null;
        }

        @Override
        public Void doInBackground(Void... voids) {
            return runRequest(voids);
        }

        @Override
        public void onCancelled() {
            // Clears running, so later responses and requests are ignored.
            running = false;
        }
    }

    @Override
    public void onResponse(String response, com.qualevik.fido.client.sdk.core.Error error) {
        // Exceptions from processing are not caught here; they leave onResponse rather than
        // reaching the discovery callback.
        processDiscoveryResponse(response);
        requestClientDiscovery();
    }

    private void processDiscoveryResponse(String discoveryDataStr) {
        if (running) {
            Authenticator[] clientAuthenticators = null;
            ClientAuthenticatorManager clientManager = null;
            DiscoveryData discoveryData = parseDiscoveryData(discoveryDataStr);
            if (discoveryData != null) {
                // The manager is registered even if the client lists no authenticators.
                clientManager = new ClientAuthenticatorManager(discoveryData, resolveInfos[index]);
                AsmRegistry.getInstance().register(clientManager);

                if (discoveryData.getAvailableAuthenticators() != null) {
                    clientAuthenticators = discoveryData.getAvailableAuthenticators();
                    for (Authenticator authInfo : clientAuthenticators) {
                        AuthenticatorWrapper authenticator = new AuthenticatorWrapper(authInfo);
                        AuthenticatorEntry entry = new AuthenticatorEntry(clientManager, authenticator);
                        clientManager.addAuthenticator(entry);

                        // only register entry if wrapper config passes filter - must always create model object
                        String filterValue = filter.getFilterValue(authInfo.getAaid());
                        // Every authenticator gets an entry in the manager. It is routed only if
                        // no other manager already routes its AAID and the filter value is null or
                        // equals the manager name exactly, not as a substring.
                        if ((AsmRouter.getInstance().findAuthenticatorEntry(authInfo.getAaid()) == null) &&
                            (filterValue == null || filterValue.equals(clientManager.getName()))) {
                            Logger.logDebug("Add Client Authenticator to registry: " + authInfo.getAaid());
                            AsmRouter.getInstance().register(entry);
                        }
                    }
                }
                UafIntentSender.setAuthenticators(index, discoveryData.getAvailableAuthenticators());
            } else {
                // Missing or unparsable data still fills this slot with null and moves on to the
                // next client.
                UafIntentSender.setAuthenticators(index, null);
            }
            index++;
            if (index < resolveInfos.length) {
                UafIntentSender.advance(index);
            } else {
                UafIntentSender.end();
                // The next requestClientDiscovery sees finished and reports completion.
                finished = true;
            }
        }
    }

}
