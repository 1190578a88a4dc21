package com.qualevik.sdk.authenticator.authenticator;

/**
 * Settings that apply to every capture screen of the authenticator SDK. By default screen capture
 * of the capture UI is blocked and overlay detection is on.
 */
public final class GlobalSettings {

    private static final GlobalSettings instance = new GlobalSettings();

    private volatile boolean screenCaptureEnabled = false;
    private volatile boolean overlayDetectionEnabled = true;

    private GlobalSettings() {
    }

    public static GlobalSettings getInstance() {
        return instance;
    }

    public boolean isScreenCaptureEnabled() {
        return screenCaptureEnabled;
    }

    public void setScreenCaptureEnabled(boolean screenCaptureEnabled) {
        this.screenCaptureEnabled = screenCaptureEnabled;
    }

    public boolean isOverlayDetectionEnabled() {
        return overlayDetectionEnabled;
    }

    public void setOverlayDetectionEnabled(boolean overlayDetectionEnabled) {
        this.overlayDetectionEnabled = overlayDetectionEnabled;
    }
}
