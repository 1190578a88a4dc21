/*
 * Shows a popup that holds a main indicator list page and a settings page in a view flipper, with
 * a custom numeric keypad that a MotionLayout slides in and out. The view keeps its own lists of
 * main and sub state wrappers and disabled state classes. initData fills these lists, and each
 * refresh hands the child pages new list copies; the copies still share the wrapper objects. The
 * child pages report back through listener callbacks: list edits replace the stored wrappers and
 * go on to ConfigurationViewActionListener, keypad keys edit whichever EditText last reported
 * focus, and dismissal goes to InternalActionListener. The keypad state is set when a change is
 * requested and then corrected from the MotionLayout transition callbacks.
 */
package com.talrotia.chart.ti_configuration_popup.android.view

import app.indicator.state.IndicatorState2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import com.talrotia.chart.ti_configuration_popup.android.view.ChartTiConfigurationKeypad.KEY
import com.talrotia.chart.ti_configuration_popup.android.view.main.ChartTiConfigurationMainView
import com.talrotia.chart.ti_configuration_popup.android.view.setting.ChartTiConfigurationSettingView
import ti.config.popup.MainStateWrapper
import ti.config.popup.R
import ti.config.popup.StateWrapper
import ti.config.popup.SubStateWrapper
import app.chart.binding.ChartTiConfigurationViewBinding
import app.style.TiConfigurationPopupStyle
import kotlin.reflect.KClass
import app.ui.tag.EditTextTag

class ChartTiConfigurationView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, MotionLayout.TransitionListener, ChartTiConfigurationMainView.TiConfigurationListener, ChartTiConfigurationSettingView.ActionListener, ChartTiConfigurationKeypad.KeyClickListener {

    /**
     * ERROR is set when a transition ends at an id that is neither the start nor the end id
     * recorded when it began; it animates to start like DISMISS_KEYBOARD, yet canDismiss still
     * returns false for it.
     */
    enum class KeypadState {
        DISMISS_KEYBOARD, DISPLAY_KEYBOARD, ERROR
    }

    private val binding = ChartTiConfigurationViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Recorded by onTransitionStarted so onTransitionCompleted can tell which end of the motion
     * the layout reached; both stay -1 until a transition has started.
     */
    private var startStateId: Int = -1
    private var endStateId: Int = -1
    private var keypadState: KeypadState = KeypadState.DISMISS_KEYBOARD
    /**
     * Set by the child pages through onEditTextFocused; while it is null, onKeyClicked ignores
     * every key.
     */
    private var focusedEditText: EditText? = null

    /**
     * Master copies; refreshes pass the child views new lists built from these, and edits come
     * back only through the *Changed callbacks.
     */
    private val mainStateWrappers = mutableListOf<MainStateWrapper>()
    private val subStateWrappers = mutableListOf<SubStateWrapper>()
    private val disabledStates = mutableListOf<KClass<out IndicatorState2>>()

    var configurationViewActionListener: ConfigurationViewActionListener? = null
    var internalActionListener: InternalActionListener? = null

    /**
     * The setter pushes the style to all three children, and the keypad gets only its keypadStyle
     * part; null clears all three.
     */
    var style: TiConfigurationPopupStyle? = null
        set(value) {
            field = value
            binding.mainView.style = value
            binding.settingView.style = value
            binding.keypad.style = value?.keypadStyle
        }

    /**
     * Registers this view as the listener of each child and of the motion layout, and makes the
     * four background regions around the content dismiss on tap; any region missing from the
     * layout is skipped by the null-safe calls.
     */
    init {
        binding.mainView.mainActionListener = this
        binding.settingView.actionListener = this
        binding.keypad.keypadActionListener = this
        binding.layout.setTransitionListener(this)

        findViewById<View?>(R.id.background_top)?.setOnClickListener(this)
        findViewById<View?>(R.id.background_bottom)?.setOnClickListener(this)
        findViewById<View?>(R.id.background_start)?.setOnClickListener(this)
        findViewById<View?>(R.id.background_end)?.setOnClickListener(this)
    }

    /**
     * Every page switch hides the keypad first; index 0 is the main page and 1 the setting page,
     * as goToMainView and goToSetting use them.
     */
    private fun showPage(pos: Int) {
        changeKeypadState(KeypadState.DISMISS_KEYBOARD)
        binding.viewFlipper.displayedChild = pos
    }

