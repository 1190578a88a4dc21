/*
 * Inflates a two-text row for a NotificationTopic and refills it on every bind. The title uses the
 * localized resource over the display name, the content shows the raw topic key, and both texts
 * become empty for null data.
 */
package app.notification

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.select.SelectViewHolder
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.R.id as ViewIds

class NotificationTopicViewHolder(parent: ViewGroup) :
    SelectViewHolder<NotificationTopic>(
        LayoutInflater.from(parent.context).inflate(
            R.layout.layout_test_notification_spinner_popup_item,
            parent,
            false
        )
    ) {
    override fun setData(data: NotificationTopic?, isSelected: Boolean) {
        // Prefer the localized title resource, fall back to the display name
        itemView.findViewById<TextView>(ViewIds.tv_title).text = data?.titleRes?.let {
            // When titleRes is set, displayName is never read.
            itemView.context.getString(it)
        } ?: data?.displayName ?: ""
        itemView.findViewById<TextView>(ViewIds.tv_content).text = data?.topic ?: ""
    }
}
