/*
 * Feeds NotificationTopic values to the shared selection list. The pre-selected row is the first
 * whose topic field equals the default key, or -1 if none matches. Each holder inflates its own
 * row.
 */
package app.notification

import android.view.ViewGroup
import app.select.ListModel
import app.select.SelectAdapter

class NotificationTopicAdapter(model: ListModel<NotificationTopic>) : SelectAdapter<NotificationTopic, NotificationTopicViewHolder>(model) {
    override fun getSelectedIndex(dataList: List<NotificationTopic>, defaultSelectedKey: String?): Int {
        return dataList.indexOfFirst { it.topic == defaultSelectedKey }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationTopicViewHolder {
        return NotificationTopicViewHolder(parent)
    }
}
