/*
 * Both result methods are synchronized and share the finished flag, so only the first success,
 * failure or cancel reaches the app and any later result is dropped. Each constructor fills one
 * callback field and leaves the other null. Every forward checks the extended field first and uses
 * the plain one only when that is null.
 */
package com.qualevik.fido.client.sdk.common;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/**
 * Gives a registration one callback whichever form the app passed. With the plain form the
 * SDK's own UI chooses, so the extended requests are answered as not available. After
 * {@link #cancel()} the app hears USER_CANCELLED once and no later result.
 */
public class RegistrationCallbackAdapter implements IUafRegistrationExCallback {

	private final IUafRegistrationCallback callback;
	private final IUafRegistrationExCallback extendedCallback;
	/**
	 * Set by whichever result method runs first. It is read and written only under this object's
	 * lock.
	 */
	private boolean finished;

	public RegistrationCallbackAdapter(IUafRegistrationExCallback callback) {
		this.callback = null;
		this.extendedCallback = callback;
	}

	public RegistrationCallbackAdapter(IUafRegistrationCallback callback) {
		this.callback = callback;
		this.extendedCallback = null;
	}

	@Override
	public synchronized void onUafRegistrationComplete(String uafResponse) {
		if (finished) {
			return;
		}
		// The flag is set before the app is called. If the app's handler reports another result on
		// the same thread, the reentrant lock lets that call in, and the flag makes it return at
		// once.
		finished = true;
		if (extendedCallback != null) {
			extendedCallback.onUafRegistrationComplete(uafResponse);
		} else {
			callback.onUafRegistrationComplete(uafResponse);
		}
	}

	@Override
	public synchronized void onUafRegistrationFailed(Error error) {
		if (finished) {
			return;
		}
		finished = true;
		if (extendedCallback != null) {
			extendedCallback.onUafRegistrationFailed(error);
		} else {
			callback.onUafRegistrationFailed(error);
		}
	}

	@Override
	public void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback chooseCallback) {
		if (extendedCallback != null) {
			extendedCallback.chooseAuthenticator(authenticatorsGroup, chooseCallback);
		} else {
			// With the plain form, the request is refused at once on the calling thread, through
			// the callback the caller passed in.
			chooseCallback.onChooseAuthenticatorFailed("The app does not choose authenticators.");
		}
	}

	@Override
	public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
		// With the plain form, the paged UI authenticators are dropped and nothing is reported.
		if (extendedCallback != null) {
			extendedCallback.onPagedUIAuthenticatorsReady(pagedUIAuthenticators);
		}
	}

	@Override
	public void onServerData(String data, IServerDataAuthenticateCallback serverCallback) {
		if (extendedCallback != null) {
			extendedCallback.onServerData(data, serverCallback);
		} else {
			// The plain form cannot relay server data, so the registration ends with
			// UNEXPECTED_ERROR and serverCallback is never called. If a result was already
			// delivered, this does nothing.
			onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
		}
	}

	/** The user closed the authenticator UI. */
	public void cancel() {
		// This goes through the same finished guard. After a result has been delivered, cancel has
		// no effect; otherwise it ends the registration and any later result is dropped.
		onUafRegistrationFailed(Error.USER_CANCELLED);
	}
}
