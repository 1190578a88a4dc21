/*
 * Holds one menu row's views, showing a title and a value and tinting the row by its state. The
 * adapter sets the style once at creation and calls setTitle, setText and setStatus on each bind.
 */
package app.chart.ti

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.recyclerview.widget.RecyclerView
import app.chart.binding.ChartTiMenuItemBinding
import ui.popup.style.MainMenuItemStyle

internal class TiViewHolder(private val binding: ChartTiMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {

    private var style: MainMenuItemStyle? = null

    fun setStatus(isEnabled: Boolean, isActive: Boolean) {
        // Without a style nothing is recolored. Disabled takes precedence over active, so a
        // disabled active row gets the disable colors. When a background exists, it is tinted with
        // MULTIPLY, which combines the chosen color with the drawable's own colors.
        val style = style ?: return
        binding.root.background?.apply {
            setColorFilter(
                PorterDuffColorFilter(
                    when {
                        !isEnabled -> style.backgroundColor.disableColor
                        isActive -> style.backgroundColor.activeColor
                        else -> style.backgroundColor.inactiveColor
                    },
                    PorterDuff.Mode.MULTIPLY
                )
            )
        }
        binding.tvTitle.setTextColor(
            when {
                !isEnabled -> style.titleColor.disableColor
                isActive -> style.titleColor.activeColor
                else -> style.titleColor.inactiveColor
            }
        )
        binding.tvValue.setTextColor(
            when {
                !isEnabled -> style.textColor.disableColor
                isActive -> style.textColor.activeColor
                else -> style.textColor.inactiveColor
            }
        )
    }

    fun setStyle(style: MainMenuItemStyle?) {
        this.style = style
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    fun setText(text: String) {
        binding.tvValue.text = text
    }
}
