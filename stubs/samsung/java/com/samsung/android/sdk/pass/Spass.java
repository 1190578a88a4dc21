// Stand-in for Samsung Pass (com.samsung.android.sdk.pass), which no registry serves. It behaves as
// on a device without Samsung Pass: initialize refuses with SsdkUnsupportedException and no feature
// is enabled, so the SDK's provider search moves on (vendor B AuthenticatorFactory).
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not available on this device.", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
