package com.dorrotro.android.client.utils;

import android.app.Activity;

import com.dorrotro.android.client.metrics.Tabulator;

import java.util.Map;

public interface ITransactionUI {

	@Deprecated
	default Outcome openUI(ActivityProxy activityProxy, String uuid, String url, Map<String, String> params) {
		return openUI(activityProxy.getWorkerActivity(), uuid, url, params);    // Delegates to the Activity-based variant
	}

	@Deprecated
	default Outcome openUI(Activity activity, String uuid, String url, Map<String, String> params) {
		// Implementers must override one openUI variant; otherwise openUIAsync reports
		// UnsupportedOperationException through the callback.
		throw new UnsupportedOperationException();
	}

	default void openUIAsync(final ActivityProxy activityProxy, final String uuid, final String url,
							 final Map<String, String> params,
							 final ICompletionCallback<Outcome> completionCallback) {
		final Tabulator tabulator = Tabulator.getInstance();
		// openUI blocks, so it runs on a new thread that carries the caller's Tabulator.
		new Thread(() -> openUIWithTabulator(tabulator, activityProxy, uuid, url, params, completionCallback)).start();
	}

	// For separate thread - tabulator should be set in the thread's tls.
	default void openUIWithTabulator(final Tabulator tabulator,
									 final ActivityProxy activityProxy, final String uuid, final String url,
									 final Map<String, String> params,
									 final ICompletionCallback<Outcome> completionCallback) {
		Tabulator.setInstance(tabulator);
		Outcome outcome = null;
		// Any Throwable from openUI is caught; onComplete on success is called outside the try,
		// so the callback is invoked once.
		try {
			outcome = openUI(activityProxy, uuid, url, params);
		} catch (Throwable th) {
			// Report the error to the callback.
			completionCallback.onComplete(null, th);
			return;
		}
		completionCallback.onComplete(outcome, null);
	}

}
