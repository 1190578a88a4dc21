/*
 * A text view used as a chart menu entry that changes its background, text colour and weight when
 * its selected state changes. Both colours are resolved once at construction, from the current
 * activity's theme when it defines them and otherwise from colour resources. Every setSelected
 * call then passes through updateStyle, so the look always follows the latest state.
 */
package com.talrotia.library.android.mq.chart

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import chartresources.AttrIds
import chartresources.ColorIds
import chartresources.DrawableIds

class ChartMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {


    companion object {
        private val selectedTextResId = ColorIds.com_talrotia_chart_pulldown_selected_text
        private val textResId = ColorIds.com_talrotia_chart_pulldown_text
    }

    /**
     * Start at -1, but init always replaces both, either from the theme or from the resource
     * fallback.
     */
    private var selectedColor = -1
    private var normalColor = -1

    init {
        val attrs = AuxiliaryUtil.getCurActivity()
            .obtainStyledAttributes(intArrayOf(AttrIds.com_talrotia_chart_pulldown_selected_text, AttrIds.com_talrotia_chart_pulldown_text))
        // The resource colour is used when the theme lacks the attribute or reading it throws.
        selectedColor = runCatching { attrs.takeIf { it.hasValue(0) }?.getColor(0, -1) }.getOrNull()
            ?: CommonUtils.getColor(selectedTextResId)
        // Index 1 matches the second attribute id in the array read above.
        normalColor = runCatching { attrs.takeIf { it.hasValue(1) }?.getColor(1, -1) }.getOrNull()
            ?: CommonUtils.getColor(textResId)
        // Recycled only after both colours are read, because the typed array must not be used once
        // recycled.
        attrs.recycle()
    }

    private fun updateStyle(selected: Boolean) {

        if (selected) {
            setBackgroundResource(DrawableIds.com_talrotia_chart_pulldown_selected_bg)
        } else {
            // Clearing the background drops the selected drawable, so an item that was selected
            // earlier does not keep it.
            background = null
        }
        setTextColor(if (selected) selectedColor else normalColor)
        setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
    }

    override fun setSelected(selected: Boolean) {
        // The superclass keeps the view's own selected state; updateStyle only changes how it
        // looks.
        super.setSelected(selected)
        updateStyle(selected)
    }

}
