/*
 * Shows one list row per day code in nameList, with the night code at the same index of
 * secondNameList as an optional second page of a looping ViewPager. getView reuses or builds a
 * WatchlistHolder, adds or drops the night page, fills both pages through bindDepthItem and
 * bindVcm, then sizes the row by whether it equals selectedPosition. Only the selected row hosts
 * chartView1 and chartView2, which are moved between rows by tracking the chart layouts that hold
 * them. Shared state read across calls is selectedPosition, the per-row page choice in
 * selectedPages and the current chart layouts.
 */
package app.futures;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.futures.data.RecordMap;
import app.futures.data.BidAskInfo;
import app.futures.data.AuctionSession;
import app.futures.data.AuctionIndicators;
import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FutureClickView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.future.FutureListAdapter;
import app.future.FutureUtils;
import app.future.FutureDataStruct;

import app.banner.BannerIndicator;
import app.banner.LoopPagerAdapter;
import app.banner.PageSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter with one row per day code. Each row is a two-page pager, day depth on page 0 and
 * night depth on page 1. At most one row (selectedPosition) is expanded and hosts the shared chart
 * views.
 */
public class FutureDepthAdapter extends FutureListAdapter {
    /**
     * Height given to the selected row when its chart is shown: the measured expanded item plus
     * chartHeight.
     */
    public final int expandedTotalHeight;
    /**
     * Measured height of a depth page with the expand and chart areas both gone; used for every
     * row that is not selected.
     */
    public final int collapsedHeight;
    public final int expandedHeight;
    /**
     * A third of the screen height; every chart layout gets this height and the chart views are
     * added at this height.
     */
    public final int chartHeight;
    /**
     * The eleven colour fields are read once from theme attributes in the constructor; day colours
     * apply to page 0 or a quote with isTCode true, night colours otherwise.
     */
    public final int activeDayMainBgColor;
    public final int activeDayBgColor;
    public final int monthTextColor;
    public final int inactiveDayBgColor;
    public final int inactiveDayMainBgColor;
    public final int inactiveDayTextColor;
    public final int activeNightMainBgColor;
    public final int activeNightBgColor;
    public final int inactiveNightMainBgColor;
    public final int inactiveNightBgColor;
    public final int inactiveNightTextColor;
    public final PullToRefreshLayout refreshLayout;
    /** The pager page the user last picked per row (0 day, 1 night; 0 when none). */
    private final SparseIntArray selectedPages = new SparseIntArray();
    /** The rows' chart layouts now hosting the shared day and night chart views, and the ones before. */
    private LinearLayout dayChartLayout, oldDayChartLayout, nightChartLayout, oldNightChartLayout;

