package com.dorravio.android.talrotia.impl.passkey_impl

import com.dorravio.android.talrotia.StartSteps
import login2.LoginSteps
import login2.LoginSteps.idleUntil
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.core.AppFacade
import app.chart.AppInitializer
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.setting.more.MorePop
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import login2.LoginOrLogoutInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import app.qualevik.BindedSecuritiesHelper
import android.Manifest
import android.hardware.Camera
import com.dorrotro.android.client.utils.WorkerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.robolectric.shadows.ShadowCamera
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginMonitor
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginSnapshot
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import app.passkey2.PasskeyFacade
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import app.tormetor.CashInOutTest
import com.talrotia.library.android.ModuleManager
import stubserver.StubServer
import java.nio.file.Path
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.qualevik.fido.client.sdk.init.FidoStartSteps

/**
 * Passkeys: registering a passkey from the More pop once logged in (PasskeyAuthManager: the
 * app API's passkey JWT, the vendor SDK's registration check and registration against its gateway,
 * the app API's PasskeyReg), then, logged out, logging in with it from the login pop (PasskeyLogin:
 * the vendor SDK's adaptive sign-in against its gateway, then the app API's PasskeyLogin; a login name
 * with no passkey on this device needs its password, which the pop asks for before sending); and
 * the web login QR code scanned on the app's QR screen, approved with that passkey (the vendor OOB
 * receiver against its gateway; QrWebLoginTest has the refused FIDO:/ text).
 * The start's package check stays in force, so the test opens MainActivity as Welcome does; the FIDO
 * SDK's licence check too, so the device is bound (FAActivity) behind it (FidoStartSteps). The
 * device lock and biometrics are the device's: Robolectric's keyguard and biometric shadows.
 */
