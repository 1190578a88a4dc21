/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.dorravio.android.talrotia.datastore;

public final class EmptyStubT {
}
