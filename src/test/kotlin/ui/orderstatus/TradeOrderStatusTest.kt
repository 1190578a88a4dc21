package ui.orderstatus

import com.dorravio.android.talrotia.StartSteps
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import app.chart.AppInitializer
import app.sort.TradeMainFragment
import trade.ticket.PlaceOrderFragment
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.fa.DeviceBindingTest
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.components.TitleArrowTextView
import com.talrotia.library.components.TransTextView
import login2.LoginSteps
import login2.LoginSteps.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * The trade main (ModuleManager.TRADE, the bottom bar's Trade item once logged in) against the stand-in: an HK
 * order entered on the ticket with the trade quote pushed over the TCP feed, confirmed, seen queued in the order
 * status tab and cancelled from its row; the portfolio tab's holdings and balance. The package-name check stops
 * the start on the blank page, so the test begins behind it: it does the start's steps after that check, logs in
 * from the login pop and opens MainActivity as the login does.
 */
@RunWith(RobolectricTestRunner::class)
// Retrofit answers on the main thread, as on a device (see DeviceBindingTest)
@Config(shadows = [ShadowAlphaBitmap::class, DeviceBindingTest.ShadowRetrofitPlatform::class], instrumentedPackages = ["retrofit2"])
class TradeOrderStatusTest {
    private lateinit var server: StubServer
    private lateinit var main: ActivityController<MainActivity>
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        StartSteps.behindPackageCheck()
    }

    @After
    fun stop() {
        try {
            // the user leaves the main screen (its pages stop their refresh timers) and logs out (the Login/Logout
            // item's question, then its right button), so the next test starts logged out
            if (::main.isInitialized) main.pause().stop().destroy()
            // the next test's main screen opens on the menu and trade page of a fresh start
            ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
            TradeMainFragment.currentPage = 1
            OrderStatusFragment.selectedTab = 0
            if (com.dorravio.android.talrotia.login.util.LoginUtil.getSessionID().isNotEmpty()) {
                val front = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
                app.core.AppFacade.setCurActivity(front)
                login2.LoginOrLogoutInterface.show(front)
                idleUntil { login2.LoginOrLogoutInterface.Logout.isLogoutDialogShowing() }
                ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.btn_right) != null }
                    ?.findViewById<View>(R.id.btn_right)?.performClick()
                idleUntil { server.requests().any { it.contains("/UserLogout") } }
                LoginSteps.letEnterpriseLockExpire()
            }
        } finally {
            // a fresh start keeps no VerifyUser answer: its feed token was issued by this test's stand-in
            app.quote.broker.DepthJobsTest.forgetVerifiedRights()
            server.stop()
        }
    }

    private fun byText(v: View, text: String): View? =
        if (v is TextView && v.text.toString() == text) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { byText(v.getChildAt(it), text) } else null

    /** The text of [id] in [v], a TextView or the library's TransTextView. */
    private fun shown(v: View, id: Int): String =
        v.findViewById<View>(id).let { (it as? TextView)?.text?.toString() ?: (it as TransTextView).text }

    /** Taps [v], or the nearest clickable view that holds it. */
    private fun tap(v: View) {
        var t: View = v
        while (!t.isClickable && t.parent is View) t = t.parent as View
        t.performClick()
        idleUntil(1) { false }
    }

    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Logs in from the pop, opens the main screen the login restarts into and taps Trade in the bottom bar. */
    private fun openTrade(page: Int): TradeMainFragment {
        val intent: Intent = LoginSteps.logIn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // the page the trade main opens on (it keeps the last one the user chose)
        TradeMainFragment.currentPage = page
        main.get().findViewById<View>(R.id.navigation_item_trade).performClick()
        assertTrue(idleUntil { ModuleManager.curMenuId == ModuleManager.TRADE })
        return ModuleManager.getFragment(ModuleManager.TRADE) as TradeMainFragment
    }

    /** The ticket's code field opens the code search, which covers the trade screen and answers [code]. */
    private fun pickOnTicket(trade: TradeMainFragment, code: String): trade.ticket.OrderTicketFragment2 {
        main.pause()
        trade.placeOrderFragment.onActivityResult(123, 10000, Intent().putExtra("code", code))
        main.resume()
        val ticket = trade.placeOrderFragment.hkFragment
        // the trade quote comes over the TCP feed: the ticket subscribes to the code and shows the pushed quote
        assertTrue(idleUntil { ticket.nominalView.text.isNotEmpty() && ticket.stockInfo.lotSize > 0 })
        return ticket
    }

    private fun newOrders() = server.requests().count { it.contains("/NewOrder") }

    /** Lays [page] out at a phone's size (1080×1920). */
    private fun layOut(page: View) {
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 1920)
    }

    /** The size a column title is drawn at before it shrinks to fit its column (its getTextSize gives the paint's). */
    private fun titleSize(title: TitleArrowTextView) = TitleArrowTextView::class.java.getField("textSize").getFloat(title)

    /** Each figure of [row] stands under its column title in [page] (the titles come first in it): its middle between
     *  the title's left and right. */
    private fun underTitles(page: ViewGroup, row: View, titleToFigure: List<Pair<Int, Int>>) {
        fun at(v: View) = android.graphics.Rect(0, 0, v.width, v.height).also { page.offsetDescendantRectToMyCoords(v, it) }
        for ((title, figure) in titleToFigure) {
            val t = at(page.findViewById(title))
            val f = at(row.findViewById(figure))
            assertTrue("${ctx.resources.getResourceEntryName(figure)} $f under ${ctx.resources.getResourceEntryName(title)} $t",
                f.width() > 0 && f.centerX() in t.left until t.right)
        }
    }

    /** The views [ids] in [page] stand side by side, left to right, on one line, within its 1080 px. */
    private fun inRow(page: View, vararg ids: Int) = IntArray(2).also { page.getLocationInWindow(it) }.let { (px, py) ->
        ids.map { page.findViewById<View>(it) }
            .map { v -> IntArray(2).also { v.getLocationInWindow(it) }.let { (x, y) -> android.graphics.Rect(x - px, y - py, x - px + v.width, y - py + v.height) } } }
        .let { r -> assertTrue(r.toString(), r.zipWithNext().all { (a, b) -> a.width() > 0 && a.right <= b.left && a.top <= b.bottom && b.top <= a.bottom } && r.last().right <= 1080) }

    /** A ticket's order fields (they were stacked full-width lines): the price and the quantity each between its - and
     *  +, Buy and Sell side by side. */
    private fun orderFieldsInRows(ticket: View) {
        inRow(ticket, R.id.Btn_PriceMinus, R.id.EditTextPrice, R.id.Btn_PricePlus)
        inRow(ticket, R.id.Btn_QtyMinus, R.id.EditTextQty, R.id.Btn_QtyPlus)
        inRow(ticket, R.id.bidButton, R.id.askButton)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun hkOrderFromTheTicketQueuesShowsInOrderStatusAndIsCancelledFromItsRow() {
        val trade = openTrade(0)
        val ticket = pickOnTicket(trade, "700")
        assertTrue(server.feedCommands().any { it.matches(Regex("-1,1,\\d+,2,700,.*")) })
        assertEquals("322.800", ticket.nominalView.text)
        assertEquals(100, ticket.stockInfo.lotSize)
        // laid out at 1080×1920, the quote and the order entry scroll as one, so the Buy button can be scrolled onto the
        // screen (the order entry alone scrolled in a ninth of the page)
        layOut(main.get().window.decorView)
        assertTrue(generateSequence(ticket.bidButton as View) { it.parent as? View }.contains(ticket.scrollView))
        assertTrue("${ticket.scrollView.height} px of ${ticket.view!!.height}", ticket.scrollView.height > ticket.view!!.height / 2)
        // the market tabs side by side in one row (they were stacked, 26 px each); the quote's figures each after its
        // caption (they were full-width lines with no captions)
        val tabs = listOf(R.id.hk_ll, R.id.us_ll, R.id.ashare_ll, R.id.global_ll, R.id.ipo_ll).map { trade.placeOrderFragment.rootView.findViewById<View>(it) }
        assertTrue(tabs.map { "${it.left}-${it.right} at ${it.top}" }.toString(),
            tabs.zipWithNext().all { (a, b) -> a.width > 0 && a.top == b.top && a.right <= b.left } && tabs.last().right <= 1080)
        val figures = listOf(R.id.high, R.id.low, R.id.open, R.id.close, R.id.volume, R.id.turnover, R.id.no_of).map { ticket.view!!.findViewById<View>(it) }
        fun caption(v: View) = (v.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(v) - 1) }
            .let { (it as? TextView)?.text?.toString() ?: (it as? TransTextView)?.text }
        assertEquals(listOf("High", "Low", "Open", "Prev. close", "Volume", "Turnover", "Trades"), figures.map { caption(it) })
        // side by side, each on the same line as the next (they were stacked full-width lines): the quote and its
        // queue, bid and ask, the price and the quantity each between its - and +, the total and the max. quantity, Buy
        // and Sell
        fun inRow(vararg ids: Int) = inRow(ticket.view!!, *ids)
        inRow(R.id.my_ly, R.id.quote_right)
        inRow(R.id.bid, R.id.ask)
        orderFieldsInRows(ticket.view!!)
        inRow(R.id.total_money, R.id.lot_with_money)
        // the switch puts the small chart in the queue's place, beside the quote; its range tabs keep their words whole
        // and scroll sideways (they were squeezed into sixths, "Int/ra/day"; the legacy graphics here measure no words)
        ticket.quoteRightTypeView.performClick()
        try {
            idleUntil(1) { false }
            layOut(main.get().window.decorView)
            inRow(R.id.my_ly, R.id.small_chart_ly)
            assertEquals(com.google.android.material.tabs.TabLayout.MODE_SCROLLABLE,
                ticket.view!!.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).tabMode)
        } finally {
            ticket.quoteRightTypeView.performClick()
        }

        // the ticket starts at the last price and one board lot
        assertEquals("322.800", ticket.priceEdit.text.toString())
        assertEquals("100", ticket.qtyEdit.text.toString())
        // its Buy and Sell buttons read their words; its queue/graph switch shows its icon (from the theme)
        assertEquals(listOf("Buy", "Sell"), listOf(ticket.bidButton, ticket.askButton).map { it.text.toString() })
        assertTrue(ticket.quoteRightTypeView.drawable != null)

        // a buy at 300.00, below the last price, so it queues; first with the quantity emptied: refused on the ticket
        ticket.priceEdit.setText("300.000")
        ticket.qtyEdit.setText("")
        ticket.bidButton.performClick()
        idleUntil(1) { false }
        assertTrue(shownDialog() !is trade.ticket.PlaceOrderConfirmDialog)
        assertEquals(0, newOrders())

        ticket.qtyEdit.setText("100")
        ticket.bidButton.performClick()
        assertTrue(idleUntil { shownDialog() is trade.ticket.PlaceOrderConfirmDialog })
        val confirm = shownDialog()!!
        // the confirmation repeats the order: code and name, price with its currency, quantity
        assertTrue(confirm.findViewById<TextView>(R.id.code_text).text.startsWith("00700 "))
        assertEquals("HKD 300.000", confirm.findViewById<TextView>(R.id.price_text).text.toString())
        assertEquals("100", confirm.findViewById<TextView>(R.id.quantity_text).text.toString())
        confirm.findViewById<View>(R.id.confirm_button).performClick()
        assertTrue(idleUntil { newOrders() == 1 })
        // the answer: "order placed" with its reference; confirming it turns to the order status tab
        assertTrue(idleUntil { shownDialog()?.findViewById<TextView>(R.id.title)?.text?.toString() ==
            RuntimeEnvironment.getApplication().getString(R.string.new_order_success) })
        shownDialog()!!.findViewById<View>(R.id.confirm).performClick()

        val status = trade.todayOrderFragment
        assertTrue(idleUntil { status.allOrders.any { it.stockCode.endsWith("700") && it.status == "Q" } })
        val list = status.view!!.findViewById<ListView>(R.id.listView)
        assertTrue(idleUntil { (list.adapter?.count ?: 0) > 0 })
        // the page laid out at a phone's size (1080×1920): the order's row on screen, the four status tabs in words
        val page = status.view as ViewGroup
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 1920)
        val shownRow: View? = list.getChildAt(0)
        assertTrue("the list (${list.width}x${list.height}) lays out no row", shownRow != null)
        val rowAt = android.graphics.Rect(0, 0, shownRow!!.width, shownRow.height).also { page.offsetDescendantRectToMyCoords(shownRow, it) }
        assertTrue("$rowAt", rowAt.height() > 0 && rowAt.top < 1920)
        assertTrue(shownRow.findViewById<TransTextView>(R.id.order_stock_code).text.endsWith("700"))
        assertEquals(listOf("All", "Queued", "Executed", "Cancelled"),
            listOf(R.id.statu_all, R.id.statu_q, R.id.statu_e, R.id.statu_c).map { page.findViewById<TextView>(it).text.toString() })
        // the column titles in words; the row starts with the order (no empty action views above it) and a tap on
        // the order opens its actions below it, in words
        assertEquals(listOf("Buy/Sell", "Order type", "Executed", "Code", "Order time", "Price", "Quantity", "Status", "Name"),
            listOf(R.id.buy_sell, R.id.order_type, R.id.trade, R.id.code, R.id.exe_time, R.id.exe_price, R.id.quantity, R.id.status, R.id.name)
                .map { id -> page.findViewById<View>(id).let { (it as? TitleArrowTextView)?.text ?: (it as TextView).text.toString() } })
        // the order's figures in one row, each under its column title; the Order type title as large as Code
        underTitles(page, shownRow, listOf(R.id.buy_sell to R.id.order_type, R.id.trade to R.id.trade_amount, R.id.code to R.id.order_stock_code,
            R.id.exe_time to R.id.order_exe_time, R.id.exe_price to R.id.order_price, R.id.quantity to R.id.order_amount,
            R.id.status to R.id.order_status, R.id.name to R.id.order_stock_name))
        assertEquals(titleSize(page.findViewById(R.id.code)), page.findViewById<TextView>(R.id.order_type).textSize)
        val order = shownRow.findViewById<View>(R.id.linearLayout)
        assertTrue("order at ${order.top}, ${order.height} px", order.top == 0 && order.height > 0)
        val actions = listOf(R.id.modify_tv, R.id.cancle_tv, R.id.quote_tv)
        assertTrue(actions.none { shownRow.findViewById<View>(it).isShown })
        tap(order)
        val opened = list.getChildAt(0)
        assertEquals(listOf("Modify order", "Cancel order", "Quote"), actions.map { opened.findViewById<TransTextView>(it).text })
        assertTrue(listOf(R.id.modify_ll, R.id.cancle_ll, R.id.quote_ll).all { opened.findViewById<View>(it).let { v -> v.isShown && v.height > 0 } })

        // the order's row (as the list binds it): its cancel button, then Confirm in the question
        val row = list.adapter.getView(0, null, list)
        assertTrue(row.findViewById<TransTextView>(R.id.order_stock_code).text.endsWith("700"))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_status_Q),
            row.findViewById<TransTextView>(R.id.order_status).text)
        row.findViewById<View>(R.id.cancle_ll).performClick()
        assertTrue(idleUntil { shownDialog()?.findViewById<View>(R.id.btn_right) != null })
        shownDialog()!!.findViewById<View>(R.id.btn_right).performClick()
        assertTrue(idleUntil { server.requests().any { it.contains("/CancelOrder") } })
        // "cancelled"; its Confirm reloads the book, where the order now stands cancelled
        assertTrue(idleUntil { shownDialog()?.findViewById<View>(R.id.btn_confirm) != null })
        shownDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(idleUntil { status.allOrders.any { it.stockCode.endsWith("700") && it.status == "CAN" } })
        // the status tabs: Queued no longer lists it, Cancelled does
        status.view!!.findViewById<View>(R.id.statu_q).performClick()
        assertTrue(idleUntil { list.adapter.count == 0 })
        status.view!!.findViewById<View>(R.id.statu_c).performClick()
        assertTrue(idleUntil { list.adapter.count == 1 && (list.adapter.getItem(0) as order.model.OrderInfo).status == "CAN" })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun aBuyAtTheLastPriceFillsAndTheHistoryTabListsIt() {
        val trade = openTrade(0)
        val ticket = pickOnTicket(trade, "700")
        // the ticket's price is the last price, so the stand-in fills the buy at once
        ticket.bidButton.performClick()
        assertTrue(idleUntil { shownDialog() is trade.ticket.PlaceOrderConfirmDialog })
        shownDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        assertTrue(idleUntil { newOrders() == 1 })
        assertTrue(idleUntil { shownDialog()?.findViewById<View>(R.id.confirm) != null })
        shownDialog()!!.findViewById<View>(R.id.confirm).performClick()

        // the History tab (the trade date the login gave is its first date)
        tap(byText(trade.view!!, RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_trade_history_record))!!)
        val history = trade.childFragmentManager.fragments.filterIsInstance<tradehistory.TradeHistoryFragment>().first()
        val list = history.view!!.findViewById<ListView>(R.id.listView)
        assertTrue(idleUntil { (list.adapter?.count ?: 0) > 0 })
        val row = list.adapter.getView(0, null, list)
        assertTrue(shown(row, R.id.order_stock_code).endsWith("700"))
        assertEquals("322.800", shown(row, R.id.exe_price))
        assertEquals("100", shown(row, R.id.order_qty))
        // the date picker starts at the login's trade date: the day of the fill; the column titles in words
        assertTrue(history.view!!.findViewById<TextView>(R.id.sp_trade_date).text.endsWith(shown(row, R.id.order_date)))
        assertEquals(listOf("Buy/Sell", "Code", "Executed time", "Executed price", "Quantity", "Name", "Order time"),
            listOf(R.id.buy_sell, R.id.code, R.id.exe_time, R.id.exe_price, R.id.quantity, R.id.name, R.id.order_time)
                .map { id -> history.view!!.findViewById<View>(id).let { (it as? TitleArrowTextView)?.text ?: (it as TextView).text.toString() } })
        // laid out at 1080×1920: the fill's figures in one row, each under its column title; the Executed time title as large
        // as Code
        val page = history.view as ViewGroup
        layOut(page)
        underTitles(page, list.getChildAt(0), listOf(R.id.buy_sell to R.id.order_type, R.id.code to R.id.order_stock_code,
            R.id.exe_time to R.id.order_date, R.id.exe_price to R.id.exe_price, R.id.quantity to R.id.order_qty,
            R.id.name to R.id.order_stock_name, R.id.order_time to R.id.order_exe_datetime))
        assertEquals(titleSize(page.findViewById(R.id.code)), page.findViewById<TextView>(R.id.exe_time).textSize)
        // the fill's time is by the market's (HK) clock, whatever the machine's zone: minutes ago, not hours off
        val filled = java.time.LocalTime.parse(shown(row, R.id.order_time))
        val hkNow = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Hong_Kong"))
        assertTrue("$filled at $hkNow HKT", Math.floorMod(java.time.Duration.between(filled, hkNow).toMinutes(), 1440L) < 10)
    }

    /** Buys on the ticket's confirmation and waits for the gateway's answer (to [path]) dialog; gives its title and text. */
    private fun confirmBuy(bid: View, path: String = "/NewOrder"): Pair<String, String> {
        val orders = { server.requests().count { it.contains(path) } }
        val sent = orders()
        bid.performClick()
        assertTrue(idleUntil { shownDialog() is trade.ticket.PlaceOrderConfirmDialog })
        shownDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        assertTrue(idleUntil { orders() == sent + 1 && shownDialog()?.findViewById<View>(R.id.info) != null })
        val answer = shownDialog()!!
        val title = answer.findViewById<TextView>(R.id.title).text.toString()
        val text = answer.findViewById<TextView>(R.id.info).text.toString()
        answer.findViewById<View>(R.id.confirm).performClick()
        idleUntil(1) { false }
        return title to text
    }

    /** The HK ticket in [fm] or under it. */
    private fun hkTicket(fm: androidx.fragment.app.FragmentManager): trade.ticket.OrderTicketFragment2? =
        fm.fragments.firstNotNullOfOrNull { it as? trade.ticket.OrderTicketFragment2 ?: hkTicket(it.childFragmentManager) }

    @Test
    fun aQueuedOrderIsModifiedFromItsRowAndShowsTheNewPriceAndQuantity() {
        val trade = openTrade(0)
        val ticket = pickOnTicket(trade, "700")
        ticket.priceEdit.setText("300.000")
        assertEquals(ctx.getString(R.string.new_order_success), confirmBuy(ticket.bidButton).first)
        val status = trade.todayOrderFragment
        assertTrue(idleUntil { status.allOrders.any { it.stockCode.endsWith("700") && it.status == "Q" } })
        val list = status.view!!.findViewById<ListView>(R.id.listView)
        assertTrue(idleUntil { (list.adapter?.count ?: 0) > 0 })

        // the row's modify button opens the HK ticket (CommonActivity 2002) on the order: its price, quantity, side
        list.adapter.getView(0, null, list).findViewById<View>(R.id.modify_ll).performClick()
        val started = org.robolectric.Shadows.shadowOf(main.get()).nextStartedActivity
        assertEquals(2002, started.getIntExtra("activity_type", 0))
        main.pause()
        val page = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity::class.java, started).setup()
        val modify = hkTicket(page.get().supportFragmentManager)!!
        assertTrue(idleUntil { modify.stockInfo.lotSize > 0 })
        assertEquals("300.000", modify.priceEdit.text.toString())
        assertEquals("100", modify.qtyEdit.text.toString())
        assertEquals(View.GONE, modify.view!!.findViewById<View>(R.id.askButton).visibility)

        // the user's slip: a price between two spread steps; the gateway refuses the change
        modify.priceEdit.setText("300.100")
        val (refused, why) = confirmBuy(modify.bidButton, "/ModifyOrder")
        assertEquals(ctx.getString(R.string.modOrd_change_fail), refused)
        assertTrue(why, why.startsWith(ctx.getString(R.string.RTN00202)))
        // 301.00 for 200 shares: changed; its answer's confirm closes the ticket
        modify.priceEdit.setText("301.000")
        modify.qtyEdit.setText("200")
        assertEquals(ctx.getString(R.string.modOrd_change_success), confirmBuy(modify.bidButton, "/ModifyOrder").first)
        assertTrue(page.get().isFinishing)
        page.pause().stop().destroy()

        // back on the order status, the book shows the order changed
        main.resume()
        assertTrue(idleUntil { status.allOrders.any { it.stockCode.endsWith("700") && it.status == "Q" && it.orderPrice == 301.0 && it.orderQty == 200 } })
    }

    @Test
    fun aPriceOffTheSpreadTableIsRefusedAndThePriceButtonsKeepToIt() {
        val ticket = pickOnTicket(openTrade(0), "700")
        // the quote's field 201 names the stock's spread table: from 322.80 up to 500 a step is 0.20
        ticket.pricePlusButton.performClick()
        assertEquals("323.000", ticket.priceEdit.text.toString())
        // a price between two steps: the gateway refuses it and the app words its code
        ticket.priceEdit.setText("322.900")
        val (title, text) = confirmBuy(ticket.bidButton)
        // the refusal's title says the order was not placed
        assertEquals("Order not placed", title)
        assertTrue(text, text.startsWith(ctx.getString(R.string.RTN00202)))
        // the minus button takes it down to the step below, a price the gateway takes
        ticket.priceEdit.setText("322.900")
        ticket.priceMinusButton.performClick()
        assertEquals("322.800", ticket.priceEdit.text.toString())
        assertEquals(ctx.getString(R.string.new_order_success), confirmBuy(ticket.bidButton).first)
    }

    @Test
    fun usAndAShareTicketsSendTheirOrders() {
        val trade = openTrade(0)
        for ((code, page) in listOf("US.ORCH" to 1, "SH.600100" to 2)) {
            // the Place Order tab (an order's answer turns to the order status)
            tap(byText(trade.view!!, ctx.getString(R.string.com_talrotia_trade_place_order))!!)
            main.pause()
            trade.placeOrderFragment.onActivityResult(123, 10000, Intent().putExtra("code", code))
            main.resume()
            // the code's market picks the ticket page; the quote fills its last price (the Stock Connect ticket's
            // from its own CCOG stream: 1630.66, not the open 1622.50)
            assertEquals(page, PlaceOrderFragment.selectedTab)
            val ticket = trade.placeOrderFragment.currentFragment.view!!
            assertTrue(idleUntil { shown(ticket, R.id.nominal).isNotEmpty() })
            if (page == 2) assertEquals("1630.66", ticket.findViewById<TextView>(R.id.EditTextPrice).text.toString())
            // laid out at 1080x1920: the quote's high and low on one line, bid beside ask, the order fields in rows
            layOut(main.get().window.decorView)
            inRow(ticket, R.id.high, R.id.low)
            inRow(ticket, R.id.bid_price, R.id.ask_price)
            orderFieldsInRows(ticket)
            ticket.findViewById<TextView>(R.id.EditTextPrice).text = "100"
            ticket.findViewById<TextView>(R.id.EditTextQty).text = "100"
            if (page == 1) {
                // a second tap on Buy while the US market-status check is pending opens no second confirmation
                ticket.findViewById<View>(R.id.bidButton).run { performClick(); performClick() }
                idleUntil(3) { false }
                assertEquals(1, ShadowDialog.getShownDialogs().count { it is trade.ticket.PlaceOrderConfirmDialog && it.isShowing })
                shownDialog()!!.dismiss()
            }
            assertEquals(code, ctx.getString(R.string.new_order_success), confirmBuy(ticket.findViewById(R.id.bidButton)).first)
        }
        // both stand queued (below their last prices) in the order status the answers turned to
        val status = trade.todayOrderFragment
        assertTrue(idleUntil { listOf("ORCH", "600100").all { c -> status.allOrders.any { it.stockCode.endsWith(c) && it.status == "Q" } } })
        // the A-share order under its code as sent, with the market the order status puts before it
        assertTrue(status.allOrders.any { it.stockCode == "SH.600100" })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun portfolioTabShowsTheHoldingsAndTheBalance() {
        val trade = openTrade(1)
        // the tab strip: a title wider than its tab (English "Trade History") shrinks to fit it, instead of losing its words
        val tabs = trade.view!!.findViewById<ViewGroup>(R.id.id_tab).getChildAt(0) as ViewGroup
        for (t in (0 until tabs.childCount).map { (tabs.getChildAt(it) as ViewGroup).getChildAt(0) as TextView }) {
            assertEquals(t.text.toString(), TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM, TextViewCompat.getAutoSizeTextType(t))
            assertTrue(t.text.toString(), t.paint.measureText(t.text.toString()) <= t.width)
        }
        // the Portfolio tab
        tap(byText(trade.view!!, RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_trade_portfolio))!!)
        val portfolio = trade.childFragmentManager.fragments.filterIsInstance<portfolio.PortfolioFragment>().first()
        // the holdings of stubs/server/data/user.properties, their quotes in; the A-share under the market the app
        // puts before the stand-in's bare number
        assertTrue(idleUntil { portfolio.portfolioList.size == 4 && portfolio.portfolioList.all { it.mktValue.isNotEmpty() } })
        assertEquals(listOf("00700", "US.ORCH", "00005", "SH.600100"), portfolio.portfolioList.map { it.stockCode })
        // the list laid out at a phone's size (1080×1920): a row per holding, with its figures
        val list = portfolio.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until 4).map { i -> listOf(R.id.pro_stock_code, R.id.pro_stockonhand, R.id.pro_mkt_value).map { shown(list.getChildAt(i), it) } }
        assertEquals(listOf(listOf("00700", "1,000", "322,800.00"), listOf("ORCH", "50", "9,537.00"), listOf("00005", "2,000", "129,100.00"),
            listOf("600100", "200", "326,132.00")), rows)
        // the balance: the cash of user.properties in HKD (500,000 HKD, 40,000 USD at 7.8, 80,000 CNY at 1.08)
        assertEquals("898,400.00", portfolio.availCashView.text.toString())
        // the page laid out: the column titles in words; the cash a currency (user.properties); the account's value row
        // (ll_info), a tap on which unfolds its details and a second tap folds them
        val page = portfolio.view as ViewGroup
        layOut(page)
        // a holding's figures in one row, under the column titles in sight
        underTitles(page, list.getChildAt(0), listOf(R.id.code to R.id.pro_stock_code, R.id.name to R.id.pro_stock_name,
            R.id.nominal to R.id.pro_nominal, R.id.exchange_code to R.id.pro_market, R.id.onhand to R.id.pro_stockonhand))
        assertEquals(listOf("Code", "Name", "Nominal", "Exchange/Ccy", "On hand", "Sell queue", "Market value", "Margin value", "Average cost", "Profit/Loss"),
            listOf(R.id.code, R.id.name, R.id.nominal, R.id.exchange_code, R.id.onhand, R.id.sell_queue, R.id.marketvalue, R.id.marginVal,
                R.id.avgCost, R.id.profitLoss).map { page.findViewById<TitleArrowTextView>(it).text })
        val balances = page.findViewById<ListView>(R.id.balance_list)
        val cash = { (0 until balances.childCount).map { i -> listOf(R.id.curr, R.id.value_avail_cash).joinToString(" ") { shown(balances.getChildAt(i), it) } } }
        assertTrue(cash().toString(), idleUntil { layOut(page); cash() == listOf("HKD 500,000.00", "USD 40,000.00", "CNY 80,000.00") })
        // each figure of the summary and of a currency's balance follows its caption
        fun caption(v: View) = (v.parent as ViewGroup).let { (it.getChildAt(it.indexOfChild(v) - 1) as? TextView)?.text.toString() }
        assertEquals(listOf("Account value", "Market value", "Cash balance", "Purchasing power", "Margin value", "Used purchasing power",
            "Uncleared cash", "Available cash", "Available cash", "Cash balance"),
            listOf(R.id.value_portfolio, R.id.value_mkt_value, R.id.value_availCash, R.id.value_availPurchase, R.id.value_margin_value,
                R.id.value_usedLimit, R.id.value_unclearedCash, R.id.value_todayBal).map { caption(page.findViewById(it)) } +
                listOf(R.id.value_balance, R.id.value_avail_cash).map { caption(balances.getChildAt(0).findViewById(it)) })
        val info = page.findViewById<View>(R.id.ll_info)
        val details = page.findViewById<View>(R.id.value_mkt_value)
        assertTrue(info.isShown && info.height > 0 && !details.isShown)
        for (unfolded in listOf(true, false)) {
            tap(info)
            assertTrue(idleUntil { !portfolio.isExpandAnimating })
            layOut(page)
            assertEquals(unfolded, details.isShown && details.height > 0)
        }
    }

    // ---- global and IPO tickets (branch tickets) ----

    /** Picks [name] in the spinner popup the last tap opened (the ticket's SpinnerPopup). */
    private fun pickInPopup(name: String) {
        val popup = org.robolectric.Shadows.shadowOf(ctx).latestPopupWindow as trade.ticket.SpinnerPopup
        assertTrue(popup.isShowing)
        popup.listView.performItemClick(null, popup.items.indexOf(name).also { assertTrue(name, it > 0) }, 0)
        idleUntil(1) { false }
    }

    @Test
    fun globalTicketSendsTheOrderToTheChosenExchange() {
        // the stand-in's login offers the SGX exchange besides the home markets (global.csv holds its stock M01)
        System.setProperty("stub.login.exchangeList", "HKEX,US,SH-A,SZ-A,SGX")
        try {
            val trade = openTrade(0)
            trade.placeOrderFragment.rootView.findViewById<View>(R.id.global_ll).performClick()
            idleUntil(1) { false }
            assertEquals(3, PlaceOrderFragment.selectedTab)
            val ticket = trade.placeOrderFragment.godFragment.view!!
            // laid out at 1080x1920: each order field after its caption (bare numbers and words before), Buy
            // beside Sell as keys (two words stacked at the left)
            layOut(main.get().window.decorView)
            fun caption(id: Int) = ticket.findViewById<View>(id).let { v -> (v.parent as ViewGroup).let { row ->
                (row.indexOfChild(v) - 1 downTo 0).map { row.getChildAt(it) }.firstOrNull { it.visibility == View.VISIBLE } as? TextView }?.text?.toString() }
            assertEquals(listOf("Exchange", "Stock code", "Price", "Quantity", "Order type", "Good till"),
                listOf(R.id.market_LinearLayout, R.id.et_code, R.id.EditTextPrice, R.id.EditTextQty, R.id.ordtype_LinearLayout, R.id.sp_ordergtd).map { caption(it) })
            inRow(ticket, R.id.bidButton, R.id.askButton)
            fun enter() {
                ticket.findViewById<TextView>(R.id.et_code).text = "M01"
                ticket.findViewById<TextView>(R.id.EditTextPrice).text = "27.00"
                ticket.findViewById<TextView>(R.id.EditTextQty).text = "100"
            }
            // the market is still "select": the ticket refuses the order and sends nothing
            enter()
            ticket.findViewById<View>(R.id.bidButton).performClick()
            idleUntil(1) { false }
            assertTrue(shownDialog() !is trade.ticket.PlaceOrderConfirmDialog)
            assertEquals(0, newOrders())

            // the market spinner: Singapore (choosing a market empties the fields)
            ticket.findViewById<View>(R.id.tv_market).performClick()
            pickInPopup(ctx.getString(R.string.com_talrotia_mkt_sgx))
            assertTrue(shown(ticket, R.id.quote_link).startsWith(ctx.getString(R.string.com_talrotia_mkt_sgx)))
            enter()
            assertEquals(ctx.getString(R.string.new_order_success), confirmBuy(ticket.findViewById(R.id.bidButton)).first)
            // the gateway stored it on SGX, queued below the last price (27.34), as the order status shows
            val status = trade.todayOrderFragment
            assertTrue(idleUntil { status.allOrders.any { it.stockCode == "M01" && it.exchangeCode == "SGX" && it.status == "Q" } })
        } finally {
            System.clearProperty("stub.login.exchangeList")
            // the pager keeps the last page in a static: the next test's trade screen opens on the HK ticket
            PlaceOrderFragment.selectedTab = 0
        }
    }

    @Test
    fun preIpoTicketListsTheGreyMarketStockAndSendsItsOrder() {
        try {
            // on the dark theme
            com.dorravio.android.talrotia.setting.level_two.SettingHelper.changeThemeFromSetting(com.dorravio.android.talrotia.setting.level_two.SettingHelper.DARK)
            val trade = openTrade(0)
            // the IPO page of the place-order pager: it lists the pre-IPO products and subscribes the first to the pre-IPO feed
            trade.placeOrderFragment.rootView.findViewById<View>(R.id.ipo_ll).performClick()
            val ipo = trade.placeOrderFragment.ipoFragment
            assertTrue(idleUntil { ipo.nominalView.text.isNotEmpty() && ipo.lotView.text.isNotEmpty() })
            // preipo.csv: 02901 Lion Rock Biotech, last 13.46, lot 500
            assertEquals(listOf("02901"), ipo.codes)
            assertEquals("13.46", ipo.nominalView.text.toString())
            assertEquals("500", ipo.lotView.text.toString())

            val ticket = ipo.view!!
            // laid out at 1080x1920: the quote's high and low on one line, bid beside ask, the buy and sell levels side
            // by side, the order fields in rows
            layOut(main.get().window.decorView)
            inRow(ticket, R.id.high, R.id.low)
            inRow(ticket, R.id.bid, R.id.ask)
            inRow(ticket, R.id.buy_listview, R.id.sell_listview)
            orderFieldsInRows(ticket)
            // the order type box the ticket marks fixed reads on its fill (white on light grey before)
            app.market.QuoteJobsTest.assertReads(ticket.findViewById(R.id.ordtype_LinearLayout), true)
            ticket.findViewById<TextView>(R.id.EditTextPrice).text = "13.00"
            // 300 shares is not a whole lot of 500: refused on the ticket
            ticket.findViewById<TextView>(R.id.EditTextQty).text = "300"
            ticket.findViewById<View>(R.id.bidButton).performClick()
            idleUntil(1) { false }
            assertTrue(shownDialog() !is trade.ticket.PlaceOrderConfirmDialog)
            assertEquals(0, newOrders())

            ticket.findViewById<TextView>(R.id.EditTextQty).text = "500"
            assertEquals(ctx.getString(R.string.new_order_success), confirmBuy(ticket.findViewById(R.id.bidButton)).first)
            val status = trade.todayOrderFragment
            assertTrue(idleUntil { status.allOrders.any { it.stockCode == "02901" && it.exchangeCode == "PRE-IPO" && it.status == "Q" } })
        } finally {
            PlaceOrderFragment.selectedTab = 0
            com.dorravio.android.talrotia.setting.level_two.SettingHelper.changeThemeFromSetting(com.dorravio.android.talrotia.setting.level_two.SettingHelper.WHITE)
        }
    }

    @Test
    fun aPreIpoLevelOpensTheIpoTicketOnItsPrice() {
        openTrade(0)
        try {
            // a sell level of the pre-IPO quote page (needTicket false) opens the order window on its IPO tab with the
            // stock, side and price it hands in (TradeUtil.openNewOrderWindow, as the page's level tap does)
            com.dorravio.android.talrotia.screen.trade.TradeUtil.openNewOrderWindow("S", 13.50, "2901")
            val next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val page = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity::class.java, next).setup()
            val ipo = page.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<PlaceOrderFragment>().first().ipoFragment
            assertTrue(idleUntil { ipo.nominalView.text.isNotEmpty() })
            // the ticket's price is the level's, not the last price (13.46) it shows above
            assertEquals(listOf("13.46", "13.500"), listOf(ipo.nominalView.text.toString(), ipo.priceEdit.text.toString()))
            page.pause().stop().destroy()
        } finally {
            PlaceOrderFragment.selectedTab = 0
        }
    }

    @Test
    fun aPreIpoOrdersQuoteKeyOpensThePreIpoPage() {
        val trade = openTrade(0)
        try {
            // a pre-IPO order (02901, 500 at 13.00) from the IPO tab; the answer turns to the order status
            trade.placeOrderFragment.rootView.findViewById<View>(R.id.ipo_ll).performClick()
            val ticket = trade.placeOrderFragment.ipoFragment.also { t -> assertTrue(idleUntil { t.lotView.text.isNotEmpty() }) }.view!!
            ticket.findViewById<TextView>(R.id.EditTextPrice).text = "13.00"
            ticket.findViewById<TextView>(R.id.EditTextQty).text = "500"
            assertEquals(ctx.getString(R.string.new_order_success), confirmBuy(ticket.findViewById(R.id.bidButton)).first)
            val status = trade.todayOrderFragment
            val list = status.view!!.findViewById<ListView>(R.id.listView)
            assertTrue(idleUntil { (list.adapter?.count ?: 0) > 0 && status.preIpoCodes.isNotEmpty() })
            // its row's Quote key opens the pre-IPO page on the stock (it opened the HK quote page)
            list.adapter.getView(0, null, list).findViewById<View>(R.id.quote_ll).performClick()
            val next = org.robolectric.Shadows.shadowOf(ctx).nextStartedActivity
            val page = Robolectric.buildActivity(com.talrotia.library.mq.basefragments.CommonActivity::class.java, next).setup()
            val preIpo = page.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<trade.ticket.PreIpoOrderFragment>().firstOrNull()
            assertTrue("${next.getIntExtra("activity_type", 0)}", preIpo != null && idleUntil { preIpo.nominalView.text.isNotEmpty() })
            assertEquals("13.46", preIpo!!.nominalView.text.toString())
            page.pause().stop().destroy()
        } finally {
            PlaceOrderFragment.selectedTab = 0
        }
    }

}
