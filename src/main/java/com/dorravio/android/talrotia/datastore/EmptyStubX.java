/*
 * Declares an empty final class that holds no state and defines no members.
 */
package com.dorravio.android.talrotia.datastore;

public final class EmptyStubX {
}
