package com.qualevik.sdk.authenticator.capture;

/**
 * Base of the passcode rule sets: they read their settings from the capture fragment's extensions.
 */
public abstract class AbstractPasscodeRestrictionsManager implements IPasscodeRestrictionsManager {

    private final CaptureFragment captureFragment;

    protected AbstractPasscodeRestrictionsManager(CaptureFragment captureFragment) {
        this.captureFragment = captureFragment;
    }

    protected CaptureFragment getCaptureFragment() {
        return captureFragment;
    }
}
