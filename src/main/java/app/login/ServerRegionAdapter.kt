/*
 * Adapts a ListModel of ServerRegion values for the shared selection list: the pre-selected row is
 * the first region whose code equals the default key, and each view holder inflates its own
 * ServerRegionItemBinding row.
 */
package app.login

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ServerRegionItemBinding
import app.select.ListModel
import app.select.SelectAdapter
import com.dorravio.android.talrotia.login.ServerRegion

class ServerRegionAdapter(model: ListModel<ServerRegion>) : SelectAdapter<ServerRegion, ServerRegionViewHolder>(model) {
    override fun getSelectedIndex(dataList: List<ServerRegion>, defaultSelectedKey: String?): Int {
        // indexOfFirst returns -1 when no region's code equals the key.
        return dataList.indexOfFirst { it.code == defaultSelectedKey }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerRegionViewHolder {
        val binding = ServerRegionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ServerRegionViewHolder(binding)
    }
}
