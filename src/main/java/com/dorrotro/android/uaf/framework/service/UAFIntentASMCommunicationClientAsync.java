/*
 * Sends UAF ASM requests to ASM activities in installed apps through Android intents.
 * getServiceModuleList finds activities that handle the UAF ASM MIME type, optionally limited to
 * preloaded apps, and keeps only those with the expected activity class as "package,class"
 * entries. sendRequest takes one such entry, wraps the request in an intent for
 * AsmIntentHelperActivity and starts it for a result through the caller's ActivityProxy. The
 * result is then passed to the response callback.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garletra.android.framework.service.Mfac;
import com.garletra.android.framework.tm.AsmIntentHelperActivity;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Communication Client for sending a request to remote ASM over Intent
 */
public class UAFIntentASMCommunicationClientAsync implements ICommunicationClient {

    @Override
    public String[] getServiceModuleList(String serviceName) {
        ArrayList<String> list = new ArrayList<>();

        Context context = Mfac.Instance().getContext().getApplicationContext();
        AppFinder appFinder = new AppFinder(context, "application/fido.uaf_asm+json");

        List<ResolveInfo> resolveInfoList = appFinder.getIntentApps();

        // When usePreloadedOnly is set, AppFinder.removeUserApps trims the list before the class
        // check.
        if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean()) {
            appFinder.removeUserApps(resolveInfoList);
        }

        for (ResolveInfo info : resolveInfoList) {
            // Only this activity class is accepted, whatever package provides it.
            if ("com.dorrotro.android.client.asm.core.uaf.AsmActivity".equals(info.activityInfo.name)) {
                // Entry format is "package,class", which sendRequest splits back into a
                // ComponentName.
                list.add(info.activityInfo.applicationInfo.packageName + "," + info.activityInfo.name);
            }
        }

        Logger.i("UAFIntentASMCommunicationClientAsync", "UAF Intent ASM list: " + list);

        return list.toArray(new String[0]);
    }

    public void waitForResponse(long requestId) {

    }

    public void removeRequest(long requestId) {

    }

    public void postRequest(String actionName, String actionParams, Object context) {

    }

    @Override
    public long sendRequest(String asmService, String channel, Object obj, ICommunicationClientResponse response) {
        ASMCommunicationClientRequest request = (ASMCommunicationClientRequest) obj;

        // Starting another activity for a result needs an activity, so a proxy without one is
        // rejected before anything is sent.
        if (!request.activityProxy.hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for Calling remote ASM via Intent");
        }

        final Intent asmRequestIntent = new Intent(request.activityProxy.getApplicationContext(), AsmIntentHelperActivity.class);
        // asmService must contain a comma. For "p,c", arr[0] is the package and arr[1] the class.
        String[] arr = asmService.split(",");
        asmRequestIntent.putExtra("COMPONENT_NAME", new ComponentName(arr[0], arr[1]));
        asmRequestIntent.putExtra("IN_PARAM", request.sRequest);

        // The intent class is set first, and the helper activity is started only in that call's
        // callback.
        request.activityProxy.setIntentClassAsync(asmRequestIntent, AsmIntentHelperActivity.class, (result, error) -> {
            startAsmActivity(request, asmRequestIntent, response, result, error);
        });
        // The returned request id is always 0; the answer arrives only through response.
        return 0;
    }


    public static void startAsmActivity(ASMCommunicationClientRequest request, final Intent asmRequestIntent,
                                        final ICommunicationClientResponse response,
                                        final Intent thisShouldNotBeNull, final Throwable error) {
        request.activityProxy.startActivityForResultAsync(asmRequestIntent, null, (result, error1) -> {
            forwardResponse(response, result, error1);
        });
    }

    private static void forwardResponse(ICommunicationClientResponse response, Object result, Throwable error) {
        // The ASM result is passed as the second argument, and the first is null.
        response.onResponse(null, result);
    }
}
