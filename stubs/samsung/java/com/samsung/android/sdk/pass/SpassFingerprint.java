// Stand-in for Samsung Pass (see Spass.java): no fingerprint is registered and identification cannot
// start, as on a device without Samsung Pass.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("Samsung Pass is not available on this device.");
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new SpassInvalidStateException("Samsung Pass is not available on this device.");
    }

    public void cancelIdentify() {
    }
}
