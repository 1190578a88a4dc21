/*
 * Runs a yes/no approval flow for actions that a server holds pending for one chosen user.
 * displayAppPendingActionApprovalPrompt first fetches the user's server record, then asks that
 * server for the pending list, and hands the list to showPendingActions. Each action is prompted
 * in turn by index. An answer is sent as an approval request, its outcome is shown in a dialog,
 * and confirming that dialog prompts the action at the next index until the list runs out. The
 * object shares two fields, the current approval dialog and the current loading dialog, and each
 * is replaced whenever a new one is shown.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package app.pendingaction.approval

import android.content.Context
import app.serverconfig.ServerConfig
import app.serverconfig.ServerConfig.BsMobileServerListLightData
import ui.dialog.LoadingDialog
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT
import com.dorravio.android.talrotia.util.DeviceInfo2
import com.dorravio.android.request.bs_action.model.BsActionApprovalResponse
import com.dorravio.android.request.bs_action.model.BsActionRetrievalResponse
import com.dorravio.android.request.bs_action.model.BsPendingAction
import com.talrotia.library.android.util.RootCheckUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.android.volley.Response
import com.android.volley.VolleyError
import com.squareup.moshi.adapter
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper.UserData
import json.MoshiHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppPendingActionApprovalUtil {
    /**
     * Marks a failure whose message came from the server's displayMessage, so the retrieval
     * failure handler shows its text as it is instead of the generic network error.
     */
    private class ApprovalException(override val message: String): Exception(message)

    /**
     * Holds at most one approval prompt; every new prompt dismisses the previous one first,
     * through dismissAppPendingActionApprovalPrompt.
     */
    private var approvalDialog: BaseMessageDialog? = null
    private var currentLoadingDialog: LoadingDialog? = null

    fun dismissAppPendingActionApprovalPrompt() {
        // Any throwable from dismiss is swallowed; in that case the assignment below is skipped
        // and the field keeps its dialog.
        try {
            approvalDialog?.dismiss()
            approvalDialog = null
        } catch (callbackError: Throwable) { }
    }

    @JvmStatic
    fun displayAppPendingActionApprovalPrompt(
        context: Context,
        selectedUserData: UserData
    ) {
        // Closes a prompt left open by an earlier run before a new retrieval starts.
        dismissAppPendingActionApprovalPrompt()
        // A fresh scope is created on each call and is not kept, so nothing in this object can
        // cancel the retrieval once launched.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            requestAndShowPendingActions(
                context = context,
                userDisplayName = selectedUserData.userDisplayName,
                userId = selectedUserData.userId,
                onActionsRetrieved = { serverDomain, list ->
                    withContext(Dispatchers.Main) {
                        // The callback runs on Main because showPendingActions builds and shows
                        // dialogs.
                        showPendingActions(
                            context = context,
                            serverDomain = serverDomain,
                            currentUser = selectedUserData,
                            list = list,
                        )
                    }
                },
                onRetrievalFailed = {
                    val errorMessage = if(it is ApprovalException)
                        it.message
                    else context.getString(R.string.com_talrotia_net_error)
                    withContext(Dispatchers.Main){
                        // This error dialog passes no follow-up action, so a failed retrieval ends
                        // the flow after the user confirms.
                        BaseMessageDialog.showSingleButtonMessageDialog(context){
                            setTitle(R.string.login_error_title)
                            setWidthPercent(0.7f)
                            setMessage(errorMessage)
                            setButton(R.string.confirm)
                        }
                    }
                }
            )
        }
    }

    fun showPendingActions(
        context: Context,
        serverDomain: String,
        currentUser: UserData,
        list: List<BsPendingAction>,
    ) = showPendingActionAt(context, serverDomain, currentUser, list, 0)


    // Prompts for the action at [pos]; once the answer is sent, the following action is prompted.
    private fun showPendingActionAt(
        context: Context,
        serverDomain: String,
        currentUser: UserData,
        list: List<BsPendingAction>,
        pos: Int,
    ){
        // Past the end of the list getOrNull yields null and the chain stops; with two actions,
        // answering pos 1 leads to pos 2, which is null, so the prompt is dismissed and nothing
        // more is shown.
        val action = list.getOrNull(pos) ?: return dismissAppPendingActionApprovalPrompt()
        dismissAppPendingActionApprovalPrompt()
        // The callback receives the user's yes or no; the next prompt is not opened here but only
        // after the result dialog is confirmed.
        val dialog  = createApprovalDialog(context, action.actionMessage) {
            onApprovalResult(
                context = context,
                serverDomain = serverDomain,
                currentUser = currentUser,
                currentAction = action,
                list = list,
                pos = pos,
                isApproved = it,
            )
        }
        dialog.show()
        // Stored after show so the next dismissAppPendingActionApprovalPrompt call closes this
        // dialog.
        this.approvalDialog = dialog
    }

    private fun createApprovalDialog(
        context: Context,
        message: String,
        callback: (Boolean)-> Unit,
    ) = BaseMessageDialog.createTwinButtonMessageDialog(context){
        configureApprovalDialog(message, callback, this)
    }

    private fun configureApprovalDialog(
        message: String,
        callback: (Boolean) -> Unit,
        builder: TwinButtonMessageDialog.Builder
    ) {
        builder.setTitle(R.string.login_error_title)
        builder.setWidthPercent(0.7f)
        builder.setMessage(message)
        // Left button answers false (no), right button answers true (yes); both go to the same
        // callback.
        builder.setButtonLeft(com.qualevik.fidosdklib.R.string.no){ callback(false) }
        builder.setButtonRight(com.qualevik.fidosdklib.R.string.yes){ callback(true) }
    }

    /**
     * Sends the answer, and the completion callback advances the chain by one index through
     * showNextPendingAction.
     */
    private fun onApprovalResult(
        context: Context,
        serverDomain: String,
        currentUser: UserData,
        currentAction: BsPendingAction,
        list: List<BsPendingAction>,
        pos: Int,
        isApproved: Boolean,
    ) = requestApprovalConfirmation(
        context = context,
        serverDomain = serverDomain,
        userData = currentUser,
        action = currentAction,
        isApproved = isApproved,
        onComplete = {
            showNextPendingAction(
                context = context,
                serverDomain = serverDomain,
                currentUser = currentUser,
                list = list,
                pos = pos,
            )
        }
    )

    private fun showNextPendingAction(
        context: Context,
        serverDomain: String,
        currentUser: UserData,
        list: List<BsPendingAction>,
        pos: Int,
    ) = showPendingActionAt(context, serverDomain, currentUser, list, pos + 1)

    private fun requestApprovalConfirmation(
        context: Context,
        serverDomain: String,
        userData: UserData,
        action: BsPendingAction,
        isApproved: Boolean,
        onComplete: () -> Unit,
    ) {
        // The loading dialog is shown on Main before the request is issued; showApprovalResult or
        // showApprovalError closes it.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            withContext(Dispatchers.Main){
                showLoadingDialog(context)
            }
            val listener = Response.Listener<String> { response: String ->
                showApprovalResult(context, onComplete, response)
            }
            val errorListener = Response.ErrorListener { error: VolleyError ->
                showApprovalError(context, onComplete, error)
            }
            // The string argument after isApproved is "gb" when SettingLibHelper.checkLan(1) is
            // true, otherwise "big5"; the retrieval request chooses it the same way.
            TradeAPIKT.ClientDevicePendingAction.clientDevicePendingActionApproval(
                listener,
                errorListener,
                serverDomain,
                userData.userDisplayName,
                userData.userId,
                action.actionType,
                action.actionId,
                isApproved,
                if (SettingLibHelper.checkLan(1)) "gb" else "big5",
                LoginUtil.getTradeAPIVersion(),
            )
        }
    }

    /**
     * A result dialog is shown whether the server accepted the answer or not, and onComplete runs
     * only when its confirm button is pressed, so the next prompt waits for the user.
     */
    private fun showApprovalResult(
        context: Context,
        onComplete: () -> Unit,
        response: String
    ) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            withContext(Dispatchers.Main){
                dismissLoadingDialog()
            }
            // A parse failure gives null instead of an exception, which leads to the generic error
            // message below.
            val resObj: BsActionApprovalResponse? = try {
                val adapter = MoshiHolder.moshi.adapter<BsActionApprovalResponse>()
                adapter.fromJson(response)
            } catch (err: Throwable) {
                null
            }
            // let is called on a nullable value, so it may be null here; an unparsed response or a
            // missing or empty displayMessage all show the generic network error string.
            val chooseMessage = resObj?.displayMessage.let {
                if (it.isNullOrEmpty()) context.getString(R.string.com_talrotia_net_error)
                else it
            }
            withContext(Dispatchers.Main){
                BaseMessageDialog.showSingleButtonMessageDialog(context){
                    setTitle(R.string.login_error_title)
                    setWidthPercent(0.7f)
                    setMessage(chooseMessage)
                    setButton(R.string.confirm){
                        onComplete()
                    }
                }
            }
        }

    }

    /**
     * A network failure also calls onComplete on confirm, so the chain moves on to the next action
     * and the failed answer is not sent again.
     */
    private fun showApprovalError(
        context: Context,
        onComplete: () -> Unit,
        error: VolleyError
    ) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            withContext(Dispatchers.Main){
                dismissLoadingDialog()
                BaseMessageDialog.showSingleButtonMessageDialog(context){
                    setTitle(R.string.login_error_title)
                    setWidthPercent(0.7f)
                    setMessage(R.string.com_talrotia_net_error)
                    setButton(R.string.confirm){
                        onComplete()
                    }
                }
            }
        }

    }

    // Looks up the user's server first, then asks it for the actions awaiting approval.
    private suspend fun requestAndShowPendingActions(
        context: Context,
        userDisplayName: String,
        userId: String,
        onActionsRetrieved: suspend (String, List<BsPendingAction>)-> Unit,
        onRetrievalFailed: suspend ( Exception)-> Unit
    ){
        // The loading dialog opened here is closed by onRetrievalResponse, onRetrievalError or the
        // missing-server branch of requestRetrievalWithDomain.
        coroutineScope {
            withContext(Dispatchers.Main){
                showLoadingDialog(context)
            }
            // The callback's server data may be null; requestRetrievalWithDomain handles that
            // case.
            ServerConfig.requestBsMobileServerListLight(
                context,
                userDisplayName,
                { it: BsMobileServerListLightData? ->
                    requestRetrievalWithDomain( userDisplayName, userId, onRetrievalFailed, onActionsRetrieved, it)
                }
            )
        }

    }

    private fun requestRetrievalWithDomain(
        userDisplayName: String,
        userId: String,
        onRetrievalFailed: suspend (Exception)-> Unit,
        onActionsRetrieved: suspend (String, List<BsPendingAction>)-> Unit,
        it: BsMobileServerListLightData?
    ) {
        // Both domain and ip must be non-empty. Otherwise the loading dialog is closed and the
        // failure callback runs, so the user sees the generic error. The null checks also smart-cast it
        // to non-null for the call below.
        if( !it?.domain.isNullOrEmpty()&& !it?.ip.isNullOrEmpty() ){
            // The same server object is passed on to onRetrievalResponse, so its domain is the one
            // later used for the approval requests.
            TradeAPIKT.ClientDevicePendingAction.clientDevicePendingActionRetrieval(
                Response.Listener<String> { response ->
                    onRetrievalResponse(onRetrievalFailed, onActionsRetrieved, it, response)
                },
                onRetrievalError(onRetrievalFailed),
                it.domain,
                userDisplayName,
                userId,
                it.ip,
                DeviceInfo2.getAppVersion(),
                RootCheckUtil.isDeviceRooted(),
                if (SettingLibHelper.checkLan(1)) "gb" else "big5",
                LoginUtil.getTradeAPIVersion(),
            )
        } else {
            dismissLoadingDialog()
            CoroutineScope(Dispatchers.IO).launch { onRetrievalFailed(Exception("No server data")) }
        }
    }

    /**
     * Each network error launches its own coroutine, closes the loading dialog on Main, then
     * reports a plain Exception, which the display code answers with the generic error string
     * rather than the error text.
     */
    private fun onRetrievalError(onRetrievalFailed: suspend (Exception) -> Unit): Response.ErrorListener = Response.ErrorListener {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            withContext(Dispatchers.Main){
                dismissLoadingDialog()
            }
            onRetrievalFailed(Exception(it.localizedMessage))
        }
    }

    private fun onRetrievalResponse(
        onRetrievalFailed: suspend (Exception) -> Unit,
        onActionsRetrieved: suspend (String, List<BsPendingAction>) -> Unit,
        server: BsMobileServerListLightData,
        response: String?
    ) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            withContext(Dispatchers.Main){
                dismissLoadingDialog()
            }
            // A null or empty response fails as "No actions"; a parsed response with no actions
            // fails with an ApprovalException when it carries a displayMessage, otherwise with a
            // plain Exception, and only the ApprovalException's text reaches the user.
            if (response?.isNotEmpty() == true) {
                val resObj: BsActionRetrievalResponse? = try {
                    val adapter = MoshiHolder.moshi.adapter<BsActionRetrievalResponse>()
                    adapter.fromJson(response)
                } catch (err: Throwable) {
                    null
                }
                // An unparsed response and a null action list both become an empty list, which
                // sends control to the failure branch.
                val chooseAction = resObj?.getActionList() ?: listOf()
                if (chooseAction.isNotEmpty())
                    // orEmpty only satisfies the type, since requestRetrievalWithDomain sends the
                    // request only when the domain is non-empty.
                    onActionsRetrieved(server.domain.orEmpty(), chooseAction)
                else {
                    val resMessage = resObj?.displayMessage
                    if(!resMessage.isNullOrEmpty()){
                        onRetrievalFailed(ApprovalException(resMessage))
                        // Leaves the coroutine so the generic failure below is not reported a
                        // second time.
                        return@launch
                    }
                    onRetrievalFailed(Exception("No Display message"))  }
            } else onRetrievalFailed(Exception( "No actions"))
        }

    }

    private fun createLoadingDialog(
        context: Context

    ): LoadingDialog{
        // The loading dialog is configured only with the loading message text.
        return LoadingDialog.build(context){
            configureLoadingDialog()
        }
    }

    private fun LoadingDialog.Builder.configureLoadingDialog() {
        setMessage(R.string.loading)
    }

    /**
     * Public and safe to call when no loading dialog is showing; the field is cleared so a later
     * call does nothing.
     */
    fun dismissLoadingDialog(){
        currentLoadingDialog?.dismiss()
        currentLoadingDialog = null
    }

    fun showLoadingDialog(context: Context){
        // Any loading dialog still open is closed first, so the field tracks only one dialog.
        dismissLoadingDialog()
        val dialog = createLoadingDialog(context)
        dialog.show()
        this.currentLoadingDialog = dialog
    }
}
