/*
 * Shows the buy/sell split of turnover for one fixed symbol as two pies, today's live split and a
 * five-day average, plus a bar chart of daily net flow with the newest day first. Today's figures
 * arrive as quote fields "455" and "456", streamed in SS mode or fetched by a pull request
 * otherwise; handleQuoteStruct stores them and handleUI draws them. History is fetched separately,
 * parsed by TransDataParser and passed to updateHistory, which rebuilds the bar lists and the
 * average pie. Both paths share netFlow, firstRecord, values and labels.
 */
package app.galritix;

import dralanix.NetFlowChart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.dividend.TransDataParser;
import app.futures.data.AuctionPercent;
import app.quote.DailyStatistics;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.chart2.ChartDataUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransPieFragment extends BaseQuoteFragment {

    /**
     * Only quote structs with this code are accepted by handleQuoteStruct, and every request is
     * sent for it.
     */
    public String symbol = "HSIS.AOI";
    public View rootView;
    public PieHolder todayPie;
    public PieHolder avgPie;
    public TalroTiaSingleRemarkView remarkView;

    /**
     * Last "455" value, holding the total ask and bid amounts; handleUI subtracts the reference
     * amounts from it to get the private slices, and takes net flow from it.
     */
    public AuctionPercent currentQuote;
    /**
     * Last "456" value; its ask and bid become the block-sell and block-buy slices of today's pie.
     */
    public AuctionPercent referenceQuote;

    public View barChartView;
    public NetFlowChart barChartDrawable;

    /**
     * Newest history record with non-zero turnover; together with netFlow it gives the figure in
     * updateVspreText.
     */
    public DailyStatistics firstRecord;
    // 1e300 marks that no net flow is known yet
    public double netFlow = 1e300;
    /**
     * Bar values with the newest day first, as plain decimal strings or null for a day with no
     * turnover; kept the same length as labels.
     */
    public List<String> values = new ArrayList<String>();
    public List<String> labels = new ArrayList<String>();
    /**
     * Month-day format used for the bar labels and for matching history dates against todayLabel.
     */
    public SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    /**
     * Stays empty until requestHistoryTrans resolves today's date.
     */
    public String todayLabel = "";

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_quote_trans_pie_layout,
                container, false);
        code108 = new String[]{"17", "65", "75"};
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        super.initPullToRefresh(rootView);

        // todayPie must be assigned before bindPieViews runs, since bindPieViews tells the two
        // pies apart by comparing against it.
        todayPie = new PieHolder();
        bindPieViews(todayPie, rootView.findViewById(R.id.pie1));

        avgPie = new PieHolder();
        bindPieViews(avgPie, rootView.findViewById(R.id.pie2));

        int markSize = 13;
        View inMark = rootView.findViewById(R.id.in_mark);
        CommonUtils.reSizeView(inMark, markSize, markSize);
        // The two legend squares take the up colour and the down colour.
        inMark.setBackgroundColor(
                QuoteUtils.getColorByUpDown(1));
        View outMark = rootView.findViewById(R.id.out_mark);
        CommonUtils.reSizeView(outMark, markSize, markSize);
        outMark.setBackgroundColor(
                QuoteUtils.getColorByUpDown(-1));

        barChartView = rootView.findViewById(R.id.barChart);
        CommonUtils.reSizeView(barChartView, 0, 180);
        barChartDrawable = new NetFlowChart(barChartView);
        barChartDrawable.setNeedRemark(false);
        CommonUtils.setBackgroundDrawable(barChartView,
                barChartDrawable);

        // SS mode shows the SS state; otherwise the real-time state is shown.
        remarkView = rootView.findViewById(R.id.remark_view);
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ?
                TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    public final void bindPieViews(PieHolder pie, View main) {
        pie.setPieChart(main.findViewById(
                R.id.pieChart));
        pie.setNetFlowView(main.findViewById(
                R.id.net_flow));
        pie.setVspreView(main.findViewById(
                R.id.vspre));
        pie.setBlockBuyView(
                main.findViewById(R.id.block_buy));
        pie.setPrivateBuyView(
                main.findViewById(R.id.private_buy));
        pie.setBlockSellView(
                main.findViewById(R.id.block_sell));
        pie.setPrivateSellView(
                main.findViewById(R.id.private_sell));

        // The today pie gets only a centre label; any other holder gets the two-line average label
        // and an empty vspre text.
        if (pie == todayPie) {
            pie.getPieChart().setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_todays));
        } else {
            pie.getVspreView().setText("");
            pie.getPieChart().setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_avg));
            pie.getPieChart().setCenterTextSize(14);
            pie.getPieChart().setCenterText2(CommonUtils.getString(R.string.com_talrotia_quote_trans_5day));
            pie.getPieChart().setCenterTextSize2(14);
        }

        TransTextView[] buySellTextViews = new TransTextView[]{
                (TransTextView) main.findViewById(R.id.blk_s_txt),
                (TransTextView) main.findViewById(R.id.pri_s_txt),
                (TransTextView) main.findViewById(R.id.pri_b_txt),
                (TransTextView) main.findViewById(R.id.blk_b_txt)};
        // Swatch i takes pie colour i in the order block sell, private sell, private buy, block
        // buy, matching the slice order; the colour array needs at least four entries.
        int[] pieChartColors = QuoteUtils.getPieChartColors();
        for (int i = 0; i < buySellTextViews.length; i++) {
            buySellTextViews[i]
                    .setBackgroundColor(pieChartColors[i]);
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct,
                                  HashMap<String, Object> updateUIMap) {
        String symbol = quoteStruct.getCode();
        // Structs for other codes are ignored, so they never change the stored quotes or the
        // refresh flag.
        if (!this.symbol.equals(symbol)) return;
        Map<String, Object> dataMap = quoteStruct.getFieldValueMap();
        if (dataMap.containsKey("455")) {
            currentQuote = (AuctionPercent) dataMap.get("455");
            updateUIMap.put("455", currentQuote);
        }
        if (dataMap.containsKey("456")) {
            referenceQuote = (AuctionPercent) dataMap.get("456");
            updateUIMap.put("456", referenceQuote);
        }
        // The map may already hold fields from earlier structs of the same batch, so the flag
        // stays true once any field was stored.
        isNeedRefresh = updateUIMap.size() > 0;
    }

    @Override
    public void handleUI(HashMap<String, Object> updateUIMap) {
        // Nothing is drawn until a "455" value is known; a "456" that arrives first is kept and
        // drawn with the next "455".
        if (currentQuote == null) return;
        if (updateUIMap.containsKey("456")) {
            if (referenceQuote != null) {
                // Slices follow getBuySellTextViews order: block sell = reference ask, private
                // sell = current ask minus reference ask, private buy = current bid minus
                // reference bid, block buy = reference bid.
                QuoteUtils.updateBuySellPieChart(todayPie.getPieChart(),
                        new double[]{
                                referenceQuote.getAsk(),
                                currentQuote.getAsk()
                                        - referenceQuote.getAsk(),
                                currentQuote.getBid()
                                        - referenceQuote.getBid(),
                                referenceQuote.getBid()},
                        todayPie.getBuySellTextViews());
            } else {
                // A null "456" value clears today's pie, which also resets netFlow and
                // firstRecord.
                clearPie(todayPie);
            }
        }
        if (updateUIMap.containsKey("455")) {
            if (referenceQuote != null) {
                QuoteUtils.updateBuySellPieChart(todayPie.getPieChart(),
                        new double[]{
                                referenceQuote.getAsk(),
                                currentQuote.getAsk()
                                        - referenceQuote.getAsk(),
                                currentQuote.getBid()
                                        - referenceQuote.getBid(),
                                referenceQuote.getBid()},
                        todayPie.getBuySellTextViews());
            }
            // Net flow is total bid minus total ask; for example, bid 1200 and ask 800 give 400,
            // shown in the up colour.
            netFlow = currentQuote.getBid() - currentQuote.getAsk();
            todayPie.getNetFlowView().setText(
                    StringUtil.format2KBMIncludeLan(Double.valueOf(netFlow), 2, true));
            todayPie.getNetFlowView().setTextColor(
                    QuoteUtils.getColorByUpDown(netFlow));
            updateVspreText();

            // Index 0 is treated as today's bar: the live value replaces it and its label stays.
            // On an empty list, today's label is added so that both lists keep equal length.
            if (values.size() > 0) {
                values.remove(0);
            } else {
                labels.add(todayLabel);
            }
            values.add(0, formatPlain(netFlow));
            barChartDrawable.setData(values, labels);
            barChartView.invalidate();
        }
    }

    public final void requestTodayTrans(final String symbol) {
        DataRequests.requestMarketTransPieToday(
                new RefreshContentLibFragment.RefreshCallback() {
                    @Override
                    public void errorResponse() {
                    }

                    @Override
                    public void handleQuoteData(QuoteQueue quoteQueue) {
                        if (quoteQueue.size() > 0) {
                            // One map collects the fields of every struct in the batch, so
                            // handleUI runs once per response.
                            final HashMap<String, Object> updateUIMap = new HashMap<String, Object>();
                            for (QuoteStruct quoteStruct : quoteQueue
                                    .getQueue()) {
                                handleQuoteStruct(quoteStruct, updateUIMap);
                            }
                            if (updateUIMap.size() > 0) {
                                // Views are touched only inside the posted runnable, on the
                                // handler's thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleUI(updateUIMap);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void handleTime(String[] time) {
                        if (remarkView != null) {
                            // Refresh time for the remark bar, formatted for the HK market.
                            remarkView.setTime(QuoteUtils.getAllRefreshTime(time, "HK"));
                        }
                    }
                }, this.symbol);
    }

    public final void requestHistoryTrans(final String symbol) {
        try {
            // Turns today's year-month-day string into the "MM-dd" label; on an empty or
            // unparsable string, todayLabel keeps its previous value.
            DateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String today = ChartDataUtils.getToday(this.symbol);
            if (!TextUtils.isEmpty(today)) {
                todayLabel = this.dateFormat.format(dateFormat.parse(today));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DataRequests.requestMarketTransPieHistory(
                new Response.Listener<List<String>>() {

                    @Override
                    public void onResponse(List<String> result) {
                        // The loading indicator and pull-to-refresh are ended before the data is
                        // parsed.
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            completeRefresh();
                        }
                        List<DailyStatistics> dss = TransDataParser
                                .format(result);
                        updateHistory(dss);
                    }

                }, this.symbol);
    }

    /**
     * Reads history newest first, with element 0 giving the latest date, and rebuilds the bar
     * lists and the average pie from scratch on every response.
     */
    public final void updateHistory(List<DailyStatistics> history) {
        firstRecord = null;
        values.clear();
        labels.clear();
        int dayCount = 0;
        int count = 0;
        String date = "";

        String lastHistoryDate = (history.size() > 0
                ? dateFormat.format(new Date(history.get(0).getTime())) : "");
        // Today's slot is prepended only when the newest history day is not today and there is
        // history or a live value to show; its value stays null while netFlow is unknown.
        if (!todayLabel.equals(lastHistoryDate)
                && (history.size() > 0 || netFlow != 1e300)) {
            values.add(netFlow == 1e300 ? null : formatPlain(netFlow));
            labels.add(todayLabel);
            count++;
        }

        double sellSum = 0;
        double buySum = 0;
        double blockSellSum = 0;
        double blockBuySum = 0;
        double totalSum = 0;
        double flowSum = 0;
        for (DailyStatistics ds : history) {
            // Only the first record of each date counts; further records with the same "MM-dd" are
            // skipped.
            if (!date.equals(dateFormat.format(
                    new Date(ds.getTime())))) {
                date = dateFormat.format(new Date(ds.getTime()));
                // The bar chart holds at most five entries, today's slot included; once it is
                // full, later days still feed the average below.
                if (count < 5) {
                    // Days with zero turnover get a null bar and are left out of the average.
                    values.add(ds.getTurnOver() != 0.0
                            ? formatPlain(ds.getCashFlow()) : null);
                    labels.add(date);
                    count++;
                } else {
                    if (dayCount == 5) break;
                }

                if (ds.getTurnOver() != 0.0) {
                    // The first trading day met is the newest one, and it is the base for the
                    // vspre figure.
                    if (firstRecord == null) {
                        firstRecord = ds;
                        updateVspreText();
                    }
                    buySum += ds.getAmBuy() + ds.getPmBuy();
                    sellSum += ds.getAmSell() + ds.getPmSell();
                    blockBuySum += ds.getBlockAmBuy()
                            + ds.getBlockPmBuy();
                    blockSellSum += ds.getBlockAmSell()
                            + ds.getBlockPmSell();
                    totalSum += ds.getTurnOver();
                    flowSum += ds.getCashFlow();
                    dayCount++;
                    // Example: with today's slot plus six trading days, the bars show today and
                    // four days, while the fifth history day still adds to the sums. At dayCount
                    // 5, each sum is divided by five and the average pie is drawn.
                    if (dayCount == 5) {
                        buySum /= dayCount;
                        sellSum /= dayCount;
                        blockBuySum /= dayCount;
                        blockSellSum /= dayCount;
                        flowSum /= dayCount;
                        // Same slice order as today's pie: block sell, sell minus block sell, buy
                        // minus block buy, block buy.
                        QuoteUtils.updateBuySellPieChart(
                                avgPie.getPieChart(),
                                new double[]{blockSellSum,
                                        sellSum - blockSellSum,
                                        buySum - blockBuySum,
                                        blockBuySum},
                                avgPie.getBuySellTextViews());
                        avgPie.getNetFlowView().setText(
                                StringUtil
                                        .format2KBMIncludeLan(Double.valueOf(flowSum), 2, true));
                        avgPie.getNetFlowView().setTextColor(
                                QuoteUtils.getColorByUpDown(flowSum));
                        break;
                    }
                }
            }
        }
        // Fewer than five trading days in the response leaves the average pie empty.
        if (dayCount < 5) {
            clearPie(avgPie);
        }

        barChartDrawable.setData(values, labels);
        barChartView.invalidate();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Any SS pie request is removed before the requests are sent again.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void sendRequest(boolean streamingOnly) {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            // In SS mode the pie request is sent only when streamingOnly is false; the history
            // request below is sent in every case.
            if (!streamingOnly) {
                QuoteRequests.requestMarketTransPie(symbol);
            }
        } else {
            // Outside SS mode, today's figures come from a pull request instead.
            requestTodayTrans(symbol);
        }
        requestHistoryTrans(symbol);
    }

    @Override
    public void removeRequest() {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            QuoteRequests.removeMarketTransPie(symbol);
        }
    }

    public final void clearPie(PieHolder pieHolder) {
        pieHolder.getPieChart().clear();
        pieHolder.getNetFlowView().setText("");
        pieHolder.getBlockSellView().setText("");
        pieHolder.getPrivateSellView().setText("");
        pieHolder.getPrivateBuyView().setText("");
        pieHolder.getBlockBuyView().setText("");
        pieHolder.getNetFlowView()
                .setTextColor(QuoteUtils.getColorByUpDown(0));

        // Clearing today's pie also drops firstRecord and the known net flow, so the vspre text
        // falls back to "--".
        if (pieHolder == todayPie) {
            firstRecord = null;
            netFlow = 1e300;
            updateVspreText();
        } else if (pieHolder == avgPie) {
            pieHolder.getVspreView().setText("");
        }
    }

    public final void updateVspreText() {
        String vspreValue = "--";
        // Needs both the live net flow and a trading day from history; for example, netFlow 400
        // and a first-record cash flow of 250 give 150.
        if (firstRecord != null && netFlow != 1e300) {
            vspreValue = StringUtil.format2KBMIncludeLan(
                    netFlow - firstRecord.getCashFlow(), 2, true);
        }
        todayPie.getVspreView().setText("(" + CommonUtils.getString(R.string.com_talrotia_quote_trans_vspre)
                + "：" + vspreValue + ")");
    }

    public final String formatPlain(Object value) {
        // Going through toString and BigDecimal avoids exponent notation: a double 1.5E7 becomes
        // "15000000".
        return new BigDecimal(value.toString()).toPlainString();
    }

    /**
     * Holds the views of one pie block; bindPieViews fills it from the layout.
     */
    public class PieHolder {

        public PieChartView pieChart;

        public TransTextView netFlowView;
        public TransTextView vspreView;

        public TransTextView blockBuyView;
        public TransTextView privateBuyView;
        public TransTextView blockSellView;
        public TransTextView privateSellView;

        public PieChartView getPieChart() {
            return pieChart;
        }

        public void setPieChart(PieChartView pieChart) {
            this.pieChart = pieChart;
        }

        public TransTextView getNetFlowView() {
            return netFlowView;
        }

        public void setNetFlowView(TransTextView netFlowView) {
            this.netFlowView = netFlowView;
        }

        public TransTextView getVspreView() {
            return vspreView;
        }

        public void setVspreView(TransTextView vspreView) {
            this.vspreView = vspreView;
        }

        public TransTextView getBlockBuyView() {
            return blockBuyView;
        }

        public void setBlockBuyView(TransTextView blockBuyView) {
            this.blockBuyView = blockBuyView;
        }

        public TransTextView getPrivateBuyView() {
            return privateBuyView;
        }

        public void setPrivateBuyView(TransTextView privateBuyView) {
            this.privateBuyView = privateBuyView;
        }

        public TransTextView getBlockSellView() {
            return blockSellView;
        }

        public void setBlockSellView(TransTextView blockSellView) {
            this.blockSellView = blockSellView;
        }

        public TransTextView getPrivateSellView() {
            return privateSellView;
        }

        public void setPrivateSellView(TransTextView privateSellView) {
            this.privateSellView = privateSellView;
        }

        /**
         * Returns a new array in slice order: block sell, private sell, private buy, block buy.
         */
        public TransTextView[] getBuySellTextViews() {
            return new TransTextView[]{blockSellView, privateSellView,
                    privateBuyView, blockBuyView};
        }
    }
}
