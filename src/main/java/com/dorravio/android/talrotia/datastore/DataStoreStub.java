/*
 * Declares an empty final class that holds no fields, constructors or methods.
 */
package com.dorravio.android.talrotia.datastore;

public final class DataStoreStub {
}
