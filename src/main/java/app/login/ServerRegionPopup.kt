/*
 * Shows a titled popup for choosing a server region, five sixths of the screen wide with wrapped
 * height. setData hands the model to the base popup and then installs a new ServerRegionAdapter on
 * its RecyclerView, so the list fills only after that call. The second init block measures the
 * content once and caps the height.
 */
package app.login

import android.content.Context
import android.view.ViewGroup
import app.select.ListModel
import app.select.SelectPopup
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.ServerRegion

class ServerRegionPopup(context: Context) : SelectPopup<ServerRegion, ServerRegionViewHolder>(context) {

    init {
        setTitle(context.getString(R.string.server_region_select))
    }

    /**
     * Declared before the second init block, so it is already set when that block reads it,
     * because Kotlin runs initializers in source order. A 2400-pixel-high screen gives 1800.
     */
    private val maxHeight = (context.resources.displayMetrics.heightPixels * 0.75f).toInt()

    override fun getHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * The integer division runs before the float multiply: 1080 / 6 = 180, times 5 gives 900, and
     * 1081 also gives 900.
     */
    override fun getWidth() = (context.resources.displayMetrics.widthPixels / 6 * 5f).toInt()

    override fun setData(dataModel: ListModel<ServerRegion>): SelectPopup<ServerRegion, ServerRegionViewHolder> {
        super.setData(dataModel)
        // Each call replaces the adapter, so the previous model is no longer shown.
        adapter = ServerRegionAdapter(dataModel)
        binding.recyclerView.adapter = adapter
        return this
    }

    // Cap the popup height at three quarters of the screen
    init {
        // A spec of 0 is UNSPECIFIED, so the measured height is the content's natural height with
        // no limit.
        binding.root.measure(0, 0)
        if (binding.root.measuredHeight >= maxHeight) {
            setLayoutParams(width, maxHeight)
        }
    }
}
