/*
 * For authentication only, reuses the authenticator group the user picked last time. Operations
 * other than Auth go straight to UIAuthenticatorFilter and its outcome is forwarded unchanged. For
 * Auth, the AAID set stored in the "SelectAndRemember" preferences is compared with each offered
 * group. A match on the first call on this instance completes at once with that single group.
 * Otherwise the UI filter asks the user, and saveAndComplete replaces the stored set with the
 * AAIDs of the chosen group.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectAndRemember implements IAuthenticatorFilter {
    public SharedPreferences preferences;

    /**
     * Counts Auth calls on this instance. Only the first call may reuse the stored choice, so
     * every later call shows the selection UI.
     */
    public int callCount = 0;

    @Override
    public void processAsync(AuthenticatorFilterInParams authenticatorFilterInParams, ICompletionCallback<AuthenticatorFilterOutParams> completionCallback) {

        if (!authenticatorFilterInParams.operationType.equals(OperationType.Auth)) {
            new UIAuthenticatorFilter().processAsync(authenticatorFilterInParams, (outParams, error) -> {
                forwardCompletion(completionCallback, outParams, error);
            });
            return;
        }

        callCount++;

        String preferencesKey = "SelectAndRemember";
        preferences = authenticatorFilterInParams.context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        final List<List<AuthenticatorInfo>> authenticatorsList = authenticatorFilterInParams.authenticators;
        // With nothing stored, the empty default set can only match an empty group.
        final Set<String> recognizedAaids = preferences.getStringSet("aaid", new HashSet<String>());
        ArrayList<List<AuthenticatorInfo>> authenticator = null;

        for (List<AuthenticatorInfo> authenticatorInfos : authenticatorsList) {
            boolean found = false;

            // A group matches only when its AAIDs equal the stored set. The size check also
            // rejects groups with repeated AAIDs: stored {A, B} against a group A, A, B compares 3
            // with 2 and fails.
            if (authenticatorInfos.size() == recognizedAaids.size()){
                Set<String> scanAaidSet = new HashSet<>();
                for(AuthenticatorInfo info: authenticatorInfos){
                    scanAaidSet.add(info.aaid);
                }
                if (recognizedAaids.equals(scanAaidSet)) {
                    found = true;
                }
            }

            if (found) {
                authenticator = new ArrayList<>();
                authenticator.add(authenticatorInfos);
                break;
            }
        }

        if (authenticator != null && callCount == 1) {
            completionCallback.onComplete(new AuthenticatorFilterOutParams().setAuthenticators(authenticator), null);
        } else{
            // the categories do not match or this is not the first call,
            //  so call User Filter
            new UIAuthenticatorFilter().processAsync(authenticatorFilterInParams, (outParams, error) -> {
                saveAndComplete(completionCallback, outParams, error);
            });
        }
    }

    /**
     * Relies on preferences having been assigned by the Auth path of processAsync. Only the first
     * group of the result is remembered. clear() removes any other keys before the new set is
     * written, and apply() writes the change in the background.
     */
    public final void saveAndComplete(ICompletionCallback<AuthenticatorFilterOutParams> completionCallback, AuthenticatorFilterOutParams outParams, Throwable error) {
        if (error != null){
            completionCallback.onComplete(null, error);
        } else{
            List<AuthenticatorInfo> selectedAuthenticators = outParams.mAuthenticators.get(0);
            Set<String> chosenCategories = new HashSet<>();
            for(AuthenticatorInfo info: selectedAuthenticators){
                chosenCategories.add(info.aaid);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.putStringSet("aaid",chosenCategories);
            editor.apply();

            completionCallback.onComplete(outParams, null);
        }
    }

    public static void forwardCompletion(ICompletionCallback<AuthenticatorFilterOutParams> callback, AuthenticatorFilterOutParams outParams, Throwable error) {
        if (error != null) {
            callback.onComplete(null, error);
        } else {
            callback.onComplete(outParams, null);
        }
    }
}
