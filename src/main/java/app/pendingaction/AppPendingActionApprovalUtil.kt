/*
 * Fetches a user's pending device actions from the server and asks the user to approve or decline
 * each one in turn, one dialog at a time. displayAppPendingActionApprovalPrompt first resolves the
 * server domain and address, then requests the action list. On success it shows the first action,
 * and each yes or no answer is sent to the server. Only after the user confirms the result dialog
 * does the next action appear. The singleton's two dialog fields are the only shared state, and
 * each show or dismiss call replaces or clears them, so at most one approval dialog and one
 * loading dialog are referenced at once.
 */
package app.pendingaction

import android.content.Context
import json.MoshiHolder
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.request.bs_action.model.BsActionApprovalResponse
import com.dorravio.android.request.bs_action.model.BsActionRetrievalResponse
import com.dorravio.android.request.bs_action.model.BsPendingAction
import com.talrotia.library.external.utils.SettingLibHelper
import com.android.volley.Response
import com.squareup.moshi.adapter
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import device.isDeviceRooted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.dialog.BaseMessageDialog
import ui.dialog.LoadingDialog
import app.serverconfig.ServerConfig

object AppPendingActionApprovalUtil {

    /**
     * Holds the approval dialog currently on screen so that a new prompt, or the next action in
     * the chain, can close it first.
     */
    private var approvalDialog: BaseMessageDialog? = null
    /**
     * Holds the loading dialog shown during network calls. It is set only by showLoadingDialog and
     * cleared by dismissLoadingDialog.
     */
    private var loadingDialog: LoadingDialog? = null

