package com.dorrotro.android.uaf.framework.service;

import com.garletra.uaf.ver0100.engine.UafEngine;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decides which messages of a UAF request array have a protocol version (UPV) this library
 * supports. It assigns each authenticator to the message with the highest UPV that both its
 * assertion scheme and this library support.
 */
public class UafVersionSelector {

    // List of Framework versions and their supported UAF protocol versions
    // The FC uses its "best" version of each message it supports, i.e.
    // for UPV 1.0 it uses version 1.0 of each message in the flow.
    public static final Map<Version, List<Version>> FC_VERSION_SET = new HashMap<Version, List<Version>>() {{
        // The keys are the only UPVs accepted; messages with other UPVs are dropped in
        // getSupportedMessageMap. Each value is intersected with an authenticator's asmVersions to
        // pick its version.
        put(new Version((short) 1, (short) 0), Collections.singletonList(new Version((short) 1, (short) 0)));
        put(new Version((short) 1, (short) 1), Collections.singletonList(new Version((short) 1, (short) 1)));
    }};

    // List of Authenticator Versions that each Authenticator supports
    public static final Map<String, List<Version>> AS_UPV_SET = new HashMap<String, List<Version>>() {{
        // Keyed by assertion scheme, and holds only "UAFV1TLV".
        List<Version> versionList = new ArrayList<>();
        versionList.add(new Version((short) 1, (short) 0));
        versionList.add(new Version((short) 1, (short) 1));
        put("UAFV1TLV", versionList);
    }};

    public final UafProcessor.UafRequestTask requestTask;
    /**
     * Cache filled by getSupportedMessageMap; null means not built yet or reset.
     */
    public HashMap<Version, SupportedMessage> supportedMessages = null;

