package app.stocktransfer

import com.dorravio.android.talrotia.StartSteps
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chart.AppInitializer
import app.tormetor.CashInOutTest
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.mq.basefragments.CommonActivity
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import login2.LoginSteps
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
 * Stock transfer: the stock-deposit menu (CommonActivity 10081, menu.MoreItemFragment, as the trade portfolio's menu
 * opens it), its ISI deposit (100812, app.stocktransfer.isi2.DepositIsiFragment), the stock-withdrawal menu (10082) with
 * its ISI (100822) and physical-certificate (100821) withdrawals, and the stock movement status (10083)
 * for the stand-in's user, logged in from the login pop. The package-name check stays in force and ends the start on
 * the blank page (StartTest), so the test begins behind it. Retrofit answers on the main thread as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class StockTransferTest {
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        StartSteps.behindPackageCheck()
    }

    @After fun stop() {
        CashInOutTest.logOut()
        server.stop()
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()

    private fun open(from: Activity, type: Int): CommonActivity {
        val started = shadowOf(from).nextStartedActivity
        assertEquals(type, started.getIntExtra("activity_type", 0))
        val page = Robolectric.buildActivity(CommonActivity::class.java, started).setup().get()
        idle(2500)
        return page
    }

    @Test
    fun isiDepositIsSubmittedAndShownInTheStockMovementStatus() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoginSteps.logIn(host)
        CommonUtils.currentActivity = host
        StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_deposit, 10081)
        val menu = open(host, 10081)
        // the second row: the ISI deposit form
        val list = menu.window.decorView.findViewById<RecyclerView>(R.id.recycler_view)
        list.scrollToPosition(1)
        idle(200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(200)
        val page = open(CommonUtils.currentActivity, 100812)
        val form = page.window.decorView
        // the deposit status filled the form: the user's account, the pay methods
        assertTrue(texts(form).contains("12345678"))
        val pay = form.findViewById<Spinner>(R.id.sp_pay_method)
        pay.setSelection(1)
        form.findViewById<TextView>(R.id.et_isi_phone).text = "91234567"
        form.findViewById<TextView>(R.id.et_stock_code).text = "700"
        form.findViewById<TextView>(R.id.et_stock_onhold).text = "1000"
        // the user's slip: a five-digit ISI account number cannot be sent
        val next = form.findViewById<View>(R.id.next_step_btn)
        form.findViewById<TextView>(R.id.et_isi_acc_num).text = "12345"
        idle(200)
        assertFalse(next.isEnabled)
        form.findViewById<TextView>(R.id.et_isi_acc_num).text = "123456"
        idle(200)
        assertTrue(next.isEnabled)
        next.performClick()
        idle(200)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(LoginSteps.idleUntil { server.requests().any { it.contains("/productmove/doproductdeposit -> 200") } })
        idle(500)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        idle(200)
        assertTrue(page.isFinishing)

        // the stock movement status lists it
        val status = open(CommonUtils.currentActivity, 10083)
        val rows = texts(status.window.decorView)
        assertTrue(rows.toString(), rows.containsAll(listOf("Stock deposit", "ISI", "00700", "1,000 shares", "Pending")))
        // once: the page asks for its list once when it opens, so the deposit stands in one row
        assertEquals(rows.toString(), 1, rows.count { it == "00700" })
    }

    /** The user leaves the ISI deposit while its submit is under way and the network fails: the error is told, the app stays up. */
    @Test
    fun isiDepositNetworkErrorAfterTheUserLeftIsTold() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoginSteps.logIn(host)
        CommonUtils.currentActivity = host
        StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_deposit, 10081)
        val list = open(host, 10081).window.decorView.findViewById<RecyclerView>(R.id.recycler_view)
        list.scrollToPosition(1)
        idle(200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(200)
        val page = open(CommonUtils.currentActivity, 100812) as FragmentActivity
        val form = page.window.decorView
        form.findViewById<Spinner>(R.id.sp_pay_method).setSelection(1)
        form.findViewById<TextView>(R.id.et_isi_phone).text = "91234567"
        form.findViewById<TextView>(R.id.et_stock_code).text = "700"
        form.findViewById<TextView>(R.id.et_stock_onhold).text = "1000"
        form.findViewById<TextView>(R.id.et_isi_acc_num).text = "123456"
        idle(200)
        form.findViewById<View>(R.id.next_step_btn).performClick()
        idle(200)
        server.stop()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        // the user leaves the page before the answer comes
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val deposit = all(page.supportFragmentManager).first { it is app.stocktransfer.isi2.DepositIsiFragment }
        deposit.parentFragmentManager.beginTransaction().remove(deposit).commitNow()
        idle(1500)
        assertEquals(app.getString(R.string.system_error, "(BS)"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        server = StubServer.start(Path.of("stubs/server/data"))
    }

    /** The stock-withdrawal menu's row [row] (10082, as the trade portfolio's menu opens it), opened as [type]. */
    private fun withdrawForm(host: FragmentActivity, row: Int, type: Int): View {
        CommonUtils.currentActivity = host
        StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_order_Stock_Out, 10082)
        val list = open(host, 10082).window.decorView.findViewById<RecyclerView>(R.id.recycler_view)
        list.scrollToPosition(row)
        idle(200)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle(200)
        return open(CommonUtils.currentActivity, type).window.decorView
    }

    /** Presses next and confirms; returns the answer's dialog once the stand-in has taken the [n]th withdrawal. */
    private fun submit(form: View, n: Int): android.app.Dialog {
        form.findViewById<View>(R.id.next_step_btn).performClick()
        idle(200)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertTrue(LoginSteps.idleUntil { server.requests().count { it.contains("/productmove/doproductwithdraw -> 200") } == n })
        idle(500)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun isiWithdrawalTakesTheSharesOffTheHoldings() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoginSteps.logIn(host)
        // the second row: the ISI withdrawal form; the withdraw status lists the user's holdings
        val form = withdrawForm(host, 1, 100822)
        assertTrue(texts(form).contains("12345678"))
        form.findViewById<Spinner>(R.id.sp_pay_method).setSelection(1)
        form.findViewById<TextView>(R.id.et_isi_acc_num).text = "123456"
        form.findViewById<TextView>(R.id.et_isi_phone).text = "91234567"
        val stock = form.findViewById<Spinner>(R.id.sp_stock_code)
        stock.setSelection((0 until stock.adapter.count).first { (stock.adapter.getItem(it) as? com.dorravio.android.talrotia.screen.stocks_transfer.model.Product)?.productId == "00700" })
        idle(300)
        val qty = form.findViewById<TextView>(R.id.et_stock_onhold)
        assertEquals("1,000", qty.text.toString())
        // the user's slip: more shares than on hand; the broker refuses it
        qty.text = "1200"
        idle(200)
        val refused = submit(form, 1)
        assertTrue(texts(refused.window!!.decorView).contains("Quantity exceeds the stock on hand: 00700"))
        refused.findViewById<View>(R.id.confirm).performClick()
        qty.text = "400"
        idle(200)
        submit(form, 2).findViewById<View>(R.id.confirm).performClick()
        idle(200)
        val rows = texts(open(CommonUtils.currentActivity, 10083).window.decorView)
        assertTrue(rows.toString(), rows.containsAll(listOf("Stock withdrawal", "00700", "400 shares", "Pending")))

        // the physical-certificate withdrawal (same status and submit) lists what is left on hand
        val phy = withdrawForm(host, 0, 100821)
        assertTrue(texts(phy).toString(), texts(phy).containsAll(listOf("00700", "600")))
    }
}
