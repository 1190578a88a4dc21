/*
 * Drives passkey flows through the SDK: checking whether registration is possible, registering
 * with a filtered set of authenticator IDs, extracting those IDs from SDK results, and logging in
 * through the adaptive UI. Every flow first sets the SDK's active user and builds a fresh SDK
 * object from SdkConfigProvider, and the token-based flows also attach a random correlationId.
 * Results come back through callbacks, not return values. parseAvailableAaid reads the
 * AuthenticationData that these callbacks deliver, and its list has the shape registerWithAaid
 * takes as aaidFilters.
 */
package app.dorsadex

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.dorravio.android.talrotia.R
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveUI
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus
import com.dorrotro.android.client.appsdk_plus.AuthenticationData
import com.dorrotro.android.client.appsdk_plus.SessionData
import com.dorrotro.android.client.utils.ActivityProxy
import java.util.UUID

object PasskeyAuthenticator {
    fun setActiveUser(username: String) {
        AppSDKPlus.setActiveUser(username)
    }

    fun getActivityProxy(activity: AppCompatActivity): ActivityProxy {
        return ActivityProxy.onActivityCreate(activity, null)
    }

    /**
     * Returns null for null or empty input and for any parse failure, so callers need only a null
     * check and never catch.
     */
    internal fun parseJwtToken(rawJwt: String?): DorsaDexTestJwt? {
        if (rawJwt.isNullOrEmpty()) {
            return null
        }
        return try {
            DorsaDexTestJwt.parse(rawJwt)
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * The token's subject becomes the active user before the SDK call. A new AppSDKPlus is built
     * each time, and onResult receives the SDK's data and error unchanged.
     */
    internal fun checkAllowedAuthentication(
        activity: AppCompatActivity,
        activityProxy: ActivityProxy?,
        jwtToken: DorsaDexTestJwt,
        onResult: (AuthenticationData?, Throwable?) -> Unit
    ) {
        setActiveUser(jwtToken.subject)
        AppSDKPlus(
            SdkConfigProvider.createSdkConfig(),
            activity
        ).checkRegPossibleAsync(
            activityProxy,
            jwtToken.toSessionData(),
            hashMapOf("correlationId" to UUID.randomUUID().toString())
        ) { data, error ->
            onResult(data, error)
        }
    }

    internal fun registerWithAaid(
        activity: AppCompatActivity,
        activityProxy: ActivityProxy?,
        jwtToken: DorsaDexTestJwt,
        aaidFilters: List<String>,
        onResult: (AuthenticationData?, Throwable?) -> Unit
    ) {
        setActiveUser(jwtToken.subject)
        AppSDKPlus(
            SdkConfigProvider.createSdkConfig(),
            activity
        ).registerAsync(
            activityProxy,
            jwtToken.toSessionData(),
            HashMap<String, String>().apply {
                put("correlationId", UUID.randomUUID().toString())
                // The prompt extension comes first. For aaidFilters ["x"], a criteria extension
                // follows whose data is the string {"criteria":["x"]}; an empty filter list adds
                // no criteria extension.
                val extensions = ExtensionBuilder.getExtensionPromptText(
                    activity.getString(R.string.system_passkey_prompt_passkey_registration_title)
                )
                val criteria = JsonArray()
                for (aaid in aaidFilters) {
                    criteria.add(aaid)
                }
                if (criteria.isEmpty.not()) {
                    val data = JsonObject().apply {
                        add("criteria", criteria)
                    }.toString()
                    extensions.add(ExtensionBuilder.createCriteria(data))
                }

                // The whole extensions array is sent as one JSON string. The key is left out only
                // when both the title string and the filter list are empty.
                if (extensions.isEmpty.not()) {
                    put("extensions", Gson().toJson(extensions))
                }
            }
        ) { data, error ->
            onResult(data, error)
        }
    }

    /**
     * Any failure inside, such as a missing title or aaid field, makes the result an empty list
     * and discards AAIDs already collected.
     */
    fun parseAvailableAaid(
        context: Context,
        authenticationData: AuthenticationData?
    ): List<String> {
        return kotlin.runCatching {
            val aaidSet = mutableListOf<String>()
            context.getString(R.string.nnl_asm_pin_title)
            val fcmTitle = context.getString(R.string.nnl_asm_native_fps_bm_title)
            // Keeps the aaid of each authenticator whose title matches the native fingerprint
            // title, ignoring case. A null, absent or empty authenticators array reaches the throw
            // below, which yields an empty list.
            authenticationData?.additionalInfo
                ?.getAsJsonArray("authenticators")
                ?.takeIf { it.isEmpty.not() }
                ?.let { authenticators ->
                    for (index in 0 until authenticators.size()) {
                        val authenticator = authenticators[index]
                            .asJsonObject
                        val title = authenticator.get("title")
                            .asString
                        if (title.isNullOrEmpty().not()) {
                            // Only the native fingerprint/biometric authenticator is offered
                            if (title.equals(fcmTitle, true)) {
                                val aaid = authenticator.get("aaid").asString
                                if (aaid.isNullOrEmpty().not()) {
                                    aaidSet.add(aaid)
                                }
                            }
                        }
                    }
                    // Because runCatching and let are inline, this return exits parseAvailableAaid
                    // directly; the throw below runs only when no non-empty authenticator array
                    // was found.
                    return aaidSet
                }
            throw Exception("empty aaid")
        }.getOrDefault(emptyList())
    }

    /**
     * Opens an adaptive authentication fragment that auto-starts FIDO for the username, never
     * offering mobile sign-in. A fresh ActivityProxy is created on each call.
     */
    internal fun login(
        activity: AppCompatActivity,
        username: String,
        onSuccess: (String?) -> Unit,
        onFailed: (Any?) -> Unit
    ) {
        val activityProxy = getActivityProxy(activity)
        setActiveUser(username)
        AdaptiveUI(SdkConfigProvider.createSdkConfig())
            .getAuthenticationFragment(
                SessionData().apply {
                    put("userName", username)
                },
                null,
                HashMap<String, String>().apply {
                    put("userName", username)
                    put("signInWithMobile", "NEVER")
                    val extensions = ExtensionBuilder.getExtensionPromptText(
                        activity.getString(R.string.system_passkey_prompt_passkey_login_title)
                    )
                    if (extensions.isEmpty.not()) {
                        put("extensions", Gson().toJson(extensions))
                    }
                }
            )
            .controller
            .enable(activityProxy, AuthenticationController.AutoStart.AUTO_FIDO)
            .then { result ->
                val sessionKey = kotlin.runCatching {
                    (result as? AdaptiveResult)?.sessionData?.get("sessionKey")
                }.getOrNull()
                // onSuccess runs even when the result is not an AdaptiveResult or has no
                // sessionKey, in which case it receives null.
                onSuccess(sessionKey)
            }.error { error ->
                onFailed(error)
            }
    }
}
