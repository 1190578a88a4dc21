/*
 * Hosts the technical-indicator configuration screen: a list of indicator options and a content
 * area holding an editor built for whichever option the list reports as selected. initTiList fills
 * the shared tiOptionList (main options, then sub options) and hands it to TiOptionAdapter, which
 * calls back onTiOptionSelected and onTiOptionUnselected. Selection builds the editor matching the
 * option's type, seeds it from the option's state and records the pair as currentOption and
 * currentSettingView. Unselection and the Done button copy the editor's state back into the stored
 * option through applyStoredState and restoreState. Done then passes the whole list to the
 * ActionListener, while Back and Reset only clear the editor or forward the request.
 */
package com.talrotia.chart.library.main.tools.configuration_popup.view.setting

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.AlertSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.BollSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.ColorSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.FillSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.GridSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.LineSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.MaSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.PeriodSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.PointSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.RangeSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.ScaleSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.StyleSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.TextSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.ToggleSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.TiSettingView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.internal_view.ValueSettingView
import options.AlertTiOption
import options.BollTiOption
import options.ColorTiOption
import options.FillTiOption
import options.GridTiOption
import options.LineTiOption
import options.MaTiOption
import options.MainTiOption
import options.PeriodTiOption
import options.PointTiOption
import options.RangeTiOption
import options.ScaleTiOption
import options.StyleTiOption
import options.SubTiOption
import options.TextTiOption
import options.TiOption
import options.ToggleTiOption
import options.ValueTiOption
import states.AlertStateDefaults
import states.BollStateDefaults
import states.ColorStateDefaults
import states.FillStateDefaults
import states.GridStateDefaults
import states.LineStateDefaults
import states.MaStateDefaults
import states.PeriodStateDefaults
import states.PointStateDefaults
import states.RangeStateDefaults
import states.ScaleStateDefaults
import states.StyleStateDefaults
import states.TextStateDefaults
import states.TiState
import states.ToggleStateDefaults
import states.ValueStateDefaults
import res.R
import styles.ChartStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import adapters.TiOptionAdapter
import java.util.LinkedList

/**
 * View for Chart Technical Indicator Configuration Setting
 */
