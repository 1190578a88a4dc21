/*
 * Shows a list of chart indicator wrappers and, for the one the adapter reports as selected, swaps
 * in an editor view built from that wrapper's state. TiWrapperAdapter reports selection changes
 * through onWrapperSelected and onWrapperUnselected. This view keeps the open editor paired with
 * its wrapper. When Done is pressed, the edited values are copied into that wrapper's state, and
 * then the whole list goes to SettingViewActionListener.saveAndClose. initTiList has to run first,
 * because it fills the shared wrapper list and attaches the adapter.
 */
package com.talrotia.library.chart_lib.ti_configuration_popup.view.setting

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.AverageSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.BandSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.BSSmallLayerChartBaseView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.ChartLayoutConfigView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.CurveSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.HistogramSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.IndicatorSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.LineSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.MovingAverageSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.OscillatorSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.PriceSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.RangeSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.SwitchSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.TextSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.TiSettingView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.internal_view.VolumeSettingView

import style.ChartTiStyle

import wrapper.TiWrapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import disabled.DisabledStateWrapper

import state.AverageState
import state.BandState
import state.BSSmallLayerChartBase
import state.ChartLayoutConfig
import state.CurveState
import state.HistogramState
import state.IndicatorState
import state.LineState
import state.MainTiState
import state.MovingAverageState
import state.OscillatorState
import state.PriceState
import state.RangeState
import state.SubTiState
import state.SwitchState
import state.TextState
import state.TiState
import state.VolumeState

import resources.LayoutIds
import resources.ViewIds

import java.util.LinkedList

class ChartTiConfigurationSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener,
    TiWrapperAdapter.Listener {

    /**
     * Callbacks to the host: Done hands over the full wrapper list, and Back and Reset are
     * forwarded as they are. The focus pair reports which field of the open editor has focus and
     * whether the keypad should be shown.
     */
    interface SettingViewActionListener {
        fun saveAndClose(tiStateWrappers : List<TiWrapper<*>>)
        fun goToMainView()
        fun resetData()
        fun onEditTextFocused(editText: EditText?)
        fun changeKeypadState(state: Boolean)
    }

    /**
     * Each view is looked up on first use, which is after init has inflated the layout.
     * findViewById gives null when the id is absent, hence the safe calls throughout.
     */
    private val rootView by lazy { findViewById<CardView>(ViewIds.root_view) }
    private val titleTextView by lazy { findViewById<TextView>(ViewIds.setting_title) }
    private val backButton by lazy { findViewById<View>(ViewIds.btn_back) }
    private val doneButton by lazy { findViewById<TextView>(ViewIds.btn_done) }
    private val resetButton by lazy { findViewById<TextView>(ViewIds.reset) }
    private val settingListView by lazy { findViewById<RecyclerView>(ViewIds.chart_setting_list) }
    private val settingContent by lazy { findViewById<FrameLayout>(ViewIds.setting_content) }

    private val tiWrapperAdapter = TiWrapperAdapter(context)
    /**
     * The wrapper whose editor is open. It is set together with settingView once a selection's
     * coroutine has run, and it is cleared by Back. It is the only target copyStateInto writes
     * into.
     */
    private var selectedSettingViewWrapper: TiWrapper<*>?=null
    private var settingView: TiSettingView<*>? = null
    /**
     * Main states followed by sub states, rebuilt by initTiList. The same list object goes to the
     * adapter and to saveAndClose, so the host receives the wrappers in this order.
     */
    private val wrapperStateList = LinkedList<TiWrapper<*>>()

    var actionListener: SettingViewActionListener? = null
    /**
     * Assigning null still resets the adapter's menu item style but leaves this view's current
     * colours unchanged. The back button is tinted only when backButtonColor is given.
     */
    var style: ChartTiStyle? = null
        set(value) {
            tiWrapperAdapter.setStyle(value?.settingMenuItemStyle)
            if(value != null) {
                rootView?.setCardBackgroundColor(value.backgroundColor)
                titleTextView?.setTextColor(value.textColor)
                doneButton?.setTextColor(value.buttonTextColor)
                resetButton?.setTextColor(value.buttonTextColor)
                findViewById<View>(ViewIds.divider)?.setBackgroundColor(value.dividerColor)
                findViewById<View>(ViewIds.divider2)?.setBackgroundColor(value.dividerColor)
                value.backButtonColor?.let {
                    findViewById<ImageView>(ViewIds.btn_back)?.apply {
                        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(it))
                    }
                }
            }
            field = value
        }

    init {
        LayoutInflater.from(context).inflate(LayoutIds.layout_chart_ti_configuration_setting, this, true)
        settingListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        backButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)
        resetButton?.setOnClickListener(this)
        tiWrapperAdapter.apply { 
            setStyle(this@ChartTiConfigurationSettingView.style?.settingMenuItemStyle)
        }
    }

    // Copies the edited state into the selected wrapper when its state has the same class.
    private fun <T : TiState> copyStateInto(source: T?) {
        source ?: return
        // The target is the wrapper whose setting view is open, so other wrappers holding states
        // of the same class keep their values.
        val target = selectedSettingViewWrapper?.takeIf { it.state?.javaClass == source.javaClass }
        // copyFrom runs only when the classes match exactly. For a LineState wrapper and a
        // LineState from the editor, the values are copied; if either side is a subclass, takeIf
        // gives null and nothing is written.
        target?.state?.copyFrom(source)
    }

    // Takes over the values of the open setting view when its type matches the wrapper's state.
    private fun applySettingState(wrapper: TiWrapper<*>?) {
        // The wrapper's state only decides which editor type the open view is cast to. A failed
        // cast, a null wrapper or state, or a state type not listed here leaves everything
        // untouched.
        when (val state = wrapper?.state) {
            is AverageState             -> copyStateInto((settingView as? AverageSettingView)?.state)
            is CurveState               -> copyStateInto((settingView as? CurveSettingView)?.state)
            is MovingAverageState       -> copyStateInto((settingView as? MovingAverageSettingView)?.state)
            is TextState                -> copyStateInto((settingView as? TextSettingView)?.state)
            is LineState                -> copyStateInto((settingView as? LineSettingView)?.state)
            is BandState                -> copyStateInto((settingView as? BandSettingView)?.state)
            is ChartLayoutConfig        -> copyStateInto((settingView as? ChartLayoutConfigView)?.state)
            is BSSmallLayerChartBase    -> copyStateInto((settingView as? BSSmallLayerChartBaseView)?.state)
            is HistogramState           -> copyStateInto((settingView as? HistogramSettingView)?.state)
            is IndicatorState           -> copyStateInto((settingView as? IndicatorSettingView)?.state)
            is OscillatorState          -> copyStateInto((settingView as? OscillatorSettingView)?.state)
            is PriceState               -> copyStateInto((settingView as? PriceSettingView)?.state)
            is RangeState               -> copyStateInto((settingView as? RangeSettingView)?.state)
            is SwitchState              -> copyStateInto((settingView as? SwitchSettingView)?.state)
            is VolumeState              -> copyStateInto((settingView as? VolumeSettingView)?.state)
        }
    }

    /**
     * Disabled states are handed to the adapter only, so they are not in wrapperStateList and are
     * not returned by saveAndClose.
     */
    fun initTiList(mainTiStates: List<TiWrapper<MainTiState>>, subTiStates: List<TiWrapper<SubTiState>>, disabledStates: List<DisabledStateWrapper<out TiState>>) {
        wrapperStateList.clear()
        wrapperStateList.addAll(mainTiStates)
        wrapperStateList.addAll(subTiStates)
        // If the list view is missing, the wrappers are still stored, but no adapter is attached,
        // so no selection callbacks can arrive.
        settingListView?.let {
            tiWrapperAdapter.apply {
                this.setWrappers(wrapperStateList)
                this.setDisabledStates(disabledStates)
                this.setChartTiConfigurationSettingListener(this@ChartTiConfigurationSettingView)
            }
            it.adapter = tiWrapperAdapter
        }
    }

    override fun isDataValid(): Boolean {
        // Returns false while no editor is open, so Done does nothing until a wrapper has been
        // selected and its editor accepts its input.
        return settingView?.isDataValid() == true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Back clears the editor without calling applySettingState, so the open view's values
            // are not copied on this path.
            backButton?.id -> {
                settingContent?.removeAllViews()
                selectedSettingViewWrapper = null
                settingView = null
                actionListener?.goToMainView()
            }

            doneButton?.id -> {
                // Values are copied into the selected wrapper first, so the list handed to
                // saveAndClose already holds them. An invalid editor blocks both steps.
                if (isDataValid()) {
                    applySettingState(selectedSettingViewWrapper)
                    actionListener?.saveAndClose(wrapperStateList)
                }
            }

            resetButton?.id -> {
                actionListener?.resetData()
            }
        }
    }

    override fun onWrapperSelected(selectedWrapper: TiWrapper<*>) {
        settingContent?.let { content ->
            CoroutineScope(Dispatchers.Main).launch {
                content.removeAllViews()
                // Each state type gets its matching editor class, which receives the wrapper's
                // state through setState. Because this when is used as a value, it has to cover
                // every state type the compiler allows here.
                val newSettingView = when (val state = selectedWrapper.state) {
                    is MovingAverageState -> MovingAverageSettingView(context).apply { this.setState(state) }
                    is TextState -> TextSettingView(context).apply { this.setState(state) }
                    is CurveState -> CurveSettingView(context).apply { this.setState(state) }
                    is AverageState -> AverageSettingView(context).apply { this.setState(state) }
                    is LineState -> LineSettingView(context).apply { this.setState(state) }
                    is BandState -> BandSettingView(context).apply { this.setState(state) }
                    is BSSmallLayerChartBase -> BSSmallLayerChartBaseView(context).apply { this.setState(state) }
                    is HistogramState -> HistogramSettingView(context).apply { this.setState(state) }
                    is IndicatorState -> IndicatorSettingView(context).apply { this.setState(state) }
                    is OscillatorState -> OscillatorSettingView(context).apply { this.setState(state) }
                    is PriceState -> PriceSettingView(context).apply { this.setState(state) }
                    is RangeState -> RangeSettingView(context).apply { this.setState(state) }
                    is SwitchState -> SwitchSettingView(context).apply { this.setState(state) }
                    is VolumeState -> VolumeSettingView(context).apply { this.setState(state) }
                    is ChartLayoutConfig -> ChartLayoutConfigView(context).apply { this.setState(state) }
                }
                newSettingView.apply { 
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    setStyle(this@ChartTiConfigurationSettingView.style?.settingContentStyle)
                    // The keypad is reported hidden before the new editor is added, so a keypad
                    // state left from the previous editor does not carry over.
                    actionListener?.changeKeypadState(false)
                    // The editor reports the focused EditText or null, and the keypad is requested
                    // exactly when a field has focus.
                    setTiSettingViewListener {
                        actionListener?.onEditTextFocused(it)
                        actionListener?.changeKeypadState(it!=null)
                    }
                    content.addView(this)
                }
                // Both fields are set only after the editor is in the layout. This pairs the
                // wrapper with the view that copyStateInto later reads from.
                this@ChartTiConfigurationSettingView.selectedSettingViewWrapper = selectedWrapper
                this@ChartTiConfigurationSettingView.settingView = newSettingView
            }
        }
    }

    override fun onWrapperUnselected(wrapperState: TiWrapper<*>?) {
        // Copies the open editor's values when the adapter moves away from a wrapper. Because
        // copyStateInto writes to selectedSettingViewWrapper, the passed wrapper only decides
        // which editor cast is tried.
        applySettingState(wrapperState)
    }


}
