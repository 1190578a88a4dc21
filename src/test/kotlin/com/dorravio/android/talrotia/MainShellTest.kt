package com.dorravio.android.talrotia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.market.QuoteJobsTest
import app.quote.broker.DepthJobsTest
import app.biometric2.BiometricLoginDialog as LoginPageBiometricPrompt
import app.biometric3.BiometricLoginDialog as MorePopBiometricPrompt
import app.chart.AppInitializer
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.screen.open_acc.BSCreateAccountFramingActivity
import com.dorravio.android.talrotia.screen.web_portal.Bs2faWebPortalActivity
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.setting.more.MorePop
import com.dorravio.android.talrotia.setting.more.MorePopListItem
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.mq.basefragments.CommonActivity
import com.talrotia.library.mq.bs.BSWebDetailActivity
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Path
import login2.LoginOrLogoutInterface
import login2.LoginSteps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * The shell. The package-name check stays in force and ends this build's start on the blank page (StartTest), so
 * these tests begin behind it: they do the start's steps that follow that check and open MainActivity as Welcome does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAlphaBitmap::class])
class MainShellTest {
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        StartSteps.behindPackageCheck()
        // a login pop an earlier class left is not this test's pop either: a login through LoginSteps leaves its pop
        // showing on the bare activity it finished (the app drops it as the old MainActivity is destroyed), and a wait
        // for the pop took that light one
        LoginOrLogoutInterface.dismiss()
    }

    @After fun stop() {
        System.clearProperty("stub.version.check")
        // a login pop left open (the bottom bar's Login) does not stay as the next test's pop
        LoginOrLogoutInterface.dismiss()
        DepthJobsTest.logOut(server)
        ModuleManager.curMenuId = ModuleManager.MERGER_QUOTE
        server.stop()
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
    }

    /** Opens the main screen and waits for its version check to be answered. */
    private lateinit var shell: ActivityController<MainActivity>

    private fun launch(intent: Intent? = null): MainActivity {
        // the stand-in's log holds earlier tests' requests too: wait for this screen's own check
        val checks = server.requests().count { it.contains("CheckClientVersion") }
        shell = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = shell.get()
        for (i in 0 until 200) {
            if (server.requests().count { it.contains("CheckClientVersion") } > checks) break
            idle(50)
        }
        idle(1500)
        return main
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()

    private fun byText(v: View, text: String): View? =
        if (v is TextView && v.text.toString() == text) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { byText(v.getChildAt(it), text) } else null

    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_content)

    private fun touch(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle(300)
    }

    @Test
    fun loggedOutBarOpensEachMenuScreen() {
        val main = launch()
        val shown = listOf(
            R.id.navigation_item_create_account, R.id.navigation_item_cash_in_out, R.id.navigation_item_quote,
            R.id.navigation_item_news, R.id.navigation_item_ipo, R.id.navigation_item_login, R.id.navigation_item_trade,
        ).map { main.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, true, true, true, true, false), shown)
        // the version check answered "ok": no dialog
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(ModuleManager.getFragment(ModuleManager.MERGER_QUOTE), screen(main))

        for ((item, menu) in listOf(
            R.id.navigation_item_news to ModuleManager.NEWS,
            R.id.navigation_item_ipo to ModuleManager.IPO,
            R.id.navigation_item_quote to ModuleManager.MERGER_QUOTE,
        )) {
            main.findViewById<View>(item).performClick()
            idle(300)
            assertEquals(menu, ModuleManager.curMenuId)
            assertEquals(ModuleManager.getFragment(menu), screen(main))
            assertTrue(screen(main)!!.isAdded)
        }

        touch(main.findViewById(R.id.navigation_item_create_account))
        assertEquals(BSCreateAccountFramingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        touch(main.findViewById(R.id.navigation_item_login))
        for (i in 0 until 100) { if (LoginOrLogoutInterface.isShowing()) break; idle(50) }
        assertTrue(LoginOrLogoutInterface.isShowing())
    }

    /** The account-opening page asks for the location and the user refuses it: the page hears the refusal. */
    @Test
    fun accountOpeningPageHearsARefusedLocation() {
        val page = Robolectric.buildActivity(BSCreateAccountFramingActivity::class.java).setup().get()
        var allowed: Boolean? = null
        shadowOf(page.findViewById<WebView>(R.id.web_view)).webChromeClient!!
            .onGeolocationPermissionsShowPrompt("https://open.example") { _, allow, _ -> allowed = allow }
        assertEquals(88999, shadowOf(page).lastRequestedPermission.requestCode)
        // the system dialog's answer, handed back as the platform (SDK 35) does
        page.onRequestPermissionsResult(88999, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED), 0)
        assertEquals(false, allowed)
    }

    /** Keeps what a view draws of its texts (at their baselines) and bitmaps. */
    private class Drawn : Canvas() {
        val texts = mutableListOf<Triple<String, Float, Float>>()
        val bitmaps = mutableListOf<RectF>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += Triple(text, x, y) }
        override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
            bitmaps += RectF(left, top, left + bitmap.width, top + bitmap.height)
        }
    }

    /**
     * At 1080x1920 each shown item of the bottom bar takes its share of the bar's width (they were 0 px
     * wide: only the More key could be seen), and draws its label and its icon inside itself, on both themes.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun bottomBarItemsTakeTheirShareAndShowLabelAndIcon() {
        try { for (theme in listOf(SettingHelper.WHITE, SettingHelper.DARK)) {
            SettingHelper.changeThemeFromSetting(theme)
            val bar = launch().findViewById<ViewGroup>(R.id.navigation_bar_view)
            val items = (0 until bar.childCount).map { bar.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            for ((item, label) in items.zip(listOf("Open Account", "Quote", "News", "IPO", "Login"))) {
                assertTrue("$label ${item.width}", Math.abs(item.width - bar.width / items.size) <= 1)
                val drawn = Drawn().also { item.draw(it) }
                val (text, x, y) = drawn.texts.single()
                assertEquals(label, text)
                assertTrue("$label at $x,$y", x > 0 && x < item.width && y > 0 && y <= item.height)
                val icon = drawn.bitmaps.single()
                assertTrue("$label icon $icon", icon.width() > 0 && icon.top >= 0 && icon.bottom < y && RectF(0f, 0f, item.width.toFloat(), item.height.toFloat()).contains(icon))
            }
            shell.pause().stop().destroy()
        } } finally {
            SettingHelper.changeThemeFromSetting(SettingHelper.WHITE)
        }
    }

    /**
     * Opens the More pop on [main] and taps each row of [items] in turn: a row opens CommonActivity with its type of
     * [pages] (showing its title: the row's, or [titles]'), or the web portal, whose web view is returned; a row that
     * opens neither goes to [other] with what it started.
     */
    private fun tapMorePopRows(main: MainActivity, items: List<MorePopListItem>, pages: Map<MorePopListItem, Int>,
                               titles: Map<MorePopListItem, Int> = emptyMap(), other: (MorePopListItem, Intent?) -> Unit): WebView {
        main.findViewById<View>(R.id.menu_more_img).performClick()
        idle(300)
        val pop = ShadowDialog.getLatestDialog() as MorePop
        assertTrue(pop.isShowing)
        val list = pop.findViewById<RecyclerView>(R.id.recycler_view)
        val rows = list.adapter!!
        assertEquals(items.size, rows.itemCount)
        var web: WebView? = null
        for ((at, item) in items.withIndex()) {
            val row = rows.createViewHolder(list, rows.getItemViewType(at))
            rows.bindViewHolder(row, at)
            assertEquals(listOf(app.getString(item.stringRes)), texts(row.itemView).filter { it.isNotEmpty() })
            row.itemView.performClick()
            idle(200)
            val started: Intent? = shadowOf(main).nextStartedActivity
            when (item) {
                MorePopListItem.WEB_PORTAL -> {
                    assertEquals(Bs2faWebPortalActivity::class.java.name, started!!.component!!.className)
                    val portal = Robolectric.buildActivity(Bs2faWebPortalActivity::class.java, started).setup()
                    web = portal.get().findViewById(R.id.web_view)
                    portal.pause().stop().destroy()
                    shell.pause().resume()
                }
                in pages -> {
                    assertEquals(item.name, CommonActivity::class.java.name, started!!.component!!.className)
                    assertEquals(item.name, pages[item], started.getIntExtra("activity_type", 0))
                    val page = Robolectric.buildActivity(CommonActivity::class.java, started).setup()
                    idle(300)
                    assertTrue(item.name, texts(page.get().window.decorView).contains(app.getString(titles[item] ?: item.stringRes)))
                    // back to the main screen, which the pop still covers
                    page.pause().stop().destroy()
                    shell.pause().resume()
                }
                else -> other(item, started)
            }
        }
        return web!!
    }

    @Test
    fun morePopOpensItsEntries() {
        val main = launch()
        // logged out: each row opens its page (CommonActivity with its type, the web portal), or the login pop first
        val pages = mapOf(MorePopListItem.CALL to 1019, MorePopListItem.ABOUT_US to 1001,
            MorePopListItem.PROMOTION to 10024, MorePopListItem.MARGIN to 1005, MorePopListItem.BS_TV to 1009,
            MorePopListItem.TUTORIAL to 10111, MorePopListItem.COMPLAINTS to 1017)
        tapMorePopRows(main, MorePopListItem.beforeLoginItems, pages) { item, started ->
            // EDDA, Cash In/Out
            assertNull(item.name, started)
            for (i in 0 until 100) { if (LoginOrLogoutInterface.isShowing()) break; idle(50) }
            assertTrue(item.name, LoginOrLogoutInterface.isShowing())
            LoginOrLogoutInterface.dismiss()
            idle(200)
        }
    }

    /**
     * Issues 44/45: on the dark theme the More pop covers the main screen with the theme's background, on which its
     * rows and buttons read (WCAG contrast 3 or more); its Login row opens the login pop, whose window takes it too. The
     * biometric login prompts of the login page and of the More pop read on their panels (they were white under the
     * theme's white text). The pop's Login button shows the theme's button fill under its label (it had none, a bare
     * word); its 2FA device menu's Cancel button is on the theme's list colour, not a glaring white panel.
     */
    @Test
    fun morePopAndLoginPopReadOnTheDarkTheme() {
        SettingHelper.changeThemeFromSetting(SettingHelper.DARK)
        try {
            val main = launch()
            main.findViewById<View>(R.id.menu_more_img).performClick()
            idle(300)
            val pop = ShadowDialog.getLatestDialog() as MorePop
            val panel = ((pop.findViewById<View>(R.id.scroll_view).parent as View).background as ColorDrawable).color
            assertEquals(app.getColor(R.color.com_talrotia_dark_app_bg), panel)
            fun reads(text: TextView, on: Int) = assertTrue(text.text.toString(), ColorUtils.calculateContrast(text.currentTextColor, on) >= 3)
            reads(pop.findViewById<View>(R.id.layout_login).findViewById(R.id.tv_title), panel)
            listOf(R.id.tv_phone, R.id.tv_live_chat).forEach { reads(pop.findViewById(it), panel) }
            pop.findViewById<View>(R.id.layout_login).performClick()
            for (i in 0 until 100) { if (LoginOrLogoutInterface.isShowing()) break; idle(50) }
            val login = LoginOrLogoutInterface.Login.loginDialog!!
            assertEquals(panel, (login.window!!.decorView.background as ColorDrawable).color)
            listOf(R.id.tv_login, R.id.tv_reset_pw).forEach { reads(login.findViewById(it)!!, panel) }
            val button = login.findViewById<ViewGroup>(R.id.btn_login)!!.getChildAt(0)
            assertEquals(app.getColor(R.color.theme_dark_button_bg), (button.background as ColorDrawable).color)
            reads(button.findViewById(R.id.text_view), app.getColor(R.color.theme_dark_button_bg))
            login.findViewById<View>(R.id.btn_2fa_device_action)!!.performClick()
            idle(300)
            val cancel = byText(ShadowDialog.getLatestDialog().window!!.decorView, main.getString(com.qualevik.fidosdklib.R.string.cancel)) as TextView
            assertEquals(app.getColor(R.color.theme_dark_list_bg), (cancel.background as GradientDrawable).color!!.defaultColor)
            reads(cancel, app.getColor(R.color.theme_dark_list_bg))
            ShadowDialog.getLatestDialog().dismiss()
            for (prompt in listOf(LoginPageBiometricPrompt(main), MorePopBiometricPrompt(main))) {
                prompt.show()
                val message = prompt.findViewById<TextView>(R.id.tv_message)
                listOf(message, prompt.findViewById<TextView>(R.id.tv_agreement)).forEach { reads(it, ((message.parent as View).background as ColorDrawable).color) }
                prompt.dismiss()
            }
        } finally {
            SettingHelper.changeThemeFromSetting(SettingHelper.WHITE)
        }
    }

    @Test
    @Config(shadows = [ShadowAlphaBitmap::class, QuoteJobsTest.PostingWebView::class])
    fun loggedInMorePopOpensItsEntriesAndTheWebPortalGetsTheSessionToken() {
        val main = launch(LoginSteps.logIn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()))
        val pages = mapOf(MorePopListItem.EDDA to 21002, MorePopListItem.ADD_ACCOUNT to 101311,
            MorePopListItem.EDIT_ACCOUNT to 10133, MorePopListItem.ABOUT_US to 1001, MorePopListItem.PROMOTION to 10024,
            MorePopListItem.MARGIN to 1005, MorePopListItem.STOCK_TRANSFER to 1008, MorePopListItem.BS_TV to 1009,
            MorePopListItem.TUTORIAL to 10111, MorePopListItem.STATEMENT to 10112,
            MorePopListItem.ACCOUNT_MANAGEMENT to 1013, MorePopListItem.COMPLAINTS to 1017)
        val web = tapMorePopRows(main, MorePopListItem.afterLoginItems, pages, mapOf(MorePopListItem.EDDA to R.string.edda_title_in)) { item, started ->
            // Cash In/Out: the pop closes and the bottom bar's Cash In/Out menu opens
            assertEquals(MorePopListItem.CASH_IN_OUT, item)
            assertNull(started)
            assertEquals(ModuleManager.CASH_INOUT, ModuleManager.curMenuId)
        }
        // the web portal posts the session token that the stand-in's login gave: the stand-in serves the user's page
        val sent = Shadow.extract<QuoteJobsTest.PostingWebView>(web)
        val post = String(sent.postedData, Charsets.UTF_8)
        assertTrue(post, post.matches(Regex("token=\\w+&lang=big5")))
        val page = URI(sent.postedUrl).toURL().openConnection() as HttpURLConnection
        page.doOutput = true
        page.outputStream.use { it.write(sent.postedData) }
        assertTrue(page.inputStream.use { String(it.readAllBytes()) }.contains("Devices of DEMO01"))
    }

    @Test
    fun sideBarShowsItsItemsAndEachOpensItsPage() {
        // the start's enterprise check (Welcome runs it after the package check) asks for the side bar
        LoginSteps.letEnterpriseLockExpire()
        var checked = false
        EnterpriseLoginUtil.startChecking(app) { checked = true }
        assertTrue(LoginSteps.idleUntil { checked })
        // the check's lock is freed 3 s after its end, as on a device: left held, a later logout's check is dropped
        LoginSteps.letEnterpriseLockExpire()
        val main = launch()
        val home = screen(main)!!.requireView()
        try {
            // the HK market page (the quote home's Market tab) shows its page's side bar (sidebar.csv)
            home.findViewById<View>(R.id.market).performClick()
            val bar = main.findViewById<ViewGroup>(R.id.side_bar_playground)
            for (i in 0 until 100) { if (bar.childCount > 0) break; idle(50) }
            assertEquals(View.VISIBLE, bar.visibility)
            // logged out: the items for everyone and those for logged-out users, in the file's order
            assertEquals(3, bar.childCount)
            bar.getChildAt(0).performClick()
            val inApp = shadowOf(main).nextStartedActivity
            assertEquals(BSWebDetailActivity::class.java.name, inApp.component!!.className)
            assertEquals("https://www.brokerage.example/group.web/app_mobile/Promotion.aspx?lang=big5&app=et", inApp.getStringExtra("url"))
            bar.getChildAt(1).performClick()
            val browser = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://www.brokerage.example/group.web/app_mobile/MarketOutlook.aspx?lang=big5", browser.dataString)
            bar.getChildAt(2).performClick()
            idle(200)
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            assertTrue(texts(dialog).containsAll(listOf("Stock Connect",
                "Trade Shanghai and Shenzhen stocks through Stock Connect with the same account.")))
            byText(dialog, "Details")!!.performClick()
            assertEquals("https://www.brokerage.example/group.web/app_mobile/StockConnect.aspx?lang=big5",
                shadowOf(main).nextStartedActivity.getStringExtra("url"))
        } finally {
            // the quote home keeps its tab for the next visit
            home.findViewById<View>(R.id.quote).performClick()
        }
    }

    /** A launch that carries an alert (a notification's title and body) shows it once, not again on a language change. */
    @Test
    fun launchAlertIsNotShownAgainWhenTheScreenIsRecreated() {
        val body = "Market closes early today"
        launch(Intent(app, MainActivity::class.java).putExtra("title", "Notice").putExtra("body", body))
        fun alerts() = ShadowDialog.getShownDialogs().count { texts(it.window!!.decorView).contains(body) }
        assertEquals(1, alerts())
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        shell.get().changeLan()
        idle(1500)
        assertEquals(1, alerts())
    }

    @Test
    fun versionCheckOffersOrForcesTheUpdate() {
        System.setProperty("stub.version.check", "optional")
        val offered = launch()
        val offer = ShadowDialog.getLatestDialog()
        assertTrue(texts(offer.window!!.decorView).contains(app.getString(R.string.com_talrotia_checkversion_D)))
        byText(offer.window!!.decorView, app.getString(R.string.com_talrotia_cancel))!!.performClick()
        idle(200)
        assertTrue(!offered.isFinishing)

        System.setProperty("stub.version.check", "forced")
        ShadowDialog.reset()
        val forced = launch()
        val must = ShadowDialog.getLatestDialog()
        assertTrue(texts(must.window!!.decorView).contains(app.getString(R.string.com_talrotia_checkversion_N)))
        byText(must.window!!.decorView, app.getString(R.string.com_talrotia_update))!!.performClick()
        idle(200)
        // no store on this device: the download page opens and the app closes
        val view = shadowOf(forced).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.endsWith("/webapp/qr/app_apk"))
        assertTrue(forced.isFinishing)
    }
}
