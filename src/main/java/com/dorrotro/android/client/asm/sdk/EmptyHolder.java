/*
 * Declares an empty final class with no members, which cannot be subclassed.
 */
package com.dorrotro.android.client.asm.sdk;

public final class EmptyHolder {
}
