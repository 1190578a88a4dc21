/*
 * Variant of the futures chart screen built on RefreshContentFragment. A pull-to-refresh first
 * requests the HSI market state; the reply then runs a task on the handler thread that rebuilds
 * nightMap if asked, calls the request hooks and reloads both charts for the selected row. Quote
 * batches passed to handleDataStruct update quoteMap entries in place and send message 2, which
 * ends any running refresh and rebinds the adapter lists. Underlying quotes arrive through
 * quoteListener. initViews must run after rootView is set, and it creates the adapter before
 * initViewPager needs it.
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
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.chart2.ChartDataCallback;
import app.chart2.ChartHelper;
import app.quote.DataRequests;
/**
 * Futures list with two charts: tCodeChart shows the selected row's future and nonTCodeChart its
 * underlying. Updates change the FutureDataStruct objects in quoteMap in place, and the adapter and
 * charts read those same objects.
 */
public class FutureChartFragment extends RefreshContentFragment implements ChartDataCallback,BaseListAdapter.ListAdapterListener {
    public View rootView;
    public ViewPagerListView listView;
    public FutureListAdapter adapter;
    public ChartHelper tCodeChart;
    public ChartHelper nonTCodeChart;
    public String title;
    public List<View> chartViews;
    public Map<String,FutureDataStruct> quoteMap=new HashMap<String,FutureDataStruct>();
    public SparseIntArray nightMap=new SparseIntArray();

    /**
     * Set to ask the market state task to rebuild nightMap; that task clears it, so each request
     * rebuilds the map once.
     */
    public boolean needInitNight=false;

    /**
     * Parallel to futureCodes by index, and may be shorter or hold empty entries for futures
     * without an underlying.
     */
    public List<String> underlyCodes = new ArrayList<String>();
    public List<String> futureCodes = new ArrayList<String>();
    public String[] codeArray = new String[2];
    public String emptyValue = "";
    public String emptyText = "";
    /**
     * When set, the next batch handled by quoteListener clears it and sends message 2 once.
     */
    public boolean pendingRefresh = false;
    /**
     * Created together with the fragment and bound to it; its callbacks read tCodeChart and
     * adapter, which exist only after initViews.
     */
    public final RefreshContentLibFragment.RefreshCallback quoteListener = new UnderlyQuoteListener(this);

    /**
     * Message 2 is the single UI refresh signal: it ends a pull-to-refresh in progress and rebinds
     * the lists. Other message codes are ignored here.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                if(isRefreshing){
                    isRefreshing=false;
                    swipe.refreshFinish(0);
                }
                if(adapter!=null)adapter.setList(futureCodes,underlyCodes);
                break;
        }
    }

    /**
     * Codes outside the subscribed codes list, or with no quoteMap entry, are dropped. One message
     * 2 covers the whole batch and is sent only if at least one entry changed, so an empty queue
     * sends nothing.
     */
    public void handleDataStruct(QuoteQueue que) {
        int count = que.size();
        boolean refresh=false;
        if(count>0){
            Iterator<QuoteStruct> iter = que.getQueue().iterator();
            while (iter.hasNext()) {
                QuoteStruct qs = iter.next();
                String code = qs.getCode();
                if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                    FutureDataStruct quote=quoteMap.get(code);
                    if(quote!=null){
                        quote.upDate(qs);
                        refresh=true;
                    }
                }
            }
        }
        if(refresh){
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Index 0 backs tCodeChart and index 1 backs nonTCodeChart, matching the click listeners'
     * flags. Unlike the base class, snapshotMode is never set, and the adapter must already exist.
     */
    public void initViewPager(Context context) {
        chartViews = new ArrayList<View>();
        chartViews.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));

        chartViews.get(0).setOnClickListener(new FutureChartClickListener(true));
        chartViews.get(1).setOnClickListener(new FutureChartClickListener(false));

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

