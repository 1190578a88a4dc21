/*
 * Hosts the technical-indicator configuration popup: it inflates a layout holding a MotionLayout,
 * a ViewFlipper with a main page and a setting page, and a numeric keypad, then acts as the
 * listener for all three children. It keeps its own lists of main and sub state wrappers and
 * disabled states and hands copies of them to whichever page is shown. Edits from the pages are
 * stored here and forwarded to ConfigurationViewActionListener, while closing goes through
 * InternalActionListener. Keypad visibility follows MotionLayout transitions, and keypad keys edit
 * whichever EditText a child last reported as focused. initData should run before the pages are
 * used, since they only get data through these lists.
 */
package com.talrotia.library.chart_lib.ti_configuration_popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.constraintlayout.motion.widget.MotionLayout
import disabledstate.DisabledStateWrapper
import com.talrotia.library.chart_lib.ti_configuration_popup.view.main.ChartTiConfigurationMainView
import com.talrotia.library.chart_lib.ti_configuration_popup.view.setting.ChartTiConfigurationSettingView
import style.ChartTiStyle
import wrapper.MainStateWrapper
import wrapper.SubStateWrapper
import wrapper.TiStateWrapper
import keypad.KeypadFieldTag
import tistate.TiState
import resources.LayoutIds
import resources.ViewIds

/**
 * Implements every child listener itself, so the main view, setting view, keypad and MotionLayout
 * all report back to this one object.
 */
