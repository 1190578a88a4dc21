/*
 * Shows Wi-Fi and mobile sent and received byte counts plus the last reset time, all read from
 * TrafficStatsService. On each resume a background thread calls handleDataUsage and posts the
 * stored data map to uiHandler as message 0; a reset confirmed in a two-button dialog posts the
 * same way. uiHandler runs on the main looper, pulls five Long entries out of the map and writes
 * formatted text into the binding, which exists only between onCreateView and onDestroyView.
 */
package app.setting.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.DataUsageSettingBinding
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.setting.level_two.TrafficStatsService
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import com.talrotia.library.utilities.ThreadUtil

class TrafficUsageFragment : RefreshContentFragment() {
    private var binding: DataUsageSettingBinding? = null
    private val requireBinding get() = checkNotNull(binding)

    /*================================================
    *                  async handler
    * ===============================================*/
    private val uiHandler = object: Handler(Looper.getMainLooper()) {
        // Drops messages that arrive after onDestroyView cleared the binding; any entry missing
        // from the map or not a Long becomes null and is shown as "-".
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (binding == null) return
            if (msg.what == 0) {
                val dataMap = msg.obj as? Map<*, *>
                dataMap?.let {
                    val wifiSendData = it["wifiSendData"] as? Long
                    val wifiReceivedData = it["wifiReceivedData"] as? Long
                    val mobileSendData = it["mobileSendData"] as? Long
                    val mobileReceivedData = it["mobileReceivedData"] as? Long
                    val resetTime = it["resetTime"] as? Long
                    requireBinding.wifiSend.text = formatTrafficAmount(wifiSendData)
                    requireBinding.wifiReceive.text = formatTrafficAmount(wifiReceivedData)
                    requireBinding.gprsSend.text = formatTrafficAmount(mobileSendData)
                    requireBinding.gprsReceive.text = formatTrafficAmount(mobileReceivedData)
                    requireBinding.valueResetTime.text = formatResetTime(resetTime)
                }
            }
        }
    }
    //format resetTime
    private fun formatResetTime(resetTime: Long?): String {
        return resetTime?.let { TradeUtil.formatMillisToDate(it) } ?: "-"
    }
    //format traffic
    private fun formatTrafficAmount(amount: Long?): String {
        return amount?.let { AuxiliaryUtil.formatToTrafficUnit(it) } ?: "-"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataUsageSettingBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending messages are removed before binding is nulled, so nothing already queued runs
        // against a dead view; the binding check in handleMessage covers messages sent later.
        uiHandler.removeCallbacksAndMessages(null)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding.resetUsageBtn.setOnClickListener { onResetClicked(it) }
    }

    override fun _refreshUI(msg: Message) {

    }

    override fun onResume() {
        super.onResume()
        // The stats and file work runs off the main thread, and its result reaches the views only
        // through uiHandler.
        ThreadUtil.launchInThread { loadTrafficData() }
    }

    override fun sendRequest(isManualRefresh: Boolean) {

    }

    //resetBtn action
    private fun onResetClicked(v: View) {
        showResetConfirm()
    }

    private fun showResetConfirm() {
        val curActivity = AuxiliaryUtil.getCurActivity()
        // The dialog is shown on the activity that AuxiliaryUtil reports as current, and it is
        // configured through the builder passed as the lambda receiver.
        BaseMessageDialog.showTwinButtonMessageDialog(curActivity) { configureResetDialog(this) }
    }

    private fun configureResetDialog(b: TwinButtonMessageDialog.Builder) {
        b.setMessage(R.string.com_talrotia_setting_reset_data_usage)
        b.setButtonLeft(R.string.com_talrotia_setting_reset_no)
        // Only the right button triggers a reset; the left one only carries the "no" label.
        b.setButtonRight(R.string.com_talrotia_setting_reset_yes) { onResetConfirmed(it) }
    }

    private fun onResetConfirmed(v: View) {
        resetTrafficData()
    }

    //resetTrafficData and getTrafficDataFromFile
    private fun resetTrafficData() {
        // The reset runs synchronously inside the button callback, then the file is read again so
        // the display shows the values after the reset.
        TrafficStatsService.resetTrafficData()
        uiHandler.sendMessage(Message.obtain(uiHandler, 0, TrafficStatsService.getTrafficDataFromFile()))
    }

    private fun loadTrafficData() {
        // handleDataUsage runs before the file is read, so the read reflects whatever it updated.
        TrafficStatsService.handleDataUsage()
        //Read and send data to Handler (update UI)
        uiHandler.sendMessage(Message.obtain(uiHandler, 0, TrafficStatsService.getTrafficDataFromFile()))
    }

    companion object {
        
    }
}
