/*
 * Test notification topic: its key, a display label and an optional title string resource.
 */
package notification.test

import androidx.annotation.StringRes

data class NotificationTopic(
    val topic: String,
    val displayName: String,
    @StringRes
    val titleRes: Int? = null
)
