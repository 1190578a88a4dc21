/*
 * Gson deserializer that reads a JSON value as a URL-decoded string, returning an empty string for
 * null, JSON null or any failure.
 */
package com.dorravio.android.talrotia.impl.biometric_impl.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.net.URLDecoder

@Keep
class StringAdapter : JsonDeserializer<String> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ) = try {
        (json?.takeIf { !it.isJsonNull }?.asString?.let {
            // For example, "a%20b+c" decodes to "a b c".
            URLDecoder.decode(it, "UTF-8")
        }).orEmpty()
    } catch (e: Throwable) {
        // Errors such as an object value or a malformed % escape are printed, then swallowed.
        e.printStackTrace()
        ""
    }
}