    private fun refreshMainView() {
        binding.mainView.initTiList(
            mainStateWrappers = mainStateWrappers.toMutableList(),
            subStateWrappers = subStateWrappers.toMutableList(),
            disabledStates = disabledStates.toMutableList()
        )
    }

    private fun refreshSettingView() {
        binding.settingView.initTiList(
            mainTiStates = mainStateWrappers.toMutableList(),
            subTiStates = subStateWrappers.toMutableList(),
            disabledStates = disabledStates.toMutableList()
        )
    }

    /**
     * Only DISMISS_KEYBOARD allows dismissal, so the popup stays open while the keypad is shown or
     * in ERROR.
     */
    fun canDismiss(): Boolean = keypadState == KeypadState.DISMISS_KEYBOARD

    /**
     * DISMISS_KEYBOARD and ERROR both animate to the start state; the stored state is later
     * overwritten by onTransitionCompleted from the end the layout actually reached.
     */
    fun changeKeypadState(state: KeypadState = KeypadState.DISMISS_KEYBOARD) {
        keypadState = state
        with(binding.layout) {
            when (state) {
                KeypadState.DISMISS_KEYBOARD, KeypadState.ERROR -> transitionToStart()
                KeypadState.DISPLAY_KEYBOARD -> transitionToEnd()
            }
        }
    }

    override fun dismiss() {
        internalActionListener?.onDismiss()
    }

    override fun goToMainView() {
        showPage(0)
    }

    /**
     * The setting page is rebuilt before it is shown, so it reflects wrappers changed on the main
     * page since it was last built.
     */
    override fun goToSetting() {
        refreshSettingView()
        showPage(1)
    }

    /**
     * Replaces all three lists, but only the main page is rebuilt here; the setting page is
     * rebuilt when goToSetting is called.
     */
    fun initData(
        mainStateWrappers: List<MainStateWrapper>,
        subStateWrappers: List<SubStateWrapper>,
        disabledStates: List<KClass<out IndicatorState2>>,
    ) {
        this.mainStateWrappers.clear()
        this.mainStateWrappers.addAll(mainStateWrappers.toMutableList())
        this.subStateWrappers.clear()
        this.subStateWrappers.addAll(subStateWrappers.toMutableList())
        this.disabledStates.clear()
        this.disabledStates.addAll(disabledStates)

        refreshMainView()
    }

    fun initSelectedStatesRange(
        minSelectedMainTi: Int,
        maxSelectedMainTi: Int,
        minSelectedSubTi: Int,
        maxSelectedSubTi: Int
    ) {
        binding.mainView.setTiSelectionRange(minSelectedMainTi, maxSelectedMainTi, minSelectedSubTi, maxSelectedSubTi)
    }

    /**
     * Only the four background ids dismiss; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.background_top, R.id.background_bottom, R.id.background_start, R.id.background_end -> {
                internalActionListener?.onDismiss()
            }
        }
    }

    override fun onEditTextFocused(editText: EditText?) {
        focusedEditText = editText
    }

    /**
     * Digits go to the end of the text whatever the cursor position, because append adds at the
     * end; for example, "12" followed by KEY.FIVE gives "125".
     */
    override fun onKeyClicked(key: ChartTiConfigurationKeypad.KEY) {
        val focusedEditText = focusedEditText ?: return
        when (key) {
            KEY.ONE -> focusedEditText.append("1")
            KEY.TWO -> focusedEditText.append("2")
            KEY.THREE -> focusedEditText.append("3")
            KEY.FOUR -> focusedEditText.append("4")
            KEY.FIVE -> focusedEditText.append("5")
            KEY.SIX -> focusedEditText.append("6")
            KEY.SEVEN -> focusedEditText.append("7")
            KEY.EIGHT -> focusedEditText.append("8")
            KEY.NINE -> focusedEditText.append("9")
            KEY.ZERO -> focusedEditText.append("0")
            KEY.DECIMAL -> {
                val tag = focusedEditText.tag as? EditTextTag
                // A point is added only when the tag allows decimals and the text holds no point
                // yet: "12" becomes "12.", while "12.5" stays unchanged; without an EditTextTag no
                // point is ever added.
                if (tag?.hasDecimal == true && focusedEditText.text.toString().contains(".").not()) {
                    focusedEditText.append(".")
                }
            }
            KEY.BACK -> {
                // selectionStart and selectionEnd may come in reverse order, so they are sorted
                // first. With the cursor at 3 and no selection, the character at index 2 is
                // deleted; a selection from 5 back to 2 deletes indices 2 to 4; a cursor at 0
                // deletes nothing.
                val start = minOf(focusedEditText.selectionStart, focusedEditText.selectionEnd)
                val end = maxOf(focusedEditText.selectionStart, focusedEditText.selectionEnd)

                if (start == end) { // no selection
                    if (start > 0) {
                        focusedEditText.text.delete(start - 1, end)
                    }
                } else {
                    focusedEditText.text.delete(start, end)
                }
            }
            // Moves focus along the chain of tag.next with the cursor placed at the end; after the
            // last field, focus is cleared and the keypad is hidden.
            KEY.DONE -> {
                val editTextTag = focusedEditText.tag as? EditTextTag
                val nextEditText = editTextTag?.next
                if (nextEditText != null) {
                    nextEditText.requestFocus()
                    nextEditText.setSelection(nextEditText.text.length)
                } else {
                    focusedEditText.clearFocus()

                    changeKeypadState(KeypadState.DISMISS_KEYBOARD)
                }
            }
        }
    }

