/*
 * Builds the futures watchlist screen from the entries in FutureUtils.futureWatchlist and keeps
 * its quote subscriptions in step with them. initCodes turns each entry into a day-session code
 * and a night-session code, creates a FutureDataStruct for each in quoteMap, and groups them by
 * underlying code in underlyToCodes. The request and remove methods then read codes and
 * underlyToCodes, so initCodes must run before them; structList runs it, and so does onResume when
 * initPending is set. Incoming underlying quotes are copied into every struct that shares that
 * underlying.
 */
package app.futures.watchlist;

import app.future.BaseFutureFragment;
import app.future.FutureDataStruct;
import app.future.FutureUtils;
import app.future.FutureWatchlistAdapter;
import app.futures.cache.MarketDataCache;
import app.quote.QuoteRequests;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureWatchlistFragment2 extends BaseFutureFragment {

    private TransTextView noWatchlistView;
    /**
     * Each entry is a contract code with one trailing character that selects the contract month;
     * the list is rebuilt on every initCodes call.
     */
    public List<String> rawCodes = new ArrayList<>();
    /**
     * Maps an underlying code with month to every FutureDataStruct that shares it; its keys are
     * the codes sent in the underlying quote requests.
     */
    public Map<String, List<FutureDataStruct>> underlyToCodes;

    /**
     * When true, the next onResume rebuilds the code lists before the superclass resumes.
     */
    public boolean initPending = false;

    @Override
    public void forceRefresh () {
        super.forceRefresh ();

        // Drops the current subscriptions before resubscribing; passing false also sets firstLoad
        // and requests the HSI market state.
        removeRequest ();
        sendRequest (false);
    }

    public void initCodes() {
        underlyCodes.clear();
        futureCodes.clear();
        codes.clear();
        needsNightInit = true;
        nightMap.clear();
        rawCodes.clear();

        rawCodes.addAll(FutureUtils.futureWatchlist);
        for (int i = 0; i < rawCodes.size(); i++) {
            String watchCode = rawCodes.get(i);
            // the last character of a watchlist entry encodes the contract month index
            String underlyingCode = watchCode.substring(0, watchCode.length() - 1);
            // If getCharToInt returns 2 for the trailing character, month is 1, which picks the
            // second entry of a month list; a negative or too-large index adds no code.
            int month = FutureUtils.getCharToInt(watchCode.charAt(watchCode.length() - 1)) - 1;

            String ahftCode = MarketDataCache.getAHFTCode(underlyingCode);
            // With a night code but an out-of-range month, nothing is added to futureCodes,
            // whereas with no night code a null is added.
            if (!TextUtils.isEmpty(ahftCode)) {
                List<String> futureMonthList = FutureUtils.getFutureMonth(ahftCode);
                if (futureMonthList != null && futureMonthList.size() > month && month >= 0) {
                    futureCodes.add(ahftCode + "." + futureMonthList.get(month));
                }
            } else {
                futureCodes.add(null);
            }

            List<String> underlyMonthList = FutureUtils.getFutureMonth(underlyingCode);
            if (underlyMonthList != null && underlyMonthList.size() > month && month >= 0) {
                underlyCodes.add(underlyingCode + "." + underlyMonthList.get(month));
            }
        }
        // codes holds all day codes first and then the night codes, including any null entries.
        codes.addAll(underlyCodes);
        codes.addAll(futureCodes);
        quoteMap.clear();
        underlyToCodes = new HashMap<>();

        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            // The day flag is the negation of isNightCode.
            FutureDataStruct future = new FutureDataStruct(!FutureUtils.isNightCode(code), code);
            String underly = FutureUtils.getFutureUnderlyWMth(code);
            future.setUnderlyCode(underly);
            if (!TextUtils.isEmpty(code)) {
                // The short code is the part before the first dot, so "ABC.X" gives "ABC"; night
                // prefixes are mapped back to their key with getAHFTKeyByValue.
                String shortCode = code.substring(0, code.indexOf("."));
                if (FutureUtils.isNightCode(code)) {
                    shortCode = MarketDataCache.getAHFTKeyByValue(shortCode);
                }
                future.setShortCode(shortCode);
            }
            // Null codes get no short code but are still put into quoteMap.
            quoteMap.put(code, future);

            List<FutureDataStruct> futureDataStructs = underlyToCodes.get(underly);
            if (futureDataStructs != null) {
                futureDataStructs.add(future);
            } else {
                futureDataStructs = new ArrayList<>();
                futureDataStructs.add(future);
                // A struct with an empty underlying code gets a list, but the list is never
                // stored, so underlying quotes never reach it.
                if(!TextUtils.isEmpty(underly)){
                    underlyToCodes.put(underly, futureDataStructs);
                }
            }
        }

        // The view changes are posted to mHandler, so they run after the lists above are fully
        // built.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rawCodes == null || rawCodes.size() == 0) {
                    noWatchlistView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noWatchlistView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                // With no codes, no quote arrives to clear the loading indicator, so it is hidden
                // here.
                if (codes.size() == 0) {
                    ((BaseFutureFragment) FutureWatchlistFragment2.this).setLoadingVisibility(false);
                }

                if (underlyCodes != null && underlyCodes.size() > 0) {
                    // Only the first underlying entry decides the selection: a month index above 1
                    // selects nothing (-1), otherwise row 0.
                    FutureDataStruct data = (FutureDataStruct) quoteMap.get(underlyCodes.get(0));
                    if (data.getMonthIndex() > 1) {
                        adapter.setSelectedPosition(-1);
                    } else {
                        adapter.setSelectedPosition(0);
                    }
                }

                adapter.setList(underlyCodes, futureCodes);
            }
        });
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        noWatchlistView = rootView.findViewById(R.id.no_watchlist);
        initViewPager(context);
    }

    @Override
    public boolean isAllStreaming() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_watchlist_bmp, container, false);
        // code108 is set before initViews so that view setup can use these field ids.
        code108 = new String[]{"37", "39", "41", "43"};
        initViews(inflater.getContext());
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chartViewList.clear();
        dayChart.clear();
        dayChart.clear();
    }

    @Override
    public void onResume() {
        CommonUtils.disableOrientationEventListener();
        // The rebuild runs before super.onResume, so anything the superclass does there sees the
        // new lists.
        if (initPending) {
            initPending = false;
            initCodes();
        }
        super.onResume();

        StockViewHelper.setGAscreen("Futures_Watchlist");
    }

    @Override
    public void removeRequest() {
        super.removeRequest();

        // These calls name the same codes and underlying keys that sendRequestForFuture and
        // sendRequestForUnderly subscribed.
        QuoteRequests.removeFutureWatchlist(codes);
        QuoteRequests.removeFutureWatchlistUnderly(new ArrayList<String>(underlyToCodes.keySet()));
        QuoteRequests.removeMarketState("HSI");
        if (dayChart != null) {
            dayChart.removeTcpRequest();
        }
        if (chartPanel != null) {
            chartPanel.removeTcpRequest();
        }
    }

    @Override
    public void sendChartData(FutureDataStruct futureData) {
        if(futureData != null){
            // Records the underlying of the charted contract before the superclass sends the chart
            // data.
            this.underlyCode = FutureUtils.getFutureUnderlyWMth(futureData.getCode());
        }
        super.sendChartData(futureData);
    }

    @Override
    public void sendRequest(boolean isNew) {
        super.sendRequest(isNew);
        if (!isNew) {
            firstLoad = true;
            QuoteRequests.requestMarketState("HSI");
        }
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        QuoteRequests.requestFutureWatchlist(codes);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        QuoteRequests.requestFutureWatchlistUnderly(new ArrayList<>(underlyToCodes.keySet()));
    }

    @Override
    public boolean setUnderlyData(QuoteStruct quoteStruct){
        // Only quotes whose code is a key of underlyToCodes are applied; field "34" becomes the
        // index nominal and field "49" the index close of each struct for that underlying.
        if (!TextUtils.isEmpty(quoteStruct.getCode())) {
            if (underlyToCodes != null && underlyToCodes.containsKey(quoteStruct.getCode())) {
                Map<String, Object> map = quoteStruct.getFieldValueMap();
                FutureDataStruct data;
                List<FutureDataStruct> futureDataStructs = underlyToCodes.get(quoteStruct.getCode());
                if (map.containsKey("34")) {
                    Double value = (Double) map.get("34");
                    if (codes != null) {
                        for (int i = 0; i < futureDataStructs.size(); i++) {
                            data = futureDataStructs.get(i);
                            if(data != null){
                                data.setIndexNominal(value);
                                isNeedRefresh = true;
                            }
                        }
                    }
                }
                if (map.containsKey("49")) {
                    Double value = (Double) map.get("49");
                    for (int i = 0; i < futureDataStructs.size(); i++) {
                        data = futureDataStructs.get(i);
                        if(data != null){
                            data.setIndexClose(value);
                            isNeedRefresh = true;
                        }
                    }

                }
            }
        }
        // isNeedRefresh is only set to true here, never reset, so a true left over from an earlier
        // call is returned even when this quote changed nothing.
        return isNeedRefresh;
    }

    @Override
    public void structList() {
        // The superclass runs first, then the code lists are rebuilt, and then the adapter is told
        // to show names from FutureUtils.getNamesMap.
        super.structList();
        initCodes();
        ((FutureWatchlistAdapter)adapter).setShowName(true, FutureUtils.getNamesMap());
    }
}
