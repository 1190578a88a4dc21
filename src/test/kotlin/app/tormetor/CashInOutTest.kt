package app.tormetor

import app.quote.broker.DepthJobsTest
import com.dorravio.android.talrotia.StartSteps
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chart.AppInitializer
import app.core.AppFacade
import app.tormetor.transfer.SubIconItemView
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.mq.basefragments.CommonActivity
import java.io.File
import java.nio.file.Path
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import login2.LoginOrLogoutInterface
import login2.LoginSteps
import org.joda.time.DateTimeZone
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * Cash in/out (ModuleManager.CASH_INOUT: QuoteContainerFragment 1006 with app.tormetor.TormeTorFragment, whose items
 * open CommonActivity 10061-10065) for the stand-in's user, logged in from the login pop. The package-name check stays
 * in force and ends the start on the blank page (StartTest), so the test begins behind it: it does the start's later
 * steps and opens MainActivity as Welcome does. Retrofit answers on the main thread as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class CashInOutTest {
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        StartSteps.behindPackageCheck()
    }

    @After fun stop() {
        logOut()
        ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
        server.stop()
    }

    companion object {
        /**
         * Logs the user out from the logout pop, as the bar's Logout item does, so that later tests start logged out;
         * returns once the logout has ended and its enterprise check has let go of its lock. The kept VerifyUser
         * answer goes as well, as in a fresh start: its feed token was issued by this test's stand-in.
         */
        fun logOut() {
            DepthJobsTest.forgetVerifiedRights()
            if (!AppFacade.isLoginOn()) return
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            AppFacade.setCurActivity(host)
            LoginOrLogoutInterface.show(host)
            check(LoginSteps.idleUntil { LoginOrLogoutInterface.Logout.isLogoutDialogShowing() })
            ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btn_right) != null }
                .findViewById<View>(R.id.btn_right).performClick()
            // the logout ends, after its enterprise check, by opening the logged-out main screen
            check(LoginSteps.idleUntil { LoginSteps.startedMainActivity(host) != null }) { "logout did not end" }
            check(!AppFacade.isLoginOn()) { "logout did not end the session" }
            LoginSteps.letEnterpriseLockExpire()
        }
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()

    private fun subItem(v: View, title: String): View? =
        if (v is SubIconItemView && texts(v).contains(title)) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { subItem(v.getChildAt(it), title) } else null

    private fun shown(v: View, word: String): TextView? =
        if (v is TextView && v.isShown && v.text.toString() == word) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { shown(v.getChildAt(it), word) } else null

    /** Logs the user in, opens the Cash In/Out menu from the bottom bar and returns the main screen. */
    private fun cashMenu(): MainActivity {
        val intent = LoginSteps.logIn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(1500)
        main.findViewById<View>(R.id.navigation_item_cash_in_out).performClick()
        idle(1000)
        assertEquals(ModuleManager.CASH_INOUT, ModuleManager.curMenuId)
        return main
    }

    /** The CommonActivity screen [from] started last, opened. */
    private fun open(from: Activity, type: Int): CommonActivity {
        val started = shadowOf(from).nextStartedActivity
        assertEquals(type, started.getIntExtra("activity_type", 0))
        val page = Robolectric.buildActivity(CommonActivity::class.java, started).setup().get()
        idle(2500)
        return page
    }

    private fun pick(form: View, id: Int, choice: String) {
        val spinner = form.findViewById<Spinner>(id)
        val at = (0 until spinner.adapter.count).first { spinner.adapter.getView(it, null, spinner).let { v -> (v as TextView).text.toString() == choice } }
        spinner.setSelection(at)
        idle(300)
    }

    private fun confirmDialog(): android.app.Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun depositWithSlipIsSubmittedAndShownPendingInTheCashHistory() {
        val main = cashMenu()
        // the cash history, empty before the deposit, says so
        val menu = main.findViewById<android.widget.ListView>(R.id.more_list)
        menu.performItemClick(menu.getChildAt(3), 3, 3)
        val empty = open(main, 10065).findViewById<TextView>(R.id.no_data)
        assertTrue(empty.isShown && empty.text.toString() == app.getString(R.string.no_record))
        subItem(main.window.decorView, app.getString(R.string.trade_portfolio_deposit))!!.performClick()
        val zone = TimeZone.getDefault()
        val page = try {
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"))
            DateTimeZone.setDefault(DateTimeZone.forID("Pacific/Honolulu"))
            open(main, 10061)
        } finally {
            TimeZone.setDefault(zone)
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone))
        }
        val form = page.window.decorView
        // the deposit status filled the form: the account, the HKD bank accounts
        assertTrue(texts(form).containsAll(listOf("12345678", "HKD")))
        pick(form, R.id.sp_bank_option, "HSBC HKD")
        assertTrue(texts(form).contains("004-500-259957-001"))
        pick(form, R.id.sp_deposits_method, "Bank transfer")
        pick(form, R.id.sp_deposits_way, "Bank transfer")
        form.findViewById<View>(R.id.dp_deposits_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(10, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        form.findViewById<View>(R.id.dp_deposits_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 11, 14); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle(300)
        // on a phone in Honolulu (UTC-10, the next day's 04:30 in Hong Kong) the form shows the time and date picked
        assertEquals(listOf("10:30", "2026-12-14"), listOf(R.id.dp_deposits_time, R.id.dp_deposits_date).map { form.findViewById<TextView>(it).text.toString() })
        // the slip photo, from the gallery
        form.findViewById<View>(R.id.upload_record_img_container).performClick()
        idle(300)
        confirmDialog().findViewById<View>(R.id.btn_gallery).performClick()
        val slip = File.createTempFile("slip", ".png").apply {
            outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(slip)))
        idle(300)
        assertTrue(form.findViewById<View>(R.id.tv_upload_record_img).isShown)

        // the user's slip: no amount yet, so the form cannot be sent
        val next = form.findViewById<View>(R.id.next_step_btn)
        assertFalse(next.isEnabled)
        form.findViewById<TextView>(R.id.et_deposits_value).text = "2500"
        idle(200)
        assertTrue(next.isEnabled)
        next.performClick()
        idle(200)
        confirmDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(LoginSteps.idleUntil { server.requests().any { it.contains("/money/dodeposit -> 200") } })
        idle(500)
        val done = confirmDialog()
        assertTrue(texts(done.window!!.decorView).contains(app.getString(R.string.tormetor_submit_success_title)))
        done.findViewById<View>(R.id.confirm).performClick()
        idle(200)
        assertTrue(page.isFinishing)

        // the cash history lists it: HKD 2,500, pending
        val history = open(CommonUtils.currentActivity, 10065)
        val rows = texts(history.window.decorView)
        assertTrue(rows.toString(), rows.containsAll(listOf("HKD", "Deposit", "Pending")))
        assertTrue(rows.toString(), rows.any { it.startsWith("2,500") })
    }

    @Test
    fun withdrawalIsRequestedThenCancelledFromTheCashHistory() {
        val main = cashMenu()
        val menu = main.findViewById<android.widget.ListView>(R.id.more_list)
        menu.performItemClick(menu.getChildAt(1), 1, 1)
        val page = open(main, 10062)
        val form = page.window.decorView
        // the withdraw status: the user's payee name, account and HKD balance
        assertTrue(texts(form).toString(), texts(form).containsAll(listOf("Chan Tai Man", "12345678", "HKD", "500,000.00")))
        // the user's slip: no amount, so the request cannot be sent
        val next = form.findViewById<View>(R.id.next_step_btn)
        assertFalse(next.isEnabled)
        form.findViewById<TextView>(R.id.et_value).text = "1000"
        idle(200)
        submit(form, "/money/dowithdraw", 1).findViewById<View>(R.id.confirm).performClick()
        idle(200)
        val history = open(CommonUtils.currentActivity, 10065)
        var rows = texts(history.window.decorView)
        assertTrue(rows.toString(), rows.containsAll(listOf("Withdrawal", "Pending")))

        // the pending 1,000 is held back from what can be moved: the whole balance is refused, withdrawn or exchanged
        menu.performItemClick(menu.getChildAt(1), 1, 1)
        val again = open(main, 10062).window.decorView
        assertTrue(texts(again).toString(), texts(again).contains("499,000.00"))
        again.findViewById<TextView>(R.id.et_value).text = "500000"
        idle(200)
        assertTrue(texts(submit(again, "/money/dowithdraw", 2).window!!.decorView).contains("Insufficient balance"))
        val fx = transferEntry(main, 1, 10064)
        pick(fx, R.id.sp_from_ccy, "HKD")
        pick(fx, R.id.sp_to_ccy, "USD")
        fx.findViewById<TextView>(R.id.et_fx_from).apply { requestFocus(); text = "500000" }
        idle(200)
        assertTrue(texts(submit(fx, "/money/dofx", 1).window!!.decorView).contains("Insufficient balance"))

        // the cash history: the pending withdrawal's row, no taller than its content, shows its cancel key; the user
        // presses it (the key had no word and the row filled the list)
        val cancel = shown(history.window.decorView, app.getString(R.string.com_talrotia_cancel))!!
        assertEquals(cancel.bottom, (cancel.parent as View).height)
        cancel.performClick()
        idle(200)
        confirmDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(LoginSteps.idleUntil { server.requests().any { it.contains("/money/docancelwithdraw -> 200") } })
        idle(1000)
        rows = texts(history.window.decorView)
        assertTrue(rows.toString(), rows.contains("Cancelled") && !rows.contains("Pending"))
    }

    @Test
    fun cashHistoryOpenedEmptyListsAWithdrawalOnRefresh() {
        val main = cashMenu()
        val menu = main.findViewById<android.widget.ListView>(R.id.more_list)
        menu.performItemClick(menu.getChildAt(3), 3, 3)
        val history = open(main, 10065).window.decorView
        assertTrue(history.findViewById<View>(R.id.no_data).isShown)
        // a withdrawal made while the empty cash history is open
        menu.performItemClick(menu.getChildAt(1), 1, 1)
        val form = open(main, 10062).window.decorView
        form.findViewById<TextView>(R.id.et_value).text = "1000"
        idle(200)
        submit(form, "/money/dowithdraw", 1).findViewById<View>(R.id.confirm).performClick()
        idle(200)
        // the user refreshes the cash history: it lists the withdrawal, pending
        history.findViewById<View>(R.id.refresh).performClick()
        idle(1000)
        val rows = texts(history)
        assertTrue(rows.toString(), rows.containsAll(listOf("Withdrawal", "Pending")))
    }

    /** Opens the Transfer item's [which] entry (array_transfer) from the cash menu on [main]. */
    private fun transferEntry(main: MainActivity, which: Int, type: Int): View {
        subItem(main.window.decorView, app.resources.getStringArray(R.array.array_transfer)[which])!!.performClick()
        return open(main, type).window.decorView
    }

    /** Presses next and confirms; returns the answer's dialog once the stand-in has taken the [path]'s [n]th request. */
    private fun submit(form: View, path: String, n: Int): android.app.Dialog {
        form.findViewById<View>(R.id.next_step_btn).performClick()
        idle(200)
        confirmDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(LoginSteps.idleUntil { server.requests().count { it.contains("$path -> 200") } == n })
        idle(500)
        return confirmDialog()
    }

    @Test
    fun transferBetweenAccountsMovesCashToTheOtherAccount() {
        val main = cashMenu()
        var form = transferEntry(main, 0, 10063)
        // the transfer status: the user's cash and margin accounts and their balances
        pick(form, R.id.sp_from_acc, "12345678 Cash")
        pick(form, R.id.sp_to_acc, "12345679 Margin")
        assertEquals("500,000.00", form.findViewById<TextView>(R.id.tv_acc_value).text.toString())
        // the user's slip: more than the account holds; the broker refuses it
        form.findViewById<TextView>(R.id.et_value).text = "600000"
        idle(200)
        val refused = submit(form, "/money/dotransfer", 1)
        assertTrue(texts(refused.window!!.decorView).contains("Insufficient balance"))
        refused.findViewById<View>(R.id.confirm).performClick()
        form.findViewById<TextView>(R.id.et_value).text = "1000"
        idle(200)
        val done = submit(form, "/money/dotransfer", 2)
        assertTrue(texts(done.window!!.decorView).contains(app.getString(R.string.tormetor_submit_success_title)))
        done.findViewById<View>(R.id.confirm).performClick()
        idle(200)

        // the cash history lists it done; the margin account now holds the 1,000
        val rows = texts(open(CommonUtils.currentActivity, 10065).window.decorView)
        assertTrue(rows.toString(), rows.containsAll(listOf("Transfer", "Completed")))
        form = transferEntry(main, 0, 10063)
        pick(form, R.id.sp_from_acc, "12345679 Margin")
        assertEquals("21,000.00", form.findViewById<TextView>(R.id.tv_acc_value).text.toString())
    }

    @Test
    fun currencyExchangeTurnsHongKongDollarsIntoUsDollars() {
        val main = cashMenu()
        var form = transferEntry(main, 1, 10064)
        // the fx status: HKD to USD at the broker's ask rate, the HKD balance
        pick(form, R.id.sp_from_ccy, "HKD")
        pick(form, R.id.sp_to_ccy, "USD")
        assertTrue(texts(form).toString(), texts(form).containsAll(listOf("HKD 500,000.00", "USD 1 = HKD 7.8078")))
        // the user's slip: no amount, so the exchange cannot be sent
        val next = form.findViewById<View>(R.id.next_step_btn)
        assertFalse(next.isEnabled)
        form.findViewById<TextView>(R.id.et_fx_from).apply { requestFocus(); text = "7807.80" }
        idle(200)
        assertEquals("1,000.00", form.findViewById<TextView>(R.id.et_fx_to).text.toString())
        assertTrue(next.isEnabled)
        val done = submit(form, "/money/dofx", 1)
        assertTrue(texts(done.window!!.decorView).contains(app.getString(R.string.tormetor_submit_success_title)))
        done.findViewById<View>(R.id.confirm).performClick()
        idle(200)

        // the cash history lists it done; the balances moved
        val rows = texts(open(CommonUtils.currentActivity, 10065).window.decorView)
        assertTrue(rows.toString(), rows.containsAll(listOf("Currency exchange", "Completed")))
        form = transferEntry(main, 1, 10064)
        pick(form, R.id.sp_from_ccy, "HKD")
        assertTrue(texts(form).toString(), texts(form).contains("HKD 492,192.20"))
        // the user taps the balance: the amount to exchange takes it, cents and all
        form.findViewById<View>(R.id.tv_acc_value).performClick()
        assertEquals("492,192.20", form.findViewById<TextView>(R.id.et_fx_from).text.toString())
        pick(form, R.id.sp_from_ccy, "USD")
        assertTrue(texts(form).toString(), texts(form).contains("USD 41,000.00"))
    }
}
