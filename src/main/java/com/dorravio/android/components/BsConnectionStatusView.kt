/*
 * Shows which connection route is active: the view inflates its own layout, and setStatus swaps
 * the route label and background between a main pair and a backup pair.
 */
package com.dorravio.android.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorravio.android.talrotia.R
import databinding.ViewBsConnectionStatusBinding

class BsConnectionStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewBsConnectionStatusBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Each branch sets both the text and the background, so a later call fully replaces the
     * previous state; true picks the main pair and false the backup pair.
     */
    fun setStatus(isMainRoute: Boolean) {
        if (isMainRoute) {
            binding.routeText.setText(R.string.connection_route_main)
            binding.root.setBackgroundResource(R.drawable.background_bs_connection_status_main)
        } else {
            binding.routeText.setText(R.string.connection_route_backup)
            binding.root.setBackgroundResource(R.drawable.background_bs_connection_status_backup)
        }
    }
}
