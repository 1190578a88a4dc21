/*
 * A composite button made of an icon and a label. Its starting image and text are read from XML
 * attributes once, at construction. After that, callers can replace either one through setter
 * pairs that take a value or a resource id.
 */
package com.dorravio.android.talrotia.page.login

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import databinding.LoginButtonBinding
import resources.Styleables

class LoginButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = LoginButtonBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Any failure while obtaining the attributes leaves attributes null. Text and image are
        // then set to null instead of the constructor throwing.
        val attributes = runCatching { context.obtainStyledAttributes(
            attrs,
            Styleables.LoginButton,
            defStyleAttr,
            0,
        ) }.getOrNull()
        // styleable indices: 1 is the text, 0 the image
        setText(runCatching { attributes?.getText(1)?.toString() }.getOrNull())
        setImageDrawable(
            runCatching { attributes?.getDrawable(0) }.getOrNull()
        )
        // Recycling comes after both reads because a recycled typed array can no longer be read.
        // It is skipped when attributes is null.
        attributes?.recycle()
    }

    fun setImageDrawable(drawable: Drawable?) {
        binding.icon.setImageDrawable(drawable)
    }

    fun setImageResource(@DrawableRes drawableRes: Int) {
        binding.icon.setImageResource(drawableRes)
    }

    fun setText(text: String?) {
        binding.label.text = text
    }

    fun setText(@StringRes textRes: Int) {
        binding.label.setText(textRes)
    }
}
