package com.dorravio.android.talrotia.setting.level_two

import android.content.Context
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.AppFacade
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity
import com.talrotia.library.android.interfaces.AppStatus
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.SettingLibHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface

/**
 * Settings other than the language: the up/down colour chosen in the settings screen holds when the screen
 * is reopened, and clearing the cache (cancel, then confirm) from the same screen. Opened directly, behind the
 * start's package check.
 */
@RunWith(RobolectricTestRunner::class)
class SettingColourAndCacheTest {
    private val upDownBefore = SettingLibHelper.upDownColor

    /** The app keeps the colour in a static field: the next test starts with that of a fresh start. */
    @After
    fun restoreColour() {
        SettingLibHelper.upDownColor = upDownBefore
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openUpDownPage(): Fragment {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        activity.findViewById<android.view.View>(R.id.setting_updown_color_layout).performClick()
        idle()
        val settings = activity.supportFragmentManager.fragments.first { it is SettingFragment }
        return settings.childFragmentManager.findFragmentByTag("CURRENT")!!
    }

    private fun ticked(page: Fragment, id: Int) =
        shadowOf(page.requireView().findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.com_talrotia_tick_dropdown

    @Test
    fun upDownColourChosenInSettingsHoldsWhenTheScreenIsReopened() {
        val first = openUpDownPage()
        // the user picks the colour scheme that is not ticked now
        val pickGreen = ticked(first, R.id.red_up)
        first.requireView().findViewById<android.view.View>(if (pickGreen) R.id.green_up_layout else R.id.red_up_layout)
            .performClick()
        idle()
        assertEquals(!pickGreen, SettingLibHelper.isUpDownColorRedUp())

        val reopened = openUpDownPage()
        assertEquals(pickGreen, ticked(reopened, R.id.green_up))
        assertEquals(!pickGreen, ticked(reopened, R.id.red_up))
        // the choice is kept for the next start too
        val saved = SettingHelper.getSharedPreferences().getInt("upDownColor", -1)
        assertEquals(SettingLibHelper.upDownColor, saved)
    }

    @Test
    fun clearCacheCancelKeepsTheDataAndConfirmClearsItAndRestartsTheApp() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        AppFacade.setCurActivity(activity)
        val cache = activity.getSharedPreferences("108Data", Context.MODE_PRIVATE)
        cache.edit().putString("quote", "00700").commit()

        // the user opens the dialog and thinks better of it
        activity.findViewById<android.view.View>(R.id.layout_clear_cache).performClick()
        idle()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("00700", cache.getString("quote", null))

        // then confirms; the app restarts from its launcher and ends its process, which this JVM must outlive:
        // the app's process handle keeps all it does but the exit
        val status = CommonUtils.getAppStatus()!!
        var exited = false
        CommonUtils.setAppStatus(object : AppStatus by status { override fun exit() { exited = true } })
        try {
            activity.findViewById<android.view.View>(R.id.layout_clear_cache).performClick()
            idle()
            dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val end = System.currentTimeMillis() + 10_000
            var restart: android.content.Intent? = null
            while (restart == null && System.currentTimeMillis() < end) {
                idle()
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
                restart = shadowOf(activity).nextStartedActivity
                Thread.sleep(50)
            }
            assertEquals(Welcome::class.java.name, restart!!.component!!.className)
            assertTrue(cache.all.isEmpty())
            assertTrue(exited)
        } finally {
            CommonUtils.setAppStatus(status)
        }
    }

    /** In the personal centre the device's back closes an open page (data usage) and keeps the centre open. */
    @Test
    fun backInACentrePageReturnsToTheCentre() {
        val centre = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        AppFacade.setCurActivity(centre)
        centre.findViewById<android.view.View>(R.id.item_setting_data_usage).performClick()
        idle()
        centre.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(centre.isFinishing)
        assertTrue(centre.findViewById<android.view.View>(R.id.item_app_setting).isShown)
    }

    /**
     * In the personal centre's settings the user taps the version five times (the build tag shows for 3 s), then at
     * once opens the app settings: the centre closes, and the app settings still stand once those 3 s are over.
     */
    @Test
    fun appSettingsOpenedWhileTheBuildTagShowsStayOpen() {
        val centre = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup()
        AppFacade.setCurActivity(centre.get())
        val version = centre.get().findViewById<TextView>(R.id.tv_version)
        val plain = version.text.toString()
        repeat(5) { version.performClick() }
        idle()
        assertTrue(version.text.toString(), version.text.toString().startsWith("$plain ("))
        centre.get().findViewById<android.view.View>(R.id.item_app_setting).performClick()
        assertTrue(centre.get().isFinishing)
        // the system ends the finished centre
        centre.pause().stop().destroy()
        val next = shadowOf(centre.get()).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, next.component!!.className)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, next).setup().get()
        AppFacade.setCurActivity(settings)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertFalse(settings.isFinishing)
        assertTrue(settings.findViewById<android.view.View>(R.id.layout_clear_cache).isShown)
    }
}
