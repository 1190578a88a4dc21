/*
 * Shows connection route choices in a SpinnerDialog five sixths of the screen wide. Its height is
 * capped at three quarters of the screen whenever the list would reach that, both at construction
 * and after each setData.
 */
package app.ui.route

import android.content.Context
import android.view.ViewGroup
import app.ui.spinner.DataModel
import app.ui.spinner.SpinnerDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference

class ConnectionRouteDialog(context: Context) :
    SpinnerDialog<UserConnectionPreference, ConnectionRouteBinding>(context) {
    //width = 5/6 of screen width, height = wrap content
    override val width: Int
        get() = (context.resources.displayMetrics.widthPixels / 6 * 5f).toInt()

    override val height: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Kotlin runs initializers in declaration order, so this value is set before the init block
     * reads it; a 2400-pixel-tall screen gives 1800.
     */
    private val maxDialogHeight = (context.resources.displayMetrics.heightPixels * 0.75f).toInt()

    init {
        setTitle(context.getString(R.string.com_talrotia_setting_connection_route))
        //adjust the dialog size
        binding!!.root.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the content's full natural
        // height.
        if (binding!!.root.measuredHeight >= maxDialogHeight) {
            setLayoutParams(width, maxDialogHeight)
        }
    }

    override fun setData(dataModel: DataModel<UserConnectionPreference>): SpinnerDialog<UserConnectionPreference, ConnectionRouteBinding> {
        super.setData(dataModel)

        // New items change the content height, so the cap is checked again after the adapter is
        // set.
        adapter = MenuAdapter(dataModel)
        binding!!.itemList.adapter = adapter
        binding!!.root.measure(0, 0)
        if (binding!!.root.measuredHeight >= maxDialogHeight) {
            setLayoutParams(width, maxDialogHeight)
        }
        return this
    }
}
