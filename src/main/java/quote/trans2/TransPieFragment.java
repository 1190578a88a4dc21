/*
 * Shows a market's buy/sell breakdown as two pie charts, one for today and one for a five-day
 * average, plus a bar chart of daily net flow. Today's figures arrive either by streaming
 * subscription or by a polling callback. handleQuoteStruct stores them in latestQuote and
 * prevQuote, and handleUI draws them on the main thread. History comes from requestHistoryPie, and
 * updateData turns it into bars and the averaged pie. The two paths share spread, firstTrans and
 * the bar label lists, so today's bar and the "vs previous" text stay in step whichever path
 * finishes first.
 */
package quote.trans2;

import dralanix.NetFlowChart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.futures.data.AuctionPercent;
import app.quote.DailyStatistics;
import app.chart2.ChartDataUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;

import app.dividend.TransDataParser;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 市场交易饼图
 *
 */
public class TransPieFragment extends QuoteRefreshFragment {
    private View rootView;
    private PieViews todayPie;
    private PieViews avgPie;
    private NetFlowChart barChartDrawable;
    private String symbol = "HSIS.AOI";
    private View barChart;
    private DailyStatistics firstTrans;
    /**
     * Sentinel meaning "no live value for today yet"; resetPie restores it, and updateData and
     * updateVsPreText test against it.
     */
    private double spread = 1E300;
    /**
     * Parallel to dateLabels, index 0 being the newest day; a null entry marks a day with no
     * value.
     */
    private List<String> valueLabels = new ArrayList<>();
    private List<String> dateLabels = new ArrayList<>();
    /**
     * Cached per field so that handleUI can combine both fields even when an update carries only
     * one of them.
     */
    private AuctionPercent latestQuote;
    private AuctionPercent prevQuote;
    /**
     * Also serves as the day key: records are grouped and compared by this "MM-dd" text.
     */
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    /**
     * Empty until requestHistoryPie reformats the server's current date into the "MM-dd" form.
     */
    private String todayDate = "";
    private TalroTiaSingleRemarkView remarkView;

    public TransPieFragment() {
    }

    private void initViews() {
        initPullToRefresh(rootView);
        todayPie = new PieViews();
        // bindPieViews compares identity with todayPie and avgPie, so each field must be assigned
        // before its bind call.
        bindPieViews(todayPie, rootView.findViewById(R.id.pie1));
        avgPie = new PieViews();
        bindPieViews(avgPie, rootView.findViewById(R.id.pie2));
        View in = rootView.findViewById(R.id.in_mark);
        CommonUtils.reSizeView(in, 13, 13);
        // Legend swatches use the up colour for inflow and the down colour for outflow.
        in.setBackgroundColor(QuoteUtils.getColorByUpDown(1));
        View out = rootView.findViewById(R.id.out_mark);
        CommonUtils.reSizeView(out, 13, 13);
        out.setBackgroundColor(QuoteUtils.getColorByUpDown(-1));
        barChart = rootView.findViewById(R.id.barChart);
        CommonUtils.reSizeView(barChart, 0, 180);
        barChartDrawable = new NetFlowChart(barChart);
        barChartDrawable.setNeedRemark(false);
        CommonUtils.setBackgroundDrawable(barChart, barChartDrawable);
        remarkView = rootView.findViewById(R.id.remark_view);
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    private String formatNumber(Object o) {
        // Going through BigDecimal avoids scientific notation: 1.5E7 becomes "15000000". NaN or
        // infinity would make the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(o.toString()).toPlainString();
    }

    private void resetPie(PieViews pieViews) {
        pieViews.getPieChart().clear();
        pieViews.getNetFlow().setText("");
        pieViews.getBlockSell().setText("");
        pieViews.getPrivateSell().setText("");
        pieViews.getPrivateBuy().setText("");
        pieViews.getBlockBuy().setText("");
        pieViews.getNetFlow().setTextColor(QuoteUtils.getColorByUpDown(0));
        // Only today's pie owns shared state, so resetting it also forgets the live spread and
        // reference day; the vs-pre text then falls back to "--".
        if (pieViews == todayPie) {
            firstTrans = null;
            spread = 1E300;
            updateVsPreText();
        } else if (pieViews == avgPie) {
            pieViews.getVsPre().setText("");
        }
    }

    private void requestTodayPie(String symbol) {
        DataRequests.requestMarketTransPieToday(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {
            }

            @Override
            public void handleQuoteData(QuoteQueue queue) {
                if (queue.size() > 0) {
                    // One map collects the fields from every struct in the batch, so a single UI
                    // pass applies them all.
                    final HashMap<String, Object> temp = new HashMap<>();
                    for (QuoteStruct quoteStruct : queue.getQueue()) {
                        handleQuoteStruct(quoteStruct, temp);
                    }

                    //纯数据更新
                    if (temp.size() > 0) {
                        // The callback may run off the main thread, so view updates are posted to
                        // mHandler.
                        mHandler.post(new Runnable() {
                            public void run() {
                                handleUI(temp);
                            }
                        });
                    }
                }
            }

            @Override
            public void handleTime(String[] times) {
                if (remarkView != null) {
                    remarkView.setTime(QuoteUtils.getAllRefreshTime(times, "HK"));
                }
            }
        }, this.symbol);
    }

