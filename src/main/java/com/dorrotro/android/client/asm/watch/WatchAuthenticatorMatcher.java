/*
 * Provides the matcher paired with the watch authenticator. It reports the user as enrolled and
 * accepts any user ID. authenticate, register and getMatcherDefinedParamsClassList return null,
 * and settings reports ERRORAUTH.
 */
package com.dorrotro.android.client.asm.watch;

import android.content.Context;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;

public class WatchAuthenticatorMatcher implements IMatcher {



    public WatchAuthenticatorMatcher(Context context, ProtocolType protocolNotifier)
    {

    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams mathcerInParams)
    {
    	return null;
    }

	@Override
	public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList()
	{
		return null;
	}

	/**
	 * Reports ENROLLED unconditionally, so enrollment checks pass for the watch authenticator.
	 */
	@Override
	public EnrollState isUserEnrolled()
	{
		return EnrollState.ENROLLED;
	}

	@Override
	public boolean isUserIDValid(byte[] userID)
	{
		return true;
	}

	@Override
	public MatcherOutParams register(MatcherInParams mtchInParams)
	{
		return null;
	}

	@Override
	public MatcherSettingsOutParams settings(MatcherSettingsInParams mtchInParams)
	{
		return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
	}
}
