/*
 * Inflates the menu icon item layout into this frame and sets its title and icon from the view's
 * XML attributes when it is built. setTitle and setIcon can replace either one later. Attribute
 * reads are wrapped, so a failed lookup leaves the title or icon empty and does not crash.
 */
package com.dorravio.android.talrotia.components

import com.dorravio.android.talrotia.R
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.MenuIconItemBinding

class BsMenuIconItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Declared above init so the binding exists before init calls setTitle and setIcon; if it were
     * declared below, it would still be unset there.
     */
    private val binding = MenuIconItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val typedArray = runCatching {
            context.obtainStyledAttributes(
                attrs, R.styleable.BsMenuIconItemView, defStyleAttr, 0
            )
        }.getOrNull()

        runCatching {
            typedArray?.getText(1)?.toString()
        }.getOrNull().let(::setTitle)

        runCatching {
            typedArray?.getDrawable(0)
        }.getOrNull().let(::setIcon)

        typedArray?.recycle()
    }

    fun setTitle(title: String?) {
        binding.menuTitle.text = title
    }

    fun setIcon(icon: Drawable?) {
        binding.menuIcon.setImageDrawable(icon)
    }
}
