/*
 * Holds the shared out-of-band configuration: the AppSDK2 reference, the start and completion
 * listeners, and a pair of registration and authentication URLs. processMessage builds a fresh
 * OOBRequestProcessor for each message with the current URLs and a REST client. The
 * ICompletionListener defaults chain from the ActivityProxy overload to the deprecated Activity
 * overload.
 */
package com.dorrotro.android.client.oobsdk;

import android.app.Activity;

import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.RestClientFactoryAsync;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.HashMap;

public class OobReceiver {

    public interface IStartListener {
        boolean onStart(Activity activity, MessageType messageType, String processMessage);
    }

    /**
     * An implementation must override one onComplete overload: the proxy version fetches the
     * worker activity, then reaches the deprecated overload, which throws by default.
     */
    public interface ICompletionListener {
        @Deprecated
        default void onComplete(Activity activity, ResultType resultType, String message, AppSDK2.Operation operation) {
            throw new UnsupportedOperationException();
        }

        default void onComplete(ActivityProxy activityProxy, ResultType resultType, String message, AppSDK2.Operation operation) {
            activityProxy.getWorkerActivityAsync((activity, exception) -> completeWithActivity(resultType, message, operation, activity, exception));
        }

        /**
         * The exception argument is not forwarded; the Activity overload receives only the
         * activity.
         */
        default void completeWithActivity(ResultType resultType, String message, AppSDK2.Operation operation, Activity activity, Throwable exception) {
            onComplete(activity, resultType, message, operation);
        }
    }

    public enum MessageType {
        OOB_PUSH_NOTIFICATION,
        OOB_QR_CODE,
        OOB_APPLINK
    }

    /**
     * Public, so callers can replace or clear the shared instance directly, bypassing instance().
     */
    public static OobReceiver sharedInstance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized OobReceiver instance() {
        if (sharedInstance == null) {
            sharedInstance = new OobReceiver();
        }
        return sharedInstance;
    }

    public AppSDK2 appSDK2 = null;
    public ICompletionListener completionListener;
    public IStartListener startListener;
    public String registrationUrl = null;
    public String authenticationUrl = null;

    public boolean areUrlsSet() {
        return this.registrationUrl != null && this.authenticationUrl != null;
    }

    public void setAppSDK2(AppSDK2 appSDK2) {
        this.appSDK2 = appSDK2;
    }

    public AppSDK2 getAppSDK2() {
        return appSDK2;
    }

    public ICompletionListener getCompletionListener() {
        return this.completionListener;
    }

    public IStartListener getStartListener() {
        return this.startListener;
    }

    public OobReceiver setCompletionListener(ICompletionListener receiver) {
        this.completionListener = receiver;
        return this;
    }

    public OobReceiver setStartListener(IStartListener listener) {
        this.startListener = listener;
        return this;
    }

    // Both URLs must be provided, or both must be null
    public void setURLs(String registrationUrl, String authenticationUrl) {
        // Rejects a mixed pair, e.g. setURLs("a", null) throws, while setURLs(null, null) clears
        // both.
        if ((registrationUrl == null && authenticationUrl != null) || (registrationUrl != null && authenticationUrl == null)) {
            throw new IllegalArgumentException("Registration and authentication URLs should be both provided or both not provided");
        }

        this.registrationUrl = registrationUrl;
        this.authenticationUrl = authenticationUrl;
    }

    public void processMessage(final ActivityProxy activityProxy,
                               final String message,
                               final OobReceiver.ICompletionListener completionListener,
                               final HashMap<String, String> extraData) {
        OOBRequestProcessor requestProcessor = new OOBRequestProcessor();
        // A null extraData passes a null factory parameter; the same map also goes to the
        // processor. URLs are read at call time, so later setURLs calls affect only later
        // messages.
        requestProcessor.setRestClient(
                        RestClientFactoryAsync.getInstance().createRestClient(
                                activityProxy.getApplicationContext(),
                                extraData == null ? null : extraData.get("oob_rest_factory_param")))
                .setURLs(this.registrationUrl, this.authenticationUrl);
        requestProcessor.processMessage(activityProxy, message, completionListener, extraData);
    }
}
