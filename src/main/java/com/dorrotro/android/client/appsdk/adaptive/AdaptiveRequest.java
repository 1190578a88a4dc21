package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.appsdk_plus.SessionDataSerializer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A request to the adaptive server: the operation (see {@link AdaptiveOperation}), the correlation
 * id, the method being verified or set up (or the methods to delete), the UAF message, the session
 * and the caller's rule set, context data and options.
 */
public class AdaptiveRequest implements Cloneable {

    /** Sent only when the caller gives a transaction id. */
    public static class Transaction {
        public String id;
    }

    public AdaptiveOperation operation;
    public String id;
    public AdaptiveMethod method;
    public List<AdaptiveMethod> methods;
    public List<AdaptiveMethod> completedMethods;
    public String message;
    public String option;
    public Transaction transaction;
    public String ruleSetName;
    public JsonObject contextData;
    public JsonObject optionsData;
    public SessionData sessionData;

    /** sessionData is written in the same shape as in the REST requests. */
    public JsonObject toJSON() {
        try {
            return new GsonBuilder()
                    .registerTypeAdapter(SessionData.class, new SessionDataSerializer())
                    .create().toJsonTree(this, AdaptiveRequest.class).getAsJsonObject();
        } catch (JsonParseException e) {
            throw new AppSDKException(ResultType.FAILURE, e);
        }
    }

    /** Shallow copy: the method, lists, JSON trees and session stay shared with the original. */
    @Override
    public AdaptiveRequest clone() {
        try {
            return (AdaptiveRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AppSDKException(ResultType.FAILURE, e);
        }
    }
}
