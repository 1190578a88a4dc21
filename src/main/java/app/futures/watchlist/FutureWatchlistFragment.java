/*
 * Shows live quotes for the saved watchlist, pairing each daytime futures contract with its
 * after-hours counterpart where one exists. initCodes turns each watchlist entry, an underlying
 * code plus a month character, into full contract codes. It then builds a FutureDataStruct per
 * code in quoteMap and groups those structs by underlying in underlyMap. Quote requests cover all
 * codes at once, or a clicked item and its pair, and replies go to handleDataStruct; an
 * underlying's index data updates every struct grouped under it. initCodes runs from structList,
 * or from onResume when pendingInit is set.
 */
package app.futures.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.future.FutureUtils;
import app.future.FutureDataStruct;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows quotes and charts for the saved watchlist, built from FutureUtils.futureWatchlist by
 * initCodes.
 */
public class FutureWatchlistFragment extends app.future.FutureQuoteFragment {
    private TextView footerView;
    private TransTextView noWatchlistView;
    /**
     * When true, the next onResume rebuilds the codes from the current watchlist before the base
     * resume runs.
     */
    public boolean pendingInit = false;
    public List<String> codeNames = new ArrayList<>();
    /**
     * Maps an underlying code with month to every quote struct that follows it. initCodes rebuilds
     * it, and sendRequestForUnderly and setUnderlyData read it.
     */
    private Map<String, List<FutureDataStruct>> underlyMap;


    @Override
    public void initViews(Context context) {
        title = CommonUtils.getString(R.string.com_talrotia_future_remark_show_chart);
        super.initViews(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The footer is inflated without a parent and then attached under the list; handleTime
        // later writes the refresh time into it.
        footerView = (TextView) inflater.inflate(R.layout.com_talrotia_future_footer_view, null);
        CommonUtils.setTextSize(footerView, 13);
        listView.addFooterView(footerView);
        adapter.setNeedChangeBg(true);
        noWatchlistView = rootView.findViewById(R.id.no_watchlist);
        initViewPager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_watchlist_bmp, container, false);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews(inflater.getContext());
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chartViews.clear();
        listView.setOnItemClickListener(null);
        dayChart.clear();
        dayChart.clear();
    }

    @Override
    public void onResume() {
        CommonUtils.disableOrientationEventListener();
        // The flag is cleared first, so a later resume does not rebuild again unless it is set
        // anew.
        if (pendingInit) {
            pendingInit = false;
            initCodes();
        }
        super.onResume();
        StockViewHelper.setGAscreen("Futures_Watchlist");
    }

