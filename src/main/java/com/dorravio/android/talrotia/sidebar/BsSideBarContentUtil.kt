/*
 * Turns server sidebar display items into button data for the current login state. Each kept item
 * is mapped, in input order, to a button holding its image, expand flag and an action object
 * chosen by its action and, for dialogs, its dialog type. The whole list then goes to a suspend
 * callback inside a coroutine scope.
 */
package com.dorravio.android.talrotia.sidebar

import android.content.Context
import sidebar.dialog.BsSideBarContentBothButtonDialogActionData as BothButtonDialogActionData
import sidebar.dialog.BsSideBarContentCustomizeDialogActionData as CustomizeDialogActionData
import sidebar.dialog.BsSideBarContentDefaultDialogActionData as DefaultDialogActionData
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayAction
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayDialogType
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayItem
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayStatus
import kotlinx.coroutines.coroutineScope
import app.core.AppFacade

object BsSideBarContentUtil {
    suspend fun generateContent(context: Context, displayItems: List<BsSideBarDisplayItem>, callback: suspend (List<BsSideBarContentButtonData>) -> Unit) = coroutineScope {
        val resultList: MutableList<BsSideBarContentButtonData> = mutableListOf()
        // Keep only items shown for the current login state (Default, or AfterLogin / BeforeLogin)
        displayItems.filterNot {
            // The login state is read anew for each item. With login on, an item marked
            // BeforeLogin is dropped, while Default and AfterLogin items stay.
            if (AppFacade.isLoginOn()) {
                it.displayStatus != BsSideBarDisplayStatus.Default && it.displayStatus != BsSideBarDisplayStatus.AfterLogin
            } else {
                it.displayStatus != BsSideBarDisplayStatus.Default && it.displayStatus != BsSideBarDisplayStatus.BeforeLogin
            }
        }.forEach {
            // Image and expand flag are copied as they are, and the action object is picked by the
            // nested when below.
            resultList.add(BsSideBarContentButtonData(it.img, it.needExpand, when (it.action) {
                BsSideBarDisplayAction.InLanding -> {
                    BsSideBarContentInLandingActionData(it.actionDetail)
                }
                BsSideBarDisplayAction.ExLanding -> {
                    BsSideBarContentExLandingActionData(it.actionDetail)
                }
                // The dialog kinds all take the header text as title and actionDetail as message,
                // and the last two also carry the custom button text and URL.
                BsSideBarDisplayAction.Dialog -> {
                    when (it.dialogType) {
                        BsSideBarDisplayDialogType.DEFAULT -> {
                            DefaultDialogActionData(it.dialogHeaderText, it.actionDetail)
                        }
                        BsSideBarDisplayDialogType.BOTH_BUTTON -> {
                            BothButtonDialogActionData(it.dialogHeaderText, it.actionDetail, it.dialogCustomButtonText, it.dialogCustomButtonUrl)
                        }
                        BsSideBarDisplayDialogType.CUSTOMIZE -> {
                            CustomizeDialogActionData(it.dialogHeaderText, it.actionDetail, it.dialogCustomButtonText, it.dialogCustomButtonUrl)
                        }
                    }
                }
                else -> null
            }))
        }
        // The callback runs once with the complete list, even when the list is empty, and
        // generateContent returns only after it finishes.
        callback(resultList)
    }

    /**
     * actionData is null for any action other than the three handled above.
     */
    data class BsSideBarContentButtonData(val imageUrl: String?, val needExpand: Boolean, val actionData: ActionData?)
    /**
     * Marker type shared by landing and dialog actions, so one field can hold either.
     */
    interface ActionData

    /** Action data of the dialog kinds: a title (may be null) and a message. */
    interface BsSideBarContentActionData : ActionData {
        val title: String?
        val message: String
    }
    /**
     * url is the item's actionDetail.
     */
    data class BsSideBarContentExLandingActionData(val url: String): ActionData
    data class BsSideBarContentInLandingActionData(val url: String): ActionData
}
