/*
 * Shows the IPO listing calendar as a pull-to-refresh list. sendRequest fetches listing rows
 * through DataRequests, replaces the contents of items and posts message 0 to mHandler. _refreshUI
 * handles that message: it hides the loader, ends a pull refresh if one is running and hands items
 * to the adapter. A pull gesture sets isRefreshing before calling performRequest, and that flag is
 * what later tells _refreshUI to finish the swipe animation. Becoming visible logs a screen name,
 * updates the ad link through the menu-changed callback and hides the side bar.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import ipolist.IpoListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class IpoCalendarFragment extends RefreshContentFragment {
    private IpoListAdapter adapter;
    /**
     * Rows from the latest response. Each reply clears and refills this same instance, which is
     * then passed to the adapter; it is final, so it is never reassigned.
     */
    private final ArrayList<HashMap<String, Object>> items = new ArrayList();
    private MyListViewItemNoMove listView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, container, false));
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PullToRefreshLayout pullToRefreshLayout = view.findViewById(R.id.refresh_layout);
        this.swipe = pullToRefreshLayout;
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                IpoCalendarFragment.this.isRefreshing = true;
                // The argument is true only when SettingLibHelper.updateType equals 1.
                IpoCalendarFragment.this.performRequest(SettingLibHelper.updateType == 1);
            }
        });
        this.listView = view.findViewById(R.id.list);
        this.adapter = new IpoListAdapter(view.getContext());
        TextView empty = view.findViewById(R.id.empty_tv);
        // The empty text view stands in for the list whenever the adapter has no rows.
        this.listView.setEmptyView(empty);
        this.listView.setAdapter(this.adapter);
        this.listView.setSwipe(this.swipe);
    }

    public void _refreshUI(Message msg) {
        // Only message 0, posted by the sendRequest callback, updates the UI; any other what value
        // is ignored.
        if (msg.what != 0) {
            return;
        } 
        setLoadingVisibility(false);
        if (this.isRefreshing) {
            this.isRefreshing = false;
            this.swipe.refreshFinish(0);
        }
        this.adapter.setList(this.items);
    }

    public void sendRequest(boolean isScroll) {
        DataRequests.requestMarketIPOListing(hashMaps -> {
            IpoCalendarFragment.this.setLoadingVisibility(false);
            IpoCalendarFragment.this.items.clear();
            IpoCalendarFragment.this.items.addAll(hashMaps);
            // The adapter is not touched here. The UI update goes through mHandler, so _refreshUI
            // is what applies items to the list.
            IpoCalendarFragment.this.mHandler.sendEmptyMessage(0);
        }, new CommonUtils.FragmentErrorListener());
    }

    public boolean refreshChildAndScrollTop() {
        // Does nothing and returns false when the list isn't built yet or is already at the top.
        // Otherwise it jumps to the first row, reloads and returns true.
        if (this.listView == null || this.listView.isTop()) {
            return false;
        }
        this.listView.setSelection(0);
        performRequest(false);
        return true;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("Calendar_IPO_Listing");
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.IpoApply));
            }
            CommonUtils.hideSideBar();
        }
    }
}