    public UafVersionSelector(UafProcessor.UafRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    public void getAvailableMessagesAsync(ICompletionCallback<List<SupportedMessage>> callback) {
        // Get the SupportedMessage for the highest supported Protocol Version
        Set<Version> upvSet = getSupportedMessageMap().keySet();
        // getSupportedMessageMap throws NOT_COMPATIBLE rather than return an empty map, so max
        // always has an element. Only the highest-UPV message's engine loads the authenticator
        // list.
        Version upv = Collections.max(upvSet);
        SupportedMessage supportedMessage = supportedMessages.get(upv);

        supportedMessage.uafEngine.getAuthenticatorsAsync(requestTask, supportedMessage.uafMessage,
                (list, e) -> onAuthenticatorsLoaded(callback, list, e));
    }
    
    public final void onAuthenticatorsLoaded(ICompletionCallback callback, List<Authenticator> authenticators, 
            Throwable e) {
        if (e != null) {
            callback.onComplete(null, e);
        } else {
            // Now iterate again over the supported messages and find the correct version of each
            // one. The correct version is determined by the Authenticator and FC framework
            // Versions that the Messages can be processed with.
            for (Authenticator authenticator : authenticators) {
                AuthenticatorInfo info = authenticator.getAuthnrInfo();

                // This uses the UPVs the authenticator supports given the assertionScheme,
                // retains the ones that are also supported by the message, and finds the max of those. 
                if (!AS_UPV_SET.containsKey(info.assertionScheme)) {
                    continue;
                }
                List<Version> asUpvList = new ArrayList<>(AS_UPV_SET.get(info.assertionScheme));
                // Every remaining UPV is a key of supportedMessages, and therefore of
                // FC_VERSION_SET, so both lookups below find an entry.
                asUpvList.retainAll(supportedMessages.keySet());
                Version maxUpv = Collections.max(asUpvList);

                // This finds the best FC version to use, based on asmVersions information and
                // the entire FC library (not just that of the current message).
                List<Version> asmList = new ArrayList<>(FC_VERSION_SET.get(maxUpv));
                asmList.retainAll(info.asmVersions);
                // An authenticator with no ASM version in common is left out of every message.
                if (!asmList.isEmpty()) {
                    Version maxAsmVersion = Collections.max(asmList);
                    authenticator.setVersion(maxAsmVersion);
                    supportedMessages.get(maxUpv).authenticators.add(authenticator);
                }                
            }

            // Collect all supported messages that have at least one Authenticator to use with it
            List<SupportedMessage> messages = new ArrayList<>();
            for (SupportedMessage message : supportedMessages.values()) {
                if (!message.authenticators.isEmpty()) {
                    messages.add(message);
                }
            }

            // With mCheckPolicy set, an empty list is passed on instead of a NO_MATCH error.
            if (requestTask.mCheckPolicy || !messages.isEmpty()) {
                callback.onComplete(messages, null);
            } else {
                Logger.e("UafVersionSelector", "Authenticators with supported versions were not found.");
                callback.onComplete(null, new UafException(Outcome.NO_MATCH));
            }
        }
    }
    
    /**
     * Parses the request only once; resetSupportedMessageMap forces a new parse. Every message
     * needs an object header with a valid UPV, and no UPV may repeat. All SupportedMessage entries
     * share one UafEngine.
     */
    public Map<Version, SupportedMessage> getSupportedMessageMap() {
        // If our internal map has already been set, no need redo this work.
        if (supportedMessages != null) {
            return supportedMessages;
        }
        
        supportedMessages = new HashMap<>();
        
        // Get initial list of Messages and their UPVs, parsed from the UafMessage from FIDO Server.
        List<Version> upvList = new ArrayList<>();
        
        UafEngine uafEngine = new UafEngine();
        
        // We can use a very basic JsonParser here, basically all we need is the UPVs
        try {
            JsonArray array = (JsonArray) JsonParser.parseString(requestTask.mUafMessage);
            for (JsonElement jsonMessage : array) {
                JsonElement header = jsonMessage.isJsonObject() ? jsonMessage.getAsJsonObject().get("header") : null;
                if (header == null || !header.isJsonObject()) {
                    throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid message header.");
                }

                // simply get the UPV for the rest of this work
                Gson gson = StrictTypeAdapter.GsonBuilder().create();
                Version upv = gson.fromJson(header.getAsJsonObject().get("upv"), Version.class);
                // Validity and duplicates are checked before the support filter, so even an
                // unsupported message can fail the whole request.
                if (upv != null && upv.isValid()) {
                    if (upvList.contains(upv)) {
                        throw new UafException(Outcome.PROTOCOL_ERROR, "Duplicate UPV.");
                    }
                    upvList.add(upv);
                } else {
                    throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid UPV.");
                }

                if (FC_VERSION_SET.containsKey(upv)) {
                    SupportedMessage message = new SupportedMessage(uafEngine);
                    message.uafMessage = uafEngine.parseRequest(jsonMessage);
                    supportedMessages.put(upv, message);
                }
            }
        } catch (JsonParseException e) {
            Logger.e("UafVersionSelector", "Failed to parse json", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        } catch (ClassCastException e) {
            Logger.e("UafVersionSelector", "UAF message object is not JSON array", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        if (supportedMessages.isEmpty()) {
            Logger.e("UafVersionSelector", "Messages with supported versions were not found.");
            throw new UafException(Outcome.NOT_COMPATIBLE);
        }
        return supportedMessages;
    }
    
    public void resetSupportedMessageMap() {
        supportedMessages = null;
    }
    
    /**
     * One supported message: its engine, parsed request and the authenticators
     * onAuthenticatorsLoaded assigns to it.
     */
    public static class SupportedMessage {
        
        public final UafEngine uafEngine;
        public ExtensionManager extensionManager;
        public Object uafMessage;
        public final List<Authenticator> authenticators;
        
        public SupportedMessage(UafEngine uafEngine) {
            this.uafEngine = uafEngine;
            authenticators = new ArrayList<>();
        }
    }
}
