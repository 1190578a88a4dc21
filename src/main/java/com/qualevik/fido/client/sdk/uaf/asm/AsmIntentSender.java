package com.qualevik.fido.client.sdk.uaf.asm;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The ASM exchange in progress while the ASMs of the device are asked one after another: the
 * ASM asked now, its position, and the authenticators each ASM answered with.
 */
public final class AsmIntentSender {

    private static final Gson gson = new Gson();

    private static boolean active;
    private static int index;
    private static ResolveInfo target;
    private static final Map<Integer, AsmAuthenticatorInfo[]> authenticators = new HashMap<Integer, AsmAuthenticatorInfo[]>();

    private AsmIntentSender() {
    }

    /** Starts a new exchange from the first ASM; what an earlier one recorded is dropped. */
    public static synchronized void begin() {
        active = true;
        index = 0;
        target = null;
        authenticators.clear();
    }

    /** Writes the request type into the ASM request the intent carries in "message". */
    public static void addRequestType(Intent intent, AsmRequest.Type requestType) {
        AsmRequest request = gson.fromJson(intent.getStringExtra("message"), AsmRequest.class);
        if (request == null) {
            request = new AsmRequest();
        }
        request.requestType = requestType;
        intent.putExtra("message", gson.toJson(request));
    }

    /** The ASM the current intent goes to. */
    public static synchronized void setTarget(ResolveInfo resolveInfo) {
        target = resolveInfo;
    }

    /** What the ASM at the position answered with; null when it gave nothing. */
    public static synchronized void setAuthenticators(int position, AsmAuthenticatorInfo[] infos) {
        authenticators.put(position, infos);
    }

    /** Moves on to the ASM at the position. */
    public static synchronized void advance(int position) {
        index = position;
        target = null;
    }

    /** Every ASM has answered. */
    public static synchronized void end() {
        active = false;
        target = null;
    }
}
