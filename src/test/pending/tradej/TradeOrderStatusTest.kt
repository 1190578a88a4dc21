package ui.orderstatus

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import app.core.AppFacade
import com.talrotia.library.android.util.CommonUtils
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests
import login2.LoginOrLogoutInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portfolio.PortfolioFragment
import stubserver.StubServer
import java.nio.file.Path

/**
 * Trade jobs against the stand-in gateway, after a password login through the login pop (as LoginPopTest):
 * an order sent as the HK ticket's confirm button sends it shows in the order status tab and is cancelled from
 * its row; the portfolio tab shows the user's holding. The tabs are hosted on a plain activity, as
 * app.sort.TradeMainFragment hosts them as pages.
 */
@RunWith(RobolectricTestRunner::class)
class TradeOrderStatusTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // the stand-in's ports are shared by the machine: wait while another run holds them
        val end = System.currentTimeMillis() + 300_000
        while (true) {
            try {
                server = StubServer.start(Path.of("stubs/server/data"))
                return
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(2000)
            }
        }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun idleUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    private fun login(activity: FragmentActivity) {
        // what the app's activities (FidoLoginActivity.onCreate/onResume) do for the foreground activity
        CommonUtils.currentActivity = activity
        LoginOrLogoutInterface.show(activity)
        assertTrue(idleUntil { LoginOrLogoutInterface.Login.isLoginDialogShowing() })
        val dialog = LoginOrLogoutInterface.Login.loginDialog!!
        dialog.findViewById<EditText>(R.id.et_username).setText("DEMO01")
        dialog.findViewById<EditText>(R.id.et_password).setText("demo1234")
        dialog.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(idleUntil {
            var next = shadowOf(activity).nextStartedActivity
            while (next != null && next.component?.className != MainActivity::class.java.name) {
                next = shadowOf(activity).nextStartedActivity
            }
            next?.also { AppFacade.handleMainExtra(it) } != null
        })
        assertTrue(LoginUtil.getSessionID().isNotEmpty())
    }

    @Test
    fun queuedOrderShowsInOrderStatusAndIsCancelledFromItsRow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        login(activity)

        // what OrderTicketFragment2.sendAPINewOrderRequest sends: buy 100 of 700 at 300.00, below the last
        // price (322.80), so the order queues
        var answer: String? = null
        TradeOrderRequests.sendAPINewOrder({ answer = it }, null, LoginUtil.getSessionID(), "B", "700", "L",
            300.0, 100, "", "HKEX", "", "")
        assertTrue(idleUntil { answer != null })
        assertTrue(answer!!, answer!!.contains("RTN00000"))

        val status = OrderStatusFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, status).commitNow()
        assertTrue(idleUntil { status.allOrders.any { it.stockCode.endsWith("700") && it.status == "Q" } })
        val list = status.view!!.findViewById<ListView>(R.id.listView)
        assertTrue(idleUntil { list.childCount > 0 })

        // the row's cancel button, then Confirm in the question
        list.getChildAt(0).findViewById<View>(R.id.cancle_ll).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()

        assertTrue(idleUntil { server.requests().any { it.contains("/CancelOrder") } })
        // the page reloads the book and the order is now cancelled
        assertTrue(idleUntil { status.allOrders.any { it.stockCode.endsWith("700") && it.status == "CAN" } })
    }

    @Test
    fun portfolioTabShowsTheHoldings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        login(activity)

        val portfolio = PortfolioFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, portfolio).commitNow()
        assertTrue(idleUntil { portfolio.portfolioList.any { it.stockCode.endsWith("700") } })
        val row = portfolio.portfolioList.first { it.stockCode.endsWith("700") }
        // holding.00700=1000 in stubs/server/data/user.properties
        assertEquals(1000, row.stockOnHand.replace(",", "").toDouble().toInt())
    }
}
