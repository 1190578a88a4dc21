/*
 * Empty final class that declares no fields or methods and holds no state.
 */
package com.dorrotro.android.client.utils;

public final class PlaceholderClassThree {
}
