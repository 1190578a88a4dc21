/*
 * Performs one-time SDK setup per process. It removes a stale preference, installs the OkHttp
 * client factory, then wires the out-of-band receiver to a UAF SDK instance, the configured URLs
 * and listeners that forward to DorsaDexOobLoginMonitor. The synchronized method and volatile flag
 * make repeated or concurrent calls return early once the first call has finished.
 */
package app.dorsadex

import android.app.Activity
import android.content.Context
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginMonitor
import com.dorrotro.android.client.appsdk.AppSDK2
import com.dorrotro.android.client.appsdk.ProtocolType
import com.dorrotro.android.client.oobsdk.OobReceiver
import com.dorrotro.android.client.utils.HttpClient

object PasskeyInitializer {
    @Volatile
    private var isInitialized = false

    @Synchronized
    fun initialize(context: Context) {
        if (isInitialized) {
            return
        }

        // A cleanup failure is logged only by its exception class and does not stop
        // initialization.
        try {
            OobPreferencesCleaner.clear(context.applicationContext)
        } catch (throwable: Throwable) {
            EventLog.record(
                "DorsaDex legacy QR configuration cleanup failed",
                mapOf("errorClass" to throwable::class.java.name)
            )
        }

        HttpClient.setFactory(OkHttpFactory())
        setupSdk(context.applicationContext)
        // Set even when setupSdk has reported a failure, so later calls never retry the setup.
        isInitialized = true
    }

    private fun setupSdk(context: Context) {
        try {
            OobReceiver.instance().apply {
                setAppSDK2(AppSDK2(context, ProtocolType.UAF))
                if (SdkConfigProvider.isConfigured) {
                    setURLs(
                        SdkConfigProvider.registrationUrl,
                        SdkConfigProvider.authenticationUrl
                    )
                }
                setStartListener(::onStartMessage)
                setCompletionListener(ResultCompletionListener())
            }
        } catch (throwable: Throwable) {
            DorsaDexOobLoginMonitor.onInitializationFailure(throwable)
        }
    }

    private fun onStartMessage(
        callerActivity: Activity?,
        messageType: OobReceiver.MessageType?,
        message: String?
    ): Boolean {
        DorsaDexOobLoginMonitor.onMessageReceived(messageType?.name, message)
        // Always accepts the message after forwarding its type name and content.
        return true
    }
}
