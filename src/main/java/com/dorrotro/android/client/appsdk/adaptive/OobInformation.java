/*
 * Holds what a host needs to show an out-of-band request: a QR bitmap, the raw payload and the
 * time left, all fixed at construction. The push and QR-type accessors return constants instead of
 * stored values.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.graphics.Bitmap;

import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;

/**
 * Contains information about the OOB push.
 */
public class OobInformation {
    public final Bitmap qrImage;
    public final Long remainingTimeMillis;
    public final String rawData;

    public OobInformation(Bitmap qrImage, Long remainingTimeMillis, String rawData) {
        this.qrImage = qrImage;
        this.remainingTimeMillis = remainingTimeMillis;
        this.rawData = rawData;
    }

    public Bitmap getQrImage() {
        return qrImage;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * Unboxes the Long field, so a null remainingTimeMillis makes this throw NullPointerException.
     */
    public long getRemainingTimeMillis() {
        return remainingTimeMillis;
    }

    /*
     * Indicates if the push was sent; always false here
     */
    public boolean isPushSent() {
        return false;
    }

    public AppSDKPlus.QRType getQrType() {
        return null;
    }
}
