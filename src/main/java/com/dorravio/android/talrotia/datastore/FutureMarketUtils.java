/*
 * Holds an empty final class that declares no fields or methods.
 */
package com.dorravio.android.talrotia.datastore;

public final class FutureMarketUtils {
}
