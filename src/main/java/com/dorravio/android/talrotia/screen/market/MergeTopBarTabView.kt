/*
 * Wraps an inflated tab layout in a FrameLayout and fills its tabTitle text from a styled XML
 * attribute, with setText available for later changes.
 */
package com.dorravio.android.talrotia.screen.market

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.MergeTopBarTabBinding
import com.dorravio.android.talrotia.R

class MergeTopBarTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: MergeTopBarTabBinding =
        MergeTopBarTabBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Attribute reading is wrapped in runCatching, so a failure while reading leaves the title
        // as inflated; index 0 is the first attribute of R.styleable.MergeTopBarTabView.
        runCatching {
            context.obtainStyledAttributes(
                attrs,
                R.styleable.MergeTopBarTabView,
                defStyleAttr,
                0
            ).apply {
                setText(getText(0).toString())
            }.recycle()
        }
    }

    fun setText(text: String?) {
        binding.tabTitle.text = text
    }
}
