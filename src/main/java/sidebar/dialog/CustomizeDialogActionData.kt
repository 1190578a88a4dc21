/*
 * Carries a dialog action's title, message, button text and optional link, compared by value
 * across all four properties. Only title and url may be null.
 */
package sidebar.dialog

import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil

class BsSideBarContentCustomizeDialogActionData(
    override val title: String?,
    override val message: String,
    val customizeButtonText: String,
    val url: String?
) : BsSideBarContentUtil.BsSideBarContentActionData {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only this exact class passes, so a both-button action holding the same values never
        // compares equal.
        if (other !is BsSideBarContentCustomizeDialogActionData) return false

        if (title != other.title) return false
        if (message != other.message) return false
        if (customizeButtonText != other.customizeButtonText) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + message.hashCode()
        result = 31 * result + customizeButtonText.hashCode()
        // A null url adds 0 after the final multiply by 31.
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BsSideBarContentCustomizeDialogActionData(title=$title, message=$message, customizeButtonText=$customizeButtonText" +
                ", url=$url)"
    }
}
