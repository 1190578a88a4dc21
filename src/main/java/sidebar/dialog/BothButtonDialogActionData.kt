/*
 * Carries the text and optional link for a dialog action and gives it value equality over all four
 * properties. title and url may be null, but message and the button text may not.
 */
package sidebar.dialog

import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil

class BsSideBarContentBothButtonDialogActionData(
    override val title: String?,
    override val message: String,
    val customizeButtonText: String,
    val url: String?
) : BsSideBarContentUtil.BsSideBarContentActionData {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The type check comes first, so an instance of the customize variant with identical
        // fields is still not equal.
        if (other !is BsSideBarContentBothButtonDialogActionData) return false

        if (title != other.title) return false
        if (message != other.message) return false
        if (customizeButtonText != other.customizeButtonText) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // A null title starts the hash at 0.
        var result = title?.hashCode() ?: 0
        result = 31 * result + message.hashCode()
        result = 31 * result + customizeButtonText.hashCode()
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BsSideBarContentBothButtonDialogActionData(title=$title, message=$message, customizeButtonText=$customizeButtonText" +
                ", url=$url)"
    }
}
