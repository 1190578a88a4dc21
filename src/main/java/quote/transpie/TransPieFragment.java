/*
 * Shows net money flow for one quote code as two buy/sell pie charts, a today pie fed by live
 * quote fields and a five-day average pie built from daily history, plus a bar chart of recent
 * daily net flow. Quote structs pass through handleQuoteStruct, which stores fields "88" and "400"
 * and collects them into a map. handleUI then draws that map on the main thread. History replies
 * go to updatePieData, which rebuilds the bar lists and the average pie. The two paths share
 * lastPrice, firstTrans and the bar label lists, so whichever runs later overwrites or extends
 * what the other left. sendRequest starts both fetches; lastDate must be set before history
 * arrives.
 */
package quote.transpie;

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
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures.data.AuctionPercent;
import app.quote.DailyStatistics;
import app.dividend.TransDataParser;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import quote.tabs.QuoteTabFragment;

import app.chart2.ChartDataUtils;
import logging.Logger2;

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
    // Parent fragment & quote code
    private QuoteTabFragment parentFragment;
    /**
     * Quote code copied from the parent tab in onCreate; quote structs for any other code are
     * ignored.
     */
    private String code;
    // Views
    private View rootView, barChartView;
    /**
     * Views of the pie that combines the "88" and "400" fields; clearing it also resets lastPrice
     * and firstTrans.
     */
    private TransPieFragment.PieHolder todayPie;
    /**
     * Views of the five-day average pie; it stays cleared until five traded days are found in
     * history.
     */
    private TransPieFragment.PieHolder avgPie;
    private NetFlowChart barChart;
    private TalroTiaSingleRemarkView remarkView;

    // Data
    private AuctionPercent currentQuote;
    /**
     * Field "400"; its ask and bid are the inner shares that the current quote's totals are split
     * against.
     */
    private AuctionPercent previousQuote;
    /**
     * Most recent history day with nonzero turnover, used as the base of the "vs previous" figure.
     */
    private DailyStatistics firstTrans;
    // 1.0E300 marks a value that has not been received yet
    private double lastPrice = 1.0E300;
    /**
     * Bar values, newest first and parallel to dateLabels; null entries draw as days without
     * trading.
     */
    private List<String> netFlowLabels = new ArrayList<>();
    private List<String> dateLabels = new ArrayList<>();
    /**
     * Dates are grouped and compared as "MM-dd" text only, so the year plays no part in telling
     * days apart.
     */
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
    /**
     * Today's trading date as "MM-dd", or "" until requestHistoryPie reads it.
     */
    private String lastDate = "";

    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> quoteMap) {
        String quoteCode = struct.getCode();
        // Several codes can share one queue, so only structs for this fragment's code update its
        // state.
        if (code != null && code.equals(quoteCode)) {
            Map<String, Object> quoteData = struct.getFieldValueMap();
            if (quoteData.containsKey("88")) {
                quoteMap.put("88", currentQuote = (AuctionPercent) quoteData.get("88"));
            }
            if (quoteData.containsKey("400")) {
                quoteMap.put("400", previousQuote = (AuctionPercent) quoteData.get("400"));
            }
            // True only when quoteMap already holds an entry, whether added by this call or an
            // earlier one.
            isNeedRefresh = quoteMap.size() > 0;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> updates) {
        // Both pie paths below subtract from currentQuote, so nothing can be drawn until field
        // "88" has arrived.
        if (currentQuote == null) return;

        if (updates.containsKey("400")) {
            if (previousQuote != null) {
                // Slice order matches PieHolder.getViews and the pie colour order: previous ask,
                // rest of the ask, rest of the bid, previous bid.
                double[] distribution = new double[]{
                        previousQuote.getAsk(),
                        currentQuote.getAsk() - previousQuote.getAsk(),
                        currentQuote.getBid() - previousQuote.getBid(),
                        previousQuote.getBid(),
                };
                QuoteUtils.updateBuySellPieChart(PieHolder.getPieChart(todayPie), distribution, todayPie.getViews());
            } else {
                clearPie(todayPie);
            }
        }

        // Without a new "88" value the net flow text and bar chart keep their last values.
        if (!updates.containsKey("88")) return;

        // When both fields arrive together the today pie is drawn twice; the second draw gives the
        // same result.
        if (previousQuote != null) {
            double[] distribution = new double[]{
                    previousQuote.getAsk(),
                    currentQuote.getAsk() - previousQuote.getAsk(),
                    currentQuote.getBid() - previousQuote.getBid(),
                    previousQuote.getBid(),
            };
            QuoteUtils.updateBuySellPieChart(PieHolder.getPieChart(todayPie), distribution, todayPie.getViews());
        }

        // Negative values would make the sum fail this test, and so would NaN, so an empty quote
        // leaves the shown net flow untouched.
        if (!(currentQuote.getBid() + currentQuote.getAsk() > 0.0)) return;
        // Net flow is bid minus ask; bid 300 and ask 120 give 180, which is drawn in the rising
        // colour.
        lastPrice = currentQuote.getBid() - currentQuote.getAsk();
        PieHolder.getNetFlow(todayPie).setText(StringUtil.format2KBMIncludeLan(Double.valueOf(lastPrice), 2, true));
        PieHolder.getNetFlow(todayPie).setTextColor(QuoteUtils.getColorByUpDown(lastPrice));
        updateVsPrevious();
        // A non-empty list already has today's bar at index 0, either the extra lastDate slot or
        // the first history day, so it is replaced in place and dateLabels stay aligned. An empty
        // list, when no history has arrived yet, gets a new lastDate column.
        if (netFlowLabels.size() > 0) {
            netFlowLabels.remove(0);
        } else {
            dateLabels.add(lastDate);
        }
        netFlowLabels.add(0, formatPlain(Double.valueOf(lastPrice)));
        barChart.setData(netFlowLabels, dateLabels);
        barChartView.invalidate();
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    /**
     * Rebuilds the bar chart and the average pie from history, whose first element is taken as the
     * latest day. The bar chart holds at most five columns. If today has no history row yet, the
     * first column is today's live value, or null when there is none. Only the first row of each
     * distinct date is used. Rows with zero turnover get a null bar and do not count toward the
     * average.
     */
    private void updatePieData(List<DailyStatistics> stats) {
        firstTrans = null;
        netFlowLabels.clear();
        dateLabels.clear();
        String latestDate = stats.size() > 0 ? dateFormat.format(new Date(stats.get(0).getTime())) : "";
        int chartEntryCount = 0;
        // The extra today column is skipped when there is neither history nor a live value, which
        // leaves both lists empty for handleUI to fill.
        if (!lastDate.equals(latestDate) && (stats.size() > 0 || lastPrice != 1.0E300)) {
            netFlowLabels.add(lastPrice != 1.0E300 ? formatPlain(lastPrice) : null);
            dateLabels.add(lastDate);
            chartEntryCount = 1;
        }
        int dayCount = 0;
        double totalAmBuy = 0;
        double totalAmSell = 0;
        double totalAmEbBuy = 0;
        double totalAmEbSell = 0;
        double totalNetFlow = 0;
        String processingDate = "";
        for (DailyStatistics stat : stats) {
            if (!processingDate.equals(dateFormat.format(new Date(stat.getTime())))) {
                processingDate = dateFormat.format(new Date(stat.getTime()));
                // Columns and traded days are counted apart; since every traded day also takes a
                // column, the loop breaks on the first new date after five traded days, so
                // dayCount never goes past 5.
                if (chartEntryCount < 5) {
                    netFlowLabels.add(stat.getTurnOver() != 0.0 ? formatPlain(stat.getCashFlow()) : null);
                    dateLabels.add(processingDate);
                    ++chartEntryCount;
                } else if (dayCount == 5) {
                    break;
                }
                if (stat.getTurnOver() != 0.0) {
                    // The first traded day found sets the base for the "vs previous" text as soon
                    // as it is seen.
                    if (firstTrans == null) {
                        firstTrans = stat;
                        updateVsPrevious();
                    }
                    totalAmBuy += stat.getAmBuy() + stat.getPmBuy();
                    totalAmSell += stat.getAmSell() + stat.getPmSell();
                    totalAmEbBuy += stat.getBlockAmBuy() + stat.getBlockPmBuy();
                    totalAmEbSell += stat.getBlockAmSell() + stat.getBlockPmSell();
                    stat.getTurnOver();
                    totalNetFlow += stat.getCashFlow();
                    ++dayCount;
                    // Averages are taken over exactly five traded days; buy totals of 1000 across
                    // them give 200 per day.
                    if (dayCount == 5) {
                        totalAmBuy /= (double)dayCount;
                        totalAmSell /= (double)dayCount;
                        totalAmEbBuy /= (double)dayCount;
                        totalAmEbSell /= (double)dayCount;
                        totalNetFlow /= (double)dayCount;
                        // Block and private parts are split as in the today pie, in the order
                        // blockSell, privateSell, privateBuy, blockBuy.
                        double[] distribution = new double[]{
                                totalAmEbSell,
                                totalAmSell - totalAmEbSell,
                                totalAmBuy - totalAmEbBuy,
                                totalAmEbBuy,
                        };
                        QuoteUtils.updateBuySellPieChart(PieHolder.getPieChart(avgPie), distribution, avgPie.getViews());
                        PieHolder.getNetFlow(avgPie).setText(StringUtil.format2KBMIncludeLan(Double.valueOf(totalNetFlow), 2, true));
                        PieHolder.getNetFlow(avgPie).setTextColor(QuoteUtils.getColorByUpDown(totalNetFlow));
                    }
                }
            }
        }
        // Fewer than five traded days in the reply leave the average pie empty instead of
        // averaging over a shorter span.
        if (dayCount < 5) {
            clearPie(avgPie);
        }
        barChart.setData(netFlowLabels, dateLabels);
        barChartView.invalidate();
    }

    /**
     * Builds the text through BigDecimal so large values are not shown in exponent form; 1.5E7
     * becomes "15000000". NaN or infinity would throw, which is why callers test lastPrice against
     * the 1.0E300 marker first.
     */
    private String formatPlain(Object obj) {
        return new BigDecimal(obj.toString()).toPlainString();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    private void requestTodayPie(String codeForQuote) {
        // One-shot fetch of today's fields, used when quotes are not streamed; a failed fetch
        // leaves the views as they were.
        DataRequests.requestTransPieToday(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {
            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                // Structs are stored in fields here, and only the view update is posted through
                // mHandler to the main thread.
                if (quoteQueue.size() > 0) {
                    final HashMap<String, Object> quoteMap = new HashMap<>();
                    for (QuoteStruct struct : quoteQueue.getQueue()) {
                        TransPieFragment.this.handleQuoteStruct(struct, quoteMap);
                    }
                    if (quoteMap.size() > 0) {
                        TransPieFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TransPieFragment.this.handleUI(quoteMap);
                            }
                        });
                    }
                }
            }

            @Override
            public void handleTime(String[] strings) {
                if (remarkView != null) {
                    // The refresh time shown in the remark view is built for the "HK" market.
                    remarkView.setTime(QuoteUtils.getAllRefreshTime(strings, "HK"));
                }
            }
        }, codeForQuote);
    }

    /**
     * Sets lastDate from the chart's "yyyyMMdd" date before requesting history, so updatePieData
     * can tell whether history already has today. An empty or unreadable date keeps the previous
     * lastDate.
     */
    private void requestHistoryPie(final String codeForQuote) {
        try {
            DateFormat oldFormat = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String str = ChartDataUtils.getToday(this.code);
            if (!TextUtils.isEmpty(str)) {
                lastDate = dateFormat.format(oldFormat.parse(str));
            }
        } catch (ParseException e) {
            Logger2.w(e, "getPie2Data failed");
        }
        DataRequests.requestTransPieHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Each history reply ends the loading and pull-to-refresh states before the charts
                // are rebuilt.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                List<DailyStatistics> history = TransDataParser.format(response);
                updatePieData(history);
            }
        }, codeForQuote);
    }

    /**
     * Today's net flow minus the latest traded day's cash flow; 180 against 150 shows 30. "--" is
     * shown until both values are known.
     */
    private void updateVsPrevious() {
        String difference = firstTrans != null && lastPrice != 1.0E300 ? StringUtil.format2KBMIncludeLan(lastPrice - firstTrans.getCashFlow(), 2, true) : "--";
        PieHolder.getVspre(todayPie).setText("(" + CommonUtils.getString(R.string.com_talrotia_quote_trans_vspre) + "：" + difference + ")");
    }

    public final void clearPie(PieHolder pieHolder) {
        PieHolder.getPieChart(pieHolder).clear();
        PieHolder.getNetFlow(pieHolder).setText("");
        PieHolder.getBlockBuy(pieHolder).setText("");
        PieHolder.getBlockSell(pieHolder).setText("");
        PieHolder.getPrivateBuy(pieHolder).setText("");
        PieHolder.getPrivateSell(pieHolder).setText("");
        PieHolder.getNetFlow(pieHolder).setTextColor(QuoteUtils.getColorByUpDown(0));
        // Clearing the today pie also drops its live value and base, so stale numbers cannot feed
        // a later difference or bar.
        if (pieHolder == todayPie) {
            firstTrans = null;
            lastPrice = 1.0E300;
            updateVsPrevious();
        } else if (pieHolder == avgPie) {
            PieHolder.getVspre(pieHolder).setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code comes from the parent tab; with no parent it stays null and handleQuoteStruct
        // ignores every struct.
        parentFragment = (QuoteTabFragment) getParentFragment();
        if (parentFragment != null) {
            code = parentFragment.code;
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
        // todayPie is assigned inside the call's arguments before bindPieViews runs, which lets
        // its holder == todayPie check pick the today layout.
        bindPieViews(todayPie = new TransPieFragment.PieHolder(), rootView.findViewById(R.id.pie1));
        bindPieViews(avgPie = new TransPieFragment.PieHolder(), rootView.findViewById(R.id.pie2));
        View inMark = rootView.findViewById(R.id.in_mark);
        CommonUtils.reSizeView(inMark, 13, 13);
        // The in and out legend squares take the rising and falling colours that the net flow text
        // uses for positive and negative values.
        inMark.setBackgroundColor(QuoteUtils.getColorByUpDown(1));
        View outMark = rootView.findViewById(R.id.out_mark);
        CommonUtils.reSizeView(outMark, 13, 13);
        outMark.setBackgroundColor(QuoteUtils.getColorByUpDown(-1));
        barChartView = rootView.findViewById(R.id.barChart);
        // Height is fixed at 180 while width 0 is passed for the bar chart; the chart object is
        // also set as the view's background drawable.
        CommonUtils.reSizeView(barChartView, 0, 180);
        barChart = new NetFlowChart(barChartView);
        barChart.setNeedRemark(false);
        CommonUtils.setBackgroundDrawable(barChartView, barChart);
        remarkView = (TalroTiaSingleRemarkView) rootView.findViewById(R.id.remark_view);
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    /**
     * Groups the views of one pie block; the fields are set only through the static setters in
     * bindPieViews.
     */
    public static class PieHolder {
        private PieChartView pieChart;
        private TransTextView netFlow;
        private TransTextView vspre;
        private TransTextView blockBuy;
        private TransTextView privateBuy;
        private TransTextView blockSell;
        private TransTextView privateSell;

        private PieHolder() {
        }

        private static PieChartView getPieChart(PieHolder holder) {
            return holder.pieChart;
        }

        private static TransTextView getNetFlow(PieHolder holder) {
            return holder.netFlow;
        }

        private static TransTextView getVspre(PieHolder holder) {
            return holder.vspre;
        }

        private static TransTextView getBlockBuy(PieHolder holder) {
            return holder.blockBuy;
        }

        private static TransTextView getPrivateBuy(PieHolder holder) {
            return holder.privateBuy;
        }

        private static TransTextView getBlockSell(PieHolder holder) {
            return holder.blockSell;
        }

        private static TransTextView getPrivateSell(PieHolder holder) {
            return holder.privateSell;
        }

        private static void setPieChart(PieHolder holder, PieChartView view) {
            holder.pieChart = view;
        }

        private static void setNetFlow(PieHolder holder, TransTextView view) {
            holder.netFlow = view;
        }

        private static void setVspre(PieHolder holder, TransTextView view) {
            holder.vspre = view;
        }

        private static void setBlockBuy(PieHolder holder, TransTextView view) {
            holder.blockBuy = view;
        }

        private static void setPrivateBuy(PieHolder holder, TransTextView view) {
            holder.privateBuy = view;
        }

        private static void setBlockSell(PieHolder holder, TransTextView view) {
            holder.blockSell = view;
        }

        private static void setPrivateSell(PieHolder holder, TransTextView view) {
            holder.privateSell = view;
        }

        /**
         * Order is blockSell, privateSell, privateBuy, blockBuy, the same order as the
         * distribution arrays and the legend colours.
         */
        public TransTextView[] getViews() {
            return new TransTextView[]{this.blockSell, this.privateSell, this.privateBuy, this.blockBuy};
        }
    }

    /**
     * Looks up each view inside the given pie block, so both pies can use the same ids. The today
     * pie shows one centre line. The average pie shows two smaller lines and no "vs previous"
     * text.
     */
    public final void bindPieViews(PieHolder holder, View rootView) {
        PieHolder.setPieChart(holder, (PieChartView) rootView.findViewById(R.id.pieChart));
        PieHolder.setNetFlow(holder, (TransTextView) rootView.findViewById(R.id.net_flow));
        PieHolder.setVspre(holder, (TransTextView) rootView.findViewById(R.id.vspre));
        PieHolder.setBlockBuy(holder, (TransTextView) rootView.findViewById(R.id.block_buy));
        PieHolder.setPrivateBuy(holder, (TransTextView) rootView.findViewById(R.id.private_buy));
        PieHolder.setBlockSell(holder, (TransTextView) rootView.findViewById(R.id.block_sell));
        PieHolder.setPrivateSell(holder, (TransTextView) rootView.findViewById(R.id.private_sell));
        if (holder == todayPie) {
            PieHolder.getPieChart(holder).setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_todays));
        } else {
            PieHolder.getVspre(holder).setText("");
            PieHolder.getPieChart(holder).setCenterText(CommonUtils.getString(R.string.com_talrotia_quote_trans_avg));
            PieHolder.getPieChart(holder).setCenterTextSize(14);
            PieHolder.getPieChart(holder).setCenterText2(CommonUtils.getString(R.string.com_talrotia_quote_trans_5day));
            PieHolder.getPieChart(holder).setCenterTextSize2(14);
        }
        TransTextView[] textViews = new TransTextView[]{(TransTextView) rootView.findViewById(R.id.blk_s_txt), (TransTextView) rootView.findViewById(R.id.pri_s_txt), (TransTextView) rootView.findViewById(R.id.pri_b_txt), (TransTextView) rootView.findViewById(R.id.blk_b_txt)};
        int[] colors = QuoteUtils.getPieChartColors();
        // Legend boxes take the first four pie colours in getViews order; fewer than four colours
        // would throw here.
        for (int i = 0; i < 4; ++i) {
            textViews[i].setBackgroundColor(colors[i]);
        }
    }

    @Override
    public void removeRequest() {
        // Only streaming mode keeps a subscription that needs removing; the one-shot fetch needs
        // no cleanup.
        if (ConfigurationUtils.isHkQuoteTypeSs()) QuoteRequests.removeQuoteTransPie(code);
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // In streaming mode a refresh keeps the running subscription. Otherwise today's data is
        // fetched again on every call. History is fetched in both modes.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!isRefresh) QuoteRequests.requestQuoteTransPie(code);
        } else {
            requestTodayPie(this.code);
        }
        requestHistoryPie(this.code);
        if (parentFragment != null) parentFragment.getNameBar();
    }
}
