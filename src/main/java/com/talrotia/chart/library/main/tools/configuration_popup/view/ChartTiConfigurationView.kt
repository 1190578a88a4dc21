/*
 * Hosts a technical-indicator configuration popup: a MotionLayout holds a ViewFlipper with a main
 * list page and a setting page, and its start and end states hide or show a custom numeric keypad.
 * The view keeps its own copies of the main, sub and disabled option lists, and hands fresh copies
 * to a page each time that page is refreshed. Pages report edits back through listener callbacks;
 * those edits replace the stored lists and go on to ConfigurationViewActionListener. Keypad digits
 * are written into whichever EditText last reported focus. Closing always goes through
 * InternalActionListener.onDismiss, and canDismiss tells the host whether the keypad is fully
 * hidden.
 */
package com.talrotia.chart.library.main.tools.configuration_popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.constraintlayout.motion.widget.MotionLayout
import com.talrotia.chart.library.main.tools.configuration_popup.view.main.ChartTiConfigurationMainView
import com.talrotia.chart.library.main.tools.configuration_popup.view.setting.ChartTiConfigurationSettingView
import option.MainTiOption
import option.SubTiOption
import option.TiOption
import style.ChartStyle
import input.EditTextTag
import res.R

class ChartTiConfigurationView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr),
    View.OnClickListener,
    MotionLayout.TransitionListener,
    ChartTiConfigurationMainView.MainActionListener,
    ChartTiConfigurationSettingView.ActionListener,
    ChartTiConfigurationKeypad.KeypadActionListener {

    /**
     * Pushes the style to all three child views; assigning it before the children are found would
     * reach none of them.
     */
    var chartStyle: ChartStyle? = null
        set(value) {
            field = value
            mainView?.setChartStyle(value)
            settingView?.setChartStyle(value)
            keypad?.setChartStyle(value)
        }

    /**
     * ERROR is set when a transition ends at a state that is neither the start nor the end of the
     * last started transition; changeKeypadState treats it like DISMISS_KEYBOARD.
     */
    enum class KeypadState { DISMISS_KEYBOARD, DISPLAY_KEYBOARD, ERROR }

    private var keypadState = KeypadState.DISMISS_KEYBOARD
    /**
     * Both ids are -1 until the first transition starts, and are overwritten at each start.
     */
    private var transitionStartId: Int = -1
    private var transitionEndId: Int = -1

    /**
     * Target of keypad presses; while it is null, onKeyClicked ignores every key.
     */
    private var focusedEditText: EditText? = null

    /**
     * These lists are replaced in place by initData, the change callbacks and resetData, never
     * reassigned.
     */
    private val mainTiOptions = mutableListOf<MainTiOption<*>>()
    private val subTiOptions = mutableListOf<SubTiOption<*>>()
    private val disabledTiOptions = mutableListOf<TiOption<*>>()

    private var mainLayout: MotionLayout? = null
    private var viewFlipper: ViewFlipper? = null

    private var mainView: ChartTiConfigurationMainView? = null
    private var settingView: ChartTiConfigurationSettingView? = null
    private var keypad: ChartTiConfigurationKeypad? = null

    var configurationViewActionListener: ConfigurationViewActionListener? = null
    var internalActionListener: InternalActionListener? = null

    /**
     * attachToRoot is true, so the inflated layout becomes this FrameLayout's content; the four
     * background views surround it and act as tap-outside areas.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_chart_ti_configuration_view, this, true)

        mainLayout = findViewById(R.id.motion_base)
        viewFlipper = findViewById(R.id.view_flipper)

        mainView = findViewById(R.id.main_view)
        settingView = findViewById(R.id.setting_view)
        keypad = findViewById(R.id.keypad)

        mainView?.mainActionListener = this
        settingView?.actionListener = this
        keypad?.keypadActionListener = this

        mainLayout?.setTransitionListener(this)

        findViewById<View>(R.id.background_top)?.setOnClickListener(this)
        findViewById<View>(R.id.background_bottom)?.setOnClickListener(this)
        findViewById<View>(R.id.background_start)?.setOnClickListener(this)
        findViewById<View>(R.id.background_end)?.setOnClickListener(this)
    }

    /**
     * Hides the keypad before flipping so it never stays open over the other page; index 0 is the
     * main page and 1 the setting page.
     */
    private fun showPage(index: Int) {
        changeKeypadState(KeypadState.DISMISS_KEYBOARD)
        viewFlipper?.displayedChild = index
    }

    private fun updateMainView() {
        // toMutableList gives each page new lists, so a page can reorder or edit them without
        // touching this view's lists; the option objects inside are still shared.
        mainView?.initTiList(mainTiOptions.toMutableList(), subTiOptions.toMutableList(), disabledTiOptions.toMutableList())
    }

    private fun updateSettingView() {
        settingView?.initTiList(mainTiOptions.toMutableList(), subTiOptions.toMutableList(), disabledTiOptions.toMutableList())
    }

    /**
     * Only the main page is refreshed here; the setting page gets the lists later, when
     * goToSetting runs.
     */
    fun initData(mainChartTiOptionList: List<MainTiOption<*>>, subChartTiOptionList: List<SubTiOption<*>>, disabledTiOptionList: List<TiOption<*>>) {
        mainTiOptions.clear()
        mainTiOptions.addAll(mainChartTiOptionList.toMutableList())

        subTiOptions.clear()
        subTiOptions.addAll(subChartTiOptionList.toMutableList())

        disabledTiOptions.clear()
        disabledTiOptions.addAll(disabledTiOptionList)

        updateMainView()
    }

    fun initSelectedTiOptionRange(mainTiOptionMin: Int, mainTiOptionMax: Int, subTiOptionMin: Int, subTiOptionMax: Int) {
        mainView?.setTiSelectionRange(mainTiOptionMin, mainTiOptionMax, subTiOptionMin, subTiOptionMax)
    }

    override fun dismiss() {
        internalActionListener?.onDismiss()
    }

    override fun onClick(v: View?) {
        // Any other clicked view is ignored; this does not check canDismiss, which is left to the
        // host.
        if (v?.id == R.id.background_top || v?.id == R.id.background_bottom || v?.id == R.id.background_start || v?.id == R.id.background_end) {
            internalActionListener?.onDismiss()
        }
    }

    /**
     * Returns false both while the keypad is shown and after an ERROR completion.
     */
    fun canDismiss(): Boolean {
        return keypadState == KeypadState.DISMISS_KEYBOARD
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) { }
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        transitionStartId = startId
        transitionEndId = endId
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) { }
    /**
     * Example: a transition started from A to B that completes at B gives DISPLAY_KEYBOARD, and
     * completing back at A gives DISMISS_KEYBOARD. This confirms or overrides the state that
     * changeKeypadState set before the animation ran.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        keypadState = when (currentId) {
            transitionStartId -> {
                KeypadState.DISMISS_KEYBOARD
            }
            transitionEndId -> {
                KeypadState.DISPLAY_KEYBOARD
            }
            else -> KeypadState.ERROR
        }
    }

    override fun changeKeypadState(displayKeyboard: Boolean) {
        changeKeypadState(if (displayKeyboard) KeypadState.DISPLAY_KEYBOARD else KeypadState.DISMISS_KEYBOARD)
    }

    /**
     * The state is stored at once, before the animation finishes; onTransitionCompleted then
     * replaces it with the state actually reached.
     */
    fun changeKeypadState(state: KeypadState = KeypadState.DISMISS_KEYBOARD) {
        this.keypadState = state

        when (state) {
            KeypadState.DISMISS_KEYBOARD, KeypadState.ERROR -> mainLayout?.transitionToStart()
            KeypadState.DISPLAY_KEYBOARD -> mainLayout?.transitionToEnd()
        }
    }

    override fun onEditTextFocused(editText: EditText?) {
        focusedEditText = editText
    }

    /**
     * Digits are appended at the end of the text whatever the cursor position, e.g. "12" with key
     * THREE becomes "123".
     */
    override fun onKeyClicked(key: ChartTiConfigurationKeypad.KEY) {
        focusedEditText?.let { editText ->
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
                    // A point is added only if the tag allows decimals and none is present yet:
                    // "12" becomes "12.", while "12.5" is left unchanged.
                    val editTextTag = editText.tag as? EditTextTag
                    if (editTextTag?.hasDecimal == true && !editText.text.toString().contains(".")) {
                        editText.append(".")
                    }
                }
                ChartTiConfigurationKeypad.KEY.BACK -> {
                    // The selection bounds are put in order first, since selectionStart can exceed
                    // selectionEnd. With a bare cursor at 3 in "1234" one character goes, leaving
                    // "124"; a cursor at 0 deletes nothing; a selection deletes the whole range.
                    val cursorStart = minOf(editText.selectionStart, editText.selectionEnd)
                    val cursorEnd = maxOf(editText.selectionStart, editText.selectionEnd)
                    if (cursorStart == cursorEnd) {
                        if (cursorStart > 0) editText.text.delete(cursorStart - 1, cursorEnd)
                    } else {
                        editText.text.delete(cursorStart, cursorEnd)
                    }
                }
                ChartTiConfigurationKeypad.KEY.DONE -> {
                    // Move focus to the next field, or close the keypad when there is none
                    (editText.tag as? EditTextTag)?.let {
                        // Focus moves on and the cursor goes to the end of the next field. If the
                        // tag is missing, or its next is null, the elvis branch runs and the
                        // keypad closes.
                        it.next?.run {
                            requestFocus()
                            setSelection(text.length)
                        }
                    } ?: run {
                        editText.clearFocus()
                        changeKeypadState(KeypadState.DISMISS_KEYBOARD)
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * The setting page is rebuilt from the current lists every time it opens, so it shows edits
     * made on the main page.
     */
    override fun goToSetting() {
        updateSettingView()
        showPage(1)
    }

    override fun goToMainView() {
        showPage(0)
    }

    /**
     * Save is called before the change notification. Both calls receive this view's own list,
     * which later callbacks clear and refill.
     */
    override fun onSubChartTiOptionChanged(subChartTiOptionList: List<SubTiOption<*>>) {
        subTiOptions.clear()
        subTiOptions.addAll(subChartTiOptionList)

        configurationViewActionListener?.onSaveSubChartTiOption(subTiOptions)
        configurationViewActionListener?.onSubChartTiOptionChanged(subTiOptions)
    }

    override fun onMainChartTiOptionChanged(mainChartTiOptionList: List<MainTiOption<*>>) {
        mainTiOptions.clear()
        mainTiOptions.addAll(mainChartTiOptionList)

        configurationViewActionListener?.onSaveMainChartTiOption(mainTiOptions)
        configurationViewActionListener?.onMainChartTiOptionChanged(mainTiOptions)
    }

    /**
     * Options that are neither MainTiOption nor SubTiOption are dropped. The stored lists are not
     * updated and no change callback fires; the popup just saves and closes.
     */
    override fun saveAndClose(tiOptionList: List<TiOption<*>>) {
        val mainChartTiOption = tiOptionList.filterIsInstance<MainTiOption<*>>()
        val subChartTiOption = tiOptionList.filterIsInstance<SubTiOption<*>>()

        configurationViewActionListener?.onSaveMainChartTiOption(mainChartTiOption)
        configurationViewActionListener?.onSaveSubChartTiOption(subChartTiOption)

        internalActionListener?.onDismiss()
    }

    override fun resetData() {
        // If onResetData returns null, nothing changes.
        configurationViewActionListener?.onResetData()?.let { pair ->
            // Reset options keep the active flag of the option of the same class before the reset
            pair.first.map { mainTiOption ->
                val active = mainTiOptions.find { mainTiOption.javaClass == it.javaClass }
                // Matching is by runtime class and find takes the first match. If the current list
                // holds an active option of class X, the reset X is marked active; any class not
                // found comes back inactive. This mutates the objects the listener returned.
                mainTiOption.state.isActive = active?.state?.isActive == true
                mainTiOption
            }.run {
                mainTiOptions.clear()
                mainTiOptions.addAll(this)
            }

            pair.second.map { subTiOption ->
                val active = subTiOptions.find { subTiOption.javaClass == it.javaClass }
                subTiOption.state.isActive = active?.state?.isActive == true
                subTiOption
            }.run {
                subTiOptions.clear()
                subTiOptions.addAll(this)
            }

            // Both pages are rebuilt so that either one shows the reset values.
            updateSettingView()
            updateMainView()
        }
    }

    /**
     * The changed callbacks fire only for edits made on a page, while the save callbacks also fire
     * from saveAndClose. onResetData supplies the reset lists, or null to leave the data as it is.
     */
    interface ConfigurationViewActionListener {
        fun onMainChartTiOptionChanged(mainChartTiOptionList: List<MainTiOption<*>>)
        fun onSubChartTiOptionChanged(subChartTiOptionList: List<SubTiOption<*>>)

        fun onSaveMainChartTiOption(mainChartTiOptionList: List<MainTiOption<*>>)
        fun onSaveSubChartTiOption(subChartTiOptionList: List<SubTiOption<*>>)

        fun onResetData(): Pair<List<MainTiOption<*>>, List<SubTiOption<*>>>?
    }

    /**
     * Called from background taps, dismiss() and saveAndClose; the host does the actual closing.
     */
    interface InternalActionListener {
        fun onDismiss()
    }
}
