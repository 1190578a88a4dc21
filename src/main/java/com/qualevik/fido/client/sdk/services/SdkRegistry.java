/*
 * Builds one ExtensionRegisterer when the class loads and hands it out as the SDK's
 * ExtensionProcessor. The private constructor fills three lists (synchronous input providers,
 * asynchronous request handlers and status providers), passes them to the registerer, and attaches
 * the shared ExtensionManager from ServiceLocator. Every call to getRegistry returns that same
 * object, so the handler set is fixed for the life of the process.
 */
package com.qualevik.fido.client.sdk.services;

import com.qualevik.fido.client.sdk.ados.AdosDekHandler;
import com.qualevik.fido.client.sdk.providers.ClientDataProvider;
import com.qualevik.fido.client.sdk.providers.RequestDataProvider;
import com.qualevik.fido.client.sdk.state.AuthenticatorStatusProvider;
import com.qualevik.fido.client.sdk.state.ForceUnlockProcessor;
import com.qualevik.fido.client.sdk.state.ReenrolExtensionHandler;
import com.qualevik.fido.client.sdk.state.ReenrolProcessor;
import com.qualevik.fido.client.sdk.state.StatusProvider;
import com.qualevik.fido.client.sdk.state.UnlockExtensionHandler;

import java.util.ArrayList;
import java.util.List;

public class SdkRegistry {

	// Start with a default set of extension handlers.
	private static SdkRegistry registry = new SdkRegistry();
	
	// Current extension handler.
	private ExtensionProcessor instance;
	
	/** Configure the extension handler processors. */
	private SdkRegistry(){

		ExtensionRegisterer registerer = new ExtensionRegisterer();
		
		List<ExtensionProvider> inputProviders = new ArrayList<ExtensionProvider>();
		inputProviders.add(new AdosDekHandler());
		inputProviders.add(new RequestDataProvider());
		inputProviders.add(new ClientDataProvider());
		inputProviders.add(new LocationExtensionProvider());
		inputProviders.add(new HealthCheckExtensionProvider());
        inputProviders.add(new EnvCheckProvider());
		UnlockExtensionHandler unlockHandler = new UnlockExtensionHandler();
		// This handler is set to force unlock before it is added, so the registered instance
		// always carries that setting.
		unlockHandler.setForceUnlock(true);
		inputProviders.add(unlockHandler);
		inputProviders.add(new ReenrolExtensionHandler());
		inputProviders.add(new DeviceInfoExtension());
		inputProviders.add(new AdditionalDataProvider());
		inputProviders.add(new MetadataExtension());
        inputProviders.add(new VersionInfoProvider());

		List<AsyncRequestHandler> asyncHandlers = new ArrayList<AsyncRequestHandler>();
		asyncHandlers.add(new DeregistrationHandler());
		// SafetyNetAttester, like EnvCheckProvider, reads ServiceLocator's manager in a field
		// initialiser, so constructing it here initialises ServiceLocator if that has not already
		// happened.
		asyncHandlers.add(new SafetyNetAttester());

		List<StatusProvider> statusHandlers = new ArrayList<StatusProvider>();		
		statusHandlers.add(new ReenrolProcessor());
		statusHandlers.add(new ForceUnlockProcessor());
		statusHandlers.add(new AuthenticatorStatusProvider());
		
		registerer.setInputProviders(inputProviders);
		registerer.setStatusProviders(statusHandlers);
		registerer.setAsyncHandlers(asyncHandlers);
		// The registerer receives the very manager instance that the handlers fetch through
		// ServiceLocator.getService, so settings reset by ServiceLocator.initialize are seen by
		// both.
		registerer.setExtensionManager(ServiceLocator.getService());
				
		this.instance = registerer;
	}
	
	/** Return the registry for use by the SDK. */
	public static ExtensionProcessor getRegistry(){
		return registry.instance;
	}
}
