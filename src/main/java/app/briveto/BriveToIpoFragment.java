/*
 * Shows a list of newly listed IPOs that is fetched in one request, sorted locally and then
 * redrawn. A pull-to-refresh or a base-class request calls sendRequest, which fetches and parses
 * the JSON through requestBriveTo, refills the shared items list, resets the header sort state and
 * sends message 0 to mHandler. _refreshUI then stops the loading indicators and calls
 * sendSortRequest, which orders items with an IpoSortComparator chosen by the selected header and
 * hands the list to the adapter. The items list is the state all these steps share.
 */
package app.briveto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.SortableQuoteFragment;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.midanix.BriveToItem;
import app.midanix.BriveToResponse;
import app.quote.DataRequests;
import db.SortComparatorBase;
import logging.Logger2;
import ui.ipo.BrivetoAdapter;
import app.quote2.QuoteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 新股上市
 */
public class BriveToIpoFragment extends SortableQuoteFragment {

    /**
     * Orders IPO rows by one field chosen through sortKey and passes each row's localized name as
     * the reference pair to the base class helpers. A key other than 90, 100, 101, 102, 103 or 110
     * returns 0 for every pair, and because Collections.sort is stable that leaves the list in its
     * current order.
     */
    public static class IpoSortComparator extends SortComparatorBase implements Comparator<BriveToItem> {

        public int sortKey;
        /**
         * The slashes and year-first order must match the date strings in the response; otherwise
         * parse throws and the row is treated as having no date.
         */
        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        /**
         * Only the exact string "A" gives ascending order; null, "D" or any other value gives
         * descending.
         */
        public IpoSortComparator(int key, String sortOrder) {
            this.sortKey = key;
            if ("A".equals(sortOrder)) {
                setAsc(true);
            } else {
                setAsc(false);
            }
        }

        /**
         * Returns the epoch milliseconds of the given day at midnight in the device's default time
         * zone. A null input is reported as a ParseException at offset 0, so callers handle
         * missing and malformed dates by one path.
         */
        public Long dateToStamp(String s) throws ParseException {
            if (s == null) {
                throw new ParseException("missing date", 0);
            }
            Date date = dateFormat.parse(s);
            long ts = date.getTime();
            return ts;
        }

        /**
         * Folds both failures into null, so compareLongAndRef receives null for any missing or
         * malformed date.
         */
        private Long stampOrNull(String s) {
            try {
                return dateToStamp(s);
            } catch (ParseException e) {
                return null;
            }
        }

        @Override
        public int compare(BriveToItem o1, BriveToItem o2) {
            String refCode1="";
            String refCode2="";
            // The language check picks English names and otherwise Chinese names. Appending ""
            // turns a null name into the text "null" instead of passing null to the string
            // comparisons.
            if (SettingLibHelper.checkLan(2) ){  //英文
                refCode1=o1.getNameeng()+"";
                refCode2=o2.getNameeng()+"";
            }else{
                refCode1=o1.getNamechi()+"";
                refCode2=o2.getNamechi()+"";
            }
            if (o1 == null || o2 == null) return 0;
            String s1 = "",s2 ="";
            switch (sortKey) {
                // The name column compares the names themselves, so the value pair and the
                // reference pair are the same.
                case 90:
                    return compareStringAndRef(refCode1, refCode2, refCode1, refCode2);
                case 101:
                    s1 = o1.getBoard();
                    s2 = o2.getBoard();
                    return compareStringAndRef(s1, s2, refCode1, refCode2);
                case 103:
                    s1 = o1.getListstatus();
                    s2 = o2.getListstatus();
                    return compareStringAndRef(s1, s2, refCode1, refCode2);
                case 110:
                    s1 = o1.getNature();
                    s2 = o2.getNature();
                    return compareStringAndRef(s1, s2, refCode1, refCode2);
                case 102:
                    // unparsable dates sort after every valid date
                    return compareLongAndRef(stampOrNull(o1.getLatestpostingdate()),
                            stampOrNull(o2.getLatestpostingdate()), refCode1, refCode2);
                // The first posting date uses the same null handling as the latest posting date
                // above.
                case 100:
                    return compareLongAndRef(stampOrNull(o1.getFirstpostingdate()),
                            stampOrNull(o2.getFirstpostingdate()), refCode1, refCode2);
                default:return 0;
            }
        }
    }

    public final int pageSize=40;
    /**
     * Static and bound to the main looper, so the notifyDataSetChanged posted from handleUI runs
     * on the UI thread whichever thread calls it.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public View rootView;
    public BrivetoAdapter adapter2;
    public ArrayList<BriveToItem> items = new ArrayList<>();

    /**
     * sendRequest sends message 0 once per finished request. The pull spinner is closed only when
     * the refresh listener set isRefreshing, and the sort runs last so the newly loaded items
     * reach the adapter already ordered.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                sendSortRequest();
                break;
        }
    }

    /**
     * Quote updates carry no data for this list, so the map is ignored and the rows are only
     * redrawn.
     */
    @Override
    public void handleUI(final HashMap<String, Object> quoteDatas) {
        mainHandler.post(adapter2::notifyDataSetChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, container, false);
        View view = createView(rootView);
        return view;
    }

