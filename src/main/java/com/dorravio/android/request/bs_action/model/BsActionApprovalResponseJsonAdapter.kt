/*
 * Converts a JSON object to a BsActionApprovalResponse and back. fromJson matches each key against
 * a fixed option list, reads its value as a nullable string, and clears one mask bit for each key
 * it sees. The finished mask then decides between the plain constructor and a reflective
 * default-argument constructor, which is cached in constructorRef. toJson writes all six keys in
 * one fixed order.
 */
package com.dorravio.android.request.bs_action.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@OptIn(ExperimentalStdlibApi::class)
class BsActionApprovalResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BsActionApprovalResponse>() {
  /**
   * Option index n must line up with when-branch n in fromJson and with mask bit 1 shl n, so
   * reordering keys here means reordering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("returnCode",
      "returnMessage", "errorCode", "errorMessage", "statusCode", "displayMessage")

  /**
   * One nullable String adapter is shared by all six fields.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_returnCode")

  @Volatile
  private var constructorRef: Constructor<BsActionApprovalResponse>? = null

  /**
   * Capacity 46 is the exact length: 21 characters of prefix, 24 of class name and 1 closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("BsActionApprovalResponse").append(')') }

  public override fun fromJson(reader: JsonReader): BsActionApprovalResponse {
    var _returnCode: String? = null
    var _returnMessage: String? = null
    var _errorCode: String? = null
    var _errorMessage: String? = null
    var _statusCode: String? = null
    var _displayMessage: String? = null
    // Starts with every bit set; a bit still set at the end means that key never appeared and its
    // parameter should take its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means the name is none of the six options. If a key repeats, the later
      // value overwrites the earlier one and the bit is already clear.
      when (reader.selectName(options)) {
        0 -> {
          // returnCode
          _returnCode = stringAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          // returnMessage
          _returnMessage = stringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          // errorCode
          _errorCode = stringAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          // errorMessage
          _errorMessage = stringAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          // statusCode
          _statusCode = stringAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          // displayMessage
          _displayMessage = stringAdapter.fromJson(reader)
          mask = mask and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 has exactly the low six bits clear, so this branch runs only when all six keys
    // appeared, even if some had JSON null values.
    if (mask == 0xffffffc0.toInt()) {
      return BsActionApprovalResponse(
        _returnCode = _returnCode,
        _returnMessage = _returnMessage,
        _errorCode = _errorCode,
        _errorMessage = _errorMessage,
        _statusCode = _statusCode,
        _displayMessage = _displayMessage
      )
    } else {
      // Example: if only returnCode and statusCode arrive, the mask is 0xffffffee, and the four
      // bits still set tell this constructor to use defaults for those parameters; the trailing
      // Int and marker types select Kotlin's default-argument constructor.
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor = constructorRef ?: BsActionApprovalResponse::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also {
        constructorRef = it
      }
      // The final null fills the marker parameter, which exists only to tell this constructor
      // apart from the primary one.
      return localConstructor.newInstance(_returnCode, _returnMessage, _errorCode, _errorMessage,
          _statusCode, _displayMessage, mask, null)
    }
  }

  /**
   * A null top-level value is rejected here; callers that need null must wrap this adapter with
   * nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: BsActionApprovalResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties come out as "key": null or are left out, depending on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("returnCode")
    stringAdapter.toJson(writer, value_._returnCode)
    writer.name("returnMessage")
    stringAdapter.toJson(writer, value_._returnMessage)
    writer.name("errorCode")
    stringAdapter.toJson(writer, value_._errorCode)
    writer.name("errorMessage")
    stringAdapter.toJson(writer, value_._errorMessage)
    writer.name("statusCode")
    stringAdapter.toJson(writer, value_._statusCode)
    writer.name("displayMessage")
    stringAdapter.toJson(writer, value_._displayMessage)
    writer.endObject()
  }
}
