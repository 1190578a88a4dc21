package com.dorravio.android.talrotia.impl.biometric_impl

import app.quote.broker.DepthJobsTest
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.biometric3.BiometricLoginDialog
import app.core.AppFacade
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.StartSteps
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.qualevik.fido.client.sdk.init.FidoStartSteps
import com.dorravio.android.talrotia.setting.more.MorePop
import com.talrotia.library.biometric.BiometricTokenPromptTest
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import login2.LoginSteps
import login2.LoginSteps.idleUntil
import login2.LoginSteps.shownText
import login2.LoginSteps.startedMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import app.qualevik.BindedSecuritiesHelper
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * Biometric login turned on from the More pop once logged in, then used at the next login from the login
 * pop's biometric button. The More pop names the logged-in user by the login answer's account id, and the
 * registration needs the device bound (2FA) under that name, so the user logs in with the account number and
 * binds the device under it (FAActivity, behind the FIDO SDK's licence check: FidoStartSteps). The
 * start's package check stays in force: the test opens MainActivity as the login restarts it. The sensor is
 * BiometricTokenPromptTest's prompt stand-in; the key store is the test key store (stubs/keystore).
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class, BiometricTokenPromptTest.SensorPrompt::class],
    instrumentedPackages = ["retrofit2"]
)
class BiometricEnrolmentTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val account = "12345678"
    private var mark = 0
    private val screens = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        server = StubServer.start(Path.of("stubs/server/data"))
        mark = server.requests().size
        StartSteps.behindPackageCheck()
        FidoStartSteps.behindLicenceCheck()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    @After
    fun tearDown() {
        try {
            BiometricLoginManager.revokeBiometricToken(account)
            SharedPreferencesHelper.removeAllServiceUserData(app)
            if (AppFacade.isLoginOn()) logOut(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
            // the main screens' late answers land while they stand, then the user leaves them
            idleUntil(3) { false }
            screens.forEach { it.pause().stop().destroy() }
        } finally {
            FidoStartSteps.undo()
            // a fresh start keeps no VerifyUser answer: its feed token was issued by this test's stand-in
            DepthJobsTest.forgetVerifiedRights()
            server.stop()
        }
    }

    private fun received(name: String) = server.requests().drop(mark).count { it.contains("/$name") }

    /** The sensor matches once the app has opened its prompt. */
    private fun touchSensor() = assertTrue(server.requests().takeLast(8).toString() + shownText(), idleUntil { runCatching { BiometricTokenPromptTest.SensorPrompt.succeed() }.isSuccess })

    private fun open(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { screens.add(it) }.get()

    /** Logs out (the Logout row's action) and returns the logged-out MainActivity the app restarts into. */
    private fun logOut(front: FragmentActivity): Intent {
        // an enterprise check the login's main screen started holds its lock a while; a logout meanwhile is dropped
        LoginSteps.letEnterpriseLockExpire()
        AppFacade.setCurActivity(front)
        AppFacade.goToLogout()
        var restart: Intent? = null
        assertTrue(idleUntil { startedMainActivity(front)?.also { restart = it } != null })
        LoginSteps.letEnterpriseLockExpire()
        return restart!!
    }

    @Test
    fun enabledFromTheMorePopAndUsedAtTheNextLogin() {
        val main = open(LoginSteps.logIn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), account))
        // this device is bound for 2FA under this login (FAActivity)
        DeviceBindingTest.bindThisDevice(account, "demo1234")
        // the job's calls name the user it looks up: the binding's, with the srvUserId the stand-in issued
        assertNotEquals("SU00000001", BindedSecuritiesHelper.getBindedUsersByUsername(app, account)!!.userId)

        main.findViewById<View>(R.id.menu_more_img).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is MorePop })
        val item = ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_biometric_login)
        assertTrue(idleUntil { item.hasOnClickListeners() })
        item.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is BiometricLoginDialog })
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.cb_agreement).performClick()
        prompt.findViewById<View>(R.id.btn_confirm).performClick()
        // the gateway's biometric token, kept behind the sensor
        touchSensor()
        assertTrue(idleUntil { shownText().contains(app.getString(R.string.more_prompt_dialog_bio_auth_enable_result_success)) })
        assertEquals(1, received("BiomReg"))
        assertTrue(BiometricLoginManager.isBiometricLoginRegistered(account))
        // confirmed, the More pop's row now offers to turn it off
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(idleUntil { shownText().contains(app.getString(R.string.more_bio_auth_enable_button_disable)) })

        // the next login, from the logged-out main screen the logout restarts
        val front = open(logOut(main))
        val pop = LoginSteps.openLoginPop(front)
        val button = pop.findViewById<View>(R.id.btn_biometric_login)!!
        assertTrue(idleUntil { button.visibility == View.VISIBLE })
        pop.findViewById<EditText>(R.id.et_username)!!.setText(account)
        button.performClick()
        touchSensor()
        var loggedIn: Intent? = null
        assertTrue(server.requests().takeLast(8).toString() + shownText(),
            idleUntil { startedMainActivity(front)?.also { loggedIn = it } != null })
        assertTrue(loggedIn!!.getBooleanExtra("loginState", false))
        assertEquals(1, received("BiomLogin"))
        assertEquals(1, received("UserLogin"))
        AppFacade.handleMainExtra(loggedIn)
    }
}
