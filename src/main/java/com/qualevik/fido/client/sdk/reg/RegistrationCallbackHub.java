/*
 * Singleton that hands registration results to the external callback through an Android Handler,
 * so the callback runs on the Looper of the thread that last called setCallback. Notifications
 * sent before any callback is set are dropped.
 */
package com.qualevik.fido.client.sdk.reg;

import android.os.Handler;
import android.os.Message;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IExternalUafRegistrationCallback;

public class RegistrationCallbackHub {

	private static RegistrationCallbackHub INSTANCE = new RegistrationCallbackHub();
	private Handler handler;

	public static RegistrationCallbackHub getInstance() {

		return INSTANCE;
	}

	public void setCallback(IExternalUafRegistrationCallback callback) {
		// The one-argument Handler constructor binds to the calling thread's Looper and throws if
		// that thread has none; a new callback replaces the handler, while messages already queued
		// stay with the old one.
		handler =
			new Handler(new MessageCallback(callback));
	}

	public void notifyRegistrationComplete(String registrationResponse) {
		if (handler != null) {
			Message message =
				handler.obtainMessage(0,
					registrationResponse);
			message.sendToTarget();
		}
	}

	public void notifyRegistrationFailed(Error error) {
		if (handler != null) {
			Message message = handler.obtainMessage(1, error);
			message.sendToTarget();
		}
	}

	class MessageCallback implements Handler.Callback {

		IExternalUafRegistrationCallback callback;

		public MessageCallback(IExternalUafRegistrationCallback callback) {

			this.callback = callback;
		}

		@Override
		public boolean handleMessage(Message msg) {

			// Code 0 carries the response string and code 1 carries the Error, matching the two
			// notify methods.
			switch (msg.what) {
				case 0:
					this.callback.onUafRegistrationComplete((String) msg.obj);
					return true;
				case 1:
					this.callback.onUafRegistrationFailed((Error) msg.obj);
					return true;
				default:
					return false;
			}
		}
	}

	private RegistrationCallbackHub() {
	}
}
