/*
 * A text item for a chart pull-down menu that switches between a selected and a normal look. Both
 * colors are read once, at construction, from the current activity's theme and kept in fields.
 * Every selection change then goes through setSelected into updateSelectionStyle, which swaps the
 * background, text color and bold weight together.
 */
package com.dorravio.android.talrotia.chart.view.menu

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil

class ChartMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var selectedTextColor: Int = -1
    private var textColor: Int = -1

    init {
        val typedArray =
            AuxiliaryUtil.getCurActivity().obtainStyledAttributes(
                intArrayOf(
                    R.attr.com_talrotia_chart_pulldown_selected_text,
                    R.attr.com_talrotia_chart_pulldown_text,
                )
            )
        // Get colors from theme attributes, fallback to color resources
        selectedTextColor = runCatching { typedArray.takeIf { it.hasValue(0) }?.getColor(0, -1) }.getOrNull() ?: CommonUtils.getColor(selectedTextColorRes)
        // For each color, a missing attribute makes takeIf return null and a throwing getColor is
        // caught by runCatching. Both cases fall back to the companion's color resource.
        textColor = runCatching { typedArray.takeIf { it.hasValue(1) }?.getColor(1, -1) }.getOrNull() ?: CommonUtils.getColor(textColorRes)

        // Recycling happens only after both colors are read, because the array must not be used
        // once it is recycled.
        typedArray.recycle()
    }

    // Applies the selected or normal style
    fun updateSelectionStyle(isSelected: Boolean) {
        if (isSelected) {
            setBackgroundResource(R.drawable.com_talrotia_chart_pulldown_selected_bg)
        } else {
            // Clearing the background removes the selected drawable; it does not restore any
            // background set in layout XML.
            background = null
        }
        setTextColor(
            if (isSelected) selectedTextColor else textColor
        )
        setTypeface(null,
            if (isSelected) Typeface.BOLD else Typeface.NORMAL
        )
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateSelectionStyle(selected)
    }

    companion object {
        val selectedTextColorRes = R.color.com_talrotia_chart_pulldown_selected_text
        val textColorRes = R.color.com_talrotia_chart_pulldown_text
    }
}
