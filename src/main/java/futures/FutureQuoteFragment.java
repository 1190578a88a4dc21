/*
 * Shows a quote list for one futures family chosen from a spinner. Loading a family fills the
 * shared lists codes, futureCodes and underlyCodes, and builds quoteMap with one FutureDataStruct
 * per code. structList builds the spinner labels from futureNames, loads codes for the current
 * choice and posts setupFutureSpinner to mHandler. sendRequestForFuture asks for the selected
 * row's pair as real-time quotes and for every other code as delayed quotes. Each reply's refresh
 * time goes into timeRemarks, keyed by row, for the adapter. setUnderlyData copies the
 * underlying's nominal and close into every quote, and a pending spinner index in CommonUtils is
 * applied on resume.
 */
package futures;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import futures.chart.FutureChartFragment;
import app.future.FutureUtils;
import app.future.FutureDataStruct;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.futures.cache.MarketDataCache;

public class FutureQuoteFragment extends FutureChartFragment {

    /**
     * Static, so the chosen index into futureNames outlives view recreation and is shared by every
     * instance of this class.
     */
    public static int selectedDraviNix;

    public List<String> futureNames = new ArrayList<>();
    /**
     * Null until structList builds it; setupFutureSpinner does nothing while it is null, and
     * onDestroyView sets it back to null.
     */
    public String[] futureCodesAndNames;
    public CustomSpinner futureSpinner;
    /**
     * Taken from codes.get(0) in loadFutureCodes; setUnderlyData handles only structs with this
     * code. The local of the same name in sendRequestForFuture is a row code, not this field.
     */
    public String underlyCode;
    public Double underlyNominal;
    public Double underlyClose;

    /**
     * Index 0 prefixes real-time refresh times and index 1 prefixes delayed ones; the handleTime
     * callbacks rely on this order.
     */
    public final String[] quoteTypeLabels = new String[]{
            CommonUtils.getString(R.string.com_talrotia_future_rt),
            CommonUtils.getString(R.string.com_talrotia_future_dl)
    };

    /**
     * Maps list row position to its label plus refresh time; the adapter holds this same map, so
     * puts show after notifyDataSetChanged.
     */
    public final SparseArray<String> timeRemarks = new SparseArray<>();

