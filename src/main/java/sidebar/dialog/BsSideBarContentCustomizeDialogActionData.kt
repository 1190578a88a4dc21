/*
 * Action data for a sidebar dialog with a custom button: optional title, required message, button
 * text and optional url.
 */
package sidebar.dialog

import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil.BsSideBarContentActionData

data class BsSideBarContentCustomizeDialogActionData(
    override val title: String?,
    override val message: String,
    val customizeButtonText: String,
    val url: String?,
) : BsSideBarContentActionData
