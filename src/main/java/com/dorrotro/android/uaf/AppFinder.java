package com.dorrotro.android.uaf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Finds the installed apps that take FIDO operations of one kind (the MIME type of the FIDO
 * intent: "application/fido.uaf_client+json" for clients, "application/fido.uaf_asm+json" for
 * authenticator-specific modules).
 */
public class AppFinder {

    public static final String FIDO_OPERATION = "org.fidoalliance.intent.FIDO_OPERATION";

    private final Context context;
    private final String mimeType;

    public AppFinder(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    public List<ResolveInfo> getIntentApps() {
        Intent intent = new Intent(FIDO_OPERATION);
        intent.setType(mimeType);
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
    }

    /**
     * Keeps only the apps that came with the device (system apps).
     */
    public void removeUserApps(List<ResolveInfo> apps) {
        Iterator<ResolveInfo> it = apps.iterator();
        while (it.hasNext()) {
            ApplicationInfo info = it.next().activityInfo.applicationInfo;
            if (info == null || (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                it.remove();
            }
        }
    }
}
