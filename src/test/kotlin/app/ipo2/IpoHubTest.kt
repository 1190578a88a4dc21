package app.ipo2

import com.dorravio.android.talrotia.StartSteps
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chart.AppInitializer
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.ShadowAlphaBitmap
import com.dorravio.android.talrotia.Welcome
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.mq.basefragments.CommonActivity
import com.talrotia.library.mq.bs.BSWebFragment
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
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * The IPO hub (ModuleManager.IPO: app.ipo2.IpoMergeFragment, its IpoTabFragment) against the stand-in's ipo.csv.
 * The package-name check stays in force and ends the start on the blank page (StartTest), so the test begins behind
 * it: it does the start's later steps and opens MainActivity as Welcome does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAlphaBitmap::class])
class IpoHubTest {
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        StartSteps.behindPackageCheck()
    }

    @After fun stop() {
        ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
        server.stop()
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()

    private fun byText(v: View, text: String): View? =
        if (v is TextView && v.text.toString() == text && v.isShown) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { byText(v.getChildAt(it), text) } else null

    @Test
    fun preListingAndListedTabsShowTheServersIposAndARowOpensItsQuote() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1500)
        main.findViewById<View>(R.id.navigation_item_ipo).performClick()
        idle(1500)
        assertEquals(ModuleManager.IPO, ModuleManager.curMenuId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_content) is IpoMergeFragment)

        val titles = app.resources.getStringArray(R.array.com_talrotia_calendar_eIPO_array)
        // pre-listing (grey market) applications: the "grey" row of ipo.csv, by its Chinese name in this language
        (byText(main.window.decorView, titles[0])!!.parent as View).performClick()
        idle(2000)
        var shown = texts(main.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Kowloon Dairy Holdings", "Main Board", "2026-12-05")))
        assertTrue("Harbour Logistics Group" !in shown && "Lion Rock Biotech" !in shown)

        // listed: the "listed" row with its last price and one-lot success rate
        (byText(main.window.decorView, titles[4])!!.parent as View).performClick()
        idle(2000)
        shown = texts(main.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("02950", "Harbour Logistics Group", "3.38", "2026-11-28", "48.5", "35")))
        assertTrue(server.requests().any { it.startsWith("GET") && it.contains("upcomingipo.php") })

        // a listed row opens that stock's quote page (the code without its leading zero)
        byText(main.window.decorView, "02950")!!.let { row ->
            var v: View = row
            while (v.parent !is android.widget.AbsListView) v = v.parent as View
            v.performClick()
        }
        val quote = shadowOf(main).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, quote.component!!.className)
        assertEquals(1, quote.getIntExtra("activity_type", 0))
    }

    @Test
    fun webPageTabKeepsItsPageWhenTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, BSWebFragment.newInstance("https://web.broker.example/ipo.aspx", true), "web").commitNow()
        // A rotation recreates the screen, and the system rebuilds the page from its saved state.
        screen.recreate()
        val page = screen.get().supportFragmentManager.findFragmentByTag("web")!!
        fun hasWebView(v: View): Boolean = v is WebView || (v is ViewGroup && (0 until v.childCount).any { hasWebView(v.getChildAt(it)) })
        assertTrue(texts(page.requireView()).toString(), hasWebView(page.requireView()))
        screen.pause().stop().destroy()
    }
}
