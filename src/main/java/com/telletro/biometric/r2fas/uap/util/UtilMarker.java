/*
 * Empty final class with no members; it declares nothing to call.
 */
package com.telletro.biometric.r2fas.uap.util;

public final class UtilMarker {
}
