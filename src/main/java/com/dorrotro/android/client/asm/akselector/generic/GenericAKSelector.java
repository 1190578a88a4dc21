/*
 * Builds the default keystore-backed UAF authenticator kernel that getAuthenticatorKernel returns.
 * A crypto layer is first created for the given matcher, mode and AAID, and then wrapped in a
 * KsUafAuthenticatorKernel. Both objects are created through reflection on fixed constructor
 * signatures, and a failure in either step is rethrown as IllegalArgumentException carrying the
 * cause.
 */
package com.dorrotro.android.client.asm.akselector.generic;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;

import java.lang.reflect.InvocationTargetException;

/**
 * 
 * Default Android ASM implementation.
 *
 */
public class GenericAKSelector implements IAKSelector
{
	public IAuthenticatorKernel authenticatorKernel = null;

	/**
	 * Leaves authenticatorKernel null and runs no init; the biometric selector relies on this
	 * constructor implicitly and supplies its own kernel.
	 */
	public GenericAKSelector()
	{
	}
	
	@Override
	public IAuthenticatorKernel getAuthenticatorKernel()
	{
		return authenticatorKernel;
	}

	public GenericAKSelector(Context context, ProtocolType pt, IAuthenticatorDescriptor descriptor, IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaidInfo)
	{
		// Always uses keystore (KS) mode; other modes are reachable only by calling init directly.
		init(context, pt, descriptor, matcher, KSUtils.AkMode.KS, aaidInfo);
	}

	public void init(Context context, ProtocolType pt, IAuthenticatorDescriptor descriptor, IMatcher matcher, KSUtils.AkMode mode, IAuthenticatorDescriptor.AAIDInfo aaidInfo)
	{
		// Cleared first so that if either creation step throws, the field is left null rather than
		// holding an earlier kernel.
		authenticatorKernel = null;
		ICryptoLayer cryptoLayer;

		try
		{
			cryptoLayer = KsUafCryptoLayer.class.getConstructor(Context.class, IMatcher.class, KSUtils.AkMode.class, IAuthenticatorDescriptor.AAIDInfo.class)
				.newInstance(context, matcher, mode, aaidInfo);
		}
		catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e)
		{
			throw new IllegalArgumentException("Failed to create com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer", e);
		}

		try
		{
			// Unlike the crypto-layer step, this step also converts any RuntimeException into
			// IllegalArgumentException.
			authenticatorKernel = KsUafAuthenticatorKernel.class.getConstructor(ICryptoLayer.class, IAuthenticatorDescriptor.class)
				.newInstance(cryptoLayer, descriptor);
		}
		catch (RuntimeException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e)
		{
			throw new IllegalArgumentException("Failed to create com.dorrotro.android.client.asm.authenticator.KsUafAuthenticatorKernel", e);
		}
		
	}
}
