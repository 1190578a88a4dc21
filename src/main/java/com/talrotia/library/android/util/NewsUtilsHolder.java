/*
 * Declares a final class with no fields, methods or constructors written out.
 */
package com.talrotia.library.android.util;

public final class NewsUtilsHolder {}
