/*
 * Edits a WmaState through the four period fields and four check boxes of FourLineBinding, paired
 * by index 0 to 3. setState copies a state into the views. getState builds a new state from
 * WmaState.getDefault() and overwrites it with what the views hold. isDataValid checks every
 * period field, and internalSetChartStyle recolours the root, title, labels, boxes and fields.
 */
package indicator

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.databinding.FourLineBinding
import app.indicator.state.WmaState
import app.indicator.ui.BaseTiInputView
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

/**
 * WMA settings: four lines, each with a show box and a period (the SMA settings layout).
 */
class SmaInputView2(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<WmaState>(context, attrs, defStyle) {

    private val binding = FourLineBinding.inflate(LayoutInflater.from(context), this, true)
    private val periods = listOf(binding.etTimePeriod1, binding.etTimePeriod2, binding.etTimePeriod3, binding.etTimePeriod4)
    private val boxes = listOf(binding.cbShowLine1, binding.cbShowLine2, binding.cbShowLine3, binding.cbShowLine4)

    init {
        periods.forEachIndexed { i, editText ->
            editText.tag = EditTextTag(periods.getOrNull(i + 1))
            editText.onFocusChangeListener = this
            editText.setOnClickListener(this)
        }
        listOf(binding.tvShowLine1, binding.tvShowLine2, binding.tvShowLine3, binding.tvShowLine4)
            .forEachIndexed { i, label -> label.delegateView = boxes[i] }
        hideSoftInput(*periods.toTypedArray())
        clearFocus()
    }

    override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
        style ?: return
        binding.root.setBackgroundColor(style.backgroundColor)
        binding.tvTitle.setTextColor(style.titleColor)
        listOf(binding.tvShowLine1, binding.tvShowLine2, binding.tvShowLine3, binding.tvShowLine4).forEach { it.setTextColor(style.textColor) }
        boxes.forEach { box ->
            style.checkBoxDrawable?.let { box.setButtonDrawable(it) }
                ?: style.checkBoxTint?.let { CompoundButtonCompat.setButtonTintList(box, it) }
        }
        periods.forEach {
            it.setTextColor(style.textColor)
            it.background?.colorFilter = PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * all stops at the first field that fails checkInt with bounds 1 and 9999.
     */
    override fun isDataValid(): Boolean = periods.all { checkInt(it, intArrayOf(1, 9999)) }

    override fun getState(): WmaState = WmaState.getDefault().apply {
        // Text that is not an Int keeps the default period. "" or "12a" gives null, so timePeriod1
        // stays as getDefault set it, while "20" gives 20. Digits beyond the Int range also give
        // null.
        timePeriod1 = periods[0].text?.toString()?.toIntOrNull() ?: timePeriod1
        timePeriod2 = periods[1].text?.toString()?.toIntOrNull() ?: timePeriod2
        timePeriod3 = periods[2].text?.toString()?.toIntOrNull() ?: timePeriod3
        timePeriod4 = periods[3].text?.toString()?.toIntOrNull() ?: timePeriod4
        isShowLine1 = boxes[0].isChecked
        isShowLine2 = boxes[1].isChecked
        isShowLine3 = boxes[2].isChecked
        isShowLine4 = boxes[3].isChecked
    }

    override fun setState(configs: WmaState?) {
        // A null state leaves the views as they are.
        configs ?: return
        listOf(configs.isShowLine1, configs.isShowLine2, configs.isShowLine3, configs.isShowLine4).forEachIndexed { i, show -> boxes[i].isChecked = show }
        listOf(configs.timePeriod1, configs.timePeriod2, configs.timePeriod3, configs.timePeriod4).forEachIndexed { i, p -> periods[i].setText(p.toString()) }
    }
}
