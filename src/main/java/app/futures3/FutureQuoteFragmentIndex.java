/*
 * The streaming variant of the family-picker quote screen. Every code is subscribed through
 * QuoteRequests, and each family switch first drops the old subscriptions and then loads the new
 * codes. Here the AHFT contracts fill futureCodes and the family contracts fill underlyCodes, with
 * underlyCodes first in codes. The fragment subscribes to the "HSI" market state, to the future
 * quotes for codes and to the underlying quote for underlyCode; removeRequest drops all three.
 * setUnderlyData copies index values into the rows and sets isNeedRefresh.
 */
package app.futures3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.futures.cache.MarketDataCache;
import app.future.BaseFutureFragment;
import app.future.FutureDataStruct;
import app.future.FutureUtils;
import app.quote.QuoteRequests;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FutureQuoteFragmentIndex extends BaseFutureFragment {
    /**
     * This is static, so the chosen family outlives a recreated fragment and is shared across
     * instances.
     */
    private static int selectedIndex = 0;
    private CustomSpinner futureSpinner;
    private final List<String> futureCodeList = new ArrayList<>();
    private String[] futureNames;

    public Double indexNominal;
    public Double indexClose;

    /**
     * Unsubscribes using the current codes and underlyCode, so it must run before they are
     * replaced, as selectDraviNix does.
     */
    private void removeFutureSubscriptions() {
        QuoteRequests.removeFutureQuote(codes);
        QuoteRequests.removeFutureQuoteUnderly(underlyCode);
        if (dayChart != null) dayChart.removeTcpRequest();
        if (chartPanel != null) chartPanel.removeTcpRequest();
    }

    private void selectDraviNix(int position, boolean isInitSelect) {
        removeFutureSubscriptions();
        selectedIndex = position;
        loadFutureCodes(position);
        adapter.setSelectedPosition(0);
        // The initial pick only loads codes; later picks subscribe right away through
        // sendRequestForCodes.
        if ( !isInitSelect ) sendRequestForCodes();
    }

    private void loadFutureCodes(int position) {
        futureCodes.clear();
        underlyCodes.clear();
        codes.clear();
        nightMap.clear();
        needsNightInit = true;

        String futureCode = null;
        // A negative or out-of-range position leaves every list empty, futureCode null and
        // quoteMap empty, and underlyCode keeps its previous value.
        if (futureCodeList != null && position >= 0 && futureCodeList.size() > position) {
            futureCode = futureCodeList.get(position);
            StockViewHelper.setGAscreen("Futures_Quote_F" + futureCode);
            String ahftCode = MarketDataCache.getAHFTCode(futureCode);
            if (!TextUtils.isEmpty(ahftCode)) {
                // The AHFT contracts go into futureCodes and the family contracts into
                // underlyCodes.
                FutureUtils.getFutureCodes(futureCodes, ahftCode);
            }
            FutureUtils.getFutureCodes(underlyCodes, futureCode);
            codes.addAll(underlyCodes);
            codes.addAll(futureCodes);
            if (codes != null && codes.size() > 0) {
                // The first code comes from underlyCodes whenever that list is non-empty.
                underlyCode = FutureUtils.getFutureUnderlyWMth(codes.get(0));
            }
        }

        quoteMap.clear();
        for (String code : codes) {
            FutureDataStruct dataStruct = new FutureDataStruct(!FutureUtils.isNightCode(code), code);
            dataStruct.setUnderlyCode(underlyCode);
            dataStruct.setShortCode(futureCode);
            quoteMap.put(code, dataStruct);
        }
    }
    private void setupSpinner() {
        if ( futureNames == null ) return;

        futureSpinner = rootView.findViewById(R.id.future_spinner);
        futureSpinner.setPopupWidth(rootView.getResources().getDisplayMetrics().widthPixels);
        futureSpinner.setIconVisibility(false);
        futureSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(futureNames));
        futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                selectDraviNix(position, false);
                listView.setSelection(0);
            }
        });

        futureSpinner.setSelection(selectedIndex);
        selectDraviNix(selectedIndex, true);
        restoreSpinnerSelection();
    }

    private void restoreSpinnerSelection() {
        if ( futureSpinner != null && CommonUtils.defaultIndex != -1 ) {
            futureSpinner.setSelection(CommonUtils.defaultIndex);
            selectDraviNix(CommonUtils.defaultIndex, false);
            listView.setSelection(0);
            CommonUtils.defaultIndex = -1;
        }
    }

    @Override
    public void forceRefresh() {
        // Drops all subscriptions, then subscribes again in order: market state, future quotes,
        // underlying quote.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
        sendRequestForFuture();
        sendRequestForUnderly();
    }

    @Override
    public boolean isAllStreaming() {
        // Every row is reported as streaming.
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
        futureCodeList.clear();
        if ( futureSpinner != null ) futureSpinner.setOnItemClickListener(null);
        codes.clear();
        // Unlike the other quote fragment, chartViewList here is a collection and is emptied.
        chartViewList.clear();
        listView.setOnItemClickListener(null);
        futureCodes.clear();
        underlyCodes.clear();
        codes.clear();
        quoteMap.clear();
        adapter.notifyDataSetChanged();
        if (dayChart != null) dayChart.clear();
        if (chartPanel != null) chartPanel.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreSpinnerSelection();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Removes the market-state subscription made in sendRequest, then the future and
        // underlying ones.
        QuoteRequests.removeMarketState("HSI");
        removeFutureSubscriptions();
    }

    @Override
    public void sendRequest(boolean forced) {
        super.sendRequest(forced);
        // firstLoad is set back to true on every request, forced or not.
        firstLoad = true;
        QuoteRequests.requestMarketState("HSI");
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        QuoteRequests.requestFutureQuote(codes);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        QuoteRequests.requestFutureQuoteUnderly(underlyCode);
    }

    @Override
    public boolean setUnderlyData(QuoteStruct dataStruct) {
        // Returns true when the matching underlying quote updated any row, or when it carries
        // field "36" or "40". Those two fields only trigger a refresh; their values are not read
        // here.
        boolean hasUpdated = false;
        if (dataStruct.getCode().equals(underlyCode)) {
            Map<String, Object> dataMap = dataStruct.getFieldValueMap();
            if (dataMap.containsKey("34")) {
                indexNominal = (Double) dataMap.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureDataStruct childStruct = quoteMap.get(codes.get(i));
                        if (childStruct != null) {
                            childStruct.setIndexNominal(indexNominal);
                            hasUpdated = true;
                        }
                    }
                }
            }
            if (dataMap.containsKey("49")) {
                indexClose = (Double) dataMap.get("49");
                for (int i = 0; i < codes.size(); i++) {
                    FutureDataStruct childStruct = quoteMap.get(codes.get(i));
                    if (childStruct != null) {
                        childStruct.setIndexClose(indexClose);
                        hasUpdated = true;
                    }
                }
            }
            if (dataMap.containsKey("36") ||
                    dataMap.containsKey("40")) {
                hasUpdated = true;
            }
        }
        // isNeedRefresh is only raised, never cleared, here.
        if (hasUpdated) isNeedRefresh = true;
        return hasUpdated;
    }

    @Override
    public void structList() {
        super.structList();
        futureNames = FutureUtils.initFutureCodesAndNames(futureCodeList);
        // setupSpinner is posted whatever the list size. It returns early without names, and
        // loadFutureCodes accepts an out-of-range selectedIndex.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupSpinner();
            }
        });
    }
}
