/*
 * Reads and writes BsSideBarObject as a JSON object with keys "status" and "content", passing each
 * value to a Moshi adapter for its type. fromJson collects fields in one pass and records in a bit
 * mask which defaulted constructor parameters were present. It then calls the constructor
 * directly, or, when a default must apply, the Kotlin default-argument constructor, which it finds
 * by reflection and caches.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BsSideBarObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BsSideBarObject>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "content")

  private val statusAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_success")

  private val contentAdapter: JsonAdapter<List<BsSideBarContent>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BsSideBarContent::class.java),
      emptySet(), "_content")

  @Volatile
  private var constructorRef: Constructor<BsSideBarObject>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("BsSideBarObject").append(')') }

  override fun fromJson(reader: JsonReader): BsSideBarObject {
    var _success: String? = null
    var _content: List<BsSideBarContent>? = null
    // Bits still set mark constructor parameters that keep their default value
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _success = statusAdapter.fromJson(reader)
          // Only _success has a default value, so it alone owns a bit (bit 0). _content has no
          // default, so it is never masked.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> _content = contentAdapter.fromJson(reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of -2 means every defaulted parameter was seen: {"status":"ok"} takes this direct
    // path. Without "status" the mask stays -1, and the reflective path gives _success its
    // default.
    if (mask0 == 0xfffffffe.toInt()) {
      return BsSideBarObject(
        _success = _success,
        _content = _content
      )
    }
    // The constructor is looked up once and cached. Concurrent first calls may each look it up,
    // which only repeats the work.
    val localConstructor: Constructor<BsSideBarObject> = this.constructorRef
        ?: BsSideBarObject::class.java.getDeclaredConstructor(String::class.java, List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(_success, _content, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: BsSideBarObject?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    statusAdapter.toJson(writer, value_._success)
    writer.name("content")
    contentAdapter.toJson(writer, value_._content)
    writer.endObject()
  }
}
