package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.google.gson.annotations.Expose;

/**
 * The "app" part of a message: the app the operation is for (this app, or the calling app for a
 * remote operation), its version and whether it can show a QR code.
 */
public class App {
    @Expose
    public String id;

    @Expose
    public String version;

    @Expose
    public boolean qrSupported;

    public App setQrSupported(boolean qrSupported) {
        this.qrSupported = qrSupported;
        return this;
    }

    public App computeForThisApp(Context context) {
        return compute(context, context.getPackageName());
    }

    public App computeForCallingApp(ActivityProxy proxy) {
        String callingPackage = proxy.callingPackage != null ? proxy.callingPackage : proxy.refAppPackage;
        if (callingPackage == null) {
            callingPackage = proxy.appContext.getPackageName();
        }
        return compute(proxy.appContext, callingPackage);
    }

    private App compute(Context context, String packageName) {
        id = packageName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return this;
    }
}
