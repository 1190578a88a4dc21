/*
 * Binds one topic row from a layout inflated into the parent, filling a title and a content text
 * view.
 */
package notification.test

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dorravio.android.talrotia.R
import app.ui.spinner.SpinnerViewHolder

class NotificationTopicViewHolder(parent: ViewGroup) : SpinnerViewHolder<NotificationTopic>(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.layout_test_notification_spinner_popup_item, parent, false)
) {
    override fun setData(item: NotificationTopic?, isSelected: Boolean) {
        // The title uses the titleRes string if set, else displayName, else an empty string when
        // item is null; the content line shows the raw topic key.
        itemView.findViewById<TextView>(R.id.tv_title).text =
            item?.titleRes?.let { itemView.context.getString(it) }
                ?: item?.displayName ?: ""
        itemView.findViewById<TextView>(R.id.tv_content).text = item?.topic ?: ""
    }
}
