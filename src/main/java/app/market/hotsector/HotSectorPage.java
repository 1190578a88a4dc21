/*
 * Shows hot market sectors in a swipeable strip with three sectors per page, each row giving a
 * sector name plus the name and change of one stock from that sector. sendRequest starts the flow:
 * once the sector list loads, handleCode rebuilds the code lists and one QuoteData per code,
 * initViewPagerData builds the pages on the handler's thread, and quotes are then either
 * subscribed in batches of 100 or, in isSsQuote mode on a non-first request, refreshed by a
 * 15-second timer task. That task posts sortSshotSectorCodes, which picks each sector's shown
 * stock and changes subscriptions. Pushed quotes enter through quoteCallback, update the QuoteData
 * objects and signal the handler.
 */
package app.market.hotsector;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import base.BaseIndexFragment;
import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.util.HotSectorInfo;
import app.futures.cache.MarketDataCache;
import app.banner.BannerIndicator;
import app.widget.IndexPagerAdapter;
import app.banner.PageSelectedListener;
import logging.Logger;
import sort.ListSorter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.Bmp108UsageUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Call order the code needs: initView before initViewPagerData, which uses its views and
 * pageViews, and initSortTimer before scheduleSortTask, which schedules on sortTimer.
 */
public class HotSectorPage extends BaseIndexFragment {
    private View rootView;
    private TextView noDataView;
    private LinearLayout circleLayout;
    private ViewPager viewPager;
    private BannerIndicator indicator;
    private IndexPagerAdapter adapter;
    /**
     *  selectedPage may change by method setSelectedPage()
     */
    private static int selectedPage;
    /**
     * Number of pages, rounded up from the sector count divided by three.
     */
    private int pageCount;
    private List<View> pageViews;
    /**
     * One holder per inflated page view; page p is drawn through holder p % 3, so three views
     * serve any number of pages.
     */
    private SectorItemHolder[] pageHolders;
    /**
     * Height handed to reSizeView for the pager once it has been laid out.
     */
    private final int defaultHeight = 80;
    /**
     * Index i belongs to sectorNames index i; only sortSshotSectorCodes fills it, so nothing is
     * bound until the first sort.
     */
    private final List<String> topStockCodes = new ArrayList<>();        /**板块第一只股票code*/
    /**
     * Values are the same QuoteData objects held in allQuoteMap when the sort ran.
     */
    private final HashMap<String, Object> topQuoteMap = new HashMap<>();
    private final List<String> sectorNames = new ArrayList<>();
    /**
     * Becomes true after the first sort and stays true; until then openSector ignores clicks.
     */
    private boolean dataReady = false;
    /**
     * Clears only the shown lists and indicator bitmap; allCodes, allQuoteMap and sectorCodeLists
     * are kept.
     */
    public void clearData() {
        topStockCodes.clear();
        topQuoteMap.clear();
        sectorNames.clear();
        if (indicator != null) {
            indicator.recycleBitmap();
        }
    }

