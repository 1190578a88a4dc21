/*
 * Looks up a Moshi adapter for a KType through its Java type, then matches the adapter's null
 * handling to the type's nullability.
 */
package com.squareup.moshi

import ge.NonNullAdapter
import ge.NullSafeAdapter
import kotlin.reflect.KType
import kotlin.reflect.javaType

fun <T> Moshi.adapter(ktype: KType): JsonAdapter<T> {
    val javaType = ktype.javaType
    return adapter<T>(javaType).run {
        // Adapters that are already wrapped are returned as they are
        if (this !is NullSafeAdapter<*> && this !is NonNullAdapter<*>) {
            // For example, String? gets nullSafe and String gets nonNull.
            if (ktype.isMarkedNullable) {
                nullSafe()
            } else {
                nonNull()
            }
        } else {
            this
        }
    }
}
