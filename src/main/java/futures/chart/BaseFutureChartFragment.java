/*
 * Base fragment for a futures list paired with two charts: tCodeChart for the selected row's
 * future and nonTCodeChart for its underlying. initViews builds the adapter over the shared
 * quoteMap, futureCodes and underlyCodes and must run after rootView is set. It then calls
 * initViewPager, which needs that adapter. handleQuoteStruct updates quote entries in place and
 * records what needs redrawing as keys in a map, which handleUI then reads. The status field on
 * the HSI quote drives the night flags and, on first arrival, the initial chart load and data
 * requests.
 */
package futures.chart;

import app.future.FutureDataStruct;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.ChartDataCallback;
import app.chart2.ChartHelper;
import logging.Logger2;
import futures.watchlist.FutureWatchlistAdapter;
import futures.watchlistpage.FutureWatchlistFragment;

/**
 * Subclasses must supply setUnderlyData and may override sendRequestForFuture and
 * sendRequestForUnderly, which are empty hooks here.
 */
public abstract class BaseFutureChartFragment extends BaseQuoteFragment implements ChartDataCallback,BaseListAdapter.ListAdapterListener {
    public View rootView;
    public ViewPagerListView listView7;
    public BaseListAdapter adapter;
    public ChartHelper tCodeChart;
    public ChartHelper nonTCodeChart;
    public String underlyCode;
    public List<View> chartViews;
    /**
     * Holds quotes for both futures and underlyings, keyed by code; the same map instance is
     * handed to the adapter, so in-place updates made here are what the rows read.
     */
    public Map<String,FutureDataStruct> quoteMap=new HashMap<String,FutureDataStruct>();
    /**
     * Maps a row position to 1 when that row should show night data and to 0 otherwise;
     * canShowNight fills it and the adapter receives it through setShowNightMap.
     */
    public SparseIntArray nightMap=new SparseIntArray();
    /**
     * Set to ask canShowNight for a rebuild of nightMap; canShowNight clears it, so each request
     * rebuilds the map once.
     */
    public boolean needInitNight=false;
    /**
     * Parallel to futureCodes by index: entry i is the underlying of future i, and the list may be
     * shorter or hold empty entries.
     */
    public List<String> underlyCodes=new ArrayList<String>();
    public List<String> futureCodes=new ArrayList<String>();
    public String remarkText= CommonUtils.getString(R.string.com_talrotia_future_remark_show_chart);
    /**
     * Written only by status messages after the first one, so the second message always differs
     * from -1 and takes the change path even if its value matches the first.
     */
    public int marketStatus=-1;
    /**
     * True until the first market status arrives; that message takes the initial-load path instead
     * of the change path.
     */
    public boolean firstLoad=true;

    @Override
    public void _refreshUI(Message message) {
        super._refreshUI(message);
    }