    /**
     * Needs rootView inflated and futureNames filled by structList.
     */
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
                // A user pick passes false, so selectDraviNix fetches quotes for the new family,
                // and the list scrolls back to the top.
                selectDraviNix(position, false);
                listView.setSelection(0);
            }
        });

        futureSpinner.setSelection(selectedDraviNix);
        // structList has already loaded codes for this index, so useCodeCache true reloads them
        // without sending another request.
        selectDraviNix(selectedDraviNix, true);
        // Run last so that a pending switch overrides the restored index and triggers its own
        // request.
        updateSpinnerSelection();
    }

    /**
     * A pendingDraviNix of -1 means none. It is applied once and reset, so later resumes don't
     * switch again.
     */
    public final void updateSpinnerSelection() {
        // While the spinner is still null the pending index is kept, so setupFutureSpinner can
        // apply it later when it calls this method.
        if (futureSpinner != null) {
            if (CommonUtils.pendingDraviNix != -1) {
                futureSpinner.setSelection(CommonUtils.pendingDraviNix);

                selectDraviNix(CommonUtils.pendingDraviNix, false);
                listView.setSelection(0);
                CommonUtils.pendingDraviNix = -1;
            }
        }
    }

    @Override
    public void initViews(Context context) {
        title = CommonUtils.getString(R.string.com_talrotia_future_remark_show_rt_quote);
        super.initViews(context);

        View footerView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_footer_view, null);
        TextView footerTV = (TextView) footerView;
        CommonUtils.setTextSize(footerTV, 13);
        // The inflated footer is a bare TextView, added below the quote rows at 13 size.
        listView.addFooterView(footerTV);
        adapter.setNeedChangeBg(true);
        // The adapter reads timeRemarks directly, so later puts in the request callbacks need only
        // notifyDataSetChanged.
        adapter.setTimeRemarkMap(timeRemarks);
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
        // With the labels gone, setupFutureSpinner does nothing until structList runs again.
        futureCodesAndNames = null;
        if (futureSpinner != null) {
            // Listeners are dropped so clicks cannot reach this fragment after its view is gone.
            futureSpinner.setOnItemClickListener(null);
        }
        codes.clear();
        chartViews.clear();
        listView.setOnItemClickListener(null);
        underlyCodes.clear();
        futureCodes.clear();
        codes.clear();
        quoteMap.clear();
        adapter.notifyDataSetChanged();
        tCodeChart.clear();
        nonTCodeChart.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSpinnerSelection();
    }

    /**
     * Example: selected row 1, futureCodes [A,B], underlyCodes [X,Y], codes [A,B,X,Y] gives
     * emptyValue "Y,B" for the real-time request and emptyText "A,X," for the delayed one.
     */
    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        emptyValue = "";
        emptyText = "";
        final int selected = adapter.getSelectedPosition();
        // An index past either list yields an empty code, which is left out of both request
        // strings.
        String rtCode = futureCodes.size() > selected ? futureCodes.get(selected) : "";
        String underlyCode = underlyCodes.size() > selected ? underlyCodes.get(selected) : "";
        if (!TextUtils.isEmpty(rtCode)) {
            emptyValue = rtCode;
        }
        if (!TextUtils.isEmpty(underlyCode)) {
            emptyValue = underlyCode + "," + emptyValue;
        }
        for (String code : codes) {
            // Skips the two real-time codes and any empty code; every kept code gets a trailing
            // comma.
            if (!code.equals(rtCode) && !code.equals(underlyCode) && !TextUtils.isEmpty(code)) {
                emptyText = emptyText + code + ",";
            }
        }
        adapter.setList(futureCodes, underlyCodes);

        DataRequests.requestFutureQuoteRT(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue QC) {
                handleDataStruct(QC);
            }

            @Override
            public void handleTime(String[] time) {
                setLoadingVisibility(false);
                codeArray[0] = QuoteUtils.getAllRefreshTime(time, "HK");
                // selected was captured when the request was sent, so the remark goes to that row
                // even if the selection has changed since.
                timeRemarks.put(selected, quoteTypeLabels[0] + codeArray[0]);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void errorResponse() {

            }
        }, emptyValue);

        DataRequests.requestFutureQuoteDL(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue QC) {
                handleDataStruct(QC);
            }

            @Override
            public void handleTime(String[] time) {
                setLoadingVisibility(false);
                codeArray[1] = QuoteUtils.getAllRefreshTime(time, "HK");

                // Every row below futureCodes.size() except the real-time one gets the delayed
                // label.
                for (int i = 0, size = futureCodes.size(); i < size; i++) {
                    if (i != selected) {
                        timeRemarks.put(i, quoteTypeLabels[1] + codeArray[1]);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void errorResponse() {

            }
        }, emptyText);
    }

    @Override
    public void sendRequestForUnderly() {
        super.sendRequestForUnderly();
        DataRequests.requestFutureUnderly(underlyCallback, underlyCode);
    }

    /**
     * The row at the adapter's selected position is asked for again as delayed, together with its
     * paired underlying code. quote, plus night if present, is asked for as real-time, with its
     * remark written at row selected.
     */
    @Override
    public void sendRequestOnItemClick(int selected, FutureDataStruct quote, FutureDataStruct night) {
        super.sendRequestOnItemClick(selected, quote, night);
        final int i = selected;

        final int position = adapter.getSelectedPosition();
        // Guards against an adapter position beyond the loaded codes; in that case no delayed
        // request is sent.
        if (position < futureCodes.size()) {
            String rtCode = futureCodes.get(position);
            if (underlyCodes.size() > position) {
                rtCode += ("," + underlyCodes.get(position));
            }
            DataRequests.requestFutureQuoteDL(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void handleQuoteData(QuoteQueue QC) {
                    handleDataStruct(QC);
                }

                @Override
                public void handleTime(String[] time) {
                    timeRemarks.put(position, quoteTypeLabels[1] + QuoteUtils.getAllRefreshTime(time, "HK"));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void errorResponse() {

                }
            }, rtCode);
        }

        // With no quote, only the delayed request above is sent.
        if (quote != null) {
            String code = quote.getCode();
            if (night != null) {
                code += ("," + night.getCode());
            }
            DataRequests.requestFutureQuoteRT(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void handleQuoteData(QuoteQueue QC) {
                    handleDataStruct(QC);
                }

                @Override
                public void handleTime(String[] time) {
                    timeRemarks.put(i, quoteTypeLabels[0] + QuoteUtils.getAllRefreshTime(time, "HK"));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void errorResponse() {
                }
            }, code);
        }
    }

    @Override
    public boolean setUnderlyData(QuoteStruct u) {
        if (u.getCode().equals(underlyCode)) {
            Map<String, Object> map = u.getFieldValueMap();
            if (map.containsKey("34")) {
                underlyNominal = (Double) map.get("34");
                if (codes != null) {
                    for (int i = 0; i < codes.size(); i++) {
                        FutureDataStruct quote = quoteMap.get(codes.get(i));
                        if (quote != null) {
                            quote.setIndexNominal(underlyNominal);
                            // pendingRefresh is raised only if at least one quote in quoteMap was
                            // updated.
                            pendingRefresh = true;
                        }
                    }
                }
            }
            if (map.containsKey("49")) {
                try {
                    // A failed cast is caught, and underlyClose keeps its old value, which is
                    // not applied to the quotes.
                    underlyClose = (Double) map.get("49");
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                for (int i = 0; i < codes.size(); i++) {
                    FutureDataStruct quote = quoteMap.get(codes.get(i));
                    if (quote != null) {
                        quote.setIndexClose(underlyClose);
                        pendingRefresh = true;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void structList() {
        super.structList();
        futureCodesAndNames = FutureUtils.initFutureCodesAndNames(futureNames);

        if (futureNames != null && futureNames.size() > selectedDraviNix) {
            loadFutureCodes(futureNames.get(selectedDraviNix));

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupFutureSpinner();
                }
            });
        }
    }

    /**
     * position must index futureNames, or get throws. The first row becomes the selected one again
     * for the new family.
     */
    public final void selectDraviNix(int position, boolean useCodeCache) {
        selectedDraviNix = position;
        String futureName = futureNames.get(position);
        StockViewHelper.setGAscreen("Futures_Quote_F" + futureName);
        loadFutureCodes(futureName);

        adapter.setSelectedPosition(0);
        if (!useCodeCache) {
            performRequest(false);
        }
    }

    /**
     * Rebuilds every per-family collection from scratch. Example: a family F whose related family
     * U is found by MarketDataCache gives codes = F's codes followed by U's codes, and underlyCode
     * comes from the first F code.
     */
    public final void loadFutureCodes(String futureName) {
        underlyCodes.clear();
        futureCodes.clear();
        codes.clear();
        nightMap.clear();
        // nightMap is emptied and needInitNight is raised so the new family starts with no night
        // entries carried over.
        needInitNight = true;

        String underly = MarketDataCache.getAHFTCode(futureName);
        if (!TextUtils.isEmpty(underly)) {
            FutureUtils.getFutureCodes(underlyCodes, underly);
        }

        FutureUtils.getFutureCodes(futureCodes, futureName);

        codes.addAll(futureCodes);
        codes.addAll(underlyCodes);
        if (codes != null && codes.size() > 0) {
            underlyCode = FutureUtils.getFutureUnderlyWMth(codes.get(0));
        }

        quoteMap.clear();
        for (String mth : codes) {
            // Each struct is flagged by whether its code is not a night code, and shares
            // underlyCode and the family name.
            FutureDataStruct quote = new FutureDataStruct(!FutureUtils.isNightCode(mth), mth);
            quote.setUnderlyCode(underlyCode);
            quote.setShortCode(futureName);
            quoteMap.put(mth, quote);
        }
    }
}
