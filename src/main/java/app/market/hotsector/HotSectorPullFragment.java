/*
 * Shows the hot sectors as a pinned-header list, with each sector's stock codes grouped under a
 * header, and refreshes it from quote requests that arrive in batches. structList builds the
 * shared state from the cached hot sector list: codes, resultMap with one empty QuoteData per
 * code, and one code list per sector. sendRequest asks for quotes in batches of at most 100 codes,
 * and the callback fills QuoteData entries and posts message 2 to the handler. On message 2,
 * _refreshUI ends any pull-refresh and calls sendSortRequest, which sorts each sector in place,
 * rebuilds the flattened sortedCodes, refreshes the adapter and, in compact mode, requests chart
 * images for the visible codes.
 */
package app.market.hotsector;

import app.url.UrlRequest;
import app.url.DomainUrl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.basefragments.SortArrowFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.cache.MarketIndex;
import app.futures.cache.MarketDataCache;
import app.quote.DataRequests;
import app.watchlist.WatchlistAdapter;
import app.quote2.QuoteData;
import app.market.global.QuoteDataUtils;
import sort.Sorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HotSectorPullFragment extends SortArrowFragment {

    private PinnedHeaderListView pinnedListView;
    private boolean refreshEnabled;

    private TalroTiaDoubleRemarkView remarkView;
    private View rootView;
    private WatchlistAdapter adapter;
    /**
     * One list per hot sector, in cache order, each an Arrays.asList view over that sector's code
     * array; sendSortRequest reorders them in place, and the adapter reads the same lists through
     * setList.
     */
    private final List<List<String>> sectorCodeLists = new ArrayList<>();
    /**
     * The sector lists flattened, with a "-1" marker before each sector; sectors [A,B] and [C]
     * give ["-1",A,B,"-1",C]. It is used only to pick the visible codes for chart requests.
     */
    private final List<String> sortedCodes = new ArrayList<>();

    /**
     * Request for static chart
     *
     * @param arrayList
     * @param notAppend: true:read image from cache, false:read image from url
     */
    private void requestStaticCharts(List<String> arrayList, boolean notAppend) {
        if (arrayList.size() > 0) {
            int n = arrayList.size();
            for (int i = 0; i < n; i++) {
                String code = arrayList.get(i);
                // The "-1" entries are the per-sector markers that sendSortRequest adds, not stock
                // codes, so no chart is requested for them.
                if (!"-1".equals(code)) {
                    // With notAppend true, a code whose image is already in imageCache is skipped.
                    // With notAppend false, every code is requested again, and cached images are
                    // fetched anew.
                    boolean removeLast = notAppend && imageCache.get(code) != null;
                    if (!removeLast) {
                        RequestCommand.send4StaticChart(new BaseQuoteListFragment.ChartImageListener(code), new BaseQuoteListFragment.ChartErrorListener(code), UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), code, typeParamA, chartWidth, chartHeight);
                    }
                }
            }
        }
    }

    private void initViews(Context context) {
        // Setting refresh enable
        refreshEnabled = false;
        code108 = new String[]{"81"};
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // sendSortRequest maps each of these field ids to a getter name for the Sorter.
        sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};

        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        // This group parameter is passed with every static chart request in requestStaticCharts.
        typeParamA = RequestCommand.groupIdKey + "=rt";

        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefreshing tells the next message 2 to finish the swipe animation.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }

        });
        pinnedListView = rootView.findViewById(R.id.list);
        pinnedListView.setSwipe(swipe);
        pinnedListView.setOnScrollListener(HotSectorPullFragment.this);
        // The adapter shares resultMap and imageCache, so quote updates and arriving images appear
        // after notifyDataSetChanged without copying any data.
        adapter = new WatchlistAdapter(context, resultMap, imageCache);
        pinnedListView.setAdapter(adapter);
        remarkView = rootView.findViewById(R.id.remark_view);
        remarkView.setState(TalroTiaRemarkViewBase.State.RT);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 2 comes from the quote callback, on both data and error; 10086 comes from
        // onCreateView; 7859631 comes from handleTime and carries the header strings.
        switch (msg.what) {
            case 2:
                // Quote data updated, or the quote request failed
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // Re-sorting after every update keeps each sector's order in step with the latest
                // values, and an error also re-sorts and refreshes the list.
                sendSortRequest();
                break;
            case 10086:
                // Views created, show the sort arrow
                resetArrow();
                changeArrow(sortIndex, previousSortIndex);
                break;
            case 7859631:
                // Refresh time received
                if (remarkView != null) {
                    // msg.obj is the String[] passed by handleTime in sendRequest.
                    remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
                }
        }
    }

    @Override
    protected void notifyImage() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_hot_sector, container, false);
        initViews(inflater.getContext());
        // Posting through the handler queues the arrow setup, so it runs only after onCreateView
        // has returned and the views exist.
        mHandler.sendEmptyMessage(10086);
        if (TabbedSubMenuFragment.topLayout != null) {
            TabbedSubMenuFragment.topLayout.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scroll finished, reload images
        if (scrollState == 0 && BaseQuoteListFragment.isCompactMode && Math.abs(view.getFirstVisiblePosition() - firstVisiblePosition) > 10) { //change position by threshold item=10
            firstVisiblePosition = view.getFirstVisiblePosition();
            List<String> tempCodes = QuoteUtils.getTempListWithScreenCache(view, sortedCodes);
            // notAppend true: only codes without a cached image are fetched.
            requestStaticCharts(tempCodes, true);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        boolean canScrollTop = false;
        // When the list is already at the top, this returns false and sends no new request.
        if (pinnedListView != null && pinnedListView.getScroll() != 0) {
            pinnedListView.setSelection(0);
            canScrollTop = true;
            performRequest(false);
        }
        return canScrollTop;
    }

    @Override
    public void sendRequest(boolean isAutoRefresh) {
        int size = codes.size();
        // codes is filled by structList; with no sectors nothing is requested and no message 2
        // ever arrives, so the loading view is hidden here.
        if (size == 0) {
            setLoadingVisibility(false);
            return;
        }
        final int MAX = 100;
        // One callback serves every batch, so handleQuoteData runs once per batch response and
        // each batch that changes data posts its own message 2.
        RefreshContentLibFragment.RefreshCallback refreshCallback = new RefreshContentLibFragment.RefreshCallback() {

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    List<QuoteStruct> quotes = quoteQueue.getQueue();
                    for (QuoteStruct quote : quotes) {
                        String code = quote.getCode();
                        Map<String, Object> map = quote.getFieldValueMap();
                        // Quotes with an empty code, or a code this screen did not ask for, are
                        // ignored; a code that is missing from resultMap is skipped as well.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData data = (QuoteData) resultMap.get(code);
                            if (data != null) {
                                setReturnData(code, data, map);
                                needRefresh = true;
                            }
                        }
                    }
                }
                // needRefresh is cleared before posting, so each batch with changes posts one
                // message 2.
                if (needRefresh) {
                    needRefresh = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void handleTime(String[] headerStr) {
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, headerStr));
            }

            @Override
            public void errorResponse() {
                // An error still posts 2, so the loading view hides and a running swipe refresh
                // ends.
                mHandler.sendEmptyMessage(2);
            }
        };
        // forCount is the index of the last batch. For size 250, floor(249/100) is 2, giving
        // batches 0–99, 100–199 and 200–249; for size 100, it is 0, giving one batch of all 100.
        int forCount = (int) Math.floor((float) (size - 1) / MAX);
        for (int i = 0; i <= forCount; i++) {
            // The last batch ends at size, so a partial final batch is included without going past
            // the list.
            int endIndex = i == forCount ? size : (i + 1) * MAX;
            List<String> subCodes = codes.subList(i * MAX, endIndex);
            DataRequests.requestMarketHKHotSector(refreshCallback, QuoteUtils.convertToString(subCodes));
        }
    }

    public void sendSortRequest() {
        // Sort each sector's codes by the selected field.
        String compareType = "";
        // A sortField not listed below leaves compareType empty, and that empty value is passed to
        // the Sorter unchanged.
        if ("1".equals(sortField)) {
            // code
            compareType = "getCode";
        } else if ("4".equals(sortField) || "2".equals(sortField) || "3".equals(sortField)) {
            // name
            compareType = "getName";
        } else if ("34".equals(sortField)) {
            // Current price
            compareType = "getNominal";
        } else if ("40".equals(sortField)) {
            // Change
            compareType = "getChg";
        } else if ("36".equals(sortField)) {
            // % change
            compareType = "getChgPercent";
        } else if ("37".equals(sortField)) {
            // Turnover
            compareType = "getTurnover";
        } else if ("38".equals(sortField)) {
            // Volume
            compareType = "getVolume";
        } else if ("43".equals(sortField)) {
            // P/E ration
            compareType = "getPeRatio";
        } else if ("55".equals(sortField)) {
            // Yield
            compareType = "getYield";
        }
        // sortedCodes is rebuilt from scratch on every sort, so markers and codes are never
        // duplicated.
        sortedCodes.clear();
        for (List<String> list : sectorCodeLists) {
            sortedCodes.add("-1");
            Sorter.getInstance().sort(resultMap, list, compareType, sortOrder);
            sortedCodes.addAll(list);
        }
        if (BaseQuoteListFragment.isCompactMode) {
            // notAppend false: every visible chart is requested again after a sort, cached or not.
            requestStaticCharts(QuoteUtils.getTempListWithScreenCache(pinnedListView, sortedCodes), false);
        }
        adapter.notifyDataSetChanged();
        // A non-zero selectedTabIndex makes the list jump to the adapter's position for row 0 of
        // that section; resetting the index to 0 makes the jump happen once.
        if (StockViewHelper.selectedTabIndex != 0) {
            pinnedListView.setSelection((int) adapter.getItemId(StockViewHelper.selectedTabIndex, 0));
            StockViewHelper.selectedTabIndex = 0;
        }
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        // Both helpers fill the same QuoteData from map, in this order.
        QuoteDataUtils.setReturnCodeData(code, data, map);
        QuoteDataUtils.setReturnCodeDataHK(code, data, map);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //GA
            StockViewHelper.setGAscreen("HKStock_Sector_HotSector");
        }
    }

    @Override
    public void structList() {
        // Clearing first means a repeated call rebuilds the state rather than appending to it.
        codes.clear();
        resultMap.clear();
        sectorCodeLists.clear();

        //Set data
        List<MarketIndex> hotSectors = MarketDataCache.getHotSectorList();
        // A null cache list is treated as zero sectors, so the adapter gets empty lists and
        // headers.
        int hotSectorCount = hotSectors == null ? 0 : hotSectors.size();
        String[] headers = new String[hotSectorCount];
        for (int i = 0; i < hotSectorCount; i++) {
            MarketIndex hotSector = hotSectors.get(i);
            headers[i] = hotSector.getName();
            // This local codes array shadows the field, so the field is reached as this.codes.
            String[] codes = hotSector.getS_Codes();
            sectorCodeLists.add(Arrays.asList(codes));
            for (String code : codes) {
                this.codes.add(code);
                // A code that appears in two sectors is added to codes twice, but resultMap keeps
                // one QuoteData for it (the later put replaces the earlier), and both sectors show
                // that entry.
                resultMap.put(code, new QuoteData(code));
            }
        }
        // headers[i] labels sectorCodeLists.get(i), so both must stay in the same order.
        adapter.setList(sectorCodeLists); // Set the specific item list for each section
        adapter.setRemarks(headers); // Set the section header
    }
}
