/*
 * Shows a full-window, focusable popup whose content is a ChartTiConfigurationView, set up through
 * the nested Builder. The Builder collects plain indicator states, selection-count limits and
 * disabled state classes. build wraps each state in MainStateWrapper or SubStateWrapper, and the
 * constructor hands everything to the view. The view reports changes, saves and reset requests
 * back through the popup, which unwraps the states and forwards them to the optional
 * TiStatesListener. Every dismiss request passes the view's canDismiss check, so a request may
 * toggle the keypad state instead of closing.
 */
package app.privotro

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.PopupWindow
import com.talrotia.chart.ti_configuration_popup.android.view.ChartTiConfigurationView
import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorState2
import app.indicator.state.IndicatorStateBase
import kotlin.reflect.KClass
import ui.popup.style.PopupStyle

class TiConfigurationPopup private constructor(
    context: Context,
    minSelectedMainTi: Int,
    maxSelectedMainTi: Int,
    minSelectedSubTi: Int,
    maxSelectedSubTi: Int,
    mainStates: List<MainStateWrapper>,
    subStates: List<SubStateWrapper>,
    disabledStates: List<KClass<out IndicatorState2>>,
    style: PopupStyle,
    private val listener: TiStatesListener?
) : PopupWindow(), ChartTiConfigurationView.ConfigurationActionListener, ChartTiConfigurationView.DismissListener {

    /**
     * Each setter replaces the earlier value and returns the same builder for chaining. Unset
     * values keep their defaults: exactly one main selection, and between 1 and 4 sub selections.
     */
    class Builder(
        private val context: Context,
        private val style: PopupStyle
    ) {
        private val mainStates: MutableList<IndicatorState> = ArrayList()
        private val subStates: MutableList<IndicatorStateBase> = ArrayList()
        private val disabledStates: MutableList<KClass<out IndicatorState2>> = ArrayList()
        private var minSelectedMainTi = 1
        private var maxSelectedMainTi = 1
        private var minSelectedSubTi = 1
        private var maxSelectedSubTi = 4
        private var dismissListener: PopupWindow.OnDismissListener? = null
        private var selectedListener: TiStatesListener? = null

        /**
         * Each call creates a new popup. The dismiss listener is attached after construction, and
         * stays null if none was set.
         */
        fun build(): TiConfigurationPopup {
            return TiConfigurationPopup(
                context = context,
                minSelectedMainTi = minSelectedMainTi,
                maxSelectedMainTi = maxSelectedMainTi,
                minSelectedSubTi = minSelectedSubTi,
                maxSelectedSubTi = maxSelectedSubTi,
                mainStates = mainStates.map(::MainStateWrapper),
                subStates = subStates.map(::SubStateWrapper),
                disabledStates = disabledStates,
                style = style,
                listener = selectedListener
            ).also { it.setOnDismissListener(dismissListener) }
        }

        /**
         * Clears before adding, so calling this twice keeps only the second list.
         */
        fun setAvailableMainTiStates(list: List<IndicatorState>): Builder {
            mainStates.clear()
            mainStates.addAll(list)
            return this
        }

        fun setAvailableSubTiStates(list: List<IndicatorStateBase>): Builder {
            subStates.clear()
            subStates.addAll(list)
            return this
        }

        fun setDisabledStates(list: List<KClass<out IndicatorState2>>): Builder {
            disabledStates.clear()
            disabledStates.addAll(list)
            return this
        }

        /**
         * No range check is made here; a minimum above the maximum reaches initSelectedStatesRange
         * unchanged.
         */
        fun setMaxSelectedMainTi(maxSelectedMainTi: Int): Builder {
            this.maxSelectedMainTi = maxSelectedMainTi
            return this
        }

        fun setMaxSelectedSubTi(maxSelectedSubTi: Int): Builder {
            this.maxSelectedSubTi = maxSelectedSubTi
            return this
        }

        fun setMinSelectedMainTi(minSelectedMainTi: Int): Builder {
            this.minSelectedMainTi = minSelectedMainTi
            return this
        }

        fun setMinSelectedSubTi(minSelectedSubTi: Int): Builder {
            this.minSelectedSubTi = minSelectedSubTi
            return this
        }

        fun setOnDismissListener(listener: PopupWindow.OnDismissListener): Builder {
            this.dismissListener = listener
            return this
        }

        fun setTiSelectedListener(listener: TiStatesListener?): Builder {
            this.selectedListener = listener
            return this
        }
    }

    /**
     * The popup's only content view; dismiss asks it whether closing is allowed.
     */
    private val chartView: ChartTiConfigurationView

    init {
        chartView = ChartTiConfigurationView(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            this.style = style
            initSelectedStatesRange(minSelectedMainTi, maxSelectedMainTi, minSelectedSubTi, maxSelectedSubTi)
            initData(mainStates, subStates, disabledStates)
            // The popup registers itself for both action and dismiss callbacks, so the overrides
            // below receive the view's events.
            configurationViewActionListener = this@TiConfigurationPopup
            internalActionListener = this@TiConfigurationPopup
        }
        contentView = chartView
        // Full width and height with a transparent background let the view fill the window and
        // draw all visible backing itself.
        width = MATCH_PARENT
        height = MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * If the view refuses, the popup stays open and the view's keypad state changes instead.
     */
    override fun dismiss() {
        if (chartView.canDismiss()) {
            super.dismiss()
        } else {
            chartView.changeKeypadState()
        }
    }

    /**
     * Routes the view's dismiss request through dismiss, so the canDismiss check applies here too.
     */
    override fun onDismiss() {
        dismiss()
    }

    /**
     * Unwraps each wrapper to its state; nothing happens without a listener.
     */
    override fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>) {
        listener?.onMainTiStatesChanged(mainStateWrappers.map { it.state })
    }

    override fun onResetData(): Pair<List<MainStateWrapper>, List<SubStateWrapper>> {
        // let is called without ?., so a missing listener and a null reply both reach the block as
        // null. With no listener, the view gets two empty lists. Example: a reply of ([a, b], [c])
        // becomes ([MainStateWrapper(a), MainStateWrapper(b)], [SubStateWrapper(c)]).
        return listener?.onResetData().let { resetData ->
            if (resetData == null) {
                emptyList<MainStateWrapper>() to emptyList<SubStateWrapper>()
            } else {
                resetData.first.map(::MainStateWrapper) to resetData.second.map(::SubStateWrapper)
            }
        }
    }

    override fun onSaveMainStateWrappers(mainStateWrappers: List<MainStateWrapper>) {
        listener?.onSaveMainTiStates(mainStateWrappers.map { it.state })
    }

    override fun onSaveSubStateWrappers(subStateWrappers: List<SubStateWrapper>) {
        listener?.onSaveSubTiStates(subStateWrappers.map { it.state })
    }

    override fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>) {
        listener?.onSubTiStatesChanged(subStateWrappers.map { it.state })
    }

    /**
     * Centres the popup with zero offset in the parent's window; at MATCH_PARENT size it covers
     * that window.
     */
    fun show(parent: View) {
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    /**
     * Plain-state form of the view's callbacks; the popup wraps and unwraps the states on each
     * call.
     */
    interface TiStatesListener {
        fun onMainTiStatesChanged(mainTiStates: List<IndicatorState>)
        fun onResetData(): Pair<List<IndicatorState>, List<IndicatorStateBase>>?
        fun onSaveMainTiStates(mainTiStates: List<IndicatorState>)
        fun onSaveSubTiStates(subTiStates: List<IndicatorStateBase>)
        fun onSubTiStatesChanged(subTiStates: List<IndicatorStateBase>)
    }
}
