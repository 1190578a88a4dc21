/*
 * Loads broker news reports page by page and merges each page into code-keyed sections of a
 * pinned-header list. It then requests quotes for the latest page's codes. Quote pushes reaching
 * _refresh fill nameMap and send message 10000, so _refreshUI hands the names to the adapter. A
 * fresh load runs only on the first sendRequest after the fragment becomes visible. The footer
 * loads more pages using the newsDate and newsId cursor from earlier responses.
 */
package news.broker;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.url.UrlRequest2;
import app.dradeza.DradeZaAdapter;

import app.dividend.NewsFormatter;

import app.quote.DataRequests;

import app.quote2.QuoteData;
import quote.QuoteItem;

import app.url.UrlRequest;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DradeZaFragment extends RefreshContentFragment {
    private PinnedHeaderListView listView;
    private DradeZaAdapter adapter;
    /**
     * Display names by code, built from quote fields.
     */
    private final HashMap<String,String> nameMap = new HashMap<>();
    private boolean hasUpdate;
    /**
     * Paging cursor: each value comes from the last response that contained it and is sent with
     * every load-more request.
     */
    private String newsDate = "";
    private String newsId = "";
    /**
     * Set when the fragment becomes visible; the next sendRequest clears state, loads the first
     * page and resets it.
     */
    private boolean firstLoad = true;
    private int pageCount = 0;
    /**
     * Accumulated across pages. newsMap holds each code's rows, newsList holds all rows, and
     * codeList holds each section code once, in first-seen order.
     */
    private final Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<>();
    private final ArrayList<HashMap<String, Object>> newsList = new ArrayList<>();
    private final List<String> codeList = new ArrayList<>();

    /**
     * Clears the accumulated pages and the page count; nameMap and the cursor are kept.
     */
    private void resetState() {
        pageCount = 0;
        codeList.clear();
        newsMap.clear();
        newsList.clear();
    }

    private void requestNewsBrokers(boolean isLoadMore) {
        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // These locals shadow the fields and hold only this page. They are merged into the
                // fields below through DradeZaFragment.this.
                final List<String> codeList = new ArrayList<>();
                final Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<>();
                ArrayList<HashMap<String, Object>> newsList = new ArrayList<>();
                // The inherited codes list is replaced on every page, so the quote request and the
                // filter in _refresh cover only the latest page's codes.
                codes = new ArrayList<>();
                HashMap<String, String> responMap = NewsFormatter.formatDradeZaList(response, codeList, newsMap, newsList, codes);
                // A key missing from the response keeps the previous cursor value.
                if (responMap.containsKey("newsdate")) {
                    newsDate = responMap.get("newsdate").toString();
                }
                if (responMap.containsKey("newsid")) {
                    newsId = responMap.get("newsid").toString();
                }
                // Each code gets a new QuoteData in resultMap, replacing any entry from an earlier
                // page; _refresh skips codes that have none.
                for (String code : codes) {
                    QuoteData data = new QuoteData(code);
                    resultMap.put(code, data);
                }
                requestQuotes();
                // Codes new to the fragment are appended along with their rows. Codes already
                // present get this page's rows added to their existing list, so one section can
                // span several pages.
                for (int i = 0; i < codeList.size(); i++) {
                    if (!DradeZaFragment.this.codeList.contains(codeList.get(i))) {
                        DradeZaFragment.this.codeList.add(codeList.get(i));
                        DradeZaFragment.this.newsMap.put(codeList.get(i), newsMap.get(codeList.get(i)));
                    } else {
                        DradeZaFragment.this.newsMap.get(codeList.get(i)).addAll(newsMap.get(codeList.get(i)));
                        DradeZaFragment.this.newsMap.put(codeList.get(i), DradeZaFragment.this.newsMap.get(codeList.get(i)));
                    }
                }
                DradeZaFragment.this.newsList.addAll(newsList);
                if (adapter != null) {
                    adapter.setData(DradeZaFragment.this.codeList, DradeZaFragment.this.newsMap, DradeZaFragment.this.newsList);
                    listView.setLoadingView(false);
                }
                pageCount++;
                // The footer is hidden after more than ten pages or when a page brings fewer than
                // 100 rows. A full eleventh page gives pageCount 11 and hides it, while a full
                // third page keeps it shown.
                if (pageCount > 10 || newsList.size() < 100) {
                    listView.setFooterVisibility(false);
                } else {
                    listView.setFooterVisibility(true);
                }
            }
        };
        // A load-more request carries the cursor; a first load sends none.
        if (isLoadMore) {
            DataRequests.requestNewsBrokerList(listener, newsDate, newsId);
        } else {
            DataRequests.requestNewsBrokerList(listener);
        }
    }

    private void requestQuotes() {
        // Joins the codes with a trailing comma, so A and B give "A,B,", and no codes give an
        // empty string.
        String codeString = "";
        Iterator<String> iterator = codes.iterator();
        while (iterator.hasNext()) {
            codeString += iterator.next() + ",";
        }
        // The anonymous Runnable can capture only an effectively final local, and codeString is
        // reassigned in the loop.
        final String finalCodeString = codeString;
        // send the quote request on a background thread
        CommonUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                RequestCommand.sendQuoteRequestBmp(null, UrlRequest2.StockName.INSTANCE.getReplacedDomain(RequestCommand.contentKey), finalCodeString, "");
            }
        });
    }

    private void updateNameMap(String code, Map<String, Object> dataMap) {
        if ("0".equals(code)) {
            return;
        }
        String nameString = "";
        // Fields "2", "3" and "4" are combined by processCodeName when any of them is present;
        // otherwise the name is empty.
        if(dataMap.containsKey("2") || dataMap.containsKey("3") || dataMap.containsKey("4")){
            nameString = CommonUtils.processCodeName(dataMap.get("2"), dataMap.get("3"), dataMap.get("4"));
        }
        // A code that contains a dot and is longer than three characters is stored without its
        // first three characters, so "XY.123" becomes "123".
        if(code.contains(".") && code.length()>3)
            nameMap.put(code.substring(3), nameString);
        else
            nameMap.put(code, nameString);
    }

    @Override
    public void _refresh(List<QuoteItem> inputData) {
        super._refresh(inputData);
        for (QuoteItem quoteItem : inputData) {
            if (quoteItem instanceof QuoteQueue) {
                QuoteQueue aNQueue = (QuoteQueue) quoteItem;
                if (aNQueue.size() > 0) {
                    for (QuoteStruct quoteStruct : aNQueue.getQueue()) {
                        String code = quoteStruct.getCode();
                        Map<String, Object> dataMap = quoteStruct.getFieldValueMap();
                        // Only non-empty codes from the latest page that also have a resultMap
                        // entry update a name.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            final QuoteData old = (QuoteData) resultMap.get(code);
                            if (old == null) {
                                continue;
                            }
                            updateNameMap(code, dataMap);
                            hasUpdate = true;
                        }
                    }
                }
            }
        }
        // The flag turns all updates from one call into a single message 10000, which reaches
        // _refreshUI through mHandler.
        if (hasUpdate) {
            hasUpdate = false;
            mHandler.sendEmptyMessage(10000);
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 10000) {
            // The fragment's own nameMap object is passed.
            adapter.setNameMap(nameMap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_news_common, container, false));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        listView = view.findViewById(R.id.a_share_list);
        adapter = new DradeZaAdapter(context);
        listView.initFooterView();
        // Load-more asks for the next page with the stored cursor.
        listView.setOnLoadingMoreListener(() -> requestNewsBrokers(true));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Rows reporting id -1 are ignored.
                if (id == -1) {
                    return;
                }
                StockViewHelper.setGAscreen("News_BrokerReportsContent");
                // The id is used as the index into the adapter's reports.
                StockViewHelper.startNewsContentAct(5, adapter.reports, (int) id);
            }
        });
    }

    @Override
    public void sendRequest(boolean forceRefresh) {
        // Later calls, whatever forceRefresh is, only hide the loading indicator and keep the
        // loaded pages.
        if (firstLoad) {
            resetState();
            requestNewsBrokers(false);
            firstLoad = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible sets firstLoad so the next sendRequest reloads from scratch, and it
        // updates the bottom ad link when a menu callback exists. Becoming hidden clears
        // firstLoad.
        if (isVisibleToUser) {
            if (CommonUtils.getMenuChangedCallback() != null) {
                String bottomLink = BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationResearchReport);
                CommonUtils.getMenuChangedCallback().updateAD(bottomLink);
            }
            firstLoad = true;
            StockViewHelper.setGAscreen("News_BrokerReports");
            CommonUtils.hideSideBar();
        } else {
            firstLoad = false;
        }
        // firstLoad is already updated by the time the base class handles the hint.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
