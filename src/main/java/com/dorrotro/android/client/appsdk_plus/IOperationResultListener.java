package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Hears the end of every SDK operation (registration, authentication, OOB, deletion).
 */
public interface IOperationResultListener {

    /**
     * What a successful operation gives the listeners.
     */
    class OperationData {
        public JsonObject additionalInfo;
        public String quickData;
        public String authenticatorAttachment;
        public String protocolFamily;
        public String username;
        public String handle;
    }

    void onComplete(OperationResultListener.ListenerOperationType operationType, OperationData operationData,
                    HashMap<String, String> requestMap);

    void onFailure(OperationResultListener.ListenerOperationType operationType, RuntimeException rtException,
                   HashMap<String, String> requestMap);
}
