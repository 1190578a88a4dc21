/*
 * Parses a test JWT string into its claims and turns it into SDK session data. parse normalizes
 * the input and splits it into three sections. It decodes the header and payload as Base64url
 * JSON. It rejects tokens with no subject, no expiry, an expiry already past or a start time too
 * far ahead. toSessionData then hands on the cleaned token and its expiry.
 */
package app.dorsadex

import android.util.Base64
import com.dorrotro.android.client.appsdk_plus.SessionData
import org.json.JSONObject

data class DorsaDexTestJwt(
    val rawValue: String,
    val subject: String,
    val audience: String,
    val issuer: String,
    val issuedAt: Long,
    val notBefore: Long,
    val expiresAt: Long,
    val authenticationTime: Long,
    val algorithm: String,
    val keyId: String
) {
    fun toSessionData(): SessionData {
        val data = SessionData()
        // The whole cleaned token, not just the payload, is stored as the session key, with exp as
        // decimal seconds.
        data.put("sessionKey", rawValue)
        data.put("exp", expiresAt.toString())
        return data
    }

    companion object {
        fun parse(input: String, nowSeconds: Long = System.currentTimeMillis() / 1000): DorsaDexTestJwt {
            if (input.isBlank()) {
                throw IllegalArgumentException("DORSADEX_TEST_JWT is empty. Configure a trusted debug JWT before registration.")
            }
            // Example: "  Bearer aaa.bbb.ccc," becomes "aaa.bbb.ccc". The prefix match is
            // case-sensitive and happens after trimming, and whitespace inside the token is
            // removed too.
            val cleaned = input.trim().removePrefix("Bearer ")
                .replace(Regex("\\s+"), "")
                .trimEnd(',')
            val sections = cleaned.split('.')
            if (sections.size != 3) {
                throw IllegalArgumentException("Invalid JWT: expected 3 dot-separated sections.")
            }
            // Only the header and payload are decoded; the third section is carried along solely
            // inside rawValue.
            val header = decodeSection(sections[0], "header")
            val payload = decodeSection(sections[1], "payload")
            val subject = payload.optString("sub")
            // optLong yields 0 for an absent claim, and both the exp <= 0 check and the nbf != 0
            // check rely on that.
            val expiresAt = payload.optLong("exp")
            val notBefore = payload.optLong("nbf")
            if (subject.isBlank()) {
                throw IllegalArgumentException("Invalid JWT: sub is empty.")
            }
            if (expiresAt <= 0) {
                throw IllegalArgumentException("Invalid JWT: exp is missing.")
            }
            // A token whose exp equals now is already treated as expired.
            if (expiresAt <= nowSeconds) {
                throw IllegalArgumentException("TEST_JWT_EXPIRED: exp=$expiresAt, now=$nowSeconds. Please request a fresh JWT.")
            }
            // Allows 30 seconds of clock skew: with now=1000, nbf=1030 passes and nbf=1031 is
            // rejected.
            if (notBefore != 0L && notBefore > nowSeconds + 30) {
                throw IllegalArgumentException("TEST_JWT_NOT_ACTIVE: nbf=$notBefore, now=$nowSeconds.")
            }
            return DorsaDexTestJwt(
                rawValue = cleaned,
                subject = subject,
                audience = payload.optString("aud"),
                issuer = payload.optString("iss"),
                issuedAt = payload.optLong("iat"),
                notBefore = notBefore,
                expiresAt = expiresAt,
                authenticationTime = payload.optLong("auth_time"),
                algorithm = header.optString("alg"),
                keyId = header.optString("kid")
            )
        }

        private fun decodeSection(value: String, section: String): JSONObject {
            return try {
                val decoded = Base64.decode(value, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                JSONObject(String(decoded, Charsets.UTF_8))
            } catch (t: Throwable) {
                // Base64 and JSON failures alike surface as IllegalArgumentException naming the
                // section, with the original as cause.
                throw IllegalArgumentException("Invalid JWT $section: ${t.message}", t)
            }
        }
    }
}
