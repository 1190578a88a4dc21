/*
 * Times a HEAD request to a URL rewritten for each connection route and returns the routes that
 * answered. runConnectionRouteLatencyAssessment launches one IO coroutine per route, rewrites the
 * URL through DomainReplaceUtil, and probes it with measureConnectionTime on one shared OkHttp
 * client; any failure is logged and that route is dropped.
 */
package app.request.util

import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.request.addUserAgent
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.request.server.DomainType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import timber.log.Timber
import java.util.concurrent.TimeUnit

object DomainSpeedTestUtil {

    // 定义连接超时配置
    private const val CONNECTION_TIMEOUT_MS = 2000L

    /**
     * Shared by all probes: HTTP/1.1 only, cleartext or TLS, and a 2000 ms call timeout that
     * bounds each probe end to end.
     */
    private val client = run {
        // 创建OkHttp客户端
        val connectionSpec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).allEnabledTlsVersions().allEnabledCipherSuites().build()

        OkHttpClient.Builder()
            .callTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectionSpecs(
                listOf(
                    ConnectionSpec.CLEARTEXT,
                    ConnectionSpec.MODERN_TLS,
                    connectionSpec
                )
            )
            .addUserAgent(RetrofitProvider.getUserAgent())
            .build()
    }

    /**
     * Blocks on execute; a 2xx response goes to onSuccess, any other status to onFailure, and
     * network errors propagate to the caller.
     */
    private suspend fun <T> measureConnectionTime(url: String, onSuccess: suspend (Long) -> T?, onFailure: suspend (Exception) -> T?): T? {
        return coroutineScope {
            // 创建请求
            val request = Request.Builder().url(url).head().build()
            // 执行请求
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // E.g. sent at 1000 and received at 1180 gives 180 ms.
                    val totalTime = response.receivedResponseAtMillis - response.sentRequestAtMillis
                    onSuccess.invoke(totalTime)
                } else {
                    onFailure.invoke(Exception("Request Failed"))
                }
            }

        }
    }

    /**
     * 启动线路速度测试
     */
    suspend fun runConnectionRouteLatencyAssessment(
        routes: List<ConnectionRoute>, url: String, type: DomainType
    ): Map<ConnectionRoute, Long> {
        return coroutineScope {
            // No routes gives an empty map without launching coroutines.
            if (routes.isEmpty()) emptyMap()
            else {
                // Failed probes return null and are filtered out; duplicate routes keep the last
                // timing.
                routes.map { route ->
                    async(Dispatchers.IO) {
                        try {
                            val domainUrl = DomainReplaceUtil.routeToTargetedDomain(route, url.toHttpUrl(), type).toString()
                            // An empty rewritten URL counts as a failure before any request is
                            // sent.
                            if (domainUrl.isEmpty()) throw Exception("Invalid Domain")
                            measureConnectionTime(domainUrl, onSuccess = { costMs ->
                                Timber.tag("DomainSpeedTestUtil").i("speedTest[${route.key}][${costMs}ms] --> $domainUrl")
                                route to costMs
                            }, onFailure = {
                                Timber.tag("DomainSpeedTestUtil").w(it, "speedTest[${route.key}][--ms] --> $domainUrl failed")
                                null
                            })
                        } catch (e: Exception) {
                            // Catches parse, rewrite, timeout and I/O errors; logs the original
                            // url because domainUrl is out of scope here.
                            Timber.tag("DomainSpeedTestUtil").w(e, "speedTest[${route.key}][--ms] --> $url failed")
                            null
                        }
                    }
                }.awaitAll().filterNotNull().toMap()
            }
        }
    }


}
