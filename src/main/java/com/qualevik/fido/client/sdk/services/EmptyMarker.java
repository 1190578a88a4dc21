/*
 * A final class with no fields, methods or behaviour.
 */
package com.qualevik.fido.client.sdk.services;

public final class EmptyMarker {
}
