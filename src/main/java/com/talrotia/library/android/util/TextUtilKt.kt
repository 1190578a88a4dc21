/*
 * Joins lists with | and maps as key=value pairs joined with &, writing nulls as empty strings;
 * for example, listOf("a", null, "b") gives "a||b".
 */
package com.talrotia.library.android.util

import androidx.annotation.Keep

@Keep
object TextUtilKT {

    @JvmStatic
    fun mapToListFormatParams(params: List<String?>): String {
        return runCatching { params.joinToString(separator = "|") { it ?: "" } }.getOrNull() ?: ""
    }

    @JvmStatic
    fun mapToMapFormatParams(params: Map<String, String?>): String {
        return runCatching { params.entries.map { "${it.key}=${it.value ?: ""}" }.joinToString(separator = "&") }.getOrNull() ?: ""
    }
}
