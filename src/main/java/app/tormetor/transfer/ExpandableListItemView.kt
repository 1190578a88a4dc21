/*
 * A collapsible list row made of an IconTitleView header and a container below it for child views
 * supplied by the caller. The header setters forward straight to the inner iconTitle. The sub-list
 * is filled, cleared and shown or hidden on its own, separately from the header.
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
import androidx.core.view.isVisible
import app.binding.ExpandableListItemBinding

class ExpandableListItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Passing true attaches the inflated layout as a child of this FrameLayout. The binding is
     * public, so callers can reach the inner views directly.
     */
    val binding = ExpandableListItemBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(title: String?) {
        binding.iconTitle.setTitle(title)
    }

    fun setTitle(@StringRes res: Int) {
        binding.iconTitle.setTitle(res)
    }

    fun setShowMoreIcon(setShowMoreIcon: Boolean) {
        binding.iconTitle.setShowMoreIcon(setShowMoreIcon)
    }

    fun setImageResource(@DrawableRes drawableRes: Int?) {
        binding.iconTitle.setImageResource(drawableRes)
    }

    fun setImageDrawable(drawable: Drawable?) {
        binding.iconTitle.setImageDrawable(drawable)
    }

    fun addSubListItem(view: View) {
        binding.subList.addView(view)
    }

    fun clearSubListItem() {
        binding.subList.removeAllViews()
    }

    fun toggleSubListItem() {
        // isVisible is true only for VISIBLE, so an INVISIBLE list also switches to VISIBLE. GONE
        // takes the collapsed list out of layout so it uses no height.
        binding.subList.visibility = if (binding.subList.isVisible) View.GONE else View.VISIBLE
    }
}
