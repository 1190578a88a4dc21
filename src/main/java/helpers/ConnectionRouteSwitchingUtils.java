package helpers;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor.AAIDInfo;

import java.util.Map;

/**
 * Fills an authenticator descriptor's AAID map: stores the entry under its key and hands back a
 * fresh entry for the next label.
 */
public final class ConnectionRouteSwitchingUtils {

    private ConnectionRouteSwitchingUtils() {
    }

    public static AAIDInfo putAaidInfo(Map<String, AAIDInfo> map, String key, AAIDInfo info) {
        map.put(key, info);
        return new AAIDInfo();
    }

    public static AAIDInfo putAndCreate(Map<String, AAIDInfo> map, String key, AAIDInfo info) {
        return putAaidInfo(map, key, info);
    }
}
