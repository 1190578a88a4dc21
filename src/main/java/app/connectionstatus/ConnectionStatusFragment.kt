/*
 * Shows a connection status page from a bundled HTML asset in a WebView, with an optional title
 * bar, a back button that closes the activity and an export button that shares a screenshot of the
 * WebView. After the page finishes loading, the WebViewClient passes the app version and the
 * selected route's name and color to JavaScript functions in the page. It then passes the device's
 * public IP, which arrives later from an asynchronous request. The binding exists only between
 * onCreateView and onDestroyView, so every later use goes through a null-safe call.
 */
package app.connectionstatus

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.binding.ConnectionStatusBinding2
import app.quote.DataRequests
import screenshot.ScreenshotHelper
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import com.dorravio.android.talrotia.util.DeviceInfo
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import logging.Logger2
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class ConnectionStatusFragment:RefreshContentFragment() {
	companion object {
		@JvmStatic
		fun newInstance(isNeedTitle: Boolean): ConnectionStatusFragment {
			val instance = ConnectionStatusFragment()
			// The flag is stored under the key that needTitle reads back.
			instance.arguments = Bundle().apply { putBoolean("needTitle", isNeedTitle) }
			return instance
		}
	}
	
	/**
	 * Set only through newInstance, kept in the arguments; defaults to showing the title bar.
	 */
	private val needTitle get() = arguments?.getBoolean("needTitle", true) ?: true
	/**
	 * Null outside the view lifecycle, so the fragment does not hold views after onDestroyView.
	 */
	private var binding: ConnectionStatusBinding2? = null
	
	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?): View? {
		binding = ConnectionStatusBinding2.inflate(inflater, container, false)
		// Non-null here because it was assigned on the line above.
		return binding!!.root
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val context = view.context
		binding?.layoutTitle?.visibility = if (needTitle) {
			View.VISIBLE
		} else {
			View.GONE
		}
		binding?.dividerTitle?.visibility = if (needTitle) {
			View.VISIBLE
		} else {
			View.GONE
		}
		binding?.btnBack?.setOnClickListener { onBackClick(it) }
		binding?.buttonExport?.setOnClickListener { onShareClick(it) }
		
		binding?.webView?.apply {
			isFocusable = true
			isFocusableInTouchMode = true
			settings.javaScriptEnabled = true
			settings.javaScriptCanOpenWindowsAutomatically = true
			settings.loadWithOverviewMode = true
			
			settings.allowFileAccess = true
			settings.allowFileAccessFromFileURLs = true
			settings.allowUniversalAccessFromFileURLs = true
			settings.mediaPlaybackRequiresUserGesture = false
			settings.domStorageEnabled = true
			settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
			
			webViewClient = object : WebViewClient() {
				override fun onPageFinished(view: WebView?, url: String?) {
					super.onPageFinished(view, url)
					// evaluateJavascript needs a WebView, so a null view leaves the page without
					// any values.
					if (view == null) return
					view.evaluateJavascript(
							"javascript:receiveVersionName('Android ${DeviceInfo.getAppVersion()}')",
							null
					)
					
					val userPreference = ConnectionRouteSwitchingUtils.selectedUserConnectionPreference
					val routeStringRes = userPreference.getDisplayString(view.context)
					val routeColorRgb = when (userPreference) {
						UserConnectionPreference.Auto -> {
							// The mask drops the alpha byte so that %06X prints exactly six hex
							// digits; for example, 0xFFFF8800 becomes #FF8800.
							val rgb = ContextCompat.getColor(view.context, R.color.bs_orange) and 0xFFFFFF
							String.format("#%06X", rgb)
						}
						
						else -> {
							when {
								// Backup routes get a fixed color; Auto is handled above, and any
								// other route, including one with a null connectionRoute, gets
								// #000000.
								userPreference.connectionRoute?.isBackup == true -> "#129456"
								else -> "#000000"
							}
						}
					}
					view.evaluateJavascript(
							"javascript:receiveRouteName('$routeStringRes')",
							null
					)
					view.evaluateJavascript(
							"javascript:receiveRouteColor('$routeColorRgb')",
							null
					)
					// Sent last and asynchronously, so the page receives the IP after the other
					// values. context is the view's context captured in onViewCreated.
					requestIp(context) { ipString ->
						// quoted so text from the network cannot break out of the script call
						view.evaluateJavascript(
								"javascript:receiveIp(${JSONObject.quote(ipString)})",
								null
						)
					}
				}
			}
			// Forwards the page's console output to the app log.
			webChromeClient = ConsoleChromeClient()
			// This base URL lets relative links in the HTML resolve to other bundled assets. If
			// the asset cannot be read, the page loads empty text.
			loadDataWithBaseURL(
					"file:///android_asset/",
					readAssetText(context, "connection_status.htm"),
					"text/html",
					"UTF-8",
					null
			)
		}
	}
	
	/**
	 * Left empty because the page receives its data in onPageFinished rather than through the
	 * refresh hooks.
	 */
	override fun sendRequest(isManualRefresh: Boolean) {
	}
	
	override fun _refreshUI(msg: Message) {
	}
	
	private fun onBackClick(view: View?) {
		activity?.finish()
	}
	
	private fun onShareClick(view: View?) {
		// The bitmap may be null once the view is destroyed, and it is passed on as it is.
		val bitmap = exportScreenshot()
		activity?.let {
			ScreenshotHelper.shareBitmap(
				it,
				"connectionStatus",
				bitmap
			)
		}
	}
	
	/**
	 * Passes null to the helper when the binding is gone.
	 */
	fun exportScreenshot(): Bitmap? {
		return ScreenshotHelper.generateScreenshotFromView(
			binding?.webView
		)
	}
	
	/**
	 * Reads the asset line by line and ends each line with a newline. Any exception is caught by
	 * runCatching, which returns the text read so far, or empty text if opening fails.
	 */
	private fun readAssetText(context: Context, fileName: String): String {
		val stringBuilder = StringBuilder()
		kotlin.runCatching {
			val bufferedReader = BufferedReader(InputStreamReader(context.assets.open(fileName)))
			while (true) {
				val line = bufferedReader.readLine() ?: break
				stringBuilder.append(line).append("\n")
			}
			bufferedReader.close()
		}
		return stringBuilder.toString()
	}
	
	/**
	 * A reply that is not JSON, lacks an "ip" field or has an empty one produces the
	 * retrieve-failed string; otherwise the IP is formatted into the your-IP string. A request
	 * error also produces the retrieve-failed string.
	 */
	fun requestIp(context: Context, callback: (String) -> Unit) {
		DataRequests.requestRegionFromPcOnline({ response ->
			val ip = kotlin.runCatching { JSONObject(response).getString("ip") }
				.getOrNull()
			callback(
					if (ip.isNullOrEmpty())
						context.getString(R.string.connection_status_retrieve_ip_failed)
					else
						context.getString(R.string.connection_status_your_ip, ip)
			)
		}, { error ->
			callback.invoke(context.getString(R.string.connection_status_retrieve_ip_failed))
		})
	}
	
	class ConsoleChromeClient : WebChromeClient() {
		/**
		 * Logs the message level, the line number in brackets and the message text, then returns
		 * the default result so normal handling still applies.
		 */
		override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
			consoleMessage?.let {
				Logger2.i("onConsoleMessage "
						+ it.messageLevel()
						+ "[" + it.lineNumber() + "]"
						+ ": " + it.message())
			}
			return super.onConsoleMessage(consoleMessage)
		}
	}
}
