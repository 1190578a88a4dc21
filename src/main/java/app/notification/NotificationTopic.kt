/*
 * Holds a topic key, a fallback label and an optional localized title.
 */
package app.notification

import androidx.annotation.StringRes

data class NotificationTopic(val topic: String, val displayName: String, @StringRes val titleRes: Int? = null) {
}
