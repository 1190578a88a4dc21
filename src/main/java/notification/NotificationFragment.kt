/*
 * Shows notification messages in sections of a PinnedHeaderListView and opens a different screen
 * for each tapped message type. sendRequest builds a locale, a pid and a type string and asks
 * NotificationNewsFetcher for the data. The JSON reply is parsed by NewsFormatter on a ThreadUtil
 * worker thread into a list of keys and a map of MessageInfo lists. The adapter is then refreshed
 * through mHandler. The view binding must exist before any callback touches binding, and the
 * adapter is created only once the view exists.
 */
package notification

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.binding.NotificationNewsBinding
import app.dividend.NewsFormatter
import app.network.ResultCallback
import app.notification2.NotificationNewsFetcher
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView
import com.talrotia.library.external.MyActivityManager
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import com.talrotia.library.utilities.ThreadUtil
import news.NewsRequestCallback
import registration.model.MessageInfo
import landing.LandToPageManager
import z7.NewsSectionAdapter

class NotificationFragment : RefreshContentFragment() {
    private var adapter: NewsSectionAdapter? = null
    /**
     * Acts only when requestType is -1. Unlike the callback in sendRequest, it hands data to the
     * adapter on the worker thread and posts only the list refresh to mHandler.
     */
    private val newsCallback: NewsRequestCallback = object : NewsRequestCallback(-1) {
        private fun parseAndShow(jsonStr: String?, fragment: NotificationFragment) {
            // Both containers start empty and are passed to NewsFormatter.formatNotification
            // together with the raw JSON.
            val datas = HashMap<String, MutableList<MessageInfo>>()
            val list = ArrayList<String>()

            NewsFormatter.formatNotification(jsonStr, list, datas)

            fragment.adapter?.setData(list, datas)
            fragment.mHandler.post { refreshList(fragment) }
        }

        private fun refreshList(fragment: NotificationFragment) {
            fragment.setLoadingVisibility(false)
            // The adapter is attached again before notifyDataSetChanged, so the list is bound to
            // the current adapter even if it was detached.
            fragment.binding.notificationNews.setAdapter(fragment.adapter)
            fragment.adapter?.notifyDataSetChanged()
        }

        override fun onResponse(result: String?) {
            if (-1 == requestType) {
                val fragment: NotificationFragment = this@NotificationFragment

                ThreadUtil.launchInThread {
                    parseAndShow(result, fragment)
                }
            }
        }
    }

    private var _binding: NotificationNewsBinding? = null
    /**
     * checkNotNull throws IllegalStateException if this is read while _binding is null, for
     * example before onCreateView has run.
     */
    private val binding get() = checkNotNull(_binding)

    override fun _refreshUI(msg: Message) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = NotificationNewsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // adapter stays null until this point, so callers use adapter?. and do nothing while it is
        // missing.
        adapter = NewsSectionAdapter(view.context)
        binding.notificationNews.setAdapter(adapter)
        binding.notificationNews.setOnItemClickListener(object : PinnedHeaderListView.OnItemClickListener {

            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                section: Int,
                position: Int,
                id: Long
            ) {
                // The safe cast returns early for a null item or any item that is not a
                // MessageInfo.
                val item = adapter?.getItem(section, position) as? MessageInfo ?: return

                // Routes by typeId, and any id not listed here is ignored. For example, both "105"
                // and "205" open the news content screen with a one-element list at index 0.
                when (item.typeId) {
                    "001" -> {
                        StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_market_hk_index, 6)
                    }
                    "002" -> {
                        // Clears background activities and, only if a menu callback exists, closes
                        // its popup and switches the main menu to 5. LandToPageManager then runs
                        // whether or not the callback was found.
                        MyActivityManager.getInstance().clearBackgroundActivity(CommonUtils.baseActivity)
                        val callback = CommonUtils.getMenuChangedCallback()
                        if (callback != null) {
                            callback.dismissMorePop()
                            callback.changeMainMenu(5)
                        }

                        LandToPageManager.getInstance().onLandToPage()
                    }
                    "105", "205" -> {
                        val paramsMap = HashMap<String, String>()

                        paramsMap["headline"] = item.msg
                        paramsMap["newsdate"] = item.date
                        paramsMap["refid"] = item.refid
                        paramsMap["language"] = item.lang

                        StockViewHelper.startNewsContentAct(6, arrayListOf(paramsMap), 0)
                    }
                    "106" -> {
                        // jumpPosition is set before the start call, so it already holds 2 when
                        // startCommonAct(100) runs.
                        CommonUtils.jumpPosition = 2
                        StockViewHelper.startCommonAct(100)
                    }
                }

            }

            override fun onSectionClick(
                parent: AdapterView<*>?,
                view: View?,
                section: Int,
                id: Long
            ) {

            }

        })
    }

    override fun sendRequest(isManualRefresh: Boolean) {
        // No request is sent while the fragment has no context, for example when it is detached.
        val context = this.context ?: return

        val callback = object : ResultCallback<String>() {
            private fun parseAndShow(jsonStr: String?, fragment: NotificationFragment) {
                val datas = HashMap<String, MutableList<MessageInfo>>()
                val list = ArrayList<String>()

                NewsFormatter.formatNotification(jsonStr, list, datas)

                // Here setData and the refresh both run on mHandler, so the adapter's data changes
                // on the same thread that redraws the list.
                fragment.mHandler.post {
                    fragment.adapter?.setData(list, datas)
                    refreshList(fragment)
                }
            }

            private fun refreshList(fragment: NotificationFragment) {
                fragment.setLoadingVisibility(false)
                fragment.binding.notificationNews.setAdapter(fragment.adapter)
                fragment.adapter?.notifyDataSetChanged()
            }

            override fun onResponse(result: String?) {
                val fragment = this@NotificationFragment

                ThreadUtil.launchInThread {
                    parseAndShow(result, fragment)
                }
            }

            // On failure the loading view is hidden on mHandler.
            override fun onFailure(t: Throwable) {
                val fragment = this@NotificationFragment
                fragment.mHandler.post { fragment.setLoadingVisibility(false) }
            }

        }

        // checkLan(2) is tested first, so if both checks pass the locale is "en"; when neither
        // passes the locale is "tc".
        val locale = when {
            SettingLibHelper.checkLan(2) -> "en"
            SettingLibHelper.checkLan(1) -> "sc"
            else -> "tc"
        }

        val pid = NotificationUtils.getGcm_pid()
        // The type ids go to the fetcher as one pipe-separated string.
        val type = "001|002|205|700|701|702"

        NotificationNewsFetcher.getNotificationNews(context, callback, locale, pid, type)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): NotificationFragment {
            val fragment = NotificationFragment()

            fragment.arguments = Bundle().apply {
                putInt("type", type)
            }

            return fragment
        }
    }
}