    /**
     * The lists are cleared before the copy so the adapter rows match the given lists exactly,
     * while the map reference is kept, so later entries put into that same map are seen by getItem
     * and binding; CommonUtils.currentActivity must be set before construction because inflation
     * and theme lookup use it.
     */
    public FutureDepthAdapter(List<String> list,List<String> listB,Map<String, FutureDataStruct> map, OnItemClickListener listener, PullToRefreshLayout refreshLayout){
        super();
        nameList.clear();
        secondNameList.clear();
        nameList.addAll(list);
        secondNameList.addAll(listB);
        futureDataMap = map;
        this.refreshLayout = refreshLayout;
        this.listener = listener;
        // The inflater comes from the current activity so attributes in the inflated layouts
        // resolve against its theme.
        inflater = LayoutInflater.from(CommonUtils.currentActivity);
        View vTemp = inflater.inflate(R.layout.com_talrotia_future_depth_item,null);
        View expandTemp = vTemp.findViewById(R.id.expand_view);
        View chartTemp = vTemp.findViewById(R.id.chart_ly);
        // Both optional areas are hidden first so the first measurement yields the collapsed
        // height.
        expandTemp.setVisibility(View.GONE);
        chartTemp.setVisibility(View.GONE);
        // measure(0,0) passes an UNSPECIFIED spec in both directions, so the template reports its
        // natural size.
        vTemp.measure(0,0);
        collapsedHeight = vTemp.getMeasuredHeight();
        // The chart area stays gone, so the second measurement covers the expand area only and the
        // chart height is added separately.
        expandTemp.setVisibility(View.VISIBLE);
        vTemp.measure(0,0);
        expandedHeight = vTemp.getMeasuredHeight();
        // For a 1920 px screen chartHeight is 640; with an expandedHeight of 400 the selected row
        // becomes 1040 px tall.
        chartHeight = (int) (CommonUtils.screenHeight / 3F);
        expandedTotalHeight = expandedHeight + chartHeight;
        // The index in the trailing markers is the position in this array; note active day
        // background is index 0 and its main background index 1, so new attributes must be read by
        // their array position.
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_futures_active_day_bg,//0
                R.attr.com_talrotia_futures_active_day_main_bg,//1
                R.attr.com_talrotia_futures_mth_txt,//2
                R.attr.com_talrotia_futures_inactive_day_bg,//3
                R.attr.com_talrotia_futures_inactive_day_main_bg,//4
                R.attr.com_talrotia_futures_inactive_day_txt,//5
                R.attr.com_talrotia_futures_active_night_bg,//6
                R.attr.com_talrotia_futures_active_night_main_bg,//7
                R.attr.com_talrotia_futures_inactive_night_bg,//8
                R.attr.com_talrotia_futures_inactive_night_main_bg,//9
                R.attr.com_talrotia_futures_inactive_night_txt//10
        });
        // indexs just maps each position to itself, so indexs[k] reads attribute k; an attribute
        // absent from the theme yields black.
        int n = ta.length();
        int[] indexs = new int[n];
        for (int i = 0; i < n; ++i) {
            indexs[i] = i;
        }
        activeDayBgColor = ta.getColor(indexs[0],Color.BLACK);
        activeDayMainBgColor = ta.getColor(indexs[1],Color.BLACK);
        monthTextColor = ta.getColor(indexs[2],Color.BLACK);
        inactiveDayBgColor = ta.getColor(indexs[3],Color.BLACK);
        inactiveDayMainBgColor = ta.getColor(indexs[4],Color.BLACK);
        inactiveDayTextColor = ta.getColor(indexs[5],Color.BLACK);
        activeNightBgColor = ta.getColor(indexs[6],Color.BLACK);
        activeNightMainBgColor = ta.getColor(indexs[7],Color.BLACK);
        inactiveNightBgColor = ta.getColor(indexs[8],Color.BLACK);
        inactiveNightMainBgColor = ta.getColor(indexs[9],Color.BLACK);
        inactiveNightTextColor = ta.getColor(indexs[10],Color.BLACK);
        // The TypedArray is recycled after every colour is read and must not be touched
        // afterwards.
        ta.recycle();
    }

    @Override
    public int getCount() {
        // Row count follows the day list only; a shorter night list is handled per row in getView.
        return nameList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the day quote for the row, or null when the map has no entry for that code.
        return futureDataMap.get(nameList.get(position));
    }

    /**
     * Builds or recycles a row, then binds both pages and decides expansion; calling
     * notifyDataSetChanged from here is safe against looping because a second pass finds the chart
     * layouts already matching.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        WatchlistHolder watchlistHolder = null;
        // A fresh row gets its container, two inflated depth pages, a looping pager adapter over
        // them and a page indicator.
        if(convertView==null){
            watchlistHolder = new WatchlistHolder();
            v = inflater.inflate(R.layout.com_talrotia_future_quote_watchlist_item,parent,false);
            watchlistHolder.itemView = v;
            watchlistHolder.bottomView = v.findViewById(R.id.bottom_view);
            watchlistHolder.picturePager = v.findViewById(R.id.picture_pager);
            watchlistHolder.pageViews = new ArrayList<>();
            // Pages are inflated without a parent because the pager adapter attaches them.
            watchlistHolder.depthView1 = inflater.inflate(R.layout.com_talrotia_future_depth_item,null);
            watchlistHolder.depthView2 = inflater.inflate(R.layout.com_talrotia_future_depth_item,null);
            watchlistHolder.pageViews.add(watchlistHolder.depthView1);
            watchlistHolder.pageViews.add(watchlistHolder.depthView2);
            watchlistHolder.circlesLayout = v.findViewById(R.id.circles);
            // The listener reads capturedHolder.position when a page is picked, so after recycling
            // it acts for whatever row the holder is now bound to.
            final WatchlistHolder capturedHolder = watchlistHolder;
            // On a page change the chart code becomes the day code for page 0 and the night code
            // otherwise, the page is stored per row, and the row is recoloured.
            watchlistHolder.pageListener = new BannerIndicator(2, new PageSelectedListener() {
                @Override
                public void onPageSelectedListener(int i) {
                    StockViewHelper.currentChartCode = i == 0 ? nameList.get(capturedHolder.position) : secondNameList.get(capturedHolder.position);
                    selectedPages.put(capturedHolder.position,i);
                    applyBackground(capturedHolder,i);
                }
            }, watchlistHolder.circlesLayout, refreshLayout);
            watchlistHolder.picturePager.setOnPageChangeListener(watchlistHolder.pageListener);
            watchlistHolder.pageAdapter = new LoopPagerAdapter(watchlistHolder.pageViews);
            watchlistHolder.picturePager.setAdapter(watchlistHolder.pageAdapter);
            // DepthHolder sizes its chart layout with chartHeight, which the constructor has
            // already set.
            watchlistHolder.depthHolder1 = new DepthHolder(watchlistHolder.depthView1,v);
            watchlistHolder.depthHolder2 = new DepthHolder(watchlistHolder.depthView2,v);
            v.setTag(watchlistHolder);
        }else{
            v = convertView;
            watchlistHolder = (WatchlistHolder) v.getTag();
        }
        // This must be set before applyBackground, which compares holder.position with
        // selectedPosition.
        watchlistHolder.position = position;
        // Colours follow the page the recycled pager currently shows; the stored page is restored
        // near the end of this method.
        applyBackground(watchlistHolder, watchlistHolder.picturePager.getCurrentItem());
        // Set when the chart views were moved into this row, so the list is asked to redraw and
        // the row that lost them can render collapsed.
        boolean reloadViewPager = false;
        // The night page is present only when this row has a non-empty night code.
        // LoopPagerAdapter is built from pageViews, so a new adapter is set whenever that list
        // changes.
        if(secondNameList!=null && secondNameList.size()>position && !TextUtils.isEmpty(secondNameList.get(position))){
            // Adding the night page back requires a new adapter because LoopPagerAdapter is built
            // from pageViews.
            if(!watchlistHolder.pageViews.contains(watchlistHolder.depthView2)){
                watchlistHolder.pageViews.add(watchlistHolder.depthView2);
                watchlistHolder.pageAdapter = new LoopPagerAdapter(watchlistHolder.pageViews);
                watchlistHolder.picturePager.setAdapter(watchlistHolder.pageAdapter);
                watchlistHolder.circlesLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if(watchlistHolder.pageViews.contains(watchlistHolder.depthView2)){
                // The pager is moved to page 0 before the night page is removed so its current
                // item stays within the shorter list.
                watchlistHolder.picturePager.setCurrentItem(0, false);
                watchlistHolder.pageAdapter.notifyDataSetChanged();
                watchlistHolder.pageViews.remove(watchlistHolder.depthView2);
                watchlistHolder.pageAdapter = new LoopPagerAdapter(watchlistHolder.pageViews);
                watchlistHolder.picturePager.setAdapter(watchlistHolder.pageAdapter);
                // INVISIBLE rather than GONE keeps the indicator's space, so single-page rows keep
                // the same layout as two-page rows.
                watchlistHolder.circlesLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Either quote may be null; bindDepthItem then clears that page's views.
        FutureDataStruct firstQuote = getFutureDataStruct(nameList,position);
        bindDepthItem(position,firstQuote,watchlistHolder.depthHolder1);
        FutureDataStruct secondQuote = getFutureDataStruct(secondNameList,position);
        bindDepthItem(position,secondQuote,watchlistHolder.depthHolder2);

        //layout
        int rowHeight = collapsedHeight;
        // Both pages expand together so swiping between day and night keeps the same height.
        if(selectedPosition ==position){
            watchlistHolder.depthHolder1.expandView.setVisibility(View.VISIBLE);
            watchlistHolder.depthHolder2.expandView.setVisibility(View.VISIBLE);
            rowHeight = expandedTotalHeight;
            // A chart view can sit in only one layout, so when this row already holds it the
            // layout is just shown.
            if(watchlistHolder.depthHolder1.chartLayout== dayChartLayout){
                watchlistHolder.depthHolder1.chartLayout.setVisibility(View.VISIBLE);
            }else{
                // Otherwise the previous holder is emptied first, because addView fails for a
                // child that still has a parent, and this row's layout becomes the new holder.
                oldDayChartLayout = dayChartLayout;
                if (null != oldDayChartLayout) {
                    oldDayChartLayout.removeAllViews();
                }
                dayChartLayout = watchlistHolder.depthHolder1.chartLayout;
                dayChartLayout.addView(chartView1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartHeight));
                watchlistHolder.depthHolder1.chartLayout.setVisibility(View.VISIBLE);
                reloadViewPager = true;
            }
            // Same move for the night chart view, tracked separately because each page has its own
            // chart layout.
            if(watchlistHolder.depthHolder2.chartLayout== nightChartLayout){
                watchlistHolder.depthHolder2.chartLayout.setVisibility(View.VISIBLE);
            }else{
                oldNightChartLayout = nightChartLayout;
                if (null != oldNightChartLayout) {
                    oldNightChartLayout.removeAllViews();
                }
                nightChartLayout = watchlistHolder.depthHolder2.chartLayout;
                nightChartLayout.addView(chartView2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartHeight));
                watchlistHolder.depthHolder2.chartLayout.setVisibility(View.VISIBLE);
                reloadViewPager = true;
            }
            // With a day quote whose month index is above 1, e.g. 2, both charts are hidden, the
            // row uses expandedHeight and the orientation listener is switched off; index 0, 1 or
            // a null quote keeps the chart.
            if(firstQuote!=null && firstQuote.getMonthIndex()>1){
                watchlistHolder.depthHolder1.chartLayout.setVisibility(View.GONE);
                watchlistHolder.depthHolder2.chartLayout.setVisibility(View.GONE);
                rowHeight = expandedHeight;
                CommonUtils.disableOrientationEventListener();
            }else{
                CommonUtils.enableOrientationEventListener();
                // The chart code follows the page now showing: page 0 takes the day code, any
                // other page the night code.
                StockViewHelper.currentChartCode = watchlistHolder.picturePager.getCurrentItem()==0 ? nameList.get(position) : secondNameList.get(position);
            }
        }else{
            watchlistHolder.depthHolder1.chartLayout.setVisibility(View.GONE);
            watchlistHolder.depthHolder1.expandView.setVisibility(View.GONE);
            watchlistHolder.depthHolder2.chartLayout.setVisibility(View.GONE);
            watchlistHolder.depthHolder2.expandView.setVisibility(View.GONE);
        }
        // Redraws the list after a chart move so the row that gave up the charts re-binds as
        // collapsed.
        if(reloadViewPager) notifyDataSetChanged();
        // The pager's height sets the row height; collapsed, expanded or expanded plus chart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        watchlistHolder.picturePager.setLayoutParams(layoutParams);
        // Listeners are rebuilt on each bind so they carry this position and these quotes; the
        // night page takes no clicks without a night quote.
        watchlistHolder.depthView1.setOnClickListener(new ItemClickListener(position,firstQuote,secondQuote));
        if(secondQuote!=null) watchlistHolder.depthView2.setOnClickListener(new ItemClickListener(position,firstQuote,secondQuote));
        else watchlistHolder.depthView2.setOnClickListener(null);
        if(selectedPages!=null){
            // SparseIntArray returns 0 for rows never swiped, so those rows open on the day page.
            int currentPager = selectedPages.get(position);
            if(currentPager>=0){
                watchlistHolder.picturePager.setCurrentItem(selectedPages.get(position),false);
            }
        }
        return v;
    }
	
    /**
     * Selected rows get the active palette and others the inactive one; page 0 picks day colours,
     * any other page night colours, e.g. holder.position 3 equal to selectedPosition 3 on page 1
     * gives activeNightBgColor and activeNightMainBgColor.
     */
    public final void applyBackground(WatchlistHolder holder, int pagerIndex){
        if (holder.position==selectedPosition) {
		    holder.itemView.setBackgroundColor(pagerIndex==0 ? activeDayBgColor : activeNightBgColor);
            holder.bottomView.setBackgroundColor(pagerIndex==0 ? activeDayMainBgColor : activeNightMainBgColor);
        }else {
			holder.itemView.setBackgroundColor(pagerIndex==0 ? inactiveDayBgColor : inactiveNightBgColor);
            holder.bottomView.setBackgroundColor(pagerIndex==0 ? inactiveDayMainBgColor : inactiveNightMainBgColor);
		}
    }

    /**
     * Fills one depth page from a quote. A null quote clears the page.
     */
    public final void bindDepthItem(int position, FutureDataStruct fq,DepthHolder depthHolder){
        if(fq!=null){
            final String code = fq.getCode();
            depthHolder.nominalText.setText(fq.getNominal());
            depthHolder.chgText.setText(fq.getChg() + "  " +fq.getChgPer());
            // By the casts below, the array holds the text colour, the arrow drawable and the
            // arrow visibility, in that order.
            Object arr[] = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,fq.getChg());
            depthHolder.nominalText.setTextColor((int)arr[0]);
            depthHolder.chgText.setTextColor((int)arr[0]);
            depthHolder.arrowImage.setImageDrawable((Drawable) arr[1]);
            depthHolder.arrowImage.setVisibility((int)arr[2]);

            // The theme text colour is read on each bind and used when the premium is zero or
            // empty.
            TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
            int defaultColor =  ta.getColor(0,Color.BLACK);
            ta.recycle();
            depthHolder.premNameText.setText(fq.getPremName());
            depthHolder.premText.setText(fq.getPrem());
            // For languages other than "eng" the sign characters are stripped from the shown text,
            // e.g. "-12.5" shows as "12.5", while the sign is still shown by the colour below.
            if(!TextUtils.isEmpty(fq.getPrem())){
                depthHolder.premNameText.setVisibility(View.VISIBLE);
                if(("eng").equals(SettingLibHelper.getLang())){
                    depthHolder.premText.setText(fq.getPrem());
                }else{
                    if(fq.getPrem().startsWith("-")){
                        depthHolder.premText.setText(fq.getPrem().replace("-", ""));
                    }
                    if(fq.getPrem().startsWith("+")){
                        depthHolder.premText.setText(fq.getPrem().replace("+", ""));
                    }
                }
                // The parse uses the original signed string, so "+3" gets the up colour and "-3"
                // the down colour even when the sign is hidden.
                if(StringUtil.parseDouble(fq.getPrem()) > 0){
                    depthHolder.premNameText.setTextColor(StockViewHelper.getColorByUpDown(true));
                    depthHolder.premText.setTextColor(StockViewHelper.getColorByUpDown(true));
                }else if(StringUtil.parseDouble(fq.getPrem()) < 0){
                    depthHolder.premNameText.setTextColor(StockViewHelper.getColorByUpDown(false));
                    depthHolder.premText.setTextColor(StockViewHelper.getColorByUpDown(false));
                }else{
                    depthHolder.premNameText.setTextColor(defaultColor);
                    depthHolder.premText.setTextColor(defaultColor);
                }
            }else{
                depthHolder.premNameText.setVisibility(View.GONE);
                depthHolder.premNameText.setTextColor(defaultColor);
                depthHolder.premText.setTextColor(defaultColor);
            }

            depthHolder.prvVolText.setText(fq.getPrvVol());
            depthHolder.golText.setText(fq.getGol());
            depthHolder.nolText.setText(fq.getNol());

            depthHolder.highText.setText(fq.getHigh());
            depthHolder.lowText.setText(fq.getLow());
            depthHolder.openText.setText(fq.getOpen());
            depthHolder.closeText.setText(fq.getClose());
            depthHolder.volText.setText(fq.getVol());
            depthHolder.tickText.setText(fq.getTick());
            depthHolder.volTickText.setText(fq.getVolTick());

            RecordMap depthBook = fq.getFutureDepthMap();
            // All ten ask and bid rows are cleared first, so levels missing from the book stay empty.
            for (int i = 0; i < depthHolder.askPriceViews.length; i++) {
                depthHolder.askPriceViews[i].setText("");
                depthHolder.bidPriceViews[i].setText("");
                depthHolder.askQtyViews[i].setText("");
                depthHolder.bidQtyViews[i].setText("");
            }
            if(depthBook != null){
                Map<String, BidAskInfo> map = depthBook.getMap();
                if (map!= null && map.size() > 0) {
                    for (int i = 0; i < depthHolder.askPriceViews.length; i++) {
                        String leftKey = i+"A";
                        String rightKey = i+"B";
                        if(map.containsKey(leftKey)){
                            if(map.get(leftKey)!=null)
                            {
                                depthHolder.askPriceViews[i].setText(FutureUtils.formatBidAsk(map.get(leftKey).getAskPrice(), map.get(leftKey).getAskQty(), code));
                                // An empty quantity clears the field; otherwise it is wrapped,
                                // e.g. "15" becomes "(15)".
                                depthHolder.askQtyViews[i].setText(map.get(leftKey).getAskQty().equals("")?null:"("+map.get(leftKey).getAskQty()+")");
                            }
                        }

                        if(map.containsKey(rightKey)){
                            if(map.get(rightKey)!=null)
                            {
                                depthHolder.bidPriceViews[i].setText(FutureUtils.formatBidAsk(map.get(rightKey).getBidPrice(), map.get(rightKey).getBidQty(), code));
                                depthHolder.bidQtyViews[i].setText(map.get(rightKey).getBidQty().equals("")?null:"("+map.get(rightKey).getBidQty()+")");
                            }
                        }
                    }
                }
            }

            // The code's last two characters are the month and the text between the first dot and
            // those two is the year, e.g. "X.2403" gives year "24" and month "03"; without a dot
            // indexOf returns -1 and the year starts at the first character.
            String year = code.substring(code.indexOf(".") + 1, code.length() - 2)+ CommonUtils.getString(R.string.com_talrotia_future_year);
            String month = "";
            if(("eng").equals(SettingLibHelper.getLang())){
                // Integer.valueOf("03") is 3, which MonthEng turns into the month label; other
                // languages show the two digits with a month suffix.
                month = FutureUtils.MonthEng(Integer.valueOf(code.substring(code.length()-2))) ;
            }else{
                month = code.substring(code.length()-2) + CommonUtils.getString(R.string.com_talrotia_future_mth);
            }
            // The label in brackets depends only on isTCode.
            String tCode = fq.isTCode()?CommonUtils.getString(R.string.com_talrotia_future_t):CommonUtils.getString(R.string.com_talrotia_future_t_1);
            depthHolder.monthText.setText(year + " " + month + "(" + tCode + ")");
            // The selected row hides the remark and uses active colours; the day or night palette
            // here follows the quote's isTCode, not the pager page.
            if (selectedPosition ==position) {
                depthHolder.chartRemark.setVisibility(View.GONE);
                if (fq.isTCode()) {
                    depthHolder.mainBg.setBackgroundColor(activeDayMainBgColor);
                    depthHolder.monthText.setBackgroundColor(activeDayBgColor);
                    depthHolder.monthText.setTextColor(monthTextColor);
                } else {
                    depthHolder.mainBg.setBackgroundColor(activeNightMainBgColor);
                    depthHolder.monthText.setBackgroundColor(activeNightBgColor);
                    depthHolder.monthText.setTextColor(monthTextColor);
                }
            } else {
                depthHolder.chartRemark.setVisibility(View.VISIBLE);
                if (fq.isTCode()) {
                    depthHolder.mainBg.setBackgroundColor(inactiveDayMainBgColor);
                    depthHolder.monthText.setBackgroundColor(inactiveDayBgColor);
                    depthHolder.monthText.setTextColor(inactiveDayTextColor);
                } else {
                    depthHolder.mainBg.setBackgroundColor(inactiveNightMainBgColor);
                    depthHolder.monthText.setBackgroundColor(inactiveNightBgColor);
                    depthHolder.monthText.setTextColor(inactiveNightTextColor);
                }
            }
            // Tapping the chart area flags the jump and opens the chart page for this quote's
            // code, captured when the row was bound.
            depthHolder.chartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockViewHelper.isJumpToChart = true;
                    StockViewHelper.currentChartCode = code;
                    StockViewHelper.jumpToChartPage(CommonUtils.currentActivity,StockViewHelper.currentChartCode, "I5");
                }
            });
            bindVcm(fq.getVts(), fq.getDigit(), depthHolder, position);
        }else{
            depthHolder.nominalText.setText("");
            depthHolder.chgText.setText("");
            depthHolder.arrowImage.setVisibility(View.INVISIBLE);
            depthHolder.premNameText.setVisibility(View.GONE);
            depthHolder.premText.setText("");
            depthHolder.prvVolText.setText("");
            depthHolder.golText.setText("");
            depthHolder.nolText.setText("");
            depthHolder.highText.setText("");
            depthHolder.lowText.setText("");
            depthHolder.openText.setText("");
            depthHolder.closeText.setText("");
            depthHolder.volText.setText("");
            depthHolder.tickText.setText("");
            depthHolder.volTickText.setText("");
            depthHolder.monthText.setText("");
            for (int i = 0; i < depthHolder.askPriceViews.length; i++) {
                depthHolder.askPriceViews[i].setText("");
                depthHolder.bidPriceViews[i].setText("");
                depthHolder.askQtyViews[i].setText("");
                depthHolder.bidQtyViews[i].setText("");
            }
            depthHolder.chartLayout.setOnClickListener(null);
            bindVcm(null, 0, depthHolder, position);
        }
    }

    public final void bindVcm(AuctionIndicators rts, int digit, DepthHolder holder, int position)
    {
        // Both views are hidden up front so a recycled row never keeps an indicator from its
        // previous quote.
        holder.vcmLayout.setVisibility(View.GONE);
        holder.vcmText.setVisibility(View.GONE);

        if(rts == null){
            return;
        }
        AuctionSession morningIndicator = rts.getMorningIndicator();
        AuctionSession afternoonIndicator = rts.getAfternoonIndicator();

        // A morning session counts only when it reports an indicator; an afternoon session with
        // none falls back to the morning one.
        if (morningIndicator != null && !morningIndicator.isIndicator())
            morningIndicator = null;
        if (afternoonIndicator == null || !afternoonIndicator.isIndicator())
            afternoonIndicator = morningIndicator;

        // For example an active morning and inactive afternoon shows the morning session; both
        // inactive leaves everything hidden.
        AuctionSession indicator = afternoonIndicator;
        if (indicator == null)
            return;
        // The selected row shows start time and price limits; other rows only get the short label
        // through checkVCM.
        if (selectedPosition == position) {
            holder.vcmLayout.setVisibility(View.VISIBLE);
            // The last three characters of the start time are dropped, e.g. "10:15:00" shows as
            // "10:15".
            holder.vcmTime.setText(
                    indicator.getStartTime().substring(0, indicator.getStartTime().length()-3));
            // Both limits are rounded with the quote's digit count before being combined into one
            // text.
            holder.vcmUpDownLimit.setText(
                    CommonUtils.getLow_High(
                            StringUtil.formatRoundNumber(
                                    indicator.getLowPrice(), digit), StringUtil.formatRoundNumber(indicator.getUpperPrice(),
                                    digit))
            );
        }  else {
            StockViewHelper.checkVCM(holder.vcmText,true,true);
        }
    }

    /**
     * Held as the row view's tag; position is rewritten on every bind and read by the page
     * listener.
     */
    public class WatchlistHolder{
        public View itemView;
        public RelativeLayout bottomView;
        public View depthView1,depthView2;
        public DepthHolder depthHolder1,depthHolder2;

        public List<View> pageViews;
        public LinearLayout circlesLayout;
        public LoopPagerAdapter pageAdapter;
        public ViewPager picturePager;
        public BannerIndicator pageListener;

        public int position;
    }
    /**
     * Views of one depth page; the four arrays are indexed by book level 0 to 9, matching the "A"
     * and "B" keys.
     */
    public class DepthHolder{
        public TransTextView [] bidPriceViews = new TransTextView[10];
        public TransTextView [] askPriceViews = new TransTextView[10];
        public TransTextView [] bidQtyViews = new TransTextView[10];
        public TransTextView [] askQtyViews = new TransTextView[10];

        public View vcmLayout;
        public TransTextView vcmText,vcmTime,vcmUpDownLimit;
        public TransTextView monthText,nominalText,chgText,premNameText,premText;
        public View midLine;
        public TransTextView highText,lowText,openText,closeText,volText,tickText,volTickText,prvVolText,golText,nolText;
        public TransTextView nameText;
        public FutureClickView chartRemark;
        public View expandView;
        public View topBg, mainBg;
        public LinearLayout chartLayout;
        public ImageView arrowImage;

        /**
         * Looks up every view once; chart layout height is fixed to chartHeight so moved chart
         * views fit.
         */
        public DepthHolder(View v, View listViews){
            vcmLayout = v.findViewById(R.id.vcm_ly);
            vcmText = v.findViewById(R.id.vcm_txt);
            vcmTime = v.findViewById(R.id.vcm_time);
            vcmUpDownLimit = v.findViewById(R.id.vcm_up_down_limit);
            vcmText = v.findViewById(R.id.vcm_txt);
            midLine = v.findViewById(R.id.m_line);
            midLine.setVisibility(View.GONE);
            nameText = v.findViewById(R.id.name);
            nameText.setVisibility(View.GONE);
            monthText = v.findViewById(R.id.month);
            expandView = v.findViewById(R.id.expand_view);
            chartRemark = v.findViewById(R.id.chart_remark);
            chartRemark.setText(CommonUtils.getString(R.string.com_talrotia_future_remark_show_depth));
            nominalText = v.findViewById(R.id.nominal);
            chgText = v.findViewById(R.id.chg);
            premNameText = v.findViewById(R.id.prem_name);
            premText = v.findViewById(R.id.prem);
            highText = v.findViewById(R.id.high);
            lowText = v.findViewById(R.id.low);
            openText = v.findViewById(R.id.open);
            closeText = v.findViewById(R.id.close);
            volText = v.findViewById(R.id.vol);
            tickText = v.findViewById(R.id.tick);
            volTickText = v.findViewById(R.id.vol_tick);
            arrowImage = v.findViewById(R.id.arrow);
            CommonUtils.reSizeView(arrowImage,12,12);
            prvVolText = v.findViewById(R.id.prv_vol);
            golText = v.findViewById(R.id.gol);
            nolText = v.findViewById(R.id.nol);
            int arr[] = {R.id.line0, com.qualevik.fidosdklib.R.id.line1, R.id.line2, com.qualevik.fidosdklib.R.id.line3,
                    R.id.line4, R.id.line5, R.id.line6, R.id.line7, R.id.line8, R.id.line9};
            // Each of the ten line views holds one level's bid, bid quantity, ask and ask
            // quantity.
            for(int i = 0; i < 10;i++){
                View vTemp = v.findViewById(arr[i]);
                bidPriceViews[i] = (TransTextView) vTemp.findViewById(R.id.bid);
                bidQtyViews[i] = (TransTextView) vTemp.findViewById(R.id.qty_bid);
                askPriceViews[i] = (TransTextView) vTemp.findViewById(R.id.ask);
                askQtyViews[i] = (TransTextView) vTemp.findViewById(R.id.qty_ask);
            }
            // Only level 0 gets the fixed bid and ask colours; other levels keep the layout's
            // colours.
            bidPriceViews[0].setTextColor(CommonUtils.getColor(R.color.com_talrotia_bid));
            bidQtyViews[0].setTextColor(CommonUtils.getColor(R.color.com_talrotia_bid));
            askPriceViews[0].setTextColor(CommonUtils.getColor(R.color.com_talrotia_ask));
            askQtyViews[0].setTextColor(CommonUtils.getColor(R.color.com_talrotia_ask));
            topBg = v.findViewById(R.id.top_bg);
            mainBg = v.findViewById(R.id.main_bg);
            chartLayout = v.findViewById(R.id.chart_ly);
            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartHeight);
            chartLayout.setLayoutParams(layoutParams);
        }
    }
}
