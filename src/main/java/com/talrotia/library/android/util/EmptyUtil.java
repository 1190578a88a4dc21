/*
 * Declares an empty final class with no members.
 */
package com.talrotia.library.android.util;

public final class EmptyUtil {}
