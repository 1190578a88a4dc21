/*
 * Edits a KDJ state through three integer fields for the RSV, K and D periods. The fields' tags
 * chain them in the order RSV, K, D, and D carries null. All three hand focus and clicks to this
 * view before the keyboard is hidden and focus cleared. Validation checks every field against the
 * same bounds. Reading state starts from KDJState's defaults and replaces each period only when
 * its own field parses as an integer. Writing state fills all three fields unless given null.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.KdjSettingBinding
import app.indicator.state.KDJState
import tag.EditTextDelegateTag
import ui.popup.style.SettingContentStyle

class KdjSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<KDJState>(context, attrs, defStyleAttr) {
    private val binding = KdjSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Each tag names the field that follows it in the chain. The last field, D, holds null.
        binding.etKdjRsv.tag = EditTextDelegateTag(binding.etKdjK)
        binding.etKdjK.tag = EditTextDelegateTag(binding.etKdjD)
        binding.etKdjD.tag = EditTextDelegateTag(null)

        binding.etKdjRsv.onFocusChangeListener = this
        binding.etKdjK.onFocusChangeListener = this
        binding.etKdjD.onFocusChangeListener = this

        binding.etKdjRsv.setOnClickListener(this)
        binding.etKdjK.setOnClickListener(this)
        binding.etKdjD.setOnClickListener(this)

        super.hideSoftInput(
            binding.etKdjRsv,
            binding.etKdjK,
            binding.etKdjD
        )

        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        // A null style leaves the current colors in place.
        if (style == null) {
            return
        }

        binding.root.setBackgroundColor(style.backgroundColor)
        binding.tvTitle.setTextColor(style.titleColor)
        binding.tvRsv.setTextColor(style.textColor)
        binding.tvK.setTextColor(style.textColor)
        binding.tvD.setTextColor(style.textColor)

        binding.etKdjRsv.setTextColor(style.textColor)
        binding.etKdjK.setTextColor(style.textColor)
        binding.etKdjD.setTextColor(style.textColor)

        // One variable is reused to tint each field background in turn with MULTIPLY. A null
        // background is skipped.
        var mRes = binding.etKdjRsv.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        mRes = binding.etKdjK.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        mRes = binding.etKdjD.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

    }

    /**
     * One bounds pair, 2 and 9999, is shared by all three fields. The checks run RSV, then K, then
     * D, and stop at the first failure.
     */
    override fun isDataValid() =
        intArrayOf(2, 9999).let {
            checkInt(binding.etKdjRsv, it) &&
                    checkInt(binding.etKdjK, it) &&
                    checkInt(binding.etKdjD, it)
        }


    override var state: KDJState?
        get() =
            KDJState.getDefault()
                .apply {
                    // Each field falls back on its own. For example, RSV "9", an empty K and D "3"
                    // give rsvDay 9, the default kDay and dDay 3.
                    val interval1 = binding.etKdjRsv.text?.toString()?.toIntOrNull()
                    this.rsvDay = interval1 ?: this.rsvDay

                    val interval2 = binding.etKdjK.text?.toString()?.toIntOrNull()
                    this.kDay = interval2 ?: this.kDay

                    val interval3 = binding.etKdjD.text?.toString()?.toIntOrNull()
                    this.dDay = interval3 ?: this.dDay
                }

        set(value) {
            // A null state is ignored, and the fields keep their current contents.
            value?.let {
                binding.etKdjRsv.setText(it.rsvDay.toString())
                binding.etKdjK.setText(it.kDay.toString())
                binding.etKdjD.setText(it.dDay.toString())
            }
        }

}
