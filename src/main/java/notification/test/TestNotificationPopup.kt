/*
 * Dialog that lists notification topics at five sixths of the screen width, with a height that
 * wraps its content up to three quarters of the screen height. It measures its root without
 * constraints at construction and again in setData after a NotificationTopicAdapter is attached,
 * and fixes the height at the cap whenever the content reaches it.
 */
package notification.test

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ui.spinner.DataModel
import app.ui.spinner.SpinnerDialog

class TestNotificationPopup(context: Context) : SpinnerDialog<NotificationTopic, NotificationTopicViewHolder>(context) {
    private val maxHeight: Int

    init {
        // Cap the dialog at three quarters of the screen height.
        maxHeight = (context.resources.displayMetrics.heightPixels * 0.75f).toInt()
        binding.root.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED,
        )
        // Example: a 2000 px tall screen gives maxHeight 1500, so a measured height of 1500 px or
        // more is set to exactly 1500.
        if (binding.root.measuredHeight >= maxHeight) {
            setLayoutParams(
                width,
                maxHeight,
            )
        }
    }

    override val width: Int get() {
        return (context.resources.displayMetrics.widthPixels / 6 * 5f).toInt()
    }

    override val height: Int get() {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun setData(dataModel: DataModel<NotificationTopic>): SpinnerDialog<NotificationTopic, NotificationTopicViewHolder> {
        super.setData(dataModel)
        adapter = NotificationTopicAdapter(dataModel)
        binding.recyclerView.adapter = adapter
        binding.root.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED,
        )
        if (binding.root.measuredHeight >= maxHeight) {
            setLayoutParams(
                width,
                maxHeight,
            )
        }
        return this
    }
}
