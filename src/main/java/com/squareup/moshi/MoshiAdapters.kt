/*
 * Adds a Moshi lookup by Kotlin type that wraps the adapter to match the type's nullability.
 */
package com.squareup.moshi

import adapters.NonNullAdapter
import adapters.NullSafeAdapter
import kotlin.reflect.KType
import kotlin.reflect.jvm.javaType

public fun <T> Moshi.adapter(ktype: KType): JsonAdapter<T> {
  var adapter = adapter<T>(ktype.javaType)
  // Adapters that already have a null policy are returned as they are, so they are never wrapped
  // twice.
  if (adapter !is NullSafeAdapter<*> && adapter !is NonNullAdapter<*>) {
    adapter = if (ktype.isMarkedNullable) adapter.nullSafe() else adapter.nonNull()
  }
  return adapter
}