        nonTCodeChart = new ChartHelper((LinearLayout) chartViews.get(1), this);
        tCodeChart = new ChartHelper((LinearLayout) chartViews.get(0), this);
        adapter.setChartViews(chartViews.get(0), chartViews.get(1));
    }

    /**
     * A pull sets isRefreshing before sendRequest, so a later message 2 can end the refresh. The
     * request is flagged fromReconnect only when updateType is 1.
     */
    public void initViews(final Context context) {
        if(rootView!=null){
            swipe = (PullToRefreshLayout)rootView.findViewById(R.id.refresh_layout);
            swipe.setOnRefreshListener(() -> {
                isRefreshing=true;
                sendRequest(SettingLibHelper.updateType == 1);
            });
            listView = (ViewPagerListView) rootView.findViewById(R.id.future_listview);
            listView.setSwipe(swipe);
            adapter = new FutureListAdapter(quoteMap,futureCodes,  underlyCodes,title,this, swipe);
            adapter.setShowNightMap(nightMap);
            listView.setAdapter(adapter);
            initViewPager(context);
        }

    }

    /**
     * The subclass hook runs before the selection changes, so it still sees the previous selected
     * position through the adapter. Charts load only when the month index is 1 or less.
     */
    @Override
    public void onItemClick(int position, FutureDataStruct quote, FutureDataStruct unquote) {
        sendRequestOnItemClick(position, quote, unquote);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if(quote!=null&&quote.getMonthIndex()<=1){
            if(tCodeChart !=null)tCodeChart.handleChartData(quote);
            if(nonTCodeChart !=null)nonTCodeChart.handleChartData(unquote);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when a scroll was needed; the scroll itself is posted to the handler.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if(listView==null) return false;
        if(!listView.isTop()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Scrolls to the selected row and notifies the adapter before handing the quote to the chart
     * for its kind.
     */
    @Override
    public void sendChartData(FutureDataStruct quote) {
        listView.smoothScrollToPosition(adapter.getSelectedPosition());
        //ListAdapter会更新index和code
        adapter.notifyDataSetChanged();
        if(quote.isTCode()){
            tCodeChart.handleChartData(quote);
        }else{
            nonTCodeChart.handleChartData(quote);
        }
    }

    /**
     * Empty hook, called at the start of onItemClick.
     */
    public void sendRequestOnItemClick(int position, FutureDataStruct quote, FutureDataStruct unquote) {

    }

    /**
     * Requests the HSI market state; an empty reply or an error sends message 2, so a pull in
     * progress ends. fromReconnect is not read here.
     */
    @Override
    public void sendRequest(boolean fromReconnect) {
        DataRequests.requestMarketState(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue que) {
                if (que == null || que.size() <= 0) {
                    mHandler.sendEmptyMessage(2);
                    return;
                }
                for (QuoteStruct struct : que.getQueue()) {
                    if (struct.getCode().equals("HSI")) {
                        // The status from field 292 is written to the shared FutureState before
                        // the posted task reads it for nightMap.
                        FutureState.currentStatus = StringUtil.parseToInt((String) struct.getFieldValueMap().get("292"), 0);
                            // On the handler thread: rebuild nightMap if asked, call the future
                            // hook before the underlying one (the reverse of the base class), then
                            // reload each chart, bounds-checking its own list.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(needInitNight){
                                        needInitNight=false;
                                        for(int i=0;i<futureCodes.size();i++){
                                            if(underlyCodes.size()<=i|| TextUtils.isEmpty(underlyCodes.get(i))){
                                                nightMap.put(i, 0);
                                            }else{
                                                nightMap.put(i, FutureState.currentStatus== FutureState.nightStatus?1:0);
                                            }
                                        }
                                    }
                                    sendRequestForFuture();
                                    sendRequestForUnderly();
                                    int selectedPosition=adapter.getSelectedPosition();
                                    if (selectedPosition >= 0&&futureCodes.size()>selectedPosition) {
                                        tCodeChart.handleChartData(quoteMap.get(futureCodes.get(selectedPosition)));
                                    }
                                    if (selectedPosition >= 0&&underlyCodes.size()>selectedPosition) {
                                        nonTCodeChart.handleChartData(quoteMap.get(underlyCodes.get(selectedPosition)));
                                    }
                                }
                            });
                    }
                }
            }

            @Override
            public void handleTime(String[] s) {
            }

            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }

        }, "HSI");
    }

    public void sendRequestForFuture() {

    }

    public void sendRequestForUnderly() {

    }

    /**
     * The default rejects every quote, so UnderlyQuoteListener skips every quote until a subclass
     * overrides this.
     */
    public boolean setUnderlyData(QuoteStruct quoteStruct) {
        return false;
    }


    public class FutureChartClickListener implements View.OnClickListener{
        /**
         * True for the chart at index 0 (tCodeChart) and false for the chart at index 1
         * (nonTCodeChart).
         */
        public boolean dayFlag;

        public FutureChartClickListener(boolean dayFlag) {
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
