/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.qualevik.sdk.device;

public final class EmptyMarkerThree {
}
