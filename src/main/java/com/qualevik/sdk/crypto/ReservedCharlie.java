package com.qualevik.sdk.crypto;

/**
 * Declares a final class in this package with no declared members.
 */
public final class ReservedCharlie {

}
