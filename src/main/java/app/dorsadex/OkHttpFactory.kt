/*
 * Supplies the SDK's HTTP client factory, returning a new OkHttp-backed client on every call.
 */
package app.dorsadex

import com.dorrotro.android.client.utils.HttpClient
import com.dorrotro.android.client.utils.HttpClientOkhttp

class OkHttpFactory : HttpClient.Factory() {
    override fun createInstance(): HttpClient = HttpClientOkhttp()
}
