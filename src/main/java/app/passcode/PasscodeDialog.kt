/*
 * Shows a dialog that fetches a one-time passcode for a chosen user, displays it with a seconds
 * countdown, and closes itself when the countdown ends. Builder turns a user list and a push flag
 * into fragment arguments, and onViewCreated starts the first fetch through selectUser. Each fetch
 * goes selectUser, fetchPasscode, ServerConfig's server list, onServerListLoaded, the TradeAPIKT
 * request, then onPasscodeResponse or onPasscodeError, and a valid passcode starts the countdown.
 * The binding, timer, loading dialog, popup and selected user are shared fields that these steps
 * replace or clear, and every view update goes through the nullable binding.
 */
package app.passcode

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.TwoFaPasscodeDialogBinding
import com.talrotia.library.android.util.RootCheckUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT
import com.dorravio.android.talrotia.util.DeviceInfo
import com.talrotia.library.external.utils.SettingLibHelper
import com.android.volley.VolleyError
import app.core.JsonParser2
import app.serverconfig.ServerConfig
import ui.dialog.LoadingDialog

class PasscodeDialog : DialogFragment() {

    // Kept in the arguments, so the dialog the system recreates (after a rotation) has them too.
    private val hostContext: Context get() = requireContext()
    /**
     * True only when the dialog was built without fromPush; it decides whether the user spinner
     * can be tapped.
     */
    private val isReselectable get() = requireArguments().getBoolean("isReselectable")
    /**
     * Null when the dialog came from a push and no user matched, or when the user list is empty;
     * selectUser still runs a fetch with it.
     */
    private val initUser get() = requireArguments().getSerializable("initUser") as User?
    @Suppress("UNCHECKED_CAST")
    private val userList get() = requireArguments().getSerializable("userList") as List<User>

    /**
     * Set in onCreateView and cleared in onDestroyView, so passcode or timer callbacks that arrive
     * after the view is gone change nothing.
     */
    private var binding: TwoFaPasscodeDialogBinding? = null
    private var popup: UserSelectPopup? = null
    private var countdownTimer: CountDownTimer? = null
    /**
     * The user of the latest fetch. User is a plain class, so selectUser's == check compares
     * object identity.
     */
    private var selectedUser: User? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Posts on the main looper so the loading dialog is shown on a later pass of the main loop.
     */
    private val handler = Handler(Looper.getMainLooper())

    class Builder(private val context: Context) {
        private val userList = mutableListOf<User>()
        private var fromPush = false
        private var selectedUserId: String? = null

        fun addUserList(displayName: String, userId: String): Builder {
            userList.add(User(displayName, userId))
            return this
        }

        fun setSelectedUserId(selectedUserId: String?): Builder {
            this.selectedUserId = selectedUserId
            return this
        }

        fun setFromPush(fromPush: Boolean): Builder {
            this.fromPush = fromPush
            return this
        }

