/*
 * Converts BsPendingAction to and from a JSON object with the keys actionType, actionId and
 * actionMessage, and reads and writes all three values through one shared Moshi String adapter.
 * fromJson records in a bit mask which keys it found. If it found all three, it calls the primary
 * constructor. Otherwise it calls, by reflection, the synthetic default-argument constructor,
 * which takes that mask so Kotlin can fill the missing parameters. That constructor is looked up
 * once and cached in a volatile field, and toJson always writes all three keys.
 */
package com.dorravio.android.request.bs_action.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "RedundantNullableReturnType",
    "ReplaceGetOrSet", "LocalVariableName", "RedundantSuppression", "ClassName")
class BsPendingActionJsonAdapter(moshi: Moshi) : JsonAdapter<BsPendingAction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("actionType", "actionId",
        "actionMessage")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "_actionType")

    @Volatile
    private var constructorRef: Constructor<BsPendingAction>? = null

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("BsPendingAction").append(')') }

    override fun fromJson(reader: JsonReader): BsPendingAction {
        // Every bit starts set, and each key that is read clears its own bit (actionType bit 0,
        // actionId bit 1, actionMessage bit 2). A bit that is still set marks a key that was
        // absent.
        var mask = -1
        reader.beginObject()

        var _actionType: String? = null
        var _actionId: String? = null
        var _actionMessage: String? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key. For -1 both
            // the name and its value are skipped, so unknown keys are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    _actionType = stringAdapter.fromJson(reader)
                    // A key that appears twice keeps its later value, and the mask stays the same.
                    // An explicit JSON null still clears the bit, so the property gets null rather
                    // than its default.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    _actionId = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    _actionMessage = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()

        // 0xfffffff8 means bits 0 to 2 are all cleared. For example, JSON with only actionType and
        // actionId leaves mask at 0xfffffffc, which takes the reflective branch.
        return if (mask == 0xfffffff8.toInt()) {
            BsPendingAction(
                _actionType,
                _actionId,
                _actionMessage,
            )
        } else {
            // Some fields were absent: use the synthetic defaults constructor
            val localConstructor = constructorRef
            // The field is copied to a local first, so the value that is null-checked is the same
            // one that is used. Two threads racing here at worst each look up the same
            // constructor.
            val constructorRef =
                localConstructor
                    ?: BsPendingAction::class.java
                        .getDeclaredConstructor(String::class.java, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            DefaultConstructorMarker::class.java)
                        .also {
                            this.constructorRef = it
                        }
            // The set mask bits tell Kotlin which parameters take their defaults, and the trailing
            // null fills the DefaultConstructorMarker slot.
            constructorRef.newInstance(
                _actionType,
                _actionId,
                _actionMessage,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: BsPendingAction?) {
        // Only a null object is rejected here; a null property is handed to stringAdapter as it
        // is.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("actionType")
        stringAdapter.toJson(writer, value._actionType)
        writer.name("actionId")
        stringAdapter.toJson(writer, value._actionId)
        writer.name("actionMessage")
        stringAdapter.toJson(writer, value._actionMessage)
        writer.endObject()
    }
}
