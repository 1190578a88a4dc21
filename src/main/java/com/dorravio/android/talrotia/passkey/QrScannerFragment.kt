package com.dorravio.android.talrotia.passkey

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorravio.android.talrotia.R
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.dorrotro.android.client.appsdk.AppSDK2
import com.dorrotro.android.client.appsdk.AppSDKException
import com.dorrotro.android.client.appsdk.ResultType
import com.dorrotro.android.client.oobsdk.OobReceiver
import com.dorrotro.android.client.utils.ActivityProxy
import com.dorrotro.android.client.utils.IProgressObserver
import com.dorrotro.android.client.utils.ProgressObserverFactory
import app.dorsadex.EventLog
import app.dorsadex.SdkConfigProvider

/**
 * Fragment that decodes QR codes continuously with a [DecoratedBarcodeView] and hands the first
 * non-blank result to [OobReceiver]. Outcomes and failures are reported to
 * [DorsaDexOobLoginMonitor].
 */
class QrScannerFragment : Fragment(R.layout.fragment_zxing_qr_scanner) {

    /**
     * Lets the containing `Activity` react to scanner-lifecycle events without depending on the
     * concrete `Activity` type. `onScannerReady` fires once the camera preview has started while
     * decoding; `onScannerPaused` fires when scanning stops on a decoded code (before handing off
     * to [OobReceiver]).
     */
    interface ScannerListener {
        fun onScannerReady()
        fun onScannerPaused()
    }

    private var barcodeView: DecoratedBarcodeView? = null
    private var progressObserver: IProgressObserver? = null
    private var decoding = false
    private var stopped = false

    /**
     * Bumped on every view creation/destruction. Async callbacks captured with the generation they
     * were posted under only act when it still matches, so a late callback from a destroyed view
     * can't touch a newer view.
     */
    private var generation = 0

