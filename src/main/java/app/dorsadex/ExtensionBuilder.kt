/*
 * Builds the JSON extension objects passed to the authentication SDK. Each extension carries an
 * id, a string data payload and a fail_if_unknown flag, and the helpers wrap authenticator
 * criteria or a Base64-encoded prompt text in that shape.
 */
package app.dorsadex

import android.util.Base64
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dorrotro.android.client.asm.api.UserVerification
import com.dorrotro.android.client.utils.Charsets

object ExtensionBuilder {
    val userVerifications = listOf(
        UserVerification.USER_VERIFY_FACEPRINT,
        UserVerification.USER_VERIFY_FINGERPRINT,
        UserVerification.USER_VERIFY_VOICEPRINT,
        UserVerification.USER_VERIFY_EYEPRINT,
        UserVerification.USER_VERIFY_HANDPRINT
    )

    fun newExtension(id: String, data: String, failIfUnknown: Boolean): JsonObject =
        JsonObject().apply {
            addProperty("id", id)
            addProperty("data", data)
            addProperty("fail_if_unknown", failIfUnknown)
        }

    /**
     * Criteria extensions are never fail-if-unknown, and criteria must already be a serialized
     * JSON string.
     */
    fun createCriteria(criteria: String) =
        newExtension("dorrotro.AuthenticatorFilterChain", criteria, false)

    /**
     * Returns an empty array for null or empty text, otherwise a single prompt extension; for
     * example "Hi" is UTF-8 encoded and becomes the URL-safe Base64 "SGk=", without line wrapping.
     */
    fun getExtensionPromptText(promptText: String?): JsonArray {
        return JsonArray().apply {
            if (!promptText.isNullOrEmpty()) {
                val encoded = Base64.encode(
                    promptText.toByteArray(Charsets.utf8Charset),
                    Base64.URL_SAFE or Base64.NO_WRAP
                )
                add(
                    newExtension(
                        "dorrotro.prompt",
                        String(encoded, Charsets.utf8Charset),
                        false
                    )
                )
            }
        }
    }
}
