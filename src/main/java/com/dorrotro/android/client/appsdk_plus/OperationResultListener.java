/*
 * Fans operation results out to every registered listener across the process. getInstance creates
 * one shared instance with double-checked locking on a volatile field, and creating it registers
 * the UserDataCache for the given context. The static listener list is locked on itself for each
 * add, remove and dispatch. Each dispatch iterates a snapshot copy, so a listener that registers
 * or unregisters during a callback does not disturb the loop. Failures that are not
 * AppSDKException are wrapped as FAILURE before dispatch.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ExceptionEncoder;

import java.util.ArrayList;
import java.util.HashMap;

public class OperationResultListener implements IOperationResultListener {

    public enum ListenerOperationType {
        REG,
        AUTH,
        LIST_REG,
        DELETE_REG,
        RENAME_REG,
        SUSPEND_REG,
        RESUME_REG,
        LIST_OOB_AUTH
    }

    /**
     * Each key carries the string used for it in the operation map.
     */
    public enum OperationMapKeys {
        // Constant keys for operationMap in listener callbacks
        AUTH_METHOD("authMethod"), USER_NAME("username"), ADDITIONAL_INFO("additionalInfo"),
        REGISTRATIONS("registrations"), AUTHENTICATION_DATA("authenticationData"),
        PROTOCOL_TYPE("protocolType");

        public final String value;

        OperationMapKeys(String value) {
            this.value = value;
        }
    }



    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    public static volatile OperationResultListener instance;
    /**
     * An ArrayList, so the same listener can be registered twice and is then called twice; remove
     * drops one occurrence at a time.
     */
    public static final ArrayList<IOperationResultListener> listeners = new ArrayList<>();

    public OperationResultListener(Context context) {
        addInstance(UserDataCache.getInstance(context));
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static OperationResultListener getInstance(Context context) {
        if (instance == null) {
            synchronized (OperationResultListener.class) {
                if (instance == null) {
                    instance = new OperationResultListener(context);
                }
            }
        }
        return instance;
    }

    public static void addInstance(IOperationResultListener instance) {
        synchronized (listeners) {
            listeners.add(instance);
        }
    }

    public static void removeInstance(IOperationResultListener instance) {
        synchronized (listeners) {
            listeners.remove(instance);
        }
    }

    /*
     * Note: onComplete from different threads might get into onComplete in user's side asynchronously.
     * If user needs to update UI using the callback, UI update must be run on UI thread.
     */
    @Override
    public void onComplete(ListenerOperationType operationType, IOperationResultListener.OperationData operationData, HashMap<String,String> requestMap) {
        // The key's presence alone suppresses dispatch, whatever its value; onFailure has no such
        // check.
        if (requestMap != null && requestMap.containsKey("suppressResultListener")) {
            // The request map asks for listener callbacks to be suppressed
            return;
        }
        // The lock is held while callbacks run, so other threads adding or removing listeners wait
        // until dispatch ends.
        synchronized (listeners) {
            for(IOperationResultListener listener : new ArrayList<>(listeners)) {
                listener.onComplete(operationType, operationData, requestMap);
            }
        }
    }

    @Override
    public void onFailure(ListenerOperationType operationType, RuntimeException rtException, HashMap<String,String> requestMap) {
        AppSDKException exception;
        // AppSDKException passes through unchanged; anything else is wrapped as FAILURE with the
        // original as cause, tagged with the operation name when known, and given an encoded
        // exception extension in its additional data.
        if (rtException instanceof AppSDKException) {
            exception = (AppSDKException) rtException;
        } else {
            exception = new AppSDKException(ResultType.FAILURE, "Runtime Exception", rtException);
            if (operationType != null) {
                ErrorInfoHelper.setOperationType(exception, operationType.name());
            }
            exception.setAdditionalData(ExceptionEncoder.addExceptionExtension(exception.getAdditionalData(), exception));
        }

        synchronized (listeners) {
            for (IOperationResultListener listener: new ArrayList<>(listeners)) {
                listener.onFailure(operationType, exception, requestMap);
            }
        }
    }

}
