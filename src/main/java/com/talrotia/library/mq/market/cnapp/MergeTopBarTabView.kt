/*
 * Wraps a tab layout inflated from MergeTopBarTabBinding. Its text comes from the first styleable
 * attribute at construction, or later through setText.
 */
package com.talrotia.library.mq.market.cnapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import l2.Styleables
import u2.MergeTopBarTabBinding

class MergeTopBarTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = MergeTopBarTabBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Any exception while reading the attributes is discarded, which leaves the tab text
        // unset.
        runCatching {
            val ta = context.obtainStyledAttributes(attrs, Styleables.MergeTopBarTabView, defStyleAttr, 0)
            ta.getText(0)?.let { setText(it.toString()) }
            ta.recycle()
        }
    }

    fun setText(text: String?) {
        binding.tvTabText.text = text
    }
}
