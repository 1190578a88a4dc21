/*
 * Shows push notification messages grouped by date in a pinned-header list and opens a matching
 * screen when an item is tapped. sendRequest picks a language code from settings and asks
 * NotificationNewsRequest for a fixed set of message types. The raw string response is parsed on a
 * worker thread by NewsFormatter into a date list and a date-to-messages map. Posted blocks on
 * mHandler then hand that data to the adapter, hide loading and refresh the list. The view binding
 * and adapter are created in onCreateView and onViewCreated, so responses must arrive after both
 * have run.
 */
package notification.ui

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.binding.ComTalrotiaNotificationNewsBinding
import app.ipo2.IpoMergeFragment
import app.model.PushMessage
import app.news8.StringResponseListener
import app.notification.ui.NotificationNewsAdapter
import app.dividend.NewsFormatter
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.dorravio.android.request.ResponseCallback
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView
import com.talrotia.library.external.MyActivityManager
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import com.talrotia.library.utilities.ThreadUtil
import notification.NotificationNewsRequest

class NotificationListFragment : RefreshContentFragment() {
    /**
     * Holds the binding inflated in onCreateView, and getBinding asserts it is non-null, so it
     * must only be read after inflation.
     */
    private var binding: ComTalrotiaNotificationNewsBinding? = null
    private val getBinding
        get() = binding!!

    /**
     * Created in onViewCreated, and every call on it is null-safe, so data that arrives before
     * then is dropped.
     */
    private var adapter: NotificationNewsAdapter? = null

    /**
     * Built with -1 and acts only when requestId is -1, parsing on a worker thread and then
     * showing the list on mHandler.
     */
    private val responseListener = object : StringResponseListener(-1) {
        override fun onResponse(response: String?) {
            if (-1 == requestId) {
                ThreadUtil.launchInThread {
                    val lineMap = HashMap<String, List<PushMessage>>()
                    val dateList = ArrayList<String>()
                    // formatNotification fills dateList and lineMap in place from the raw
                    // response, and both are then passed to the adapter together.
                    NewsFormatter.formatNotification(response, dateList, lineMap)
                    // Unlike the sendRequest callback, this setData call runs on the worker
                    // thread, and only the view updates below are posted.
                    adapter?.setData(dateList, lineMap)
                    // View changes are posted to mHandler instead of being done on the worker
                    // thread.
                    mHandler.post {
                        setLoadingVisibility(false)
                        getBinding.notificationNews.adapter = adapter
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Does nothing with messages, because list updates come from the blocks posted by the response
     * handlers.
     */
    override fun _refreshUI(msg: Message) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With attachToRoot set to false, the fragment framework adds the returned root to
        // container itself.
        binding = ComTalrotiaNotificationNewsBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter needs a context, so it is created once the view exists and attached before
        // any data arrives.
        adapter = NotificationNewsAdapter(view.context)
        getBinding.notificationNews.adapter = adapter

        // The pinned-header list reports section and position separately, and taps on section
        // headers do nothing.
        getBinding.notificationNews.setOnItemClickListener(object : PinnedHeaderListView.OnItemClickListener {
            override fun onSectionClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
            }

            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                section: Int,
                position: Int,
                id: Long
            ) {
                // The safe cast ignores items that are missing or are not a PushMessage.
                val item = adapter?.getItem(section, position) as? PushMessage
                item?.let {
                    // typeId chooses the screen to open, and any value not matched below causes no
                    // action.
                    when (item.typeId) {
                        "001" -> {
                            // Opens a common activity titled with the market HK index string
                            // resource.
                            StockViewHelper.startCommonActWithTitle(
                                R.string.com_talrotia_market_hk_index,
                                6
                            )
                        }
                        "002" -> {
                            // Clears background activities, calls dismissMorePop and
                            // changeMainMenu(5) when a menu callback exists, and then calls
                            // onLandToPage on the IPO fragment.
                            MyActivityManager.getInstance().clearBackgroundActivity(CommonUtils.baseActivity)
                            CommonUtils.getMenuChangedCallback()?.run {
                                dismissMorePop()
                                changeMainMenu(5)
                            }
                            IpoMergeFragment.getInstance().onLandToPage()
                        }
                        "105", "205" -> {
                            // Builds a one-item news list from the message's headline, date, refid
                            // and language, and opens that item at index 0.
                            val map = HashMap<String, Any>()
                            map["headline"] = it.msg
                            map["newsdate"] = it.date
                            map["refid"] = it.refid
                            map["language"] = it.lang
                            StockViewHelper.startNewsContentAct(
                                6,
                                arrayListOf(map),
                                0
                            )
                        }
                        "106" -> {
                            // Sets the shared CommonUtils.jumpPosition before starting the common
                            // activity with 100.
                            CommonUtils.jumpPosition = 2
                            StockViewHelper.startCommonAct(100)
                        }
                        "700", "701", "702" -> {
                            // no action for these types
                        }
                    }
                }
            }
        })
    }

    override fun sendRequest(isManualRefresh: Boolean) {
        // If the fragment has no context, no request is sent and the loading state is left
        // unchanged.
        val context = context ?: return
        val callback = object : ResponseCallback<String> {
            // On failure the loading indicator is hidden on mHandler.
            override fun onFailure(t: Throwable) {
                mHandler.post {
                    setLoadingVisibility(false)
                }
            }

            override fun onResponse(response: String?) {
                // Like responseListener: parse off the main thread, then set the data, hide
                // loading and refresh the list on mHandler.
                ThreadUtil.launchInThread {
                    val lineMap = HashMap<String, List<PushMessage>>()
                    val dateList = ArrayList<String>()
                    NewsFormatter.formatNotification(response, dateList, lineMap)
                    mHandler.post {
                        adapter?.setData(dateList, lineMap)
                        setLoadingVisibility(false)
                        getBinding.notificationNews.adapter = adapter
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        // The code is en when checkLan(2) holds, else sc when checkLan(1) holds, else tc, so
        // checkLan(2) wins when both are true.
        val lang =
            if (SettingLibHelper.checkLan(2)) "en" else if (SettingLibHelper.checkLan(
                    1
                )
            ) "sc" else "tc"
        // Requests the pipe-separated types 001|002|205|700|701|702 in the chosen language along
        // with NotificationUtils.getGcm_pid(), and the result returns through callback.
        NotificationNewsRequest.getNotificationNews(
            context,
            callback,
            lang,
            NotificationUtils.getGcm_pid(),
            "001|002|205|700|701|702"
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): NotificationListFragment {
            return NotificationListFragment().also {
                val bundle = Bundle().apply {
                    putInt("type", type)
                }
                it.arguments = bundle
            }
        }
    }
}
