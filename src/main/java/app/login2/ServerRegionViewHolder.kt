/*
 * Binds one server region row, with its label taken from the region's string resource, shown bold
 * with the check box selected when it is the chosen row.
 */
package app.login2

import android.graphics.Typeface
import com.dorravio.android.talrotia.login.ServerRegion
import app.ui.spinner.SpinnerViewHolder
import app.binding.ServerRegionSelectItemBinding

internal class ServerRegionViewHolder(
    private val binding: ServerRegionSelectItemBinding,
) :
    SpinnerViewHolder<ServerRegion>(binding.root) {
    override fun setData(data: ServerRegion?, isSelected: Boolean) {
        if (data != null) {
            binding.textView.setText(data.stringRes)
        } else {
            binding.textView.text = ""
        }
        binding.textView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL);
        // This sets the view's selected state, not its checked state.
        binding.checkBox.isSelected = isSelected
    }
}
