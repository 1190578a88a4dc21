/*
 * Passes underlying quotes to a FutureChartFragment. Each quote the fragment accepts through
 * setUnderlyData and that matches the underlying of the future in tCodeChart can recompute either
 * chart and post a redraw. After the batch, a pending refresh becomes a single message 2.
 */
package futures.chart;

import app.future.FutureDataStruct;

import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

class UnderlyQuoteListener implements RefreshContentLibFragment.RefreshCallback {

    private final FutureChartFragment fragment;

    UnderlyQuoteListener(FutureChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleQuoteData(QuoteQueue que) {
        // A null queue returns before the pendingRefresh check, so the flag stays set.
        if (que == null) return;
        for (QuoteStruct struct : que.getQueue()) {
            String code = struct.getCode();
            if (!fragment.setUnderlyData(struct)) {
                continue;
            }
            FutureDataStruct quote = fragment.tCodeChart.currentQuote;
            // Matching uses the future chart's current quote; with no quote the code is compared
            // with null, which never matches, so nothing is redrawn.
            if (code.equals((quote == null ? null : quote.getUnderlyCode()))
              && (struct.getFieldValueMap().containsKey("49") || struct.getFieldValueMap().containsKey("34"))) {
                // The underlying chart is recomputed only while a row is selected, and only in
                // night status or while it has no nominalValue yet.
                if (fragment.nonTCodeChart != null &&
                  fragment.adapter.getSelectedPosition() >= 0
                  && (FutureState.currentStatus == FutureState.nightStatus
                  || TextUtils.isEmpty(fragment.nonTCodeChart.nominalValue))) {
                    if (fragment.nonTCodeChart.changeUnderlyCloseOrNominal()) {
                        fragment.mHandler.post(() ->
                          fragment.nonTCodeChart.reDrawChart()
                        );
                    }
                }
                if (struct.getFieldValueMap().containsKey("49")) {
                    if (fragment.tCodeChart.changeUnderlyCloseOrNominal()) {
                        fragment.mHandler.post(() ->
                          fragment.tCodeChart.reDrawChart()
                        );
                    }
                }
            }
        }
        if (fragment.pendingRefresh) {
            fragment.pendingRefresh = false;
            fragment.mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void handleTime(String[] s) {
    }

    @Override
    public void errorResponse() {
    }
}