    /**
     * Stores the list first, then asks the listener to save, then notifies it; both calls receive
     * the internal list, not the argument.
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

    /**
     * Maps the end state the layout reached back to a keypad state; this also corrects the state
     * after transitionToStart or transitionToEnd runs.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        keypadState = when (currentId) {
            startStateId -> KeypadState.DISMISS_KEYBOARD
            endStateId -> KeypadState.DISPLAY_KEYBOARD
            else -> KeypadState.ERROR
        }
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
    }

    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        startStateId = startId
        endStateId = endId
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
    }

    /**
     * Stops if there is no listener or it returns null. Otherwise each reset wrapper takes its
     * isActive from the current wrapper whose state has the same concrete class, or false when
     * none matches. So a main indicator that is active now stays active after the reset with
     * default settings, and the reset wrapper states are changed in place.
     */
    override fun resetData() {
        val resetWrappers = configurationViewActionListener?.onResetData() ?: return

        // Update Active State
        resetWrappers.first.forEach { rw ->
            val oldIsActive = mainStateWrappers.firstOrNull { it.state::class.java == rw.state::class.java }?.state?.isActive ?: false
            rw.state.isActive = oldIsActive
        }

        mainStateWrappers.clear()
        mainStateWrappers.addAll(resetWrappers.first)

        resetWrappers.second.forEach { rw ->
            val oldIsActive = subStateWrappers.firstOrNull { it.state::class.java == rw.state::class.java }?.state?.isActive ?: false
            rw.state.isActive = oldIsActive
        }

        subStateWrappers.clear()
        subStateWrappers.addAll(resetWrappers.second)

        // Both pages are rebuilt, since a reset can come while the setting page is showing.
        refreshSettingView()
        refreshMainView()
    }

    /**
     * Splits the mixed list by wrapper type for the two save calls; the stored lists are not
     * updated and no *Changed callback fires before dismissal.
     */
    override fun saveAndClose(tiStateWrappers: List<StateWrapper<*>>) {
        configurationViewActionListener?.onSaveMainStateWrappers(tiStateWrappers.filterIsInstance<MainStateWrapper>())
        configurationViewActionListener?.onSaveSubStateWrappers(tiStateWrappers.filterIsInstance<SubStateWrapper>())
        internalActionListener?.onDismiss()
    }

    /**
     * Boolean form of the keypad request from the setting page: true shows the keypad, false hides
     * it.
     */
    override fun changeKeypadState(state: Boolean) {
        changeKeypadState(if (state) KeypadState.DISPLAY_KEYBOARD else KeypadState.DISMISS_KEYBOARD)
    }

    interface ConfigurationViewActionListener {

        fun onMainStateWrappersChanged(mainStateWrappers: List<MainStateWrapper>)

        fun onSubStateWrappersChanged(subStateWrappers: List<SubStateWrapper>)

        fun onSaveSubStateWrappers(subStateWrappers: List<SubStateWrapper>)

        fun onSaveMainStateWrappers(mainStateWrappers: List<MainStateWrapper>)

        /**
         * Returns the default main and sub wrappers for resetData, or null to leave the data as it
         * is.
         */
        fun onResetData(): Pair<List<MainStateWrapper>, List<SubStateWrapper>>?
    }

    interface InternalActionListener {

        /**
         * Called for background taps, the child dismiss request and saveAndClose; this view never
         * hides itself.
         */
        fun onDismiss()
    }
}
