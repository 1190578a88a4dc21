/*
 * Final class with no members; its instances carry no data or behavior.
 */
package com.dorravio.android.talrotia.datastore;

public final class EmptyPlaceholder {}
