/*
 * Runs a camera QR scan for an out-of-band passkey login and turns its outcome into one result
 * dialog. onCreate sets up the view and SDK, then prepareScanner checks the config and camera
 * permission before startScanner attaches a QrScannerFragment. onResume catches permission changes
 * made outside the app. Progress arrives as snapshots from DorsaDexOobLoginMonitor, which is
 * listened to only between onStart and onStop and handled on the UI thread. The scannerAttached
 * and resultPending flags gate every path, so each attempt attaches at most one fragment and
 * reports at most one result until prepareScanner resets them.
 */
package com.dorravio.android.talrotia.impl.passkey_impl

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginMonitor
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginSnapshot
import com.dorravio.android.talrotia.passkey.QrScannerFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.PermissionHelper
import com.dorravio.android.talrotia.util.WindowInsetsUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import com.dorrotro.android.client.appsdk_plus.OperationResultListener
import app.binding.QrScanBinding
import app.dorsadex.EventLog
import app.dorsadex.EventLogger
import app.dorsadex.PasskeyInitializer
import app.dorsadex.SdkConfigProvider
import app.passkey2.DebugReportBuilder
import ui.dialog.BaseMessageDialog
import androidx.core.graphics.Insets as InsetValues
import logging.AppLogger
import androidx.core.content.ContextCompat as PermissionCompat
import app.core.LocaleContextWrapper

class BsWebAuthQrCodeScanActivity : FidoLoginActivity(), QrScannerFragment.ScannerListener {
    private lateinit var binding: QrScanBinding
    /**
     * Set only after the fragment commit succeeds; restartScanner clears it so a new fragment
     * replaces the old one.
     */
    private var scannerAttached = false
    /**
     * Set by showResult and cleared only by prepareScanner. While it is true, startScanner, the
     * checks in onResume and the scanning and paused status updates do nothing, and later results
     * are dropped.
     */
    private var resultPending = false
    private var dialog: BaseMessageDialog? = null
    /**
     * Registered with OperationResultListener for the activity's lifetime. Its snapshot goes into
     * every debug report, and it also formats throwables for the report payload.
     */
    private val resultListener = EventLogger()
    /**
     * Stored once so that the same reference added in onStart can be removed in onStop.
     */
    private val snapshotListener: (DorsaDexOobLoginSnapshot) -> Unit = { snapshot ->
        onSnapshotChanged(snapshot)
    }
    /**
     * Registered while the activity is being constructed, because the Activity Result API needs
     * registration before the activity starts. The result goes to onPermissionResult.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPermissionResult(granted)
    }

    /**
     * Appended in brackets to user-facing messages; for example, the missing-config message ends
     * with "[10001]".
     */
    sealed class ErrorCode(val errorCode: String) {

        object ConfigMissingCode: ErrorCode("10001")
        object ScannerStartFailureCode: ErrorCode("10002")
        object InitializationFailureCode: ErrorCode("10003")

    }

