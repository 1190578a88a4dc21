package login2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.core.AppFacade
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * Job 1, password login and logout from the login pop (login2.LoginOrLogoutInterface with
 * app.login.LoginDialog/LoginView) against the stand-in server. The pop is opened on a plain activity, as
 * the bottom bar's Login item opens it on MainActivity; the restart into MainActivity is read from the
 * started intent.
 */
@RunWith(RobolectricTestRunner::class)
class LoginPopTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(Path.of("stubs/server/data"))
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until [done] holds; the login requests answer on OkHttp's threads. */
    private fun idleUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    private fun startedMainActivity(activity: FragmentActivity): Intent? {
        var next = shadowOf(activity).nextStartedActivity
        while (next != null && next.component?.className != MainActivity::class.java.name) {
            next = shadowOf(activity).nextStartedActivity
        }
        return next
    }

    @Test
    fun passwordLoginOpensLoggedInMainAndLogoutOpensLoggedOutMain() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // MainActivity registers itself as the current activity when it comes to the front
        AppFacade.setCurActivity(activity)

        LoginOrLogoutInterface.show(activity)
        assertTrue(idleUntil { LoginOrLogoutInterface.Login.isLoginDialogShowing() })
        val dialog = LoginOrLogoutInterface.Login.loginDialog!!
        dialog.findViewById<EditText>(R.id.et_username).setText("demo01")
        dialog.findViewById<EditText>(R.id.et_password).setText("demo1234")
        dialog.findViewById<View>(R.id.btn_login).performClick()

        var main: Intent? = null
        assertTrue(idleUntil {
            // the quote feed's login did not go through: the app tells so (quotes fall back to refreshed
            // pages) and the user confirms, as on a device
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.btn_confirm)?.performClick()
            startedMainActivity(activity)?.also { main = it } != null
        })
        assertTrue(main!!.getBooleanExtra("loginState", false))
        // the username field upper-cases what is typed; the gateway gave a session to the typed user
        assertTrue(LoginUtil.getSessionID().isNotEmpty())
        assertTrue(server.requests().any { it.contains("/UserLogin") })

        // the restarted MainActivity takes the login state from its intent and is the current activity
        val restarted = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppFacade.setCurActivity(restarted)
        AppFacade.handleMainExtra(main)
        LoginOrLogoutInterface.show(restarted)
        assertTrue(idleUntil { LoginOrLogoutInterface.Logout.isLogoutDialogShowing() })
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btn_right) != null }
            .findViewById<View>(R.id.btn_right).performClick()

        assertTrue(idleUntil { server.requests().any { it.contains("/UserLogout") } })
        var loggedOut: Intent? = null
        assertTrue(idleUntil { startedMainActivity(restarted)?.also { loggedOut = it } != null })
        assertFalse(loggedOut!!.getBooleanExtra("loginState", true))
    }

    @Test
    fun emptyPasswordIsRefusedBeforeAnyRequest() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // MainActivity registers itself as the current activity when it comes to the front
        AppFacade.setCurActivity(activity)
        LoginOrLogoutInterface.show(activity)
        assertTrue(idleUntil { LoginOrLogoutInterface.Login.isLoginDialogShowing() })
        val dialog = LoginOrLogoutInterface.Login.loginDialog!!
        dialog.findViewById<EditText>(R.id.et_username).setText("DEMO01")
        val before = server.requests().size

        dialog.findViewById<View>(R.id.btn_login).performClick()
        // the input check re-enables the form with the password field focused
        assertTrue(idleUntil { dialog.findViewById<EditText>(R.id.et_password).isFocused })
        assertEquals(before, server.requests().size)
        assertTrue(dialog.findViewById<View>(R.id.btn_login).isEnabled)
    }
}
