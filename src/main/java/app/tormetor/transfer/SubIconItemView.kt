/*
 * A FrameLayout that inflates a sub-item layout into itself and offers setters for an
 * HTML-formatted title and an optional icon.
 */
package app.tormetor.transfer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.binding.TormeTorListSubitemBinding

class SubIconItemView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:
Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Passing true attaches the inflated views directly as children of this view.
     */
    private val binding = TormeTorListSubitemBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(res : Int) {
        setTitle(context.getString(res))
    }

    fun setTitle(title : String?) {
        // A null title becomes an empty string, which clears the text.
        binding.subTitle.text = HtmlCompat.fromHtml(title.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun setImageDrawable(drawable : Drawable?) {
        binding.subIcon.apply {
            // A null drawable sets the icon to GONE, so it takes no layout space.
            visibility = if (drawable != null) View.VISIBLE else View.GONE
            setImageDrawable(drawable)
        }
    }

    fun setImageResource(@DrawableRes  drawableRes : Int?) {
        // A null resource id gives a null drawable, which hides the icon through setImageDrawable.
        drawableRes?.let {
            ContextCompat.getDrawable(context, it)
        }.also {
            setImageDrawable(it)
        }
    }
}
