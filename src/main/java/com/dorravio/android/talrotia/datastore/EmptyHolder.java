/*
 * Final class with no fields or methods, so it holds no state.
 */
package com.dorravio.android.talrotia.datastore;

public final class EmptyHolder {}