class ChartTiConfigurationSettingView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), View.OnClickListener,
        TiOptionAdapter.TiConfigurationListener {

    /**
     * Callbacks the host uses to react to this screen: leaving it, saving the edited option list,
     * resetting, and tracking which text field has focus together with whether the keypad should
     * be shown.
     */
    interface ActionListener {
        fun goToMainView()
        fun saveAndClose(options: List<TiOption<*>>)
        fun resetData()
        fun onEditTextFocused(editText: EditText?)
        fun changeKeypadState(isShown: Boolean)
    }

    private var rootView: View? = null
    private var backButton: View? = null
    private var doneButton: TextView? = null
    private var titleView: TextView? = null
    private var resetButton: TextView? = null
    private var settingList: RecyclerView? = null
    private var contentLayout: FrameLayout? = null
    /**
     * Created with the view's context at construction and kept as the same instance for the view's
     * life; it is attached to the RecyclerView only in initTiList.
     */
    private val optionAdapter = TiOptionAdapter(context)
    /**
     * The editor currently shown in contentLayout and the option it edits. Both are set together
     * when a selection's coroutine runs and cleared together by Back. applyStoredState reads this
     * editor and isDataValid validates it.
     */
    private var currentSettingView: TiSettingView<*>? = null
    private var currentOption:TiOption<*>? = null
    /**
     * Working list of every editable option, main options first, then sub options. It is the
     * instance passed to the adapter and to saveAndClose, so restoreState edits land in objects
     * that both of them reach.
     */
    private val tiOptionList = LinkedList<TiOption<*>>()

    var actionListener: ActionListener? = null

    /**
     * Setting the style forwards it to the adapter and recolours the already-inflated header
     * views. An editor that is already open keeps the style it was built with, because only
     * onTiOptionSelected passes chartStyle to new editors.
     */
    var chartStyle: ChartStyle? = null
        set(value) {
            this.optionAdapter.chartStyle = value

            value?.tiConfigurationPopupStyle?.let {
                // MULTIPLY blends the style's background colour with the root drawable's own
                // colours instead of replacing the drawable.
                rootView?.background?.colorFilter = PorterDuffColorFilter(it.backgroundColor, PorterDuff.Mode.MULTIPLY)
                titleView?.setTextColor(it.textColor)
                doneButton?.setTextColor(it.buttonTextColor)
                resetButton?.setTextColor(it.buttonTextColor)
                findViewById<View>(R.id.divider)?.setBackgroundColor(it.dividerColor)
                findViewById<View>(R.id.divider2)?.setBackgroundColor(it.dividerColor)

                // The back-button tint is optional: when the style has no colour, the icon keeps
                // whatever tint the layout gives it.
                val backButtonColor = it.backButtonColor?.toInt()
                if (backButtonColor != null) {
                    findViewById<ImageView>(R.id.btn_back)?.let { imageView ->
                        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(backButtonColor))
                    }
                }
            }
            // The backing field is written last, so code in the block above still sees the
            // previous style through the getter.
            field = value
        }

    init {
        // Passing true for attachToRoot makes the inflated layout a child of this FrameLayout,
        // which is why the findViewById calls below can find its views.
        LayoutInflater.from(context).inflate(R.layout.layout_chart_ti_configuration_setting, this, true)

        rootView = findViewById(R.id.root_view)
        titleView = findViewById(R.id.setting_title)
        backButton = findViewById(R.id.btn_back)
        doneButton = findViewById(R.id.btn_done)
        resetButton = findViewById(R.id.reset)
        settingList = findViewById(R.id.chart_setting_list)
        contentLayout = findViewById(R.id.setting_content)
        settingList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        backButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)
        resetButton?.setOnClickListener(this)

        // At this point the property still holds its initial value, because a property initializer
        // writes the backing field without running the custom setter.
        optionAdapter.chartStyle = chartStyle
    }

    /**
     * T is erased at runtime, so the cast to T below checks only against TiState; matching state
     * types therefore relies on the option lookup.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : TiState> restoreState(option: TiOption<*>, state:T?) {
        // A null state leaves the stored option untouched.
        state?: return
        // The stored option is matched by identity first, so each of two entries sharing a class
        // receives its own edits; exact runtime class is the fallback. The state is copied into the stored
        // option's existing object, so the adapter and the list passed to saveAndClose see the
        // change without the object being replaced.
        val backupOption = tiOptionList.find { it === option }
            ?: tiOptionList.find { it.javaClass == option.javaClass }
        (backupOption?.state as? T)?.copyFrom(state)
    }

    /**
     * Copies the state shown in the current setting view into the stored option of the same type
     */
    private fun applyStoredState(option: TiOption<*>?) {
        // Each branch requires both the option and the open editor to be of the matching pair, so
        // a null option, or one that doesn't match the editor on screen, copies nothing. getState
        // receives a fresh default state from the matching defaults object, and the result goes to
        // restoreState. A new option type needs a branch here as well as in onTiOptionSelected, or
        // its edits are never copied back.
        if (option is MaTiOption && currentSettingView is MaSettingView) {
            restoreState(option, (currentSettingView as? MaSettingView)?.getState(MaStateDefaults.getDefault()))
            return
        }

        if (option is PeriodTiOption && currentSettingView is PeriodSettingView) {
            restoreState(option, (currentSettingView as? PeriodSettingView)?.getState(PeriodStateDefaults.getDefault()))
            return
        }

        if (option is BollTiOption && currentSettingView is BollSettingView) {
            restoreState(option, (currentSettingView as? BollSettingView)?.getState(BollStateDefaults.getDefault()))
            return
        }

        if (option is AlertTiOption && currentSettingView is AlertSettingView) {
            restoreState(option, (currentSettingView as? AlertSettingView)?.getState(AlertStateDefaults.getDefault()))
            return
        }

        if (option is StyleTiOption && currentSettingView is StyleSettingView) {
            restoreState(option, (currentSettingView as? StyleSettingView)?.getState(StyleStateDefaults.getDefault()))
            return
        }

        if (option is ColorTiOption && currentSettingView is ColorSettingView) {
            restoreState(option, (currentSettingView as? ColorSettingView)?.getState(ColorStateDefaults.getDefault()))
            return
        }

        if (option is FillTiOption && currentSettingView is FillSettingView) {
            restoreState(option, (currentSettingView as? FillSettingView)?.getState(FillStateDefaults.getDefault()))
            return
        }

        if (option is LineTiOption && currentSettingView is LineSettingView) {
            restoreState(option, (currentSettingView as? LineSettingView)?.getState(LineStateDefaults.getDefault()))
            return
        }

        if (option is PointTiOption && currentSettingView is PointSettingView) {
            restoreState(option, (currentSettingView as? PointSettingView)?.getState(PointStateDefaults.getDefault()))
            return
        }

        if (option is TextTiOption && currentSettingView is TextSettingView) {
            restoreState(option, (currentSettingView as? TextSettingView)?.getState(TextStateDefaults.getDefault()))
            return
        }

        if (option is ToggleTiOption && currentSettingView is ToggleSettingView) {
            restoreState(option, (currentSettingView as? ToggleSettingView)?.getState(ToggleStateDefaults.getDefault()))
            return
        }

        if (option is ValueTiOption && currentSettingView is ValueSettingView) {
            restoreState(option, (currentSettingView as? ValueSettingView)?.getState(ValueStateDefaults.getDefault()))
            return
        }

        if (option is RangeTiOption && currentSettingView is RangeSettingView) {
            restoreState(option, (currentSettingView as? RangeSettingView)?.getState(RangeStateDefaults.getDefault()))
            return
        }

        if (option is ScaleTiOption && currentSettingView is ScaleSettingView) {
            restoreState(option, (currentSettingView as? ScaleSettingView)?.getState(ScaleStateDefaults.getDefault()))
            return
        }

        if (option is GridTiOption && currentSettingView is GridSettingView) {
            restoreState(option, (currentSettingView as? GridSettingView)?.getState(GridStateDefaults.getDefault()))
            return
        }
    }

    /**
     * Init Tech Indicator List
     * @param mainTiOptionList Main Tech Indicator List
     * @param subTiOptionList Sub Tech Indicator List
     * @param disabledTiOptionList Disabled Tech Indicator List
     */
    fun initTiList(mainTiOptionList: List<MainTiOption<*>>, subTiOptionList: List<SubTiOption<*>>,
                   disabledTiOptionList:List<TiOption<*>>) {
        // Clearing first makes each call a full replacement, so options from an earlier call are
        // dropped. Disabled options are not added here and only reach the adapter.
        tiOptionList.clear()
        tiOptionList.addAll(mainTiOptionList)
        tiOptionList.addAll(subTiOptionList)

        // Without the RecyclerView from the layout, the adapter is neither configured nor
        // attached.
        settingList?.run {
            optionAdapter.run {
                setTiOptionList(tiOptionList)
                setDisabledList(disabledTiOptionList)
                // Registers this view for the selection, unselection and validation callbacks it
                // implements.
                setChartTiConfigurationSettingListener(this@ChartTiConfigurationSettingView)
            }
            adapter = optionAdapter
        }
    }

    /**
     * Perform validation for current option setting value
     * @return is current option setting data valid
     */
    override fun isDataValid(): Boolean = currentSettingView?.isDataValid() == true

    /**
     * Perform action when user click UI
     */
    override fun onClick(v: View?) {
        // Branches compare view ids. Back discards the open editor without calling
        // applyStoredState, so values that exist only in that editor are not copied into
        // tiOptionList.
        when (v?.id) {
            backButton?.id -> {
                contentLayout?.removeAllViews()
                currentOption = null
                currentSettingView = null
                actionListener?.goToMainView()
            }
            doneButton?.id -> {
                // With no editor open, isDataValid returns false, so Done does nothing. An invalid
                // editor also leaves the screen open with nothing saved.
                if (isDataValid()) {
                    // The open editor has not been unselected yet, so its values are copied back
                    // here before the list is handed over.
                    applyStoredState(currentOption)
                    actionListener?.saveAndClose(tiOptionList)
                }
            }
            resetButton?.id -> {
                // Reset is only forwarded; this view changes neither its own state nor the open
                // editor.
                actionListener?.resetData()
            }
        }
    }

    /**
     * The swap runs in a coroutine on the main dispatcher, so currentOption and currentSettingView
     * change when that coroutine runs, not when this method returns. Nothing is done if the layout
     * has no content container.
     */
    override fun onTiOptionSelected(selectedOption: TiOption<*>) {
        contentLayout?.let { layout ->
            CoroutineScope(Dispatchers.Main).launch {
                // Only one editor is shown at a time: the previous one is removed before the new
                // one is added.
                layout.removeAllViews()

                // The when has no else branch, so as an expression it compiles only while its
                // branches cover every TiOption subtype. Each editor is seeded from the selected
                // option's state.
                val settingView = when (selectedOption) {
                    is MaTiOption -> MaSettingView(context).apply { setState(selectedOption.state) }
                    is PeriodTiOption -> PeriodSettingView(context).apply { setState(selectedOption.state) }
                    is BollTiOption -> BollSettingView(context).apply { setState(selectedOption.state) }
                    is AlertTiOption -> AlertSettingView(context).apply { setState(selectedOption.state) }
                    is StyleTiOption -> StyleSettingView(context).apply { setState(selectedOption.state) }
                    is ColorTiOption -> ColorSettingView(context).apply { setState(selectedOption.state) }
                    is FillTiOption -> FillSettingView(context).apply { setState(selectedOption.state) }
                    is LineTiOption -> LineSettingView(context).apply { setState(selectedOption.state) }
                    is PointTiOption -> PointSettingView(context).apply { setState(selectedOption.state) }
                    is TextTiOption -> TextSettingView(context).apply { setState(selectedOption.state) }
                    is ToggleTiOption -> ToggleSettingView(context).apply { setState(selectedOption.state) }
                    is ValueTiOption -> ValueSettingView(context).apply { setState(selectedOption.state) }
                    is RangeTiOption -> RangeSettingView(context).apply { setState(selectedOption.state) }
                    is ScaleTiOption -> ScaleSettingView(context).apply { setState(selectedOption.state) }
                    is GridTiOption -> GridSettingView(context).apply { setState(selectedOption.state) }
                }.apply {
                    // The editor fills the content area and takes the style that is current when
                    // it is created.
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    chartStyle = this@ChartTiConfigurationSettingView.chartStyle
                }

                // The keypad is hidden on every switch and then follows focus. The editor's
                // callback passes the focused field, or null when none is focused, and the keypad
                // is requested exactly when that field is non-null.
                actionListener?.changeKeypadState(false)
                settingView.setTiSettingViewListener { editText ->
                    actionListener?.onEditTextFocused(editText)
                    actionListener?.changeKeypadState(editText != null)
                }
                layout.addView(settingView)
                currentOption = selectedOption
                currentSettingView = settingView
            }
        }
    }

    /**
     * The adapter reports the option it is leaving. Its values are copied back only if that
     * option's type matches the editor still shown, and the editor itself stays in place until the
     * next selection or Back.
     */
    override fun onTiOptionUnselected(option: TiOption<*>?) {
        applyStoredState(option)
    }

}
