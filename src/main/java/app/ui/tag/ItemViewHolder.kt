/*
 * Binds one setting menu row: it sets the title text and colors the background and title from an
 * optional style, based on enabled and selected state.
 */
package app.ui.tag

import androidx.recyclerview.widget.RecyclerView
import app.style.TiConfigurationPopupSettingMenuItemStyle
import databinding.SettingItemBinding

class ItemViewHolder(
    val binding: SettingItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Until this is set, setSelected leaves all colors unchanged.
     */
    var style: TiConfigurationPopupSettingMenuItemStyle? = null

    /**
     * Disabled takes priority over selected, so isEnabled false gives the disable colors whatever
     * isSelected is.
     */
    fun setSelected(isEnabled: Boolean, isSelected: Boolean) {
        style?.also { style ->
            itemView.setBackgroundColor(
                if (isEnabled) {
                    if (isSelected) style.backgroundColor.activeColor
                    else style.backgroundColor.inactiveColor
                } else style.backgroundColor.disableColor,
            )
            binding.titleView.setTextColor(
                if (isEnabled) {
                    if (isSelected) style.textColor.activeColor
                    else style.textColor.inactiveColor
                } else style.textColor.disableColor
            )
        }
    }

    fun setTitle(title: String?) {
        binding.titleView.text = title
    }
}
