/*
 * Shows the indicator settings page: a row list run by ChartTiConfigurationSettingAdapter and a
 * container that holds one editor view for the selected wrapper. initTiList fills the shared
 * wrapper list and attaches the adapter. The adapter then calls onWrapperSelected to build the
 * matching editor and onWrapperUnselected to copy that editor's values back into its wrapper.
 * currentWrapper and currentSettingView track the editor in the container. Save commits that
 * editor and then hands the whole list to ActionListener, which also receives back, reset, focus
 * and keypad events.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting

import app.indicator.state.BBState
import app.indicator.state.DMIState
import app.indicator.state.EMAState
import app.indicator.state.IndicatorState
import app.indicator.state.IndicatorState2
import app.indicator.state.IndicatorStateBase
import app.indicator.state.KDJState
import app.indicator.state.MACDState
import app.indicator.state.ObvState
import app.indicator.state.RocState
import app.indicator.state.RsiState
import app.indicator.state.SarState
import app.indicator.state.SmaState
import app.indicator.state.StcFastState
import app.indicator.state.StcSlowState
import app.indicator.state.VolState
import app.indicator.state.WillPrState
import app.indicator.state.WmaState

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.indicator.ui.BollingerInputView
import app.indicator.ui.BaseTiInputView
import app.indicator.ui.FourLineInputView
import app.indicator.ui.FourLineSettingsView
import app.indicator.ui.SarSettingsView
import app.indicator.ui.AdxrInputView
import app.indicator.ui.KdjInputView
import app.indicator.ui.DiffInputView
import app.indicator.ui.WeightedClosePriceView
import app.indicator.ui.TimePeriodView
import app.indicator.ui.SmaSettingsView
import indicator.SmaInputView2
import app.indicator.ui.StochasticSettingsView
import app.indicator.ui.StochasticInputView
import app.indicator.ui.SmaInputView
import app.indicator.ui.PeriodSmaInputView
import app.style.TiConfigurationPopupStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import databinding.ChartTiConfigurationSettingBinding
import ti.config.popup.StateWrapper
import java.util.LinkedList
import kotlin.reflect.KClass

class ChartTiConfigurationSettingView : FrameLayout, ChartTiConfigurationSettingAdapter.AdapterListener {

    private val binding = ChartTiConfigurationSettingBinding.inflate(LayoutInflater.from(context), this, true)

    private val adapter = ChartTiConfigurationSettingAdapter(context)

    /**
     * The menu item part of the style goes to the adapter even when the style is null. The card,
     * title, buttons and dividers are recolored only for a non-null style, and the back button
     * tint is left alone when backButtonColor is null.
     */
    var style: TiConfigurationPopupStyle? = null
        set(value) {
            adapter.style = value?.settingMenuItemStyle
            field = value

            if (value != null) {
                binding.run {

                    root.setCardBackgroundColor(value.backgroundColor)

                    title.setTextColor(value.textColor)

                    saveButton.setTextColor(value.buttonTextColor)
                    resetButton.setTextColor(value.buttonTextColor)

                    dividerTop.setBackgroundColor(value.dividerColor)
                    dividerBottom.setBackgroundColor(value.dividerColor)

                    value.backButtonColor?.also {
                        ImageViewCompat.setImageTintList(binding.backButton, ColorStateList.valueOf(it))
                    }
                }
            }
        }

    var actionListener: ActionListener? = null

    private var currentWrapper: StateWrapper<*>? = null
    private var currentSettingView: BaseTiInputView<*>? = null
    /**
     * initTiList hands this same list instance to the adapter, so values copied into its states
     * are what saveAndClose receives.
     */
    private val wrappers = LinkedList<StateWrapper<*>>()


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        binding.backButton.setOnClickListener { onBackClicked(this, it) }
        binding.saveButton.setOnClickListener { onSaveClicked(this, it) }
        binding.resetButton.setOnClickListener { onResetClicked(this, it) }

        // style is still null at this point, so the adapter gets a null style until the style
        // setter runs.
        adapter.style = style?.settingMenuItemStyle
    }

    // Copies the edited values into the wrapper holding a state of the same class.
    private fun<T : IndicatorState2> updateWrapperState(newState: T?) {
        // Matching uses the exact runtime class, and only the first wrapper of that class is
        // updated. A null state, as when the editor is not the expected type, changes nothing.
        if (newState != null) {
            wrappers.find { it.state.javaClass == newState.javaClass }?.state?.copyFrom(newState)
        }
    }

    /**
     * Picks the editor type from the wrapper's state type and copies that editor's state into the
     * wrapper. The pairs mirror those in onWrapperSelected, so any other view type makes the cast
     * null and nothing is stored. Example: for a wrapper holding RsiState, currentSettingView is
     * cast to SmaSettingsView and its getState() result is copied into the wrapper's RsiState.
     */
    private fun commitSettingState(wrapper: StateWrapper<*>?) {
        when (wrapper?.state) {
            is EMAState -> {
                updateWrapperState((currentSettingView as? FourLineInputView)?.getState())
            }
            is BBState -> {
                updateWrapperState((currentSettingView as? BollingerInputView)?.getState())
            }
            is SarState -> {
                updateWrapperState((currentSettingView as? SarSettingsView)?.getState())
            }
            is DMIState -> {
                updateWrapperState((currentSettingView as? AdxrInputView)?.getState())
            }
            is KDJState -> {
                updateWrapperState((currentSettingView as? KdjInputView)?.getState())
            }
            is RsiState -> {
                updateWrapperState((currentSettingView as? SmaSettingsView)?.getState())
            }
            is StcFastState -> {
                updateWrapperState((currentSettingView as? StochasticSettingsView)?.getState())
            }
            is StcSlowState -> {
                updateWrapperState((currentSettingView as? StochasticInputView)?.getState())
            }
            is VolState -> {
                updateWrapperState((currentSettingView as? SmaInputView)?.getState())
            }
            is WillPrState -> {
                updateWrapperState((currentSettingView as? PeriodSmaInputView)?.getState())
            }
            is RocState -> {
                updateWrapperState((currentSettingView as? TimePeriodView)?.getState())
            }
            is ObvState -> {
                updateWrapperState((currentSettingView as? WeightedClosePriceView)?.getState())
            }
            is WmaState -> {
                updateWrapperState((currentSettingView as? SmaInputView2)?.getState())
            }
            is SmaState -> {
                updateWrapperState((currentSettingView as? FourLineSettingsView)?.getState())
            }
            is MACDState -> {
                updateWrapperState((currentSettingView as? DiffInputView)?.getState())
            }
            else -> {}
        }
    }

    /**
     * Main indicator wrappers come first, then sub indicator wrappers, and the rows follow that
     * order. The adapter is attached last, which starts binding and opens the editor for the
     * selected row.
     */
    fun initTiList(
        mainTiStates: List<StateWrapper<IndicatorState>>,
        subTiStates: List<StateWrapper<IndicatorStateBase>>,
        disabledStates: List<KClass<out IndicatorState2>>,
    ) {
        wrappers.clear()
        wrappers.addAll(mainTiStates)
        wrappers.addAll(subTiStates)

        adapter.wrappers = this@ChartTiConfigurationSettingView.wrappers
        adapter.disabledStates = disabledStates
        adapter.chartTiConfigurationSettingListener = this
        binding.recyclerView.adapter = adapter
    }

    /**
     * With no editor open this returns false, so the adapter ignores row clicks and save does
     * nothing.
     */
    override fun isDataValid(): Boolean {
        return currentSettingView?.isDataValid() ?: false
    }

    /**
     * The work is posted to the main thread instead of running inside the adapter's bind. The old
     * editor is dropped, and a new one is built for the state type and filled from that state.
     */
    override fun onWrapperSelected(selectedWrapper: StateWrapper<*>) {
        CoroutineScope(Dispatchers.Main).launch {
            binding.container.removeAllViews()

            val view: BaseTiInputView<*> = when (val state = selectedWrapper.state) {
                is SmaState -> FourLineSettingsView(context).apply { setState(state) }
                is WmaState -> SmaInputView2(context).apply { setState(state) }
                is EMAState -> FourLineInputView(context).apply { setState(state) }
                is BBState -> BollingerInputView(context).apply { setState(state) }
                is SarState -> SarSettingsView(context).apply { setState(state) }
                is DMIState -> AdxrInputView(context).apply { setState(state) }
                is MACDState -> DiffInputView(context).apply { setState(state) }
                is ObvState -> WeightedClosePriceView(context).apply { setState(state) }
                is RocState -> TimePeriodView(context).apply { setState(state) }
                is RsiState -> SmaSettingsView(context).apply { setState(state) }
                is StcFastState -> StochasticSettingsView(context).apply { setState(state) }
                is StcSlowState -> StochasticInputView(context).apply { setState(state) }
                is VolState -> SmaInputView(context).apply { setState(state) }
                is WillPrState -> PeriodSmaInputView(context).apply { setState(state) }
                is KDJState -> KdjInputView(context).apply { setState(state) }
            }
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            view.style = style?.settingContentStyle
            // The keypad closes whenever a new editor appears. After that, the focus listener
            // opens it when an EditText gains focus and closes it when focus is reported as null.
            actionListener?.changeKeypadState(false)
            view.tiSettingViewListener = BaseTiInputView.OnEditTextFocusListener {
                actionListener?.onEditTextFocused(it)
                actionListener?.changeKeypadState(it != null)
            }
            binding.container.addView(view)

            // These are set last, so commitSettingState and isDataValid refer to the new editor
            // only once it is in the container.
            currentWrapper = selectedWrapper
            currentSettingView = view
        }
    }

    override fun onWrapperUnselected(unselectedWrapper: StateWrapper<*>?) {
        // This runs before the new editor is built, so currentSettingView is still the editor of
        // the unselected wrapper.
        commitSettingState(unselectedWrapper)
    }

    companion object {
        /**
         * Clears the editor without committing its values. Afterwards isDataValid returns false,
         * so row clicks and save are ignored until an editor is open again.
         */
        private fun onBackClicked(view: ChartTiConfigurationSettingView, v: View) {
            view.binding.container.removeAllViews()
            view.currentWrapper = null
            view.currentSettingView = null

            view.actionListener?.goToMainView()
        }

        private fun onSaveClicked(view: ChartTiConfigurationSettingView, v: View) {
            // Values are committed only when the open editor's data is valid. Then every wrapper,
            // edited or not, is passed to the listener.
            if (view.isDataValid()) {
                view.commitSettingState(view.currentWrapper)

                view.actionListener?.saveAndClose(view.wrappers)
            }
        }

        private fun onResetClicked(view: ChartTiConfigurationSettingView, v: View) {
            // Only notifies the listener; the wrappers and the editor in this view are left
            // unchanged.
            view.actionListener?.resetData()
        }
    }

    interface ActionListener {
        fun onEditTextFocused(editText: EditText?)
        fun changeKeypadState(state: Boolean)
        fun goToMainView()
        fun saveAndClose(tiStateWrappers: List<StateWrapper<*>>)
        fun resetData()
    }
}
