/*
 * Notification settings screen whose switch rows all route through applyNotificationSwitch. It
 * refuses changes while the master notice flag is off and otherwise flips the row at once. It then
 * persists the choice through SettingHelper, or registers or unregisters a push topic through
 * NotificationUtils and rolls the row back on failure. onResume rebuilds rows from the stored
 * SettingHelper flags, and the dividend switch cascades into the ex-date and pay-date switches. A
 * watchlist edit fragment can be swapped in over the main layout, and back press closes it.
 */
package app.notification

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.SettingNotificationBinding
import app.watchlist2.WatchlistEditFragment
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.component.TalroTiaCustomToast
import com.talrotia.library.external.utils.SettingLibHelper

class NotificationSettingFragment : SettingBaseFragment() {

    /**
     * Holds the last fragment opened by onSubFragmentClick; hideSubFragment does nothing while it
     * is null.
     */
    private var subFragment: Fragment? = null

    private var _binding: SettingNotificationBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    /**
     * False while a watchlist-news request is pending. The register and unregister callbacks reset
     * it on completion of a "109" request.
     */
    private var canUpdateWatchlistNews = true

    @Suppress("MemberVisibilityCanBePrivate", "unused")
    companion object {
    }

    /**
     * Each value picks one branch of applyNotificationSwitch. relatedTopics lists topic codes
     * matching the ones those branches send, e.g. 103 for ex-date, 104 for pay-date and 109 for
     * watchlist news. Account and promotion messages list none.
     */
    private enum class NotificationType(vararg val relatedTopics: String) {
        NotificationMarket("001"),
        NotificationIPO("002"),
        NotificationNews("205", "105"),
        NotificationDividend("103", "104"),
        NotificationExDate("103"),
        NotificationPayDate("104"),
        NotificationWatchlistNews("109"),
        NotificationAccountMessage(),
        NotificationPromoteMessage(),
        NotificationUSNews("700", "701", "702"),
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SettingNotificationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watchlist section shows only when both the watchlist-news flag and the quote-type
        // check are true; otherwise it is removed from layout.
        binding.layoutWatchlist.visibility = if (CommonUtils.showWatchlistNews && ConfigurationUtils.isHkQuoteTypeSs()) View.VISIBLE else View.GONE
        // Handlers are bound by method reference and use the clicked view only for its context.
        binding.tvEditCode.setOnClickListener(::openWatchlistNewsEdit)
        binding.itemWatchlistNews.setOnClickListener(::onWatchlistNewsClick)
        binding.itemAccountMessage.setOnClickListener(::onAccountMessageClick)
        binding.itemPromotionMessage.setOnClickListener(::onPromoteMessageClick)
        binding.itemMarket.setOnClickListener(::onMarketClick)
        binding.itemIpo.setOnClickListener(::onIpoClick)
        binding.itemNews.setOnClickListener(::onNewsClick)
        binding.itemDividend.setOnClickListener(::onDividendClick)
        binding.itemExDate.setOnClickListener(::onExDateClick)
        binding.itemPayDate.setOnClickListener(::onPayDateClick)
        binding.layoutWatchlistNotificationNews.setOnClickListener(::onSubFragmentClick)
        // The ex-date and pay-date rows start enabled or disabled to match the stored dividend
        // flag.
        if (!SettingHelper.dividend_notice) {
            disableDividendSubItems()
        } else {
            enableDividendSubItems()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each row is checked only when the master enable_notice flag is also on. Ex-date and
        // pay-date also need dividend_notice, so with dividend off they show unchecked even if
        // their own flags are true.
        binding.itemMarket.isChecked = SettingHelper.enable_notice && SettingHelper.mkt_notice
        binding.itemIpo.isChecked = SettingHelper.enable_notice && SettingHelper.ipo_notice
        binding.itemNews.isChecked = SettingHelper.enable_notice && SettingHelper.news_notice
        binding.itemDividend.isChecked = SettingHelper.enable_notice && SettingHelper.dividend_notice
        binding.itemExDate.isChecked = SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.exdate_notice
        binding.itemPayDate.isChecked = SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.paydate_notice
        binding.itemWatchlistNews.isChecked = SettingHelper.enable_notice && SettingHelper.watchListnews_notice
    }

    override fun _refreshUI(msg: Message) {
        super._refreshUI(msg)
        // A what of 0 shows the save-failed message; other codes get only the base handling.
        if (msg.what == 0) {
            StockViewHelper.showMessage(getString(R.string.com_talrotia_save_failed), false)
        }
    }

    override fun onBackPressed(): Boolean {
        // A visible main layout means no sub screen is open, so the base class decides. Otherwise
        // the sub screen is closed and the press is consumed, even when subFragment is null and
        // nothing is removed.
        return if (binding.layoutSettingMain.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            hideSubFragment()
            true
        }
    }

