/*
 * Spinner adapter for notification topics that preselects the row whose topic string equals the
 * key and builds each row through NotificationTopicViewHolder.
 */
package notification.test

import android.view.ViewGroup
import app.ui.spinner.DataModel
import app.ui.spinner.SpinnerAdapter

class NotificationTopicAdapter(model: DataModel<NotificationTopic>) :
    SpinnerAdapter<NotificationTopic, NotificationTopicViewHolder>(model) {
    override fun getSelectedIndex(dataList: List<NotificationTopic>, defaultSelectedKey: String?): Int {
        // Returns the first match, or -1 when no topic equals the key.
        dataList.forEachIndexed { index, item ->
            if (item.topic == defaultSelectedKey) {
                return index
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationTopicViewHolder {
        return NotificationTopicViewHolder(parent)
    }
}
