/*
 * Shows a market-connect dashboard: a header of quota and capital-flow figures, then five
 * collapsible sections (two southbound lists, two northbound lists and an AH premium list).
 * onCreateView builds the code lists and quote maps, then binds the views. sendRequest and
 * requestSortedCodes fetch snapshot quotes, streaming subscriptions or sorted code lists,
 * depending on whether the HK quote type is streaming and on SettingLibHelper.updateType. Replies
 * arrive either as Handler messages routed through _refreshUI or as QuoteStruct/SortResult objects
 * that handleQuoteStruct and handleSortStruct fold into shared maps and a payload of section keys.
 * handleUI reads that payload and redraws only the areas whose keys it contains, while the static
 * expandModes array decides which sections are requested and which are drawn collapsed.
 */
package app.market.global;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.animation.ExpandCollapseAnimation;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.url.UrlRequest2;
import app.ashare.quote.AshareListAdapter;
import app.futures.cache.MarketDataCache;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import market.premium.PremiumListAdapter;
import app.quote2.QuoteData;
import sort.Sorter;
import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * mHandler, swipe, isNeedRefresh, isRefreshing, commandType, code108 and isStruct108 are not
 * declared here and come from QuoteRefreshFragment or its ancestors. Section index 0 to 4 means
 * the same thing everywhere: sh-south, sz-south, sh-north, sz-north and AH, as the field names
 * call them.
 */
public class MarketConnectFragment extends QuoteRefreshFragment {
    // Per-section state: 0 = expanded, 1 = collapsed
    private static int[] expandModes = {0, 0, 1, 1, 1};
    /**
     * Static and bound to the main looper, so adapter notifications posted through it run on the
     * UI thread whichever thread calls handleUI. Being static, it is shared by every instance of
     * the fragment.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Payload keys: handleQuoteStruct and handleSortStruct put them, and handleUI only checks
     * which ones are present, so their values never matter. The sort keys are even stored with
     * null.
     */
    private final String quotaKey = "quota";
    private final String shSouthKey = "shSouthConnect";
    private final String szSouthKey = "szSouthConnect";
    private final String shNorthKey = "shNorthConnect";
    private final String szNorthKey = "szNorthConnect";
    private final String ahKey = "ah";
    private final String southShSortKey = "southsh_sort";
    private final String southSzSortKey = "southsz_sort";
    /**
     * Used as Message.what for send4SortedCodes; _refreshUI matches the reply against these to
     * pick which list, adapter and map to rebuild.
     */
    private final int shSouthRequestCode = 10001;
    private final int szSouthRequestCode = 10002;
    private final int shNorthRequestCode = 10003;
    private final int szNorthRequestCode = 10004;

    private String serverHost;
    /**
     * Sequence numbers of the live TCP sort requests for the two south sections, or -1 when none
     * is pending. handleSortStruct accepts results only when they match, and removeSortRequest
     * cancels with them.
     */
    private int pendingShSouthSortSeq = -1;
    private int pendingSzSouthSortSeq = -1;

    /**
     * quotaCodes is polled as a snapshot and quotaStreamCodes is subscribed; setupCodes fills only
     * one of the two, depending on the HK quote type. prevQuotaStreamCodes is the last subscribed
     * set, so sendRequest can send only the difference.
     */
    private final List<String> quotaCodes = new ArrayList<>();
    private final List<String> prevQuotaStreamCodes = new ArrayList<>();
    private final List<String> quotaStreamCodes = new ArrayList<>();
    /**
     * Per-section code lists; they are final and are cleared and refilled in place rather than
     * replaced.
     */
    private final List<String> shSouthCodes = new ArrayList<>();
    private final List<String> szSouthCodes = new ArrayList<>();
    /**
     * Previous sort result for each south section, kept so applySortResult can diff the new result
     * against it.
     */
    private final List<String> shSouthSortList = new ArrayList<>();
    private final List<String> szSouthSortList = new ArrayList<>();
    private final List<String> shNorthCodes = new ArrayList<>();
    private final List<String> szNorthCodes = new ArrayList<>();
    private final List<String> bufferCodes = new ArrayList<>();
    private final List<String> rmbCurrencyCodes = new ArrayList<>();
    /**
     * After loadAhList, ahHkCodes holds at most ten HK codes, ahAShareCodes holds the A-share code
     * paired with each HK code that has one, and ahDisplayList holds the HK QuoteData rows in the
     * same order.
     */
    private final List<String> ahHkCodes = new ArrayList<>();
    private final List<String> ahAShareCodes = new ArrayList<>();
    private final List<String> spareCodes = new ArrayList<>();
    private final List<String> spareList = new ArrayList<>();
    private final List<QuoteData> ahDisplayList = new ArrayList<>();

    /**
     * Latest field-37 value per quota code, with Long.MIN_VALUE meaning no value yet;
     * setTurnoverDiff reads the buy and sell codes from here.
     */
    private HashMap<String, Long> turnovers = new HashMap<>();
    /**
     * One QuoteData per quota code, created by initQuoteMaps; handleQuoteStruct ignores quota
     * codes that have no entry here.
     */
    private Map<String, QuoteData> quoteByCode = new HashMap<>();
    /**
     * Row data for each list section, keyed by code. Entries are created empty when the code list
     * arrives and filled as quotes come in.
     */
    private Map<String, QuoteData> shSouthQuoteMap = new HashMap<>();
    private Map<String, QuoteData> szSouthQuoteMap = new HashMap<>();
    private Map<String, QuoteData> shNorthQuoteMap = new HashMap<>();
    private Map<String, QuoteData> szNorthQuoteMap = new HashMap<>();
    /**
     * Values are typed Object but hold QuoteData. HK rows, their A-share pairs and the RMB entry
     * share this one map, which is why reads cast or check instanceof.
     */
    private Map<String, Object> ahQuoteMap = new HashMap<>();
    /**
     * Set by handleRmbRate from the RMB quote; calcPremium multiplies the second price by it
     * before comparing.
     */
    private double rmbRate;

    /**
     * Section indices in the same order as expandModes, sectionTitles and the outer list
     * positions.
     */
    private final int typeSouthSh = 0;
    private final int typeSouthSz = 1;
    private final int typeNorthSh = 2;
    private final int typeNorthSz = 3;
    private final int typeAh = 4;

