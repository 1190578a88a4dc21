/*
 * Holds process-wide server settings in a singleton and fills them from an XML server list fetched
 * through ApiRequests.postBsMobileServerList. The full request first resets the trade auto-refresh
 * state, then parses the response with parseDocument. It reads each auto-parsed ServerTag under
 * the first servers element through getElementValue and writes the values into this object's
 * properties before reporting through a callback. The light request parses the same response but
 * only returns the primary and ip values in a BsMobileServerListLightData, leaving the shared
 * properties untouched. Callers read the properties through the JvmStatic accessors, so they see
 * whatever the last full request or direct setter call stored.
 */
package app.serverconfig

import android.content.Context
import app.request.api.ApiRequests
import app.request.util.APIUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.request.ResponseCallback
import com.talrotia.library.external.utils.AuxiliaryUtil
import logging.Logger
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import java.io.StringReader
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory

object ServerConfig {
    @JvmStatic
    var isSupportNewAPIServer : Boolean = false
    @JvmStatic
    var isEnableAutoRefreshForTrade : Boolean = false
    /**
     * Stored in seconds; any value of zero or below means no interval, as read by the millisecond
     * getter and isEnableTradeAutoRefresh.
     */
    private var autoRefreshIntervalForTrade : Long = -1L

    /**
     * Converts seconds to milliseconds, e.g. 30 gives 30000; zero or negative stored values
     * collapse to -1 instead of being multiplied.
     */
    @JvmStatic
    val autoRefreshIntervalForTradeInMillisecond : Long
        get() = if (autoRefreshIntervalForTrade > 0) autoRefreshIntervalForTrade * 1000L else -1L
    /**
     * Takes seconds without validation; a non-positive value makes both getters report
     * auto-refresh as off.
     */
    @JvmStatic
    fun setAutoRefreshIntervalForTrade(intervalInSecond : Long) {
        this.autoRefreshIntervalForTrade = intervalInSecond
    }

    /**
     * True only when the server flag is on and the interval is positive, so a "Y" flag with
     * interval 0 still reads false.
     */
    @JvmStatic
    val isEnableTradeAutoRefresh : Boolean
        get() = isEnableAutoRefreshForTrade && autoRefreshIntervalForTrade > 0

    @JvmStatic
    var isShowUSOrderPrePostRemark: Boolean = false
    @JvmStatic
    var isAllowBiometric2FA = false
    @JvmStatic
    var allowBiometric2FAMessage = ""
    @JvmStatic
    var isAllowPasskey = false
    @JvmStatic
    var allowPasskeyMessage = ""

    private var mobileApiUrl : String = "https://mobile.broker.example:10412/broker-api"
    @JvmStatic
    var tradeDomain : String = ""
        get() {
            // An empty stored value falls back to the domain_bs_trade resource.
            return if (!TradeUtil.isEmpty(field)) field else AuxiliaryUtil.getString(R.string.domain_bs_trade)
        }
        set(value) {
            field = value
        }
    /**
     * The JvmName annotations give Java callers getIPAddress and setIPAddress instead of the
     * default accessor names.
     */
    @JvmStatic
    @get:JvmName("getIPAddress")
    @set:JvmName("setIPAddress")
    var ipAddress : String = ""
    /**
     * Overwritten by setBackupIP or by the backup tag of a full server list response, which may
     * append a port.
     */
    private var backupIp : String = "mobile2.broker.example:10412"

    @JvmStatic
    fun setBackupIP(backupIP : String) {
        this.backupIp = backupIP
    }

    /**
     * Defaults to true; a full response turns it off only when the is2fa value equals "N",
     * ignoring case.
     */
    @JvmStatic
    var is2FA = true
    @JvmStatic
    var server2FA = "2fauatwin.broker.example:443"

    /**
     * Stores the domain_bs_trade resource as the field value, replacing any domain set from a
     * server list response.
     */
    @JvmStatic
    fun resetTradeDomain() {
        this.tradeDomain = AuxiliaryUtil.getString(R.string.domain_bs_trade)
    }

