/*
 * Inflates the menu text item layout into this frame and sets its title from index 0 of its
 * styleable. The second text line is filled only through setText, since no attribute feeds it.
 */
package com.dorravio.android.talrotia.components

import com.dorravio.android.talrotia.R
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.MenuTextItemBinding

@SuppressLint("CustomViewStyleable")
class BsMenuTextItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = MenuTextItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * If getting or reading the attributes throws, setTitle receives null and clears the layout's
     * title; recycle runs only after the read.
     */
    init {
        val typedArray = runCatching {
            context.obtainStyledAttributes(
                attrs, R.styleable.BsMenuTextItemView, defStyleAttr, 0
            )
        }.getOrNull()

        runCatching {
            typedArray?.getText(0)?.toString()
        }.getOrNull().let(::setTitle)
        typedArray?.recycle()
    }

    fun setTitle(title: String?) {
        binding.menuTitle.text = title
    }

    fun setText(text: String?) {
        binding.menuText.text = text
    }
}
