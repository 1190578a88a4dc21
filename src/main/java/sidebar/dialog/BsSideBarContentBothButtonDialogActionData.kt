/*
 * Action data for a sidebar dialog with both buttons: optional title, required message, custom
 * button text and optional url.
 */
package sidebar.dialog

import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil.BsSideBarContentActionData

data class BsSideBarContentBothButtonDialogActionData(
    override val title: String?,
    override val message: String,
    val customizeButtonText: String,
    val url: String?,
) : BsSideBarContentActionData
