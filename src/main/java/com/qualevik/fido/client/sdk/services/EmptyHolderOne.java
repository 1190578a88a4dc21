/*
 * Declares an empty final class with no fields or methods.
 */
package com.qualevik.fido.client.sdk.services;

public final class EmptyHolderOne {
}
