/*
 * Measures how long each connection route takes to answer a HEAD request for its own version of a
 * target URL, and keeps only the routes that answered. runConnectionRouteLatencyAssessment runs
 * one coroutine per route on the IO dispatcher. Each coroutine rewrites the URL through
 * DomainReplaceUtil and then calls measureConnectionTime, which makes a blocking request on the
 * shared client. Any failure turns that route's result into null, and nulls are dropped before the
 * map is built.
 */
package app.request

import logging.Logger2
import app.network.UserAgentProvider
import app.network.addUserAgent
import com.dorravio.android.request.DomainReplaceUtil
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
import java.util.concurrent.TimeUnit

object DomainSpeedTestUtil {

    private const val TAG = "DomainSpeedTestUtil"

    /**
     * The whole call, from connect to response, must finish within 2000 ms or execute throws, so
     * slow routes drop out of the result. Only HTTP/1.1 is offered, and plain HTTP is accepted
     * along with both modern and broadly compatible TLS.
     */
    private val client = OkHttpClient.Builder().run {
        this.callTimeout(2000, TimeUnit.MILLISECONDS)
        this.protocols(listOf(Protocol.HTTP_1_1))
        this.connectionSpecs(
            listOf(
                ConnectionSpec.CLEARTEXT,
                ConnectionSpec.MODERN_TLS,
                ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).allEnabledTlsVersions().allEnabledCipherSuites().build()
            )
        )
    }.addUserAgent(UserAgentProvider.userAgent).build()

    private suspend fun <T> measureConnectionTime(url: String, onSuccess: suspend (Long) -> T, onFailure: suspend (Exception) -> T) = coroutineScope {
        client.newCall(
            Request.Builder().url(url).head().build()
        ).execute().use { response ->
            if (response.isSuccessful) {
                // Latency runs from when the request was sent to when the response headers
                // arrived. For example, sent at 1000 and received at 1150 gives 150 ms.
                val time = response.receivedResponseAtMillis - response.sentRequestAtMillis
                onSuccess.invoke(time)
            } else {
                // Only a non-2xx status reaches onFailure. Network errors and timeouts instead
                // throw out of execute to the caller.
                onFailure.invoke(Exception("Request Failed"))
            }
        }
    }

    /**
     * 并发对每个路由发起 HEAD 请求，返回请求成功的路由及其延迟（毫秒）
     */
    suspend fun runConnectionRouteLatencyAssessment(
        routes: List<ConnectionRoute>,
        targetUrl: String,
        domainType: DomainType
    ): Map<ConnectionRoute, Long> = coroutineScope {
        return@coroutineScope if (routes.isEmpty()) {
            emptyMap()
        } else {
            // Every route gets its own async task and awaitAll waits for all of them, so the total
            // time is roughly that of the slowest route. If two routes are equal, toMap keeps the
            // later pair.
            routes.map {
                async(Dispatchers.IO) {
                    try {
                        val domain = DomainReplaceUtil.routeToTargetedDomain(
                            it, targetUrl.toHttpUrl(), domainType
                        ).toString().ifEmpty {
                            throw Exception("Invalid Domain")
                        }
                        measureConnectionTime(
                            domain,
                            { latency ->
                                Logger2.logger.tag(TAG).i("speedTest[${it.key}][${latency}ms] --> $domain")
                                Pair(it, latency)
                            },
                            { error ->
                                Logger2.logger.tag(TAG).w(error, "speedTest[${it.key}][--ms] --> $domain failed")
                                null
                            }
                        )
                    } catch (e: Exception) {
                        Logger2.logger.tag(TAG).w(e, "speedTest[${it.key}][--ms] --> $targetUrl failed")
                        null
                    }
                }
            }.awaitAll().filterNotNull().toMap()
        }
    }
}
