/*
 * Edits a DMI state through one interval field and a checkbox for showing ADXR. In init, the field
 * is tagged and hands its focus and click events to this view, and only then are the keyboard
 * hidden and focus cleared. Styling recolors the text, tints the field background and themes the
 * checkbox. Reading state builds a fresh default DMIState and overwrites it from the controls.
 * Writing state fills the controls and ignores null.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.DmiSettingBinding
import app.indicator.state.DMIState
import tag.EditTextDelegateTag
import ui.popup.style.SettingContentStyle

class AdxrSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<DMIState>(context, attrs, defStyleAttr) {
    private val binding: DmiSettingBinding =
        DmiSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The tag carries no other field, since this view has just one input.
        binding.etIntervals.tag = EditTextDelegateTag(null)
        binding.etIntervals.onFocusChangeListener = this

        binding.etIntervals.setOnClickListener(this)
        binding.tvShowAdxr.delegateView = binding.cbShowAdxr
        super.hideSoftInput(binding.etIntervals)
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        // A null style leaves the current colors in place.
        if (style == null) {
            return
        }

        binding.root.setBackgroundColor(style.backgroundColor)
        binding.tvTitle.setTextColor(style.titleColor)
        binding.tvIntervals.setTextColor(style.textColor)

        binding.etIntervals.setTextColor(style.textColor)

        val mRes = binding.etIntervals.background
        // MULTIPLY blends the style color into the existing background drawable. A field with no
        // background is skipped.
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

        binding.tvShowAdxr.setTextColor(style.textColor)
        // A checkbox drawable takes precedence. The tint applies only when no drawable is given,
        // and nothing changes when both are null.
        style.checkBoxDrawable?.let {
            binding.cbShowAdxr.setButtonDrawable(it.toInt())
        } ?: style.checkBoxTint?.let {
            CompoundButtonCompat.setButtonTintList(binding.cbShowAdxr, it)
        }
    }

    /**
     * checkInt gets the bounds 1 and 9999 for the interval.
     */
    override fun isDataValid() =
        checkInt(binding.etIntervals, intArrayOf(1, 9999))

    override var state: DMIState?
        get() =
            DMIState.getDefault()
                .apply {
                    // Empty or non-numeric text keeps the default. For example, "abc" leaves
                    // timePeriod at DMIState's default, while "14" sets it to 14.
                    val interval = binding.etIntervals.text?.toString()?.toIntOrNull()
                    timePeriod = interval ?: timePeriod
                    isShowADXR = binding.cbShowAdxr.isChecked
                }


        set(value) {
            // A null state is ignored, and the controls keep their current contents.
            value?.let {
                binding.etIntervals.setText(it.timePeriod.toString())
                binding.cbShowAdxr.isChecked = it.isShowADXR
            }
        }

}
