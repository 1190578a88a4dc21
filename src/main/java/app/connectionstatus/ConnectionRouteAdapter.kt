/*
 * Adapts a list of UserConnectionPreference items to the spinner list, inflating one
 * ConnectionRouteSelectItemBinding row per view holder and finding the starting selection by
 * matching each item's key.
 */
package app.connectionstatus

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ConnectionRouteSelectItemBinding
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import app.ui.spinner.DataModel
import app.ui.spinner.SpinnerAdapter

class ConnectionRouteAdapter(
	model: DataModel<UserConnectionPreference>,
) : SpinnerAdapter<UserConnectionPreference, ConnectionRouteViewHolder>(model) {
	override fun getSelectedIndex(
		dataList: List<UserConnectionPreference>,
		defaultSelectedKey: String?
	): Int {
		// Returns -1 when no item's key equals defaultSelectedKey, as for an empty list.
		return dataList.indexOfFirst {
			it.key == defaultSelectedKey
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionRouteViewHolder {
		// attachToRoot is false because the list attaches the row itself once the holder is
		// returned.
		val binding = ConnectionRouteSelectItemBinding
			.inflate(
				LayoutInflater.from(parent.context),
				parent,
				false
			)
		
		return ConnectionRouteViewHolder(binding)
	}
}