    /**
     * Restores the inherited sort field and order to the same defaults sendRequest applies, so a
     * recreated view starts from the default header state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearListenerForTitle(rootView);
        SORT_FIELD_GOOD_TIL = "good_til";
        SORT_ORDER_ASC = SORT_ORDER_DESC;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // State 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so the adapter observer is told only
        // when the user starts dragging the list.
        if (scrollState == 1 && adapter2 != null) {
            if (adapter2 != null)
                adapter2.getObserver().notifyOnScrollChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPullToRefresh(view);
        if (view.findViewById(R.id.briveto_title_layout) != null)
            view.findViewById(R.id.briveto_title_layout).setVisibility(View.VISIBLE);
        TextView prelistRemark = view.findViewById(R.id.talrotia_remark);
        prelistRemark.setText(getString(R.string.com_talrotia_prelistingipo_tip_support));
        prelistRemark.setTextSize(12);
        StockViewHelper.initBrivetoIpoHeaderTitle(view);

        findTitleAndSetClick(view, SORT_FIELD_GOOD_TIL, SORT_ORDER_ASC);
        swipe = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This flag lets _refreshUI finish the pull animation once the reload completes.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }

        });
        listView = (MyListViewItemNoMove) view.findViewById(R.id.list);

        // The list is new and empty here, so the map built below is also empty; rows arrive later
        // through setList, called from sendSortRequest.
        items = new ArrayList<>();
        Map mCodeSet = new HashMap();
        for (BriveToItem item : items) {
            mCodeSet.put(item.getHkexid(), item);
        }
        adapter2 = new BrivetoAdapter(view.getContext(), mCodeSet, items);
        adapter2.rowHeight = 170;
        TextView empty=view.findViewById(R.id.empty_tv);
        listView.setEmptyView(empty);
        listView.setAdapter(adapter2);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        View header = view.findViewById(R.id.header);
        adapter2.setScCount(2);
        adapter2.setHeader(header);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) CommonUtils.hideSideBar();
    }

    @Override
    public void setReturnData(String result, QuoteData quotedata, Map<String, Object> customData) {

    }

    /**
     * Every outcome of a received body reaches resultCallback: an empty body, a parse exception or
     * a response with no IPO list all produce null, and only a parsed list is passed on. Transport
     * failures go to errorListener instead.
     */
    public final void requestBriveTo(final DataRequests.ResultCallback<List<BriveToItem>> resultCallback, Response.ErrorListener errorListener) {
        DataRequests.requestMarketIPOBriveTo(response -> {
            if (TextUtils.isEmpty(response)) {
                resultCallback.onResponse(null);
            } else {
                if (resultCallback != null) {
                    try {
                        Gson expGson = new GsonBuilder().create();
                        BriveToResponse result = expGson.fromJson(response, BriveToResponse.class);
                        if (result != null && result.getBriveToIPO() != null) {
                            resultCallback.onResponse(result.getBriveToIPO());
                        } else {
                            resultCallback.onResponse(null);
                        }
                    } catch (Exception e) {
                        Logger2.w(e, "requestBriveToIPO request failed");
                        resultCallback.onResponse(null);
                    }
                }
            }
        }, errorListener);
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        requestBriveTo(new DataRequests.ResultCallback<List<BriveToItem>>() {
            @Override
            public void onResponse(List<BriveToItem> response) {
                setLoadingVisibility(false);
                // Clears the list before copying, so a failed or empty response leaves an empty
                // list rather than stale rows.
                items.clear();
                if (response != null) {
                    items.addAll(new ArrayList<>(response));
                }
                // Resets the header to its default sort before the message triggers
                // sendSortRequest, so every reload shows the default order.
                SORT_FIELD_GOOD_TIL = "good_til";
                SORT_ORDER_ASC = SORT_ORDER_DESC;
                findTitleAndSetClick(rootView, SORT_FIELD_GOOD_TIL, SORT_ORDER_ASC);
                mHandler.sendEmptyMessage(0);
            }
        }, new CommonUtils.FragmentErrorListener());
    }

    @Override
    public void sendSortRequest() {
        // -1 means no header column is selected; in that case the list is ordered by latest
        // posting date.
        if (selectedTitleId!=-1) {
            IpoSortComparator comparator;
            switch (selectedTitleId) {
                case R.id.tt_name:
                    comparator = new IpoSortComparator(90, sortOrder4);
                    Collections.sort(items, comparator);
                    break;
                case R.id.tt_board:
                    comparator = new IpoSortComparator(101, sortOrder4);
                    Collections.sort(items, comparator);
                    break;
                case R.id.tt_liststatus:
                    comparator = new IpoSortComparator(103, sortOrder4);
                    Collections.sort(items, comparator);
                    break;
                case R.id.tt_industry:
                    comparator = new IpoSortComparator(110, sortOrder4);
                    Collections.sort(items, comparator);
                    break;
                case R.id.tt_latestpostingdate:
                    comparator = new IpoSortComparator(102, sortOrder4);
                    Collections.sort(items, comparator);
                    break;
                case R.id.tt_firstpostingdate:
                    comparator = new IpoSortComparator(100, sortOrder4);
                    Collections.sort(items, comparator);
                    break;
            }
        }else {
            // Reversing before the stable sort flips the relative order of rows with equal dates.
            // For example, two same-date rows received as B then A become A, B after the reverse,
            // and the sort keeps them in that order.
            if("A".equals(myOrderSortOrder)) {
                Collections.reverse(items);
            }
            IpoSortComparator comparator = new IpoSortComparator(102, sortOrder4);
            Collections.sort(items, comparator);
        }
        // setList receives the same items instance in every branch, after it has been sorted.
        adapter2.setList(items);
    }
}