    @JvmStatic
    fun displayAppPendingActionApprovalPrompt(context: Context, selectedUserData: SharedPreferencesHelper.UserData) {
        // Closes any approval dialog left from an earlier prompt before a new retrieval begins.
        dismissAppPendingActionApprovalPrompt()

        // The work runs on a fresh IO scope, so it is not tied to the caller's lifecycle. Every
        // dialog step inside it switches back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            requestAppPendingActionRetrieval(
                context = context,
                clientAccountCode = selectedUserData.userDisplayName,
                serviceUserId = selectedUserData.userId,
                onPendingActionListRetrieved = { domain, actionList ->
                    withContext(Dispatchers.Main) {
                        showFirstPendingAction(
                            context = context,
                            domain = domain,
                            selectedUserData = selectedUserData,
                            actionList = actionList,
                        )
                    }
                },
                onFailed = { exception ->
                    val message = if (exception is PendingActionException) {
                        exception.message
                    } else {
                        context.getString(R.string.com_talrotia_net_error)
                    }
                    withContext(Dispatchers.Main) {
                        BaseMessageDialog.factory.showSingleButtonMessageDialog(context) {
                            setTitle(R.string.login_error_title)
                            setWidthPercent(0.7f)
                            setMessage(message)
                            setButton(R.string.confirm)
                        }
                    }
                }
            )
        }
    }

    fun dismissAppPendingActionApprovalPrompt() {
        // Any exception thrown by dismiss is swallowed here, so callers can invoke this whenever
        // they like.
        runCatching {
            approvalDialog?.dismiss()
            approvalDialog = null
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    // Finds out the pending actions
    private suspend fun requestAppPendingActionRetrieval(
        context: Context,
        clientAccountCode: String,
        serviceUserId: String,
        onPendingActionListRetrieved: suspend (domain: String, actionList: List<BsPendingAction>) -> Unit,
        onFailed: suspend (Exception) -> Unit,
    ) = coroutineScope {
        // The loading dialog is UI, so it is shown on Main before the server list lookup begins.
        withContext(Dispatchers.Main) {
            showLoadingDialog(context)
        }

        ServerConfig.requestBsMobileServerListLight(
            context = context,
            clientAccountCode = clientAccountCode,
            onServerServerListReceived = { serverList ->
                if (
                    serverList != null
                    && !serverList.domain.isNullOrEmpty()
                    && !serverList.ip.isNullOrEmpty()
                ) {
                    TradeAPIKT.ClientDevicePendingAction.clientDevicePendingActionRetrieval(
                        callback = Response.Listener { response ->
                            CoroutineScope(Dispatchers.IO).launch {
                                withContext(Dispatchers.Main) {
                                    dismissLoadingDialog()
                                }

                                // A null or empty body never reaches the JSON parser. It fails at
                                // once with an internal exception, so the user sees the generic
                                // network error.
                                if (response.isNullOrEmpty()) {
                                    onFailed(Exception("No actions"))
                                } else {
                                    val moshi = MoshiHolder.moshi

                                    // A parse failure becomes null rather than an exception. That
                                    // null then falls through to the empty-list path below.
                                    val actionRetrievalResponse = runCatching {
                                        moshi
                                            .adapter<BsActionRetrievalResponse>()
                                            .fromJson(response)
                                    }.getOrNull()

                                    // A null response and a response without a list are both
                                    // treated as an empty list.
                                    val actionList = actionRetrievalResponse?.actionList ?: emptyList()

                                    if (actionList.isEmpty()) {
                                        // When there is nothing to approve, the server's
                                        // displayMessage, if present, is shown to the user through
                                        // PendingActionException.
                                        val displayMessage = actionRetrievalResponse?.displayMessage

                                        if (displayMessage.isNullOrEmpty()) {
                                            onFailed(Exception("No Display message"))
                                        } else {
                                            onFailed(PendingActionException(message = displayMessage))
                                        }
                                    } else {
                                        // The domain is passed on because each approval request
                                        // must later go to the same server.
                                        onPendingActionListRetrieved(serverList.domain, actionList)
                                    }
                                }
                            }
                        },
                        errorListener = Response.ErrorListener { error ->
                            CoroutineScope(Dispatchers.IO).launch {
                                withContext(Dispatchers.Main) {
                                    dismissLoadingDialog()
                                }
                                onFailed(Exception(error.localizedMessage))
                            }
                        },
                        domain = serverList.domain,
                        clientAccountCode = clientAccountCode,
                        serviceUserId = serviceUserId,
                        ip = serverList.ip,
                        appVersion = DeviceInfo.getAppVersion(),
                        deviceRooted = isDeviceRooted(),
                        language = if (SettingLibHelper.checkLan(1)) "gb" else "big5",
                        tag = LoginUtil.getTradeAPIVersion()
                    )

                } else {
                    // When the server list is missing or incomplete, only the loading dialog is
                    // closed. Neither onFailed nor onPendingActionListRetrieved runs, so the user
                    // sees no message.
                    dismissLoadingDialog()
                }
            }
        )
    }

    // Show the approval dialog
    private fun showFirstPendingAction(
        context: Context,
        domain: String,
        selectedUserData: SharedPreferencesHelper.UserData,
        actionList: List<BsPendingAction>,
    ) {
        // The chain always starts at index 0. Later indexes are reached only through
        // showNextPendingAction.
        showPendingAction(
            context = context,
            domain = domain,
            selectedUserData = selectedUserData,
            pendingActionList = actionList,
            index = 0,
        )
    }

    private fun showLoadingDialog(context: Context) {
        // Dismissing first means the field never loses track of a dialog that is still on screen.
        dismissLoadingDialog()
        val loadingDialog = LoadingDialog.factory.build(context) {
            setMessage(R.string.loading)
        }
        loadingDialog.show()
        this.loadingDialog = loadingDialog
    }

    private fun showPendingAction(
        context: Context,
        domain: String,
        selectedUserData: SharedPreferencesHelper.UserData,
        pendingActionList: List<BsPendingAction>,
        index: Int,
    ) {
        // An index past the end returns before anything is dismissed or shown, and this is how the
        // chain ends. With three actions, indexes 0, 1 and 2 are shown. After the third answer,
        // index 3 yields null and nothing more appears.
        val pendingAction = pendingActionList.getOrNull(index) ?: return
        // Clears the previous action's dialog so only one approval dialog is tracked at a time.
        dismissAppPendingActionApprovalPrompt()
        val approvalDialog = BaseMessageDialog.factory.createTwinButtonMessageDialog(
            context = context
        ) {
            setTitle(R.string.login_error_title)
            setWidthPercent(0.7f)
            setMessage(pendingAction.actionMessage)
            // Both buttons follow the same path and differ only in isApproved. Either way, the
            // next action is offered once the result dialog is confirmed.
            setButtonLeft(com.qualevik.fidosdklib.R.string.no) { _ ->
                handleApprovalAction(
                    context = context,
                    domain = domain,
                    selectedUserData = selectedUserData,
                    pendingAction = pendingAction,
                    isApproved = false,
                ) {
                    // This runs only when the user taps confirm on the result dialog from
                    // handleApprovalAction, so each action waits for the previous answer to be
                    // acknowledged.
                    showNextPendingAction(
                        context = context,
                        domain = domain,
                        selectedUserData = selectedUserData,
                        pendingActionList = pendingActionList,
                        index = index,
                    )
                }
            }

            setButtonRight(com.qualevik.fidosdklib.R.string.yes) { _ ->
                handleApprovalAction(
                    context = context,
                    domain = domain,
                    selectedUserData = selectedUserData,
                    pendingAction = pendingAction,
                    isApproved = true,
                ) {
                    showNextPendingAction(
                        context = context,
                        domain = domain,
                        selectedUserData = selectedUserData,
                        pendingActionList = pendingActionList,
                        index = index,
                    )
                }
            }
        }
        approvalDialog.show()
        // The dialog is stored after show so that dismissAppPendingActionApprovalPrompt can close
        // it later.
        this.approvalDialog = approvalDialog

    }

    private fun showNextPendingAction(
        context: Context,
        domain: String,
        selectedUserData: SharedPreferencesHelper.UserData,
        pendingActionList: List<BsPendingAction>,
        index: Int,
    ) {
        showPendingAction(
            context = context,
            domain = domain,
            selectedUserData = selectedUserData,
            pendingActionList = pendingActionList,
            index = index + 1,
        )
    }

    /**
     * Sends one approve or decline decision and shows the outcome. The callback is tied to the
     * confirm button of whichever result dialog appears, success or error, so the chain moves
     * forward in both cases.
     */
    private fun handleApprovalAction(
        context: Context,
        domain: String,
        selectedUserData: SharedPreferencesHelper.UserData,
        pendingAction: BsPendingAction,
        isApproved: Boolean,
        callback: () -> Unit,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                showLoadingDialog(context)
            }
            TradeAPIKT.ClientDevicePendingAction.clientDevicePendingActionApproval(
                callback = Response.Listener { response ->
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            dismissLoadingDialog()
                        }

                        val approvalResponse = runCatching {
                            MoshiHolder.moshi
                                .adapter<BsActionApprovalResponse>()
                                .fromJson(response)
                        }.getOrNull()

                        // The fallback applies when parsing fails, when the body has no
                        // displayMessage, or when the message is empty. In all three cases the
                        // generic network error string is shown.
                        val displayMessage = approvalResponse
                            ?.displayMessage
                            ?.takeIf { it.isNotEmpty() }
                            ?: context.getString(R.string.com_talrotia_net_error)

                        // The result dialog is shown whatever the server decided. The approval
                        // outcome reaches the user only through displayMessage.
                        withContext(Dispatchers.Main) {
                            BaseMessageDialog.factory.showSingleButtonMessageDialog(context) {
                                setTitle(R.string.login_error_title)
                                setWidthPercent(0.7f)
                                setMessage(displayMessage)
                                setButton(R.string.confirm) { _ ->
                                    callback()
                                }
                            }
                        }
                    }
                },
                errorListener = Response.ErrorListener { error ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // Here the dismiss and the error dialog share one Main block. Even after a
                        // failed request, confirming the dialog moves on to the next action rather
                        // than retrying this one.
                        withContext(Dispatchers.Main) {
                            dismissLoadingDialog()
                            BaseMessageDialog.factory.showSingleButtonMessageDialog(context) {
                                setTitle(R.string.login_error_title)
                                setWidthPercent(0.7f)
                                setMessage(R.string.com_talrotia_net_error)
                                setButton(R.string.confirm) { _ ->
                                    callback()
                                }
                            }
                        }
                    }

                },
                domain = domain,
                clientAccountCode = selectedUserData.userDisplayName,
                serviceUserId = selectedUserData.userId,
                actionType = pendingAction.actionType,
                actionId = pendingAction.actionId,
                isApproved = isApproved,
                language = if (SettingLibHelper.checkLan(1)) "gb" else "big5",
                tag = LoginUtil.getTradeAPIVersion(),
            )
        }
    }

    /**
     * Overriding message as a non-null String lets the onFailed branch use exception.message
     * directly as the dialog text.
     */
    private class PendingActionException(override val message: String) : Exception(message)
}
