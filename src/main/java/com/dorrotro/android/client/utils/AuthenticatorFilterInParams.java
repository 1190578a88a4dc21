package com.dorrotro.android.client.utils;

import android.content.Context;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.List;

/**
 * What an authenticator filter gets: the alternative authenticator sets still in the running
 * (each set is what one policy entry accepts), the AAIDs the policy disallows, and the operation
 * and caller it runs for.
 */
public class AuthenticatorFilterInParams {
    public List<List<AuthenticatorInfo>> authenticators;
    public List<String> disallowedAAIDs;
    public Context context;
    public ActivityProxy activityProxy;
    public IAuthenticatorFilter.OperationType operationType;
    public boolean showWhenLocked;
    public boolean checkPolicy;
}
