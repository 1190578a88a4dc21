package com.qualevik.fido.client.sdk.services;

/**
 * Placeholder class.
 */
public final class PlaceholderC {
}