    private fun openWatchlistNewsEdit(view: View) {
        StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_watchlist_news_edit, 998)
    }

    private fun onWatchlistNewsClick(view: View) {
        // Passes the row's checked state from before the click; applyNotificationSwitch inverts
        // it.
        view.context.applyNotificationSwitch(NotificationType.NotificationWatchlistNews, binding.itemWatchlistNews.isChecked)
    }

    private fun onSubFragmentClick(view: View) {
        val fragment: Fragment = WatchlistEditFragment()
        subFragment = fragment
        showSubFragment(fragment)
    }

    private fun onAccountMessageClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationAccountMessage, binding.itemAccountMessage.isChecked)
    }

    private fun onPromoteMessageClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationPromoteMessage, binding.itemPromotionMessage.isChecked)
    }

    private fun onMarketClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationMarket, binding.itemMarket.isChecked)
    }

    private fun onIpoClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationIPO, binding.itemIpo.isChecked)
    }

    private fun onNewsClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationNews, binding.itemNews.isChecked)
    }

    private fun onDividendClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationDividend, binding.itemDividend.isChecked)
    }

    private fun onExDateClick(view: View) {
        // Ex-date and pay-date pass the stored SettingHelper flag instead of the row's checked
        // state, so the toggle direction follows what was persisted.
        view.context.applyNotificationSwitch(NotificationType.NotificationExDate, SettingHelper.exdate_notice)
    }

    private fun onPayDateClick(view: View) {
        view.context.applyNotificationSwitch(NotificationType.NotificationPayDate, SettingHelper.paydate_notice)
    }

    /**
     * Clears the watchlist guard for the watchlist-news topic before handing on the result.
     */
    private fun registerNotification(context: Context, topic: String, block: (result: Boolean) -> Unit) {
        // The guard is reset before block runs, so block and anything it triggers already see
        // canUpdateWatchlistNews as true.
        NotificationUtils.register(context, { result ->
            if (topic == "109") canUpdateWatchlistNews = true
            block(result)
        }, NotificationUtils.getRegId(), topic)
    }

    private fun unregisterNotification(context: Context, topic: String, block: (result: Boolean) -> Unit) {
        // Works like registerNotification, but unregistering also sends the current language.
        NotificationUtils.unregister(context, { result ->
            if (topic == "109") canUpdateWatchlistNews = true
            block(result)
        }, NotificationUtils.getRegId(), SettingLibHelper.getLang(), topic)
    }

    /**
     * currentState is the state before the click, and each branch sets its row to the opposite.
     * With the master flag off, nothing changes except a toast.
     */
    private fun Context.applyNotificationSwitch(type: NotificationType, currentState: Boolean) {
        if (!SettingHelper.enable_notice) {
            TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_setting_notice_disenable_tip).setTextSize(16f).show()
            return
        }
        when (type) {
            NotificationType.NotificationMarket -> {
                binding.itemMarket.isChecked = !currentState
                SettingHelper.changeMktNoticeFromSetting(binding.itemMarket.isChecked)
            }

            NotificationType.NotificationIPO -> {
                binding.itemIpo.isChecked = !currentState
                SettingHelper.changeIpoNoticeFromSetting(binding.itemIpo.isChecked)
            }

            NotificationType.NotificationNews -> {
                binding.itemNews.isChecked = !currentState
                SettingHelper.changeNewsNoticeFromSetting(binding.itemNews.isChecked)
            }

            // Turning dividend off stores false and disables the sub rows. For each sub flag still
            // true, it then recurses with currentState true to unregister that topic. Turning
            // dividend on does the reverse for sub flags that are false. A successful unregister
            // clears its sub flag, so after a successful off, turning dividend back on registers
            // both sub topics again. Each recursive call rechecks enable_notice.
            NotificationType.NotificationDividend -> {
                binding.itemDividend.isChecked = !currentState
                if (currentState) {
                    SettingHelper.changeDividendNotice(false)
                    disableDividendSubItems()
                    if (SettingHelper.exdate_notice) {
                        applyNotificationSwitch(NotificationType.NotificationExDate, true)
                    }
                    if (SettingHelper.paydate_notice) {
                        applyNotificationSwitch(NotificationType.NotificationPayDate, true)
                    }
                } else {
                    SettingHelper.changeDividendNotice(true)
                    enableDividendSubItems()
                    if (!SettingHelper.exdate_notice) {
                        applyNotificationSwitch(NotificationType.NotificationExDate, false)
                    }
                    if (!SettingHelper.paydate_notice) {
                        applyNotificationSwitch(NotificationType.NotificationPayDate, false)
                    }
                }
            }

            NotificationType.NotificationExDate -> {
                binding.itemExDate.isChecked = !currentState
                // The row and its checkbox change at once, but the stored flag changes only when
                // unregistering 103 succeeds. For example, with the stored flag true, a click
                // unchecks the row; a failed request re-checks it and exdate_notice stays true.
                if (currentState) {
                    binding.itemExDate.setShowCheckbox(false)
                    unregisterNotification(this, "103") { result: Boolean ->
                        if (result) {
                            SettingHelper.changeExdateNotice(false)
                        } else {
                            binding.itemExDate.isChecked = true
                            binding.itemExDate.setShowCheckbox(true)
                        }
                    }
                } else {
                    binding.itemExDate.setShowCheckbox(true)
                    registerNotification(this, "103") { result: Boolean ->
                        if (result) {
                            SettingHelper.changeExdateNotice(true)
                        } else {
                            binding.itemExDate.isChecked = false
                            binding.itemExDate.setShowCheckbox(false)
                        }
                    }
                }
            }

            NotificationType.NotificationPayDate -> {
                // Follows the same pattern as ex-date, with topic 104 and the paydate flag.
                binding.itemPayDate.isChecked = !currentState
                if (currentState) {
                    binding.itemPayDate.setShowCheckbox(false)
                    unregisterNotification(this, "104") { result: Boolean ->
                        if (result) {
                            SettingHelper.changePaydateNotice(false)
                        } else {
                            binding.itemPayDate.isChecked = true
                            binding.itemPayDate.setShowCheckbox(true)
                        }
                    }
                } else {
                    binding.itemPayDate.setShowCheckbox(true)
                    registerNotification(this, "104") { result: Boolean ->
                        if (result) {
                            SettingHelper.changePaydateNotice(true)
                        } else {
                            binding.itemPayDate.isChecked = false
                            binding.itemPayDate.setShowCheckbox(false)
                        }
                    }
                }
            }

            NotificationType.NotificationWatchlistNews -> {
                // Drops the click while a 109 request is pending. The register and unregister
                // wrappers clear the guard when their callback arrives, whether the request
                // succeeded or not.
                if (!canUpdateWatchlistNews) {
                    return
                }
                canUpdateWatchlistNews = false

                binding.itemWatchlistNews.isChecked = !currentState

                if (currentState) {
                    unregisterNotification(this, "109") { result: Boolean ->
                        if (result) {
                            SettingHelper.changeWatchListNewsNotice(false)
                        } else {
                            binding.itemWatchlistNews.isChecked = true
                            binding.itemWatchlistNews.setShowCheckbox(true)
                        }
                    }
                } else {
                    binding.itemWatchlistNews.setShowCheckbox(true)
                    registerNotification(this, "109") { result: Boolean ->
                        if (result) {
                            SettingHelper.changeWatchListNewsNotice(true)
                        } else {
                            binding.itemWatchlistNews.isChecked = false
                        }
                    }
                }
            }

            // These two rows only flip on screen; nothing is stored or registered, and onResume
            // does not set them, so they stay as last toggled.
            NotificationType.NotificationAccountMessage -> {
                binding.itemAccountMessage.isChecked = !currentState
            }

            NotificationType.NotificationPromoteMessage -> {
                binding.itemPromotionMessage.isChecked = !currentState
            }

            NotificationType.NotificationUSNews -> {
                // ignored
            }
        }
    }

    private fun showSubFragment(fragment: Fragment) {
        // The fragment goes into layout_setting_sub under tag CURRENT. Commit is asynchronous, so
        // the fragment may attach after the layouts have switched. The SettingFragment instance is
        // then told to show its trade notice.
        childFragmentManager.beginTransaction().replace(R.id.layout_setting_sub, fragment, "CURRENT").commit()
        binding.layoutSettingMain.visibility = View.GONE
        binding.layoutSettingSub.visibility = View.VISIBLE
        SettingFragment.getInstance().setShowTradeNotice(true)
    }

    private fun hideSubFragment() {
        // Acts only when a sub fragment was opened. subFragment is not cleared afterward, so it
        // still refers to the removed fragment.
        subFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
            binding.layoutSettingMain.visibility = View.VISIBLE
            binding.layoutSettingSub.visibility = View.GONE
        }
    }

    /**
     * Changes only whether the rows accept input; their checked state is left alone.
     */
    private fun enableDividendSubItems() {
        binding.itemExDate.isEnabled = true
        binding.itemPayDate.isEnabled = true
    }

    private fun disableDividendSubItems() {
        binding.itemExDate.isEnabled = false
        binding.itemPayDate.isEnabled = false
    }
}
