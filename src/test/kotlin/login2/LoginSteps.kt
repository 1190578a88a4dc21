package login2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.core.AppFacade
import app.login.LoginDialog
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The login a user makes from the login pop, for tests that need the stand-in's user logged in. Run it with the
 * stand-in server started. Tests begin behind Welcome's package check, so [logIn] first does what the start does
 * before that check: it loads the connection routes' domain maps (Welcome.initData), which the process keeps; a
 * test run earlier without the stand-in leaves the built-in maps, whose hosts the stand-in does not serve.
 */
object LoginSteps {
    const val USER = "demo01"
    const val PASSWORD = "demo1234"

    /** Runs the main looper until [done] holds; answers arrive on OkHttp's threads. */
    fun idleUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /**
     * Logout runs the enterprise check (EnterpriseLoginUtil), whose lock stays held for 3 s after the check ends; a
     * check meanwhile is dropped, and with it a logout's end. Call it once the check has ended (its proceed callback
     * ran, or the logout's end was seen): it lets the 3 s pass on the main looper, as they do on a device, so the
     * next check in this process goes through. A test that ends while a check runs leaves the lock held for good
     * (the main looper's pending steps are dropped between tests), so tests wait for the check's end first.
     */
    fun letEnterpriseLockExpire() {
        // the check's last step posts the lock's countdown to the main thread just after it answers
        idleUntil(1) { false }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
    }

    /** Loads the connection routes as Welcome.initData does at the start. */
    fun initRoutes() {
        val loaded = AtomicBoolean()
        ConnectionRoute.initRoutes { loaded.set(true) }
        check(idleUntil { loaded.get() }) { "connection routes not loaded" }
    }

    /**
     * Puts the app back on the main route, as a fresh start has it: the route (picked by the user, or by the start's
     * latency check over the routes) is process state, and each backup route has hosts of its own.
     */
    @JvmStatic
    fun backOnMainRoute() {
        runBlocking {
            ConnectionRouteSwitchingUtils.setUserConnectionPreference(RuntimeEnvironment.getApplication(), UserConnectionPreference.Main)
        }
        check(idleUntil { ConnectionRouteSwitchingUtils.currentConnectedRoute == ConnectionRoute.Main })
    }

    /** Opens the login pop on [activity], as the bottom bar's Login item does on MainActivity. */
    fun openLoginPop(activity: FragmentActivity): LoginDialog {
        // MainActivity registers itself as the current activity when it comes to the front
        AppFacade.setCurActivity(activity)
        LoginOrLogoutInterface.show(activity)
        check(idleUntil { LoginOrLogoutInterface.Login.isLoginDialogShowing() }) { "login pop not shown" }
        return LoginOrLogoutInterface.Login.loginDialog!!
    }

    /** Types the user and password into the pop and presses Login. */
    fun submit(dialog: LoginDialog, user: String, password: String) {
        dialog.findViewById<EditText>(R.id.et_username)!!.setText(user)
        dialog.findViewById<EditText>(R.id.et_password)!!.setText(password)
        dialog.findViewById<View>(R.id.btn_login)!!.performClick()
    }

    private fun texts(v: View): String = when (v) {
        is android.widget.TextView -> v.text.toString() + "\n"
        is android.view.ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /** The texts of the dialogs showing now, one a line. */
    fun shownText(): String =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.joinToString("") { d -> d.window?.decorView?.let { texts(it) } ?: "" }

    /** The next MainActivity start [activity] made, or null. */
    fun startedMainActivity(activity: FragmentActivity): Intent? {
        var next = shadowOf(activity).nextStartedActivity
        while (next != null && next.component?.className != MainActivity::class.java.name) {
            next = shadowOf(activity).nextStartedActivity
        }
        return next
    }

    /**
     * Logs [user] in from the login pop on [activity] and returns the intent of the MainActivity the app restarts
     * into; its login state is taken in as MainActivity does, so AppFacade.isLoginOn() holds afterwards.
     */
    fun logIn(activity: FragmentActivity, user: String = USER, password: String = PASSWORD): Intent {
        initRoutes()
        submit(openLoginPop(activity), user, password)
        var main: Intent? = null
        check(idleUntil {
            // the quote feed's login did not go through: the app tells so (quotes fall back to refreshed
            // pages) and the user confirms, as on a device
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.btn_confirm)?.performClick()
            startedMainActivity(activity)?.also { main = it } != null
        }) { "login did not restart MainActivity" }
        AppFacade.handleMainExtra(main)
        return main!!
    }
}
