package com.dorrotro.android.uaf.framework.service;

import android.content.Intent;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one authenticator set in SelectAuthenticatorActivity. With a single set there
 * is nothing to pick, nor in a policy check, which only reports the sets the policy allows. The
 * activity answers the chosen index, -1 for cancel, -2 when the system closed it and -3 on timeout.
 */
public class UIAuthenticatorFilter implements IAuthenticatorFilter {

    @Override
    public void processAsync(AuthenticatorFilterInParams in, ICompletionCallback<AuthenticatorFilterOutParams> callback) {
        if (in.authenticators == null || in.authenticators.size() <= 1 || in.checkPolicy) {
            callback.onComplete(new AuthenticatorFilterOutParams().setAuthenticators(in.authenticators), null);
            return;
        }
        ArrayList<List<AuthenticatorInfo>> choices = new ArrayList<>(in.authenticators);
        Intent intent = new Intent(in.context, SelectAuthenticatorActivity.class);
        intent.putExtra(SelectAuthenticatorActivity.KEY_SHOW_WHEN_LOCKED, in.showWhenLocked);
        in.activityProxy.<ArrayList<List<AuthenticatorInfo>>, Integer>startActivityForResultAsync(intent, choices, (index, error) -> {
            if (error != null) {
                callback.onComplete(null, error);
                return;
            }
            AuthenticatorFilterOutParams out = new AuthenticatorFilterOutParams();
            int chosen = index != null ? index : -2;
            if (chosen >= 0 && chosen < choices.size()) {
                List<List<AuthenticatorInfo>> picked = new ArrayList<>();
                picked.add(choices.get(chosen));
                out.setAuthenticators(picked);
            } else if (chosen == -1) {
                out.setOperationCanceled(true);
            } else if (chosen == -3) {
                out.setOperationTimeout(true);
            } else {
                out.setOperationSystemCanceled(true);
            }
            callback.onComplete(out, null);
        });
    }
}
