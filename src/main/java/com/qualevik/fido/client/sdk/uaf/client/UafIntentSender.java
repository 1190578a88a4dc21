package com.qualevik.fido.client.sdk.uaf.client;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.qualevik.fido.client.sdk.model.Authenticator;

import java.util.HashMap;
import java.util.Map;

/**
 * The intent being sent to other apps' FIDO clients, one client after the other: the intent, the
 * client it goes to now, and what each client answered. One run at a time (begin ... end).
 */
public class UafIntentSender {

    private static Intent intent;
    private static ResolveInfo target;
    private static int index;
    private static boolean running;
    private static final Map<Integer, Authenticator[]> authenticators = new HashMap<Integer, Authenticator[]>();

    private UafIntentSender() {
    }

    /** Starts a run; what an earlier run held is dropped. */
    public static synchronized void begin() {
        intent = null;
        target = null;
        index = 0;
        authenticators.clear();
        running = true;
    }

    /** Makes the intent the one being sent, outside a client-by-client run. */
    public static synchronized void prepare(Intent uafIntent) {
        intent = uafIntent;
        target = null;
    }

    public static synchronized void setIntent(Intent uafIntent) {
        intent = uafIntent;
    }

    public static synchronized Intent getIntent() {
        return intent;
    }

    public static synchronized void setTarget(ResolveInfo resolveInfo) {
        target = resolveInfo;
    }

    public static synchronized ResolveInfo getTarget() {
        return target;
    }

    /** What the client at the index answered; null when it gave no authenticators. */
    public static synchronized void setAuthenticators(int clientIndex, Authenticator[] found) {
        authenticators.put(clientIndex, found);
    }

    public static synchronized Authenticator[] getAuthenticators(int clientIndex) {
        return authenticators.get(clientIndex);
    }

    /** Moves on to the client at the index. */
    public static synchronized void advance(int clientIndex) {
        index = clientIndex;
        target = null;
    }

    public static synchronized int getIndex() {
        return index;
    }

    public static synchronized void end() {
        running = false;
        intent = null;
        target = null;
    }

    public static synchronized boolean isRunning() {
        return running;
    }
}
