/*
 * Carries only a title and a message for a dialog action. Two instances are equal when both fields
 * match, and a null title equals only another null title.
 */
package sidebar.dialog

import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil

class BsSideBarContentDefaultDialogActionData(
    override val title: String?,
    override val message: String
) : BsSideBarContentUtil.BsSideBarContentActionData {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BsSideBarContentDefaultDialogActionData) return false

        if (title != other.title) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        // A null title contributes 0, so the hash reduces to message.hashCode() alone.
        var result = title?.hashCode() ?: 0
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "BsSideBarContentDefaultDialogActionData(title=$title, message=$message)"
    }
}
