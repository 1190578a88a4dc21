/*
 * Runs the settings screen, which shows either a main menu or one child sub-page in main_content,
 * and also holds the language and floating-icon toggles. onViewCreated paints the toggle state and
 * routes every wired view to onClick, which dispatches on the clicked view. openSettingPage and
 * showSettingMain swap between sub-page and menu and keep inSubPage in step, and inSubPage decides
 * where a back press goes. Sub-pages reach performBack through the companion's getInstance, which
 * clicks settingBack so that back from a sub-page goes through the same onClick path. A language
 * change saves the choice, tells the server when logged in, and restarts SettingActivity.
 */
package com.dorravio.android.talrotia.setting.level_two

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import app.notice.AccountStatusDialogs
import app.binding.SettingMainBinding
import app.core.AppFacade
import app.notification.NotificationSettingFragment
import portfolio.PortfolioFragment
import app.request.api.ApiRequests
import app.settings.BlockTypeFragment
import setting.stepup.StepUpSettingFragment
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import app.sort.TradeMainFragment
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity
import com.dorravio.android.request.DefaultResponse
import com.dorravio.android.request.ResponseCallback
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.basefragments.BaseFragment
import logging.Logger
import notification.test.NotificationTopicRegistry
import notification.test.TestNotificationPopup
import notification.test.TestNotificationSender
import quote.QuoteItem
import setting.updown.UpDownColorFragment
import settings.theme.ThemeSettingFragment
import app.ui.spinner.DataModel as SpinnerDataModel

class SettingFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Assigned only inside getInstance and never cleared in this class, so the first instance
         * created is kept from then on.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: SettingFragment? = null

        /**
         * Both toggle groups share these colours: the active option gets the selected colour and
         * the others get the unselected colour.
         */
        private val selectedColorRes: Int = R.color.com_talrotia_setting_selected
        private val unselectedColorRes: Int = R.color.com_talrotia_setting_unselected
        /**
         * Creates the fragment lazily on first call, and later calls return that same object.
         * performBack on it returns false until its view has been created.
         */
        fun getInstance(): SettingFragment =
            instance ?: SettingFragment().also { instance = it }

        /** 測試通知：依選中的 topic 送出本地通知 */
        private fun generateTopicNotification(
            context: Context,
            fragment: SettingFragment,
            id: Int,
        ) {
            val topic = NotificationTopicRegistry.topics.getOrNull(id) ?: return
            TestNotificationSender.generateTestNotification(
                context = context,
                topic = topic.topic,
                title = topic.titleRes?.let { fragment.getString(it.toInt()) } ?: topic.displayName,
            )
        }

        private fun scheduleAccountStatusPopup() {
            // Uses the main looper, so popupAccountStatus runs on the UI thread 1000 ms later,
            // whatever thread this is called from.
            Handler(Looper.getMainLooper()).postDelayed({
                popupAccountStatus()
            }, 1000)
        }

        private fun popupAccountStatus() {
            // Does nothing unless the main fragment is a TradeMainFragment that is currently
            // added. A detached or different main fragment skips the notice bar and the popup.
            val mainFragment = (CommonUtils.mainFragment as? TradeMainFragment)?.takeIf { it.isAdded }
            if (mainFragment != null) {
                mainFragment.setNoticeBar()
                (mainFragment.childFM as? PortfolioFragment)?.tryToPopupAccountStatus()
            }
        }
    }
    private fun switchLanguageIfNeeded(context: Context, lan: Int) {
        // When checkLan reports lan is already in use, nothing happens, so tapping the current
        // language doesn't restart the activity.
        if (SettingLibHelper.checkLan(lan)) return
        applyLanguage(context, lan)
    }

    /**
     * Highlights the current floating-icon state and makes its button unclickable, leaving only
     * the other option tappable. For example, floatingIcon true gives On the selected colour and
     * makes it unclickable, while Off stays clickable.
     */
    private fun updateFloatingIconButtons(context: Context) {
        val binding = getBinding()
        if (SettingHelper.floatingIcon) {
            binding.settingFloatingIconOn.setTextColor(
                ContextCompat.getColor(
                    context,
                    selectedColorRes,
                ),
            )
            binding.settingFloatingIconOff.setTextColor(
                ContextCompat.getColor(
                    context,
                    unselectedColorRes,
                ),
            )
            binding.settingFloatingIconOn.setClickable(false)
            binding.settingFloatingIconOff.setClickable(true)
        } else {
            binding.settingFloatingIconOn.setTextColor(
                ContextCompat.getColor(
                    context,
                    unselectedColorRes,
                ),
            )
            binding.settingFloatingIconOff.setTextColor(
                ContextCompat.getColor(
                    context,
                    selectedColorRes,
                ),
            )
            binding.settingFloatingIconOn.setClickable(true)
            binding.settingFloatingIconOff.setClickable(false)
        }
    }
    /**
     * Set in onCreateView and never reset here. getBinding throws a NullPointerException if it is
     * called before the view is inflated.
     */
    private var binding: SettingMainBinding? = null
    private fun getBinding(): SettingMainBinding = binding!!
    /**
     * True from openSettingPage until showSettingMain. onBackPressed and returnToPersonalCenter
     * read it to choose between returning to the menu and leaving the screen.
     */
    private var inSubPage = false
    /**
     * Holds the last sub-page opened, so that showSettingMain can remove it from the child
     * fragment manager.
     */
    private var currentFragment: androidx.fragment.app.Fragment? = null
    /**
     * Entries 2 and 3 are passed to overridePendingTransition when leaving for
     * PersonalCenterActivity, so the array must hold at least four values.
     */
    private val activityAnim: IntArray = SettingHelper.getActivityAnim()

    /** 主設定總入口對應的子頁。 */
    private enum class SettingItem(@param:StringRes val stringRes: Int) {
        // Each entry's stringRes becomes the titleTop text when the page opens. openSettingPage
        // maps each entry to its fragment class, so a new entry needs a branch there.
        THEME_COLOR(R.string.com_talrotia_setting_bg_color),
        UP_DOWN_COLOR(R.string.com_talrotia_setting_updown_color),
        GROUP_STYLE(R.string.com_talrotia_setting_mygroup),
        NOTIFICATION(R.string.com_talrotia_setting_notice),
        STEP_UP_STYLE(R.string.com_talrotia_setting_step_btn),
    }

    private fun returnToPersonalCenter() {
        // In a sub-page this only returns to the menu. From the menu it finishes the activity,
        // then starts PersonalCenterActivity with the leave transition.
        if (inSubPage) showSettingMain() else {
            activity?.let { a ->
                a.finish()
                startActivity(Intent(a, PersonalCenterActivity::class.java))
                a.overridePendingTransition(activityAnim[2], activityAnim[3])
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is inflated without being attached, because the fragment system attaches the
        // returned root to the container.
        binding = SettingMainBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both toggle groups are painted from the stored settings before any listener is attached,
        // so the first frame already shows the current choices.
        updateLanguageButtons(view.context)
        updateFloatingIconButtons(view.context)
        // Every wired view shares this fragment as its listener, and onClick tells them apart by
        // comparing against the binding's views.
        getBinding().settingHome.setOnClickListener(this)
        getBinding().settingBack.setOnClickListener(this)
        getBinding().settingThemeColorLayout.setOnClickListener(this)
        getBinding().settingUpdownColorLayout.setOnClickListener(this)
        getBinding().settingMygroupLayout.setOnClickListener(this)
        getBinding().settingNoticeLayout.setOnClickListener(this)
        getBinding().settingStepBtnLayout.setOnClickListener(this)
        getBinding().layoutClearCache.setOnClickListener(this)
        getBinding().settingLanTc.setOnClickListener(this)
        getBinding().settingLanSc.setOnClickListener(this)
        getBinding().settingLanEn.setOnClickListener(this)
        getBinding().settingFloatingIconOn.setOnClickListener(this)
        getBinding().settingFloatingIconOff.setOnClickListener(this)
        // The flag opens the theme page once, straight away, and clearing it stops later view
        // creations from opening it again.
        if (ThemeSettingFragment.isNeedSettingTheme) {
            openSettingPage(SettingItem.THEME_COLOR)
            ThemeSettingFragment.isNeedSettingTheme = false
        }
        // Runs on every view creation, so the debug block is always hidden when the screen
        // appears.
        hideDebugLayout()
    }

    override fun onClick(v: View) {
        // Views not matched by any branch fall through and do nothing.
        when (v) {
            // Unlike settingBack, home always leaves for PersonalCenterActivity, even while a
            // sub-page is open.
            getBinding().settingHome -> activity?.let {
                startActivity(Intent(it, PersonalCenterActivity::class.java))
                it.finish()
                it.overridePendingTransition(activityAnim[2], activityAnim[3])
            }
            getBinding().settingBack -> returnToPersonalCenter()
            getBinding().settingThemeColorLayout -> openSettingPage(SettingItem.THEME_COLOR)
            getBinding().settingUpdownColorLayout -> openSettingPage(SettingItem.UP_DOWN_COLOR)
            getBinding().settingMygroupLayout -> openSettingPage(SettingItem.GROUP_STYLE)
            getBinding().settingNoticeLayout -> openSettingPage(SettingItem.NOTIFICATION)
            getBinding().settingStepBtnLayout -> openSettingPage(SettingItem.STEP_UP_STYLE)
            getBinding().layoutClearCache -> ClearDataUtils.showDialog(v.context)
            // Each language button passes its SettingLibHelper code. The currently active button
            // has already been made unclickable by updateLanguageButtons.
            getBinding().settingLanTc -> switchLanguageIfNeeded(v.context, SettingLibHelper.TC)
            getBinding().settingLanSc -> switchLanguageIfNeeded(v.context, SettingLibHelper.SC)
            getBinding().settingLanEn -> switchLanguageIfNeeded(v.context, SettingLibHelper.ENG)
            getBinding().settingFloatingIconOn -> {
                // The setting is saved first, then the buttons are repainted from it, so the UI
                // reflects the stored value.
                SettingHelper.changeFloatingIcon(true)
                updateFloatingIconButtons(v.context)
            }
            getBinding().settingFloatingIconOff -> {
                SettingHelper.changeFloatingIcon(false)
                updateFloatingIconButtons(v.context)
            }
            getBinding().layoutTestNotification -> {
                // 彈出 topic 清單，選擇後送出測試通知
                val ctx = context ?: return
                TestNotificationPopup(ctx).apply {
                    setData(SpinnerDataModel(NotificationTopicRegistry.topics))
                    setSpinnerPopupItemClickedListener { id ->
                        generateTopicNotification(ctx, this@SettingFragment, id)
                    }
                }.show()
            }
        }
    }

    /**
     * Success is ignored and failure is only logged, so the local language change stands whatever
     * the server replies.
     */
    class SwitchLanguageCallback : ResponseCallback<DefaultResponse> {
        override fun onResponse(body: DefaultResponse?) = Unit
        override fun onFailure(t: Throwable) {
            Logger.w(t, "notifyTradeServer postSwitchLanguage failed")
        }
    }


    private fun showSettingMain() {
        inSubPage = false
        getBinding().titleTop.text = getString(R.string.com_talrotia_center_setting)
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state. currentFragment keeps its reference afterwards.
        currentFragment?.let { childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        // Passes null to StockViewHelper.setSelectedRefresh so that no sub-page stays registered
        // after leaving it.
        StockViewHelper.setSelectedRefresh(null)
        // These four visibility changes are the exact reverse of those in openSettingPage, so the
        // title bar and content area always match inSubPage.
        getBinding().settingTitle.visibility = View.VISIBLE
        getBinding().backTitle.visibility = View.GONE
        getBinding().settingMain.visibility = View.VISIBLE
        getBinding().mainContent.visibility = View.GONE
    }

    /**
     * A new fragment is built on each call and replaces whatever is in main_content under the tag
     * "CURRENT". For example, NOTIFICATION shows NotificationSettingFragment titled with the
     * notice string.
     */
    private fun openSettingPage(item: SettingItem) {
        inSubPage = true
        getBinding().titleTop.setText(item.stringRes)
        // The when expression covers every enum entry, so the compiler rejects a new SettingItem
        // until it gets a fragment here.
        val frag: SettingBaseFragment = when (item) {
            SettingItem.THEME_COLOR -> ThemeSettingFragment()
            SettingItem.UP_DOWN_COLOR -> UpDownColorFragment()
            SettingItem.GROUP_STYLE -> BlockTypeFragment()
            SettingItem.NOTIFICATION -> NotificationSettingFragment()
            SettingItem.STEP_UP_STYLE -> StepUpSettingFragment()
        }
        currentFragment = frag
        childFragmentManager.beginTransaction()
            .replace(R.id.main_content, frag, "CURRENT").commit()
        getBinding().settingTitle.visibility = View.GONE
        getBinding().backTitle.visibility = View.VISIBLE
        getBinding().settingMain.visibility = View.GONE
        getBinding().mainContent.visibility = View.VISIBLE
    }

    /**
     * A one-shot flag set from outside through setShowTradeNotice. It redirects the next back
     * press to the notification page.
     */
    private var showTradeNotice: Boolean = false

    fun setShowTradeNotice(isShowTradeNotice: Boolean) {
        showTradeNotice = isShowTradeNotice
    }

    /** 觸發返回按鈕；畫面尚未建立時回傳 false */
    fun performBack(): Boolean {
        // Simulating a click sends the request through onClick and then returnToPersonalCenter. It
        // reports true whenever the view exists, whether the result was a return to the menu or
        // leaving the activity.
        binding?.settingBack?.let {
            it.performClick()
            return true
        }
        return false
    }

    override fun _refreshUI(message: Message) = Unit
    override fun _refresh(dataStructList: List<QuoteItem>?) = Unit
    /**
     * Checks run in order. A pending trade notice opens the notification page and is cleared. A
     * sub-page returns to the menu. Otherwise false lets the caller handle back. For example, with
     * showTradeNotice set while on the menu, the first back opens notifications and the second
     * returns to the menu.
     */
    override fun onBackPressed(): Boolean {
        if (showTradeNotice) {
            openSettingPage(SettingItem.NOTIFICATION)
            showTradeNotice = false
            return true
        }
        return if (inSubPage) { showSettingMain(); true } else false
    }
    /**
     * The first language that checkLan confirms is highlighted and made unclickable. If none of
     * the three match, the buttons keep their layout colours and clickability.
     */
    private fun updateLanguageButtons(context: Context) {
        val binding = getBinding()
        if(SettingLibHelper.checkLan(SettingLibHelper.TC)){
            binding.settingLanTc.setTextColor(ContextCompat.getColor(context, selectedColorRes))
            binding.settingLanSc.setTextColor(ContextCompat.getColor(context, unselectedColorRes))
            binding.settingLanEn.setTextColor(ContextCompat.getColor(context, unselectedColorRes))
            binding.settingLanTc.setClickable(false)
            binding.settingLanSc.setClickable(true)
            binding.settingLanEn.setClickable(true)
        }else if(SettingLibHelper.checkLan(SettingLibHelper.SC)){
            binding.settingLanTc.setTextColor(ContextCompat.getColor(context, unselectedColorRes))
            binding.settingLanSc.setTextColor(ContextCompat.getColor(context, selectedColorRes))
            binding.settingLanEn.setTextColor(ContextCompat.getColor(context, unselectedColorRes))
            binding.settingLanTc.setClickable(true)
            binding.settingLanSc.setClickable(false)
            binding.settingLanEn.setClickable(true)
        }
        else if(SettingLibHelper.checkLan(SettingLibHelper.ENG)){
            binding.settingLanTc.setTextColor(ContextCompat.getColor(context, unselectedColorRes))
            binding.settingLanSc.setTextColor(ContextCompat.getColor(context, unselectedColorRes))
            binding.settingLanEn.setTextColor(ContextCompat.getColor(context, selectedColorRes))
            binding.settingLanTc.setClickable(true)
            binding.settingLanSc.setClickable(true)
            binding.settingLanEn.setClickable(false)
        }
    }


    private fun applyLanguage(context: Context, lan: Int) {
        // languageChanged is raised before the change is applied, and the activity is then
        // restarted with no animation so that the new resources load.
        SettingHelper.languageChanged = true
        SettingHelper.changeLanFromSetting(context, lan)
        // 登入中才通知服務端切換語言
        if (AppFacade.isLoginOn()) {
            notifyTradeServerLanguage(context)
        }
        activity?.let {
            it.startActivity(Intent(it, SettingActivity::class.java))
            it.finish()
            it.overridePendingTransition(0, 0)
        }
        if (CommonUtils.loginOn) checkAccountStatus(context)
    }

    /** 登入後切換語言時，通知服務端。 */
    private fun notifyTradeServerLanguage(context: Context) {
        // The language is read after changeLanFromSetting has run, and it is sent with the session
        // ID from LoginUtil.
        ApiRequests.postSwitchLanguage(
            context = context,
            requestListener = SwitchLanguageCallback(),
            user_id = LoginUtil.getSessionID(),
            lang = SettingHelper.getLanguage(),
        )
    }

    private fun checkAccountStatus(context: Context) {
        // The callback only schedules the companion's delayed popup. The companion works through
        // CommonUtils.mainFragment, not through this fragment, whose activity has just been
        // finished.
        AccountStatusDialogs.requestAccountStatus(context) {
            scheduleAccountStatusPopup()
        }
    }
    /** 隱藏除錯區塊 */
    private fun hideDebugLayout() {
        // Sets the debug block to GONE on every call.
        getBinding().layoutDebug.let { layout ->
            layout.visibility = View.GONE
        }
    }

}
