/*
 * Shows a user's connection preference as a status chip. setStatus writes the preference's display
 * string into the inflated text view, then sets the root background to one of three drawables,
 * chosen from the preference and its route's backup flag.
 */
package app.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ConnectionStatusBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference

class ConnectionStatusView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
        ConnectionStatusBinding.inflate(LayoutInflater.from(context), this, true)

    fun setStatus(userConnectionPreference: UserConnectionPreference) {
        binding.statusText.text = userConnectionPreference.getDisplayString(context)

        // Auto is checked first. Any other preference gets the backup drawable only when its route
        // exists and isBackup is true, so a null route falls through to main.
        val backgroundRes = when (userConnectionPreference) {
            UserConnectionPreference.Auto -> {
                R.drawable.background_bs_connection_status_auto
            }

            else -> {
                if (userConnectionPreference.connectionRoute?.isBackup == true) {
                    R.drawable.background_bs_connection_status_backup
                } else {
                    R.drawable.background_bs_connection_status_main
                }
            }
        }

        binding.root.setBackgroundResource(backgroundRes)
    }
}
