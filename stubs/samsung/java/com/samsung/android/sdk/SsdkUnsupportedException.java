// Stand-in for the Samsung SDK's SsdkUnsupportedException (the Samsung Pass SDK is not served by any
// registry). Only the members the vendor B fingerprint provider uses; see pass/Spass.java.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public static final int VENDOR_NOT_SUPPORTED = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
