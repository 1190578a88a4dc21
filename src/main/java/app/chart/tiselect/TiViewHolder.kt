/*
 * Holds one indicator row and paints it from an optional style. Title and text are set directly,
 * while setStatus picks a disabled, active or inactive colour for the background tint, the title
 * and the text.
 */
package app.chart.tiselect

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TiItemBinding
import app.style.TiConfigurationPopupMainMenuItemStyle

class TiViewHolder(private val binding: TiItemBinding) : RecyclerView.ViewHolder(binding.root) {
    var style: TiConfigurationPopupMainMenuItemStyle? = null

    fun setText(text: String) {
        binding.tvText.text = text
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    /**
     * Does nothing while style is null. Disabled takes precedence over active, so a disabled row
     * that is active still shows the disable colours.
     */
    fun setStatus(isEnabled: Boolean, isActive: Boolean) {
        // The chosen colour is multiplied into the existing background drawable, tinting it rather
        // than replacing it; this step is skipped when the root has no background.
        style?.let { style ->
            binding.root.background?.colorFilter = PorterDuffColorFilter(
                if (!isEnabled)
                    style.backgroundColor.disableColor
                else if (isActive)
                    style.backgroundColor.activeColor
                else
                    style.backgroundColor.inactiveColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.tvTitle.setTextColor(
                if (!isEnabled)
                    style.titleColor.disableColor
                else if (isActive)
                    style.titleColor.activeColor
                else
                    style.titleColor.inactiveColor
            )
            binding.tvText.setTextColor(
                if (!isEnabled)
                    style.textColor.disableColor
                else if (isActive)
                    style.textColor.activeColor
                else
                    style.textColor.inactiveColor
            )
        }

    }
}
