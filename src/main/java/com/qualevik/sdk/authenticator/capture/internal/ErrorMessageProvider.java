/*
 * Contract for turning a numeric error code into display text, using a Context.
 */
package com.qualevik.sdk.authenticator.capture.internal;

import android.content.Context;

public interface ErrorMessageProvider {
	
	String getMessage(Context context, int errorCode);

}
