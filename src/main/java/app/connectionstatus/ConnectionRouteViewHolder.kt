/*
 * Binds one route option to its row. A null item shows empty text, and the selected row gets bold
 * text and a selected check box.
 */
package app.connectionstatus

import android.graphics.Typeface
import app.binding.ConnectionRouteSelectItemBinding
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import app.ui.spinner.SpinnerViewHolder

class ConnectionRouteViewHolder(
	val binding: ConnectionRouteSelectItemBinding
) : SpinnerViewHolder<UserConnectionPreference>(binding.root) {
	override fun setData(data: UserConnectionPreference?, isSelected: Boolean) {
		data?.also {
			binding.textView.setText(it.stringRes)
		} ?: binding.textView.setText("")
		
		// Both states are set on every bind because recycled rows keep the style of the item they
		// showed before.
		binding.textView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
		binding.checkBox.isSelected = isSelected
	}
}
