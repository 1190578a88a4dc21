/*
 * A header row view with a title that can hold HTML, an optional image and a "more" indicator.
 * Both title setters end in the String form and both image setters end in setImageDrawable, so the
 * null and visibility rules live in one place each.
 */
package app.tormetor.transfer

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.binding.IconTitleBinding

class IconTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val binding = IconTitleBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(title: String?) {
        // A null title becomes an empty string so fromHtml always gets input. Markup such as <b>
        // is shown as styled text.
        binding.title.text = HtmlCompat.fromHtml(title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun setTitle(@StringRes res: Int) {
        setTitle(context.getString(res))
    }

    fun setShowMoreIcon(showMoreIcon: Boolean) {
        binding.moreIcon.visibility = if (showMoreIcon) View.VISIBLE else View.GONE
    }

    fun setImageResource(@DrawableRes drawableRes: Int?) {
        // A null resource id gives a null drawable, which then hides the icon.
        setImageDrawable(drawableRes?.let { ContextCompat.getDrawable(context, it) })
    }

    fun setImageDrawable(drawable: Drawable?) {
        // With no drawable the icon is set to GONE, so it takes no space in the row.
        binding.subIcon.visibility = if (drawable != null) View.VISIBLE else View.GONE
        binding.subIcon.setImageDrawable(drawable)
    }
}
