/*
 * A streaming variant of the futures family spinner. Codes are loaded per family into codes,
 * futureCodes and ahftCodes, with a FutureDataStruct per code in quoteMap. Quotes, the underlying
 * and the HSI market state are subscribed through QuoteRequests, and removeFutureQuotes drops the
 * future and chart subscriptions. forceRefresh tears everything down and subscribes again in a
 * fixed order. setUnderlyData reports whether anything changed and raises isNeedRefresh.
 */
package futures;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import futures.chart.BaseFutureChartFragment;
import app.future.FutureUtils;
import app.future.FutureDataStruct;

import app.quote.QuoteRequests;
import app.futures.cache.MarketDataCache;

/**
 * Same family spinner as FutureQuoteFragment, but codes are streamed through QuoteRequests and must
 * be unsubscribed before each switch.
 */
public class HsiFutureQuoteFragment extends BaseFutureChartFragment {

    /**
     * Static and separate from FutureQuoteFragment.selectedDraviNix, so each screen remembers its
     * own family.
     */
    public static int selectedDraviNix;

    public Double indexNominal;
    public Double indexClose;

    public final List<String> futureNames = new ArrayList<>();
    public String[] futureCodesAndNames;
    public CustomSpinner futureSpinner;

    private void selectDraviNix(int position, boolean useCodeCache) {
        // Must run before loadFutureCodes, while codes and underlyCode still name the old family;
        // afterwards they name the new one and the old subscriptions would stay open.
        removeFutureQuotes();
        selectedDraviNix = position;
        loadFutureCodes(position);
        adapter.setSelectedPosition(0);

        if (!useCodeCache) {
            // A false useCodeCache subscribes the new family through sendRequestForCodes.
            sendRequestForCodes();
        }
    }

    private void loadFutureCodes(int position) {
        ahftCodes.clear();
        futureCodes.clear();
        codes.clear();
        nightMap.clear();
        needInitNight = true;

        String futureName = null;
        // An out-of-range position leaves codes empty and futureName null, and underlyCode keeps
        // its previous value.
        if (futureNames != null && position >= 0 && futureNames.size() > position) {
            futureName = futureNames.get(position);
            StockViewHelper.setGAscreen("Futures_Quote_F" + futureName);

            String ahft = MarketDataCache.getAHFTCode(futureName);
            if (!TextUtils.isEmpty(ahft)) {
                FutureUtils.getFutureCodes(ahftCodes, ahft);
            }
            FutureUtils.getFutureCodes(futureCodes, futureName);

            codes.addAll(futureCodes);
            codes.addAll(ahftCodes);
            if (codes != null && codes.size() > 0) {
                underlyCode = FutureUtils.getFutureUnderlyWMth(codes.get(0));
            }
        }

        // Runs even when no family matched, in which case quoteMap just ends up empty.
        quoteMap.clear();
        for (String mth : codes) {
            FutureDataStruct quote = new FutureDataStruct(!FutureUtils.isNightCode(mth), mth);
            quote.setUnderlyCode(underlyCode);
            quote.setShortCode(futureName);
            quoteMap.put(mth, quote);
        }
    }

