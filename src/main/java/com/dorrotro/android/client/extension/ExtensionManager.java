/*
 * Runs a fixed list of extension processors over one request. start calls each processor's start
 * in list order. finishAsync chains their asynchronous finishes, so each one begins only after the
 * previous one calls back. The final callback always reports true, and results and errors from
 * processors are discarded.
 */
package com.dorrotro.android.client.extension;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;
import java.util.List;

public class ExtensionManager {

	public final List<IExtensionProcessor> processors;

	public ExtensionManager(List<IExtensionProcessor> processors) {
		// Only null is rejected; an empty list is accepted and makes finishAsync complete
		// immediately.
		if (processors == null)
			throw new RuntimeException("Empty extension processor list.");
		this.processors = processors;
	}

	public void start(final IExtensionList request, final HashMap<IExtensionProcessor.ExtProcParamKey, String> config, final ActivityProxy workerActivity) {
		for (IExtensionProcessor p : processors)
			p.start(request, config, workerActivity);
	}

	public void finishAsync(final IExtensionList request,
	                        final HashMap<IExtensionProcessor.ExtProcParamKey, String> config,
	                        final ICompletionCallback<Boolean> callback
	) {
		finishProcessor(0, request, config, callback);
	}

	// Runs the processors' finishAsync one after another, then reports completion.
	public final void finishProcessor(final int index,
	                             final IExtensionList request,
	                             final HashMap<IExtensionProcessor.ExtProcParamKey, String> config,
	                             final ICompletionCallback<Boolean> callback
	) {
		// Example with three processors: indexes 0, 1 and 2 each wait for their callback, then
		// index 3 equals size and the caller is notified. If a processor never calls back, the
		// chain stops there and the caller's callback is never invoked.
		if (index < processors.size())
			processors.get(index)
					.finishAsync(request, config, (ignore, ignore2) -> onProcessorFinished(index, request, config, callback, ignore, ignore2));
		else {
			if (callback != null)
				callback.onComplete(true, null);
		}
	}

	public final void onProcessorFinished(final int index,
	                                 final IExtensionList request,
	                                 final HashMap<IExtensionProcessor.ExtProcParamKey, String> config,
	                                 final ICompletionCallback<Boolean> callback,
	                                 final Boolean ignore,
	                                 final Throwable throwable
	) {
		// Both the value and the error are ignored, so a failing processor does not stop the
		// chain.
		finishProcessor(index + 1, request, config, callback);
	}
}
