package login2

import app.quote.broker.DepthJobsTest
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.core.AppFacade
import app.sort.TradeMainFragment
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.StartSteps
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.dorravio.android.talrotia.login.util.LoginRequest
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import crypto.TextCipher
import login2.LoginSteps.idleUntil
import login2.LoginSteps.shownText
import login2.LoginSteps.startedMainActivity
import login3.DuplicateLoginController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Path

/**
 * A refused login, and the kicked-out path of the login area. The stand-in refuses a login name it does not know
 * where the app sends the name readable (VersionAdapt's token, then SecondPwdQuestion), and a wrong password inside
 * the UserLogin body (3DES of crypto.TextCipher, which it reads through the app's own decode). A refusal it has no
 * account for (a locked one) is taken from the point where the UserLogin answer hands over
 * (PasswordLoginHandler.showLoginError). The kicked-out test begins behind the package check (StartSteps) and opens
 * MainActivity as the login restarts it.
 */
@RunWith(RobolectricTestRunner::class)
// Retrofit answers on the main thread, as on a device (see DeviceBindingTest)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class LoginRefusedAndEndedTest {
    private lateinit var server: StubServer
    private var mark = 0
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer.start(Path.of("stubs/server/data"))
        mark = server.requests().size
    }

    @After
    fun stopServer() {
        // a fresh start keeps no VerifyUser answer: its feed token was issued by this test's stand-in
        DepthJobsTest.forgetVerifiedRights()
        server.stop()
    }

    private fun requests(name: String) = server.requests().drop(mark).count { it.contains("/$name") }

    @Test
    fun unknownLoginNameIsRefusedWithTheGatewaysMessage() {
        LoginSteps.initRoutes()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = LoginSteps.openLoginPop(activity)
        LoginSteps.submit(dialog, "NOSUCH1", "secret99")

        val refused = app.getString(R.string.error_message_pwd_auth_invalid_username_or_password) + "[10003]"
        assertTrue(idleUntil { shownText().contains(refused) })
        assertEquals(0, requests("UserLogin"))
        assertFalse(AppFacade.isLoginOn())
        // the form is given back for another try
        assertTrue(idleUntil { dialog.findViewById<View>(R.id.btn_login)!!.isEnabled })
    }

    @Test
    fun wrongPasswordIsRefusedWithTheLoginMethodsText() {
        LoginSteps.initRoutes()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoginSteps.submit(LoginSteps.openLoginPop(activity), LoginSteps.USER, "wrongPw00")

        // the gateway's RTN00100: the login method's own text, without a step code
        assertTrue(idleUntil { shownText().contains(app.getString(R.string.error_message_pwd_auth_invalid_username_and_password)) })
        assertEquals(1, requests("UserLogin"))
        assertFalse(AppFacade.isLoginOn())
    }

    @Test
    fun gatewayRefusalsOfTheLoginShowTheirTexts() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        val handler = TradeLoginUtilKT.Login.PasswordLoginHandler
        // a locked account: its text with the UserLogin step's code
        handler.showLoginError(activity, "RTN00103", "", LoginRequest.PasswordLogin)
        assertTrue(idleUntil { shownText().contains(app.getString(R.string.RTN00103) + "[10005]") })
    }

    /** Another device logs in as the stand-in's user: its UserLogin (the app's 3DES of name|password) goes to the gateway, as the app's does. */
    private fun logInOnAnotherDevice() {
        val c = URI("https://mobile.broker.example:10412/broker-api/UserLogin").toURL().openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(TextCipher.getInstance().encode("${LoginSteps.USER}|${LoginSteps.PASSWORD}").toByteArray()) }
        assertTrue(c.inputStream.use { String(it.readAllBytes()) }.contains("RTN00000"))
    }

    @Test
    fun loginOnAnotherDeviceEndsTheSessionAndTheNextTradeAnswerLogsOut() {
        StartSteps.behindPackageCheck()
        val intent = LoginSteps.logIn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val page = TradeMainFragment.currentPage
        try {
            logInOnAnotherDevice()
            // the user opens Trade on its portfolio page: the gateway answers that the session is over
            TradeMainFragment.currentPage = 1
            main.get().findViewById<View>(R.id.navigation_item_trade).performClick()
            assertTrue(idleUntil { shownText().contains(app.getString(R.string.RTN00003)) })
            // the user reads the notice while the main screen's enterprise check lets go of its lock
            LoginSteps.letEnterpriseLockExpire()
            ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.confirm) != null }
                .findViewById<View>(R.id.confirm).performClick()

            assertTrue(idleUntil { requests("UserLogout") == 1 })
            var loggedOut: Intent? = null
            assertTrue(idleUntil { startedMainActivity(main.get())?.also { loggedOut = it } != null })
            assertFalse(loggedOut!!.getBooleanExtra("loginState", true))
            LoginSteps.letEnterpriseLockExpire()
        } finally {
            TradeMainFragment.currentPage = page
            DuplicateLoginController.setLogoutForDuplicate(false)
            // the main screen's late answers land while it stands, then the user leaves it
            idleUntil(3) { false }
            main.pause().stop().destroy()
        }
    }
}
