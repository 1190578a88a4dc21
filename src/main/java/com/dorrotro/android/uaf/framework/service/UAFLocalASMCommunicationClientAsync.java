/*
 * Sends UAF ASM requests to the ASM embedded in this app instead of going through intents.
 * getServiceModuleList gets the binder by reflectively calling UafLocalAsmAgent's static
 * instance(Context) and stores it in binderRef. sendRequest passes each request to that binder's
 * ASM API and relays the string result to the response callback. getServiceModuleList must
 * therefore run before sendRequest.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;

import com.garletra.android.framework.service.Mfac;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.IUafAsmBinder;
import com.dorrotro.android.client.asm.api.uaf.UafLocalAsmAgent;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

public class UAFLocalASMCommunicationClientAsync implements ICommunicationClient {
    /**
     * Written by getServiceModuleList and read by sendRequest. The AtomicReference makes the
     * stored binder visible across threads.
     */
    public final AtomicReference<IUafAsmBinder> binderRef = new AtomicReference<>();

    @Override
    public String[] getServiceModuleList(String serviceName) {
        try {
            final Class<IUafAsmBinder> clazz = (Class<IUafAsmBinder>) UafLocalAsmAgent.class.asSubclass(IUafAsmBinder.class);
            final Method instanceMethod = clazz.getMethod("instance", Context.class);

            // instance is invoked with a null receiver, so it must be static, and it receives the
            // application context.
            binderRef.set((IUafAsmBinder) instanceMethod.invoke(null, Mfac.Instance().getContext().getApplicationContext()));
            // Uses the same "package,class" shape as the intent-based client.
            String package_name = binderRef.get().getComponentName().getPackageName() + "," + binderRef.get().getComponentName().getClassName();
            Logger.i("UAFLocalASMCommunicationClientAsync", "UAF Embedded ASM: " + package_name);
            return new String[]{package_name};
        } catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.i("UAFLocalASMCommunicationClientAsync", "msg", e);
        }
        return new String[0];
    }

    public void waitForResponse(long requestId) {

    }

    public void removeRequest(long requestId) {

    }

    public void postRequest(String actionName, String actionParams, Object context) {

    }

    @Override
    public long sendRequest(String asmService, String channel, Object obj, ICommunicationClientResponse response) {

        // Captured on the calling thread so the callback can reinstall the same Tabulator before
        // the response is handled.
        final Tabulator tabulator = Tabulator.getInstance();
        try {
            ASMCommunicationClientRequest request = (ASMCommunicationClientRequest) obj;
            // The caller's package name is passed along with the request string and the activity
            // proxy.
            binderRef.get().getAsmApi().processAsync(request.sRequest, request.activityProxy, request.activityProxy.getApplicationContext().getPackageName(), (result, error) -> {
                forwardLocalResponse(tabulator, response, result, error);
            });

        } catch (AsmException e) {
            Logger.e("UAFLocalASMCommunicationClientAsync", "Error while sending request", e);
        }

        return 0;
    }

    public static void forwardLocalResponse(Tabulator tabulator, ICommunicationClientResponse response, String result, Throwable error) {
        Tabulator.setInstance(tabulator);
        response.onResponse(null, result);
    }
}
