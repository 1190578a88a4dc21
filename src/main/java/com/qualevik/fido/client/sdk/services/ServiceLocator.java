/*
 * Holds one process-wide DefaultExtensionManager created at class load. getService returns it, and
 * initialize resets it, then loads the SDK context parameters and then the given extensions, in
 * that order.
 */
package com.qualevik.fido.client.sdk.services;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.model.Extension;

public class ServiceLocator {
	
	private ExtensionManager service;

	// Singleton
	private static ServiceLocator instance = new ServiceLocator();
	
	private ServiceLocator(){
		this.service = new DefaultExtensionManager();
	}
	
	
	public static ExtensionManager getService(){
		return instance.service;
	}
	
	public static void initialize(Extension[] authenticationExtensions){
		getService().reset();
		getService().setBundle(SdkContext.getInstance().getParameters());
		getService().setExtensions(authenticationExtensions);
	}

}