internal class ChartTiConfigurationView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, MotionLayout.TransitionListener,
    ChartTiConfigurationMainView.MainViewActionListener, ChartTiConfigurationSettingView.SettingViewActionListener, ChartTiConfigurationKeypad.KeypadActionListener {

    /**
     * Receives only dismiss requests, from background taps, the dismiss action and saveAndClose.
     */
    var internalActionListener: InternalActionListener? = null
    /**
     * Receives change, save and reset requests; while null, those actions update local lists only
     * or, for reset, do nothing.
     */
    var configurationViewActionListener: ConfigurationViewActionListener? = null
    /**
     * Set by onEditTextFocused; while null, onKeyClicked ignores every key.
     */
    private var focusedEditText: EditText? = null
    /**
     * Starts dismissed so canDismiss is true before any transition runs.
     */
    private var keypadState = KeypadState.DISMISS_KEYBOARD
    /**
     * Both ids stay -1 until the first transition starts, so a completion before that resolves to
     * ERROR unless its id is -1.
     */
    private var transitionStartId = -1
    private var transitionEndId = -1

    /**
     * These three lists are always replaced wholesale with clear and addAll, never edited in
     * place.
     */
    private val mainStateWrappers = ArrayList<MainStateWrapper>()
    private val subStateWrappers = ArrayList<SubStateWrapper>()
    private val disabledStates = ArrayList<DisabledStateWrapper<out TiState>>()

    private var motionLayout: MotionLayout? = null
    private var viewFlipper: ViewFlipper? = null
    private var mainView: ChartTiConfigurationMainView? = null
    private var settingView: ChartTiConfigurationSettingView? = null
    private var keypad: ChartTiConfigurationKeypad? = null

    /**
     * Pushes the style to each child already found in init; the keypad only receives the nested
     * keypad style.
     */
    var style: ChartTiStyle? = null
        set(value) {
            field = value
            mainView?.style = value
            settingView?.style = value
            keypad?.style = value?.keypadStyle
        }

    init {
        val inflater = LayoutInflater.from(context)
        // Attaching to this view is what lets the findViewById calls below locate the children.
        inflater.inflate(LayoutIds.layout_chart_ti_configuration_view, this, true)

        motionLayout = findViewById(ViewIds.motion_base)
        viewFlipper = findViewById(ViewIds.view_flipper)
        mainView = findViewById(ViewIds.main_view)
        settingView = findViewById(ViewIds.setting_view)
        keypad = findViewById(ViewIds.keypad)

        mainView?.mainActionListener = this
        settingView?.actionListener = this
        keypad?.keypadActionListener = this
        motionLayout?.setTransitionListener(this)

        // All four background regions outside the content share one click handler that asks for
        // dismissal.
        findViewById<View>(ViewIds.background_top)?.setOnClickListener(this@ChartTiConfigurationView)
        findViewById<View>(ViewIds.background_bottom)?.setOnClickListener(this@ChartTiConfigurationView)
        findViewById<View>(ViewIds.background_start)?.setOnClickListener(this@ChartTiConfigurationView)
        findViewById<View>(ViewIds.background_end)?.setOnClickListener(this@ChartTiConfigurationView)
    }

    //region private methods
    private fun showPage(page: Int) {
        // Hides the keypad first so it is not left open over the page being switched to; page 0 is
        // main and page 1 is settings.
        changeKeypadState(KeypadState.DISMISS_KEYBOARD)
        viewFlipper?.displayedChild = page
    }

    private fun pushTiListToMainView() {
        // Fresh mutable copies let the main view reorder or edit its lists without touching the
        // ones held here.
        mainView?.initTiList(
            mainStateWrappers.toMutableList(),
            subStateWrappers.toMutableList(),
            disabledStates.toMutableList()
        )
    }

    private fun pushTiListToSettingView() {
        settingView?.initTiList(
            mainStateWrappers.toMutableList(),
            subStateWrappers.toMutableList(),
            disabledStates.toMutableList()
        )
    }
    //endregion

    //region public methods
    fun canDismiss() = keypadState == KeypadState.DISMISS_KEYBOARD

    /**
     * keypadState is set at once and later overwritten by onTransitionCompleted; ERROR animates
     * like a dismiss.
     */
    fun changeKeypadState(state: KeypadState = KeypadState.DISMISS_KEYBOARD) {
        this.keypadState = state
        motionLayout?.let {
            when (state) {
                KeypadState.DISMISS_KEYBOARD, KeypadState.ERROR -> it.transitionToStart()
                KeypadState.DISPLAY_KEYBOARD -> it.transitionToEnd()
            }
        }
    }

    /**
     * Only the main view is refreshed here; the setting view gets the lists when goToSetting runs.
     */
    fun initData(
        mainStateWrappers: List<MainStateWrapper>,
        subStateWrappers: List<SubStateWrapper>,
        disabledStates: List<DisabledStateWrapper<out TiState>>
    ) {
        this.mainStateWrappers.clear()
        this.mainStateWrappers.addAll(mainStateWrappers.toMutableList())
        this.subStateWrappers.clear()
        this.subStateWrappers.addAll(subStateWrappers.toMutableList())
        this.disabledStates.clear()
        this.disabledStates.addAll(disabledStates)

        pushTiListToMainView()
    }

    /**
     * Forwards the allowed selection counts straight to the main view.
     */
    fun initSelectedStatesRange(
        minSelectedMainTi: Int, maxSelectedMainTi: Int, minSelectedSubTi: Int,
        maxSelectedSubTi: Int
    ) {
        mainView?.setTiSelectionRange(
            minSelectedMainTi, maxSelectedMainTi, minSelectedSubTi,
            maxSelectedSubTi
        )
    }
    //endregion

    //<editor-fold desc="Interface MotionLayout.TransitionListener">
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        // Recorded so onTransitionCompleted can tell which end of the transition was reached.
        transitionStartId = startId
        transitionEndId = endId
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {

    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // A completion on the recorded end id means the keypad is showing; any id matching neither
        // recorded id becomes ERROR, which canDismiss treats as not dismissible.
        keypadState = when (currentId) {
            transitionStartId -> KeypadState.DISMISS_KEYBOARD
            transitionEndId -> KeypadState.DISPLAY_KEYBOARD
            else -> KeypadState.ERROR
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {

    }
    //</editor-fold>

    //<editor-fold desc="Interface View.OnClickListener">
    override fun onClick(v: View?) {
        // Only the four background ids react; taps on any other view are ignored.
        when (v?.id) {
            ViewIds.background_top, ViewIds.background_bottom, ViewIds.background_start, ViewIds.background_end -> internalActionListener?.onDismiss()
        }
    }
    //</editor-fold>

    override fun changeKeypadState(state: Boolean) {
        // Boolean form used by children: true shows the keypad and false hides it.
        changeKeypadState(if (state) KeypadState.DISPLAY_KEYBOARD else KeypadState.DISMISS_KEYBOARD)
    }

    override fun onEditTextFocused(editText: EditText?) {
        focusedEditText = editText
    }

    override fun onKeyClicked(key: ChartTiConfigurationKeypad.KEY) {
        val editText = focusedEditText ?: return
        when (key) {
            ChartTiConfigurationKeypad.KEY.ONE -> editText.append("1")
            ChartTiConfigurationKeypad.KEY.TWO -> editText.append("2")
            ChartTiConfigurationKeypad.KEY.THREE -> editText.append("3")
            ChartTiConfigurationKeypad.KEY.FOUR -> editText.append("4")
            ChartTiConfigurationKeypad.KEY.FIVE -> editText.append("5")
            ChartTiConfigurationKeypad.KEY.SIX -> editText.append("6")
            ChartTiConfigurationKeypad.KEY.SEVEN -> editText.append("7")
            ChartTiConfigurationKeypad.KEY.EIGHT -> editText.append("8")
            ChartTiConfigurationKeypad.KEY.NINE -> editText.append("9")
            ChartTiConfigurationKeypad.KEY.ZERO -> editText.append("0")
            ChartTiConfigurationKeypad.KEY.DECIMAL -> {
                // A dot is added only when the field's tag allows decimals and the text has no dot
                // yet, so "12" becomes "12." while "12.5" stays unchanged.
                val tag = editText.tag as? KeypadFieldTag
                if (tag != null && tag.hasDecimal && !editText.text.toString()
                        .contains(".")
                ) {
                    editText.append(".")
                }
            }
            ChartTiConfigurationKeypad.KEY.BACK -> {
                // The selection can run backwards, so min and max order it. For example, with the
                // caret at 3 in "123", "3" is deleted; with a selection from 1 to 3, "23" is
                // deleted; with the caret at 0, nothing happens.
                val start = minOf(editText.selectionStart, editText.selectionEnd)
                val end = maxOf(editText.selectionStart, editText.selectionEnd)
                if (start == end) {
                    if (start > 0) {
                        editText.text.delete(start - 1, end)
                    }
                } else {
                    editText.text.delete(start, end)
                }
            }
            ChartTiConfigurationKeypad.KEY.DONE -> {
                // Moves to the next field named in the tag and puts the caret at its end; on the
                // last field, focus is cleared and the keypad is hidden.
                val nextEditText = (editText.tag as? KeypadFieldTag)?.next
                if (nextEditText != null) {
                    nextEditText.requestFocus()
                    nextEditText.setSelection(nextEditText.text.length)
                } else {
                    editText.clearFocus()
                    changeKeypadState(KeypadState.DISMISS_KEYBOARD)
                }
            }
        }
    }

    override fun goToSetting() {
        // Refreshes the setting view with current copies before it is shown.
        pushTiListToSettingView()
        showPage(1)
    }

    override fun dismiss() {
        internalActionListener?.onDismiss()
    }

    override fun goToMainView() {
        showPage(0)
    }

    override fun resetData() {
        // A null result from the listener makes reset a no-op. Each default wrapper keeps the
        // isActive value of the current wrapper whose state has the same class; without a match it
        // becomes false. For example, if an active main state of the same class exists now, its
        // reset counterpart stays active.
        configurationViewActionListener?.onResetData()?.let {
            it.first.forEach { tiState ->
                tiState.state.isActive =
                    mainStateWrappers.firstOrNull { temp -> temp.state::class.java == tiState.state::class.java }?.state?.isActive == true
            }
            // The defaults, with their copied activity flags, replace the held main list.
            mainStateWrappers.clear()
            mainStateWrappers.addAll(it.first)

            it.second.forEach { tiState ->
                tiState.state.isActive =
                    subStateWrappers.firstOrNull { temp -> temp.state::class.java == tiState.state::class.java }?.state?.isActive == true
            }
            subStateWrappers.clear()
            subStateWrappers.addAll(it.second)

            // Only the setting view is refreshed, since reset is triggered from that page.
            pushTiListToSettingView()
        }
    }

    /**
     * The list is stored first, then saved, then reported; both calls receive this view's own
     * list, not a copy.
     */
    override fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>) {
        this.mainStateWrappers.clear()
        this.mainStateWrappers.addAll(mainStateWrappers)
        configurationViewActionListener?.onSaveMainStateWrappers(this.mainStateWrappers)
        configurationViewActionListener?.onMainStateWrappersChanged(this.mainStateWrappers)
    }

    override fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>) {
        this.subStateWrappers.clear()
        this.subStateWrappers.addAll(subStateWrappers)
        configurationViewActionListener?.onSaveSubStateWrappers(this.subStateWrappers)
        configurationViewActionListener?.onSubStateWrappersChanged(this.subStateWrappers)
    }

    override fun saveAndClose(tiStateWrappers: List<TiStateWrapper<*>>) {
        // Splits the mixed list by type, dropping wrappers that are neither type; the lists held
        // here are not updated before the popup closes.
        configurationViewActionListener?.onSaveMainStateWrappers(tiStateWrappers.mapNotNull { it as? MainStateWrapper })
        configurationViewActionListener?.onSaveSubStateWrappers(tiStateWrappers.mapNotNull { it as? SubStateWrapper })
        internalActionListener?.onDismiss()
    }

    /**
     * Implemented by the popup owner to close the view.
     */
    interface InternalActionListener {
        fun onDismiss()
    }

    interface ConfigurationViewActionListener {
        fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>)
        fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>)

        fun onSaveMainStateWrappers(mainStateWrappers: List<MainStateWrapper>)
        fun onSaveSubStateWrappers(subStateWrappers: List<SubStateWrapper>)
        /**
         * Returns default main and sub wrappers, or null when there is nothing to reset.
         */
        fun onResetData(): Pair<List<MainStateWrapper>, List<SubStateWrapper>>?
    }

    /**
     * ERROR marks a transition that finished on an unrecognized state.
     */
    enum class KeypadState {
        DISMISS_KEYBOARD,
        DISPLAY_KEYBOARD,
        ERROR
    }
}
