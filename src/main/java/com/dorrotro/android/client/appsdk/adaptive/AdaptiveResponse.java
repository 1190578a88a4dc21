package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.appsdk_plus.SessionDataDeserializer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

/**
 * A reply of the adaptive server: its status (4000 success, 4005 incomplete, 44xx errors), the
 * method it answers, the sequences of methods still to verify (keyed by sequence id), the methods
 * completed or failed, and at the end the session and the user names.
 */
public class AdaptiveResponse {

    /** One sequence of methods that together satisfy the server's rule set. */
    public static class AuthMethods {
        public List<AdaptiveMethod> methods;
    }

    /** The rule set the server applied; its action (such as ACTION_ENFORCE_REGISTRATION) is passed on. */
    public static class RuleSetResult {
        public String action;
    }

    public String id;
    public int statusCode;
    public Long serverProcessingTime;
    public AdaptiveMethod method;
    public List<AdaptiveMethod> methods;
    public HashMap<String, AuthMethods> authSequences;
    public List<AdaptiveMethod> completedMethods;
    /** Kept as raw JSON: each entry is read on its own, and malformed ones are skipped. */
    public JsonArray failedMethods;
    public RuleSetResult ruleSetResult;
    public List<String> userNames;
    public SessionData sessionData;
    public JsonObject additionalInfo;

    /** Session data is read in the same shape as in the REST responses. */
    public static AdaptiveResponse fromJson(JsonObject json) {
        return new GsonBuilder()
                .registerTypeAdapter(SessionData.class, new SessionDataDeserializer())
                .create().fromJson(json, AdaptiveResponse.class);
    }
}
