/*
 * Implements the matcher for the silent authenticator: every registration and authentication
 * succeeds at once, with no prompt shown. Each returns a user verification token built from the
 * request's AAID and final challenge. Enrollment is reported as unavailable, any user ID is
 * accepted, and settings calls always succeed.
 */
package com.dorrotro.android.client.asm.silent;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.UVTHelper;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.ArrayList;

/**
 * The current Matcher provides dummy implementation for the matcher API.
 * 
 */
public class MyMatcher implements IMatcher
{
	public MyMatcher(Context context, ProtocolType protocolNotifier)
	{

	}

	/**
	 * Declares the parameter classes this matcher exchanges: the UVT-specific in and out params,
	 * plus the base settings params.
	 */
	@Override
	public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList()
	{
		return new MatcherDefinedParamsClassList(
				UVTMatcherInParams.class,
				UVTMatcherOutParams.class,
				MatcherSettingsInParams.class,
				MatcherSettingsOutParams.class);
	}

	@Override
	public EnrollState isUserEnrolled()
	{
		return EnrollState.UNAVAILABLE;
	}

	/**
	 * Returns true for any input, null included, since the argument is never read.
	 */
	@Override
	public boolean isUserIDValid(byte[] userID)
	{
		return true;
	}

	/**
	 * Calls the callback synchronously, before returning, with a null error. registerAsync follows
	 * the same steps, so a token is produced for both operations.
	 */
	@Override
	public void authenticateAsync(MatcherInParams matcherInParams,
			ICompletionCallback<MatcherOutParams> callback)
	{
		UVTHelper uvtHelper = new UVTHelper(matcherInParams.getAAID(), matcherInParams.getFinalChallenge());
		MatcherOutParams matcherOutParams = new UVTMatcherOutParams(
				RESULT.SUCCESS, 
				null,
				new ArrayList<>(), 
				uvtHelper.createUVT());
		callback.onComplete(matcherOutParams, null);
	}

	@Override
	public void registerAsync(MatcherInParams matcherInParams,
			ICompletionCallback<MatcherOutParams> callback)
	{
		UVTHelper uvtHelper = new UVTHelper(matcherInParams.getAAID(), matcherInParams.getFinalChallenge());
		MatcherOutParams matcherOutParams = new UVTMatcherOutParams(
				RESULT.SUCCESS, 
				null,
				new ArrayList<>(), 
				uvtHelper.createUVT());
		callback.onComplete(matcherOutParams, null);
	}

	@Override
	public MatcherSettingsOutParams settings(MatcherSettingsInParams mtchInParams)
	{
		return new MatcherSettingsOutParams(RESULT.SUCCESS);
	}
}
