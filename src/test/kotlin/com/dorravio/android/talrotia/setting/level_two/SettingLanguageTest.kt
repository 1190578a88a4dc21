package com.dorravio.android.talrotia.setting.level_two

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.AppFacade
import com.dorravio.android.talrotia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import com.talrotia.library.external.utils.SettingLibHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Settings: the language chosen in the settings screen holds when the screen is opened again (the screen
 * restarts itself in the new language). Opened directly, behind the start's package check.
 */
@RunWith(RobolectricTestRunner::class)
class SettingLanguageTest {
    private val languageBefore = SettingLibHelper.globalLan

    /** The app keeps the language in a static field and in its static preferences: the next test starts in the language of a fresh start. */
    @After
    fun restoreLanguage() {
        SettingLibHelper.globalLan = languageBefore
        SettingHelper.getSharedPreferences().edit().remove("language").apply()
    }

    @Test
    fun englishChosenInSettingsHoldsWhenTheScreenIsReopened() {
        val first = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        AppFacade.setCurActivity(first)
        // the screen names its options and its rows, which stand one below the other
        val rows = listOf(R.id.setting_theme_color_layout, R.id.setting_updown_color_layout, R.id.setting_mygroup_layout,
            R.id.setting_notice_layout, R.id.setting_step_btn_layout, R.id.layout_clear_cache).map { first.findViewById<View>(it) }
        val labels = listOf(R.id.tv_setting_lan, R.id.setting_lan_tc, R.id.setting_lan_sc, R.id.setting_lan_en)
            .map { first.findViewById<TextView>(it).text.toString() } + rows.map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("Language", "繁體", "简体", "English", "Theme", "Up/Down Colour", "My Group Style", "Notifications",
            "Price Step Buttons", "Clear cache"), labels)
        val tops = rows.map { IntArray(2).also(it::getLocationInWindow)[1] }
        assertEquals(tops.sorted().distinct(), tops)
        first.findViewById<TextView>(R.id.setting_lan_en).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SettingActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertEquals("en", com.talrotia.library.external.utils.SettingLibHelper.getBSLang())

        val reopened = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // the chosen language is drawn in the selected colour, the other two alike in the other
        val en = reopened.findViewById<TextView>(R.id.setting_lan_en).currentTextColor
        val tc = reopened.findViewById<TextView>(R.id.setting_lan_tc).currentTextColor
        assertNotEquals(en, tc)
        assertEquals(tc, reopened.findViewById<TextView>(R.id.setting_lan_sc).currentTextColor)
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
