/*
 * Opens the authenticator-choice screen in two asynchronous steps. First the proxy builds an
 * intent for SelectAuthenticatorActivity. Then the static callback adds the show-when-locked flag
 * and starts that activity for a result, handing it the authenticator combinations. The screen's
 * Integer result, or an error, reaches the caller's completion callback, and the operation type is
 * not used.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Intent;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.List;

/**
 * Shows a Selection UI to present the user with a choice of authenticators and returns the UI result
 * to the caller.
 */
public class DefaultAsmSelectionUI extends AsmSelectionUI
{
    @Override
    public void openUIAsync(ActivityProxy activityProxy, List<List<AuthenticatorInfo>> combinations,
                                 OperationType operationType, boolean showWhenLocked,
                                 ICompletionCallback<Integer> completionCallback)
    {
        // The lambda captures the caller's arguments so that launchSelectionActivity can run once
        // the intent exists.
        activityProxy.createIntentAsync(SelectAuthenticatorActivity.class,
                        (Intent intent, Throwable exception) ->
                        DefaultAsmSelectionUI.launchSelectionActivity(completionCallback, showWhenLocked, activityProxy,
                        combinations, intent, exception));
    }

    public static void launchSelectionActivity(ICompletionCallback completionCallback,
                                                    boolean showWhenLocked,
                                                    ActivityProxy activityProxy,
                                                    List combinations,
                                                    Intent intent,
                                                    Throwable exception)
    {
        // If building the intent failed, the error goes straight to the caller with a null result
        // and no activity is started.
        if (exception != null) {
            completionCallback.onComplete(null, exception);
            return;
        }
        // The flag must be set before the intent is handed to the proxy on the next line.
        intent.putExtra("KEY_SHOW_WHEN_LOCKED", showWhenLocked);
        activityProxy.startActivityForResultAsync(intent, combinations, completionCallback);
    }
}
