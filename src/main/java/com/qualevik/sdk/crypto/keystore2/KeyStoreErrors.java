/*
 * Empty final class in the keystore2 package with no members declared.
 */
package com.qualevik.sdk.crypto.keystore2;

public final class KeyStoreErrors {}
