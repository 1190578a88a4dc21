/*
 * Compound view that inflates its layout into itself and shows a title text and a content text,
 * each with its own color. Initial values come from styled XML attributes at construction, and the
 * same setters can change them later, from either a string resource or a plain string.
 */
package com.talrotia.library.chart_lib.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import databinding.BSChartOptionButtonBinding
import resource.R

class BSChartOptionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent true and declared before the init block, so the children
     * already exist when init calls the setters.
     */
    private val binding  = BSChartOptionButtonBinding.inflate(LayoutInflater.from(context),this,true)
    init {
        // Each attribute read is wrapped in runCatching, so a failing lookup yields null instead
        // of throwing: a missing text sets null text, and a missing color falls back to
        // Color.BLACK.
        val a = kotlin.runCatching { context.obtainStyledAttributes(attrs,R.styleable.BSChartOptionButton,defStyleAttr,0) }.getOrNull()
        setTitle(kotlin.runCatching { a?.getText(R.styleable.BSChartOptionButton_button_title)?.toString() }.getOrNull())
        setContent(kotlin.runCatching { a?.getText(R.styleable.BSChartOptionButton_button_content)?.toString() }.getOrNull())
        setTitleColor(kotlin.runCatching { a?.getColor(R.styleable.BSChartOptionButton_button_title_color, Color.BLACK) }.getOrNull()?:Color.BLACK)
        setContentColor(kotlin.runCatching { a?.getColor(R.styleable.BSChartOptionButton_button_content_color, Color.BLACK) }.getOrNull()?:Color.BLACK)
        // Recycled only after all four values are read; if obtaining the TypedArray failed, a is
        // null and nothing is recycled.
        a?.recycle()
    }
    fun setOnContentClickListener(onClickListener: OnClickListener) {
        binding.c.setOnClickListener(onClickListener)
    }
    fun setTitle(stringRes: Int) {
        binding.e.setText(stringRes)
    }

    fun setTitle(text: String?) {
        binding.e.text = text
    }
    fun setTitleColor(color : Int) {
        binding.e.setTextColor(color)
    }
    fun setContent(stringRes: Int) {
        binding.d.setText(stringRes)
    }

    fun setContent(text: String?) {
        binding.d.text = text
    }
    fun setContentColor(color : Int) {
        binding.d.setTextColor(color)
    }
}