    /**实时推送*/
    public RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // Every entry sets pendingUpdate, so a non-empty queue always leads to one posted
            // message after the loop, not one per entry.
            if (quoteQueue.size() > 0) {
                for (QuoteStruct entry : quoteQueue.getQueue()) {
                    String code = entry.getCode();
                    Map<String, Object> returnMap = entry.getFieldValueMap();
                    setReturnData(code, returnMap);
                    pendingUpdate = true;
                }
                sendMessage(32133);
            }
        }

        @Override
        public void handleTime(String[] statusArr) {
            // Forwards the status array as the message object; before sendRequest has stored a
            // handler the call is dropped.
            if (handler == null) {
                return;
            }
            handler.sendMessage(Message.obtain(handler, 32141, statusArr));
        }
    };

    /**全部 stock codes*/
    private List<String> allCodes = new ArrayList<>();
    /**
     * One QuoteData per distinct code; setReturnData keeps these up to date and the sort reads
     * them.
     */
    private Map<String, Object> allQuoteMap = new HashMap<>();
    /**
     * One code list per sector, in the same order as sectorNames; its first element after sorting
     * becomes the sector's shown stock.
     */
    private List<List<String>> sectorCodeLists = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only the task is cancelled, so the same sortTimer can take a new task; a failure while
     * cancelling is logged and not rethrown.
     */
    private void cancelSortTask() {
        try {
            if (sortTask != null) {
                sortTask.cancel();
                sortTask = null;
            }
        } catch (Exception e) {
            Logger.w(e,"destroySortTimer task cancel failed");
        }
    }
    /**
     * Created as a daemon timer by initSortTimer, so it does not keep the process alive.
     */
    private Timer sortTimer;
    private TimerTask sortTask;

    /**
     * Views for the three rows of one page; the third row has no divider.
     */
    private class SectorItemHolder {
        private View row0;
        private TransTextView title0;
        private TransTextView name0;
        private TransTextView change0;
        private View divider0;

        private View row1;
        private TransTextView title1;
        private TransTextView name1;
        private TransTextView change1;
        private View divider1;

        private View row2;
        private TransTextView title2;
        private TransTextView name2;
        private TransTextView change2;
    }

    /**
     * Always inflates exactly three page views, each with three rows, no matter how many sectors
     * there are.
     */
    @SuppressLint("InflateParams")
    private void createItemViews() {
        pageViews = new ArrayList<>();
        pageHolders = new SectorItemHolder[3];
        View itemView;
        for (int i = 0; i < 3; i++) {
            pageHolders[i] = new SectorItemHolder();
            itemView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_market_hk_hotsector_part_item, null, false);
            pageHolders[i].row0 = itemView.findViewById(R.id.vp_item1);
            pageHolders[i].row1 = itemView.findViewById(R.id.vp_item2);
            pageHolders[i].row2 = itemView.findViewById(R.id.vp_item3);
            pageHolders[i].divider0 = itemView.findViewById(R.id.div1);
            pageHolders[i].divider1 = itemView.findViewById(R.id.div2);

            pageHolders[i].title0 = pageHolders[i].row0.findViewById(R.id.value1);
            pageHolders[i].name0 = pageHolders[i].row0.findViewById(R.id.value2);
            pageHolders[i].change0 = pageHolders[i].row0.findViewById(R.id.value3);
            pageHolders[i].title1 = pageHolders[i].row1.findViewById(R.id.value1);
            pageHolders[i].name1 = pageHolders[i].row1.findViewById(R.id.value2);
            pageHolders[i].change1 = pageHolders[i].row1.findViewById(R.id.value3);
            pageHolders[i].title2 = pageHolders[i].row2.findViewById(R.id.value1);
            pageHolders[i].name2 = pageHolders[i].row2.findViewById(R.id.value2);
            pageHolders[i].change2 = pageHolders[i].row2.findViewById(R.id.value3);
            pageViews.add(itemView);
        }
    }

    /**
     * Clicks before the first sort, or on a row index past the last sector, do nothing; otherwise
     * the title and index are set on StockViewHelper's static fields before the activity starts.
     */
    private void openSector(int position) {
        if(dataReady) {
            if(position < sectorNames.size()) {
                StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_hotsector);
                StockViewHelper.commonActIndex = position;
                StockViewHelper.startCommonAct(17);
            }
        }
    }

    /**
     * Rebuilds every code structure from the cached sector list, so QuoteData objects from an
     * earlier call are replaced with empty ones.
     */
    public void handleCode() {
        allCodes.clear();
        allQuoteMap.clear();

        sectorCodeLists.clear();
        sectorNames.clear();
        List<HotSectorInfo> hotSectorList = MarketDataCache.getHotSectorList();
        // A null sector list gives zero sectors, which initViewPagerData shows as the no-data
        // view.
        String[] sectorList = new String[hotSectorList != null ? hotSectorList.size(): 0];

        for (int i = 0; i < sectorList.length; i++) {
            HotSectorInfo hotSectorInfo = hotSectorList.get(i);
            sectorList[i] = hotSectorInfo.getName();
            sectorNames.add(sectorList[i]);

            String[] sCodes = hotSectorInfo.getS_Codes();
            // Arrays.asList gives a fixed-size list backed by the sector's code array, so it can
            // be reordered but not resized.
            sectorCodeLists.add(Arrays.asList(sCodes));
            for(String code: sCodes){
                allCodes.add(code);
                // A code found in several sectors is added to allCodes once per sector, while
                // allQuoteMap keeps only the last QuoteData made for it.
                allQuoteMap.put(code, new QuoteData(code));
            }
        }
    }

    /**
     * Cancels any running task and makes a new timer; scheduleSortTask needs this to have run
     * first.
     */
    public void initSortTimer() {
        cancelSortTask();

        // init Timer
        sortTimer = new Timer(true);
    }

    /**
     * Builds the views and adds them to the container; must run before initViewPagerData.
     */
    public void initView(LinearLayout container) {
        isSsQuote = ConfigurationUtils.isHkQuoteTypeSs();

        rootView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_market_hk_hotsector_part, null);

        View layoutView = rootView.findViewById(R.id.hotsector_ll);
        CommonUtils.reSizeView(layoutView, -1, 100);

        noDataView = rootView.findViewById(R.id.nodata);

        viewPager = rootView.findViewById(R.id.hotsector_vp);
        circleLayout = rootView.findViewById(R.id.hotsector_circle);

        createItemViews();

        container.addView(rootView);
    }

    /**
     * With no sectors it shows the no-data view and returns before any page, indicator or adapter
     * is made.
     */
    public void initViewPagerData() {
        if (sectorNames.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            return;
        } else {
            noDataView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
        // Ceiling division, e.g. 7 sectors: 7 / 3 = 2, remainder 1, so 3 pages.
        pageCount = sectorNames.size() / 3;
        if (sectorNames.size() % 3 != 0 ) {
            pageCount++;
        }
        // Detaches the old indicator before its bitmap is recycled and a new one replaces it.
        viewPager.setOnPageChangeListener(null);
        if (indicator != null) {
            indicator.recycleBitmap();
        }
        // A single page gets zero indicator dots; selecting a page stores it in selectedPage and
        // rebinds that page's rows.
        indicator = new BannerIndicator(pageCount <= 1 ? 0 : pageCount, new PageSelectedListener() {
            @Override
            public void onPageSelectedListener(int position) {
                setSelectedPage(position);
                refreshPageItems(position);
            }
        }, circleLayout, null);
        viewPager.setOnPageChangeListener(indicator);
        adapter = new IndexPagerAdapter(pageViews, pageCount);
        viewPager.setAdapter(adapter);
        // Resizing is posted so it runs after the pager has been attached and laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.reSizeView(viewPager, -1, defaultHeight);
            }
        });
        // selectedPage is static and may be left over from a longer list, e.g. page 2 when only 2
        // pages (0 and 1) now exist, so it is reset to 0.
        if (pageCount <= selectedPage) {
            setSelectedPage(0);
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(selectedPage);
        }
        refreshData();
    }

    /**
     * Page p shows sectors 3p to 3p + 2, e.g. page 1 shows sectors 3, 4 and 5.
     */
    private void refreshPageItems(final int pageIndex) {
        final int itemBaseIndex = pageIndex * 3;
        bindItem(pageIndex, itemBaseIndex);
        bindItem(pageIndex, itemBaseIndex + 1);
        bindItem(pageIndex, itemBaseIndex + 2);
    }

    /**
     * Fills or hides one row of a page; realPosition is the sector index, and its remainder by
     * three picks the row.
     */
    private void bindItem(final int pageIndex, int realPosition) {
        // Holder chosen by page index modulo three, e.g. page 4 uses holder 1, matching the three
        // inflated views.
        int posInPage = pageIndex % 3;
        // Both lists are checked because the sort can leave topStockCodes shorter than
        // sectorNames, e.g. when it stops on an exception.
        if (realPosition < topStockCodes.size() && realPosition < sectorNames.size()) {
            String stockCode = topStockCodes.get(realPosition);
            QuoteData stockData = (QuoteData) topQuoteMap.get(stockCode);
            String sectorName = sectorNames.get(realPosition);

            String pchClose = null;
            if (stockData != null) {
                pchClose = stockData.getChgPercent();
            }
            Object[] value;
            // The colour for the change text is taken from the first element of the returned
            // array, chosen from the change percent, which may be null.
            value = StockViewHelper.getCurrentColorArrowInt(CommonUtils.colorScheme, pchClose);

            // Offset of the sector within its page, e.g. sector 7 lands in row 1 of page 2.
            int rowPos = realPosition % 3;
            if (rowPos == 0) {
                pageHolders[posInPage].row0.setVisibility(View.VISIBLE);
                pageHolders[posInPage].divider0.setVisibility(View.VISIBLE);
                pageHolders[posInPage].title0.setText(sectorName);
                if (stockData != null && !TextUtils.isEmpty(stockData.getName())) {
                    pageHolders[posInPage].name0.setText(stockData.getName());
                    // Change and percent joined by a space with brackets removed, e.g. a percent
                    // of (+1.20%) shows as +1.20%.
                    pageHolders[posInPage].change0.setText(stockData.getChg() + " " + stockData.getChgPercent().replace("(", "").replace(")",""));
                    pageHolders[posInPage].change0.setTextColor((int)value[0]);
                } else {
                    pageHolders[posInPage].name0.setText("");
                    pageHolders[posInPage].change0.setText("");
                }

            }
            if (rowPos == 1) {
                pageHolders[posInPage].row1.setVisibility(View.VISIBLE);
                pageHolders[posInPage].divider1.setVisibility(View.VISIBLE);
                pageHolders[posInPage].title1.setText(sectorName);
                if (stockData != null && !TextUtils.isEmpty(stockData.getName())) {
                    pageHolders[posInPage].name1.setText(stockData.getName());
                    pageHolders[posInPage].change1.setText(stockData.getChg() + " " + stockData.getChgPercent().replace("(", "").replace(")",""));
                    pageHolders[posInPage].change1.setTextColor((int)value[0]);
                } else {
                    pageHolders[posInPage].name1.setText("");
                    pageHolders[posInPage].change1.setText("");
                }
            }
            if (rowPos == 2) {
                pageHolders[posInPage].row2.setVisibility(View.VISIBLE);
                pageHolders[posInPage].title2.setText(sectorName);
                if (stockData != null && !TextUtils.isEmpty(stockData.getName())) {
                    pageHolders[posInPage].name2.setText(stockData.getName());
                    pageHolders[posInPage].change2.setText(stockData.getChg() + "  " + stockData.getChgPercent().replace("(", "").replace(")",""));
                    pageHolders[posInPage].change2.setTextColor((int)value[0]);
                } else {
                    pageHolders[posInPage].name2.setText("");
                    pageHolders[posInPage].change2.setText("");
                }
            }

            // All three row listeners are set each time any row is bound; a row whose sector index
            // is past the list end is caught by openSector's bounds check.
            pageHolders[posInPage].row0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSector(pageIndex * 3 + 0);
                }
            });
            pageHolders[posInPage].row1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSector(pageIndex * 3 + 1);
                }
            });
            pageHolders[posInPage].row2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSector(pageIndex * 3 + 2);
                }
            });
            return;
        }

        // Rows with no sector are made INVISIBLE, not GONE, so they keep their space and the page
        // height stays the same.
        int rowPos = realPosition % 3;
        if (rowPos == 0) {
            pageHolders[posInPage].divider0.setVisibility(View.INVISIBLE);
            pageHolders[posInPage].row0.setVisibility(View.INVISIBLE);
        }
        if (rowPos == 1) {
            pageHolders[posInPage].divider1.setVisibility(View.INVISIBLE);
            pageHolders[posInPage].row1.setVisibility(View.INVISIBLE);
        }
        if (rowPos == 2) {
            pageHolders[posInPage].row2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the task at once and then every 15000 ms on sortTimer; any earlier task is cancelled
     * first so only one runs.
     */
    private void scheduleSortTask() {
        cancelSortTask();
        // init task
        sortTask = new HotSectorSortTask(this);
        sortTimer.schedule(sortTask, 0, 15000);
    }

    /**
     * Rebinds only the page currently shown.
     */
    public void refreshData() {
        refreshPageItems(selectedPage);
    }

    @Override
    public void removeRequest() {
        // 移除推送
        cancelSortTask();
        // Unsubscribes the shown stocks and clears both current and previous lists, so the next
        // sort sees no earlier subscriptions to drop.
        QuoteRequests.removeMarketHKHotSector(topStockCodes);
        topStockCodes.clear();
        prevTopStockCodes.clear();
    }

    /**
     * pendingUpdate is reset after posting, so repeated calls without new data post nothing.
     */
    public void sendMessage(int messageId) {
        if (pendingUpdate) {
            handler.sendEmptyMessage(messageId);
            pendingUpdate = false;
        }
    }

    @Override
    public void sendRequest(int clientState, final Handler dataHandler, String requestKey, final boolean isFrist) {
        handler = dataHandler;
        this.requestKey = requestKey;

        // Drops "81" from CommonUtils.loadedCodes before the request81 call that follows.
        if (CommonUtils.loadedCodes.contains("81")) {
            CommonUtils.loadedCodes.remove("81");
        }
        Bmp108UsageUtil.DataCheckCallback bmp108DataCallback = new Bmp108UsageUtil.DataCheckCallback() {
            @Override
            public void checkData() {
                handleCode();
                // View setup is posted to dataHandler, while code lists and subscriptions are
                // handled where checkData runs.
                dataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initViewPagerData();
                    }
                });
                // In isSsQuote mode, quotes come from the timer task, which is not scheduled on
                // the first request; otherwise codes are subscribed directly.
                if (isSsQuote) {
                    if (!isFrist) {
                        scheduleSortTask();
                    }
                }else {
                    // subscribe the codes in batches of 100
                    int subSize = 100;
                    // Batches of 100, e.g. 250 codes: maxGroup = 2, giving ranges 0-100, 100-200
                    // and 200-250.
                    int maxGroup = allCodes.size() / subSize;
                    for (int i = 0; i <= maxGroup; i++) {
                        int reqlimit;
                        if(i == maxGroup) {
                            reqlimit = allCodes.size();
                        } else {
                            reqlimit = subSize * (i + 1);
                        }
                        int fromIndex = subSize * i;
                        // Skips an empty last batch, e.g. 200 codes give maxGroup = 2 with range
                        // 200-200.
                        if(reqlimit > fromIndex) {
                            DataRequests.requestMarketHKHotSector(quoteCallback, QuoteUtils.convertToString(allCodes.subList(fromIndex, reqlimit)));
                        }
                    }
                }
            }
        };
        DataRequests.request81(bmp108DataCallback, "81");
    }

    /**
     * Applies the pushed fields to the QuoteData, first with the general setter and then with the
     * HK one.
     */
    public void setHotSectorData(String code, QuoteData quoteData, Map<String, Object> map) {
        QuoteDataUtils.setReturnCodeData(code, quoteData, map);
        QuoteDataUtils.setReturnCodeDataHK(code, quoteData, map);
    }
    /**
     * A code in both lists updates the same QuoteData twice, since topQuoteMap holds allQuoteMap's
     * objects from the last sort; only a shown stock sets pendingUpdate.
     */
    public void setReturnData(String code, Map<String, Object> returnMap) {
        if (!TextUtils.isEmpty(code) && topStockCodes.contains(code)) {
            QuoteData quoteData = (QuoteData) topQuoteMap.get(code);
            if (quoteData != null) {
                setHotSectorData(code, quoteData, returnMap);
                pendingUpdate = true;
            }
        }

        if (!TextUtils.isEmpty(code) && allCodes.contains(code)) {
            QuoteData quoteData = (QuoteData) allQuoteMap.get(code);
            if(quoteData != null) {
                setHotSectorData(code, quoteData, returnMap);
            }
        }
    }

    /**
     * sort 股票码
     */
    public void sortSshotSectorCodes() {
        // The previous top codes are kept so the subscription change below can compare old and new
        // lists.
        prevTopStockCodes.clear();
        prevTopStockCodes.addAll(topStockCodes);
        topStockCodes.clear();
        topQuoteMap.clear();

        try {
            for(List<String> sectorCodes : sectorCodeLists) {
                // Each sector's list is sorted through allQuoteMap with getTurnover and "D", and
                // its first code becomes the sector's shown stock; an exception, such as a sector
                // with no codes, ends the loop for the rest.
                ListSorter.getInstance().sort(allQuoteMap, sectorCodes, "getTurnover", "D");
                String stockCode = sectorCodes.get(0);
                topStockCodes.add(stockCode);
                topQuoteMap.put(stockCode, allQuoteMap.get(stockCode));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // In isSsQuote mode, checkCodes' element 1 is unsubscribed and element 0 subscribed;
        // otherwise the current page is rebound at once.
        if(isSsQuote) {
            List<String>[] unSubAndSubCodes = checkCodes(topStockCodes, prevTopStockCodes);
            QuoteRequests.removeMarketHKHotSector(unSubAndSubCodes[1]);
            QuoteRequests.requestMarketHKHotSector(unSubAndSubCodes[0]);
        } else {
            refreshData();
        }

        // Set even when the sort loop stopped early, so clicks are enabled after any sort.
        dataReady = true;
    }

    /**
     * Static task holding its page explicitly; it runs on the timer thread and hands the sort to
     * the page's handler.
     */
    public static final class HotSectorSortTask extends TimerTask {

        private final HotSectorPage page;

        public HotSectorSortTask(HotSectorPage page) {
            this.page = page;
        }

        @Override
        public void run() {
            QuoteRequests.requestMarketHKHotSectorSort(page.allCodes, "1");
            // The sort runs 500 ms after the request on the handler's thread, giving the requested
            // data time to arrive.
            page.handler.postDelayed(() -> page.sortSshotSectorCodes(), 500);
        }
    }

    /**
     * Static setter, so the selected page is shared by every instance.
     */
    private static void setSelectedPage(int position) {
        selectedPage = position;
    }

}
