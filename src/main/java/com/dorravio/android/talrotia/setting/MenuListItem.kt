/*
 * A settings menu row built on a FrameLayout that inflates its own binding and fills the title,
 * leading image and trailing show-more icon from XML attributes at construction. The same setters
 * stay public for code use. Each visual setter hides its view (GONE) rather than leaving empty
 * space.
 */
package com.dorravio.android.talrotia.setting

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.binding.MenuListItemBinding
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.dorravio.android.talrotia.R

class MenuListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    val binding = MenuListItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // runCatching discards any exception from reading attributes, so construction never fails
        // here, but the steps after a throwing one are skipped.
        kotlin.runCatching {
            // Styleable indices: 0 = image, 1 = title, 2 = show-more icon
            context.obtainStyledAttributes(attrs, R.styleable.MenuListItem, defStyleAttr, 0).apply {
                setTitle(getText(1).toString())
                // With no image attribute, getResourceId returns -1, which setImageResource treats
                // as no image and hides the icon.
                setImageResource(getResourceId(0, -1))
                // The show-more icon defaults to visible when the attribute is absent.
                setShowMoreIcon(getBoolean(2, true))
                recycle()
            }
        }
    }

    fun setExtraContent(view: View) {
        // Clearing first keeps at most one extra view in the container.
        binding.layoutExtraContent.removeAllViews()
        binding.layoutExtraContent.addView(view)
    }

    fun setImageDrawable(drawable: Drawable?) {
        binding.icItem.run {
            // A null drawable hides the icon view instead of leaving a blank slot.
            visibility = if (drawable == null) GONE else VISIBLE
            setImageDrawable(drawable)
        }
    }

    fun setImageResource(@DrawableRes drawableRes: Int?) {
        // Both null and the -1 sentinel map to a null drawable, so the icon is hidden.
        val drawable = drawableRes?.run {
            takeIf { it != -1 }
        }?.run {
            ContextCompat.getDrawable(context, this)
        }
        setImageDrawable(drawable)
    }

    fun setShowMoreIcon(isShowMoreIcon: Boolean) {
        binding.icMore.visibility = if (isShowMoreIcon) VISIBLE else GONE
    }

    fun setTitle(@StringRes res: Int) {
        setTitle(context.getString(res))
    }

    fun setTitle(title: String?) {
        // The title is parsed as HTML (mode 0, legacy), and a null title shows empty text.
        binding.tvTitle.text = HtmlCompat.fromHtml(title ?: "", 0)
    }
}
