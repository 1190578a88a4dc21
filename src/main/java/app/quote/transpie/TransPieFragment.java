/*
 * Shows one stock's buy/sell breakdown as two pie charts, one for today and one averaged over five
 * trading days, plus a bar chart of daily net flow. Today's figures arrive through a quote
 * subscription or a one-shot request, depending on ConfigurationUtils.isHkQuoteTypeSs().
 * handleQuoteStruct keeps the "88" and "400" fields in currentQuote and baseQuote, and handleUI
 * redraws from them. History arrives separately, and processHistory rebuilds the bar lists and the
 * average pie. Either source may land first, so both share todayNetFlow, firstRecord and bar slot
 * 0 (today's date) and patch each other's output.
 */
package app.quote.transpie;

import dralanix.NetFlowChart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dividend.TransDataParser;

import app.quote.DataRequests;

import app.quote.QuoteRequests;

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

import app.futures.data.AuctionPercent;
import app.quote.DailyStatistics;

import app.chart2.ChartDataUtils;

import logging.Logger;

import quote.tabs.QuoteTabFragment;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class TransPieFragment extends QuoteRefreshFragment {
    private QuoteTabFragment parentFragment;
    /**
     * Stays null when there is no parent fragment, and handleQuoteStruct then drops every quote.
     */
    private String stockCode;

    private PieViews todayPies;
    private PieViews avgPies;
    private View barChartView;
    private NetFlowChart barChartDrawable;
    private View rootView;
    private TalroTiaSingleRemarkView remarkView;
    /**
     * Field "88" supplies the total bid and ask, and field "400" (baseQuote) the block part; the
     * private slices are totals minus block.
     */
    private AuctionPercent currentQuote;
    private AuctionPercent baseQuote;
    /**
     * First history record in list order with non-zero turnover; updateVspre compares today's net
     * flow against its cash flow.
     */
    private DailyStatistics firstRecord;
    // 1e300 marks "no net flow for today yet"
    private double todayNetFlow = 1e300;
    /**
     * Parallel lists handed to the bar chart: index 0 holds today's date, and null marks a day
     * with no turnover or no value yet.
     */
    private List<String> flowValues = new ArrayList<String>();
    private List<String> dateLabels = new ArrayList<String>();
    /**
     * The same MM-dd pattern keys both lastDate and history records, so they compare as plain
     * strings and the year is ignored.
     */
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    private String lastDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentFragment = (QuoteTabFragment) getParentFragment();
        if (parentFragment != null) {
            this.stockCode = parentFragment.code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_quote_trans_pie_layout, container, false);
        code108 = new String[]{"17", "65", "75"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        parentFragment = null;
    }

    private void initViews() {
        initPullToRefresh(rootView);
        // Each holder is assigned before bindPieViews runs, because bindPieViews picks the centre
        // text by comparing against todayPies.
        todayPies = new PieViews();
        bindPieViews(todayPies, rootView.findViewById(R.id.pie1));
        avgPies = new PieViews();
        bindPieViews(avgPies, rootView.findViewById(R.id.pie2));
        View in = rootView.findViewById(R.id.in_mark);
        CommonUtils.reSizeView(in, 13, 13);
        // Legend swatches use the up colour (1) for inflow and the down colour (-1) for outflow.
        in.setBackgroundColor(QuoteUtils.getColorByUpDown(1));
        View out = rootView.findViewById(R.id.out_mark);
        CommonUtils.reSizeView(out, 13, 13);
        out.setBackgroundColor(QuoteUtils.getColorByUpDown(-1));

        barChartView = rootView.findViewById(R.id.barChart);
        CommonUtils.reSizeView(barChartView, 0, 180);
        // The chart is drawn as the view's background drawable, so every setData must be followed
        // by invalidate() to show.
        barChartDrawable = new NetFlowChart(barChartView);
        barChartDrawable.setNeedRemark(false);
        CommonUtils.setBackgroundDrawable(barChartView, barChartDrawable);

        remarkView = rootView.findViewById(R.id.remark_view);
        // Keyed on the same flag that makes sendRequest choose between the subscription and the
        // one-shot request.
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    /**
     * Goes through toString and BigDecimal so doubles print without an exponent; for example,
     * 1.5E7 becomes "15000000". Callers check the 1e300 sentinel first, since formatting it would
     * yield a 301-digit string.
     */
    private String formatNumber(Object value) {
        return new BigDecimal(value.toString()).toPlainString();
    }

    private void clearPieViews(PieViews pieViews) {
        pieViews.pieChart.clear();
        pieViews.netFlowText.setText("");
        pieViews.blockSellText.setText("");
        pieViews.privateSellText.setText("");
        pieViews.privateBuyText.setText("");
        pieViews.blockBuyText.setText("");
        pieViews.netFlowText.setTextColor(QuoteUtils.getColorByUpDown(0));
        // Clearing today's pie also forgets firstRecord and today's flow, so the vs-previous label
        // falls back to "--".
        if (pieViews == todayPies) {
            firstRecord = null;
            todayNetFlow = 1e300;
            updateVspre();
        } else if (pieViews == avgPies) {
            pieViews.vspreText.setText("");
        }
    }

    private void requestTodayPie(String stockCode) {
        DataRequests.requestTransPieToday(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleTime(String[] time) {
                if (remarkView != null) remarkView.setTime(QuoteUtils.getAllRefreshTime(time, "HK"));
            }

            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // An empty queue changes nothing; the UI is only posted when at least one struct
                // matched the current code.
                if (queue.size() > 0) {
                    final HashMap<String, Object> returnedData = new HashMap<String, Object>();
                    for (QuoteStruct quote : queue.getQueue()) {
                        TransPieFragment.this.handleQuoteStruct(quote, returnedData);
                    }
                    // Collected on the callback, then applied through mHandler so the views are
                    // touched only from the handler's thread.
                    if (returnedData.size() > 0) mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            handleUI(returnedData);
                        }
                    });
                }
            }

            @Override
            public void errorResponse() {

            }
        }, stockCode);
    }


    private void requestPieHistory(String stockCode) {
        try {
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            // lastDate is refreshed before the request is sent so processHistory can tell whether
            // the history already contains today. On a parse failure the previous lastDate is
            // kept.
            String dateStr = ChartDataUtils.getToday(this.stockCode);
            if (!TextUtils.isEmpty(dateStr)) this.lastDate = dateFormat.format(sdf.parse(dateStr));
        } catch (ParseException e) {
            Logger.w(e, "getPie2Data failed");
        }

        DataRequests.requestTransPieHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Only the success listener is passed, so a failed history call leaves the loading
                // and refresh state as is.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                List<DailyStatistics> list = TransDataParser.format(response);
                processHistory(list);
            }
        }, stockCode);
    }


    /**
     * When the newest record's date differs from lastDate, today gets its own slot first, holding
     * the live net flow or null. Only the first record of each run of equal dates is used. Bars
     * are added until five exist, today's slot included. Days with turnover are summed into the
     * average. Because five turnover days imply five bars, the loop breaks at the next new date
     * once the average reaches exactly five days.
     */
    private void processHistory(List<DailyStatistics> list) {
        firstRecord = null;
        flowValues.clear();
        dateLabels.clear();
        String last = list.size() > 0 ? dateFormat.format(new Date(list.get(0).getTime())) : "";
        int historyCount = 0;
        // The today slot is skipped when there is neither history nor live flow, leaving the chart
        // empty.
        if (!lastDate.equals(last) && (list.size() > 0 || todayNetFlow != 1e300)) {
            flowValues.add(todayNetFlow != 1e300 ? formatNumber(todayNetFlow) : null);
            dateLabels.add(lastDate);
            historyCount++;
        }
        int tradeDay = 0;
        String preDate = "";
        double amBuy = 0, amSell = 0, pmBuy = 0, pmSell = 0, blockAmBuy = 0, blockPmBuy = 0, blockAmSell = 0, blockPmSell = 0;
        double netFlow = 0;
        for (DailyStatistics record : list) {
            if (!preDate.equals(dateFormat.format(new Date(record.getTime())))) {
                preDate = dateFormat.format(new Date(record.getTime()));
                if (historyCount < 5) {
                    // A zero-turnover day still gets a bar (null) but does not count toward the
                    // average or firstRecord.
                    flowValues.add(record.getTurnOver() != 0 ? formatNumber(record.getCashFlow()) : null);
                    dateLabels.add(preDate);
                    historyCount++;
                } else if (tradeDay == 5) {
                    break;
                }
                if (record.getTurnOver() != 0) {
                    if (firstRecord == null) {
                        firstRecord = record;
                        updateVspre();
                    }
                    amBuy += record.getAmBuy();
                    pmBuy += record.getPmBuy();
                    amSell += record.getAmSell();
                    pmSell += record.getPmSell();
                    blockAmBuy += record.getBlockAmBuy();
                    blockPmBuy += record.getBlockPmBuy();
                    blockAmSell += record.getBlockAmSell();
                    blockPmSell += record.getBlockPmSell();
                    double totalTurnOver = record.getTurnOver();
                    if (totalTurnOver != 0) {
                        netFlow += record.getCashFlow();
                    }
                    tradeDay++;

                    if (tradeDay == 5) {
                        // Each sum becomes a per-day mean; for example, cash flows summing to 50
                        // over five days give an average net flow of 10.
                        amBuy /= tradeDay;
                        amSell /= tradeDay;
                        pmBuy /= tradeDay;
                        pmSell /= tradeDay;
                        blockAmBuy /= tradeDay;
                        blockPmBuy /= tradeDay;
                        blockAmSell /= tradeDay;
                        blockPmSell /= tradeDay;
                        netFlow /= tradeDay;
                        // Slices are block sell, private sell (total minus block), private buy,
                        // block buy, the same order as getTextViews().
                        QuoteUtils.updateBuySellPieChart(avgPies.pieChart, new double[]{blockAmSell + blockPmSell, amSell + pmSell - blockAmSell - blockPmSell, amBuy + pmBuy - blockAmBuy - blockPmBuy, blockAmBuy + blockPmBuy}, avgPies.getTextViews());
                        avgPies.netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(netFlow), 2, true));
                        avgPies.netFlowText.setTextColor(QuoteUtils.getColorByUpDown(netFlow));
                    }
                }
            }
        }
        // With fewer than five turnover days the average pie is blanked rather than averaged over
        // fewer days.
        if (tradeDay < 5) {
            clearPieViews(avgPies);
        }
        barChartDrawable.setData(flowValues, dateLabels);
        barChartView.invalidate();
    }

    /**
     * Shows today's net flow minus firstRecord's cash flow; for example, 120 against 100 shows 20.
     * Shows "--" until both are known.
     */
    private void updateVspre() {
        String vspre = "--";
        if (firstRecord != null && todayNetFlow != 1e300) {
            vspre = StringUtil.format2KBMIncludeLan(todayNetFlow - firstRecord.getCashFlow(), 2, true);
        }
        todayPies.vspreText.setText("(" + CommonUtils.getString(R.string.com_talrotia_quote_trans_vspre) + "：" + vspre + ")");
    }

    private void bindPieViews(PieViews pies, View parent) {
        pies.pieChart = parent.findViewById(R.id.pieChart);
        pies.netFlowText = parent.findViewById(R.id.net_flow);
        pies.vspreText = parent.findViewById(R.id.vspre);
        pies.blockBuyText = parent.findViewById(R.id.block_buy);
        pies.privateBuyText = parent.findViewById(R.id.private_buy);
        pies.blockSellText = parent.findViewById(R.id.block_sell);
        pies.privateSellText = parent.findViewById(R.id.private_sell);
        if (pies == todayPies) {
            pies.pieChart.setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_todays));
        } else {
            pies.vspreText.setText("");
            pies.pieChart.setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_avg));
            pies.pieChart.setCenterTextSize(14);
            pies.pieChart.setCenterText2(CommonUtils.getString(R.string.com_talrotia_quote_trans_5day));
            pies.pieChart.setCenterTextSize2(14);
        }
        // Swatch colours are applied by index in the same block-sell to block-buy order as the
        // slices, so at least four colours are expected.
        int[] colors = QuoteUtils.getPieChartColors();
        TransTextView[] textViews = new TransTextView[]{parent.findViewById(R.id.blk_s_txt),
                parent.findViewById(R.id.pri_s_txt),
                parent.findViewById(R.id.pri_b_txt),
                parent.findViewById(R.id.blk_b_txt)};
        for (int i = 0; i < 4; i++) {
            textViews[i].setBackgroundColor(colors[i]);
        }

    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Drops the subscription and resends with check=false, so subscription mode always
        // re-subscribes.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> returnedData) {
        String stockCode = quote.getCode();
        // Quotes for other codes are ignored, and every quote is ignored while stockCode is null.
        if (this.stockCode == null || !this.stockCode.equals(stockCode))
            return;
        final Map<String, Object> map = quote.getFieldValueMap();
        if (map.containsKey("88"))
            returnedData.put("88", currentQuote = (AuctionPercent) map.get("88"));
        if (map.containsKey("400"))
            returnedData.put("400", baseQuote = (AuctionPercent) map.get("400"));
        // returnedData only grows within one batch, so once a field matches this stays true for
        // the rest of the batch.
        isNeedRefresh = returnedData.size() > 0;
    }


    @Override
    public void handleUI(HashMap<String, Object> returnedData) {
        // Nothing is drawn until a "88" total has been seen, even if "400" arrived.
        if (currentQuote == null) return;
        if (returnedData.containsKey("400")) {
            if (baseQuote != null) {
                QuoteUtils.updateBuySellPieChart(todayPies.pieChart, new double[]{baseQuote.getAsk(), currentQuote.getAsk() - baseQuote.getAsk(), currentQuote.getBid() - baseQuote.getBid(), baseQuote.getBid()}, todayPies.getTextViews());
            } else {
                clearPieViews(todayPies);
            }
        }
        if (returnedData.containsKey("88")) {
            if (baseQuote != null) {
                QuoteUtils.updateBuySellPieChart(todayPies.pieChart, new double[]{baseQuote.getAsk(), currentQuote.getAsk() - baseQuote.getAsk(), currentQuote.getBid() - baseQuote.getBid(), baseQuote.getBid()}, todayPies.getTextViews());
            }
            // For example, bid 300 and ask 200 give a net flow of +100, coloured as up; a zero
            // bid-plus-ask total leaves the previous flow shown.
            if ((currentQuote.getBid() + currentQuote.getAsk()) > 0) {
                todayNetFlow = currentQuote.getBid() - currentQuote.getAsk();
                todayPies.netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(todayNetFlow), 2, true));
                todayPies.netFlowText.setTextColor(QuoteUtils.getColorByUpDown(todayNetFlow));

                updateVspre();
                // Slot 0 always belongs to today, whether processHistory reserved it or today's
                // history record landed there, so it is replaced in place. With no history yet,
                // only the label is added to pair with the value.
                if (flowValues.size() > 0) {
                    flowValues.remove(0);
                } else {
                    dateLabels.add(lastDate);
                }
                flowValues.add(0, formatNumber(todayNetFlow));
                barChartDrawable.setData(flowValues, dateLabels);
                barChartView.invalidate();
            }
        }

    }


    @Override
    public void sendRequest(boolean check) {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            // In subscription mode a check call does not resubscribe; the history request below is
            // sent either way.
            if (!check) QuoteRequests.requestQuoteTransPie(stockCode);
        } else {
            requestTodayPie(stockCode);
        }
        requestPieHistory(stockCode);
        if (parentFragment != null) parentFragment.getNameBar();
    }

    @Override
    public void removeRequest() {
        // Only subscription mode holds a standing request to cancel.
        if (ConfigurationUtils.isHkQuoteTypeSs()) QuoteRequests.removeQuoteTransPie(stockCode);
    }


    /**
     * Groups the views of one pie panel so today's and the average panel share binding, clearing
     * and slice updates.
     */
    private class PieViews {
        private PieChartView pieChart;
        private TransTextView netFlowText;
        private TransTextView vspreText;
        private TransTextView blockBuyText;
        private TransTextView privateBuyText;
        private TransTextView blockSellText;
        private TransTextView privateSellText;

        TransTextView[] getTextViews() {
            return new TransTextView[]{blockSellText, privateSellText, privateBuyText, blockBuyText};
        }
    }

}
