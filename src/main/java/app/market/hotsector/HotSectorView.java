/*
 * Shows the hot-sector strip: a looping pager whose pages hold three sectors each, with every cell
 * showing a sector name and the top code's name, change and percent. sendRequest loads the sector
 * list. handleCode fills allCodes, allQuotes, sectorNames and the parallel sectorCodeLists, and
 * initViewPagerData then builds the pager on the handler's thread. Quotes arrive through
 * quoteCallback in batches, or through SortTask when requestSent is true. sortSshotSectorCodes
 * picks each sector's code with the highest turnover and redraws. initSortTimer must run before
 * any sort task is scheduled.
 */
package app.market.hotsector;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.banner.BannerIndicator;
import app.banner.LoopPagerAdapter;
import app.banner.PageSelectedListener;
import app.futures.cache.MarketDataCache;
import app.futures.cache.MarketIndex;
import logging.Logger;
import app.market.base.BaseQuoteSection;
import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;

import sort.Sorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HotSectorView extends BaseQuoteSection {
    /**
     * Static, so the selected page carries over to later instances; initViewPagerData resets it to
     * 0 when it is not below the new page count.
     */
    private static int currentPage;
    /**
     * Pager height applied after layout; the outer container is sized to 100 in initView.
     */
    private final int pageHeight = 80;
    private List<View> pageViews;
    private BannerIndicator circleIndicator;
    private LoopPagerAdapter pagerAdapter;
    /**
     * One holder per inflated page view, indexed by page % 3.
     */
    private SectorItemViews[] sectorItems;
    private View rootView;
    private TextView noDataView;
    private ViewPager viewPager;
    private LinearLayout circleLayout;
    private int pageCount;
    /**
     * Top code of each sector in sector order, so index i matches sectorNames index i; filled by
     * sortSshotSectorCodes.
     */
    private final List<String> topCodes = new ArrayList<>();
    /**
     * Quotes for topCodes; the values are the same QuoteData objects held in allQuotes.
     */
    private final HashMap<String, Object> topQuotes = new HashMap<>();
    private final List<String> sectorNames = new ArrayList<>();
    /**
     * Set after a sort has run; until then cell clicks open nothing.
     */
    private boolean sorted = false;
    private TimerTask sortTask;
    private Timer sortTimer;
    // Refresh Callback
    RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // Applies every struct in the queue, then posts at most one message 32133 for the
            // whole batch; an empty queue posts nothing.
            if (queue.size() > 0) {
                for (QuoteStruct quoteStruct : queue.getQueue()) {
                    String code = quoteStruct.getCode();
                    Map<String, Object> quote = quoteStruct.getFieldValueMap();
                    setReturnData(code, quote);
                    hasPendingData = true;
                }
                sendMessage(32133);
            }
        }

        @Override
        public void handleTime(String[] strings) {
            // Forwards the time strings as message 32141 once sendRequest has set a handler.
            if (handler == null) return;
            handler.sendMessage(Message.obtain(handler, 32141, strings));
        }
    };
    public List<String> allCodes = new ArrayList<>();
    public Map<String, Object> allQuotes = new HashMap<>();
    /**
     * Code list of each sector, in the same order as sectorNames; its lock keeps the rebuild in
     * handleCode and the read in sortSshotSectorCodes from overlapping.
     */
    private List<List<String>> sectorCodeLists = Collections.synchronizedList(new ArrayList<List<String>>());

    /**
     * View references for one inflated page: three cells, each with sector name, leader name and
     * change text, plus dividers after the first two cells.
     */
    private class SectorItemViews {
        TransTextView sectorName1;
        TransTextView leaderName1;
        TransTextView leaderChange1;
        TransTextView sectorName2;
        TransTextView leaderName2;
        TransTextView leaderChange2;
        TransTextView sectorName3;
        TransTextView leaderName3;
        TransTextView leaderChange3;
        View divider1;
        View divider2;
        View cellView1;
        View cellView2;
        View cellView3;
    }

    /**
     * Cancels only the pending task; the timer itself stays usable for the next schedule.
     */
    private void cancelSortTask() {
        try {
            if (sortTask != null) {
                sortTask.cancel();
                sortTask = null;
            }
        } catch (Exception e) {
            Logger.w(e, "destroySortTimer task cancel failed");
        }
    }

    /**
     * Only three page views are inflated, whatever the sector count; the pager reuses them, and
     * bindSectorItem maps any page onto one of them by page % 3.
     */
    private void initSectorItems() {
        pageViews = new ArrayList<>();
        sectorItems = new SectorItemViews[3];
        for (int page=0; page<3; page++) {
            sectorItems[page] = new SectorItemViews();
            View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_hotsector_part_item, null, false);
            sectorItems[page].cellView1 = view.findViewById(R.id.vp_item1);
            sectorItems[page].cellView2 = view.findViewById(R.id.vp_item2);
            sectorItems[page].cellView3 = view.findViewById(R.id.vp_item3);
            sectorItems[page].divider1 = view.findViewById(R.id.div1);
            sectorItems[page].divider2 = view.findViewById(R.id.div2);
            sectorItems[page].sectorName1 = sectorItems[page].cellView1.findViewById(R.id.value1);
            sectorItems[page].leaderName1 = sectorItems[page].cellView1.findViewById(R.id.value2);
            sectorItems[page].leaderChange1 = sectorItems[page].cellView1.findViewById(R.id.value3);
            sectorItems[page].sectorName2 = sectorItems[page].cellView2.findViewById(R.id.value1);
            sectorItems[page].leaderName2 = sectorItems[page].cellView2.findViewById(R.id.value2);
            sectorItems[page].leaderChange2 = sectorItems[page].cellView2.findViewById(R.id.value3);
            sectorItems[page].sectorName3 = sectorItems[page].cellView3.findViewById(R.id.value1);
            sectorItems[page].leaderName3 = sectorItems[page].cellView3.findViewById(R.id.value2);
            sectorItems[page].leaderChange3 = sectorItems[page].cellView3.findViewById(R.id.value3);
            pageViews.add(view);
        }
    }

    /**
     * rank is the sector index; it is stored as the selected tab before the common screen of type
     * 17 opens. The call is ignored before the first sort or past the last sector.
     */
    private void openSectorDetail(int rank) {
        if (sorted && rank < sectorNames.size()) {
            StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_hotsector);
            StockViewHelper.selectedTabIndex = rank;
            StockViewHelper.startCommonAct(17);
        }
    }

    /**
     * Fills the cell for one rank on the given page: page % 3 picks the view holder and rank % 3
     * the cell. For page 4, holder 1 is used and ranks 12, 13 and 14 go to cells 1, 2 and 3. A
     * rank without both a top code and a sector name hides its cell.
     */
    private void bindSectorItem(int page, int rank) {
        int pageItem = page % 3;
        if (rank < topCodes.size() && rank < sectorNames.size()) {
            String code = topCodes.get(rank);
            QuoteData quote = (QuoteData) topQuotes.get(code);
            String sectorName = sectorNames.get(rank);
            String rate = quote == null ? null : quote.getChgPercent();
            Object[] color = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, rate);

            if (rank%3 == 0) {
                sectorItems[pageItem].cellView1.setVisibility(View.VISIBLE);
                sectorItems[pageItem].divider1.setVisibility(View.VISIBLE);
                sectorItems[pageItem].sectorName1.setText(sectorName);
                // Without a quote or its name, the leader texts are blanked so a reused page view
                // shows nothing from an earlier page.
                if (quote != null && !TextUtils.isEmpty(quote.getName())) {
                    sectorItems[pageItem].leaderName1.setText(quote.getName());
                    // Shows change and percent with the percent's parentheses stripped, colored
                    // with the first entry from getCurrentColorArrowInt.
                    sectorItems[pageItem].leaderChange1.setText(quote.getChg() + " " + quote.getChgPercent().replace("(","").replace(")",""));
                    sectorItems[pageItem].leaderChange1.setTextColor((Integer) color[0]);
                } else {
                    sectorItems[pageItem].leaderName1.setText("");
                    sectorItems[pageItem].leaderChange1.setText("");
                }
            }
            if (rank%3 == 1) {
                sectorItems[pageItem].cellView2.setVisibility(View.VISIBLE);
                sectorItems[pageItem].divider2.setVisibility(View.VISIBLE);
                sectorItems[pageItem].sectorName2.setText(sectorName);
                if (quote != null && !TextUtils.isEmpty(quote.getName())) {
                    sectorItems[pageItem].leaderName2.setText(quote.getName());
                    sectorItems[pageItem].leaderChange2.setText(quote.getChg() + " " + quote.getChgPercent().replace("(","").replace(")",""));
                    sectorItems[pageItem].leaderChange2.setTextColor((Integer) color[0]);
                } else {
                    sectorItems[pageItem].leaderName2.setText("");
                    sectorItems[pageItem].leaderChange2.setText("");
                }
            }
            // The third cell has no divider to show or hide.
            if (rank%3 == 2) {
                sectorItems[pageItem].cellView3.setVisibility(View.VISIBLE);
                sectorItems[pageItem].sectorName3.setText(sectorName);
                if (quote != null && !TextUtils.isEmpty(quote.getName())) {
                    sectorItems[pageItem].leaderName3.setText(quote.getName());
                    sectorItems[pageItem].leaderChange3.setText(quote.getChg() + "  " + quote.getChgPercent().replace("(","").replace(")",""));
                    sectorItems[pageItem].leaderChange3.setTextColor((Integer) color[0]);
                } else {
                    sectorItems[pageItem].leaderName3.setText("");
                    sectorItems[pageItem].leaderChange3.setText("");
                }
            }
            // cell click listener
            sectorItems[pageItem].cellView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSectorDetail(page*3);
                }
            });
            sectorItems[pageItem].cellView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSectorDetail(page*3+1);
                }
            });
            sectorItems[pageItem].cellView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSectorDetail(page*3+2);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the remaining cells keep their positions.
            if (rank%3 == 0) {
                sectorItems[pageItem].divider1.setVisibility(View.INVISIBLE);
                sectorItems[pageItem].cellView1.setVisibility(View.INVISIBLE);
            }
            if (rank%3 == 1) {
                sectorItems[pageItem].divider2.setVisibility(View.INVISIBLE);
                sectorItems[pageItem].cellView2.setVisibility(View.INVISIBLE);
            }
            if (rank%3 == 2) {
                sectorItems[pageItem].cellView3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds the three ranks of a page; page 2 covers ranks 6, 7 and 8.
     */
    private void bindPage(int page) {
        int startRank = page*3;
        bindSectorItem(page, startRank);
        bindSectorItem(page, startRank+1);
        bindSectorItem(page, startRank+2);
    }

    /**
     * Replaces any task with one that runs at once and then every 15 seconds; sortTimer must
     * already exist from initSortTimer.
     */
    private void scheduleSortTask() {
        cancelSortTask();
        sortTask = new SortTask(this);
        sortTimer.schedule(sortTask, 0L, 15000L);
    }

    /**
     * Empties the sorted state and releases the indicator's bitmaps; allCodes and allQuotes are
     * left for handleCode to reset.
     */
    public void clearData() {
        topCodes.clear();
        topQuotes.clear();
        sectorNames.clear();
        if (circleIndicator != null) {
            circleIndicator.recycleBitmap();
        }
    }

    /**
     * Rebuilds all sector state from MarketDataCache.getHotSectorList; a null list leaves
     * everything empty. Each code gets a fresh QuoteData. A code listed in two sectors appears
     * twice in allCodes but has one map entry, the last one created.
     */
    public void handleCode() {
        synchronized (sectorCodeLists) {
            allCodes.clear();
            allQuotes.clear();
            sectorCodeLists.clear();
            sectorNames.clear();
            List<MarketIndex> hkHotSectorList = MarketDataCache.getHotSectorList();
            int size = hkHotSectorList == null ? 0 : hkHotSectorList.size();
            String[] indexCodes = new String[size];
            for (int i = 0; i < size; i++) {
                MarketIndex marketSummary = hkHotSectorList.get(i);
                indexCodes[i] = marketSummary.getName();
                sectorNames.add(indexCodes[i]);
                String[] codes = marketSummary.getS_Codes();
                sectorCodeLists.add(Arrays.asList(codes));
                for (String c : codes) {
                    allCodes.add(c);
                    QuoteData quote = new QuoteData(c);
                    allQuotes.put(c, quote);
                }
            }
        }
    }

    /**
     * Stops the old timer and its task and creates a daemon timer, so the sort thread does not
     * keep the process alive.
     */
    public void initSortTimer() {
        cancelSortTask();
        if (sortTimer != null) {
            sortTimer.cancel();
        }
        sortTimer = new Timer(true);
    }

    public void initView(LinearLayout main_layout) {
        // This flag chooses the quote path in sendRequest and in sortSshotSectorCodes.
        requestSent = ConfigurationUtils.isHkQuoteTypeSs();
        rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_hotsector_part, null);
        CommonUtils.reSizeView(rootView.findViewById(R.id.hotsector_ll), LinearLayout.LayoutParams.MATCH_PARENT, 100);
        noDataView = rootView.findViewById(R.id.nodata);
        viewPager = rootView.findViewById(R.id.hotsector_vp);
        circleLayout = rootView.findViewById(R.id.hotsector_circle);
        initSectorItems();
        main_layout.addView(rootView);
    }

    public void initViewPagerData() {
        // No sectors: show the no-data text instead of the pager.
        if (sectorNames.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // page count
            pageCount = sectorNames.size() / 3;
            if (sectorNames.size() % 3 != 0) {
                pageCount++;
            }
            // Detach the old indicator before recycling it so it receives no further page events.
            viewPager.setOnPageChangeListener(null);

            // pager indicator icon
            if (circleIndicator != null) {
                circleIndicator.recycleBitmap();
            }
            // A single page gets a count of 0 for the indicator; selecting a page stores it in
            // currentPage and binds it.
            circleIndicator = new BannerIndicator(pageCount <= 1? 0: pageCount, new PageSelectedListener() {
                @Override
                public void onPageSelectedListener(int position) {
                    currentPage = position;
                    bindPage(position);
                }
            }, circleLayout,null);
            viewPager.setOnPageChangeListener(circleIndicator);
            // pager display
            pagerAdapter = new LoopPagerAdapter(pageViews, pageCount);
            viewPager.setAdapter(pagerAdapter);
            // Deferred through the view's message queue rather than done inline.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.reSizeView(viewPager, LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
                }
            });
            // currentPage may come from an earlier, longer list; fall back to the first page when
            // it is out of range.
            if (pageCount <= currentPage) {
                currentPage = 0;
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(currentPage);
            }
            refreshData();
        }
    }

    public void refreshData() {
        bindPage(currentPage);
    }

    @Override
    public void removeRequest() {
        // Stops sorting, drops the top-code subscription and clears both lists, so the next sort
        // starts with nothing subscribed.
        cancelSortTask();
        QuoteRequests.removeMarketHKHotSector(topCodes);
        topCodes.clear();
        subscribedCodes.clear();
    }

    public void sendMessage(int action) {
        // Posts only if data arrived since the last post, then clears the flag, so repeated calls
        // for one batch post once.
        if (hasPendingData == true) {
            handler.sendEmptyMessage(action);
            hasPendingData = false;
        }
    }

    @Override
    public void sendRequest(final int messageQuoteTime, final Handler handler, String code, final boolean reqObj) {
        this.handler = handler;
        this.currentCode = code;
        if (CommonUtils.fieldIdSet.contains("81"))
            CommonUtils.fieldIdSet.remove("81");
        DataRequests.request81(new QuoteDataLoader.DataChecker() {
            @Override
            public void checkData() {
                // The rebuild runs in the loader callback, while the pager is built on the
                // handler's thread.
                handleCode();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initViewPagerData();
                    }
                });
                // With requestSent, quotes come through SortTask, which is started only when
                // reqObj is false; otherwise every code is requested directly.
                if (requestSent) {
                    if (!reqObj)
                        scheduleSortTask();
                } else {
                    // request in batches of 100 codes
                    int reqLoop = allCodes.size()/100;
                    // Batches of 100: 250 codes give reqLoop 2 and ranges 0-100, 100-200, 200-250.
                    // With exactly 200 codes the last range is 200-200, which end > start skips,
                    // and with no codes nothing is sent.
                    for (int i=0; i<=reqLoop; i++) {
                        int end = i==reqLoop ? allCodes.size() : (i+1)*100;
                        int start = i*100;
                        // quote
                        if (end > start) {
                            DataRequests.requestMarketHKHotSector(quoteCallback, QuoteUtils.convertToString(allCodes.subList(start, end)));
                        }
                    }
                }
            }
        }, "81");
    }

    /**
     * Applies the shared field mapping and then the HK-specific one to the same quote object.
     */
    public void setHotSectorData(String code, QuoteData quoteObj, Map<String, Object> finalRR) {
        QuoteDataUtils.setReturnCodeData(code, quoteObj, finalRR);
        QuoteDataUtils.setReturnCodeDataHK(code, quoteObj, finalRR);
    }

    /**
     * Quote data update
     * @param code quote code
     * @param finalRR quote return data
     */
    public void setReturnData(String code, Map<String, Object> finalRR) {
        // sorted codes
        if (!TextUtils.isEmpty(code) && topCodes.contains(code)) {
            // Only an update to a current top code marks data as pending for the next redraw
            // message.
            QuoteData quoteObj = (QuoteData) topQuotes.get(code);
            if (quoteObj != null) {
                setHotSectorData(code, quoteObj, finalRR);
                hasPendingData = true;
            }
        }
        // all codes
        if (!TextUtils.isEmpty(code) && allCodes.contains(code)) {
            // Covers every code, so the turnover used by the next sort stays current.
            QuoteData quoteObj = (QuoteData) allQuotes.get(code);
            if (quoteObj != null) {
                setHotSectorData(code, quoteObj, finalRR);
            }
        }
    }

    /**
     * Picks each sector's top code by ordering its codes on getTurnover, descending, and taking
     * the first. The previous top codes are kept in subscribedCodes so checkCodes can compare old
     * and new. sorted is set even when the loop fails.
     */
    public void sortSshotSectorCodes() {
        subscribedCodes.clear();
        subscribedCodes.addAll(topCodes);
        // Fill sorted sector codes
        topCodes.clear();
        topQuotes.clear();
        try {
            synchronized (sectorCodeLists) {
                for (List<String> codes: sectorCodeLists) {
                    Sorter.getInstance().sort(allQuotes, codes, "getTurnover", "D");
                    // An empty sector list throws here; the catch ends the loop with only the
                    // sectors handled so far.
                    String top = codes.get(0);
                    topCodes.add(top);
                    topQuotes.put(top, allQuotes.get(top));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Request quote & sort
        if (requestSent) {
            // The first list of the pair is requested and the second removed, with the old top
            // codes given as the second argument.
            List<String>[] codePairs = checkCodes(topCodes, subscribedCodes);
            QuoteRequests.removeMarketHKHotSector(codePairs[1]);
            QuoteRequests.requestMarketHKHotSector(codePairs[0]);
        } else {
            // Without the streamed path, redraw at once from the quotes already held.
            refreshData();
        }
        sorted = true;
    }

}
