/*
 * Supplies the gateway registration and authentication URLs, and builds a new UAF AppSdkPlusConfig
 * from them on each call.
 */
package app.dorsadex

import com.dorrotro.android.client.appsdk.ProtocolType
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig

object SdkConfigProvider {
    val registrationUrl: String
        get() = "https://passkey.example/tenant/webapps/nnlgateway/nnl/reg"
            .trim()

    val authenticationUrl: String
        get() = "https://passkey.example/tenant/webapps/nnlgateway/nnl/auth"
            .trim()

    /**
     * Both getters trim fixed non-empty literals, so this is always true with the values here.
     */
    val isConfigured: Boolean
        get() = registrationUrl.isNotEmpty() && authenticationUrl.isNotEmpty()

    fun createSdkConfig(): AppSdkPlusConfig {
        return AppSdkPlusConfig(
            registrationUrl,
            authenticationUrl,
            "JSON",
            false
        ).setProtocolType(ProtocolType.UAF)
    }
}
