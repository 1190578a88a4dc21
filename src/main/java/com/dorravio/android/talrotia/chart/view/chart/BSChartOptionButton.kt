/*
 * A compound view that inflates a layout holding a title text, a content text and a click area. It
 * reads its initial title, content and their two colors from styled XML attributes. Every setter
 * writes straight into the bound views, so later calls replace the XML values.
 */
package com.dorravio.android.talrotia.chart.view.chart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ChartOptionButtonBinding
import com.dorravio.android.talrotia.R

class BSChartOptionButton : FrameLayout {

    private val binding: ChartOptionButtonBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflation has to come first because every setter called below writes into the bound
        // views.
        binding = ChartOptionButtonBinding.inflate(LayoutInflater.from(context), this, true)
        // Attribute indices: 0 content, 1 content color, 2 title, 3 title color
        val style = runCatching { context.obtainStyledAttributes(attrs, R.styleable.BSChartOptionButton, defStyle, 0) }.getOrNull()
        // Each read is wrapped, so a failing or missing attribute gives null text instead of
        // throwing.
        setTitle(runCatching { style?.getText(2)?.toString() }.getOrNull())
        setContent(runCatching { style?.getText(0)?.toString() }.getOrNull())
        // A color falls back to black both when the attribute is absent and when the styled
        // attributes could not be obtained.
        setTitleColor(runCatching { style?.getColor(3, Color.BLACK) }.getOrNull()
                ?: Color.BLACK)
        setContentColor(runCatching { style?.getColor(1, Color.BLACK) }.getOrNull()
                ?: Color.BLACK)
        // Recycled only after all four reads, since the typed array must not be read after
        // recycling.
        style?.recycle()
    }

    fun setContent(content: String?) {
        binding.tvButtonContent.text = content
    }

    fun setContent(resId: Int) {
        binding.tvButtonContent.setText(resId)
    }

    fun setContentColor(color: Int) {
        binding.tvButtonContent.setTextColor(color)
    }

    /**
     * The listener is attached to the inner click area, not to this frame itself.
     */
    fun setOnContentClickListener(onClickListener: OnClickListener) {
        binding.layoutClickArea.setOnClickListener(onClickListener)
    }

    fun setTitle(title: String?) {
        binding.tvButtonTitle.text = title
    }

    fun setTitle(resId: Int) {
        binding.tvButtonTitle.setText(resId)
    }

    fun setTitleColor(color: Int) {
        binding.tvButtonTitle.setTextColor(color)
    }
}
