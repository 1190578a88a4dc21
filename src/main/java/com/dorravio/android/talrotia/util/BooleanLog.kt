/*
 * Prefixes the text with "!" when the flag is false, for compact log output.
 */
package com.dorravio.android.talrotia.util

fun String.logBoolean(value: Boolean) = if (value) this else "!${this}"
