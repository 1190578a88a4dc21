/*
 * Shared behaviour for indicator settings panels: a style property that colours common views and
 * delegates the rest, helpers that check an EditText's text as a number within an inclusive range
 * and warn with a toast, rounding, soft-keyboard suppression, and click and focus forwarding.
 * Subclasses register this view as their fields' click and focus listener and convert between
 * their fields and a state of type T.
 */
package app.indicator.ui

import app.indicator.state.IndicatorState2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.style.TiConfigurationPopupSettingContentStyle
import java.math.BigDecimal
import java.util.regex.Pattern
import ti.config.popup.StringRes

/**
 * Base class for TI settings input views.
 */
abstract class BaseTiInputView<T : IndicatorState2>(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Colours view and tvTitle when present, then calls internalSetChartStyle before storing the
     * value, so during that call style still returns the previous one; a null style is still
     * passed on.
     */
    var style: TiConfigurationPopupSettingContentStyle? = null
        set(value) {
            value?.let {
                view?.setBackgroundColor(it.backgroundColor)
                tvTitle?.setTextColor(it.titleColor)
            }
            internalSetChartStyle(value)
            field = value
        }

    var tiSettingViewListener: OnEditTextFocusListener? = null
    /**
     * Only the style setter reads view and tvTitle, and it skips them while they are null.
     */
    var view: View? = null
    var tvTitle: TextView? = null

    @Suppress("WeakerAccess")
    abstract fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?)

    abstract fun isDataValid(): Boolean

    /**
     * @return State
     */
    abstract fun getState(): T

    /**
     * @param configs State to be populated to ui module
     */
    abstract fun setState(configs: T?)

    /**
     * Accepts an optional sign and digits with an optional fraction, or a fraction starting with a
     * dot: "-3.", "+12" and ".5" pass, while "1e3", "." and "1,5" fail; null or empty returns
     * false.
     */
    @Suppress("WeakerAccess")
    fun isNumeric(str: String?): Boolean {
        return if (str.isNullOrEmpty()) false else Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)$").matcher(str).matches()
    }

    @Suppress("WeakerAccess")
    fun showWarning(context: Context, editText: EditText, msg: String?) {
        editText.selectAll()
        editText.requestFocus()
        editText.setSelection(editText.text.length)
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A null field passes. Non-numeric text gets the number warning; with a range, the value must
     * lie in range[0]..range[1] inclusive, and @(1) and @(2) in the message become the bounds,
     * e.g. 0.0 and 100.0.
     */
    @Suppress("WeakerAccess")
    fun checkDouble(editText: EditText?, range: DoubleArray?): Boolean {
        if (editText == null) return true
        val value: String = editText.text?.toString() ?: ""
        if (!isNumeric(value)) {
            val warning: String = editText.context.getString(StringRes.com_talrotia_chart_ti_configuration_warning_input_number)
            showWarning(editText.context, editText, warning)
            return false
        }

        // do number check
        if (range != null) {
            val number: Double = value.toDoubleOrNull() ?: Double.NaN
            if (number.isNaN() || number < range[0] || number > range[1]) {
                var warning: String = editText.context.getString(StringRes.com_talrotia_chart_ti_configuration_warning_input_number_range)
                warning = warning.replace("@(1)", range[0].toString()).replace("@(2)", range[1].toString())
                showWarning(editText.context, editText, warning)
                return false
            }
        }

        return true
    }

    /**
     * Text must also parse as an Int, so "12.0" or "99999999999" get the integer warning, not the
     * range one; with 1..9999, "0" and "10000" fail while "1" and "9999" pass.
     */
    @Suppress("WeakerAccess")
    fun checkInt(editText: EditText?, range: IntArray): Boolean {
        if (editText == null) return true
        val value: String = editText.text?.toString() ?: ""
        if (!isNumeric(value) || value.toIntOrNull() == null) {
            val warning: String = editText.context.getString(StringRes.com_talrotia_chart_ti_configuration_warning_input_integer)
            showWarning(editText.context, editText, warning)
            return false
        }

        // do number check
        val number: Double = value.toDoubleOrNull() ?: Double.NaN
        if (number < range[0] || number > range[1]) {
            var warning: String = editText.context.getString(StringRes.com_talrotia_chart_ti_configuration_warning_input_integer_range)
            warning = warning.replace("@(1)", range[0].toString()).replace("@(2)", range[1].toString())
            showWarning(editText.context, editText, warning)
            return false
        }
        return true
    }

    /**
     * Rounds half up from the decimal string of d, so 2.675 with digit 2 gives "2.68", not the
     * 2.67 its exact binary value would give; null, NaN and infinities, which BigDecimal rejects,
     * give "".
     */
    @Suppress("WeakerAccess")
    fun formatRoundNumber(d: Double?, digit: Int): String {
        return try {
            if (d == null || d.isNaN()) "" else BigDecimal(d.toString()).setScale(digit, BigDecimal.ROUND_HALF_UP).toString()
        } catch (th: Throwable) {
            ""
        }
    }

    /**
     * Disable all [EditText] to pop up soft keyboard
     *
     * @param editTexts
     */
    @Suppress("WeakerAccess")
    fun hideSoftInput(vararg editTexts: EditText) {
        // Each method is looked up and called separately, and any failure is ignored, so whichever
        // one the platform has is applied.
        for (editText in editTexts.filterNotNull()) {
            // using reflect to disable all
            try {
                val setSoftInputShownOnFocus =
                    EditText::class.java.getMethod("setSoftInputShownOnFocus", Boolean::class.java)
                setSoftInputShownOnFocus.isAccessible = true
                setSoftInputShownOnFocus.invoke(editText, false)
            } catch (th: Throwable) {

            }

            try {
                val setShowSoftInputOnFocus = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.java)
                setShowSoftInputOnFocus.isAccessible = true
                setShowSoftInputOnFocus.invoke(editText, false)
            } catch (th: Throwable) {

            }
        }
    }

    /**
     * Focuses an unfocused field with the cursor at the end, then notifies the listener; when this
     * view is also the focus listener, that click can notify twice.
     */
    override fun onClick(v: View?) {
        if (v !is EditText) return
        val editText: EditText = v
        editText.tag
        if (!editText.isFocused) {
            editText.requestFocus()
            editText.setSelection(editText.text?.length ?: 0)
        }
        tiSettingViewListener?.onEditTextFocusChanged(editText)
    }

    /**
     * Only gaining focus is reported, and only for EditText views.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v !is EditText) return
        val editText: EditText = v
        if (hasFocus) tiSettingViewListener?.onEditTextFocusChanged(editText)
    }

    fun interface OnEditTextFocusListener {
        fun onEditTextFocusChanged(editText: EditText)
    }
}
