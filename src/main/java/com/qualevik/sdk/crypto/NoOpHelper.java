/*
 * Provides prepare(), a static method with an empty body.
 */
package com.qualevik.sdk.crypto;

public final class NoOpHelper {

    public static void prepare() {
        // Intentionally empty.
    }
}
