/*
 * Merges authenticator-service modules from several communication clients, keyed by destination
 * type, into one list, and routes each request back to the right client. Listed names carry their
 * destination type as a prefix, as in LOCAL/x, and sendRequest splits that prefix off to choose
 * the client. The useRemote flag comes from configuration and may be cleared in the constructor;
 * it decides whether non-LOCAL clients are listed at all.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;

import com.garletra.android.framework.service.Mfac;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.appsdk.commlib.UafIntentCommClientAsync;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ASMCommunicationClientProxy implements ICommunicationClient {
    public interface ASMDestinationType {
        String ASM_LOCAL = "LOCAL";
        String ASM_INTENT = "INTENT";
    }

    public final Map clients;
    /**
     * This is read once per instance from the useRemoteASM setting, before the constructor body
     * runs, and the constructor may reset it.
     */
    public boolean useRemote = Mfac.Instance().getConfig().get(AppSDKConfig.Key.useRemoteASM).getAsBoolean();

    public ASMCommunicationClientProxy(Map<String, ICommunicationClient> clients) {
        this.clients = clients;
        AppSDKConfig config = Mfac.Instance().getConfig();
        JsonArray ja = config.get(AppSDKConfig.Key.clientOrder).getAsJsonArray();
        for(JsonElement je : ja) {
            // Only the first REMOTE entry in clientOrder, matched ignoring case, is checked. If a
            // fresh intent client already lists any modules, remote listing is turned off.
            if(je.getAsString().equalsIgnoreCase("REMOTE")) {
                Context context = Mfac.Instance().getContext();
                UafIntentCommClientAsync asClient = new UafIntentCommClientAsync(context, null);
                if(asClient.getServiceModuleList(null).length > 0)
                    useRemote = false;

                break;
            }
        }
    }

    @Override
    public String[] getServiceModuleList(String type) {
        ArrayList<String> result = new ArrayList<String>();

        for (@SuppressWarnings("unchecked") Iterator<Map.Entry<String, ICommunicationClient>> iter = clients.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, ICommunicationClient> entry = iter.next();
            String destinationType = entry.getKey();
            ICommunicationClient client = entry.getValue();
            // LOCAL clients are always queried, and other clients only while useRemote is true.
            // Keys other than LOCAL or INTENT add nothing even then.
            if (destinationType.equals(ASMDestinationType.ASM_LOCAL) || useRemote) {
                // The type argument is ignored; every client is asked for its ASM modules.
                String[] modules = client.getServiceModuleList("ASM");
                // A null or empty module list from one client is skipped rather than treated as an
                // error.
                if (modules == null || modules.length == 0)
                    continue;

                if (destinationType.equals(ASMDestinationType.ASM_LOCAL)) {
                    for (String module : modules) {
                        result.add(ASMDestinationType.ASM_LOCAL + "/" + module);
                    }
                } else if (destinationType.equals(ASMDestinationType.ASM_INTENT)) {
                    for (String module : modules) {
                        result.add(ASMDestinationType.ASM_INTENT + "/" + module);
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    @Override
    public long sendRequest(String actionName, String actionParams, Object context, ICommunicationClientResponse callback) {
        // For INTENT/abc, the client stored under INTENT receives module name abc. Only the first
        // two slash-separated pieces are used, and a name with no slash throws
        // ArrayIndexOutOfBoundsException at parts[1].
        String[] parts = actionName.split("/");
        String destinationType = parts[0];
        String moduleName = parts[1];
        ICommunicationClient client = (ICommunicationClient) clients.get(destinationType);
        return client.sendRequest(moduleName, actionParams, context, callback);
    }

    public void waitForResponse(long requestId) {
    }

    public void postRequest(String actionName, String actionParams, Object context) {
    }

    public void removeRequest(long requestId) {
    }
}
