/*
 * The contract for the protocol proxies that AppSDKFactory builds by reflection, each constructed
 * with a ClientLocation. A proxy reports its protocol, is initialised with a Context, and runs
 * asynchronous operations that deliver results through ICompletionCallback. The default methods
 * throw UnsupportedOperationException, so a proxy only overrides the operations it supports.
 */
package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

public interface IAppSDK {
    enum ClientLocation {
        REMOTE_CLIENT, LOCAL_CLIENT
    }

    ProtocolType getProtocolType();

    ResultType init(Context ctx);

    default void hasPlatformAuthenticatorAsync(ActivityProxy activityParam, ICompletionCallback<Boolean> callback) {
        throw new UnsupportedOperationException("The method is not implemented for current AppSDKProxy");
    }

    default void processAsync(FidoIn fidoIn, ICompletionCallback<FidoOut> completionCallback) {
        throw new UnsupportedOperationException("The method is not implemented for current AppSDKProxy");
    }

    default void checkAuthPossibleAsync(ActivityProxy activity, String userName, String userDisplayName, ICompletionCallback<ResultType> completionCallback) {
        throw new UnsupportedOperationException("The method is not implemented for current AppSDKProxy");
    }

    default void autoSetSignature(ActivityProxy activityProxy, String facetId, String regUsername, String[] signatures) {
        throw new UnsupportedOperationException("The method is not implemented for current AppSDKProxy");
    }

    class InitNotCalledException extends RuntimeException {}
}