        fun build(): PasscodeDialog {
            // Matches selectedUserId against displayName. With users "A" and "B": "B" gives B,
            // while an unmatched id gives A normally and null from a push.
            val user = userList.find { it.displayName == selectedUserId }
                ?: if (!fromPush) userList.firstOrNull() else null
            // From a push, the list holds only the matched user, or is empty when none matched.
            val displayUserList = if (fromPush) listOfNotNull(user) else userList

            return PasscodeDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("isReselectable", !fromPush)
                    putSerializable("initUser", user)
                    // Copied into an ArrayList because the List type itself is not Serializable.
                    putSerializable("userList", ArrayList(displayUserList))
                }
            }
        }

    }

    companion object {
        /**
         * DSL form, e.g. build(ctx) { addUserList("A", "1"); setFromPush(true) }.
         */
        fun build(context: Context, block: Builder.() -> Unit): PasscodeDialog {
            return Builder(context).apply(block).build()
        }
    }

    //-----functions

    private fun onCancelClicked(view: View) {
        dismissAll()
    }

    private fun onUserPopupClicked(view: View) {
        // Drops any earlier popup first, so at most one is referenced and shown.
        popup?.dismiss()
        popup = null
        val ctx = hostContext
        val userList = userList
        popup = UserSelectPopup(
            onItemSelected = { item ->
                selectUser(
                    ctx,
                    userList.find {
                        // Maps the picked label back by display name; with duplicate names the
                        // first match wins.
                        it.displayName == item.value
                    })
            },
            context = ctx,
            dataList = userList.map { UserSelectPopup.DataWrapper(it.displayName) }
        )
        popup?.show(view)
    }

    private fun selectUser(context: Context, user: User?) {
        // Picking the current non-null user again does nothing, so its countdown keeps running; a
        // null user always goes on to a fetch.
        if (user != null && selectedUser == user) return
        selectedUser = user
        binding?.userSpinner?.setText(user?.displayName)
        // The display name is sent as the client account code, and the user id as the service user
        // id.
        fetchPasscode(context, selectedUser?.displayName, selectedUser?.userId)
    }

    private fun onPasscodeResponse(context: Context, response: String?) {
        dismissLoading()
        val map = JsonParser2.getJSONData(response)
        val passcode = map["passcode"]
        // A missing or empty passcode leaves both placeholders and starts no timer.
        if (passcode.isNullOrEmpty()) {
            reset()
            return
        }
        // "30" gives 30 * 1000 = 30000 ms; a missing or non-numeric value falls back to 10 s, that
        // is 10000 ms.
        val duration = (map["passcodeValidDuration"]?.toIntOrNull() ?: 10) * 1000L
        startCountdown(context, passcode, duration)
    }

    private fun onPasscodeError(error: VolleyError?) {
        dismissLoading()
        reset()
    }

    private fun onServerListLoaded(
        clientAccountCode: String?,
        serviceUserId: String?,
        context: Context,
        serverSettings: ServerConfig.BsMobileServerListLightData?
    ) {
        // Without both a domain and an ip, no request is made and the placeholders set by
        // fetchPasscode stay.
        if (serverSettings?.domain.isNullOrEmpty() || serverSettings?.ip.isNullOrEmpty()) {
            dismissLoading()
            return
        }
        TradeAPIKT.ClientDeviceBind.clientDeviceBindGenMasterDevicePasscode(
            { onPasscodeResponse(context, it) },
            { onPasscodeError(it) },
            serverSettings?.domain.orEmpty(),
            clientAccountCode,
            serviceUserId,
            serverSettings?.ip.orEmpty(),
            DeviceInfo.getAppVersion(),
            RootCheckUtil.isDeviceRooted(),
            if (SettingLibHelper.checkLan(1)) "gb" else "big5",
            LoginUtil.getTradeAPIVersion()
        )
    }

    private fun showLoading(context: Context) {
        // Any exception from dismissing or building the loading dialog is caught and dropped. The
        // old dialog is dismissed first, so only one is kept.
        runCatching {
            loadingDialog?.dismiss()
            loadingDialog = null
            loadingDialog = LoadingDialog.build(context)
            // showLoadingDialog reads the field when it runs, so a dismissLoading that runs first
            // leaves it null and nothing is shown.
            handler.post { showLoadingDialog() }
        }
    }

    private fun showLoadingDialog() {
        loadingDialog?.show()
    }

    private fun fetchPasscode(context: Context, clientAccountCode: String?, serviceUserId: String?) {
        // Stops the old countdown first, so it cannot overwrite the new placeholders or close the
        // dialog while the new request is pending.
        cancelTimer()
        showLoading(context)
        reset()
        ServerConfig.requestBsMobileServerListLight(context, clientAccountCode) {
            onServerListLoaded(clientAccountCode, serviceUserId, context, it)
        }
    }
    //-----countdown

    private fun createTimer(millisecondInFuture: Long): CountDownTimer {
        // Ticks once per second, and when the time runs out the whole dialog closes.
        return object : CountDownTimer(millisecondInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 9400 ms shows 9.
                updateCountdown(millisUntilFinished / 1000L)
            }

            override fun onFinish() {
                dismissAll()
            }
        }
    }

    private fun startCountdown(context: Context, passcode: String, millisecondInFuture: Long) {
        showPasscode(passcode)
        // Kept in the field so cancelTimer and dismissAll can stop it.
        countdownTimer = createTimer(millisecondInFuture).also {
            it.start()
        }
    }

    private fun cancelTimer() {
        countdownTimer?.cancel()
        countdownTimer = null
    }

    //-----ui
    private fun dismissLoading() {
        runCatching {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private fun reset() {
        resetCountdownText()
        showPlaceholderPasscode()
    }

    private fun showPlaceholderPasscode() {
        binding?.passcodeText?.setText("----")
    }

    private fun resetCountdownText() {
        binding?.countDownText?.setText(
            hostContext.getString(
                R.string.passcode_dialog_count_down,
                "--"
            )
        )
    }

    private fun showPasscode(passcode: String) {
        binding?.passcodeText?.setText(passcode)
    }

    private fun updateCountdown(time: Long) {
        binding?.countDownText?.setText(
            hostContext.getString(
                R.string.passcode_dialog_count_down,
                time.toString()
            )
        )
    }

    private fun dismissAll() {
        // Any exception thrown while cancelling, closing the popup or dismissing is caught and
        // dropped.
        runCatching {
            cancelTimer()
            if (popup?.isShowing == true) {
                popup?.dismiss()
            }
            dismiss()
        }
    }

    //-----lifecycle
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = TwoFaPasscodeDialogBinding.inflate(inflater, container, false)
        // Non-null here because it was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val secondDialog = dialog


        // Sizes the window from the screen, e.g. 1080x2400 gives 972x1440.
        secondDialog?.window?.apply {

            val displayMetrics = context.resources.displayMetrics
            val dialogWidth = (displayMetrics.widthPixels * 0.9f).toInt() // 90% 螢幕寬度
            val dialogHeight = (displayMetrics.heightPixels * 0.6f).toInt() // 60% 螢幕高度

            attributes?.width = dialogWidth
            attributes?.height = dialogHeight
            setAttributes(attributes)

            // 透明背景
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The back key and outside taps do not close the dialog. Only the close button or the end
        // of the countdown does.
        isCancelable = false
        binding?.closeButton?.setOnClickListener(::onCancelClicked)
        reset()
        // Setting the click listener after disabling keeps the spinner disabled in the push case.
        binding?.userSpinner?.isEnabled = isReselectable
        binding?.userSpinner?.setOnClickListener(::onUserPopupClicked)
        // Starts the first fetch, and still does so when initUser is null.
        selectUser(hostContext, initUser)
    }


    //-----worker part
    class User(val displayName: String, val userId: String) : java.io.Serializable
}