    /**
     * Parses the whole string as XML from an in-memory reader; any exception from the factory,
     * builder or parse is logged and becomes null, which callers treat as a parse failure.
     */
    private fun parseDocument(data: String): Document? = runCatching {
        val dbf: DocumentBuilderFactory = DocumentBuilderFactory.newInstance()
        // external entities are not resolved; unsupported features are ignored
        runCatching {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        }
        val db = dbf.newDocumentBuilder()
        val src = InputSource()
        src.characterStream = StringReader(data)
        return@runCatching db.parse(src)
    }
        .onFailure { Logger.w(it, "getDomElement failed") }
        .getOrNull()

    /**
     * Searches all descendants of the receiver, not only direct children, and returns the text of
     * the first match; a missing tag throws inside runCatching, so it is logged and yields null
     * like any other failure.
     */
    private fun Element.getElementValue(tag : String) : String? = runCatching {
        this.getElementsByTagName(tag)?.takeIf { it.length > 0 }?.item(0)?.textContent?.also { value ->
            Logger.d("getElementValue $tag -> $value")
        } ?: throw Exception("Cannot get value")
    }
        .onFailure { Logger.w(it, "getElementValue $tag failed") }
        .getOrNull()

    /**
     * Declaration order matters: the value map follows it, so enableautorefresh is applied before
     * autorefreshinterval reads isEnableAutoRefreshForTrade. isAutoParse is false only for
     * servers, the container element, which is never looked up as a value. The DOM lookup matches
     * names case-sensitively, so mixed-case tags such as isAllowPasskey must appear exactly so in
     * the response.
     */
    private enum class ServerTag(val tag : String, val isAutoParse : Boolean = true) {
        TAG_SERVERS("servers", false),
        TAG_PRIMARY("primary"),
        TAG_USE_NEW_API("usenewapi"),
        TAG_ENABLE_AUTO_REFRESH("enableautorefresh"),
        TAG_AUTO_REFRESH_INTERVAL("autorefreshinterval"),
        TAG_BACKUP("backup"),
        TAG_IP("ip"),
        TAG_SERVER_2FA("server2fa"),
        TAG_IS_2FA("is2fa"),
        TAG_ALLOW_US_PRE_POST_TRADE("allowuspreposttrade"),
        TAG_ALLOW_BIOMETRIC_2FA("isAllowBiometric2FA"),
        TAG_ALLOW_BIOMETRIC_2FA_MESSAGE("isAllowBiometric2FAMessage"),
        TAG_ALLOW_PASSKEY("isAllowPasskey"),
        TAG_ALLOW_PASSKEY_MESSAGE("isAllowPasskeyMessage"),
        ;
    }