    private void requestHistoryPie(String symbol) {
        try {
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String date = ChartDataUtils.getToday(this.symbol);
            if (!TextUtils.isEmpty(date)) {
                // If the date is missing or fails to parse, todayDate keeps its previous value.
                todayDate = dateFormat.format(sdf.parse(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DataRequests.requestMarketTransPieHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                // The parsed records are expected newest first; updateData takes element 0 as the
                // latest date.
                List<DailyStatistics> transRecords = TransDataParser.format(response);
                updateData(transRecords);
            }
        }, this.symbol);
    }

    private void updateData(List<DailyStatistics> datas) {
        firstTrans = null;
        valueLabels.clear();
        dateLabels.clear();
        String previousDate = "";
        String latestDate = "";
        int day = 0;
        int barCount = 0;
        if (datas.size() > 0) {
            latestDate = dateFormat.format(new Date(datas.get(0).getTime()));
        }
        // Prepends a bar for today when history has no record for today yet. It shows the live
        // spread if one exists, or null to leave the slot empty. No bar is added when there is
        // neither history nor a live value.
        if (!todayDate.equals(latestDate) && (datas.size() > 0 || spread != 1E300)) {
            valueLabels.add(spread != 1E300 ? formatNumber(spread) : null);
            dateLabels.add(todayDate);
            barCount++;
        }
        double buyAll = 0;
        double sellAll = 0;
        double blockBuyAll = 0;
        double blockSellAll = 0;
        double cashFlowAll = 0;
        for (DailyStatistics data : datas) {
            String date = dateFormat.format(new Date(data.getTime()));
            // Consecutive records with the same date count once, so each day contributes at most
            // one bar and one share of the average.
            if (!previousDate.equals(date)) {
                previousDate = date;
                // At most five bars are drawn, including today's prepended one. Records keep being
                // read past five bars until five trading days are summed; the next new date after
                // that ends the loop.
                if (barCount < 5) {
                    valueLabels.add(data.getTurnOver() != 0 ? formatNumber(data.getCashFlow()) : null);
                    dateLabels.add(previousDate);
                    barCount++;
                } else if (day == 5) {
                    break;
                }

                // Days with zero turnover get an empty bar but are left out of the average and are
                // never picked as firstTrans.
                if (data.getTurnOver() != 0) {
                    // The newest traded day becomes the reference for today's "vs previous"
                    // difference.
                    if (firstTrans == null) {
                        firstTrans = data;
                        updateVsPreText();
                    }
                    buyAll += data.getAmBuy() + data.getPmBuy();
                    sellAll += data.getAmSell() + data.getPmSell();
                    blockBuyAll += data.getBlockAmBuy() + data.getBlockPmBuy();
                    blockSellAll += data.getBlockAmSell() + data.getBlockPmSell();
                    cashFlowAll += data.getCashFlow();
                    day++;
                    // The average is taken only at exactly five traded days. For example, summed
                    // buys of 500 become 100 per day. Slice order is block sell, private sell
                    // (total minus block), private buy, block buy, the same order as getPieTexts
                    // and the legend colours.
                    if (day == 5) {
                        buyAll /= day;
                        sellAll /= day;
                        blockBuyAll /= day;
                        blockSellAll /= day;
                        cashFlowAll /= day;
                        QuoteUtils.updateBuySellPieChart(avgPie.getPieChart(), new double[]{blockSellAll, sellAll - blockSellAll, buyAll - blockBuyAll, blockBuyAll}, avgPie.getPieTexts());
                        avgPie.getNetFlow().setText(StringUtil.format2KBMIncludeLan(cashFlowAll, 2, true));
                        avgPie.getNetFlow().setTextColor(QuoteUtils.getColorByUpDown(cashFlowAll));
                    }
                }
            }
        }
        // With fewer than five traded days the averaged pie is cleared, not drawn from partial
        // data.
        if (day < 5) {
            resetPie(avgPie);
        }
        barChartDrawable.setData(valueLabels, dateLabels);
        barChart.invalidate();
    }

    private void updateVsPreText() {
        String difference = null;
        if (firstTrans != null && spread != 1E300) {
            // Example: a live spread of 20 against a reference cash flow of 15 gives a difference
            // of 5. Without both values the text shows "--".
            difference = StringUtil.format2KBMIncludeLan(spread - firstTrans.getCashFlow(), 2, true);
        } else {
            difference = "--";
        }
        todayPie.getVsPre().setText("(" + CommonUtils.getString(R.string.com_talrotia_quote_trans_vspre) + "：" + difference + ")");
    }

    private void bindPieViews(PieViews pieViews, View root) {
        pieViews.setPieChart((PieChartView) root.findViewById(R.id.pieChart));
        pieViews.setNetFlow((TransTextView) root.findViewById(R.id.net_flow));
        pieViews.setVsPre((TransTextView) root.findViewById(R.id.vspre));
        pieViews.setBlockBuy((TransTextView) root.findViewById(R.id.block_buy));
        pieViews.setPrivateBuy((TransTextView) root.findViewById(R.id.private_buy));

        pieViews.setBlockSell((TransTextView) root.findViewById(R.id.block_sell));
        pieViews.setPrivateSell((TransTextView) root.findViewById(R.id.private_sell));

        if (pieViews == todayPie) {
            pieViews.getPieChart().setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_todays));
        } else {
            pieViews.getVsPre().setText("");
            pieViews.getPieChart().setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_avg));
            pieViews.getPieChart().setCenterTextSize(14);
            pieViews.getPieChart().setCenterText2(CommonUtils.getString(R.string.com_talrotia_quote_trans_5day));
            pieViews.getPieChart().setCenterTextSize2(14);
        }

        // Legend swatches follow the slice order used by the pie arrays, and each one takes the
        // colour at the same index.
        TransTextView[] views = new TransTextView[4];
        views[0] = root.findViewById(R.id.blk_s_txt);
        views[1] = root.findViewById(R.id.pri_s_txt);
        views[2] = root.findViewById(R.id.pri_b_txt);
        views[3] = root.findViewById(R.id.blk_b_txt);
        int[] colors = QuoteUtils.getPieChartColors();
        for (int i = 0; i < 4; i++) {
            views[i].setBackgroundColor(colors[i]);
        }
    }

    //=========================interface===============

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Drops the old subscription before sending a new one, so a refresh does not leave two
        // streams open.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> temp) {
        final String code = quoteStruct.getCode();
        // Structs for other codes in the same queue are ignored.
        if (!symbol.equals(code)) {
            return;
        }
        final Map<String, Object> map = quoteStruct.getFieldValueMap();
        // These two field keys carry the values handleUI combines; each is stored only when
        // present, so an older value survives a partial update.
        if (map.containsKey("455")) {
            latestQuote = (AuctionPercent) map.get("455");
            temp.put("455", latestQuote);
        }
        if (map.containsKey("456")) {
            prevQuote = (AuctionPercent) map.get("456");
            temp.put("456", prevQuote);
        }
        // Set from the batch map, so the flag stays true once any struct in the batch has matched.
        isNeedRefresh = temp.size() > 0;
    }

    @Override
    public void handleUI(HashMap<String, Object> temp) {
        if (latestQuote != null) {
            // The pie is built from both quotes: slices come from prevQuote and from the
            // differences between latestQuote and prevQuote. When the "456" update leaves
            // prevQuote null, today's pie is cleared.
            if (temp.containsKey("456")) {
                if (prevQuote != null) {
                    QuoteUtils.updateBuySellPieChart(todayPie.getPieChart(), new double[]{prevQuote.getAsk(), latestQuote.getAsk() - prevQuote.getAsk(), latestQuote.getBid() - prevQuote.getBid(), prevQuote.getBid()}, todayPie.getPieTexts());
                } else {
                    resetPie(todayPie);
                }
            }
            if (temp.containsKey("455")) {
                if (prevQuote != null) {
                    QuoteUtils.updateBuySellPieChart(todayPie.getPieChart(), new double[]{prevQuote.getAsk(), latestQuote.getAsk() - prevQuote.getAsk(), latestQuote.getBid() - prevQuote.getBid(), prevQuote.getBid()}, todayPie.getPieTexts());
                }
                // Net flow is latest bid minus latest ask: bid 120 and ask 100 give 20, coloured
                // as up.
                spread = latestQuote.getBid() - latestQuote.getAsk();
                todayPie.getNetFlow().setText(StringUtil.format2KBMIncludeLan(spread, 2, true));
                todayPie.getNetFlow().setTextColor(QuoteUtils.getColorByUpDown(spread));
                updateVsPreText();
                // Index 0 is today's bar, so its value is replaced. If there are no bars yet, a
                // date label is added to keep both lists the same length.
                if (valueLabels.size() > 0) {
                    valueLabels.remove(0);
                } else {
                    dateLabels.add(todayDate);
                }
                // formatNumber is given a double here; a non-finite spread would throw.
                valueLabels.add(0, formatNumber(spread));
                barChartDrawable.setData(valueLabels, dateLabels);
                barChart.invalidate();
            }
        }
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_quote_trans_pie_layout, container, false);
        // Assigned before initViews and before createView builds the returned view.
        code108 = new String[]{"17", "65", "75"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // Only the streaming configuration holds a subscription to remove.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            QuoteRequests.removeMarketTransPie(symbol);
        }
    }

    @Override
    public void sendRequest(boolean immediate) {
        // In streaming mode the subscription is sent only for a non-immediate request; otherwise
        // today's data is polled. History is requested in both cases.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!immediate) {
                QuoteRequests.requestMarketTransPie(symbol);
            }
        } else {
            requestTodayPie(symbol);
        }
        requestHistoryPie(symbol);
    }

    /**
     * Groups one pie's chart, net flow text, vs-previous text and four slice labels, so that both
     * pies can be reset and filled by the same code.
     */
    private class PieViews {
        private PieChartView pieChart;
        private TransTextView netFlow;
        private TransTextView vspre;
        private TransTextView blockBuy, privateBuy;
        private TransTextView blockSell, privateSell;

        public TransTextView getBlockBuy() {
            return blockBuy;
        }

        public void setBlockBuy(TransTextView blockBuy) {
            this.blockBuy = blockBuy;
        }

        public TransTextView getBlockSell() {
            return blockSell;
        }

        public void setBlockSell(TransTextView blockSell) {
            this.blockSell = blockSell;
        }

        public TransTextView getNetFlow() {
            return netFlow;
        }

        public void setNetFlow(TransTextView netFlow) {
            this.netFlow = netFlow;
        }

        public PieChartView getPieChart() {
            return pieChart;
        }

        public void setPieChart(PieChartView pieChart) {
            this.pieChart = pieChart;
        }

        public TransTextView getPrivateBuy() {
            return privateBuy;
        }

        public void setPrivateBuy(TransTextView privateBuy) {
            this.privateBuy = privateBuy;
        }

        public TransTextView getPrivateSell() {
            return privateSell;
        }

        public void setPrivateSell(TransTextView privateSell) {
            this.privateSell = privateSell;
        }

        public TransTextView getVsPre() {
            return vspre;
        }

        public void setVsPre(TransTextView vspre) {
            this.vspre = vspre;
        }

        public PieViews() {
        }

        TransTextView[] getPieTexts() {
            // Order matches the four-value arrays passed to updateBuySellPieChart and the legend
            // colour indices.
            return new TransTextView[]{blockSell, privateSell, privateBuy, blockBuy};
        }
    }
}
