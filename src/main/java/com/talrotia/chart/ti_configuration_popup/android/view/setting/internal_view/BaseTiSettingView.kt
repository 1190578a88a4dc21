/*
 * Shared base for indicator parameter panels. Subclasses inflate their own fields, expose them as
 * a CopyableState through state, and report validity through isDataValid, which they build from
 * checkInt or checkDouble. Each failed check shows a Toast and moves focus and the caret to the
 * failing field, so the user lands on the first bad field. Assigning style paints view and tvTitle
 * when they are set, then passes the style to internalSetChartStyle. Clicks and focus gains on any
 * EditText registered with this view are forwarded to tiSettingViewListener.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import indicator.CopyableState
import app.privotro.ResourceStrings
import ui.popup.style.SettingContentStyle
import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * 參數設定 View
 */
abstract class BaseTiSettingView<T : CopyableState>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Receives the EditText that was clicked or gained focus; while null, those events are
     * dropped.
     */
    var tiSettingViewListener: TiSettingViewListener? = null


    /**
     * internalSetChartStyle runs before field is assigned, so during that call the style property
     * still returns the previous value. A null style skips the base colouring but is still passed
     * to the subclass and stored.
     */
    var style: SettingContentStyle? = null
        set(value) {
            if (value != null) {
                view?.setBackgroundColor(value.backgroundColor)
                tvTitle?.setTextColor(value.titleColor)
            }
            internalSetChartStyle(value)
            field = value
        }

    /**
     * Painted by the style setter only when non-null; the setter skips it otherwise, and the same
     * holds for tvTitle.
     */
    protected var view: View? = null

    protected var tvTitle: TextView? = null

    /**
     * Subclasses build this from their input widgets on get and write it back into them on set.
     */
    abstract var state: T?

    protected abstract fun internalSetChartStyle(style: SettingContentStyle?)

    /**
     * Expected to run the checks below; each failing check already shows its own message.
     */
    abstract fun isDataValid(): Boolean


    /**
     * 驗證輸入是否為數字
     */
    private fun isNumericInput(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        // Accepts an optional sign followed by digits with an optional fraction, or by a leading
        // dot. "12", "-3.5", "12." and ".5" match, while "1e5", " 12" and "1,000" do not.
        val numPattern = "^[-+]?(\\d+\\.?\\d*|\\.\\d+)$"

        return Pattern.compile(numPattern).matcher(text).matches()
    }

    /**
     * setSelection after selectAll replaces the full selection, so the field ends up focused with
     * the caret after its text; then the message is shown as a short Toast.
     */
    private fun showValidationError(context: Context, text: EditText, message: String) {
        text.selectAll()
        text.requestFocus()
        text.setSelection(text.text.length)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * 驗證輸入是否為 範圍 double 數字
     */
    protected fun checkDouble(editText: EditText?, range: DoubleArray?): Boolean {
        // A missing field counts as valid.
        if (editText == null) return true

        val input = editText.text?.toString().orEmpty()


        if (!isNumericInput(input)) {
            showValidationError(
                editText.context,
                editText,
                editText.context.getString(ResourceStrings.com_talrotia_chart_ti_configuration_warning_input_number),
            )
            return false
        }


        // The pattern has already matched, so parsing succeeds here: ".5" becomes 0.5 and "12."
        // becomes 12.0.
        val value = input.toDoubleOrNull() ?: Double.NaN

        // A null range skips the bound check. A non-null range reads range[0] and range[1], so it
        // needs at least two entries, and both bounds are inclusive. With 0.1..100.0 and the input
        // "200", @(1) becomes "0.1" and @(2) becomes "100.0".
        if (range != null) {
            if (value < range[0] || value > range[1]) {
                var message = editText.context.getString(ResourceStrings.com_talrotia_chart_ti_configuration_warning_input_number_range)
                message = message.replace("@(1)", range[0].toString())
                    .replace("@(2)", range[1].toString())
                showValidationError(
                    editText.context,
                    editText,
                    message,
                )
                return false
            }
        }

        return true
    }

    /**
     * 驗證輸入是否為 範圍 int 數字
     */
    protected fun checkInt(editText: EditText?, range: IntArray): Boolean {
        if (editText == null) return true

        val input = editText.text?.toString().orEmpty()

        // Both tests are needed. "12." and "3.0" pass the pattern but fail toIntOrNull, and
        // "99999999999" fails toIntOrNull because it overflows Int, so all of these get the
        // integer warning rather than the range warning.
        if (!isNumericInput(input) || input.toIntOrNull() == null) {
            showValidationError(
                editText.context,
                editText,
                editText.context.getString(ResourceStrings.com_talrotia_chart_ti_configuration_warning_input_integer),
            )
            return false
        }


        // The value is compared as a Double against the Int bounds, inclusively. With 1..9999, "1"
        // and "9999" pass, and "0" fails with @(1)="1" and @(2)="9999".
        val value = input.toDoubleOrNull() ?: Double.NaN

        if (value < range[0] || value > range[1]) {
            showValidationError(
                editText.context,
                editText,
                editText.context.getString(ResourceStrings.com_talrotia_chart_ti_configuration_warning_input_integer_range)
                    .replace("@(1)", range[0].toString())
                    .replace("@(2)", range[1].toString()),
            )
            return false
        }


        return true
    }

    /**
     * 四捨五入
     */
    protected fun formatRoundNumber(number: Double?, digit: Int): String {
        // Null, NaN and any exception, such as BigDecimal rejecting "Infinity", all yield an empty
        // string.
        return runCatching {
            number?.let {
                if (it.isNaN()) return@runCatching null
                // Building from toString keeps the decimal that the Double prints as. So 2.345 at
                // digit 2 rounds half-up to "2.35", rather than rounding the Double's exact binary
                // value.
                BigDecimal(it.toString())
                    .setScale(digit, BigDecimal.ROUND_HALF_UP).toString()
            }
                ?: ""
        }.getOrNull() ?: ""
    }

    /**
     * 隐藏输入法键盘
     */
    protected fun hideSoftInput(vararg editTexts: EditText?) {
        // Both method names are tried; a failure of either one is ignored
        editTexts.filterNotNull().forEach { editText ->
            val method2 = kotlin.runCatching {
                // getMethod finds only public methods. When it throws, getOrNull gives null and
                // the invoke below is skipped.
                EditText::class.java.getMethod(
                    "setSoftInputShownOnFocus",
                    java.lang.Boolean.TYPE
                ).apply { isAccessible = true }
            }
            kotlin.runCatching {
                method2.getOrNull()?.invoke(editText, false)
            }
            val method3 = kotlin.runCatching {
                EditText::class.java.getMethod(
                    "setShowSoftInputOnFocus",
                    java.lang.Boolean.TYPE
                ).apply { isAccessible = true }
            }
            kotlin.runCatching {
                method3.getOrNull()?.invoke(editText, false)
            }
        }
    }

    /**
     * Views that are not EditText are ignored. Clicking an unfocused field also fires
     * onFocusChange when this view is its focus listener, so the listener can be called twice for
     * one click. An already focused field reports once.
     */
    override fun onClick(v: View?) {
        (v as? EditText)?.also {
            it.tag

            if (!it.isFocused) {
                it.requestFocus()
                //把 游標 mv 到 文字最後面
                it.setSelection(it.text?.length ?: 0)
            }
            tiSettingViewListener?.onEditTextFocusChanged(it)
        }
    }

    /**
     * Only focus gains are reported; losing focus is ignored.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        (v as? EditText)?.takeIf { hasFocus }?.also {
            tiSettingViewListener?.onEditTextFocusChanged(it)
        }
    }

    /**
     * Declared as a fun interface so that a lambda can be assigned to tiSettingViewListener.
     */
    fun interface TiSettingViewListener {
        fun onEditTextFocusChanged(target: EditText)
    }


}
