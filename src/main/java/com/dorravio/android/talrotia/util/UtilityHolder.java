/*
 * Declares an empty final class with no fields or methods.
 */
package com.dorravio.android.talrotia.util;

public final class UtilityHolder {
}
