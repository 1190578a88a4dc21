/*
 * Reads and writes BsCheckLevel1TokenRequest as a JSON object with the keys App, TheToken, Lang,
 * Device, TempUserID and TempUUID. fromJson matches each key against a fixed options table,
 * decodes its value through one shared String adapter and keeps it in a local variable. Once the
 * object closes, it builds the request and throws for any field that never appeared. toJson writes
 * the six keys in that same order through the same adapter.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BsCheckLevel1TokenRequestJsonAdapter(moshi: Moshi): JsonAdapter<BsCheckLevel1TokenRequest>() {
    
    /**
     * The order here fixes the indices that selectName returns in fromJson, so 0 is App and 5 is
     * TempUUID; reordering this list means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("App",
    "TheToken",
    "Lang",
    "Device",
    "TempUserID",
    "TempUUID")
    
    /**
     * A single String adapter serves all six fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),  "app")
    
    override fun toString(): String = "GeneratedJsonAdapter("+ "BsCheckLevel1TokenRequest" +")"
    
    override fun fromJson(reader: JsonReader): BsCheckLevel1TokenRequest {
        reader.beginObject()
        var app_: String? = null
        var token_: String? = null
        var lang_: String? = null
        var device_: String? = null
        var tempUserId_: String? = null
        var tempUuid_: String? = null
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
              // An explicit JSON null for any key throws here, while a key that is missing
              // altogether is only caught when the object is built below.
              0 -> app_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app",
                  "App", reader)
    
              1 -> token_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                  "TheToken", reader)
    
              2 -> lang_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang",
                  "Lang", reader)
    
              3 -> device_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device",
                  "Device", reader)
    
              4 -> tempUserId_ = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("tempUserId", "TempUserID", reader)
    
              5 -> tempUuid_ = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("tempUuid", "TempUUID", reader)
    
              -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
              }
            }
          }
          reader.endObject()
          // A key that appears twice keeps its last value; any of the six that never appeared
          // throws missingProperty.
          return BsCheckLevel1TokenRequest(
              app = app_ ?: throw Util.missingProperty("app", "App", reader),
              token = token_ ?: throw Util.missingProperty("token", "TheToken", reader),
              lang = lang_ ?: throw Util.missingProperty("lang", "Lang", reader),
              device = device_ ?: throw Util.missingProperty("device", "Device", reader),
              tempUserId = tempUserId_ ?: throw Util.missingProperty("tempUserId", "TempUserID",
                      reader),
              tempUuid = tempUuid_ ?: throw Util.missingProperty("tempUuid", "TempUUID", reader)
          )
        }
        
        override fun toJson(writer: JsonWriter, value: BsCheckLevel1TokenRequest?) {
          // Null values are refused here; wrapping the adapter with nullSafe() writes a JSON null
          // instead.
          if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("App")
          stringAdapter.toJson(writer, value.app)
          writer.name("TheToken")
          stringAdapter.toJson(writer, value.token)
          writer.name("Lang")
          stringAdapter.toJson(writer, value.lang)
          writer.name("Device")
          stringAdapter.toJson(writer, value.device)
          writer.name("TempUserID")
          stringAdapter.toJson(writer, value.tempUserId)
          writer.name("TempUUID")
          stringAdapter.toJson(writer, value.tempUuid)
          writer.endObject()
        }
    }
