/*
 * Wraps an inflated layout with a label, an optional icon and a placeholder. It reads its initial
 * enabled state, text and icon from XML attributes.
 */
package com.dorravio.android.talrotia.screen.login

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.binding.LoginButtonBinding
import com.dorravio.android.talrotia.R

class LoginButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    private val buttonBinding = LoginButtonBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // If the styled attributes cannot be obtained, this is null and every read below yields
        // null.
        val attributes = kotlin.runCatching {
            context.obtainStyledAttributes(attrs, R.styleable.LoginButton, defStyleAttr, 0)
        }.getOrNull()
        // Index 0 is read as the enabled flag and defaults to true when unset. If the attributes
        // could not be obtained, comparing with true makes the button start disabled.
        isEnabled = kotlin.runCatching {
            attributes?.getBoolean(0, true)
        }.getOrNull() == true
        // Index 2 is the text and index 1 is the drawable. Each read is wrapped on its own, so one
        // failing attribute does not stop the others.
        setText(kotlin.runCatching {
            attributes?.getText(2)?.toString()
        }.getOrNull())
        setImageDrawable(kotlin.runCatching {
            attributes?.getDrawable(1)
        }.getOrNull())
        // Recycling happens only after all reads, since a recycled TypedArray must not be read.
        attributes?.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The inflated root is kept in step so the inner layout's enabled styling matches this
        // view.
        buttonBinding.root.isEnabled = enabled
    }

    fun setText(text: String?) {
        buttonBinding.textView.text = text
    }

    fun setText(@StringRes textId: Int) {
        buttonBinding.textView.setText(textId)
    }

    fun setImageDrawable(drawable: Drawable?) {
        buttonBinding.imageView.setImageDrawable(drawable)
        buttonBinding.imageView.isVisible = drawable != null
        // When an icon is shown, the placeholder stays INVISIBLE and keeps its space. With no icon
        // it becomes GONE and takes no space.
        buttonBinding.placeholder.visibility = if (drawable != null) View.INVISIBLE else View.GONE
    }

    fun setImageResource(@DrawableRes drawableId: Int) {
        // An unresolvable id gives a null drawable, which hides the icon instead of throwing.
        setImageDrawable(kotlin.runCatching {
            ContextCompat.getDrawable(context, drawableId)
        }.getOrNull())
    }
}
