/*
 * Shows which connection route is active by switching one inflated layout's label and background
 * between a main and a backup pair of resources. Until setStatus is first called, the view shows
 * whatever the layout itself defines.
 */
package com.dorravio.android.talrotia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorravio.android.talrotia.R
import app.binding.ConnectionRouteStatusBinding

class BsConnectionStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
        ConnectionRouteStatusBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

    /**
     * True selects the main string and drawable, false the backup pair. Both text and background
     * are set on every call, so each call fully replaces the previous state.
     */
    fun setStatus(isMainRoute: Boolean) {
        if (isMainRoute) {
            binding.textView.setText(R.string.connection_route_main)
            binding.root.setBackgroundResource(R.drawable.background_bs_connection_status_main)
        } else {
            binding.textView.setText(R.string.connection_route_backup)
            binding.root.setBackgroundResource(R.drawable.background_bs_connection_status_backup)
        }
    }
}
