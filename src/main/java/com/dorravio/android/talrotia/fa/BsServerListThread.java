/*
 * Runs the server-list request for the given username off the UI thread and passes the result back
 * to FAActivity through its handler. A successful request is what allows the device-bind step to
 * start.
 */
package com.dorravio.android.talrotia.fa;

import kotlin.Unit;

import app.serverconfig.ServerConfig;

public class BsServerListThread extends Thread {
    private final FAActivity activity;
    private final String username;

    public BsServerListThread(FAActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void run() {
        // Only success posts message 0 to the handler. A failure ends on StepError instead, so
        // DeviceBindHandler does not run.
        ServerConfig.requestBsMobileServerList(activity, username, success -> {
            if (success) {
                activity.handler.sendEmptyMessage(0);
            } else {
                activity.handler.post(() -> activity.showStep(FAActivity.Step.StepError, null));
            }
            return Unit.INSTANCE;
        }, error -> {
            // post queues showStep onto the handler's main looper, where the views it changes
            // live.
            activity.handler.post(() -> activity.showStep(FAActivity.Step.StepError, null));
            return Unit.INSTANCE;
        });
    }
}
