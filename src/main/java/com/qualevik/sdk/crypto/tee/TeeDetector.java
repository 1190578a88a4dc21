package com.qualevik.sdk.crypto.tee;

/**
 * Tells whether the external trusted execution environment (TEE) crypto framework is on this
 * device: its library must be loadable by the app.
 */
public final class TeeDetector {

    static final String FRAMEWORK_CLASS = "com.hypr.crypto.TrustedCommandException";

    private TeeDetector() {
    }

    public static boolean isTeePresent() {
        try {
            Class.forName(FRAMEWORK_CLASS, false, TeeDetector.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
