/*
 * Reads and writes BsSideBarRequestObject as a JSON object keyed App, TheToken, Lang, Device, Bind
 * and TempUserID, all through one shared String adapter. fromJson accepts the keys in any order
 * and clears one mask bit for each field it sees. It then chooses between the direct constructor
 * and a cached reflective default-argument constructor. toJson writes all six keys in a fixed
 * order.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BsSideBarRequestObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BsSideBarRequestObject>() {
  /**
   * A key's position in this list is both the index selectName returns and the bit fromJson
   * clears: Device is 3 and clears 0x8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("App", "TheToken", "Lang", "Device", "Bind",
      "TempUserID")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "app")

  @Volatile
  private var constructorRef: Constructor<BsSideBarRequestObject>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("BsSideBarRequestObject").append(')') }

  override
      fun fromJson(reader: JsonReader): BsSideBarRequestObject {
    // Bits still set mark constructor parameters that keep their default value
    var mask0 = -1
    var app: String? = null
    var token: String? = null
    var lang: String? = null
    var device: String? = null
    var isBind: String? = null
    var tempUserId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          app = stringAdapter.fromJson(reader)
          // The bit is cleared as soon as the key is read, whatever its value, so a field counts
          // as supplied even when its value is null.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          token = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          lang = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          device = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          isBind = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          tempUserId = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 means bits 0 to 5 are all cleared, so every key was present. If only App and Lang
    // arrive, bits 0 and 2 clear and the mask is 0xfffffffa. The reflective constructor then fills
    // the other four fields with their defaults.
    if (mask0 == 0xffffffc0.toInt()) {
      return BsSideBarRequestObject(
        app = app,
        token = token,
        lang = lang,
        device = device,
        isBind = isBind,
        tempUserId = tempUserId
      )
    }
    val localConstructor: Constructor<BsSideBarRequestObject> = this.constructorRef
        ?: BsSideBarRequestObject::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The argument order must match the parameter types given to getDeclaredConstructor: six
    // strings, then the mask, then a null marker.
    return localConstructor.newInstance(app, token, lang, device, isBind, tempUserId, mask0, null)
  }

  override
      fun toJson(writer: JsonWriter, value_: BsSideBarRequestObject?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("App")
    stringAdapter.toJson(writer, value_.app)
    writer.name("TheToken")
    stringAdapter.toJson(writer, value_.token)
    writer.name("Lang")
    stringAdapter.toJson(writer, value_.lang)
    writer.name("Device")
    stringAdapter.toJson(writer, value_.device)
    writer.name("Bind")
    stringAdapter.toJson(writer, value_.isBind)
    writer.name("TempUserID")
    stringAdapter.toJson(writer, value_.tempUserId)
    writer.endObject()
  }
}