@RunWith(RobolectricTestRunner::class)
// Retrofit answers on the main thread, as on a device (DeviceBindingTest.ShadowRetrofitPlatform)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class PasskeyTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private var account: String? = null
    private val startMenu = ModuleManager.curMenuId

    @Before
    fun setUp() {
        server = StubServer.start(Path.of("stubs/server/data"))
        System.setProperty("stub.server.isAllowPasskey", "Y")
        StartSteps.behindPackageCheck()
        FidoStartSteps.behindLicenceCheck()
        // a device with a screen lock and a strong biometric enrolled
        shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setIsDeviceSecure(true); setIsKeyguardSecure(true) }
        // the installed app's signing certificate (a stand-in's bytes), from which the vendor SDK derives the facet id
        // and its version (this build's manifest gives none yet: BuildConfig's)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            signatures = arrayOf(android.content.pm.Signature("308201a2308201".repeat(8)))
            versionName = com.dorravio.android.talrotia.BuildConfig.VERSION_NAME
        }
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    @After
    fun tearDown() {
        CashInOutTest.logOut()
        LoginSteps.letEnterpriseLockExpire()
        // the logout's enterprise check left the logged-out streaming (level one) on; the next
        // return to the front would check it again and restart MainActivity under a later test
        EnterpriseLoginUtil.downgradeToLv1Snapshot(app) {}
        System.clearProperty("stub.server.isAllowPasskey")
        SharedPreferencesHelper.removeAllServiceUserData(app)
        FidoStartSteps.undo()
        account?.let { PasskeyFacade.revokePasskeyToken(it) }
        // the logins' restarts moved the bar's menu: later tests start from the start's menu
        ModuleManager.curMenuId = startMenu
        server.stop()
    }

    private fun received(path: String) = server.requests().any { it.contains(path) }

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownTexts() = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)
        .flatMap { d -> d.window?.decorView?.let(::texts) ?: emptyList() }

    private fun shown(text: String): View? = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)
        .firstNotNullOfOrNull { d -> d.window?.decorView?.let { find(it, text) } }

    private fun click(text: String) {
        var view = shown(text)!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Logs in from the login pop on [main]; returns the MainActivity the app restarts into. */
    private fun logIn(main: MainActivity): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, LoginSteps.logIn(main)).setup().get()

    /** The user touches the sensor on the biometric prompt the vendor SDK shows (the device's prompt: Robolectric's). */
    private fun touchSensor() {
        assertTrue(shownTexts().toString(), idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null })
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    }

    /** Logs in and registers a passkey from the More pop; returns the MainActivity it was registered on. */
    private fun registerPasskey(): MainActivity {
        val main = logIn(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        idleUntil(3) { false }
        // this device is bound for 2FA under the login's account (FAActivity)
        val account = LoginUtil.getValue("accountId").also { this.account = it }
        DeviceBindingTest.bindThisDevice(account, "demo1234")
        // the job's calls name the user it looks up: the binding's, with the srvUserId the stand-in issued
        assertNotEquals("SU00000001", BindedSecuritiesHelper.getBindedUsersByUsername(app, account)!!.userId)

        main.findViewById<View>(R.id.menu_more_img).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is MorePop })
        val pop = ShadowDialog.getLatestDialog() as MorePop
        val item = pop.findViewById<View>(R.id.layout_passkey_login)
        assertTrue(item.visibility == View.VISIBLE)
        // the pop binds the item's click once the main thread runs
        assertTrue(idleUntil { item.hasOnClickListeners() })
        item.performClick()
        val enable = app.getString(R.string.prompt_dialog_passkey_auth_enable_button_enable_now)
        assertTrue(server.requests().toString() + shownTexts(), idleUntil { shown(enable) != null })
        click(enable)

        // the passkey JWT from the app API, the vendor SDK's registration check and registration
        // against its gateway (the user accepts the licence agreement and confirms with a
        // fingerprint), then the app API's PasskeyReg
        val accept = app.getString(R.string.fido_eula_accept)
        assertTrue(server.requests().toString() + shownTexts(), idleUntil { shown(accept) != null })
        click(accept)
        touchSensor()
        val enabled = app.getString(R.string.more_prompt_dialog_passkey_auth_enable_result_success)
        assertTrue(server.requests().toString() + shownTexts(), idleUntil { shown(enabled) != null })
        assertTrue(received("/dorravio-api/PasskeyGenJWTToken"))
        assertTrue(received("/dorravio-api/PasskeyReg"))
        assertNotNull(PasskeyFacade.getPasskeyToken(account))
        click(app.getString(R.string.com_talrotia_confirm))
        return main
    }

    @Test
    fun registeringAPasskeyFromTheMorePopThenLoggingInWithIt() {
        val main = registerPasskey()
        val account = account!!

        // logged out, the user picks passkey login on the login pop for the bound account
        CashInOutTest.logOut()
        LoginSteps.letEnterpriseLockExpire()
        // the MainActivity the logout restarts into (the newest start; older ones are dropped)
        val restart = LoginSteps.startedMainActivity(main)
        while (LoginSteps.startedMainActivity(main) != null) continue
        val loggedOut = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        val loginPop = LoginSteps.openLoginPop(loggedOut)
        loginPop.findViewById<EditText>(R.id.et_username)!!.setText(account)
        loginPop.findViewById<View>(R.id.btn_passkey_login)!!.performClick()

        // the vendor SDK signs in against its gateway (fingerprint again), and the app API's
        // PasskeyLogin logs the user in: the app restarts MainActivity logged in
        touchSensor()
        var loggedIn: Intent? = null
        assertTrue(server.requests().toString() + shownTexts(), idleUntil { LoginSteps.startedMainActivity(loggedOut)?.also { loggedIn = it } != null })
        assertTrue(loggedIn!!.getBooleanExtra("loginState", false))
        assertTrue(received("/nnlgateway/nnl/auth"))
        assertTrue(received("/dorravio-api/PasskeyLogin"))
        AppFacade.handleMainExtra(loggedIn)
    }

    @Test
    fun theWebLoginQrCodeScannedOnTheQrScreenIsApprovedWithThePasskey() {
        registerPasskey()
        // the camera is a device: Robolectric's camera stands in for it, and the test hands the
        // scanned text to the decoder's callback
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // the QR screen, as the login pop's 2FA menu opens it
        val screen = Robolectric.buildActivity(BsWebAuthQrCodeScanActivity::class.java).setup().get()
        val scanner = screen.supportFragmentManager.findFragmentById(R.id.qr_scanner_container)!!.requireView() as DecoratedBarcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(scanner.barcodeView) as BarcodeCallback
        // the web page's QR code: the gateway, "a" for sign-in, and the web session's reference
        callback.barcodeResult(BarcodeResult(Result("https://passkey.example/tenant/webapps/nnlgateway/nnl/auth|a|web|WEB-SESSION-1", null, null, BarcodeFormat.QR_CODE), null))
        // the vendor SDK's worker activity, started for the operation, is brought up as the system would
        var started: Intent? = null
        assertTrue(idleUntil { shadowOf(screen).nextStartedActivity?.also { started = it } != null })
        Robolectric.buildActivity(WorkerActivity::class.java, started).setup()

        // the user approves the web sign-in with a fingerprint; the gateway finishes it, and the
        // screen's result dialog tells the user so
        touchSensor()
        val approved = app.getString(R.string.passkey_qr_success_title)
        assertTrue(server.requests().toString() + shownTexts(), idleUntil { shown(approved) != null })
        assertEquals(DorsaDexOobLoginMonitor.snapshot.toString(), "SUCCESS", DorsaDexOobLoginMonitor.snapshot.resultType)
        assertEquals(2, server.requests().count { it.contains("/nnlgateway/nnl/auth") })
    }

    @Test
    fun passkeyLoginForABoundNameWithNoPasskeyHereAndNoPasswordIsRefusedBeforeAsking() {
        // this device is bound for 2FA under DEMO01, but no passkey was registered on it
        DeviceBindingTest.bindThisDevice("demo01", "demo1234")
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val loginPop = LoginSteps.openLoginPop(host)
        val asked = server.requests().size
        loginPop.findViewById<EditText>(R.id.et_username)!!.setText("DEMO01")
        loginPop.findViewById<View>(R.id.btn_passkey_login)!!.performClick()

        // the login name has no passkey here, so the password is needed: the pop says so and asks nothing
        val needName = app.getString(R.string.error_message_passkey_auth_invalid_username_and_password)
        assertTrue(shownTexts().toString(), idleUntil { shown(needName) != null })
        assertTrue(server.requests().drop(asked).none { it.contains("/CheckClientVersion") || it.contains("/dorravio-api/PasskeyLogin") })
    }
}