    /**
     * Wraps the base context with the locale from settings, so getString returns text in the app's
     * chosen language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getCurLocale()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StockViewHelper.setTheme(this, false)
        // applyInsetMargins copies each inset side into the margin fields of the layout params it
        // receives.
        WindowInsetsUtil.setInsetForView(binding.root) { inset ->
            applyInsetMargins(this, inset)
        }
        PasskeyInitializer.initialize(applicationContext)
        // Registered before prepareScanner, which clears this listener and may build a report from
        // it straight away.
        OperationResultListener.addInstance(resultListener)
        binding.btnClose.setOnClickListener { finish() }
        binding.btnQrPermissionAction.setOnClickListener { onSettingsClicked(it) }
        prepareScanner()
    }

    override fun onStart() {
        super.onStart()
        DorsaDexOobLoginMonitor.addListener(snapshotListener)
    }

    override fun onStop() {
        DorsaDexOobLoginMonitor.removeListener(snapshotListener)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Handles permission revoked in system settings while a scanner is attached: the fragment
        // stays, but the denied prompt and settings button appear.
        if (!resultPending && scannerAttached && PermissionCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDenied()
        }
        // Handles a return from app settings after the camera was granted: nothing is attached
        // yet, so scanning starts now.
        if (!resultPending && !scannerAttached && SdkConfigProvider.isConfigured && PermissionCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner()
        }
    }

    override fun onDestroy() {
        OperationResultListener.removeInstance(resultListener)
        dismissDialog()
        super.onDestroy()
    }

    override fun onScannerReady() {
        // The views are touched only inside runOnUiThread, so this callback may be invoked from
        // any thread.
        runOnUiThread {
            showScanningState()
        }
    }

    override fun onScannerPaused() {
        runOnUiThread {
            showPausedState()
        }
    }

    private fun prepareScanner() {
        // Resets all per-attempt state. This runs on create and also when the result dialog is
        // confirmed with isExit false.
        resultPending = false
        resultListener.clear()
        EventLog.clear()
        DorsaDexOobLoginMonitor.reset()
        binding.btnQrPermissionAction.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.tvQrStatus.setText(R.string.passkey_qr_preparing)
        if (!SdkConfigProvider.isConfigured) {
            // isExit is true, so confirming this dialog closes the activity instead of retrying.
            showResult(
                getString(R.string.passkey_qr_config_missing) + "[${ErrorCode.ConfigMissingCode.errorCode}]",
                "CONFIG_NOT_READY",
                "dorsadex oob config missing",
                true,
            )
            return
        }
        if (PermissionCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            restartScanner()
            return
        }
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun restartScanner() {
        // Clearing the flag lets startScanner replace any fragment left from an earlier attempt.
        scannerAttached = false
        startScanner()
    }

    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            startScanner()
            return
        }
        showPermissionDenied()
    }

    private fun startScanner() {
        // Once state is saved, commitNow would throw, so the start is skipped and onResume tries
        // again later.
        if (scannerAttached || resultPending || isFinishing || isDestroyed || supportFragmentManager.isStateSaved) {
            return
        }
        binding.btnQrPermissionAction.visibility = View.GONE
        runCatching {
            // commitNow attaches the fragment synchronously, so the flag is set only on success.
            // Any exception becomes an exit result that includes the formatted throwable.
            supportFragmentManager.beginTransaction()
                .replace(R.id.qr_scanner_container, QrScannerFragment())
                .commitNow()
            scannerAttached = true
        }.onFailure { throwable ->
            showResult(
                getString(R.string.passkey_qr_scanner_unavailable) + "[${ErrorCode.ScannerStartFailureCode.errorCode}]",
                "QR_SCANNER_INITIALIZATION_FAILURE",
                "qr code scanner cannot initialize\n" + resultListener.formatThrowable(throwable),
                true,
            )
        }
    }

    private fun onSnapshotChanged(snapshot: DorsaDexOobLoginSnapshot) {
        runOnUiThread {
            handleSnapshot(snapshot)
        }
    }

    private fun handleSnapshot(snapshot: DorsaDexOobLoginSnapshot) {
        // IDLE is ignored and QR_DETECTED only updates the status. Only COMPLETED and
        // INITIALIZATION_FAILURE produce a result.
        when (snapshot.phase) {
            DorsaDexOobLoginSnapshot.Phase.IDLE -> Unit
            DorsaDexOobLoginSnapshot.Phase.QR_DETECTED -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.tvQrStatus.setText(R.string.passkey_qr_detected)
            }

            DorsaDexOobLoginSnapshot.Phase.COMPLETED -> {
                // Exact string matches. Any other resultType, including null, falls through to the
                // failure or cancel title and code. These results keep isExit false, so confirming
                // starts a new scan.
                val success = snapshot.resultType == "SUCCESS"
                val invalid = snapshot.resultType == "INVALID_QR"
                val title = when {
                    success -> getString(R.string.passkey_qr_success_title)
                    invalid -> getString(R.string.passkey_qr_invalid)
                    else -> getString(R.string.passkey_qr_failure_title)
                }
                val code = when {
                    success -> "OOB_AUTH_SUCCESS"
                    invalid -> "OOB_INVALID_QR"
                    else -> "OOB_AUTH_FAILURE_OR_CANCEL"
                }
                showResult(title, code, DebugReportBuilder.formatSnapshot(snapshot))
            }

            DorsaDexOobLoginSnapshot.Phase.INITIALIZATION_FAILURE -> showResult(
                getString(R.string.passkey_qr_scanner_unavailable) + "[${ErrorCode.InitializationFailureCode.errorCode}]",
                "OOB_INITIALIZATION_FAILURE",
                DebugReportBuilder.formatSnapshot(snapshot),
                isExit = true,
            )
        }
    }

    private fun showPermissionDenied() {
        binding.progressBar.visibility = View.GONE
        binding.tvQrStatus.setText(R.string.passkey_qr_permission_denied)
        binding.btnQrPermissionAction.visibility = View.VISIBLE
    }

    private fun showScanningState() {
        // Applies only while no result is pending and the monitor is still IDLE. This stops a late
        // ready callback from overwriting a detected or finished state.
        if (!resultPending && DorsaDexOobLoginMonitor.snapshot.phase == DorsaDexOobLoginSnapshot.Phase.IDLE) {
            binding.btnQrPermissionAction.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
            binding.tvQrStatus.setText(R.string.passkey_qr_scanning)
        }
    }

    private fun showPausedState() {
        if (!resultPending && DorsaDexOobLoginMonitor.snapshot.phase == DorsaDexOobLoginSnapshot.Phase.IDLE) {
            binding.progressBar.visibility = View.VISIBLE
            binding.tvQrStatus.setText(R.string.passkey_qr_scanner_paused)
        }
    }

    private fun showResult(
        message: String,
        status: String,
        payload: String,
        isExit: Boolean = false,
    ) {
        // The first result wins; later calls return here until prepareScanner clears
        // resultPending.
        if (resultPending || isFinishing || isDestroyed) {
            return
        }
        resultPending = true
        (supportFragmentManager.findFragmentById(R.id.qr_scanner_container) as? QrScannerFragment)?.stopScanning()
        binding.progressBar.visibility = View.GONE
        // The report combines status, payload and the listener's collected entries, and is logged
        // at info level.
        val encoded = DebugReportBuilder.buildDebugReport(
            this,
            status,
            payload,
            resultListener.snapshot(),
        )
        AppLogger.i("qr code scan result\n$encoded")
        postResultDialog(this, message, isExit)
    }

    private fun postResultDialog(context: Context, message: String, isExit: Boolean) {
        runOnUiThread {
            showResultDialog(context, message, isExit)
        }
    }

    private fun showResultDialog(context: Context, message: String, isExit: Boolean) {
        // The activity may finish between posting and running this, so the dialog is skipped then.
        if (isFinishing || isDestroyed) {
            return
        }
        // Ensures only one result dialog is shown and referenced at a time.
        dismissDialog()
        dialog = BaseMessageDialog.createSingleButtonMessageDialog(context) {
            setMessage(message)
            setButton(context.getString(R.string.confirm)) {
                // Exit results close the activity; any other result starts a fresh attempt through
                // prepareScanner.
                if (isExit) {
                    finish()
                    return@setButton
                }
                prepareScanner()
            }
        }.also { it.show() }
    }

    private fun dismissDialog() {
        // Dismisses only a dialog that is still showing, but clears the reference either way.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    private fun applyInsetMargins(view: ViewGroup.MarginLayoutParams, inset: InsetValues) {
        view.topMargin = inset.top
        view.leftMargin = inset.left
        view.bottomMargin = inset.bottom
        view.rightMargin = inset.right
    }

    private fun onSettingsClicked(view: View) {
        // Sends the user to the app's settings to grant the camera permission; onResume picks up
        // the change on return.
        PermissionHelper.goToAppSetting(this)
    }

    companion object
}
