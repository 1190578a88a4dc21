package com.qualevik.fido.client.sdk.uaf.local;

import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ASMs of other apps found on the device at initialisation, keyed by the name their manager
 * is registered under ("package,activity").
 */
public class LocalAsmRegistry {

    private static final LocalAsmRegistry instance = new LocalAsmRegistry();

    private final Map<String, ResolveInfo> entries = new LinkedHashMap<String, ResolveInfo>();

    private LocalAsmRegistry() {
    }

    public static LocalAsmRegistry getInstance() {
        return instance;
    }

    /** Replaces what an earlier initialisation registered; a null list registers none. */
    public static void register(List<ResolveInfo> asmActivities) {
        synchronized (instance) {
            instance.entries.clear();
            if (asmActivities != null) {
                for (ResolveInfo resolveInfo : asmActivities) {
                    instance.entries.put(nameOf(resolveInfo), resolveInfo);
                }
            }
        }
    }

    public synchronized Set<Map.Entry<String, ResolveInfo>> getEntries() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, ResolveInfo>(entries)).entrySet();
    }

    public static String nameOf(ResolveInfo resolveInfo) {
        return resolveInfo.activityInfo.packageName + "," + resolveInfo.activityInfo.name;
    }
}
