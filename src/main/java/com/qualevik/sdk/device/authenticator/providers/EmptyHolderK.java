/*
 * Declares an empty final class; it has no fields or methods.
 */
package com.qualevik.sdk.device.authenticator.providers;

public final class EmptyHolderK {
}
