/*
 * Spinner adapter for ServerRegion items that finds the preselected row by region code and builds
 * rows from ServerRegionSelectItemBinding.
 */
package app.login2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorravio.android.talrotia.login.ServerRegion
import app.ui.spinner.DataModel
import app.ui.spinner.SpinnerAdapter
import app.binding.ServerRegionSelectItemBinding

internal class ServerRegionAdapter(model: DataModel<ServerRegion>) :
    SpinnerAdapter<ServerRegion, ServerRegionViewHolder>(model) {
    override fun getSelectedIndex(
        dataList: List<ServerRegion>,
        defaultSelectedKey: String?,
    ): Int {
        // This is a linear scan that returns the first region whose code equals the key, or -1
        // when none matches.
        dataList.forEachIndexed { index, region ->
            if (region.code == defaultSelectedKey) {
                return index
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerRegionViewHolder {
        val binding = ServerRegionSelectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ServerRegionViewHolder(binding);
    }
}