    /**
     * A decoded payload that has not been processed yet; it is processed once the Fragment is
     * resumed.
     */
    private var pendingCode: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each view gets a fresh generation, and callbacks registered below capture it. For
        // example, a first view is 1, destroying it makes 2, and a new view is 3, so anything
        // posted under 1 is dropped.
        val gen = ++generation
        // The layout root must be a DecoratedBarcodeView, or this cast throws.
        val scanner = view as DecoratedBarcodeView
        scanner.setDecoderFactory(DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE)))
        // No status text under the viewfinder.
        scanner.setStatusText("")
        scanner.barcodeView.addStateListener(object : CameraPreview.StateListener {
            override fun previewStarted() {
                postToUiIfCurrent(gen) {
                    if (decoding && !stopped) getScannerListener()?.onScannerReady()
                }
            }

            override fun previewStopped() = Unit
            override fun previewSized() = Unit
            override fun cameraError(error: Exception) {
                postToUiIfCurrent(gen) {
                    // Camera errors arriving after a pause or a terminal stop are ignored rather
                    // than reported.
                    if (!stopped && isResumed) reportFailure(error)
                }
            }

            override fun cameraClosed() = Unit
        })
        barcodeView = scanner
    }

    override fun onResume() {
        super.onResume()
        val code = pendingCode
        if (code != null) {
            // A code decoded but not yet handled takes priority over restarting the scanner.
            processPendingCode(generation)
        } else {
            startScanning()
        }
    }

    override fun onPause() {
        // This only pauses and does not set stopped, so onResume can start scanning again.
        pauseDecoding()
        super.onPause()
    }

    override fun onDestroyView() {
        // The generation is bumped first so callbacks already queued for this view are discarded.
        generation++
        pendingCode = null
        pauseDecoding()
        disableProgressObserver()
        barcodeView = null
        super.onDestroyView()
    }

    private fun startScanning() {
        val scanner = barcodeView ?: return
        // These guards make repeated calls harmless. No start happens while paused, while already
        // decoding, or after a terminal stop.
        if (!isResumed || decoding || stopped) return
        if (!SdkConfigProvider.isConfigured) return
        // Scanning only starts while no login is in progress.
        if (DorsaDexOobLoginMonitor.snapshot.phase != DorsaDexOobLoginSnapshot.Phase.IDLE) return
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission is never requested from here.
            return
        }
        val gen = generation
        try {
            // The flag is set before decoding starts so the first posted result is accepted. If
            // decodeContinuous or resume throws, reportFailure clears it again.
            decoding = true
            scanner.decodeContinuous(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult?) {
                    val text = result?.text ?: return
                    // Null or blank results are skipped and decoding continues.
                    if (text.isBlank()) return
                    postToUiIfCurrent(gen) {
                        // Results arrive off the UI thread and several may be queued. After the
                        // first one sets stopped, the rest are dropped here.
                        if (!decoding || !isResumed || stopped) return@postToUiIfCurrent
                        onBarcodeScanned(text, gen)
                    }
                }
            })
            scanner.resume()
        } catch (t: Throwable) {
            reportFailure(t)
        }
    }

    /**
     * Stops the scanner for good; [startScanning] does nothing for this instance afterwards.
     */
    fun stopScanning() {
        stopped = true
        pauseDecoding()
    }

    /**
     * Stops decoding and pauses the barcode view.
     */
    private fun pauseDecoding() {
        decoding = false
        barcodeView?.pause()
    }

    private fun onBarcodeScanned(raw: String, gen: Int) {
        // The code is marked stopped before anything else so a duplicate result cannot start a
        // second hand-off.
        stopped = true
        pauseDecoding()
        getScannerListener()?.onScannerPaused()
        // The code is kept so that, if the fragment is not resumed, onResume can process it later.
        pendingCode = raw
        processPendingCode(gen)
    }

    private fun processPendingCode(gen: Int) {
        if (!isResumed) return
        val code = pendingCode ?: return
        val act = activity ?: return
        // The code is cleared before processing so it is handled at most once, even if
        // processMessage throws.
        pendingCode = null
        // Any throw is reported through reportFailure() instead of propagating to the caller.
        try {
            val receiver = OobReceiver.instance()
            // Only an explicit false from the listener cancels. A missing listener or a true
            // result continues.
            if (receiver.startListener?.onStart(act, OobReceiver.MessageType.OOB_QR_CODE, code) == false) {
                DorsaDexOobLoginMonitor.onCompleted("CANCELLED", null, null)
                return
            }
            val observer = ProgressObserverFactory.getInstance().createProgressObserver(act)
            observer.enable(act)
            // The observer is stored so completion, failure or view destruction can disable it.
            progressObserver = observer
            receiver.processMessage(
                ActivityProxy.createFromActivity(act),
                code,
                object : OobReceiver.ICompletionListener {
                    override fun onComplete(
                        activity: Activity?,
                        resultType: ResultType?,
                        refId: String?,
                        operation: AppSDK2.Operation?
                    ) {
                        // Only applied while the view this was started from is still current.
                        postToUiIfCurrent(gen) {
                            // If the view was destroyed, the observer was already disabled and no
                            // completion is reported.
                            disableProgressObserver()
                            DorsaDexOobLoginMonitor.onCompleted(
                                resultType?.name, refId, operation?.name
                            )
                        }
                    }
                },
                null,
            )
        } catch (t: Throwable) {
            reportFailure(t)
        }
    }

    /**
     * Stops scanning and reports [error]: an [AppSDKException] with [ResultType.INVALID_QR]
     * completes as "INVALID_QR"; anything else is logged and reported as an initialization
     * failure.
     */
    private fun reportFailure(error: Throwable) {
        // Any failure is terminal for this instance, and scanning does not restart.
        stopScanning()
        disableProgressObserver()
        if (error is AppSDKException && error.resultType == ResultType.INVALID_QR) {
            DorsaDexOobLoginMonitor.onCompleted("INVALID_QR", null, null)
            return
        }
        EventLog.record(
            "ZXing QR scanner failure",
            mapOf("errorClass" to error.javaClass.name, "errorMessage" to error.message),
        )
        DorsaDexOobLoginMonitor.onInitializationFailure(error)
    }

    private fun disableProgressObserver() {
        progressObserver?.disable()
        progressObserver = null
    }

    private fun getScannerListener(): ScannerListener? = activity as? ScannerListener

    /**
     * Posts `action` onto the Activity's UI thread; it runs only if no view rebuild has bumped
     * [generation] since posting, the view still exists, the fragment is added and the Activity
     * is neither finishing nor destroyed.
     */
    private fun postToUiIfCurrent(generation: Int, action: () -> Unit) {
        val activity = activity ?: return
        activity.runOnUiThread { runIfGenerationCurrent(generation, activity, action) }
    }

    private fun runIfGenerationCurrent(generation: Int, activity: FragmentActivity, action: () -> Unit) {
        if (generation != this.generation) return
        if (view == null || !isAdded || activity.isFinishing || activity.isDestroyed) return
        action()
    }
}
