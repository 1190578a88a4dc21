/*
 * Shows a pull-to-refresh list of listed IPOs that comes from one JSON response. sendRequest
 * fetches the listing, refreshes ListedIpoCache, rebuilds ipoList through ListedIpoFormatter and
 * posts message 0, on which _refreshUI hands the list to the adapter and ends any pull refresh.
 * The same response supplies a remark for the time label. Tapping a row opens a quote screen for
 * its code.
 */
package ipo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calendar.ListedIpoFormatter;
import app.ipo.ListedIpoCache;
import app.quote.DataRequests;

import calendar.ipo.IpoListedMapAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IpoListedFragment extends RefreshContentFragment {
    /**
     * Cleared and refilled on each response, so repeated refreshes never stack rows; _refreshUI
     * reads it when message 0 arrives.
     */
    private final ArrayList<Map<String, Object>> ipoList = new ArrayList<>();
    /**
     * The formatted remark is kept so that message 6666 can redraw the time label without a new
     * request.
     */
    private String remark = "";
    private MyListViewItemNoMove listView;
    private IpoListedMapAdapter adapter;
    private TextView timeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        swipe = view.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(() -> {
            // A pull sets isRefreshing so that the next message 0 calls refreshFinish; the request
            // goes to the cache only when SettingLibHelper.updateType is 1.
            isRefreshing = true;
            performRequest(SettingLibHelper.updateType == 1);
        });

        listView = view.findViewById(R.id.list);
        adapter = new IpoListedMapAdapter(context, (code, codeList) -> {
            // Empty codes do nothing; any other code goes through StringUtil.parseToInt and back
            // to a string before it is passed with the row's code list to InitQuoteData.
            if (!TextUtils.isEmpty(code)) {
                QuoteUtils.InitQuoteData(codeList, "" + StringUtil.parseToInt(code));
                StockViewHelper.startCommonAct(1);
            }
        });

        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        timeText = view.findViewById(R.id.time2);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 follows each successful fetch; 6666 only redraws the time label; all other
        // messages are ignored.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);

                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }

                adapter.setList(ipoList);

                break;

            case 6666:

                timeText.setText(CommonUtils.getString(R.string.com_talrotia_tip_dl15) + remark);

                break;
            default:
                break;
        }
    }

    @Override
    public void sendRequest(boolean toCache) {
        DataRequests.requestMarketIPOListed(response -> {
            ListedIpoCache.refreshCacheFromResponse(response);
            ipoList.clear();
            ipoList.addAll(ListedIpoFormatter.formatListedIpo(response));
            mHandler.sendEmptyMessage(0);

            // The remark is parsed after message 0 is posted, so a JSON error leaves the old label
            // and remark but the list still updates.
            try {
                JSONObject jsonObject = new JSONObject(response);
                remark = QuoteUtils.formatTime(jsonObject.optString("remark"));
                timeText.setText(CommonUtils.getString(R.string.com_talrotia_tip_dl15) + remark);
                timeText.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {

            }
        }, new CommonUtils.FragmentErrorListener());
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // When the list is scrolled down, it jumps to the first row, fetches again and returns
        // true; at the top it returns false and sends no request.
        if (listView != null && !listView.isTop()) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }

        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the screen name is reported, the ad link is updated if a menu
        // callback is registered, and the side bar is hidden.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("Calendar_IPO_Listed");
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.IpoListed));
            }

            CommonUtils.hideSideBar();
        }
    }
}
