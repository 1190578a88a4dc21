/*
 * Shows the connection route choices in a spinner dialog that is five sixths of the screen wide
 * and wraps its content in height, capped at three quarters of the screen height. The cap is
 * checked once after construction and again each time data is set, because new rows change the
 * measured height.
 */
package app.connectionstatus

import android.content.Context
import android.view.ViewGroup.LayoutParams
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import app.ui.spinner.DataModel
import app.ui.spinner.SpinnerDialog

class ConnectionRouteDialog(
	context: Context,
) : SpinnerDialog<UserConnectionPreference, ConnectionRouteViewHolder>(context) {
	
	/**
	 * Assigned only in init; it must be set before any height check uses it.
	 */
	private val maxHeight: Int
	
	/**
	 * Integer division comes first: a 1080-pixel-wide screen gives 1080 / 6 = 180, and 180 * 5f =
	 * 900.
	 */
	override val width: Int
		get() = (context.resources.displayMetrics.widthPixels / 6 * 5f).toInt()

	override val height: Int
		get() = LayoutParams.WRAP_CONTENT
	
	override fun setData(dataModel: DataModel<UserConnectionPreference>): SpinnerDialog<UserConnectionPreference, ConnectionRouteViewHolder> {
		super.setData(dataModel)
		val connectionRouteAdapter = ConnectionRouteAdapter(dataModel)
		adapter = connectionRouteAdapter
		binding.recyclerView.adapter = adapter
		// Both specs of 0 mean UNSPECIFIED, so the root reports its full natural height with the
		// new rows.
		binding.root.measure(0, 0)
		if (binding.root.measuredHeight >= maxHeight) {
			setLayoutParams(width, maxHeight)
		}
		return this
	}
	
	init {
		setTitle(context.getString(R.string.com_talrotia_setting_connection_route))
		// For example, a 2000-pixel-tall screen gives a cap of 1500.
		maxHeight = (context.resources.displayMetrics.heightPixels * 0.75f).toInt()
		binding.root.measure(0, 0)
		if (binding.root.measuredHeight >= maxHeight) {
			setLayoutParams(width, maxHeight)
		}
	}
}