    /**
     * Handles snapshot replies for quota codes, HK south lists and AH quotes. Each QuoteStruct is
     * parsed on the thread the reply arrives on, then the collected keys are posted to mHandler so
     * handleCallback runs on its thread. An empty queue, or one that touched no tracked code,
     * posts nothing.
     */
    private final RefreshContentLibFragment.RefreshCallback hkQuoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue quotes) {
            if (quotes.size() > 0) {
                HashMap<String, Object> results = new HashMap<>();
                for (QuoteStruct stock : quotes.getQueue()) {
                    handleQuoteStruct(stock, results);
                }
                // The runnable receives its own copy of the collected keys rather than the map
                // built in this loop.
                final HashMap<String, Object> finalResults = new HashMap<>(results);
                if (results.size() > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(finalResults);
                        }
                    });
                }
            }
        }

        // Errors are ignored; the section keeps whatever data it last showed.
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleTime(String[] time) {
        }
    };

    /**
     * Same flow as hkQuoteCallback, used by handleCodeMessage for the sh-north list snapshot.
     */
    private final RefreshContentLibFragment.RefreshCallback shQuoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue quotes) {
            if (quotes.size() > 0) {
                HashMap<String, Object> results = new HashMap<>();
                for (QuoteStruct stock : quotes.getQueue()) {
                    handleQuoteStruct(stock, results);
                }
                final HashMap<String, Object> finalResults = new HashMap<>(results);
                if (results.size() > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(finalResults);
                        }
                    });
                }
            }
        }

        @Override
        public void errorResponse() {
        }

        @Override
        public void handleTime(String[] time) {
        }
    };

    /**
     * Same flow again, used for the sz-north list snapshot.
     */
    private final RefreshContentLibFragment.RefreshCallback szQuoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue quotes) {
            if (quotes.size() > 0) {
                HashMap<String, Object> results = new HashMap<>();
                for (QuoteStruct stock : quotes.getQueue()) {
                    handleQuoteStruct(stock, results);
                }
                final HashMap<String, Object> finalResults = new HashMap<>(results);
                if (results.size() > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(finalResults);
                        }
                    });
                }
            }
        }

        @Override
        public void errorResponse() {
        }

        @Override
        public void handleTime(String[] time) {
        }
    };

    /**
     * The outer adapter drives the five section rows; each row's inner ListView gets one of the
     * five section adapters below, chosen by position in bindHolder.
     */
    private ConnectListAdapter quoteListAdapter;
    private AshareListAdapter shSouthAdapter;
    private AshareListAdapter szSouthAdapter;
    private AshareListAdapter shNorthAdapter;
    private AshareListAdapter szNorthAdapter;
    private PremiumListAdapter ahAdapter;

    private View headerView;
    private MyListViewItemNoMove listView;
    /**
     * Its length is the outer adapter's row count. A trailing '#' is added to sections 2 to 4 in
     * streaming HK mode and stripped before a title is handed to StockViewHelper.
     */
    private String[] sectionTitles;

    /**
     * Header views, looked up in bindViews and written only in handleUI.
     */
    private TransTextView shSdqView;
    private TransTextView szZdqView;
    private TransTextView hkHdqView;
    private TransTextView hkKdqView;
    private TransTextView shSdlView;
    private TransTextView szZdlView;
    private TransTextView hkHdlView;
    private TransTextView hkKdlView;
    private TransTextView shCapFlowView;
    private TransTextView szCapFlowView;
    private TransTextView hkHCapFlowView;
    private TransTextView hkKCapFlowView;
    private TransTextView timeRemarkText;

    /**
     * Besides the base cleanup, in streaming mode with updateType 1 this drops the quota
     * subscription and any south sort subscriptions. removeSortRequest acts only on indices 0 and
     * 1, so the other loop passes do nothing.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (CommonUtils.isStreamingRightAvailable() && SettingLibHelper.updateType == 1) {
            removeQuotaStreams();
            for (int i = 0; i < 5; i++) {
                removeSortRequest(i);
            }
        }
    }

    @Override
    public void sendRequest(boolean hidden) {
        // Snapshot path, sent on every call when quotaCodes is non-empty; in streaming HK mode
        // setupCodes leaves quotaCodes empty.
        if (quotaCodes.size() > 0) {
            DataRequests.requestQuota(hkQuoteCallback,
                    QuoteUtils.convertToString(quotaCodes));
        }

        // A hidden refresh does not send the quota subscription; the same flag reaches
        // requestSortedCodes as atFront.
        if (quotaStreamCodes.size() > 0 && !hidden) {
            if (SettingLibHelper.updateType == 1) {
                // checkCodes compares the current codes with the previous ones. As used here and
                // in applySortResult, split[0] holds codes to subscribe and split[1] codes to
                // drop.
                List<String>[] split = checkCodes(quotaStreamCodes, prevQuotaStreamCodes);
                if (split[0].size() > 0) {
                    QuoteRequests.requestMarketConnectQuota(split[0]);
                    // The previous set is updated only when there were additions, so a call that
                    // only removes codes leaves it unchanged.
                    prevQuotaStreamCodes.clear();
                    prevQuotaStreamCodes.addAll(quotaStreamCodes);
                }
                if (split[1].size() > 0) {
                    QuoteRequests.removeMarketConnectQuota(split[1]);
                }
            } else {
                // Outside incremental mode, the whole list is subscribed again on every call.
                QuoteRequests.requestMarketConnectQuota(quotaStreamCodes);
            }
        }

        // Rebuilds the AH list from the cache each time so that newly cached pairs appear.
        // QuoteData already in ahQuoteMap are reused, so prices already received are kept.
        loadAhList();

        // Only expanded sections fetch their lists; collapsed ones stay idle until their header is
        // tapped.
        for (int i = 0; i < 5; i++) {
            if (expandModes[i] == 0) {
                requestSortedCodes(i, hidden);
            }
        }
    }

    /**
     * Unsubscribes every quota stream code and forgets the previous set, so the next sendRequest
     * treats all codes as new and subscribes them again.
     */
    private void removeQuotaStreams() {
        if (quotaStreamCodes.size() > 0) {
            QuoteRequests.removeMarketConnectQuota(quotaStreamCodes);
            prevQuotaStreamCodes.clear();
        }
    }

    /**
     * Cancels the pending TCP sort and the streamed quotes for one south section, then empties its
     * lists. Indices other than 0 and 1 have no case and are left alone.
     */
    private void removeSortRequest(int index) {
        switch (index) {
            case 0:
                if (pendingShSouthSortSeq != -1) {
                    RequestCommand.removeSortRequestTcp("6", pendingShSouthSortSeq, "37");
                    pendingShSouthSortSeq = -1;
                }
                if (shSouthCodes.size() > 0) {
                    QuoteRequests.removeMarketConnect(shSouthCodes);
                    shSouthCodes.clear();
                    // Clearing the sort list too means the next applySortResult sees every code as
                    // new and subscribes all of them.
                    shSouthSortList.clear();
                }
                break;
            case 1:
                if (pendingSzSouthSortSeq != -1) {
                    RequestCommand.removeSortRequestTcp("6", pendingSzSouthSortSeq, "37");
                    pendingSzSouthSortSeq = -1;
                }
                if (szSouthCodes.size() > 0) {
                    QuoteRequests.removeMarketConnect(szSouthCodes);
                    szSouthCodes.clear();
                    szSouthSortList.clear();
                }
                break;
        }
    }

    /**
     * Resets all code lists, then fills the quota set for the current HK quote type: streaming
     * mode uses quotaStreamCodes plus RMB, and polling mode uses quotaCodes. The order of the last
     * three calls matters. initQuoteMaps needs the quota lists already filled, and initRmbQuote
     * clears ahQuoteMap, so it must run before loadAhList adds the AH entries.
     */
    private void setupCodes() {
        clearCodeLists();
        code108 = new String[]{"4"};
        // Host that send4SortedCodes uses in requestSortedCodes.
        serverHost = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            quotaStreamCodes.add("GLOBAL.HDL");
            quotaStreamCodes.add("HSIS.SDQ");
            quotaStreamCodes.add("GLOBAL.SDL");
            quotaStreamCodes.add("HSIS.SBT");
            quotaStreamCodes.add("HSIS.SST");
            quotaStreamCodes.add("HSIS.ZDQ");
            quotaStreamCodes.add("GLOBAL.ZDL");
            quotaStreamCodes.add("HSIS.ZBT");
            quotaStreamCodes.add("HSIS.ZST");

            quotaStreamCodes.add("GLOBAL.HDL");
            quotaStreamCodes.add("GLOBAL.HDQ");
            quotaStreamCodes.add("HSIS.HBT");
            quotaStreamCodes.add("HSIS.HST");

            quotaStreamCodes.add("GLOBAL.KDL");
            quotaStreamCodes.add("GLOBAL.KDQ");
            quotaStreamCodes.add("HSIS.KBT");
            quotaStreamCodes.add("HSIS.KST");
            
            rmbCurrencyCodes.add("RMB");
        } else {
            quotaCodes.add("HSIS.SDQ");
            quotaCodes.add("GLOBAL.SDL");
            quotaCodes.add("HSIS.SBT");
            quotaCodes.add("HSIS.SST");
            quotaCodes.add("HSIS.ZDQ");
            quotaCodes.add("GLOBAL.ZDL");
            quotaCodes.add("HSIS.ZBT");
            quotaCodes.add("HSIS.ZST");

            quotaCodes.add("GLOBAL.HDL");
            quotaCodes.add("GLOBAL.HDQ");
            quotaCodes.add("HSIS.HBT");
            quotaCodes.add("HSIS.HST");

            quotaCodes.add("GLOBAL.KDL");
            quotaCodes.add("GLOBAL.KDQ");
            quotaCodes.add("HSIS.KBT");
            quotaCodes.add("HSIS.KST");
        }
        initQuoteMaps();
        initRmbQuote();
        loadAhList();
    }

    /**
     * Without streaming rights no timer is started here. A single sendRequest(false) loads
     * everything once, with hidden false so the sort requests go out too.
     */
    @Override
    public void startMyTimer(boolean doInit) {
        if (CommonUtils.isStreamingRightAvailable()) {
            super.startMyTimer(doInit);
        } else {
            sendRequest(false);
        }
    }

    /**
     * Leaves the quote maps, prevQuotaStreamCodes and the sort lists untouched; their own init or
     * remove methods reset them.
     */
    private void clearCodeLists() {
        quotaStreamCodes.clear();
        quotaCodes.clear();
        shSouthCodes.clear();
        szSouthCodes.clear();
        shNorthCodes.clear();
        szNorthCodes.clear();
        ahAShareCodes.clear();
        ahHkCodes.clear();
        rmbCurrencyCodes.clear();
        ahDisplayList.clear();
    }

    /**
     * Entries from MarketDataCache.getAhIterator are treated as Map.Entry and only their trimmed
     * keys are kept; blank keys are skipped.
     */
    private void loadAhList() {
        ahDisplayList.clear();
        ahHkCodes.clear();
        ahAShareCodes.clear();
        Iterator iterator = MarketDataCache.getAhIterator();
        while (iterator.hasNext()) {
            String hk = ((Map.Entry) iterator.next()).getKey().toString().trim();
            if (!TextUtils.isEmpty(hk)) {
                ahHkCodes.add(hk);
            }
        }
        // Sorting with Sorter key "A" happens before truncation, so the ten codes kept are the
        // first ten in sorted order, not in iteration order. Example: 14 codes are sorted, then
        // positions 0 to 9 are copied and the other four are dropped.
        Sorter.getInstance().sortList(ahHkCodes, "A");
        if (ahHkCodes.size() > 10) {
            List<String> subList = new ArrayList<>(ahHkCodes.subList(0, 10));
            ahHkCodes.clear();
            ahHkCodes.addAll(subList);
        }
        // Each HK code's A-share partner comes from getAHCode. An HK code with no partner is still
        // shown but gets no A-share quote, and A-share placeholders are created only when absent.
        for (String hk : ahHkCodes) {
            String sh = MarketDataCache.getAHCode(hk);
            QuoteData hkData = ahQuoteMap.get(hk) instanceof QuoteData ?
                    (QuoteData) ahQuoteMap.get(hk) : new QuoteData(hk);
            ahDisplayList.add(hkData);
            if (!TextUtils.isEmpty(sh)) {
                hkData.setAStock(sh);
                ahAShareCodes.add(sh);
                if (!(ahQuoteMap.get(sh) instanceof QuoteData)) {
                    ahQuoteMap.put(sh, new QuoteData(sh));
                }
            }
            // The HK entry is written back even when it already existed, so a newly created
            // QuoteData is registered before any quote for it arrives.
            ahQuoteMap.put(hk, hkData);
        }
    }

    /**
     * Two snapshot requests, one for the HK side and one for the A-share side, both answered
     * through hkQuoteCallback. It is called from handleRmbRate on CommonUtils.threadPool once a
     * rate arrives.
     */
    private void requestAhQuotes() {
        DataRequests.requestMktAH(hkQuoteCallback, QuoteUtils.convertToString(ahHkCodes));
        DataRequests.requestMktAH(hkQuoteCallback, QuoteUtils.convertToString(ahAShareCodes));
    }

    /**
     * Sections 0 and 1 use a Handler-based request when HK quotes are polled and a TCP sort
     * subscription when they stream; atFront true skips the TCP branch. Sections 2 and 3 always
     * use the Handler request, and the request code tells _refreshUI which list the reply belongs
     * to. Section 4 sorts nothing: it asks for the RMB exchange quote, whose arrival triggers the
     * AH quote requests.
     */
    private void requestSortedCodes(int index, boolean atFront) {
        switch (index) {
            case 0:
                if (!ConfigurationUtils.isHkQuoteTypeSs()) {
                    RequestCommand.send4SortedCodes(mHandler, shSouthRequestCode, serverHost,
                            "6", "1", "37",
                            "D", 0, 10, "", "319=C");
                } else if (!atFront) {
                    // The old sequence is passed in and the returned one is stored;
                    // handleSortStruct accepts only results whose sequence equals the stored
                    // value.
                    pendingShSouthSortSeq = RequestCommand.sendSortRequestTcp(
                            "6", pendingShSouthSortSeq,
                            commandType, "1", "37",
                            "D", 0, 10, "", "319=C", "");
                }
                break;
            case 1:
                if (!ConfigurationUtils.isHkQuoteTypeSs()) {
                    RequestCommand.send4SortedCodes(mHandler, szSouthRequestCode, serverHost,
                            "6", "1", "37",
                            "D", 0, 10, "", "437=C");
                } else if (!atFront) {
                    pendingSzSouthSortSeq = RequestCommand.sendSortRequestTcp(
                            "6", pendingSzSouthSortSeq,
                            commandType, "1", "37",
                            "D", 0, 10, "", "437=C", "");
                }
                break;
            case 2:
                RequestCommand.send4SortedCodes(mHandler, shNorthRequestCode, serverHost,
                        "6", "9", "37",
                        "D", 0, 10, "", "319=C");
                break;
            case 3:
                RequestCommand.send4SortedCodes(mHandler, szNorthRequestCode, serverHost,
                        "6", "11", "37",
                        "D", 0, 10, "", "319=C");
                break;
            case 4:
                // The reply goes through handleQuoteStruct like other snapshots, where code RMB
                // reaches handleRmbRate. RMB adds no payload key, so a reply holding only RMB
                // posts nothing; its effect is the rate update and the AH request it starts.
                DataRequests.requestMktExchange(new RefreshContentLibFragment.RefreshCallback() {
                    @Override
                    public void handleQuoteData(QuoteQueue quotes) {
                        if (quotes.size() > 0) {
                            HashMap<String, Object> data = new HashMap<>();
                            for (QuoteStruct stock : quotes.getQueue()) {
                                handleQuoteStruct(stock, data);
                            }
                            final HashMap<String, Object> finalData = new HashMap<>(data);
                            if (data.size() > 0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleCallback(finalData);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void errorResponse() {
                    }

                    @Override
                    public void handleTime(String[] time) {
                    }
                }, "RMB", false);
                break;
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Scrolls the outer list to its first row and reports success; the base behaviour is used
        // only while the list does not exist yet.
        if (listView != null) {
            listView.setSelection(0);
            return true;
        }
        return super.refreshChildAndScrollTop();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // The header is inflated before bindViews, which looks up the quota views inside it and
        // adds it to the list. Its null parent is what the InflateParams suppression covers.
        View innerView = inflater.inflate(
                R.layout.com_talrotia_cn_market_connect_listview_main, parent, false);
        headerView = inflater.inflate(
                R.layout.com_talrotia_cn_market_connect_listview_header_quota, null);
        // setupCodes runs first so the code lists and serverHost are ready before any view or
        // click handler can trigger a request.
        setupCodes();
        bindViews(inflater.getContext(), innerView);
        return createView(innerView);
    }

    private void bindViews(final Context context, View rootView) {
        PullToRefreshLayout swipeLayout = rootView.findViewById(R.id.refresh_layout);
        swipe = swipeLayout;
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In streaming mode with updateType 1 there is no reply that ends the refresh, so
                // the spinner is closed after 1000 ms. Otherwise isRefreshing is left true and the
                // spinner is not closed here.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
                if (SettingLibHelper.updateType == 1 && isRefreshing) {
                    isRefreshing = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.refreshFinish(0);
                        }
                    }, 1000);
                }
            }
        });

        // One title per section, in section order; a recycled row is never rebound, so these are
        // read once per row view.
        sectionTitles = new String[]{
                CommonUtils.getString(R.string.com_talrotia_ashare_hk_sh_title),
                CommonUtils.getString(R.string.com_talrotia_ashare_hk_sz_title),
                CommonUtils.getString(R.string.com_talrotia_ashare_sh) + (ConfigurationUtils.isHkQuoteTypeSs() ? "#" : ""),
                CommonUtils.getString(R.string.com_talrotia_ashare_sz) + (ConfigurationUtils.isHkQuoteTypeSs() ? "#" : ""),
                CommonUtils.getString(R.string.com_talrotia_ashare_ah_title) + (ConfigurationUtils.isHkQuoteTypeSs() ? "#" : ""),
        };

        listView = rootView.findViewById(R.id.my_listview);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(headerView);
        quoteListAdapter = new ConnectListAdapter(sectionTitles);
        listView.setAdapter(quoteListAdapter);
        // The list is given the swipe layout only when pulling is enabled.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }

        View quotaMoreButton = headerView.findViewById(R.id.iv_quota_more);
        View shSouthLayout = headerView.findViewById(R.id.sh_hk_south_layout);
        View szSouthLayout = headerView.findViewById(R.id.sz_hk_south_layout);
        View shNorthLayout = headerView.findViewById(R.id.sh_hk_north_layout);
        View szNorthLayout = headerView.findViewById(R.id.sz_hk_north_layout);

        shSdqView = headerView.findViewById(R.id.sh_sdq);
        shSdlView = headerView.findViewById(R.id.sh_sdl);
        shCapFlowView = headerView.findViewById(R.id.sh_cap_flow);
        hkHdqView = headerView.findViewById(R.id.hk_hdq);
        hkHdlView = headerView.findViewById(R.id.hk_hdl);
        hkHCapFlowView = headerView.findViewById(R.id.hk_h_cap_flow);
        szZdqView = headerView.findViewById(R.id.sz_zdq);
        szZdlView = headerView.findViewById(R.id.sz_zdl);
        szCapFlowView = headerView.findViewById(R.id.sz_cap_flow);
        hkKdqView = headerView.findViewById(R.id.hk_kdq);
        hkKdlView = headerView.findViewById(R.id.hk_kdl);
        hkKCapFlowView = headerView.findViewById(R.id.hk_k_cap_flow);

        // setType is 1 and 2 for the two south adapters and 0 for both north ones. The maps passed
        // here are the field maps that handleCodeMessage and handleQuoteStruct update in place.
        shSouthAdapter = new AshareListAdapter(shSouthCodes, shSouthQuoteMap);
        shSouthAdapter.setType(1);
        szSouthAdapter = new AshareListAdapter(szSouthCodes, szSouthQuoteMap);
        szSouthAdapter.setType(2);
        shNorthAdapter = new AshareListAdapter(shNorthCodes, shNorthQuoteMap);
        shNorthAdapter.setType(0);
        szNorthAdapter = new AshareListAdapter(szNorthCodes, szNorthQuoteMap);
        szNorthAdapter.setType(0);
        ahAdapter = new PremiumListAdapter(context, "AH");

        // The footer tip depends on the HK quote type.
        View footer = LayoutInflater.from(context).inflate(R.layout.com_talrotia_time_remark, null);
        timeRemarkText = footer.findViewById(com.qualevik.fidosdklib.R.id.time);
        timeRemarkText.setText(ConfigurationUtils.isHkQuoteTypeSs() ?
                CommonUtils.getString(R.string.com_talrotia_tip_support) :
                CommonUtils.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
        listView.addFooterView(footer);

        // Each header tap sets the static StockViewHelper.commonActTitle before startCommonAct, so
        // the title must be assigned first. The values 40 to 43 match
        // ConnectListAdapter.commandTypes for the same sections.
        quotaMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle =
                        CommonUtils.getString(R.string.com_talrotia_ashare_quota_subsection_title);
                StockViewHelper.startCommonAct(22);
            }
        });
        shSouthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle =
                        CommonUtils.getString(R.string.com_talrotia_ashare_hk_sh_title);
                StockViewHelper.startCommonAct(40);
            }
        });
        szSouthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle =
                        CommonUtils.getString(R.string.com_talrotia_ashare_hk_sz_title);
                StockViewHelper.startCommonAct(41);
            }
        });
        shNorthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle =
                        CommonUtils.getString(R.string.com_talrotia_ashare_sh);
                StockViewHelper.startCommonAct(42);
            }
        });
        szNorthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle =
                        CommonUtils.getString(R.string.com_talrotia_ashare_sz);
                StockViewHelper.startCommonAct(43);
            }
        });
    }

    /**
     * Each key present in the payload refreshes one area. The payload is cleared at the end so
     * keys do not carry over to the next call.
     */
    @Override
    public void handleUI(HashMap<String, Object> payload) {
        if (payload.containsKey(quotaKey)) {
            // DQ codes go through getTurnoverDisplay, DL codes through turnoverText, and each flow
            // view shows the BT code minus the ST code.
            shSdqView.setText(getTurnoverDisplay("HSIS.SDQ"));
            szZdqView.setText(getTurnoverDisplay("HSIS.ZDQ"));
            hkHdqView.setText(getTurnoverDisplay("GLOBAL.HDQ"));
            hkKdqView.setText(getTurnoverDisplay("GLOBAL.KDQ"));
            shSdlView.setText(turnoverText("GLOBAL.SDL"));
            szZdlView.setText(turnoverText("GLOBAL.ZDL"));
            hkHdlView.setText(turnoverText("GLOBAL.HDL"));
            hkKdlView.setText(turnoverText("GLOBAL.KDL"));
            setTurnoverDiff(shCapFlowView, "HSIS.SBT", "HSIS.SST");
            setTurnoverDiff(szCapFlowView, "HSIS.ZBT", "HSIS.ZST");
            setTurnoverDiff(hkHCapFlowView, "HSIS.HBT", "HSIS.HST");
            setTurnoverDiff(hkKCapFlowView, "HSIS.KBT", "HSIS.KST");
        }
        // A fresh sort result hands the new list to the adapter. The quote key for that section is
        // then removed, so the notify below is not also posted for it in the same call.
        if (payload.containsKey(southShSortKey) && shSouthAdapter != null) {
            shSouthAdapter.setList(shSouthCodes);
            if (payload.containsKey(shSouthKey)) {
                payload.remove(shSouthKey);
            }
        }
        if (payload.containsKey(southSzSortKey) && szSouthAdapter != null) {
            szSouthAdapter.setList(szSouthCodes);
            if (payload.containsKey(szSouthKey)) {
                payload.remove(szSouthKey);
            }
        }
        if (payload.containsKey(shSouthKey) && shSouthAdapter != null) {
            // Posted to the static main-looper handler rather than called directly.
            handler.post(shSouthAdapter::notifyDataSetChanged);
        }
        if (payload.containsKey(szSouthKey) && szSouthAdapter != null) {
            handler.post(szSouthAdapter::notifyDataSetChanged);
        }
        if (payload.containsKey(shNorthKey) && shNorthAdapter != null) {
            handler.post(shNorthAdapter::notifyDataSetChanged);
        }
        if (payload.containsKey(szNorthKey) && szNorthAdapter != null) {
            handler.post(szNorthAdapter::notifyDataSetChanged);
        }
        // Recomputes each HK row's premium from the HK and A-share nominal prices and rmbRate. HK
        // codes without an A-share code from getAShareCode are skipped.
        if (payload.containsKey(ahKey)) {
            for (String hk : ahHkCodes) {
                String sh = MarketDataCache.getAShareCode(hk);
                if (sh == null) {
                    continue;
                }
                QuoteData hkData = (QuoteData) ahQuoteMap.get(hk);
                QuoteData shData = (QuoteData) ahQuoteMap.get(sh);
                if (ahHkCodes.contains(hk)) {
                    String premium = calcPremium(hkData, shData);
                    if (hkData != null) {
                        hkData.setS_Premium(premium);
                    }
                } else {
                    String premium = calcPremium(shData, hkData);
                    if (shData != null) {
                        shData.setS_Premium(premium);
                    }
                }
            }
            // The map is set before the list, then the change is posted for the AH adapter.
            ahAdapter.setData(ahQuoteMap);
            ahAdapter.setList(ahDisplayList);
            handler.post(ahAdapter::notifyDataSetChanged);
        }
        payload.clear();
    }

    @Override
    public void _refreshUI(Message msg) {
        // Dispatches Handler messages: two control codes and the four sorted-code replies sent by
        // requestSortedCodes.
        switch (msg.what) {
            case 201:
                // Resends all requests only in streaming HK mode when isStruct108 is set.
                if (ConfigurationUtils.isHkQuoteTypeSs() && isStruct108) {
                    sendRequest(false);
                }
                break;
            case 10086:
                // The parent's refresh control is shown only when HK quotes are polled and hidden
                // in streaming mode.
                BaseLibFragment parentFragment = (BaseFragment)getParentFragment();
                if (parentFragment != null && parentFragment.refresh != null) {
                    if (!ConfigurationUtils.isHkQuoteTypeSs()) {
                        parentFragment.refresh.setVisibility(View.VISIBLE);
                    } else {
                        parentFragment.refresh.setVisibility(View.GONE);
                    }
                }
                break;
            // South lists are fetched as HK quotes; north lists are tagged SH or SZ so
            // handleCodeMessage picks the A-share request and the matching callback.
            case shSouthRequestCode:
                handleCodeMessage(msg, shSouthCodes, shSouthAdapter, shSouthQuoteMap, "HK");
                break;
            case szSouthRequestCode:
                handleCodeMessage(msg, szSouthCodes, szSouthAdapter, szSouthQuoteMap, "HK");
                break;
            case shNorthRequestCode:
                handleCodeMessage(msg, shNorthCodes, shNorthAdapter, shNorthQuoteMap, "SH");
                break;
            case szNorthRequestCode:
                handleCodeMessage(msg, szNorthCodes, szNorthAdapter, szNorthQuoteMap, "SZ");
                break;
        }
    }

    /**
     * Routes one quote to every group whose code list contains it. The checks are independent, so
     * a code present in two groups updates both. Empty codes stop at once, and a code with no
     * prepared QuoteData in that group's map is ignored.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> payload) {
        String code = quote.getCode();
        Map<String, Object> fields = quote.getFieldValueMap();
        if (code == null || "".equals(code)) {
            return;
        }

        if (quotaCodes.contains(code) || quotaStreamCodes.contains(code)) {
            QuoteData data = quoteByCode.get(code);
            if (data != null) {
                // fillTurnover updates both the QuoteData and the turnovers map; quotaKey then
                // makes handleUI rewrite every header text.
                fillTurnover(code, data, fields);
                isNeedRefresh = true;
                payload.put(quotaKey, true);
            }
        }

        if (shSouthCodes.contains(code)) {
            QuoteData data = shSouthQuoteMap.get(code);
            if (data != null) {
                // South rows are filled with the HK mapping of fields.
                QuoteDataMapper.setReturnCodeDataForHK(code, data, fields);
                isNeedRefresh = true;
                payload.put(shSouthKey, true);
            }
        }

        if (szSouthCodes.contains(code)) {
            QuoteData data = szSouthQuoteMap.get(code);
            if (data != null) {
                QuoteDataMapper.setReturnCodeDataForHK(code, data, fields);
                isNeedRefresh = true;
                payload.put(szSouthKey, true);
            }
        }

        if (shNorthCodes.contains(code)) {
            QuoteData data = shNorthQuoteMap.get(code);
            if (data != null) {
                // North rows use the A-share mapping.
                QuoteDataMapper.setReturnCodeData(code, data, fields);
                isNeedRefresh = true;
                payload.put(shNorthKey, true);
            }
        }

        if (szNorthCodes.contains(code)) {
            QuoteData data = szNorthQuoteMap.get(code);
            if (data != null) {
                QuoteDataMapper.setReturnCodeData(code, data, fields);
                isNeedRefresh = true;
                payload.put(szNorthKey, true);
            }
        }

        // RMB updates the rate but adds no payload key; the visible effect comes later through the
        // AH quotes it triggers.
        if ("RMB".equals(code)) {
            handleRmbRate(code, fields);
            isNeedRefresh = true;
        }

        // Both halves of an AH pair go through fillAhQuote; HK premiums are derived later in
        // handleUI.
        if (ahHkCodes.contains(code) || ahAShareCodes.contains(code)) {
            QuoteData data = (QuoteData)ahQuoteMap.get(code);
            if (data != null) {
                fillAhQuote(code, fields, data);
                isNeedRefresh = true;
                payload.put(ahKey, true);
            }
        }
    }

    @Override
    public void handleSortStruct(SortResult sort, HashMap<String, Object> payload) {
        // After the base handling, a result is applied only if its sequence matches a pending
        // south sort. A null value is stored for the sort key, and containsKey still reports it in
        // handleUI.
        super.handleSortStruct(sort, payload);
        if (pendingShSouthSortSeq == sort.getSeqNo()) {
            applySortResult(sort, shSouthCodes, shSouthSortList, shSouthQuoteMap);
            payload.put(southShSortKey, null);
            isNeedRefresh = true;
        } else if (pendingSzSouthSortSeq == sort.getSeqNo()) {
            applySortResult(sort, szSouthCodes, szSouthSortList, szSouthQuoteMap);
            payload.put(southSzSortKey, null);
            isNeedRefresh = true;
        }
    }

    /**
     * msg.obj carries a comma-separated code list. Example: "A,B" becomes the list [A, B], two
     * empty QuoteData entries, and one snapshot request for both codes.
     */
    private void handleCodeMessage(Message msg, List<String> codes,
                                   AshareListAdapter adapter,
                                   Map<String, QuoteData> quoteMap,
                                   String region) {
        String codeList = (String) msg.obj;
        codes.clear();
        codes.addAll(QuoteUtils.convertStringToList(codeList, ","));
        if (quoteMap == null) {
            quoteMap = new HashMap<>();
        }
        // Clearing the map drops rows for codes that left the list. The fresh QuoteData show no
        // prices until the snapshot reply arrives.
        quoteMap.clear();
        for (String code : codes) {
            quoteMap.put(code, new QuoteData(code));
        }
        if (adapter != null) {
            adapter.setList(codes);
        }
        if (region.equals("HK")) {
            DataRequests.requestAShareHKStockCollapse(hkQuoteCallback,
                    QuoteUtils.convertToString(codes));
        }
        if (region.equals("SH")) {
            DataRequests.requestAStockCollapse(shQuoteCallback,
                    QuoteUtils.convertToString(codes));
        }
        if (region.equals("SZ")) {
            DataRequests.requestAStockCollapse(szQuoteCallback,
                    QuoteUtils.convertToString(codes));
        }
    }

    /**
     * Outer adapter with one row per section; each row holds an inner ListView and a collapsible
     * body. commandTypes is indexed by row position and passed to startCommonAct by the more
     * button.
     */
    class ConnectListAdapter extends BaseAdapter {
        private final String[] sectionTitles;
        private final int[] commandTypes = {40, 41, 42, 43, 23};

        ConnectListAdapter(String[] titles) {
            sectionTitles = titles;
        }

        @Override
        public int getViewTypeCount() {
            // Five view types keep ListView from recycling one section's row view into another.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the position for 1 to 4 and 0 for anything else, including position 0; with
            // five rows, every row has its own type.
            int type = 0;
            if (position == 1) {
                type = 1;
            }
            if (position == 2) {
                type = 2;
            }
            if (position == 3) {
                type = 3;
            }
            if (position == 4) {
                type = 4;
            }
            return type;
        }

        @Override
        public int getCount() {
            return sectionTitles == null ? 0 : sectionTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each type inflates the same layout and binds it once. A recycled view keeps the
            // adapter chosen at bind time, which matches because each type has exactly one
            // position.
            ConnectItemHolder holder = null;
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        holder = new SouthShItemHolder();
                        convertView = LayoutInflater.from(CommonUtils.currentActivity)
                                .inflate(R.layout.com_talrotia_cn_market_connect_listview_item,
                                        parent, false);
                        bindHolder(holder, convertView, position);
                        convertView.setTag(holder);
                    } else {
                        holder = (SouthShItemHolder) convertView.getTag();
                    }
                    holder.position = position;
                    break;
                case 1:
                    if (convertView == null) {
                        holder = new SouthSzItemHolder();
                        convertView = LayoutInflater.from(CommonUtils.currentActivity)
                                .inflate(R.layout.com_talrotia_cn_market_connect_listview_item,
                                        parent, false);
                        bindHolder(holder, convertView, position);
                        convertView.setTag(holder);
                    } else {
                        holder = (SouthSzItemHolder) convertView.getTag();
                    }
                    holder.position = position;
                    break;
                case 2:
                    if (convertView == null) {
                        holder = new NorthShItemHolder();
                        convertView = LayoutInflater.from(CommonUtils.currentActivity)
                                .inflate(R.layout.com_talrotia_cn_market_connect_listview_item,
                                        parent, false);
                        bindHolder(holder, convertView, position);
                        convertView.setTag(holder);
                    } else {
                        holder = (NorthShItemHolder) convertView.getTag();
                    }
                    holder.position = position;
                    break;
                case 3:
                    if (convertView == null) {
                        holder = new NorthSzItemHolder();
                        convertView = LayoutInflater.from(CommonUtils.currentActivity)
                                .inflate(R.layout.com_talrotia_cn_market_connect_listview_item,
                                        parent, false);
                        bindHolder(holder, convertView, position);
                        convertView.setTag(holder);
                    } else {
                        holder = (NorthSzItemHolder) convertView.getTag();
                    }
                    holder.position = position;
                    break;
                case 4:
                    if (convertView == null) {
                        holder = new AhItemHolder();
                        convertView = LayoutInflater.from(CommonUtils.currentActivity)
                                .inflate(R.layout.com_talrotia_cn_market_connect_listview_item,
                                        parent, false);
                        bindHolder(holder, convertView, position);
                        convertView.setTag(holder);
                    } else {
                        holder = (AhItemHolder) convertView.getTag();
                    }
                    holder.position = position;
                    break;
            }
            // Collapsed sections are snapped shut without animation each time the row is drawn, so
            // a rebuilt row matches expandModes; expanded rows are left as they are.
            if (expandModes[holder.position] == 1) {
                collapseInstantly(holder.expandIcon, holder.moreButton, holder.contentLayout);
            }
            return convertView;
        }

        /**
         * Looks up the row views, gives the inner list its section adapter, and wires the header
         * and more-button clicks; it runs only when a row view is first created.
         */
        private void bindHolder(final ConnectItemHolder holder,
                                View convertView,
                                final int position) {
            holder.titleView = convertView.findViewById(com.qualevik.fidosdklib.R.id.title);
            holder.headerLayout = convertView.findViewById(R.id.ll_connect_sh);
            holder.contentLayout = convertView.findViewById(R.id.ll_connect_sh_content);
            holder.moreButton = convertView.findViewById(R.id.iv_connect_sh_more);
            holder.expandIcon = convertView.findViewById(R.id.iv_connect_sh);
            holder.itemListView = convertView.findViewById(R.id.list_sh);
            holder.itemListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    // Resets focusable to false after every layout pass of the inner list.
                    view.setFocusable(false);
                }
            });
            holder.titleView.setText(sectionTitles[position]);
            switch (position) {
                case 0:
                    holder.itemAdapter = shSouthAdapter;
                    break;
                case 1:
                    holder.itemAdapter = szSouthAdapter;
                    break;
                case 2:
                    holder.itemAdapter = shNorthAdapter;
                    break;
                case 3:
                    holder.itemAdapter = szNorthAdapter;
                    break;
                case 4:
                    holder.itemAdapter = ahAdapter;
                    break;
            }
            holder.itemListView.setAdapter(holder.itemAdapter);
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A GONE body means the section is collapsed. Expanding records mode 0 and
                    // requests its list right away; collapsing records 1 and, in streaming HK
                    // mode, cancels its subscriptions.
                    if (holder.contentLayout.getVisibility() == View.GONE) {
                        int section = holder.position;
                        animateExpandCollapse(holder.contentLayout, 0,
                                holder.expandIcon, holder.moreButton);
                        // expandModes is static, so this state outlives the fragment and applies
                        // to later instances too.
                        expandModes[section] = 0;
                        requestSortedCodes(section, false);
                    } else {
                        animateExpandCollapse(holder.contentLayout, 1,
                                holder.expandIcon, holder.moreButton);
                        expandModes[holder.position] = 1;
                        if (ConfigurationUtils.isHkQuoteTypeSs()) {
                            // Uses the position captured at bind time, which equals
                            // holder.position because each view type serves one position.
                            removeSortRequest(position);
                        }
                    }
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The '#' marker is stripped so it never shows in the opened screen's title.
                    StockViewHelper.commonActTitle =
                            sectionTitles[holder.position].replace("#", "");
                    StockViewHelper.startCommonAct(commandTypes[holder.position]);
                }
            });
        }
    }

    /**
     * These empty subclasses give each view type its own holder class for the tag cast in getView.
     */
    private class SouthShItemHolder extends ConnectItemHolder {
    }

    private class SouthSzItemHolder extends ConnectItemHolder {
    }

    private class NorthShItemHolder extends ConnectItemHolder {
    }

    private class NorthSzItemHolder extends ConnectItemHolder {
    }

    private class AhItemHolder extends ConnectItemHolder {
    }

    /**
     * Views of one section row plus its position; getView sets the position on every call.
     */
    class ConnectItemHolder {
        int position;
        TextView titleView;
        View headerLayout;
        LinearLayout contentLayout;
        ImageView moreButton;
        ImageView expandIcon;
        ListView itemListView;
        BaseAdapter itemAdapter;
    }

    /**
     * Replaces codes with the sort result, or empties it when the result has no list. In
     * incremental mode, new codes get an empty QuoteData and a subscription, dropped codes lose
     * both, and prevCodes becomes the new list for the next diff. Otherwise every code is
     * subscribed again and no map entry is removed.
     */
    private void applySortResult(SortResult sort, List<String> codes,
                                 List<String> prevCodes,
                                 Map<String, QuoteData> quoteMap) {
        codes.clear();
        if (sort.getList() != null) {
            codes.addAll(sort.getList());
        }
        // The diff runs after codes is refilled, so a result with no list marks every previous
        // code for removal.
        if (SettingLibHelper.updateType == 1) {
            List<String>[] split = checkCodes(codes, prevCodes);
            if (split[0].size() > 0) {
                for (String code : split[0]) {
                    if (quoteMap.get(code) == null) {
                        quoteMap.put(code, new QuoteData(code));
                    }
                }
                QuoteRequests.requestMarketConnect(split[0]);
            }
            if (split[1].size() > 0) {
                for (String code : split[1]) {
                    if (quoteMap.get(code) != null) {
                        quoteMap.remove(code);
                    }
                }
                QuoteRequests.removeMarketConnect(split[1]);
            }
            prevCodes.clear();
            prevCodes.addAll(codes);
        } else {
            if (codes.size() > 0) {
                for (String code : codes) {
                    if (quoteMap.get(code) == null) {
                        quoteMap.put(code, new QuoteData(code));
                    }
                }
                QuoteRequests.requestMarketConnect(codes);
            }
        }
    }
    
    /**
     * Zero-duration version of the collapse animation: the arrow ends at -90 degrees and the more
     * button is faded out and made unclickable, so the row looks as it would after an animated
     * collapse.
     */
    private static void collapseInstantly(ImageView icon, ImageView moreButton,
                                          LinearLayout contentLayout) {
        moreButton.setClickable(false);
        contentLayout.setVisibility(View.GONE);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(icon, "rotation", 0f, -90f)
                .setDuration(0L);
        ObjectAnimator fade = ObjectAnimator.ofFloat(moreButton, "alpha", 1f, 0f)
                .setDuration(0L);
        AnimatorSet set = new AnimatorSet();
        set.play(rotate).with(fade);
        set.start();
    }

    /**
     * Clears the AH map and seeds only the RMB entry; loadAhList, which fills the same map, must
     * run after this.
     */
    private void initRmbQuote() {
        if (ahQuoteMap == null) {
            ahQuoteMap = new HashMap<>();
        }
        ahQuoteMap.clear();
        QuoteData rmb = new QuoteData("RMB");
        ahQuoteMap.put("RMB", rmb);
    }

    /**
     * Gives every quota code from either list a fresh QuoteData so handleQuoteStruct accepts its
     * updates. It then seeds turnovers with Long.MIN_VALUE for each entry of codes, the value
     * setTurnoverDiff reads as no data.
     */
    private void initQuoteMaps() {
        if (quoteByCode == null) {
            quoteByCode = new HashMap<>();
        }
        quoteByCode.clear();
        for (String code : quotaStreamCodes) {
            quoteByCode.put(code, new QuoteData(code));
        }
        for (String code : quotaCodes) {
            quoteByCode.put(code, new QuoteData(code));
        }
        for (String code : codes) {
            turnovers.put(code, Long.MIN_VALUE);
        }
    }

    /**
     * Expands (direction 0) or collapses (direction 1) a section's content while rotating
     * its arrow and fading its "more" button.
     */
    private void animateExpandCollapse(
            final View content,
            final int direction,
            final ImageView arrow,
            final ImageView moreBtn) {
        // The body animation and both icon animations are all 200 ms and start in the same call.
        Animation anim = new ExpandCollapseAnimation(content, direction);
        anim.setDuration(200);
        content.startAnimation(anim);

        ObjectAnimator arrowAnim;
        ObjectAnimator btnAnim;
        if (direction == 0) {
            arrowAnim = ObjectAnimator.ofFloat(arrow, "rotation", -90f, 0f).setDuration(200);
            btnAnim = ObjectAnimator.ofFloat(moreBtn, "alpha", 0f, 1f).setDuration(200);
        } else {
            arrowAnim = ObjectAnimator.ofFloat(arrow, "rotation", 0f, -90f).setDuration(200);
            btnAnim = ObjectAnimator.ofFloat(moreBtn, "alpha", 1f, 0f).setDuration(200);
        }
        AnimatorSet set = new AnimatorSet();
        set.play(arrowAnim).with(btnAnim);
        // CommonUtils.flagR is true while the icon animation runs and false after it ends or is
        // cancelled. The more button becomes clickable only after an expand finishes, and stays
        // unclickable after a collapse.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                CommonUtils.flagR = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moreBtn.setClickable(direction == 0);
                CommonUtils.flagR = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                CommonUtils.flagR = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Shows turnover a minus turnover b (a buy code and a sell code). Example: 1,500,000 - 900,000
     * = 600,000, shown in up colour; a negative result is shown in down colour. "--" when either
     * side has no value yet (missing or Long.MIN_VALUE) or when the difference is exactly 0.
     */
    private void setTurnoverDiff(TransTextView view, String a, String b) {
        if (view == null) {
            return;
        }
        Long buy = turnovers.get(a);
        Long sell = turnovers.get(b);
        if (buy == null || sell == null || buy == Long.MIN_VALUE || sell == Long.MIN_VALUE) {
            view.setText("--");
            return;
        }
        // The subtraction is done in long before the result is widened to double for formatting.
        double diff = (double)(buy - sell);
        if (diff != 0) {
            view.setText(StringUtil.format2KBMIncludeLan(diff, 2, true));
            view.setTextColor(CommonUtils.getColorByUpDown(diff > 0));
        } else {
            view.setText("--");
        }
    }

    /**
     * Field 106 is expected as text containing '|', and only the part before the first '|' is
     * parsed. Example: "0.9|x" sets rmbRate to 0.9. A null value or one without '|' is ignored,
     * which keeps the old rate. After a new rate, the AH quotes are requested off the calling
     * thread.
     */
    private void handleRmbRate(String code, Map<String, Object> fields) {
        if (fields.containsKey("106")) {
            Object raw = fields.get("106");
            if (raw == null || !raw.toString().contains("|")) {
                return;
            }
            String[] parts = new String[]{raw.toString()
                    .substring(0, raw.toString().indexOf("|")),
                    raw.toString().substring(raw.toString().indexOf("|") + 1)};
            double value = StringUtil.parseDouble(parts[0]);
            if (code.equals("RMB")) {
                rmbRate = value;
                CommonUtils.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        requestAhQuotes();
                    }
                });
            }
        }
    }

    /**
     * Each field is applied only when present, so a partial update keeps the other values. The
     * name is built from fields 2, 3 and 4 together; fields 49 and 34 become previous close and
     * nominal with 3 decimals, and fields 40 and 36 become change and change percent.
     */
    private void fillAhQuote(String code, Map<String, Object> fields, QuoteData data) {
        if (fields.containsKey("2") || fields.containsKey("3") ||
                fields.containsKey("4")) {
            data.setName(CommonUtils.processCodeName(
                    fields.get("2"),
                    fields.get("3"),
                    fields.get("4")));
        }
        if (fields.containsKey("49")) {
            data.setPrvClose(StringUtil.formatStockNominal(fields.get("49"), 3));
        }
        if (fields.containsKey("34")) {
            data.setNominal(StringUtil.formatStockNominal(fields.get("34"), 3));
        }
        if (fields.containsKey("40")) {
            data.setChg(StringUtil.formateChg(fields.get("40"), 3, true));
        }
        if (fields.containsKey("36")) {
            data.setChgPercent(StringUtil.formatChgPer(fields.get("36"), 2, true));
        }
        // When not null, field 107 is cast to Double: a positive value gets a '+' prefix, zero or
        // negative is shown as is, and null clears the premium. For HK rows, handleUI later
        // overwrites this with calcPremium.
        if (fields.containsKey("107")) {
            Object raw = fields.get("107");
            if (raw == null) {
                data.setS_Premium("");
            } else {
                double premium = ((Double) raw).doubleValue();
                if (premium > 0.0) {
                    data.setS_Premium("+" + StringUtil.formatRoundNumber(raw, 3) + "%");
                } else {
                    data.setS_Premium(StringUtil.formatRoundNumber(raw, 3) + "%");
                }
            }
        }
        // Fields 91 and 90 fill the ADR change percent and previous close; a null value gives
        // empty text.
        if (fields.containsKey("91")) {
            data.setAdrChgPercent(fields.get("91") == null ? "" :
                    StringUtil.formatRoundNumber(fields.get("91"), 3, true) + "%");
        }
        if (fields.containsKey("90")) {
            data.setAdrPrvClose(fields.get("90") != null ?
                    StringUtil.formatRoundNumber(fields.get("90"), 3) : "");
        }
    }

    /**
     * Returns the percentage by which other, converted with rmbRate, exceeds base. Example: base
     * 10.00, other 12.00, rate 0.9 gives (10.8 - 10) / 10 * 100 = 8, shown with '+' and '%'. The
     * result is empty when either side is null, either nominal is missing or zero, parsing throws,
     * or the result is exactly 0.
     */
    private String calcPremium(QuoteData base, QuoteData other) {
        String result = "";
        if (base == null || other == null) {
            return result;
        }
        double baseNominal = 0.0;
        double otherNominal = 0.0;
        try {
            if (base.getNominal() != null && !"".equals(base.getNominal())) {
                baseNominal = StringUtil.parseDouble(base.getNominal());
            }
            if (other.getNominal() != null && !"".equals(other.getNominal())) {
                otherNominal = StringUtil.parseDouble(other.getNominal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseNominal != 0 && otherNominal != 0) {
            double premium = (otherNominal * rmbRate - baseNominal) / baseNominal * 100.0;
            if (premium > 0.0) {
                result = "+" + StringUtil.formatRoundNumber(premium, 3) + "%";
            } else if (premium < 0.0) {
                result = StringUtil.formatRoundNumber(premium, 3) + "%";
            }
        }
        return result;
    }

    /**
     * Only the DQ and DL codes keep field 37 on their QuoteData for display; BT and ST codes get
     * an empty turnover there and are read only through turnovers.
     */
    private void fillTurnover(String code, QuoteData data, Map<String, Object> fields) {
        if (fields.containsKey("37")) {
            boolean isSingle = code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") ||
                    code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ") ||
                    code.equals("GLOBAL.SDL") || code.equals("GLOBAL.HDL") ||
                    code.equals("GLOBAL.ZDL") || code.equals("GLOBAL.KDL");
            data.setTurnover(isSingle && fields.get("37") != null ?
                    "" + fields.get("37") : "");
        }
        // The turnovers entry is written on every call, with Long.MIN_VALUE when the text is empty
        // and the parsed long otherwise.
        turnovers.put(code, StringUtil.isEmpty("" + fields.get("37")) ?
                Long.MIN_VALUE : StringUtil.parseToLong("" + fields.get("37")));
    }

    /**
     * Formats a DL turnover with no decimals and prefixes the balance-of-total label. The result
     * is empty when the code, its value or the formatted text is missing.
     */
    private String turnoverText(String code) {
        QuoteData data = quoteByCode.get(code);
        if (data == null) {
            return "";
        }
        String raw = data.getTurnover();
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String formatted = StringUtil.formatToKBM(StringUtil.parseToLong(raw), 0);
        return TextUtils.isEmpty(formatted) ? "" :
                CommonUtils.getString(R.string.com_talrotia_connect_quota_balance_of_total) + formatted;
    }

    /**
     * Shows "--" for missing data and the quota-available label when the value parses to -1;
     * otherwise the value is formatted with 2 decimals.
     */
    private String getTurnoverDisplay(String code) {
        QuoteData data = quoteByCode.get(code);
        if (data == null) {
            return "--";
        }
        String raw = data.getTurnover();
        if (TextUtils.isEmpty(raw)) {
            return "--";
        }
        if (StringUtil.parseToLong(raw) == -1) {
            return CommonUtils.getString(R.string.com_talrotia_connect_quota_available);
        }
        return StringUtil.formatToKBM(StringUtil.parseToLong(data.getTurnover()), 2);
    }

    /**
     * On becoming visible, this shows the refresh control, points the menu ad at this page's link
     * when a menu callback exists, and hides the side bar. When hidden, only the base call runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setRefreshVisibility(true);
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(
                        BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.MarketSzShHk));
            }
            CommonUtils.hideSideBar();
        }
    }
}
