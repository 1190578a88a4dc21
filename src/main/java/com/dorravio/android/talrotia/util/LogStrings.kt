/*
 * Prefixes "!" to the receiver when the flag is false, e.g. "ready".logBoolean(false) gives
 * "!ready".
 */
package com.dorravio.android.talrotia.util

fun String.logBoolean(boolean: Boolean): String {
  return (if (boolean) "" else "!") + this
}
