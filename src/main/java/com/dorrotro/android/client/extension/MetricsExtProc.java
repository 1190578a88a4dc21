/*
 * Adds the SDK's timing report to the request once per start: start records whether the
 * "sendMetrics" setting and the request ask for the extension, and finishAsync reads the report,
 * attaches it and clears the flag. finishAsync always completes with true, whether or not anything
 * was sent.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;

/**
 * Sends the timings the SDK measured for the operation (the {@link Tabulator} report), as
 * extension "dorrotro.metrics". Runs last, so every other processor's time is in the report.
 */
public class MetricsExtProc implements IExtensionProcessor {

    public static final String EXTENSION_ID = "dorrotro.metrics";

    public final Context appContext;
    /**
     * Set by start and cleared after the one send, so a second finishAsync without a new start
     * adds nothing.
     */
    public boolean sendPending;

    public MetricsExtProc(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void start(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                      final ActivityProxy workerActivity) {
        sendPending = ExtensionConfigHelper.shouldSend(appContext, AppSDKConfig.Key.sendMetrics.name(), request, config, EXTENSION_ID);
    }

    @Override
    public void finishAsync(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                            final ICompletionCallback<Boolean> callback) {
        if (sendPending) {
            // The report is read here at finish time, not in start, so it holds timings taken up
            // to this call.
            request.addExtension(EXTENSION_ID, Tabulator.getInstance().getReport().toString(), false);
            sendPending = false;
        }
        callback.onComplete(true, null);
    }
}
