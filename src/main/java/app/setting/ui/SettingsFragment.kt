/*
 * Builds the settings screen: it binds the layout, wires each row to a handler, and shows access
 * rights, server region and app version. The handlers either open auth dialogs for bound users,
 * start another activity, or swap a child fragment into the option container as a sub page. The
 * fields inSubPage and subFragment hold the sub-page state that back handling and the header
 * button share. Several dialog fields keep the current instance so each opener can dismiss it
 * before showing a new one. A short-lived timer, started by the version tap handler, shows a build
 * tag on the version label and then hides it.
 */
package app.setting.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.login.ServerRegion
import com.dorravio.android.talrotia.setting.level_two.SettingActivity
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.DeviceInfo2
import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.UserInfoUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.BaseFragment
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper

import app.qualevik.BindedSecuritiesHelper

import app.auth.dialog.AuthDialogFactory
import app.auth.dialog.PasscodeDialogManager

import quote.QuoteItem

import app.core.AppFacade

import login.LoginManager

import screenshot.ScreenshotHelper

import app.pendingaction.approval.AppPendingActionApprovalUtil
import app.login2.ServerRegionPopup
import app.ui.ConnectionStatusView
import app.connectionstatus.ConnectionStatusFragment
import app.ui.spinner.DataModel
import app.binding.ComTalrotiaPersonalBaseMainBinding

class SettingsFragment : BaseFragment() {

    /**
     * Returns the streaming error message with the by-pass phrase inside it colored. If the phrase
     * does not occur in the message, the plain message is returned. For a 5-character phrase at
     * index 10, the span covers indices 11 to 14, exclusive, so characters 11 to 13 are colored.
     * If setSpan rejects the range, the catch falls back to the unstyled message.
     */
    private fun createHighlightedErrorText(context: Context, foregroundColorSpan: ForegroundColorSpan): Spannable {
        val streaming_error = context.getString(R.string.access_right_streaming_error)
        val targetText = context.getString(R.string.access_right_streaming_error_by_pass)
        val startIndex = streaming_error.indexOf(targetText)
        if (startIndex < 0) {
            return SpannableString(streaming_error)
        }
        return try {
            val spannable = SpannableString(streaming_error)
            // The highlight leaves out the first and last character of the target text
            spannable.setSpan(
                foregroundColorSpan,
                startIndex + 1,
                startIndex + targetText.length - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable
        } catch (e: Exception) {
            SpannableString(streaming_error)
        }
    }

    /**
     * Chooses the US access-right text from the configured quote type. Streaming type shows the
     * streaming text only when the US streaming connection succeeded, and the highlighted error
     * otherwise. Real-time type and every other type each map to a fixed string.
     */
    private fun usStreamingRightText(context: Context, foregroundColorSpan: ForegroundColorSpan): Spannable {
        return if (ConfigurationUtils.isUSQuoteTypeSs()) {
            if (LoginManager.isUSStreamingConnectionSuccess()) {
                SpannableString(context.getString(R.string.access_right_us_streaming))
            } else {
                createHighlightedErrorText(context, foregroundColorSpan)
            }
        } else if (ConfigurationUtils.isUSQuoteTypeRT()) {
            SpannableString(context.getString(R.string.access_right_us_rtss))
        } else {
            SpannableString(context.getString(R.string.access_right_us_dlss))
        }
    }

    /**
     * Fills the three access-right labels and refreshes the streaming region row. The A-share text
     * is always the same. When logged in but the user is not yet verified, both HK and US show the
     * unknown-right text, fully colored. When logged out, US always shows the delayed text, and HK
     * shows the level-one streaming text only if level-one login is on and enterprise pre-login
     * streaming is enabled.
     */
    private fun updateAccessRights(context: Context) {
        val aShareRightText = SpannableString(context.getString(R.string.access_right_ashare_ccog))

        val hkRightsText: Spannable
        val usRightsText: Spannable

        if (AppFacade.isLoginOn()) {
            // This single span instance is passed to whichever helper builds the HK and US texts.
            val failedToConnectColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.com_talrotia_c_a_share))
            if (!LoginManager.hadVerifyUser()) {
                hkRightsText = createColoredText(failedToConnectColor, context.getString(R.string.com_talrotia_unknow_right))
                usRightsText = createColoredText(failedToConnectColor, context.getString(R.string.com_talrotia_unknow_right))
            } else {
                hkRightsText = hkStreamingRightText(context, failedToConnectColor)
                usRightsText = usStreamingRightText(context, failedToConnectColor)
            }
        } else {
            val hkStringRes = if (AppFacade.isLevelOneLoginOn() && ConfigurationUtils.isUsingEnterpriseBeforeLoginStreaming())
                R.string.access_right_hk_streaming_lv1
            else
                R.string.access_right_hk_default
            hkRightsText = SpannableString(context.getString(hkStringRes))
            usRightsText = SpannableString(context.getString(R.string.access_right_us_dlss))
        }

