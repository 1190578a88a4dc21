package com.talrotia.chart.ti_configuration_popup.android.view.setting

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
import app.model.AreaState
import app.model.AdxrState
import app.model.CandleState
import app.model.CciState
import app.model.DiffState
import app.model.MainTiState
import app.model.MaState
import app.model.MacdState
import app.model.RsiState
import app.model.ChartState
import app.model.FourLineState
import app.model.StateM
import app.model.StateN
import app.model.SmaState
import app.model.SmaState2
import app.model.WillPRState
import app.model.SubTiState
import app.model.TiState
import app.style.PopupStyle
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

    var style: PopupStyle? = null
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
    private val wrappers = LinkedList<StateWrapper<*>>()


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        binding.backButton.setOnClickListener { onBackClicked(this, it) }
        binding.saveButton.setOnClickListener { onSaveClicked(this, it) }
        binding.resetButton.setOnClickListener { onResetClicked(this, it) }

        adapter.style = style?.settingMenuItemStyle
    }

    // Copies the edited values into the wrapper holding a state of the same class.
    private fun<T : TiState> updateWrapperState(newState: T?) {
        if (newState != null) {
            wrappers.find { it.state.javaClass == newState.javaClass }?.state?.copyFrom(newState)
        }
    }

    /**
     * Each branch here must pair a state class with the same editor class that onWrapperSelected
     * builds for it. A mismatched pair fails the safe cast and silently saves nothing. It reads
     * currentSettingView, so it must run before that field is replaced.
     */
    private fun commitSettingState(wrapper: StateWrapper<*>?) {
        when (wrapper?.state) {
            is CandleState -> {
                updateWrapperState((currentSettingView as? FourLineInputView)?.state)
            }
            is AreaState -> {
                updateWrapperState((currentSettingView as? BollingerInputView)?.state)
            }
            is ChartState -> {
                updateWrapperState((currentSettingView as? SarSettingsView)?.state)
            }
            is AdxrState -> {
                updateWrapperState((currentSettingView as? AdxrInputView)?.state)
            }
            is CciState -> {
                updateWrapperState((currentSettingView as? KdjInputView)?.state)
            }
            is RsiState -> {
                updateWrapperState((currentSettingView as? SmaSettingsView)?.state)
            }
            is StateM -> {
                updateWrapperState((currentSettingView as? StochasticSettingsView)?.state)
            }
            is StateN -> {
                updateWrapperState((currentSettingView as? StochasticInputView)?.state)
            }
            is SmaState -> {
                updateWrapperState((currentSettingView as? SmaInputView)?.state)
            }
            is WillPRState -> {
                updateWrapperState((currentSettingView as? PeriodSmaInputView)?.state)
            }
            is MacdState -> {
                updateWrapperState((currentSettingView as? TimePeriodView)?.state)
            }
            is MaState -> {
                updateWrapperState((currentSettingView as? WeightedClosePriceView)?.state)
            }
            is SmaState2 -> {
                updateWrapperState((currentSettingView as? SmaInputView2)?.state)
            }
            is FourLineState -> {
                updateWrapperState((currentSettingView as? FourLineSettingsView)?.state)
            }
            is DiffState -> {
                updateWrapperState((currentSettingView as? DiffInputView)?.state)
            }
            else -> {}
        }
    }

    /**
     * The list order, main states then sub states, sets the adapter row positions. Row 0, the
     * first main state, is selected and opened on the first bind.
     */
    fun initTiList(
        mainTiStates: List<StateWrapper<MainTiState>>,
        subTiStates: List<StateWrapper<SubTiState>>,
        disabledStates: List<KClass<out TiState>>,
    ) {
        wrappers.clear()
        wrappers.addAll(mainTiStates)
        wrappers.addAll(subTiStates)

        // The adapter gets this same list, not a copy, so a later clear and refill here changes
        // the adapter's rows too.
        adapter.wrappers = this@ChartTiConfigurationSettingView.wrappers
        adapter.disabledStates = disabledStates
        adapter.chartTiConfigurationSettingListener = this
        binding.recyclerView.adapter = adapter
    }

    /**
     * Returns false while no editor is shown, for example after Back, so Save and switching rows
     * are both refused until an editor is built again.
     */
    override fun isDataValid(): Boolean {
        return currentSettingView?.isDataValid() ?: false
    }

    /**
     * This is called on every bind of the selected row, so the editor is rebuilt from the
     * wrapper's state each time. Dispatchers.Main posts the block, so the swap runs after the
     * current bind pass, not inside it.
     */
    override fun onWrapperSelected(selectedWrapper: StateWrapper<*>) {
        CoroutineScope(Dispatchers.Main).launch {
            binding.container.removeAllViews()

            // This is a `when` used as a value with no else branch, so it must cover every state
            // type. A new state type needs a branch here and a matching one in commitSettingState.
            val view: BaseTiInputView<*> = when (val state = selectedWrapper.state) {
                is FourLineState -> FourLineSettingsView(context).apply { setState(state) }
                is SmaState2 -> SmaInputView2(context).apply { setState(state) }
                is CandleState -> FourLineInputView(context).apply { setState(state) }
                is AreaState -> BollingerInputView(context).apply { setState(state) }
                is ChartState -> SarSettingsView(context).apply { setState(state) }
                is AdxrState -> AdxrInputView(context).apply { setState(state) }
                is DiffState -> DiffInputView(context).apply { setState(state) }
                is MaState -> WeightedClosePriceView(context).apply { setState(state) }
                is MacdState -> TimePeriodView(context).apply { setState(state) }
                is RsiState -> SmaSettingsView(context).apply { setState(state) }
                is StateM -> StochasticSettingsView(context).apply { setState(state) }
                is StateN -> StochasticInputView(context).apply { setState(state) }
                is SmaState -> SmaInputView(context).apply { setState(state) }
                is WillPRState -> PeriodSmaInputView(context).apply { setState(state) }
                is CciState -> KdjInputView(context).apply { setState(state) }
            }
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            view.style = style?.settingContentStyle
            // The old editor's fields are about to be dropped, so the keypad is closed until a
            // field in the new editor takes focus.
            actionListener?.changeKeypadState(false)
            view.setTiSettingViewListener {
                // A null field means focus was lost, which closes the keypad; a non-null field
                // opens it.
                actionListener?.onEditTextFocused(it)
                actionListener?.changeKeypadState(it != null)
            }
            binding.container.addView(view)

            // Set only after the view is attached, so commitSettingState never reads an editor
            // that is not yet shown.
            currentWrapper = selectedWrapper
            currentSettingView = view
        }
    }

    override fun onWrapperUnselected(unselectedWrapper: StateWrapper<*>?) {
        // The adapter calls this before it rebinds the newly selected row. currentSettingView
        // therefore still holds the editor of the row being left.
        commitSettingState(unselectedWrapper)
    }

    companion object {
        /**
         * Clears the editor but not the adapter's selected row.
         */
        private fun onBackClicked(view: ChartTiConfigurationSettingView, v: View) {
            view.binding.container.removeAllViews()
            view.currentWrapper = null
            view.currentSettingView = null

            view.actionListener?.goToMainView()
        }

        private fun onSaveClicked(view: ChartTiConfigurationSettingView, v: View) {
            if (view.isDataValid()) {
                // The open editor's values are not in the wrappers until committed, so this must
                // run before the list is handed to saveAndClose.
                view.commitSettingState(view.currentWrapper)

                view.actionListener?.saveAndClose(view.wrappers)
            }
        }

        private fun onResetClicked(view: ChartTiConfigurationSettingView, v: View) {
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
