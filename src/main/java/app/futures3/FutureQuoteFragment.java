/*
 * Shows quotes for one future family at a time, chosen through a spinner. The selected row is
 * requested real-time and the other rows delayed. structList builds the family codes and names,
 * loads the rows for the stored index, then posts setupSpinner so the spinner is wired later.
 * Picking a family refills the inherited code lists and quoteMap and, after the first pick,
 * requests data again. Quote responses go to handleDataStruct, refresh times go into timeRemarkMap
 * for the adapter, and the underlying quote pushes index values into every row.
 */
package app.futures3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.futures.cache.MarketDataCache;
import app.future.FutureDataStruct;
import app.future.FutureUtils;
import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FutureQuoteFragment
        extends app.future.FutureQuoteFragment {
    /**
     * This is static, so the last chosen family outlives a recreated fragment and is shared by
     * every instance of this class.
     */
    private static int selectedIndex = 0;
    private String[] futureNames;
    public CustomSpinner futureSpinner;
    private List<String> futureCodeList = new ArrayList<>();
    public String underlyCode;
    /**
     * Index 0 prefixes real-time refresh times and index 1 delayed ones. Both strings are read
     * once, when the fragment object is constructed.
     */
    private final String[] quoteTypeLabels = {
            CommonUtils.getString(R.string.com_talrotia_future_rt),
            CommonUtils.getString(R.string.com_talrotia_future_dl)
    };
    /**
     * Keyed by list row position. Each value is a type label followed by that row's latest refresh
     * time.
     */
    private final SparseArray<String> timeRemarkMap = new SparseArray<>();

    /**
     * indexNominal and indexClose hold the latest values from the underlying quote, copied into
     * each row by setUnderlyData.
     */
    public Double indexNominal;
    public Double indexClose;

    private void setupSpinner() {
        // futureNames is only set by structList and is nulled in onDestroyView, so without it
        // there is nothing to build.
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

        // The initial pick passes true, so this pass only loads codes and does not call
        // performRequest. A pending defaultIndex then overrides it.
        futureSpinner.setSelection(selectedIndex);
        selectDraviNix(selectedIndex, true);
        restoreSpinnerSelection();
    }

    private void restoreSpinnerSelection() {
        // -1 means no pending choice. The value is reset after use so it applies once. Example:
        // defaultIndex 2 moves the spinner to item 2, loads and requests family 2, and then sets
        // defaultIndex back to -1.
        if ( futureSpinner != null && CommonUtils.defaultIndex != -1 ) {
            futureSpinner.setSelection(CommonUtils.defaultIndex);
            selectDraviNix(CommonUtils.defaultIndex, false);
            listView.setSelection(0);
            CommonUtils.defaultIndex = -1;
        }
    }

    /**
     * index must be below futureCodeList.size(). The adapter selection goes back to row 0 because
     * the rows now belong to a different family.
     */
    private void selectDraviNix(int index, boolean isInitSelect) {
        selectedIndex = index;
        String futureCode = futureCodeList.get(index);
        StockViewHelper.setGAscreen("Futures_Quote_F" + futureCode);
        loadFutureCodes(futureCode);
        adapter.setSelectedPosition(0);
        if ( !isInitSelect ) {
            performRequest(false);
        }
    }

    private void loadFutureCodes(String futureCode) {
        // These inherited collections are also read by the request and response code, so they are
        // emptied before the new family is loaded. needsNightInit makes night rows get set up
        // again.
        underlyCodes.clear();
        futureCodes.clear();
        codes.clear();
        nightMap.clear();
        needsNightInit = true;

        // When the family has an AHFT code, its contracts fill underlyCodes; otherwise
        // underlyCodes stays empty.
        String ahftCode = MarketDataCache.getAHFTCode(futureCode);
        if (!TextUtils.isEmpty(ahftCode)) {
            FutureUtils.getFutureCodes(underlyCodes, ahftCode);
        }
        FutureUtils.getFutureCodes(futureCodes, futureCode);
        // codes lists the family contracts first, then the AHFT contracts. Rows at the same index
        // in futureCodes and underlyCodes are treated as a pair by the request methods.
        codes.addAll(futureCodes);
        codes.addAll(underlyCodes);

        if (codes != null && codes.size() > 0) {
            // The underlying code is derived from the first code, which comes from futureCodes
            // whenever that list is non-empty.
            underlyCode = FutureUtils.getFutureUnderlyWMth(codes.get(0));
        }

        // One FutureDataStruct per code, marked as a day row unless isNightCode says otherwise.
        // Every row shares underlyCode and the family code.
        quoteMap.clear();
        for (String code : codes) {
            FutureDataStruct dataStruct = new FutureDataStruct(
                    !FutureUtils.isNightCode(code), code);
            dataStruct.setUnderlyCode(underlyCode);
            dataStruct.setShortCode(futureCode);
            quoteMap.put(code, dataStruct);
        }
    }

    @Override
    public void initViews(Context context) {
        title = CommonUtils.getString(R.string.com_talrotia_future_remark_show_rt_quote);
        super.initViews(context);
        TextView footerView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.com_talrotia_future_footer_view, null);
        CommonUtils.setTextSize(footerView, 13.f);
        listView.addFooterView(footerView);
        adapter.setNeedChangeBg(true);
        adapter.setTimeRemarkMap(timeRemarkMap);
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
        // Clears the lists and detaches listeners while the view is gone. Nulling futureNames
        // stops setupSpinner until structList runs again.
        futureCodeList.clear();
        futureNames = null;
        if ( futureSpinner != null ) futureSpinner.setOnItemClickListener(null);
        codes.clear();
        chartViews.clear();
        listView.setOnItemClickListener(null);
        underlyCodes.clear();
        futureCodes.clear();
        codes.clear();
        quoteMap.clear();
        adapter.notifyDataSetChanged();
        dayChart.clear();
        chartPanel.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies any pending CommonUtils.defaultIndex each time the fragment resumes.
        restoreSpinnerSelection();
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        // These inherited fields are reused as comma-separated code strings: emptyText for the
        // real-time request and chartViewList for the delayed one.
        emptyText = "";
        chartViewList = "";

        // Example: with selectedPosition 1, futureCodes [F0,F1,F2], underlyCodes [U0,U1] and codes
        // [F0,F1,F2,U0,U1], emptyText becomes "U1,F1" and chartViewList becomes "F0,F2,U0,". A
        // position past a list leaves that code empty.
        int selectedPosition = adapter.getSelectedPosition();
        String futureCode = "";
        // This local holds the paired AHFT row code and shadows the field of the same name.
        String underlyCode = "";
        
        if (futureCodes.size() > selectedPosition) {
            futureCode = futureCodes.get(selectedPosition);
        }
        if (underlyCodes.size() > selectedPosition) {
            underlyCode = underlyCodes.get(selectedPosition);
        }
        if (!TextUtils.isEmpty(futureCode)) {
            emptyText = futureCode;
        }
        if (!TextUtils.isEmpty(underlyCode)) {
            emptyText = underlyCode + "," + emptyText;
        }

        // The selected row is requested real-time, the other rows delayed.
        for (String code : codes) {
            if (!code.equals(futureCode) && !code.equals(underlyCode) && !TextUtils.isEmpty(code)) {
                chartViewList = chartViewList + code + ",";
            }
        }
        
        adapter.setList(futureCodes, underlyCodes);

        DataRequests.requestFutureQuoteRT(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() { }

            @Override
            public void handleQuoteData(QuoteQueue quote) {
                handleDataStruct(quote);
            }

            @Override
            public void handleTime(String[] refreshTime) {
                setLoadingVisibility(false);
                // pairCodes[0] keeps the real-time refresh time, and only the selected row gets
                // the real-time label.
                pairCodes[0] = QuoteUtils.getAllRefreshTime(refreshTime, "HK");
                timeRemarkMap.put(selectedPosition, quoteTypeLabels[0] + pairCodes[0]);
                adapter.notifyDataSetChanged();
            }
        }, emptyText);

        DataRequests.requestFutureQuoteDL(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() { }

            @Override
            public void handleQuoteData(QuoteQueue quote) {
                handleDataStruct(quote);
            }

            @Override
            public void handleTime(String[] refreshTime) {
                setLoadingVisibility(false);
                pairCodes[1] = QuoteUtils.getAllRefreshTime(refreshTime, "HK");
                // Every position below futureCodes.size() except the selected one gets the delayed
                // label and time.
                for (int i = 0, size = futureCodes.size(); i < size; i++) {
                    if (i != selectedPosition) {
                        timeRemarkMap.put(i, quoteTypeLabels[1] + pairCodes[1]);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, chartViewList);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        // Uses the underlyCode field set in loadFutureCodes.
        DataRequests.requestFutureUnderly(quoteListener, underlyCode);
    }

    @Override
    protected void sendRequestOnItemClick(final int position, final FutureDataStruct dataStruct,
                                          final FutureDataStruct secondDS) {
        // After the parent's handling, the adapter's selected row is requested delayed and the
        // clicked row real-time, and each row's position is labelled to match.
        super.sendRequestOnItemClick(position, dataStruct, secondDS);
        int selectedPosition = adapter.getSelectedPosition();
        // A selected position outside futureCodes sends no delayed request.
        if (selectedPosition < futureCodes.size()) {
            String selectedCode = futureCodes.get(selectedPosition);
            String chartCode = selectedCode;
            if (underlyCodes.size() > selectedPosition) {
                // Pairs the selected contract with the AHFT contract at the same index, for
                // example "F1,U1".
                chartCode += "," + underlyCodes.get(selectedPosition);
            }
            DataRequests.requestFutureQuoteDL(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void errorResponse() { }

                @Override
                public void handleQuoteData(QuoteQueue quote) {
                    handleDataStruct(quote);
                }

                @Override
                public void handleTime(String[] refreshTime) {
                    timeRemarkMap.put(selectedPosition,
                            quoteTypeLabels[1] + QuoteUtils.getAllRefreshTime(refreshTime, "HK"));
                    adapter.notifyDataSetChanged();
                }
            }, chartCode);
        }

        if (dataStruct != null) {
            // The clicked row's code, with the second struct's code appended when one is given.
            String chartCode = dataStruct.getCode();
            if (secondDS != null) {
                chartCode += "," + secondDS.getCode();
            }

            DataRequests.requestFutureQuoteRT(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void errorResponse() { }

                @Override
                public void handleQuoteData(QuoteQueue quote) {
                    handleDataStruct(quote);
                }

                @Override
                public void handleTime(String[] refreshTime) {
                    timeRemarkMap.put(position,
                            quoteTypeLabels[0] + QuoteUtils.getAllRefreshTime(refreshTime, "HK"));
                    adapter.notifyDataSetChanged();
                }
            }, chartCode);
        }
    }

    @Override
    public boolean setUnderlyData(QuoteStruct dataStruct) {
        // Only a quote whose code equals underlyCode is handled. The method then returns true even
        // if neither field is present, and sets pendingRefresh when any row took a value.
        boolean breakFlag = false;
        if (dataStruct.getCode().equals(underlyCode)) {
            Map<String, Object> dataMap = dataStruct.getFieldValueMap();
            if (dataMap.containsKey("34")) {
                // Field "34" becomes indexNominal and is copied into every row that has a struct
                // in quoteMap.
                indexNominal = (Double) dataMap.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureDataStruct childStruct = quoteMap.get(codes.get(i));
                        if (childStruct != null) {
                            childStruct.setIndexNominal(indexNominal);
                            pendingRefresh = true;
                        }
                    }
                }
            }
            if (dataMap.containsKey("49")) {
                try {
                    // If the value is not a Double, the exception is logged and the previous
                    // indexClose is not pushed to the rows.
                    indexClose = (Double) dataMap.get("49");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return true;
                }
                for (int i = 0; i < codes.size(); i++) {
                    FutureDataStruct childStruct = quoteMap.get(codes.get(i));
                    if (childStruct != null) {
                        childStruct.setIndexClose(indexClose);
                        pendingRefresh = true;
                    }
                }
            }
            // true marks that this quote was the underlying one.
            breakFlag = true;
        }
        return breakFlag;
    }

    @Override
    public void structList() {
        super.structList();
        // Fills futureCodeList with the family codes and returns the matching display names.
        futureNames = FutureUtils.initFutureCodesAndNames(futureCodeList);
        // Rows are loaded only when the stored selectedIndex is still inside the new list.
        // setupSpinner is posted to mHandler so it runs after structList returns.
        if (futureCodeList != null && futureCodeList.size() > selectedIndex) {
            String futureCode = futureCodeList.get(selectedIndex);
            loadFutureCodes(futureCode);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupSpinner();
                }
            });
        }
    }
}
