package app.market

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.StartSteps
import android.view.View
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.mq.basefragments.CommonActivity
import dralanix.RaldeLiaQuotaFragment
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * Stock Connect quota (CommonActivity type 22, from the Stock Connect market page's quota button) and the northbound
 * list it opens (type 42), against the stand-in's connect.csv (quota codes' field 37, QuotaServlet history) and
 * stocks.csv. The package-name check ends the start on the blank page (StartTest), so the test begins behind it and
 * opens CommonActivity as StockViewHelper.startCommonAct does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAlphaBitmap::class])
class StockConnectQuotaTest {
    private lateinit var server: StubServer
    private val opened = ArrayList<org.robolectric.android.controller.ActivityController<CommonActivity>>()

    @Before fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        StartSteps.behindPackageCheck()
        ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
    }

    @After fun stop() {
        try {
            // the user leaves the screens: their pages stop their refresh timers
            opened.reversed().forEach { it.pause().stop().destroy() }
        } finally {
            server.stop()
        }
    }

    private fun open(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(CommonActivity::class.java, intent).setup().also { opened.add(it) }.get()

    private fun quotaPage(fragments: List<Fragment>): RaldeLiaQuotaFragment? =
        fragments.firstNotNullOfOrNull { it as? RaldeLiaQuotaFragment ?: quotaPage(it.childFragmentManager.fragments) }

    private fun northPage(fragments: List<Fragment>): app.northbound.NorthboundFragment? =
        fragments.firstNotNullOfOrNull { it as? app.northbound.NorthboundFragment ?: northPage(it.childFragmentManager.fragments) }

    @Test
    fun quotaShowsTheDaysQuotasAndHistoryAndOpensTheNorthboundList() {
        // the Stock Connect page's quota button (MarketConnectFragment): StockViewHelper.startCommonAct(22)
        val quota = open(Intent(RuntimeEnvironment.getApplication(), CommonActivity::class.java).putExtra("activity_type", 22))
        val page = quotaPage(quota.supportFragmentManager.fragments)!!
        assertTrue(MarketQuotesTest.idleUntil { page.shSdq.text != "--" && page.pageHolders[0].monthlyAdapter.count > 0 && page.pageHolders[0].dailyAdapter.count > 0 })
        // Shanghai northbound on the trade date (connect.csv 20261214 S): quota 52 bn, bought 48.8021 bn, sold 58.2155 bn
        assertEquals(StringUtil.formatToKBM(61_413_400_000L, 2), page.shSdq.text)
        assertEquals(CommonUtils.getString(R.string.com_talrotia_connect_quota_balance_of_total) + StringUtil.formatToKBM(52_000_000_000L, 0),
            page.shSdl.text)
        assertEquals(StringUtil.format2KBMIncludeLan(-9_413_400_000.0, 2, true), page.shCapFlow.text)
        // the first tab (southbound through Shanghai): its last ten days, the newest the trade date, and its two months
        assertEquals(10, page.pageHolders[0].dailyAdapter.count)
        assertEquals(mapOf("date" to "12-14", "dq" to "38535100000", "dl" to "42000000000", "bt" to "19656500000"),
            page.last10DaysRows.last().filterKeys { it in setOf("date", "dq", "dl", "bt") })
        assertEquals(listOf("2026-11", "2026-12"), page.last12MonthsRows.map { it["date"] })

        // the Shanghai northbound box opens the list of its eligible stocks (type 42) under the day's quota balance
        quota.findViewById<View>(R.id.sh_hk_north_layout).performClick()
        val next = shadowOf(quota).nextStartedActivity
        assertEquals(42, next.getIntExtra("activity_type", 0))
        val northScreen = open(next)
        val north = northPage(northScreen.supportFragmentManager.fragments)!!
        // the list's first row as the list binds it, once its quote is in
        fun row(): List<String> = if (north.listAdapter.count == 0) emptyList()
            else MarketQuotesTest.texts(north.listAdapter.getView(0, null, north.listView), ArrayList())
        assertTrue(MarketQuotesTest.idleUntil { "1630.66" in row() && north.title1View.text.isNotEmpty() })
        assertEquals(StringUtil.formatToKBM(61_413_400_000L, 2), north.title1View.text)
        val row = row()
        assertTrue(row.toString(), row.containsAll(listOf("600100", "1630.66")))
        assertTrue(MarketQuotesTest.showsARow(northScreen, north.listView))
        assertEquals(listOf("Name", "Code", "Last", "Chg", "Chg%", "High/Low"), MarketQuotesTest.titles(north.view!!))
    }
}
