/*
 * Tests that build TiConfigurationPopup through its Builder, with a fixed style and a listener
 * that saves through TiSettings, then show it on the activity's decor view and switch to its
 * setting page. Each check reads stored values back with loadMainTiStates, so it sees what the
 * popup persisted, not only what it shows. After any click that posts work, the main looper is
 * idled before the next step.
 */
package ti.config.popup

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorStateBase
import app.indicator.state.SmaState
import android.graphics.Color
import app.style.TiConfigurationPopupKeypadStyle
import app.style.TiConfigurationPopupMainMenuItemStyle
import app.style.TiConfigurationPopupSettingContentStyle
import app.style.TiConfigurationPopupSettingMenuItemStyle
import app.style.TiConfigurationPopupStyle
import app.style.TiStateColorPair
import com.dorravio.android.talrotia.R
import app.chart.style2.TiSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The indicator settings popup as the chart screens open it: the user changes the first SMA period
 * and saves; the chart's save path stores the states (SharedPreferences, Gson) and the popup opened
 * again shows the saved value.
 */
@RunWith(RobolectricTestRunner::class)
class TiConfigurationPopupTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity and its
     * own stored settings.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The listener and the assertions share this instance, so the values a test reads back are the
     * ones the popup saved.
     */
    private val tiSettings = TiSettings.getDefaultTiSettings()

    /** Loads and saves the way ChartFragment does, through TiSettings. */
    private val chartListener = object : TiConfigurationPopup.TiSelectionListener {
        // Both change callbacks do nothing, so storage changes only through the two save
        // callbacks.
        override fun onMainTiStatesChanged(mainTiStates: List<IndicatorState>) {}
        override fun onSubTiStatesChanged(subTiStates: List<IndicatorStateBase>) {}
        override fun onSaveMainTiStates(mainTiStates: List<IndicatorState>) = tiSettings.saveMainTiStates(activity, mainTiStates)
        override fun onSaveSubTiStates(subTiStates: List<IndicatorStateBase>) = tiSettings.saveSubTiStates(activity, subTiStates)
        // Returns the defaults as a pair, main states first and sub states second.
        override fun onResetData() = tiSettings.getDefaultMainStates() to tiSettings.getDefaultSubStates()
    }

    private val colors = TiStateColorPair(Color.BLACK, Color.GRAY, Color.LTGRAY)
    private val style = TiConfigurationPopupStyle(
        Color.BLACK, Color.BLUE, Color.WHITE, Color.LTGRAY, null,
        TiConfigurationPopupMainMenuItemStyle(colors, colors, colors),
        TiConfigurationPopupSettingMenuItemStyle(colors, colors),
        TiConfigurationPopupSettingContentStyle(Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, null, null, null),
        TiConfigurationPopupKeypadStyle(Color.LTGRAY, Color.BLACK, android.R.color.white, Color.WHITE, android.R.color.darker_gray),
    )

    private fun openPopup(): View {
        // The states are loaded from storage on every open, so a reopened popup shows whatever the
        // last save wrote.
        val popup = TiConfigurationPopup.Builder(activity, style)
            .setAvailableMainTiStates(tiSettings.loadMainTiStates(activity))
            .setAvailableSubTiStates(tiSettings.loadSubTiStates(activity))
            .setTiSelectedListener(chartListener)
            .build()
        popup.show(activity.window.decorView)
        val content = popup.contentView!!
        content.findViewById<View>(R.id.setting_button)!!.performClick()
        // Idling lets the setting page finish the work it posts before the test looks up its
        // fields.
        shadowOf(Looper.getMainLooper()).idle()
        return content
    }

    @Test
    fun savedSettingComesBackWhenThePopupIsReopened() {
        val first = openPopup()
        val period1 = first.findViewById<EditText>(R.id.et_time_period_1)!!
        // 10 is the default first SMA period, from getDefaultTiSettings.
        assertEquals("10", period1.text.toString())
        period1.setText("7")
        first.findViewById<View>(R.id.save_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // single() also asserts that the main states hold exactly one SmaState.
        assertEquals(7, tiSettings.loadMainTiStates(activity).filterIsInstance<SmaState>().single().timePeriod1)
        val reopened = openPopup()
        assertEquals("7", reopened.findViewById<EditText>(R.id.et_time_period_1)!!.text.toString())
        // The first popup's content is detached, so Save closed it.
        assertFalse(first.isAttachedToWindow)
    }

    /** An unsaved edit outlives the list scrolling its row away and back; Back drops it, and the page opens again. */
    @Test
    fun settingEditorKeepsItsEditAndOpensAgain() {
        val popup = openPopup()
        popup.findViewById<EditText>(R.id.et_time_period_1)!!.setText("7")
        val list = popup.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Each scroll is followed by an idle so the list lays out the new position; the row
        // holding et_time_period_1 can be rebound when it scrolls back.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("7", popup.findViewById<EditText>(R.id.et_time_period_1)!!.text.toString())
        popup.findViewById<View>(R.id.back_button)!!.performClick()
        popup.findViewById<View>(R.id.setting_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back followed by the setting button shows the stored 10 again, because the 7 was never
        // saved.
        assertEquals("10", popup.findViewById<EditText>(R.id.et_time_period_1)!!.text.toString())
    }

    /** Reset, then back to the main page: a pick there saves the reset values, not the ones held before. */
    @Test
    fun mainPageTakesTheResetValues() {
        // Stores 7 first, so the reset default of 10 differs from what the popup opens with.
        tiSettings.saveMainTiStates(activity, tiSettings.getDefaultMainStates().onEach { if (it is SmaState) it.timePeriod1 = 7 })
        val popup = openPopup()
        popup.findViewById<View>(R.id.reset_button)!!.performClick()
        popup.findViewById<View>(R.id.back_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No save button is pressed; the 10 read back shows that this tap on the main list's
        // second row saved the states.
        popup.findViewById<RecyclerView>(R.id.main_recycler)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(10, tiSettings.loadMainTiStates(activity).filterIsInstance<SmaState>().single().timePeriod1)
    }

    /** The keypad's back key removes a selection made from its end towards its start. */
    @Test
    fun backKeyRemovesABackwardSelection() {
        val popup = openPopup()
        val period1 = popup.findViewById<EditText>(R.id.et_time_period_1)!!
        period1.requestFocus()
        // Start 2 and end 0 form a backward selection over both characters of "10".
        period1.setSelection(2, 0)
        popup.findViewById<View>(R.id.button_back)!!.performClick()
        assertEquals("", period1.text.toString())
    }

    /** A decimal point alone is no number: Save is refused and the popup stays. */
    @Test
    fun decimalPointAloneIsRefused() {
        val popup = openPopup()
        // Opens the fifth row's editor, which holds et_acceleration_factor.
        popup.findViewById<RecyclerView>(R.id.recycler_view)!!.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        popup.findViewById<EditText>(R.id.et_acceleration_factor)!!.setText(".")
        popup.findViewById<View>(R.id.save_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Still attached, unlike the successful save that detached the popup.
        assertTrue(popup.isAttachedToWindow)
    }
}
