/*
 * Shows a single disclaimer text in a view-bound screen: subclasses supply the text through
 * getDisclaimer, and onViewCreated writes it into the layout that onCreateView inflated into the
 * binding.
 */
package app.setting.ui

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.SettingStatementBinding
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment

abstract class BaseDisclaimerFragment : RefreshContentFragment() {
    private var binding: SettingStatementBinding? = null
    /**
     * requireBinding throws if it is read before onCreateView or after onDestroyView, because
     * binding is null outside that span.
     */
    private val requireBinding get() = binding!!

    /**
     * 由子 Fragment 提供本地化後的免責聲明文字
     * 例如 getString(R.string.com_talrotia_setting_disclaimer)
     */
    protected abstract fun getDisclaimer(): String

    override fun _refreshUI(msg: Message) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingStatementBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding here drops the view references while the fragment instance itself may
        // be kept.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        StockViewHelper.setGAscreen("Disclaimer")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding.settingStatementTv1.text = getDisclaimer()
    }

    override fun sendRequest(isManualRefresh: Boolean) {

    }
}
