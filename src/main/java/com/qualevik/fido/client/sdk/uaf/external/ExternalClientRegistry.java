package com.qualevik.fido.client.sdk.uaf.external;

import android.content.pm.ResolveInfo;

import java.security.KeyPair;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The FIDO UAF clients of other apps found on the device at initialisation: entry key the
 * client's name ("package,activity"), value its package.
 */
public class ExternalClientRegistry {

    private static final ExternalClientRegistry instance = new ExternalClientRegistry();

    private final Map<String, String> entries = new LinkedHashMap<String, String>();
    private KeyPair keyPair;

    private ExternalClientRegistry() {
    }

    public static ExternalClientRegistry getInstance() {
        return instance;
    }

    /** Replaces what an earlier initialisation registered; a null list registers none. */
    public static void register(List<ResolveInfo> clientActivities) {
        synchronized (instance) {
            instance.entries.clear();
            if (clientActivities != null) {
                for (ResolveInfo resolveInfo : clientActivities) {
                    instance.entries.put(resolveInfo.activityInfo.packageName + "," + resolveInfo.activityInfo.name,
                            resolveInfo.activityInfo.packageName);
                }
            }
        }
    }

    public synchronized Set<Map.Entry<String, String>> getEntries() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(entries)).entrySet();
    }

    /**
     * The key pair a confirmation OTP is encrypted to; null while none has been set up, and then
     * no OTP is decrypted.
     */
    public synchronized KeyPair getKeyPair() {
        return keyPair;
    }
}
