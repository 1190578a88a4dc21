/*
 * Declares an empty, final class with no fields, constructors or methods.
 */
package com.dorrotro.android.client.asm.authenticator;

public final class ReservedMarkerThree {

}