    /**
     * responseListener gets true only after every tag has been applied, and false for a blank URL,
     * a rejected response or a parse error; transport errors go only to failureListener, which may
     * be null.
     */
    @JvmStatic
    fun requestBsMobileServerList(
        context: Context,
        mobileServerUrl: String?,
        responseListener: (Boolean) -> Unit,
        failureListener: ((Throwable) -> Unit)?,
    ) {
        // Returns before any network call or state change when no URL is given.
        if (mobileServerUrl.isNullOrEmpty()) {
            responseListener.invoke(false)
            return
        }
        // The start time only feeds the elapsed-time log in onResponse.
        val startTime = System.currentTimeMillis()
        ApiRequests.postBsMobileServerList(
            context = context,
            requestListener = object : ResponseCallback<String> {
                override fun onResponse(response: String?) {
                    Logger.i("requestBsMobileServerList requestGetMobileServerByPost ${System.currentTimeMillis() - startTime}ms")
                    // Cleared before the response is checked, so a rejected or unparsable response
                    // leaves auto-refresh disabled rather than keeping earlier values.
                    isEnableAutoRefreshForTrade = false
                    setAutoRefreshIntervalForTrade(-1L)
                    // Responses that are empty, start with "RTN", or equal the given error text
                    // are treated as no data; the third check is an exact string match, not JSON
                    // parsing.
                    if (response.isNullOrEmpty() || response.startsWith("RTN") || response == "{\"errorCode\":RTN00001,\"errorMessage\":\"\"}") {
                        responseListener.invoke(false)
                        return
                    }
                    runCatching {
                        // Takes the first servers element anywhere in the document; a null
                        // document, no such element or a non-element node all end in the
                        // exception, which onFailure reports as false.
                        val servers = parseDocument(response)
                            ?.getElementsByTagName(ServerTag.TAG_SERVERS.tag)
                            ?.takeIf { it.length > 0 }?.item(0)
                            ?.takeIf { it.nodeType == Node.ELEMENT_NODE }
                            ?.let {it as Element}
                            ?: throw Exception("failed to parse")
                        servers.run {
                            val keys : List<ServerTag> = ServerTag.entries.filter { it.isAutoParse }
                            // associateWith keeps the filtered enum order, and a tag absent from
                            // the response maps to null rather than being skipped, so every case
                            // below runs once per response.
                            val data : Map<ServerTag, String?> = keys.associateWith { this.getElementValue(it.tag) } // retrieve value of servers from elements
                            data.forEach { (key, value) ->
                                when (key) {
                                    ServerTag.TAG_PRIMARY -> value?.also {
                                        if (it.contains(other = "uat", ignoreCase = true) &&
                                            !it.contains(":")
                                        ) {
                                            APIUtil.setTradeDomain("https://$it:10412")
                                            tradeDomain = "https://$it:10412/broker-api"
                                            AuxiliaryUtil.setUATAccount(true)
                                        } else {
                                            APIUtil.setTradeDomain("https://$it")
                                            tradeDomain = "https://$it/broker-api"
                                            AuxiliaryUtil.setUATAccount(false)
                                        }
                                    }
                                    // Same port rule as primary but without scheme or path, e.g.
                                    // "uat2" becomes "uat2:10412"; a missing value keeps the
                                    // previous backupIp.
                                    ServerTag.TAG_BACKUP -> value?.also {
                                        backupIp = it.takeIf {
                                            it.contains(other = "uat", ignoreCase = true) && !it.contains(":")
                                        }?.let {
                                            "$it:10412"
                                        } ?: it
                                    }
                                    ServerTag.TAG_IP -> value?.also { ipAddress = it }
                                    // These flags are true only for "Y", ignoring case; a missing
                                    // tag gives false because the null-safe equals compares null
                                    // with "Y".
                                    ServerTag.TAG_ALLOW_US_PRE_POST_TRADE -> isShowUSOrderPrePostRemark = value.equals("Y", true)
                                    ServerTag.TAG_USE_NEW_API -> isSupportNewAPIServer = value.equals("Y", true)
                                    ServerTag.TAG_ENABLE_AUTO_REFRESH -> isEnableAutoRefreshForTrade = value.equals("Y", true)
                                    // Relies on the enable flag already set from the earlier
                                    // enableautorefresh entry; if it is off or the value is not a
                                    // whole number, -1 is stored, e.g. "15" with flag Y stores 15
                                    // (15000 ms), "abc" stores -1.
                                    ServerTag.TAG_AUTO_REFRESH_INTERVAL -> setAutoRefreshIntervalForTrade(
                                        if (isEnableAutoRefreshForTrade) {
                                            value?.toLongOrNull()
                                        } else {
                                            null
                                        } ?: -1L
                                    )
                                    ServerTag.TAG_SERVER_2FA -> value?.also {
                                        server2FA = it
                                    }
                                    ServerTag.TAG_IS_2FA -> {
                                        // Inverted test: anything but "N", including a missing
                                        // tag, keeps 2FA on.
                                        is2FA = !value.equals("N", true)
                                    }
                                    ServerTag.TAG_ALLOW_BIOMETRIC_2FA -> isAllowBiometric2FA = value.equals("Y", true)
                                    ServerTag.TAG_ALLOW_BIOMETRIC_2FA_MESSAGE -> {
                                        // The message is URL-decoded as UTF-8, so "+" becomes a
                                        // space; a missing tag or a malformed percent escape
                                        // yields "" rather than keeping the old message.
                                        allowBiometric2FAMessage = value?.let {
                                            runCatching { URLDecoder.decode(it, "UTF-8") }.getOrNull()
                                        }
                                            ?: ""
                                    }
                                    ServerTag.TAG_ALLOW_PASSKEY -> isAllowPasskey = value.equals("Y", true)
                                    ServerTag.TAG_ALLOW_PASSKEY_MESSAGE -> {
                                        allowPasskeyMessage = value?.let {
                                            runCatching { URLDecoder.decode(it, "UTF-8") }.getOrNull()
                                        }
                                            ?: ""
                                    }
                                    else -> {}
                                }
                            }
                            // Reached only after all entries are applied; an exception thrown from
                            // this listener call is also caught below, so the listener would then
                            // be called again with false.
                            responseListener.invoke(true)
                        }
                    }
                        .onFailure {
                            Logger.w(it, "requestBsMobileServerList failed")
                            responseListener.invoke(false)
                        }
                }

                // A network failure skips responseListener and the state reset in onResponse, so
                // earlier values remain.
                override fun onFailure(t: Throwable) {
                    Logger.w(t, "requestBsMobileServerList requestGetMobileServerByPost error")
                    failureListener?.invoke(t)
                }
            },
            username = mobileServerUrl
        )
    }