        updateSsRegionIp(context)
        binding.tvAccessRightHk.text = hkRightsText
        binding.tvAccessRightAshare.text = aShareRightText
        binding.tvAccessRightUs.text = usRightsText
    }

    /**
     * Shows the streaming region row only for the HK streaming quote type. The CN label is chosen
     * only when the selected region is not HK and level-two streaming is on. Every other case gets
     * the HK label.
     */
    private fun updateSsRegionIp(context: Context) {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            val isHkRegion = UserInfoUtil.getSelectedServerRegion().equals("HK", ignoreCase = true)
            val hkStreamingLevel2 = ConfigurationUtils.isHkQuoteStreamingLevel2()
            val base = if (!isHkRegion && hkStreamingLevel2)
                context.getString(R.string.com_talrotia_setting_ss_region_check_cn)
            else
                context.getString(R.string.com_talrotia_setting_ss_region_check_hk)
            val ip = StreamingIPAPIImpl.HKStreamingIP
            // Appends the last part of a four-part streaming IP
            val segment = ip?.takeIf { it.isNotEmpty() }
                ?.split(Regex("\\."))
                ?.dropLastWhile { it.isEmpty() }
                ?.takeIf { it.size == 4 }
            binding.tvSsRegionIp.text = if (segment != null) base + " (%s)".format(segment.last()) else base
            binding.layoutSsRegionIp.visibility = View.VISIBLE
        } else {
            binding.layoutSsRegionIp.visibility = View.GONE
        }
    }

    /**
     * Colors the whole string with the given span. Any failure from setSpan falls back to an
     * uncolored copy.
     */
    private fun createColoredText(foregroundColorSpan: ForegroundColorSpan, rightString: String): Spannable {
        return try {
            val spannable = SpannableString(rightString)
            spannable.setSpan(foregroundColorSpan, 0, rightString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable
        } catch (e: Exception) {
            SpannableString(rightString)
        }
    }

    /**
     * Level-two streaming is checked before the plain streaming type, so level-two configurations
     * get the level-two text. Both streaming cases show the highlighted error when the HK
     * streaming connection has not succeeded.
     */
    private fun hkStreamingRightText(context: Context, foregroundColorSpan: ForegroundColorSpan): Spannable =
        if (ConfigurationUtils.isHkQuoteStreamingLevel2()) {
            if (LoginManager.isHKStreamingConnectionSuccess()) {
                SpannableString(context.getString(R.string.access_right_hk_streaming_lv2))
            } else {
                createHighlightedErrorText(context, foregroundColorSpan)
            }
        } else if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (LoginManager.isHKStreamingConnectionSuccess()) {
                SpannableString(context.getString(R.string.access_right_hk_streaming_lv1))
            } else {
                createHighlightedErrorText(context, foregroundColorSpan)
            }
        } else {
            SpannableString(context.getString(R.string.access_right_hk_default))
        }

    /**
     * Non-null only between onCreateView and onDestroyView. Read it through the binding getter
     * below.
     */
    private var _binding: ComTalrotiaPersonalBaseMainBinding? = null

    private var webAuthDialog: Dialog? = null
    private var sheetDialog: DialogFragment? = null
    private var approvalDialog: Dialog? = null

    /**
     * While true, showAppVersion appends the build tag. The version tap callback sets it, and the
     * version timer and onDestroyView clear it.
     */
    private var showBuildTag = false

    private fun showAppVersion(context: Context) {
        val versionName = DeviceInfo2.getAppVersionString(context, true)

        binding.tvVersion.text = versionName + if (showBuildTag) " (20260602175008)" else ""
    }

    /**
     * Callback run by the click counter. It shows the build tag, starts the timer that hides the
     * tag again, and copies the device token to the clipboard.
     */
    private val versionTapHandler = ClickCounter { context ->
        showBuildTag = true
        showAppVersion(context)
        startVersionTimer(context)
        copyFcmToken(context)
    }

    // Forwards taps on the version label to the tap counter
    private fun onVersionClick(context: Context) {
        versionTapHandler.performClick(context)
    }

    /**
     * True while a child fragment occupies the option container. Back handling reads it to decide
     * whether to close the sub page or leave the screen.
     */
    private var inSubPage: Boolean = false
    private var subFragment: Fragment? = null

    private var emptyUserDialog: Dialog? = null

    override fun _refresh(dataStructList: List<QuoteItem>?) {}

    override fun _refreshUI(msg: Message) {}

    /**
     * Consumes the back press only to close an open sub page. Otherwise it returns false so the
     * caller handles it.
     */
    override fun onBackPressed(): Boolean {
        if (inSubPage) {
            closeSubPage()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ComTalrotiaPersonalBaseMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The timer is cancelled before the binding is cleared, because its onFinish calls
     * showAppVersion, which reads the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelVersionTimer()
        showBuildTag = false
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val activityAnim = SettingHelper.getActivityAnim()
        // Restores the stored region into the label. Through setServerRegion, it also writes the
        // same code back to UserInfoUtil.
        setServerRegion(context, ServerRegion.fromKey(UserInfoUtil.getSelectedServerRegion()))

        binding.apply {
            // ── Header ───────────────────────────────────────────────────
            btnBack.setOnClickListener { onBackClick() }

            // ── Preferences ──────────────────────────────────────────────────
            itemWebAuthentication.setOnClickListener { onWebAuthClick(it) }
            // The passcode and approval rows, like web authentication, need at least one bound
            // securities user; with none they show the empty-user error dialog.
            itemBindOtherDevices.setOnClickListener { onPasscodeClick(it) }
            itemWebTradeApproval.setOnClickListener { onApprovalClick(it) }
            itemAppSetting.setOnClickListener { onSettingClick(activityAnim) }
            itemSettingDataUsage.setOnClickListener { onDataUsageClick() }
            // The extra content shows the connection route chosen at the moment the view is
            // created.
            itemSettingConnectionStatus.apply {
                setOnClickListener { onConnectionStatusClick() }
                setExtraContent(ConnectionStatusView(view.context).also {
                    val currentConnectionRoute = ConnectionRouteSwitchingUtils.selectedUserConnectionPreference
                    it.setStatus(currentConnectionRoute)
                })
            }
            itemSettingBsStatement.setOnClickListener { onStatementClick() }

            // ── Region ───────────────────────────────────────────────────────
            tvSpinnerServer.isEnabled = !AppFacade.isLoginOn()
            // Region changes are allowed only when logged out: the label is disabled when logged
            // in, and onRegionClick checks again.
            layoutSpinnerServer.setOnClickListener { onRegionClick(view) }

            // ── Version ──────────────────────────────────────────────────────
            showAppVersion(context)
            // The label is set once here with the build tag off, except when the tag was already
            // on. Later changes come from the tap callback and the timer.
            tvVersion.setOnClickListener { onVersionClick(it.context) }

            // ── Auto Timeout ─────────────────────────────────────────────────
            itemSettingTimeout.visibility = if (AppFacade.isLoginOn()) View.VISIBLE else View.GONE
            itemSettingTimeout.setOnClickListener { onTimeoutClick() }

            // ── Access Rights ─────────────────────────────────────────────────
            updateAccessRights(context)

            // ── Talrotia Disclaimer ──────────────────────────────────────────────
            tvTalrotiaDisclaimer.setOnClickListener { onStatementTalrotiaClick() }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun onBackClick() {
        if (inSubPage) {
            closeSubPage()
            return
        }
        // The language flag is cleared only when a menu callback exists, so the change is still
        // pending if no callback is registered.
        if (SettingHelper.languageChanged) {
            CommonUtils.getMenuChangedCallback()?.let {
                SettingHelper.languageChanged = false
                it.changeLan()
            }
        }
        activity?.finish()
    }

    /**
     * Lists bound users by display name and lets the user pick one for web login auth. The current
     * activity must be a FidoLoginActivity; otherwise the method returns before any dialog,
     * including the empty-user error.
     */
    private fun onWebAuthClick(view: View) {
        val context = view.context ?: return
        val usernames: ArrayList<String> = ArrayList(BindedSecuritiesHelper.getBindedSecuritiesUsers(context).map { it.userDisplayName })
        val activity = AuxiliaryUtil.getCurActivity() as? FidoLoginActivity ?: return
        if (usernames.isEmpty()) {
            emptyUserDialog?.dismiss()
            emptyUserDialog = AuthDialogFactory.createEmptyBindedUserErrorDialog(context)
            emptyUserDialog?.show()
            return
        }
        // The previous dialog is dismissed first so repeated taps do not stack dialogs.
        webAuthDialog?.dismiss()
        webAuthDialog = null
        // On selection, a progress dialog is shown and the picked name is resolved back to a bound
        // user. That user's id is passed to doLoginAuth, and the id is null when no user matches
        // the name.
        webAuthDialog = AuthDialogFactory.createWebAuthUserDialog(context, usernames) { userName ->
            activity.showProgressDialog(AuxiliaryUtil.getString(R.string.fa_loading))
            val bindedUser = BindedSecuritiesHelper.getBindedUsersByUsername(context, userName)
            activity.doLoginAuth(bindedUser?.userId)
        }
        webAuthDialog?.show()
    }

    private fun onTimeoutClick() {
        openSubPage(SettingPage.TIMEOUT)
    }

    private fun onStatementTalrotiaClick() {
        openSubPage(SettingPage.STATEMENT_TALROTIA)
    }

    /**
     * Unlike the web-auth and approval handlers, this needs no particular activity type. The
     * passcode dialog uses the child fragment manager.
     */
    private fun onPasscodeClick(view: View) {
        val context = view.context ?: return
        val users: List<SharedPreferencesHelper.UserData> = BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
        if (users.isNotEmpty()) {
            PasscodeDialogManager.displayPasscodeDialogForManual(
                context,
                users,
                childFragmentManager
            )
        } else {
            emptyUserDialog?.dismiss()
            emptyUserDialog = AuthDialogFactory.createEmptyBindedUserErrorDialog(context)
            emptyUserDialog?.show()
        }
    }

    /**
     * Same user-list and activity checks as onWebAuthClick. Here the picked name leads to the
     * pending-action approval prompt for that bound user.
     */
    private fun onApprovalClick(view: View) {
        val context = view.context ?: return
        val usernames: ArrayList<String> = ArrayList(BindedSecuritiesHelper.getBindedSecuritiesUsers(context).map { it.userDisplayName })
        val activity = AuxiliaryUtil.getCurActivity() as? FidoLoginActivity ?: return
        if (usernames.isEmpty()) {
            emptyUserDialog?.dismiss()
            emptyUserDialog = AuthDialogFactory.createEmptyBindedUserErrorDialog(context)
            emptyUserDialog?.show()
            return
        }

        // If the chosen display name no longer resolves to a bound user, the empty-user error
        // dialog is shown instead of the prompt.
        val onSelect: (String) -> Unit = { userName ->
            val bindedUser = BindedSecuritiesHelper.getBindedUsersByUsername(context, userName)
            if (bindedUser == null) {
                emptyUserDialog?.dismiss()
                emptyUserDialog = AuthDialogFactory.createEmptyBindedUserErrorDialog(context)
                emptyUserDialog?.show()
            } else {
                AppPendingActionApprovalUtil.displayAppPendingActionApprovalPrompt(context, bindedUser)
            }
        }
        approvalDialog?.dismiss()
        approvalDialog = null
        approvalDialog = AuthDialogFactory.createAppPendingActionApprovalDialog(context, usernames, onSelect)
        approvalDialog?.show()
    }

    /**
     * Opens the second-level settings activity and finishes the host activity. The transition uses
     * the first two entries of the animation array, so the array must hold at least two values.
     */
    private fun onSettingClick(activityAnim: IntArray) {
        val fragment = this@SettingsFragment;
        val activity = fragment.activity ?: return
        val intent = Intent(activity, SettingActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
        activity.overridePendingTransition(activityAnim[0], activityAnim[1])
    }

    private fun onDataUsageClick() {
        openSubPage(SettingPage.DATA_USAGE)
    }

    private fun onConnectionStatusClick() {
        openSubPage(SettingPage.CONNECTION_STATUS)
    }

    private fun onStatementClick() {
        openSubPage(SettingPage.STATEMENT)
    }

    /**
     * Last region applied through setServerRegion. The region dialog uses its code to mark the
     * current choice.
     */
    private var serverRegion: ServerRegion? = null
    private var regionDialog: ServerRegionPopup? = null

    /**
     * Any earlier region dialog is dismissed before a new one is built.
     */
    private fun onRegionClick(view: View) {
        if (!AppFacade.isLoginOn()) {
            dismissRegionDialog()
            regionDialog = createRegionDialog(view.context)
            regionDialog?.show()
        }
    }

    private fun createRegionDialog(context: Context): ServerRegionPopup {
        return ServerRegionPopup(context).apply {
            setTitle(R.string.server_region_select)
            // Marks the current region's code in the list. The mark is empty when no region has
            // been set.
            setData(DataModel(ServerRegion.availableRegions, serverRegion?.code))
            setSpinnerPopupItemClickedListener { position -> onRegionSelected(context, position) }
        }
    }

    /**
     * The clicked list position is turned back into a region through ServerRegion's position
     * lookup.
     */
    private fun onRegionSelected(context: Context, position: Int) {
        val region = ServerRegion.getServerRegion(position)
        setServerRegion(context, region)
    }

    /**
     * Updates the field, the label and the stored preference together, so all three hold the same
     * region.
     */
    private fun setServerRegion(context: Context, region: ServerRegion) {
        serverRegion = region
        binding.tvSpinnerServer.setText(region.stringRes)
        UserInfoUtil.setSelectedServerRegion(context, region.code)
    }

    private fun dismissRegionDialog() {
        regionDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        regionDialog = null
    }

    /**
     * Dismisses the auth dialogs that are showing when the theme configuration changes. The sheet
     * dialog is dismissed whenever one is held, without a showing check.
     */
    override fun configChangeByThemeSavaData() {
        emptyUserDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        webAuthDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        sheetDialog?.dismiss()
        approvalDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private var versionTimer: CountDownTimer? = null
    /**
     * Any running timer is cancelled first, so each tap restarts the full three-second window.
     * onTick does nothing; only onFinish matters, and it clears the tag and redraws the label.
     */
    private fun startVersionTimer(context: Context) {
        cancelVersionTimer()
        versionTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                showBuildTag = false
                showAppVersion(context)
            }
        }.start()
    }

    private fun cancelVersionTimer() {
        versionTimer?.cancel()
        versionTimer = null
    }

    /**
     * Returns at once if no sub fragment has been set. Otherwise it restores the settings title
     * and main layout, hides the export button, and removes the fragment with a commit that is
     * allowed after state is saved.
     */
    private fun closeSubPage() {
        val fragment = subFragment ?: return
        inSubPage = false
        binding.apply {
            tvTitle.setText(R.string.com_talrotia_setting)
            layoutMain.visibility = View.VISIBLE
            layoutOption.visibility = View.GONE
            buttonExport.visibility = View.GONE
        }
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        StockViewHelper.setSelectedRefresh(null)
    }

    private enum class SettingPage {
        DATA_USAGE, VOICE_INPUT, STATEMENT, TIMEOUT, STATEMENT_TALROTIA, CONNECTION_STATUS
    }

    /**
     * Builds a fresh fragment and title for the page on every call. replace on the option
     * container leaves only one sub page attached at a time.
     */
    private fun openSubPage(page: SettingPage) {
        inSubPage = false
        val (titleRes, fragment) = when (page) {
            SettingPage.DATA_USAGE -> R.string.com_talrotia_center_data_usage to TrafficUsageFragment()
            SettingPage.VOICE_INPUT -> R.string.com_talrotia_center_voice to VoiceInputLanguageFragment()
            SettingPage.STATEMENT -> R.string.com_talrotia_center_statement to BsDisclaimerFragment.newInstance()
            SettingPage.TIMEOUT -> R.string.com_talrotia_center_timeout to TimeoutSettingFragment()
            SettingPage.STATEMENT_TALROTIA -> R.string.com_talrotia_disclaimer to SettingDisclaimerFragment.newInstance()
            SettingPage.CONNECTION_STATUS -> R.string.com_talrotia_setting_connection_status to ConnectionStatusFragment.newInstance(false)
        }

        inSubPage = true
        binding.apply {
            tvTitle.setText(titleRes)
            subFragment = fragment
            layoutMain.visibility = View.GONE
            layoutOption.visibility = View.VISIBLE
            // Only the connection status page offers export, and its click handler captures this
            // fragment instance.
            if (fragment is ConnectionStatusFragment) {
                buttonExport.visibility = View.VISIBLE
                buttonExport.setOnClickListener {
                    exportConnectionStatus(fragment, it)
                }
            } else {
                buttonExport.visibility = View.GONE
            }
        }
        childFragmentManager.beginTransaction().replace(binding.layoutOption.id, fragment).commitAllowingStateLoss()
    }

    /**
     * Casts to ConnectionStatusFragment; this is only called from the export button set up for
     * that fragment type. It returns without sharing if there is no current activity.
     */
    private fun exportConnectionStatus(fragment: RefreshContentFragment, view: View) {
        val bitmap = (fragment as ConnectionStatusFragment).exportScreenshot()
        val activity = AuxiliaryUtil.getCurActivity() ?: return
        ScreenshotHelper.shareBitmap(activity, "connectionStatus", bitmap)
    }

    /**
     * Copy Device Token to Clipboard
     * */
    private fun copyFcmToken(context: Context) {
        // Picks the toast text from the outcome: copied, copy failed, empty token, no clipboard
        // service, or an unknown error from the outer block. The inner runCatching covers only
        // setPrimaryClip. The outer one covers the service lookup and loading the token. A toast
        // is shown in every case.
        val message = runCatching {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                val fcmToken = SharedPreferencesHelper.loadFcmDeviceToken(context)
                if (!TextUtils.isEmpty(fcmToken)) {
                    // Copy the device token
                    runCatching {
                        clipboard.setPrimaryClip(ClipData.newPlainText("FirebaseToken", fcmToken))
                        "Copied Token"
                    }.getOrNull() ?: "Copy Token Failed"
                } else {
                    "Token is empty"
                }
            } else {
                // Handle the case where ClipboardManager is not available
                "Error getting ClipboardManager"
            }
        }.getOrNull() ?: "Unknown error"

        // Display a toast notification
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
