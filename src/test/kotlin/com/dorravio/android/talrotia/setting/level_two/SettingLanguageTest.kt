package com.dorravio.android.talrotia.setting.level_two

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.core.AppFacade
import app.disclaimer.AfterLoginDisclaimerDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity
import com.dorravio.android.talrotia.util.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import com.talrotia.library.external.utils.SettingLibHelper
import login2.LoginSteps.idleUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path

/**
 * Settings: the language chosen in the settings screen holds when the screen is opened again (the screen
 * restarts itself in the new language). Opened directly, behind the start's package check.
 */
@RunWith(RobolectricTestRunner::class)
class SettingLanguageTest {
    private val languageBefore = SettingLibHelper.globalLan

    /** The app keeps the language in a static field and in its static preferences: the next test starts in the tests' language. */
    @After
    fun restoreLanguage() {
        SettingLibHelper.globalLan = languageBefore
        SettingHelper.getSharedPreferences().edit().putInt("language", languageBefore).apply()
    }

    @Test
    fun englishChosenInSettingsHoldsWhenTheScreenIsReopened() {
        // a fresh install on an English device: Traditional Chinese (SettingHelper.initFirstRun)
        SettingHelper.getSharedPreferences().edit().remove("language").apply()
        SettingHelper.initLan(RuntimeEnvironment.getApplication())
        val first = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        AppFacade.setCurActivity(first)
        // the screen names its options and its rows, which stand one below the other
        val rows = listOf(R.id.setting_theme_color_layout, R.id.setting_updown_color_layout, R.id.setting_mygroup_layout,
            R.id.setting_notice_layout, R.id.setting_step_btn_layout, R.id.layout_clear_cache).map { first.findViewById<View>(it) }
        val labels = listOf(R.id.tv_setting_lan, R.id.setting_lan_tc, R.id.setting_lan_sc, R.id.setting_lan_en)
            .map { first.findViewById<TextView>(it).text.toString() } + rows.map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("語言", "繁體", "简体", "English", "主題", "升跌顏色", "自選股樣式", "通知", "價位加減按鈕", "清除緩存"), labels)
        val tops = rows.map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertEquals(tops.sorted().distinct(), tops)
        first.findViewById<TextView>(R.id.setting_lan_en).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SettingActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertEquals("en", com.talrotia.library.external.utils.SettingLibHelper.getBSLang())

        val reopened = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("Language", reopened.findViewById<TextView>(R.id.tv_setting_lan).text.toString())
        // the chosen language is drawn in the selected colour, the other two alike in the other
        val en = reopened.findViewById<TextView>(R.id.setting_lan_en).currentTextColor
        val tc = reopened.findViewById<TextView>(R.id.setting_lan_tc).currentTextColor
        assertNotEquals(en, tc)
        // the selected colour reads on the screen's background (WCAG contrast 3 or more)
        val background = (reopened.window.decorView.background as ColorDrawable).color
        assertTrue(ColorUtils.calculateContrast(en, background) >= 3)
        // and so does the title bar's back arrow (it was white on the light theme)
        assertTrue(ColorUtils.calculateContrast(reopened.findViewById<ImageView>(R.id.setting_home).imageTintList!!.defaultColor, background) >= 3)
        assertEquals(tc, reopened.findViewById<TextView>(R.id.setting_lan_sc).currentTextColor)
    }

    @Test
    fun afterLoginDisclaimerShowsItsTitleAndTextAboveItsButtons() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // as DisclaimerDialogManager shows it after a login
        AfterLoginDisclaimerDialog(activity).show()
        shadowOf(Looper.getMainLooper()).idle()
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        assertEquals(listOf(R.string.com_talrotia_disclaimer, R.string.disclaimer_bs, R.string.disclaimer_do_not_remind_again,
            R.string.com_talrotia_confirm).map(activity::getString), texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun connectionStatusPageIsHandedTheRouteVersionAndIp() {
        val server = StubServer.start(Path.of("stubs/server/data"))
        val activity = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.item_setting_connection_status).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        listOf("receiveVersionName", "receiveRouteName", "receiveRouteColor", "receiveIp").forEach {
            assertTrue(it, page.data.contains("function $it("))
        }
        // Robolectric's WebView runs no script: the page's end of loading goes to the screen's client with a view
        // that keeps the calls the screen makes into the page
        val calls = mutableListOf<String>()
        val recorder = object : WebView(activity) {
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { calls += script }
        }
        shadowOf(webView).webViewClient.onPageFinished(recorder, page.baseUrl)
        val route = ConnectionRouteSwitchingUtils.selectedUserConnectionPreference.getDisplayString(activity)
        assertEquals(listOf("javascript:receiveVersionName('Android ${DeviceInfo.getAppVersion()}')",
            "javascript:receiveRouteName('$route')"), calls.take(2))
        // the IP follows, as the lookup answers it
        assertTrue(idleUntil { calls.any { it.startsWith("javascript:receiveIp(") } })
        server.stop()
        val ip = activity.getString(R.string.connection_status_your_ip, """[\d.]+""")
        assertTrue(calls.last(), Regex("""javascript:receiveIp\("$ip"\)""").matches(calls.last()))
    }

    @Test
    fun chineseChosenInSettingsShowsTheLabelsInChinese() {
        // 简体, then 繁體, chosen on the screen as a user does: the restarted screen reads its labels in that language
        listOf(R.id.setting_lan_sc to listOf("语言", "主题"), R.id.setting_lan_tc to listOf("語言", "主題"))
            .fold(Robolectric.buildActivity(SettingActivity::class.java).setup().get()) { screen, (choice, labels) ->
                AppFacade.setCurActivity(screen)
                screen.findViewById<TextView>(choice).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(SettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
                Robolectric.buildActivity(SettingActivity::class.java).setup().get().also {
                    assertEquals(labels, listOf(it.findViewById<TextView>(R.id.tv_setting_lan).text.toString(),
                        it.findViewById<View>(R.id.setting_theme_color_layout).findViewById<TextView>(R.id.tv_title).text.toString()))
                }
            }
    }
}
