package com.dorravio.android.talrotia.fa

import login2.LoginSteps
import login2.LoginSteps.idleUntil
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.AppFacade
import com.dorravio.android.talrotia.R
import com.qualevik.fido.client.sdk.core.context.SdkContext
import com.qualevik.fido.client.sdk.init.FidoStartSteps
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils
import com.qualevik.sdk.crypto.SecureStorageFactory
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import login2.LoginOrLogoutInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * The quick login a push opens (QuickLoginAuthenticationActivity, action
 * QUICK_LOGIN_AUTH) and the approval of an action waiting on the bound device (the login pop's 2FA
 * menu, web-trade approval). The vendor FIDO SDK refuses to start without a licence, and that check
 * stays in force: the tests begin behind it (FidoStartSteps), so the screen's own start of the SDK
 * calls it back, and the bound user comes from binding this device (FAActivity), whose key the
 * stand-in's 2FA server then checks the quick login's signature against.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class QuickLoginApprovalTest {
    private lateinit var server: StubServer
    private lateinit var srvUserId: String
    private val front = AuxiliaryUtil.getCurActivity()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start(Path.of("stubs/server/data"))
        // the start loads the connection routes before the package check; an earlier test without the stand-in
        // would leave the built-in domain maps in this process
        LoginSteps.initRoutes()
        FidoStartSteps.behindLicenceCheck()
        srvUserId = SharedPreferencesHelper.getServiceUserData(DeviceBindingTest.bindThisDevice("demo01", "demo1234"))[0].userId
    }

    @After
    fun tearDown() {
        AppFacade.setCurActivity(front)
        FidoStartSteps.undo()
        SharedPreferencesHelper.removeAllServiceUserData(app)
        server.stop()
    }

    private fun received(path: String) = server.requests().any { it.contains(path) }

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** The view showing [text] in a dialog on screen. */
    private fun shown(text: String): View? = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)
        .firstNotNullOfOrNull { d -> d.window?.decorView?.let { find(it, text) } }

    private fun click(text: String) {
        var view = shown(text)!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    private fun quickLogin(srvUserId: String): QuickLoginAuthenticationActivity {
        val push = Intent("com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH")
            .setPackage(app.packageName).putExtra("srvUserId", srvUserId)
        val activity = Robolectric.buildActivity(QuickLoginAuthenticationActivity::class.java, push).setup().get()
        // the screen's start of the SDK asks the user to approve the login of the bound user; the user answers Yes
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val bound = SharedPreferencesHelper.getServiceUserData(app).find { it.userId == srvUserId }
        assertEquals(app.getString(R.string.fa_inapp_web, bound?.userDisplayName ?: ""), alertMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return activity
    }

    private fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        ?.let { shadowOf(it).message?.toString() }

    @Test
    fun quickLoginFromAPushIsSignedByTheSdkAndApproved() {
        val activity = quickLogin(srvUserId)
        // the SDK signs the stand-in's challenge with the key the binding registered; the stand-in checks
        // both and answers 1200, which alone leads to the success message
        assertTrue(idleUntil { alertMessage() == app.getString(R.string.fa_web_login_success) })
        assertTrue(received("/r2fas/public/api/v1/startQuickLogin") && received("/r2fas/public/api/v1/contQuickLogin"))
        assertFalse(received("MobileExceptionLog") || received("DaonErrorReport"))
        // OK, with the app's screen in front, ends the screen with the success result
        AppFacade.setCurActivity(activity)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aPushForAUserNotBoundHereIsRefusedWithoutAsking() {
        quickLogin("SU0000OTHER")
        val expected = app.getString(R.string.fa_web_login_fail, "")
        assertTrue(idleUntil { alertMessage() == expected })
        assertFalse(received("/r2fas/public/api/v1/startQuickLogin"))
    }

    @Test
    fun aQuickLoginWhoseKeyTheDeviceLostIsRefusedOnce() {
        // the key the binding registered is gone from the device's key store: the SDK's silent
        // authenticator finds no key and reports that, and nothing else
        for (record in SdkContext.getInstance().keyRepository.findKeys("D409#0602", null, null)) {
            val options = Bundle().apply { putString("keyStoreOrder", record.keyData ?: "Software") }
            assertTrue(SecureStorageFactory.getKeyStoreInstance(app, options).removeKey(UafMessageUtils.uafDecodeKeyId(record.keyId)))
        }
        quickLogin(srvUserId)
        val failed = app.getString(R.string.fa_web_login_fail, "")
        assertTrue(idleUntil { alertMessage()?.startsWith(failed) == true })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .count { it.isShowing && shadowOf(it).message?.startsWith(failed) == true })
        assertFalse(received("/r2fas/public/api/v1/contQuickLogin"))
    }

    @Test
    fun webTradeApprovalListsTheWaitingActionAndSendsTheAnswer() {
        // the 2FA menu acts only on the screen FIDO logins run on
        val activity = Robolectric.buildActivity(FidoLoginActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        LoginOrLogoutInterface.show(activity)
        assertTrue(idleUntil { LoginOrLogoutInterface.Login.isLoginDialogShowing() })
        LoginOrLogoutInterface.Login.loginDialog!!.findViewById<View>(R.id.btn_2fa_device_action).performClick()
        val approval = app.getString(R.string.auth_web_trade_approval)
        assertTrue(idleUntil { shown(approval) != null })
        click(approval)
        // the bound users to choose from
        assertTrue(idleUntil { shown("DEMO01") != null })
        click("DEMO01")

        val waiting = "Web trading login for DEMO01 from 203.0.113.7 at 09:58"
        assertTrue(server.requests().toString(), idleUntil { shown(waiting) != null })
        assertTrue(received("/DevicePendingActionRetrieval"))
        click(app.getString(com.qualevik.fidosdklib.R.string.yes))

        val answered = "Your answer to WEB_TRADE has been sent."
        assertTrue(idleUntil { shown(answered) != null })
        assertTrue(received("/DevicePendingActionApproval"))
        assertNotNull(shown(app.getString(R.string.confirm)))
        assertEquals(1, server.requests().count { it.contains("/DevicePendingActionApproval") })
    }
}