    /**
     * Inflates two copies of the same chart layout: index 0 backs tCodeChart and index 1 backs
     * nonTCodeChart, matching the click listeners' flags. The adapter must already exist, because
     * both views are handed to it at the end.
     */
    public void initViewPager(Context context) {
        chartViews = new ArrayList<View>();
        chartViews.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));

        chartViews.get(0).setOnClickListener(new BaseChartClickListener(true));
        chartViews.get(1).setOnClickListener(new BaseChartClickListener(false));

        // Each legend gets a right margin of this width, truncated to int.
        int rigthDrawDataLength=(int)FutureState.getRigthDrawDataLength();
        View legendView;
        LinearLayout.LayoutParams lp;
        for(View view:chartViews){
            legendView=view.findViewById(R.id.legend);
            lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,0,rigthDrawDataLength,0);
            legendView.setLayoutParams(lp);
        }

        tCodeChart = new ChartHelper((LinearLayout) chartViews.get(0), this);
        nonTCodeChart = new ChartHelper((LinearLayout) chartViews.get(1), this);
        adapter.setChartViews(chartViews.get(0), chartViews.get(1));
        if(SettingLibHelper.updateType==1){
            nonTCodeChart.snapshotMode=true;
            tCodeChart.snapshotMode=true;
        }
    }

    /**
     * Does nothing when rootView is null, which leaves listView7, adapter and both charts null.
     * The watchlist subclass gets FutureWatchlistAdapter and every other subclass gets
     * FutureListAdapter; both read the same map and code lists.
     */
    public void initViews(final Context context) {
        if(rootView!=null){
            initPullToRefresh(rootView);
            listView7 = (ViewPagerListView) rootView.findViewById(R.id.future_listview);
            // The list only receives the swipe layout when pulling is enabled.
            if(swipe.getPullable()){
                listView7.setSwipe(swipe);
            }
            if (this instanceof FutureWatchlistFragment) {
                adapter = new FutureWatchlistAdapter(futureCodes, underlyCodes, quoteMap,this,  swipe);
            } else {
                adapter = new FutureListAdapter(quoteMap,futureCodes,underlyCodes, remarkText,this,  swipe);
            }
            adapter.setShowNightMap(nightMap);
            listView7.setAdapter(adapter);
            adapter.setNeedChangeBg(true);
            initViewPager(context);
        }

    }

    public abstract boolean setUnderlyData(QuoteStruct quoteStruct);

    @Override
    public void structList() {
        super.structList();
    }

    /**
     * Values put into map here are null; only the presence of the keys adapter, day, chart and
     * underly matters to handleUI.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> map) {
        String code = qs.getCode();
        Map<String, Object> valueMap = qs.getFieldValueMap();
        // A subscribed code updates its FutureDataStruct in place; a subscribed code with no entry
        // in quoteMap still reaches the charts.
        if(!TextUtils.isEmpty(code) && codes.contains(code)){
            FutureDataStruct quote=quoteMap.get(code);
            if(quote!=null) {
                isNeedRefresh=true;
                quote.upDate(qs);
                map.put("adapter", null);
                // When the update carries field I5, a T-code future marks the day chart
                // (tCodeChart) for redraw and any other future marks the chart key
                // (nonTCodeChart).
                if(valueMap.get("I5")!=null)map.put(quote.isTCode()?"day":"chart", null);
            }
            //遍历更新chartView
            updateCharts(qs);
        }else{
            // The HSI quote with field 292 carries the market status; it is handled here and
            // returns before setUnderlyData and the chart update.
            if (code.equals("HSI") && qs.getFieldValueMap().containsKey("292")) {
                String csPrice = (String) qs.getFieldValueMap().get("292");
                handleMarketStatus(csPrice, map);
                return;
            }
            // Any other code is offered to the subclass as underlying data, and only an accepted
            // quote refreshes the underlying rows.
            if(setUnderlyData(qs)){
                isNeedRefresh=true;
                map.put("underly", null);
                // For the current underlyCode, field 49 or 34 lets each chart recompute through
                // changeUnderlyCloseOrNominal; a true result schedules that chart's redraw.
                if (code.equals(underlyCode)) {
                    if (valueMap.containsKey("49") || valueMap.containsKey("34")) {
                        // The underlying chart is recomputed only while a row is selected, and
                        // only in night status or while it has no nominalValue yet.
                        if(nonTCodeChart != null && (FutureState.currentStatus == FutureState.nightStatus || TextUtils.isEmpty(nonTCodeChart.nominalValue))){
                            if (nonTCodeChart != null && adapter.getSelectedPosition() >= 0) {
                                if(nonTCodeChart.changeUnderlyCloseOrNominal()){
                                    map.put("chart", null);}
                            }
                        }
                        // The future chart reacts to field 49 only, not to 34.
                        if (tCodeChart != null && qs.getFieldValueMap().containsKey("49")) {
                            if(tCodeChart.changeUnderlyCloseOrNominal()) {
                                map.put("day", null);
                            }
                        }
                    }
                }
            }
            //遍历更新chartView
            updateCharts(qs);
            // Field I5 on a code outside the subscription still requests a day chart redraw.
            if (valueMap.containsKey("I5")) {
                map.put("day", null);
            }
        }
    }

    /**
     * Acts on the keys gathered by handleQuoteStruct. The day and chart keys assume initViewPager
     * has created both charts, and each redraw is skipped until its chart holds a currentQuote.
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        if(map.containsKey("adapter")&&adapter!=null)adapter.setList(futureCodes,underlyCodes);
        if(map.containsKey("day")&&tCodeChart.currentQuote!=null)tCodeChart.reDrawChart();
        if(map.containsKey("chart")&&nonTCodeChart.currentQuote!=null)nonTCodeChart.reDrawChart();
    }
    /**
     * Example: with three futures and underlyCodes ["A", ""] in night status, rows 0, 1 and 2
     * become 1, 0 and 0, because row 1 has an empty underlying and row 2 has none.
     */
    public void canShowNight(){
        if(needInitNight){
            needInitNight=false;
            for(int i = 0; i< futureCodes.size(); i++){
                if(underlyCodes.size()<=i||TextUtils.isEmpty(underlyCodes.get(i))){
                    nightMap.put(i, 0);
                }else{
                    nightMap.put(i,FutureState.currentStatus==FutureState.nightStatus?1:0);
                }
            }
        }
    }
    /**
     * Parses the status with 0 as the default passed to parseToInt and stores it in the shared
     * FutureState.currentStatus before canShowNight reads it.
     */
    public void handleMarketStatus(String cs_Price, HashMap<String, Object> map) {
        try{
            int templ_marketStatus=StringUtil.parseToInt(cs_Price,0);
            FutureState.currentStatus = templ_marketStatus;
            if(firstLoad){
                firstLoad=false;
                // On the first status, nightMap is built, then sendRequestForCodes reloads the
                // selected row's charts and calls both request hooks.
                canShowNight();
                sendRequestForCodes();
            }else{
                if(marketStatus!=templ_marketStatus){
                    marketStatus=templ_marketStatus;
                    canShowNight();
                    // Chart status changes are pushed only while a row is selected.
                    if(adapter.getSelectedPosition() >= 0){
                        tCodeChart.changeMarketStatus();
                        nonTCodeChart.changeMarketStatus();
                    }
                }
            }
            // Posted after every status message, including the first, so the gesture handling runs
            // on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    StockViewHelper.handleGesture(CommonUtils.baseActivity.contentView);
                }
            });
        }catch(Exception e){
            // Any exception on this path is logged and not rethrown to the caller.
            Logger2.w(e,"handleMarketStatus failed");
        }
    }

    /**
     * Passes the quote to whichever charts exist; before initViewPager both are null and the call
     * does nothing.
     */
    public final void updateCharts(QuoteStruct qs) {
        if(tCodeChart!=null)tCodeChart.upDateChartData(qs);
        if(nonTCodeChart!=null)nonTCodeChart.upDateChartData(qs);
    }

    /**
     * Charts load only when the future's month index is 1 or less; for other rows the charts keep
     * their previous quotes. The final notify is posted, so the adapter redraws again after the
     * chart calls have run.
     */
    @Override
    public void onItemClick(int position, FutureDataStruct quote, FutureDataStruct unquote) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        listView7.smoothScrollToPosition(position);
        if(quote!=null&&quote.getMonthIndex()<=1){
            if(tCodeChart!=null)tCodeChart.handleChartData(quote);
            if(nonTCodeChart!=null)nonTCodeChart.handleChartData(unquote);
        }
        mHandler.post(() -> adapter.notifyDataSetChanged());
    }
    /**
     * Returns true only when a scroll was needed, so the caller can tell whether the list was
     * already at the top; the scroll itself is posted to the handler.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if(listView7==null) return false;
        if(!listView7.isTop()){
            mHandler.post(() -> listView7.setSelection(0));
            return true;
        }
        return false;
    }

    /**
     * Routes the quote by kind: T-code futures go to tCodeChart and all others to nonTCodeChart,
     * so both charts must already be created.
     */
    @Override
    public void sendChartData(FutureDataStruct quote) {
        if(quote.isTCode()){
            tCodeChart.handleChartData(quote);
        }else{
            nonTCodeChart.handleChartData(quote);
        }
    }

    /**
     * Each list is bounds-checked on its own because underlyCodes can be shorter than futureCodes.
     * The underlying request hook runs before the future one.
     */
    public void sendRequestForCodes(){
        final int posindex = adapter.getSelectedPosition();
        if (posindex >= 0&&futureCodes.size()>posindex) {
            tCodeChart.handleChartData(quoteMap.get(futureCodes.get(posindex)));
        }
        if (posindex >= 0&&underlyCodes.size()>posindex) {
            nonTCodeChart.handleChartData(quoteMap.get(underlyCodes.get(posindex)));
        }
        sendRequestForUnderly();
        sendRequestForFuture();
    }

    /**
     * Empty hook, called from sendRequestForCodes after sendRequestForUnderly.
     */
    public void sendRequestForFuture() {

    }

    public void sendRequestForUnderly() {

    }

    /**
     * 期货图表页点击图表
     */
    public class BaseChartClickListener implements View.OnClickListener{
        /**
         * True for the chart at index 0 (tCodeChart) and false for the chart at index 1
         * (nonTCodeChart).
         */
        public boolean dayFlag;

        public BaseChartClickListener(boolean dayFlag) {
            this.dayFlag = dayFlag;
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing while no row is selected; otherwise the tapped chart's code is
            // stored in StockViewHelper.chartCode and the chart page opens with I5.
            if (adapter.getSelectedPosition() >= 0) {
                StockViewHelper.jumpFromChart = true;
                if (dayFlag) {
                    if (tCodeChart == null)
                        return;
                    if (tCodeChart.currentQuote == null) {
                        return;
                    }
                    StockViewHelper.chartCode = tCodeChart.currentQuote.getCode();
                } else {
                    if (nonTCodeChart == null)
                        return;
                    if (nonTCodeChart.currentQuote == null) {
                        return;
                    }
                    StockViewHelper.chartCode = nonTCodeChart.currentQuote.getCode();
                }
                StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, StockViewHelper.chartCode, "I5");
            }
        }
    }
}
