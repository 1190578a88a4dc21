/*
 * Ends an authentication run. It stamps the job result's status according to the controller's
 * auto-start mode, resolves the controller's pending promise with that result, and unregisters the
 * result listener under the controller's lock. onError does no teardown and only reports this
 * state through the callback.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthRefresher;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthStep;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Promise;

import app.adaptive.signin.AuthEventListener;

import java.util.List;

public final class FinishState implements AuthStep, AuthRefresher {

    public final AuthenticationController controller;

    public FinishState(AuthenticationController controller) {
        this.controller = controller;
    }

    @Override
    public final void onError(ActivityProxy activityProxy, AuthEventListener listener, List errorMethods,
                        RuntimeException error, ICompletionCallback callback) {
        // Errors are not settled here; the promise and the result listener are left as they are.
        callback.onComplete(this, null);
    }

    public final void finishWithStatus(ActivityProxy activityProxy, AuthEventListener listener,
                          List<AdaptiveMethod> successMethods, ICompletionCallback callback) {
        AuthenticationController controller = this.controller;
        // AUTO_CHECK forces SUCCESS and AUTO_ANY forces INCOMPLETE; in any other mode the status
        // stays as the job set it.
        switch (controller.autoStart) {
            case AUTO_CHECK:
                controller.adaptiveJob.getResult().status = AdaptiveStatus.SUCCESS;
                break;
            case AUTO_ANY:
                controller.adaptiveJob.getResult().status = AdaptiveStatus.INCOMPLETE;
                break;
        }
        Promise promise = controller.enablePromise;
        // Cleared before resolving, so a later finisher reading the same field finds null and
        // skips the resolve.
        controller.enablePromise = null;
        if (promise != null) {
            promise.resolve(controller.adaptiveJob.getResult());
        }
        synchronized (controller) {
            if (controller.resultListener != null) {
                OperationResultListener.removeInstance(controller.resultListener);
                controller.resultListener = null;
            }
        }
        // The callback receives this step whether or not a promise was pending.
        callback.onComplete(this, null);
    }

}
