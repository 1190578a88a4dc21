package login2

import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.AppFacade
import app.tormetor.CashInOutTest
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.google.android.material.materialswitch.MaterialSwitch
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.UserInfoUtil
import login2.LoginSteps.idleUntil
import login2.LoginSteps.startedMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * Password login and logout from the login pop (login2.LoginOrLogoutInterface with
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

    @Test
    fun passwordLoginOpensLoggedInMainAndLogoutOpensLoggedOutMain() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val main = LoginSteps.logIn(activity)
        assertTrue(main.getBooleanExtra("loginState", false))
        // the username field upper-cases what is typed; the gateway gave a session to the typed user
        assertTrue(LoginUtil.getSessionID().isNotEmpty())
        assertTrue(server.requests().any { it.contains("/UserLogin") })

        // the restarted MainActivity is the current activity; its Login/Logout item now offers the logout
        val restarted = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the user is not of the China login region: the region notice MainActivity gives after a login stays away
        val regionNotice = activity.getString(R.string.alert_message_non_china_login)
        TradeUtil.showNonChinaRegionStreamingDowngradeDialog(restarted)
        assertFalse(LoginSteps.shownText().contains(regionNotice))
        AppFacade.setCurActivity(restarted)
        LoginOrLogoutInterface.show(restarted)
        assertTrue(idleUntil { LoginOrLogoutInterface.Logout.isLogoutDialogShowing() })
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btn_right) != null }
            .findViewById<View>(R.id.btn_right).performClick()

        assertTrue(idleUntil { server.requests().any { it.contains("/UserLogout") } })
        var loggedOut: Intent? = null
        assertTrue(idleUntil { startedMainActivity(restarted)?.also { loggedOut = it } != null })
        assertFalse(loggedOut!!.getBooleanExtra("loginState", true))
        LoginSteps.letEnterpriseLockExpire()

        // a China login region user logs in: the restarted MainActivity tells the service is not for that region
        LoginSteps.logIn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), "CNDEMO02")
        TradeUtil.showNonChinaRegionStreamingDowngradeDialog(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        assertTrue(LoginSteps.shownText().contains(regionNotice))
        CashInOutTest.logOut()
        LoginSteps.letEnterpriseLockExpire()
    }

    @Test
    fun lateSessionExpiredAnswerShowsNothingOnceLoggedOut() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        // the trade screens hand a gateway's RTN00003 answer to this notice (logged in: LoginRefusedAndEndedTest)
        TradeUtil.showSessionExpiredMsg()
        idleUntil(1) { false }
        assertFalse(LoginSteps.shownText().contains(activity.getString(R.string.RTN00003)))
    }

    /**
     * The pop's remember-login switch draws its track and thumb on the light and the dark theme (it
     * drew nothing), in colours that read on the pop: off, the thumb; on, the track under a thumb that reads on it.
     */
    @Test
    fun rememberSwitchShowsItsOnAndOffStatesOnBothThemes() {
        try { for (theme in listOf(SettingHelper.WHITE, SettingHelper.DARK)) {
            SettingHelper.changeThemeFromSetting(theme)
            val opened = Robolectric.buildActivity(FragmentActivity::class.java)
            StockViewHelper.setTheme(opened.get(), false)
            val dialog = LoginSteps.openLoginPop(opened.setup().get())
            val panel = (dialog.window!!.decorView.background as ColorDrawable).color
            val switch = dialog.findViewById<MaterialSwitch>(R.id.switch_remember_name)!!
            fun shown(): Pair<Int, Int> {
                switch.draw(Canvas())
                for (part in listOf(switch.trackDrawable!!, switch.thumbDrawable!!)) {
                    assertTrue(part.bounds.toString(), !part.bounds.isEmpty && part.bounds.right <= switch.width && part.bounds.bottom <= switch.height)
                }
                return switch.trackTintList!!.getColorForState(switch.drawableState, 0) to
                    switch.thumbTintList!!.getColorForState(switch.drawableState, 0)
            }
            if (switch.isChecked) switch.performClick()
            val (offTrack, offThumb) = shown()
            assertTrue(ColorUtils.calculateContrast(offThumb, panel) >= 3)
            switch.performClick()
            assertTrue(switch.isChecked)
            val (onTrack, onThumb) = shown()
            assertTrue(ColorUtils.calculateContrast(onTrack, panel) >= 3)
            assertTrue(ColorUtils.calculateContrast(onThumb, onTrack) >= 3)
            assertNotEquals(offTrack, onTrack)
            assertNotEquals(offThumb, onThumb)
            LoginOrLogoutInterface.dismiss()
        } } finally {
            SettingHelper.changeThemeFromSetting(SettingHelper.WHITE)
        }
    }

    /**
     * The arrow beside the login name lists the remembered names under the field (the list had no
     * layout manager and showed no row), and picking one puts it in the field.
     */
    @Test
    fun savedNamesArrowListsTheRememberedNamesAndPicksOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UserInfoUtil.saveUsernameList(activity, setOf("DEMO01", "CNDEMO02"))
        val dialog = LoginSteps.openLoginPop(activity)
        dialog.findViewById<View>(R.id.btn_username_drop_down)!!.performClick()
        fun rows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
            .firstNotNullOfOrNull { it.findViewById<RecyclerView>(R.id.recycler_view) }
            ?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown && it.height > 0 } }
        assertTrue(idleUntil(5) { rows() != null })
        assertEquals(listOf("CNDEMO02", "DEMO01"), rows()!!.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        rows()!![1].performClick()
        assertTrue(idleUntil { rows() == null })
        assertEquals("DEMO01", dialog.findViewById<EditText>(R.id.et_username)!!.text.toString())
    }

    @Test
    fun emptyPasswordIsRefusedBeforeAnyRequest() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = LoginSteps.openLoginPop(activity)
        val before = server.requests().size
        LoginSteps.submit(dialog, "DEMO01", "")

        // the input check re-enables the form with the password field focused
        assertTrue(idleUntil { dialog.findViewById<EditText>(R.id.et_password)!!.isFocused })
        // no login goes out (other screens' timers left by earlier tests may still ask for their pages)
        assertTrue(server.requests().drop(before).none { it.contains("/UserLogin") })
        assertTrue(dialog.findViewById<View>(R.id.btn_login)!!.isEnabled)
    }
}
