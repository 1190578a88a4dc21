/*
 * A full-screen, focusable popup that hosts a ChartTiConfigurationView in which main and sub
 * indicators are chosen. Builder gathers the selection limits, the available states, the disabled
 * state classes and the listeners. It wraps each state in a MainStateWrapper or SubStateWrapper
 * and constructs the popup. The view reports changes, saves, reset requests and dismiss requests
 * back to the popup. The popup unwraps the states for TiSelectionListener and wraps the states
 * that listener returns on reset. Closing passes through the view's canDismiss check.
 */
package ti.config.popup

import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorState2
import app.indicator.state.IndicatorStateBase

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.style.TiConfigurationPopupStyle
import com.talrotia.chart.ti_configuration_popup.android.view.ChartTiConfigurationView
import com.talrotia.chart.ti_configuration_popup.android.view.ChartTiConfigurationView.ConfigurationViewActionListener
import com.talrotia.chart.ti_configuration_popup.android.view.ChartTiConfigurationView.InternalActionListener
import kotlin.reflect.KClass

internal class TiConfigurationPopup(
    context: Context,
    minSelectedMainTi: Int,
    maxSelectedMainTi: Int,
    minSelectedSubTi: Int,
    maxSelectedSubTi: Int,
    availableMainStateWrappers: List<MainStateWrapper>,
    availableSubStateWrappers: List<SubStateWrapper>,
    disabledStates: List<KClass<out IndicatorState2>>,
    style: TiConfigurationPopupStyle,
    private val tiSelectedListener: TiSelectionListener?,
) : PopupWindow(),
    ConfigurationViewActionListener,
    InternalActionListener {
    
    /**
     * Assigned once in init and used as the popup's content view.
     */
    private val configurationView: ChartTiConfigurationView
    
    init {
        configurationView = ChartTiConfigurationView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.style = style
            initSelectedStatesRange(minSelectedMainTi, maxSelectedMainTi, minSelectedSubTi, maxSelectedSubTi)
            initData(availableMainStateWrappers, availableSubStateWrappers, disabledStates)
            // The popup itself receives both kinds of callbacks from the view.
            configurationViewActionListener = this@TiConfigurationPopup
            internalActionListener = this@TiConfigurationPopup
        }
        
        contentView = configurationView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        // ColorDrawable(0) gives a fully transparent background.
        setBackgroundDrawable(ColorDrawable(0))
    }
    
    /**
     * Receives plain states, not wrappers. onResetData must return the main and sub states to load
     * after a reset.
     */
    interface TiSelectionListener {
        fun onMainTiStatesChanged(mainTiStates: List<IndicatorState>)
        fun onSubTiStatesChanged(subTiStates: List<IndicatorStateBase>)
        fun onSaveMainTiStates(mainTiStates: List<IndicatorState>)
        fun onSaveSubTiStates(subTiStates: List<IndicatorStateBase>)
        fun onResetData(): Pair<List<IndicatorState>, List<IndicatorStateBase>>
    }
    
    // While the view cannot be dismissed (e.g. keypad open), only the keypad state changes.
    override fun dismiss() {
        if (configurationView.canDismiss()) super.dismiss()
        else configurationView.changeKeypadState()
    }
    
    /**
     * The view's own dismiss request goes through dismiss, so it meets the same canDismiss check.
     */
    override fun onDismiss() = dismiss()
    
    override fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>) {
        // With no listener set, the change is dropped; the same holds for the three callbacks
        // below.
        tiSelectedListener?.onMainTiStatesChanged(mainStateWrappers.map(MainStateWrapper::state))
    }
    
    override fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>) {
        tiSelectedListener?.onSubTiStatesChanged(subStateWrappers.map(SubStateWrapper::state))
    }
    
    override fun onSaveMainStateWrappers(mainStateWrappers: List<MainStateWrapper>) {
        tiSelectedListener?.onSaveMainTiStates(mainStateWrappers.map(MainStateWrapper::state))
    }
    
    override fun onSaveSubStateWrappers(subStateWrappers: List<SubStateWrapper>) {
        tiSelectedListener?.onSaveSubTiStates(subStateWrappers.map(SubStateWrapper::state))
    }
    
    /**
     * Without a listener, both lists are empty. For example, a listener returning ([a, b], [c])
     * yields ([MainStateWrapper(a), MainStateWrapper(b)], [SubStateWrapper(c)]).
     */
    override fun onResetData() = tiSelectedListener?.onResetData()?.let { (mainStates, subStates) ->
        mainStates.map(::MainStateWrapper) to subStates.map(::SubStateWrapper)
    } ?: (emptyList<MainStateWrapper>() to emptyList<SubStateWrapper>())
    
    fun show(parent: View) {
        // Centred with zero offsets on the window of parent; with MATCH_PARENT width and height it
        // covers that window.
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }
    
    /**
     * The defaults allow exactly one main indicator and one to four sub indicators. Each setter
     * returns the builder and passes its value on as given.
     */
    class Builder(private val context: Context, private val style: TiConfigurationPopupStyle) {
        private var minSelectedMainTi = 1
        private var maxSelectedMainTi = 1
        private var minSelectedSubTi = 1
        private var maxSelectedSubTi = 4
        private val availableMainTiStates = ArrayList<IndicatorState>()
        private val availableSubTiStates = ArrayList<IndicatorStateBase>()
        private val disabledStates = ArrayList<KClass<out IndicatorState2>>()
        private var tiSelectedListener: TiSelectionListener? = null
        private var dismissListener: PopupWindow.OnDismissListener? = null
        
        fun setMinSelectedMainTi(min: Int) = apply { minSelectedMainTi = min }
        
        fun setMaxSelectedMainTi(max: Int) = apply { maxSelectedMainTi = max }
        
        fun setMinSelectedSubTi(min: Int) = apply { minSelectedSubTi = min }
        
        fun setMaxSelectedSubTi(max: Int) = apply { maxSelectedSubTi = max }
        
        /**
         * Each list setter replaces the earlier contents instead of appending.
         */
        fun setAvailableMainTiStates(list: List<IndicatorState>) =
            apply { availableMainTiStates.apply { clear(); addAll(list) } }
        
        fun setAvailableSubTiStates(list: List<IndicatorStateBase>) =
            apply { availableSubTiStates.apply { clear(); addAll(list) } }
        
        fun setDisabledStates(list: List<KClass<out IndicatorState2>>) =
            apply { disabledStates.apply { clear(); addAll(list) } }
        
        fun setTiSelectedListener(listener: TiSelectionListener?) =
            apply { this.tiSelectedListener = listener }
        
        /**
         * Applied to the popup in build; if this is never called, null is set.
         */
        fun setOnDismissListener(listener: PopupWindow.OnDismissListener) =
            apply { this.dismissListener = listener }
        
        /**
         * States are wrapped only here, so the setters hold plain states until build.
         */
        fun build() = TiConfigurationPopup(
            context,
            minSelectedMainTi, maxSelectedMainTi,
            minSelectedSubTi, maxSelectedSubTi,
            availableMainTiStates.map(::MainStateWrapper),
            availableSubTiStates.map(::SubStateWrapper),
            disabledStates,
            style, tiSelectedListener
        ).also { it.setOnDismissListener(dismissListener) }
    }
}
