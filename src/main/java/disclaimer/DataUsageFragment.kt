/*
 * Shows Wi-Fi and cellular sent and received traffic plus a reset time, reloading them on a
 * background thread on every resume. The worker calls TrafficStatsService.handleDataUsage, then
 * reads the map from getTrafficDataFromFile and posts it as message 0 to a main-looper handler,
 * which writes the five text views. The reset button asks for confirmation first. Confirming
 * resets the data, rereads the file and posts the map the same way. The binding lives only between
 * onCreateView and onDestroyView, so the handler checks it before touching views.
 */
package disclaimer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.DataUsageFragmentBinding
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.TrafficStatsService
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import com.talrotia.library.utilities.ThreadUtil
import ui.dialog.BaseMessageDialog

class DataUsageFragment : RefreshContentFragment() {

    private var binding: DataUsageFragmentBinding? = null
    private fun getBinding() = binding!!

    /**
     * Bound to the main looper, so results posted from the worker thread update views on the UI
     * thread; only what == 0 is handled.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // A load can finish after onDestroyView has cleared the binding, for example when
                // the user leaves quickly; returning here keeps getBinding's !! from throwing.
                if (binding == null) return
                // A null or non-map obj changes nothing. A missing key or a non-Long value shows
                // "-" through formatTraffic or formatDate.
                val data = msg.obj as? Map<String, Any>
                data?.apply {
                    val wifiSend = get("wifiSendData") as? Long
                    val wifiReceived = get("wifiReceivedData") as? Long
                    val cellularSend = get("mobileSendData") as? Long
                    val cellularReceived = get("mobileReceivedData") as? Long
                    val lastCheckedTime = get("resetTime") as? Long
                    getBinding().wifiSendValue.text = formatTraffic(wifiSend)
                    getBinding().wifiReceivedValue.text = formatTraffic(wifiReceived)
                    getBinding().mobileSendValue.text = formatTraffic(cellularSend)
                    getBinding().mobileReceivedValue.text = formatTraffic(cellularReceived)
                    getBinding().resetTimeValue.text = formatDate(lastCheckedTime)
                }
            }
        }
    }

    private fun formatDate(date: Long?) =
        date?.let(TradeUtil::formatMillisToDate) ?: "-"

    private fun formatTraffic(data: Long?) =
        data?.let(AuxiliaryUtil::formatToTrafficUnit) ?: "-"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataUsageFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }



    override fun onResume() {
        super.onResume()
        // Load all traffic data
        ThreadUtil.launchInThread {
            // Both calls run in order on the same worker thread, so the file is read only after
            // handleDataUsage returns.
            TrafficStatsService.handleDataUsage()
            handler.sendMessage(Message.obtain(handler, 0,  TrafficStatsService.getTrafficDataFromFile()))
        }

    }
    override fun _refreshUI(msg: Message) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset button listener
        getBinding().resetButton.setOnClickListener {
            // Show confirm dialog
            BaseMessageDialog.showTwinButtonMessageDialog(AuxiliaryUtil.getCurActivity()) {
                setMessage(R.string.com_talrotia_setting_reset_data_usage)
                setButtonLeft(R.string.com_talrotia_setting_reset_no)
                setButtonRight(R.string.com_talrotia_setting_reset_yes) {
                    // Reset
                    TrafficStatsService.resetTrafficData()
                    handler.sendMessage(Message.obtain(handler, 0,TrafficStatsService.getTrafficDataFromFile()))
                }
            }
        }

    }

    override fun sendRequest(isManualRefresh: Boolean) {}

    companion object Factory
}
