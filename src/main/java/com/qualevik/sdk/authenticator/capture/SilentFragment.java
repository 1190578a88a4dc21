/*
 * Capture fragment that asks the user for nothing: start at once completes capture and registers
 * keys, with or without a visible view.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.R;

public class SilentFragment extends CaptureFragment {

	private Delay fragmentFinishDelay = Delay.DEFAULT;
	
	/**
	 * When the ui extension is true, the configured finish delay is used; otherwise capture
	 * completes with zero delay.
	 */
	protected void completeAuthentication() {
		if (getBooleanExtension("ui", false)) {
			completeCaptureAndRegisterKeys(getFragmentFinishDelay());
		}
		else {
			completeCaptureAndRegisterKeys(0);
		}
	}

	public Delay getFragmentFinishDelay() {
		return fragmentFinishDelay;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A layout is inflated only when ui is requested or the fragment is managed; otherwise no
		// view is returned.
		if (getBooleanExtension("ui", false) || isManaged()) {
			return inflater.inflate(R.layout.daon_silent, container, false);
		}
		return null;
	}

	public void setFragmentFinishDelay(Delay fragmentFinishDelay) {
		this.fragmentFinishDelay = fragmentFinishDelay;
	}
	
	@Override
	public void start() {
		completeAuthentication();
	}

}