    /**
     * Shares the request and parsing path of the full request but writes nothing into
     * ServerConfig, reporting a result or null through one listener.
     */
    @JvmStatic
    fun requestBsMobileServerListLight(
        context: Context,
        mobileServerUrl: String?,
        responseListener: ServerDataListener,
    ) {
        // Null signals every failure kind here, including a missing URL, so the listener cannot
        // tell them apart.
        if (mobileServerUrl.isNullOrEmpty()) {
            responseListener.onRetrieveData(null)
            return
        }
        val startTime = System.currentTimeMillis()
        ApiRequests.postBsMobileServerList(
            context = context,
            requestListener = object : ResponseCallback<String> {
                override fun onResponse(response: String?) {
                    Logger.i("requestBsMobileServerList requestGetMobileServerByPost ${System.currentTimeMillis() - startTime}ms")
                    if (response.isNullOrEmpty() || response.startsWith("RTN") || response == "{\"errorCode\":RTN00001,\"errorMessage\":\"\"}") {
                        responseListener.onRetrieveData(null)
                        return
                    }
                    runCatching {
                        val servers = parseDocument(response)
                            ?.getElementsByTagName(ServerTag.TAG_SERVERS.tag)
                            ?.takeIf { it.length > 0 }?.item(0)
                            ?.takeIf { it.nodeType == Node.ELEMENT_NODE }
                            ?.let {it as Element}
                            ?: throw Exception("failed to parse")
                        servers.run {
                            val keys : List<ServerTag> = ServerTag.entries.filter { it.isAutoParse }
                            val data : Map<ServerTag, String?> = keys.associateWith { this.getElementValue(it.tag) } // retrieve value of servers from elements
                            // Both stay null when their tags are missing, so a successful result
                            // can still hold null fields.
                            var domain : String? = null
                            var ip : String? = null
                            data.forEach { (key, value) ->
                                when (key) {
                                    // Builds the same URL as the full request's primary case but
                                    // neither calls APIUtil nor sets the UAT flag.
                                    ServerTag.TAG_PRIMARY -> {
                                        domain = value?.let {
                                            if (it.contains(other = "uat", ignoreCase = true) &&
                                                !it.contains(":")
                                            ) {
                                                "https://$it:10412/broker-api"
                                            } else {
                                                "https://$it/broker-api"
                                            }
                                        }
                                    }

                                    ServerTag.TAG_IP -> ip = value
                                    else -> {}
                                }
                            }
                            // Called once per successful parse, after all entries are read.
                            responseListener.onRetrieveData(BsMobileServerListLightData(domain, ip))
                        }
                    }
                        .onFailure {
                            Logger.w(it, "requestBsMobileServerListLight failed")
                            responseListener.onRetrieveData(null)
                        }
                }

                // Transport errors also map to null here, unlike the full request, which uses a
                // separate failure listener.
                override fun onFailure(t: Throwable) {
                    Logger.w(t, "requestBsMobileServerListLight requestGetMobileServerByPost error")
                    responseListener.onRetrieveData(null)
                }
            },
            username = mobileServerUrl,
        )
    }

    /**
     * Result of the light request; domain is a full https URL ending in /broker-api, and ip is the
     * raw ip tag text.
     */
    data class BsMobileServerListLightData (
        val domain: String?,
        val ip : String?,
    )

    /**
     * As a fun interface it accepts a lambda; null means no usable server data.
     */
    fun interface ServerDataListener {
        fun onRetrieveData(serverData : BsMobileServerListLightData?)
    }
}
