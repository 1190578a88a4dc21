/*
 * Launches an external UAF client activity for a request intent and reports the result as an
 * Outcome. init stores the context and target package, and it must run before processUAFMessage,
 * which reads both. processUAFMessage picks a component: an explicit one carried in the intent, or
 * else the first activity resolved in the stored package. It then hands off to
 * startClientActivity, where a failed launch clears the stored package.
 */
package com.dorrotro.android.uaf.framework.agent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;
import java.util.Random;

public class UafAppSdkIntent {
    public String packageName = null;
    public Context context = null;

    public static UafAppSdkIntent singleton;

    /**
     * Lazily creates one shared instance, so the stored context and package persist across all
     * callers.
     */
    public static UafAppSdkIntent instance() {
        if (singleton == null) {
            singleton = new UafAppSdkIntent();
        }
        return singleton;
    }

    public final Outcome startClientActivity(Activity activity, Intent sendIntent) {
        Random rand = new Random();
        // nextInt(Short.MAX_VALUE) yields 0 to 32766, so the code lies in 1 to 32767 and is always
        // positive, which startActivityForResult needs for a result to be returned.
        int requestCode = rand.nextInt(Short.MAX_VALUE) + 1;
        Logger.i("UafAppSdkIntent", "startUAFClientActivity with requestCode " + requestCode);

        sendIntent.setAction("org.fidoalliance.intent.FIDO_OPERATION");
        sendIntent.setType("application/fido.uaf_client+json");

        try {
            activity.startActivityForResult(sendIntent, requestCode);
            return Outcome.SUCCESS;
        } catch (ActivityNotFoundException e) {
            Logger.w("UafAppSdkIntent", "Uaf client activity not found", e);
            // With the package cleared, the next processUAFMessage call without an explicit
            // component returns NOT_INSTALLED until init runs again.
            packageName = null;
            return Outcome.NOT_INSTALLED;
        } catch (RuntimeException e) {
            Logger.w("UafAppSdkIntent", "Failed to start uaf client activity", e);
            packageName = null;
            return Outcome.NOT_COMPATIBLE;
        }
    }

    public Outcome init(Context context, Handler myHandler, String clientId) {
        // This is assigned before the null check, so a null context also clears the one stored
        // earlier.
        this.context = context;
        if (context == null) {
            return Outcome.FAILURE;
        }

        packageName = clientId;
        if(myHandler != null)
            myHandler.sendEmptyMessage(0);

        return Outcome.SUCCESS;
    }

    public Outcome processUAFMessage(Activity activity, Intent sendIntent) {
        // Try to resolve specific application activity if set
        ComponentName extraComponentName =
            (ComponentName) sendIntent.getParcelableExtra("ExplicitComponentName");
        // An explicit component skips the package lookup and the type filter entirely.
        if (extraComponentName != null) {
            sendIntent.setComponent(extraComponentName);
            return startClientActivity(activity, sendIntent);
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();

        intent.setPackage(packageName);
        // Skip the type check when a custom client is configured.
        final AppSDKConfig.Key customClient = AppSDKConfig.Key.customClient;
        if (AppSDKConfig.getInstance(context).get(customClient) == null ||
            AppSDKConfig.getInstance(context).get(customClient).getAsString() == null) {
            intent.setType("application/fido.uaf_client+json");
        }

        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);
        // Even when activities match, a null package (no init yet, or an earlier failed launch)
        // gives NOT_INSTALLED. With several matches, only the first is used.
        if (!list.isEmpty() && (packageName != null)) {
            sendIntent.setComponent(new ComponentName(list.get(0).activityInfo.applicationInfo.packageName, list.get(0).activityInfo.name));
            return startClientActivity(activity, sendIntent);
        } else {
            return Outcome.NOT_INSTALLED;
        }
    }
}