    private void setupFutureSpinner() {
        if (futureCodesAndNames == null) {
            return;
        }
        futureSpinner = (CustomSpinner) rootView.findViewById(R.id.future_spinner);
        futureSpinner.setPopupWidth(CommonUtils.popupWidth);
        futureSpinner.setIconVisibility(false); // should have no icon
        futureSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(futureCodesAndNames));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                selectDraviNix(position, false);
                listView7.setSelection(0);
            }
        });

        futureSpinner.setSelection(selectedDraviNix);
        // Loads codes for the restored index without subscribing; a pending index applied next
        // subscribes through selectDraviNix.
        selectDraviNix(selectedDraviNix, true);
        updateSpinnerSelection();
    }

    private void updateSpinnerSelection() {
        if (futureSpinner != null) {
            // A value of -1 means no pending switch; it is reset after use so later resumes do not
            // switch again.
            if (CommonUtils.pendingDraviNix != -1) {
                futureSpinner.setSelection(CommonUtils.pendingDraviNix);

                selectDraviNix(CommonUtils.pendingDraviNix, false);
                listView7.setSelection(0);
                CommonUtils.pendingDraviNix = -1;
            }
        }
    }

    /**
     * Chart subscriptions are removed too; either chart may be null here.
     */
    private void removeFutureQuotes() {
        QuoteRequests.removeFutureQuote(codes);
        QuoteRequests.removeFutureQuoteUnderly(underlyCode);
        if (tCodeChart != null) {
            tCodeChart.removeTcpRequest();
        }
        if (nonTCodeChart != null) {
            nonTCodeChart.removeTcpRequest();
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Order matters: all subscriptions are dropped first, then market state, futures and
        // underlying are requested again.
        removeRequest();
        sendRequest(false);
        sendRequestForFuture();
        sendRequestForUnderly();
    }

    @Override
    public boolean isAllStreaming() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_quote_ss, container, false);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews(inflater.getContext());
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        futureNames.clear();
        if (futureSpinner != null) {
            futureSpinner.setOnItemClickListener(null);
        }
        codes.clear();
        chartViews.clear();
        listView7.setOnItemClickListener(null);
        ahftCodes.clear();
        futureCodes.clear();
        codes.clear();
        quoteMap.clear();
        adapter.notifyDataSetChanged();
        if (tCodeChart != null) {
            tCodeChart.clear();
        }
        if (nonTCodeChart != null) {
            nonTCodeChart.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSpinnerSelection();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        QuoteRequests.removeMarketState("HSI");
        removeFutureQuotes();
    }

    @Override
    public void sendRequest(boolean fromIndex) {
        super.sendRequest(fromIndex);
        // firstLoad is raised on every request cycle, including the one from forceRefresh.
        firstLoad = true;
        QuoteRequests.requestMarketState("HSI");
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        // Subscribes the whole current codes list at once; removeFutureQuotes drops the same list.
        QuoteRequests.requestFutureQuote(codes);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        QuoteRequests.requestFutureQuoteUnderly(underlyCode);
    }

    /**
     * Unlike FutureQuoteFragment, this returns true only if a quote took the nominal (key 34) or
     * close (key 49), or if key 36 or 40 is present. A matching struct with none of these returns
     * false.
     */
    @Override
    public boolean setUnderlyData(QuoteStruct u) {
        boolean result = false;
        if (u.getCode().equals(underlyCode)) {
            Map<String, Object> map = u.getFieldValueMap();
            if (map.containsKey("34")) {
                indexNominal = (Double) map.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureDataStruct quote = quoteMap.get(codes.get(i));
                        if (quote != null) {
                            quote.setIndexNominal(indexNominal);
                            result = true;
                        }
                    }
                }
            }
            if (map.containsKey("49")) {
                indexClose = (Double) map.get("49");
                for (int i = 0; i < codes.size(); i++) {
                    FutureDataStruct quote = quoteMap.get(codes.get(i));
                    if (quote != null) {
                        quote.setIndexClose(indexClose);
                        result = true;
                    }
                }
            }
            if (map.containsKey("36") || map.containsKey("40")) {
                result = true;
            }
        }
        if (result) {
            // isNeedRefresh is only ever set here, never cleared, so one change keeps it true.
            isNeedRefresh = true;
        }
        return result;
    }

    @Override
    public void structList() {
        super.structList();
        // Unlike FutureQuoteFragment, codes are not loaded here; the posted setupFutureSpinner
        // loads them through selectDraviNix, and it always runs.
        futureCodesAndNames = FutureUtils.initFutureCodesAndNames(futureNames);

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupFutureSpinner();
            }
        });
    }
}
