package com.dorravio.android.talrotia.login.util

import login2.LoginSteps
import login2.LoginSteps.idleUntil
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.core.AppFacade
import app.passkey2.PasskeyFacade
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.StartSteps
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.dorravio.android.talrotia.fa.FAActivity
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.qualevik.fido.client.sdk.init.FidoStartSteps
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import login2.LoginOrLogoutInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * Jobs 2 and 7 of the 2FA area: the password login of a user bound to this device goes on to the
 * two-step FIDO trade login (TradeLogin2FAUtil: startLogin on the 2FA server, then the FIDO SDK),
 * and a failing step is reported (DaonErrorReporter), whose answer may wipe a binding the server no
 * longer holds. The vendor SDK's licence check stays in force: the tests begin behind it
 * (FidoStartSteps), and the binding (FAActivity) registers the SDK's silent authenticator with the
 * 2FA server (DeviceBindingTest.bindThisDevice). The login's second FIDO step asks for the
 * fingerprint authenticator, which the binding does not register. An unbound user's login first binds this device
 * (FAActivity, opened on MainActivity behind the start's package check), then goes on with that login.
 */
@RunWith(RobolectricTestRunner::class)
// Retrofit answers on the main thread, as on a device (DeviceBindingTest.ShadowRetrofitPlatform)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class TwoFactorLoginTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer.start(Path.of("stubs/server/data"))
        // the start loads the connection routes before the package check; an earlier test without the stand-in
        // would leave the built-in domain maps in this process
        LoginSteps.initRoutes()
        // the broker runs this account with 2FA (server list <is2fa>)
        System.setProperty("stub.server.is2fa", "Y")
        FidoStartSteps.behindLicenceCheck()
    }

    @After
    fun stopServer() {
        FidoStartSteps.undo()
        System.clearProperty("stub.server.is2fa")
        SharedPreferencesHelper.removeAllServiceUserData(app)
        server.stop()
    }

    private fun received(path: String) = server.requests().any { it.contains(path) }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of a dialog on screen that shows [part]. */
    private fun shownText(part: String): String? = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)
        .flatMap { d -> d.window?.decorView?.let(::texts) ?: emptyList() }.firstOrNull { it.contains(part) }

    /** Logs DEMO01 in with its password through the login pop. */
    private fun logIn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoginSteps.submit(LoginSteps.openLoginPop(activity), LoginSteps.USER, LoginSteps.PASSWORD)
    }

    @Test
    fun boundUsersPasswordLoginSignsTheSilentStepAndStopsAtTheFingerprintStep() {
        DeviceBindingTest.bindThisDevice(LoginSteps.USER, LoginSteps.PASSWORD)
        val srvUserId = SharedPreferencesHelper.getServiceUserData(app)[0].userId
        logIn()
        val failed = app.getString(R.string.fa_login_fail)
        assertTrue(server.requests().toString(), idleUntil { shownText(failed) != null })
        // the password step, startLogin for the bound server user, then contLogin with the silent step the SDK
        // signed, which the stand-in verified (a refused step ends as [1498] Rejected); the fingerprint step that
        // follows finds no fingerprint authenticator on this device, so contLogin2 is never sent
        assertTrue(received("/UserLogin"))
        assertTrue(received("/r2fas/public/api/v1/startLogin"))
        assertTrue(received("/r2fas/public/api/v1/contLogin"))
        assertFalse(received("/r2fas/public/api/v1/contLogin2"))
        assertTrue(received("MobileExceptionLog"))
        assertEquals(failed + "\n ([5] No suitable authenticator.)", shownText(failed))
        // the server still holds this binding: it stays on the device
        assertNotNull(SharedPreferencesHelper.getServiceUserDataByUserId(app, srvUserId))
    }

    @Test
    fun aBindingTheServerNoLongerHoldsIsReportedAndWipedWithItsPasskeyToken() {
        PasskeyFacade.savePasskeyToken("DEMO01", "PK-TOKEN")
        // a binding kept on the device under a server user id the 2FA server has never registered
        SharedPreferencesHelper.addServiceUserData(app, SECURITIES_SERVICE, "SU0000GONE", "DEMO01")
        logIn()
        val failed = app.getString(R.string.fa_login_fail)
        assertTrue(server.requests().toString(), idleUntil { shownText(failed) != null })
        // startLogin finds no such server user; the report's answer erases the binding and the login
        // tokens that rested on it
        assertTrue(received("/r2fas/public/api/v1/startLogin"))
        assertTrue(received("MobileExceptionLog"))
        assertNull(SharedPreferencesHelper.getServiceUserDataByUserId(app, "SU0000GONE"))
        assertNull(PasskeyFacade.getPasskeyToken("DEMO01"))
    }

    @Test
    fun unboundUsersLoginBindsThisDeviceThenGoesOnToTheTwoFactorLogin() {
        StartSteps.behindPackageCheck()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            LoginSteps.submit(LoginSteps.openLoginPop(main.get()), LoginSteps.USER, LoginSteps.PASSWORD)
            // the login opens the binding on the main screen, at its passcode step
            var opened: ShadowActivity.IntentForResult? = null
            assertTrue(server.requests().toString(), idleUntil {
                opened = generateSequence { shadowOf(main.get()).nextStartedActivityForResult }
                    .firstOrNull { it.intent.component?.className == FAActivity::class.java.name }
                opened != null
            })
            val binding = Robolectric.buildActivity(FAActivity::class.java, opened!!.intent).setup().get()
            DeviceBindingTest.enterSmsPasscode(binding)
            assertTrue(idleUntil { SharedPreferencesHelper.countServiceUserData(app) > 0 })
            binding.findViewById<View>(R.id.btn_submit_3).performClick()
            shadowOf(main.get()).receiveResult(opened!!.intent, shadowOf(binding).resultCode, shadowOf(binding).resultIntent)
            // the bound user's login goes on with the credentials the binding returned, to the 2FA login
            assertTrue(server.requests().toString(), idleUntil { received("/r2fas/public/api/v1/startLogin") })
        } finally {
            idleUntil(3) { false }
            main.pause().stop().destroy()
            // the binding's start set the landing after a login; the refused login leaves it for the next one
            AfterLoginLandingUtil.afterLoginGotoTrade = false
        }
    }

    private companion object {
        /** The securities service's key, under which the 2FA SDK's store keeps the broker's bound users. */
        const val SECURITIES_SERVICE = "2D99E55D-1852-4B97-8710-45EBBA88322F"
    }
}
