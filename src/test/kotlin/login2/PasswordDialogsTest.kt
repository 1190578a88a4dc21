package login2

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.core.AppFacade
import app.login.SecondPasswordDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginRequest
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.login.util.SecondPwdQuestionCallback
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import login2.LoginSteps.idleUntil
import login2.LoginSteps.shownText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * The change-password dialog a login opens when the gateway asks for a new password, and
 * the second-password dialog a login opens when the gateway asks the user's second-password question. The stand-in's
 * one user is asked neither, so each test starts where the login's answer hands over: the change from
 * LoginUtil.verifyLogin's call, the question from the SecondPwdQuestion answer given to the login's callback; the
 * gateway's forceChangePwd flag (a stand-in setting) opens the change from a login.
 */
@RunWith(RobolectricTestRunner::class)
// Retrofit answers on the main thread, as on a device (see DeviceBindingTest)
@Config(shadows = [DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class PasswordDialogsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(Path.of("stubs/server/data"))
        LoginSteps.initRoutes()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun requests(name: String) = server.requests().count { it.contains("/$name") }

    @Test
    fun changePasswordRefusesMismatchingPasswordsThenSendsTheChange() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        TradeLoginUtilKT.ChangePasswordHelper.showChangePasswordDialog(
            activity, "DEMO01", LoginSteps.PASSWORD, "DEMO01", LoginUtil.getSessionID(), "", 10, false, false)
        val dialog = ShadowDialog.getLatestDialog()
        // the old password came with the login: its row is hidden
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.old_pwd_row)!!.visibility)

        dialog.findViewById<EditText>(R.id.etNewPwd)!!.setText("newpass1")
        dialog.findViewById<EditText>(R.id.etConfirmPwd)!!.setText("newpass2")
        dialog.findViewById<Button>(R.id.btnConfirm)!!.performClick()
        assertTrue(idleUntil { shownText().contains(activity.getString(R.string.confirm_pwd_isError)) })
        assertEquals(0, requests("ChangePassword"))

        dialog.findViewById<EditText>(R.id.etConfirmPwd)!!.setText("newpass1")
        dialog.findViewById<Button>(R.id.btnConfirm)!!.performClick()
        assertTrue(idleUntil { shownText().contains(activity.getString(R.string.modify_pwd_success)) })
        assertEquals(1, requests("ChangePassword"))

        // the gateway keeps the new password: the old one is refused, the new one logs in
        val pop = LoginSteps.openLoginPop(activity)
        LoginSteps.submit(pop, LoginSteps.USER, LoginSteps.PASSWORD)
        assertTrue(idleUntil { shownText().contains(activity.getString(R.string.error_message_pwd_auth_invalid_username_and_password)) })
        ShadowDialog.getLatestDialog().dismiss()
        LoginSteps.logIn(activity, LoginSteps.USER, "newpass1")
    }

    @Test
    fun lengthRefusalNamingOnlyTheMinimumShowsIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        TradeLoginUtilKT.ChangePasswordHelper.showChangePasswordDialog(
            activity, "DEMO01", LoginSteps.PASSWORD, "DEMO01", LoginUtil.getSessionID(), "", 10, false, false)
        val dialog = ShadowDialog.getLatestDialog() as app.login.ChangePasswordDialog
        // the gateway's answer to the change: the new password is too short, and only a minimum is named
        dialog.handleModifyPwdResponse(activity, """{"returnCode":"RTN00101","errorCode":"RTN00101","errorMessage":"","minLength":"8"}""")
        assertTrue(idleUntil { shownText().contains(activity.getString(R.string.newpwd_wrong_length, "8", "")) })
    }

    @Test
    fun gatewaysForceChangeFlagOpensTheChangeAtLoginAndCancelEndsTheLogin() {
        System.setProperty("stub.login.forceChangePwd", "true")
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val pop = LoginSteps.openLoginPop(activity)
            LoginSteps.submit(pop, LoginSteps.USER, LoginSteps.PASSWORD)
            assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.etNewPwd) != null })
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCancel)!!.performClick()
            // not changed: no login, the form is given back
            assertTrue(idleUntil { pop.findViewById<View>(R.id.btn_login)!!.isEnabled })
            assertFalse(AppFacade.isLoginOn())
            assertEquals(0, requests("ChangePassword"))
        } finally {
            System.clearProperty("stub.login.forceChangePwd")
            TradeLoginUtilKT.ChangePasswordHelper.isNeedChangePassword = false
        }
    }

    @Test
    fun secondPasswordAnswerGoesWithTheLoginAndCancelReopensTheForm() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        // the gateway asks for the 2nd and 5th characters of the user's document number
        val question = """{"returnCode":"RTN00000","errorCode":"","errorMessage":"","docLen":"8","docPositions":"2,5",""" +
            """"secondPwdQuestionCode":"Q1","docTypeBig5":"ID","questionBig5":"ID","docTypeGb":"ID","questionGb":"ID",""" +
            """"docTypeEng":"ID","questionEng":"ID"}"""
        val callback = SecondPwdQuestionCallback(activity, "DEMO01", LoginSteps.PASSWORD, "", LoginRequest.PasswordLogin, false)

        callback.onResponse(question)
        var dialog = ShadowDialog.getLatestDialog() as SecondPasswordDialog
        assertTrue(dialog.pwField2.isFocusable && dialog.pwField5.isFocusable)
        assertFalse(dialog.pwField1.isFocusable)
        // the user backs out: nothing is sent
        dialog.btnCancel.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, requests("UserLogin"))

        callback.onResponse(question)
        dialog = ShadowDialog.getLatestDialog() as SecondPasswordDialog
        dialog.pwField2.setText("1")
        dialog.pwField5.setText("4")
        dialog.btnConfirm.performClick()
        assertEquals("14", LoginUtil.getSecondPw())
        assertTrue(idleUntil { requests("UserLogin") == 1 })
    }
}
