/*
 * Combines an icon and a label into one view. Both are filled from XML attributes at construction
 * and can be changed later through the drawable and text setters, each of which writes to the
 * inflated binding.
 */
package com.dorravio.android.talrotia.login

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorravio.android.talrotia.R
import databinding.ViewLoginButtonBinding

class LoginButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewLoginButtonBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // If obtaining the attributes fails, typedArray is null and both setters below receive
        // null, which leaves an empty label and no icon.
        val typedArray =
            runCatching { context.obtainStyledAttributes(
                attrs,
                R.styleable.LoginButton,
                defStyleAttr,
                0
            ) }.getOrNull()

        setText(runCatching {typedArray?.getText(1)?.toString()}.getOrNull())
        setImageDrawable(runCatching {typedArray?.getDrawable(0)}.getOrNull())
        // The array is recycled only after both reads, since both values come from it.
        typedArray?.recycle()
    }

    fun setImageDrawable(drawable: Drawable?) {
        binding.icon.setImageDrawable(drawable)
    }

    fun setImageResource(drawableRes: Int) {
        binding.icon.setImageResource(drawableRes)
    }

    fun setText(text: String?) {
        binding.label.text = text
    }

    fun setText(stringRes: Int) {
        binding.label.setText(stringRes)
    }
}
