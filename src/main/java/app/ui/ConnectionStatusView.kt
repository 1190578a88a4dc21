/*
 * Shows the user's connection preference as text on a background that marks it as automatic, a
 * backup route or the main route.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ConnectionRouteStatusBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference

class ConnectionStatusView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflates the layout and attaches it to this view at once, so the status views exist from
     * construction.
     */
    private val binding = ConnectionRouteStatusBinding.inflate(LayoutInflater.from(context), this, true)

    fun setStatus(userConnectionPreference: UserConnectionPreference) {
        binding.textView.text = userConnectionPreference.getDisplayString(context)
        binding.root.setBackgroundResource(
            when (userConnectionPreference) {
                UserConnectionPreference.Auto -> {
                    R.drawable.background_bs_connection_status_auto
                }
                else -> {
                    // A non-Auto preference with a null route, or with a route whose isBackup is
                    // false, gets the main background.
                    if (userConnectionPreference.connectionRoute?.isBackup == true) {
                        R.drawable.background_bs_connection_status_backup
                    } else {
                        R.drawable.background_bs_connection_status_main
                    }
                }
            }
        )
    }
}
