/*
 * Sends UAF request intents to a separate client app through an ActivityProxy.
 * getServiceModuleList looks up apps that handle the UAF client MIME type, optionally drops
 * user-installed ones, and keeps only one fixed package name. sendRequest needs the proxy to hold
 * an Activity. It asks the proxy to target IntentHelperActivity, then launches the request from
 * that callback and passes the response to the caller's callback. Request ids are always 0, and
 * postRequest, waitForResponse and removeRequest do nothing.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class UafIntentCommClientAsync implements ICommunicationClient {
    public final ActivityProxy proxy;
    public final Context context;

    public UafIntentCommClientAsync(Context context, ActivityProxy proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public String[] getServiceModuleList(String moduleInfo) {
        Logger.i("UafIntentCommClientAsync", "getServiceModuleList() called.");
        AppFinder appFinder = new AppFinder(context, "application/fido.uaf_client+json");
        List<ResolveInfo> agents = appFinder.getIntentApps();
        // With usePreloadedOnly set, only preinstalled handlers stay in the list.
        if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean()) {
            appFinder.removeUserApps(agents);
        }

        List<String> serviceList = new ArrayList<>();
        // Each matching ResolveInfo adds an entry, so a package with two handling activities
        // appears twice; no match gives an empty array.
        for (ResolveInfo agent : agents) {
            if (agent.activityInfo.applicationInfo.packageName.equals("com.dorrotro.android.mfac.service")) {
                serviceList.add(agent.activityInfo.applicationInfo.packageName);
            }
        }
        return serviceList.toArray(new String[0]);
    }

    public void postRequest(String request, String moduleInfo, Object callbackObj) {
        //no supports
    }

    @Override
    public long sendRequest(final String msgType, String receiverInfo, Object msgObj, final ICommunicationClientResponse callback) {
        // Checked before the cast or any proxy call, so a proxy without an Activity fails fast.
        if (!proxy.hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for calling remote client with intent");
        }
        // msgObj must be an Intent; anything else throws ClassCastException here.
        final Intent intent = (Intent) msgObj;
        // Returns before the request starts; the launch happens only when setIntentClassAsync
        // calls back.
        proxy.setIntentClassAsync(intent, IntentHelperActivity.class, (helperIntent, error) -> startIntentActivity(intent, callback, helperIntent, error));
        //No reqId
        return 0;
    }

    public final void startIntentActivity(Intent intent, final ICommunicationClientResponse callback, Intent helperIntent, Throwable error) {
        proxy.startActivityForResultAsync(intent, null, (response, throwable) ->
                deliverResponse(callback, response, throwable)
        );
    }

    public static void deliverResponse(ICommunicationClientResponse callback, Object response, Throwable error) {
        // Passes the proxy's response object unchanged, with null as the first argument.
        callback.onResponse(null, response);
    }

    public void waitForResponse(long requestId) {
//no supports
    }

    public void removeRequest(long requestId) {
//no supports
    }
}
