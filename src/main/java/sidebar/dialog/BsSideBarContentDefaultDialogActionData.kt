/*
 * Action data for the default sidebar dialog, carrying only an optional title and a message.
 */
package sidebar.dialog

import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil.BsSideBarContentActionData

data class BsSideBarContentDefaultDialogActionData(
    override val title: String?,
    override val message: String,
) : BsSideBarContentActionData