    public void initCodes() {

        futureCodes.clear();
        underlyCodes.clear();// AHFT codes
        codes.clear();
        nightMap.clear();

        needsNightInit = true;
        codeNames.clear();
        codeNames.addAll(FutureUtils.futureWatchlist);

        for (int i = 0; i < codeNames.size(); i++) {
            String watchCode = codeNames.get(i);
            // Splits the entry into the underlying code (all but the last character) and a
            // zero-based month index (the character's value minus one).
            String underlyCd = watchCode.substring(0, watchCode.length() - 1);

            char mthc = watchCode.charAt(watchCode.length() - 1);
            int mthIdx = FutureUtils.getCharToInt(mthc) - 1;

            // An underlying with an after-hours code adds that code's contract for the same month
            // index, if its month list is long enough. A null is added only when there is no
            // after-hours code.
            String ahftCode = MarketDataCache.getAHFTCode(underlyCd);
            if (!TextUtils.isEmpty(ahftCode)) {
                List<String> ftMonths = FutureUtils.getFutureMonth(ahftCode);
                if (ftMonths != null && ftMonths.size() > mthIdx) {
                    underlyCodes.add(ahftCode + "." + ftMonths.get(mthIdx));
                }
            } else {
                underlyCodes.add(null);
            }

            List<String> ftMonths = FutureUtils.getFutureMonth(underlyCd);
            if (ftMonths != null && ftMonths.size() > mthIdx) {
                // The full code is the underlying, a dot and the month at that index from
                // getFutureMonth. Entries whose index is out of range add nothing.
                futureCodes.add(underlyCd + "." + ftMonths.get(mthIdx));
            }
        }
        // codes lists all day contracts first, then the after-hours entries, nulls included.
        codes.addAll(futureCodes);
        codes.addAll(underlyCodes);

        quoteMap.clear();
        underlyMap = new HashMap<>();

        for (int i = 0; i < codes.size(); i++) {
            String ftCode = codes.get(i);
            FutureDataStruct futureQuote = new FutureDataStruct(!FutureUtils.isNightCode(ftCode), ftCode);

            String underlyCode = FutureUtils.getFutureUnderlyWMth(ftCode);
            futureQuote.setUnderlyCode(underlyCode);

            quoteMap.put(ftCode, futureQuote);

            // Null or empty entries get a struct but no short code. For a night code, the short
            // code is mapped back to its day key through getAHFTKeyByValue.
            if (!TextUtils.isEmpty(ftCode)) {
                String shortCode = ftCode.substring(0, ftCode.indexOf("."));
                if (FutureUtils.isNightCode(ftCode))
                    shortCode = MarketDataCache.getAHFTKeyByValue(shortCode);
                futureQuote.setShortCode(shortCode);
            }
            // Structs that share an underlying go into one list. A new list is stored only under a
            // non-empty underlying code.
            List<FutureDataStruct> quoteLog = underlyMap.get(underlyCode);
            if (quoteLog != null) {
                quoteLog.add(futureQuote);
            } else {
                List<FutureDataStruct> futureQuotesLog = new ArrayList<>();
                futureQuotesLog.add(futureQuote);
                if (!TextUtils.isEmpty(underlyCode))
                    underlyMap.put(underlyCode, futureQuotesLog);
            }
        }
        // The view updates are posted to mHandler, so they run on its thread after the lists are
        // built.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == codeNames || codeNames.size() == 0) {
                    noWatchlistView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noWatchlistView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                if (futureCodes != null && futureCodes.size() > 0) {

                    FutureDataStruct futureQuote = (FutureDataStruct) quoteMap.get(futureCodes.get(0));
                    // The first day contract's month index decides the initial chart selection:
                    // above 1, nothing is selected; otherwise row 0 is.
                    if (futureQuote.getMonthIndex() > 1) {
                        adapter.setSelectedPosition(-1);
                    } else {
                        adapter.setSelectedPosition(0);// select the first item's chart
                    }
                }
                adapter.setList(futureCodes, underlyCodes);
            }
        });
    }

    @Override
    public void structList() {
        super.structList();
        initCodes();
        adapter.setShowName(true, FutureUtils.getNamesMap());
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        chartViewList = "";
        emptyText = "";

        // All codes are joined into one request string. An empty result means there is nothing to
        // request, so only the loading indicator is hidden.
        emptyText = QuoteUtils.convertToString(codes);
        if ("".equals(emptyText)) {
            setLoadingVisibility(false);
        } else {
            adapter.setList(futureCodes, underlyCodes);
            DataRequests.requestFutureQuoteRT(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void handleQuoteData(QuoteQueue quoteStruct) {
                    handleDataStruct(quoteStruct);
                }

                @Override
                public void errorResponse() {
                }

                @Override
                public void handleTime(String[] time) {
                    setLoadingVisibility(false);
                    pairCodes[0] = QuoteUtils.getAllRefreshTime(time, "HK");
                    pairCodes[1] = QuoteUtils.getAllRefreshTime(time, "HK");
                    // The footer shows the HK refresh time, then the watchlist remark on a second
                    // line.
                    footerView.setText(CommonUtils.getString(R.string.com_talrotia_future_rt) + QuoteUtils.getAllRefreshTime(time, "HK") + "\n" + CommonUtils.getString(R.string.com_talrotia_future_remark_watchlist));
                }
            }, emptyText);
        }
    }

    @Override
    public void sendRequestOnItemClick(int viewIndex, FutureDataStruct quote, FutureDataStruct pairQuote) {
        super.sendRequestOnItemClick(viewIndex, quote, pairQuote);
        if (quote != null) {
            String ct = quote.getCode();
            // When pairQuote is present, both codes go in one request, comma separated.
            if (pairQuote != null) ct += "," + pairQuote.getCode();
            DataRequests.requestFutureQuoteRT(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void handleQuoteData(QuoteQueue quoteStruct) {
                    handleDataStruct(quoteStruct);
                }

                @Override
                public void errorResponse() {

                }

                @Override
                public void handleTime(String[] time) {

                }
            }, ct);
        }
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        // Requests index data for every grouped underlying code, joined into one string.
        String joinedUnderlyCodes = QuoteUtils.convertToString(new ArrayList<String>(underlyMap.keySet()));
        DataRequests.requestFutureUnderly(quoteListener, joinedUnderlyCodes);
    }

    @Override
    public boolean setUnderlyData(QuoteStruct data) {
        super.setUnderlyData(data);
        // Replies for codes not in underlyMap, or that arrive before initCodes has built it, are
        // ignored and return false.
        if (TextUtils.isEmpty(data.getCode()) || underlyMap == null || !underlyMap.containsKey(data.getCode())) {
            return false;
        } else {
            Map<String, Object> map = data.getFieldValueMap();
            List<FutureDataStruct> logList = underlyMap.get(data.getCode());
            boolean haslog = false;
            if (logList != null) {
                for (int i = 0; i < logList.size(); i++) {
                    FutureDataStruct log = logList.get(i);
                    if (log != null) {
                        // Each field is copied only when the reply contains it. pendingRefresh is
                        // set, and true is returned, once any non-null struct has been updated.
                        if (map.containsKey("34")) log.setIndexNominal((Double) map.get("34"));
                        if (map.containsKey("49")) log.setIndexClose((Double) map.get("49"));
                        haslog = true;
                        pendingRefresh = true;
                    }
                }
            }
            return haslog;
        }
    }
}
