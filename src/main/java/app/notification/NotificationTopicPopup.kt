/*
 * Shows the topic picker as a popup five sixths of the screen wide with wrapped height. setData
 * passes the model to the base popup, then attaches a new NotificationTopicAdapter to its list.
 * maxHeight comes before the capping init block in source order, so it is already computed when
 * that block measures the content without limits.
 */
package app.notification

import android.content.Context
import android.view.ViewGroup
import app.select.ListModel
import app.select.SelectPopup

class NotificationTopicPopup(context: Context) : SelectPopup<NotificationTopic, NotificationTopicViewHolder>(context) {
    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getWidth(): Int {
        return (context.resources.displayMetrics.widthPixels / 6 * 5f).toInt()
    }

    override fun setData(dataModel: ListModel<NotificationTopic>): SelectPopup<NotificationTopic, NotificationTopicViewHolder> {
        super.setData(dataModel)
        adapter = NotificationTopicAdapter(dataModel)
        binding.recyclerView.adapter = adapter
        return this
    }

    private val maxHeight = (context.resources.displayMetrics.heightPixels * 0.75f).toInt()

    // Cap the popup height at three quarters of the screen
    init {
        binding.root.measure(0, 0)
        if (binding.root.measuredHeight >= maxHeight) {
            setLayoutParams(width, maxHeight)
        }
    }
}
