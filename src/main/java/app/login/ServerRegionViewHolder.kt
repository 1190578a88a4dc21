/*
 * Binds one ServerRegion row: the title shows the region's string resource, or is blanked for null
 * data, and selection shows as bold text and as the container's selected state.
 */
package app.login

import android.graphics.Typeface
import app.binding.ServerRegionItemBinding
import app.select.SelectViewHolder
import com.dorravio.android.talrotia.login.ServerRegion

class ServerRegionViewHolder(val binding: ServerRegionItemBinding) : SelectViewHolder<ServerRegion>(binding.root) {
    override fun setData(data: ServerRegion?, isSelected: Boolean) {
        data?.let {
            binding.title.setText(it.stringRes)
        } ?: binding.title.setText("")
        binding.title.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        binding.container.isSelected = isSelected
    }
}
