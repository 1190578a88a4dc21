/*
 * Builds the authenticator kernel for the watch authenticator and keeps it told whether a nearby
 * watch is reachable. The constructor wraps the matcher and AAID in a KS-mode crypto layer inside
 * a UafKernelBridge, then asks WatchConnector for a nearby node. The reply sets the kernel's
 * watch-connected flag.
 */
package com.dorrotro.android.client.asm.watch;

import app.watch.WatchConnector;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;

import app.uaf.UafKernelBridge;

public class WatchAKSelector implements IAKSelector
{
	public final UafKernelBridge kernel;

	public WatchAKSelector(Context appContext, ProtocolType protocol,
						   IAuthenticatorDescriptor authenticatorDescriptor, IMatcher matcher,
						   IAuthenticatorDescriptor.AAIDInfo aaid)
	{
		// The lookup callback below dereferences kernel, so kernel must exist before that request
		// is made.
		this.kernel = new UafKernelBridge(appContext, new KsUafCryptoLayer(appContext, matcher, KSUtils.AkMode.KS, aaid), authenticatorDescriptor);

		WatchConnector.getInstance(appContext).getNearbyNodeAsync(this::updateWatchConnection);

	}

	@Override
	public IAuthenticatorKernel getAuthenticatorKernel()
	{
		return this.kernel;
	}


	/**
	 * Ignores watchId: any non-null error marks the watch as disconnected, and a null error marks
	 * it as connected.
	 */
	public final void updateWatchConnection(String watchId, Throwable err) {
		this.kernel.setWatchConnected(err == null);
	}
}
