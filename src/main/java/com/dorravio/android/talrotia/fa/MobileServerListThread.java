package com.dorravio.android.talrotia.fa;

import app.serverconfig.ServerConfig;

import me.u_2;

/**
 * Loads the server list for the client code off the main thread. Only a successful load signals
 * BindHandler to start the bind; a failed load ends on StepError.
 */
class MobileServerListThread extends Thread {
    final FAActivity activity;
    final String username;

    MobileServerListThread(FAActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void run() {

        ServerConfig.requestBsMobileServerList(activity, username, success -> {

            if(success)
                FAActivity.getHandler(activity).sendEmptyMessage(0);
            else
                FAActivity.getHandler(activity).post(() -> activity.showStep(FAActivity.Step.StepError, null));

            return u_2.a;

        }, error -> {
            FAActivity.getHandler(activity).post(() -> activity.showStep(FAActivity.Step.StepError, null));
            return u_2.a;
        });

    }
}
