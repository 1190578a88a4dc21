/*
 * Runs UAF requests inside this process by creating UafIntentProcessor through reflection and
 * calling its processIntentAsync. sendRequest captures the current Tabulator and builds a
 * completion that routes to handleUafResponse. That method restores the Tabulator and parses the
 * response intent with UafIntentParser. Reflection failures are logged and answered right away
 * with the parse of a null intent. Every other ICommunicationClient method does nothing, and
 * getServiceModuleList returns null.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;

import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.framework.service.UafIntentProcessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UafLocalCommClientAsync implements ICommunicationClient {
    public final Context context;
    public final ActivityProxy proxy;

    public UafLocalCommClientAsync(Context context, ActivityProxy proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public String[] getServiceModuleList(String moduleInfo) {
        //no supports
        return null;
    }

    public void postRequest(String request, String moduleInfo, Object callbackObj) {
//no supports
    }

    @Override
    public long sendRequest(final String msgType, String receiverInfo, Object msgObj, final ICommunicationClientResponse callback) {
        // Taken before the asynchronous call so the completion carries this same instance into
        // handleUafResponse.
        final Tabulator tabulator = Tabulator.getInstance();
        Intent intent = (Intent) msgObj;
        ICompletionCallback<Intent> completion = (r, e) ->
            handleUafResponse(tabulator, callback, r, e);
        try {
            // never taken; keeps ClassNotFoundException in the catch list below
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Needs an accessible no-argument constructor; otherwise InstantiationException or
            // IllegalAccessException goes to the catches below.
            Object serviceObj = UafIntentProcessor.class.newInstance();
            //noinspection JavaReflectionMemberAccess
            Method processIntent = UafIntentProcessor.class.getMethod("processIntentAsync", Intent.class, Context.class, ActivityProxy.class, boolean.class, ICompletionCallback.class);
            // Example: null extras give true; extras holding the key "remote" give false whatever
            // its value.
            boolean isLocal = intent.getExtras() == null || !intent.getExtras().containsKey("remote");
            // An exception thrown synchronously inside processIntentAsync arrives wrapped in
            // InvocationTargetException.
            processIntent.invoke(serviceObj, intent, context, proxy, isLocal, completion);
            return 0;
        } catch (InvocationTargetException e) {
            Logger.e("UafLocalCommClientAsync", "Failed to receive Uaf response from service", e);
            // Each failure branch reports the same way: the callback gets the parse of a null
            // intent on the calling thread.
            callback.onResponse(null, UafIntentParser.parseUafResponseIntent(null));
        } catch (ClassNotFoundException e) {
            Logger.e("UafLocalCommClientAsync", "Failed to receive Uaf response from service", e);
            callback.onResponse(null, UafIntentParser.parseUafResponseIntent(null));
        } catch (IllegalAccessException e) {
            Logger.e("UafLocalCommClientAsync", "Failed to receive Uaf response from service", e);
            callback.onResponse(null, UafIntentParser.parseUafResponseIntent(null));
        } catch (InstantiationException e) {
            Logger.e("UafLocalCommClientAsync", "Failed to receive Uaf response from service", e);
            callback.onResponse(null, UafIntentParser.parseUafResponseIntent(null));
        } catch (NoSuchMethodException e) {
            Logger.e("UafLocalCommClientAsync", "Failed to receive Uaf response from service", e);
            callback.onResponse(null, UafIntentParser.parseUafResponseIntent(null));
        }
        //No reqId
        return 0;
    }

    /**
     * The throwable is only logged; the callback always gets the parsed intent, so a null intent
     * gives the same answer as the reflection failures.
     */
    public static void handleUafResponse(Tabulator tabulator, ICommunicationClientResponse callback, Intent o, Throwable throwable) {
        // Restore the tabulator captured when the request was sent
        Tabulator.setInstance(tabulator);

        if (throwable != null) {
            Logger.e("UafLocalCommClientAsync", "Failed to receive Uaf response from service", throwable);
        }
        callback.onResponse(null, UafIntentParser.parseUafResponseIntent(o));
    }


    public void waitForResponse(long requestId) {
//no supports
    }

    public void removeRequest(long requestId) {
//no supports
    }
}
