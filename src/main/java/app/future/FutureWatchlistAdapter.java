/*
 * Builds the rows of a futures quote list in which each row is a ViewPager with one page for the
 * contract named in nameList and, when secondNameList has a non-empty entry at that row, a second
 * page for that contract. The constructor measures one page layout to fix the base row height and
 * resolves every theme colour once. getView reuses a RowHolder kept in the view's tag, rebinds
 * both pages, grows the selected row and moves the shared chart views into its chart containers,
 * then colours the row by selection and by which page is showing. Swiping a page records the page
 * index in nightMap and sets StockViewHelper.lastChartInterval, and getView reads nightMap to
 * restore that page when the row is bound again.
 */
package app.future;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.FutureClickView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.banner.BannerIndicator;
import app.banner.LoopPagerAdapter;
import app.banner.PageSelectedListener;
import app.futures.data.AuctionIndicators;
import app.futures.data.AuctionSession;
import app.futures.watchlist.FutureWatchlistFragment;
import app.futures.watchlist.FutureWatchlistFragment2;
import app.futures3.FutureQuoteFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FutureWatchlistAdapter extends FutureListAdapter
{
    /**
     * Maps the part of a contract code before its first "." to a display name; it is read only
     * when showName is true, and both are set through setShowName.
     */
    Map<String, String> nameMap;
    private boolean showName= false;
    private RefreshContentFragment contentFragment;
    /**
     * Per-row time text keyed by list position; while it is null the time view keeps whatever text
     * it already holds, including text from a recycled row.
     */
    private SparseArray<String> timeRemarks;

    /**
     * Unexpanded height of one pager page, used as the pager height of each row; the selected row
     * uses 2.5 times this value.
     */
    private int itemHeight;
    /**
     * Colours are resolved once in the constructor; names with "Day" go with the first pager page
     * and names with "Night" go with the second, "active" applies to selectedPosition and
     * "inactive" to all other rows.
     */
    private int activeDayBgColor, inactiveDayBgColor, activeNightBgColor, inactiveNightBgColor;
    private int activeDayWlBgColor, inactiveDayWlBgColor, activeNightWlBgColor, inactiveNightWlBgColor;
    private int activeDayMainBgColor, activeNightMainBgColor, inactiveDayMainBgColor, inactiveNightMainBgColor;
    private int monthTextColor, inactiveDayTextColor, inactiveNightTextColor;
    private String chartTitle;
    private PullToRefreshLayout refreshLayout;

    /**
     * Names are copied into the inherited lists with addAll, so later changes to the caller's
     * lists are not seen, and a null list throws NullPointerException. The fragment is cast to
     * OnItemClickListener, so a fragment that does not implement it fails here with
     * ClassCastException.
     */
    public FutureWatchlistAdapter(Map<String, FutureDataStruct> dataMap, List<String> names, List<String> secondNames, String chartTitleStr, RefreshContentFragment contentFragment, PullToRefreshLayout prtLayout){
        chartTitle = chartTitleStr;
        futureDataMap = dataMap;
        nameList.addAll(names);
        secondNameList.addAll(secondNames);
        this.contentFragment = contentFragment;
        listener = (OnItemClickListener) contentFragment;
        refreshLayout = prtLayout;
        inflater = LayoutInflater.from(CommonUtils.currentActivity);
        // This throwaway page is inflated only to be measured; the name view's visibility is set
        // first because it changes the measured height for the two watchlist fragments.
        View view = inflater.inflate(R.layout.com_talrotia_future_quote_watchlist_viewpager_item , null);
        View name= view.findViewById(R.id.name);
        if(contentFragment instanceof FutureWatchlistFragment|| contentFragment instanceof FutureWatchlistFragment2) {
            name.setVisibility(View.VISIBLE);
        }
        else
            name.setVisibility(View.GONE);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so getMeasuredHeight returns the
        // page's natural wrap-content height.
        view.measure(0, 0);
        itemHeight = view.getMeasuredHeight();
        // The order of this attribute array fixes the indices read below; adding or moving an
        // attribute means changing the matching getColor index, and any attribute missing from the
        // theme falls back to opaque black.
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_futures_active_day_bg, R.attr.com_talrotia_futures_inactive_day_bg, R.attr.com_talrotia_futures_active_night_bg, R.attr.com_talrotia_futures_inactive_night_bg, R.attr.com_talrotia_futures_mth_txt,R.attr.com_talrotia_futures_inactive_day_txt,R.attr.com_talrotia_futures_inactive_night_txt,R.attr.com_talrotia_futureswl_active_day_bg,R.attr.com_talrotia_futureswl_inactive_day_bg,R.attr.com_talrotia_futureswl_active_night_bg,R.attr.com_talrotia_futureswl_inactive_night_bg,R.attr.com_talrotia_futures_active_day_main_bg,R.attr.com_talrotia_futures_active_night_main_bg,R.attr.com_talrotia_futures_inactive_day_main_bg,R.attr.com_talrotia_futures_inactive_night_main_bg});
        activeDayBgColor = a.getColor(0, 0xFF000000);
        inactiveDayBgColor = a.getColor(1, 0xFF000000);
        activeNightBgColor = a.getColor(2, 0xFF000000);
        inactiveNightBgColor = a.getColor(3, 0xFF000000);
        monthTextColor = a.getColor(4, 0xFF000000);
        inactiveDayTextColor = a.getColor(5, 0xFF000000);
        inactiveNightTextColor = a.getColor(6, 0xFF000000);
        activeDayWlBgColor = a.getColor(7, 0xFF000000);
        inactiveDayWlBgColor = a.getColor(8, 0xFF000000);
        activeNightWlBgColor = a.getColor(9, 0xFF000000);
        inactiveNightWlBgColor = a.getColor(10, 0xFF000000);
        activeDayMainBgColor = a.getColor(11, 0xFF000000);
        activeNightMainBgColor = a.getColor(12, 0xFF000000);
        inactiveDayMainBgColor = a.getColor(13, 0xFF000000);
        inactiveNightMainBgColor = a.getColor(14, 0xFF000000);
        // The TypedArray must not be read after recycle, so every colour is copied into a field
        // before this call.
        a.recycle();
    }

    @Override
    public int getCount()
    {
        if(nameList == null){
            return 0;
        } else{
            return nameList.size();
        }
    }

    @Override
    public Object getItem(int position)
    {
        // May return null when no data exists for the row's name; getView then skips all binding
        // for that row.
        return getFutureDataStruct(nameList, position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RowHolder rowHolder;
        // A new row builds its holder once: two page views, a LoopPagerAdapter over them, and a
        // two-dot BannerIndicator. A recycled row only takes back the holder from its tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.com_talrotia_future_quote_watchlist_item, parent, false);
            rowHolder = new RowHolder();
            rowHolder.rowView = convertView;
            rowHolder.bottomView = convertView.findViewById(R.id.bottom_view);
            rowHolder.timeText = convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
            rowHolder.picturePager = convertView.findViewById(R.id.picture_pager);
            rowHolder.pages = new ArrayList<View>();
            rowHolder.firstPage = inflater.inflate(R.layout.com_talrotia_future_quote_watchlist_viewpager_item, null);
            rowHolder.secondPage = inflater.inflate(R.layout.com_talrotia_future_quote_watchlist_viewpager_item , null);
            rowHolder.pages.add(rowHolder.firstPage);
            rowHolder.pages.add(rowHolder.secondPage);
            rowHolder.circles = convertView.findViewById(R.id.circles);
            // The listener reads finalRowHolder.position when the page changes, not when it is
            // created, and getView updates that field on every bind, so a recycled row reports its
            // current list position.
            final RowHolder finalRowHolder = rowHolder;
            rowHolder.pageListener = new BannerIndicator(2, new PageSelectedListener(){

                @Override
                public void onPageSelectedListener(int position)
                {
                    // Page 0 maps to the first contract list and page 1 to the second, so
                    // lastChartInterval receives the name shown on the page the user swiped to.
                    List<String> nameList = (position == 0) ? FutureWatchlistAdapter.this.nameList : secondNameList;
                    StockViewHelper.lastChartInterval = nameList.get(finalRowHolder.position);
                    // Stores the chosen page for this list position so that a later getView
                    // restores it after the row has been recycled.
                    nightMap.put(finalRowHolder.position, position);
                    setRowBackground(finalRowHolder, position);
                }
            }, rowHolder.circles,refreshLayout);
            rowHolder.picturePager.setOnPageChangeListener(rowHolder.pageListener);

            rowHolder.pagerAdapter = new LoopPagerAdapter(rowHolder.pages);
            rowHolder.picturePager.setAdapter(rowHolder.pagerAdapter);

            rowHolder.leftQuote = new QuoteHolder(rowHolder.firstPage);
            rowHolder.rightQuote = new QuoteHolder(rowHolder.secondPage);

            convertView.setTag(rowHolder);
        } else{
            rowHolder = (RowHolder) convertView.getTag();
        }
        // position must be set before setRowBackground, which compares rowHolder.position with
        // selectedPosition.
        rowHolder.position = position;
        setRowBackground(rowHolder, rowHolder.picturePager.getCurrentItem());

        // The contains checks make the page list change only when the row switches between one and
        // two contracts. To drop the second page, the pager first moves to page 0, then the page
        // is removed and a new adapter is attached. INVISIBLE keeps the dots' space in the layout.
        if(secondNameList == null || secondNameList.size() <= position || TextUtils.isEmpty(secondNameList.get(position))){
            if(rowHolder.pages.contains(rowHolder.secondPage)){
                rowHolder.picturePager.setCurrentItem(0, false);
                rowHolder.pagerAdapter.notifyDataSetChanged();
                rowHolder.pages.remove(rowHolder.secondPage);
                rowHolder.pagerAdapter = new LoopPagerAdapter(rowHolder.pages);
                rowHolder.picturePager.setAdapter(rowHolder.pagerAdapter);
                rowHolder.circles.setVisibility(View.INVISIBLE);
            }
        } else{
            // A recycled single-page row now bound to a row that has a second contract gets its
            // second page back, and the dots are shown again.
            if(!rowHolder.pages.contains(rowHolder.secondPage)){
                rowHolder.pages.add(rowHolder.secondPage);
                rowHolder.pagerAdapter = new LoopPagerAdapter(rowHolder.pages);
                rowHolder.picturePager.setAdapter(rowHolder.pagerAdapter);
                rowHolder.circles.setVisibility(View.VISIBLE);
            }
        }

        // When there is no data, nothing below runs and the recycled view keeps its previous
        // content.
        final FutureDataStruct futureStruct = (FutureDataStruct) getItem(position);
        if(futureStruct != null){
            rowHolder.leftQuote.quoteViews.setTextData(futureStruct);
            // Bid and ask are shown only when a fragment is set and it is neither a
            // FutureQuoteFragment nor a FutureWatchlistFragment.
            if(contentFragment != null && !(contentFragment instanceof FutureQuoteFragment) && !(contentFragment instanceof FutureWatchlistFragment)) {
                rowHolder.leftQuote.bidText.setText(futureStruct.getBid());
                rowHolder.leftQuote.askText.setText(futureStruct.getAsk());
                rowHolder.leftQuote.bidAskLayout.setVisibility(View.VISIBLE);
                rowHolder.leftQuote.askBidLine.setVisibility(View.VISIBLE);
            } else {
                rowHolder.leftQuote.bidAskLayout.setVisibility(View.GONE);
                rowHolder.leftQuote.askBidLine.setVisibility(View.GONE);
            }

            // The chart remark is hidden for contracts whose month index is above 1, except inside
            // FutureQuoteFragment; the selected-row branch below may hide it again.
            if(contentFragment!= null&&(!(contentFragment instanceof FutureQuoteFragment))&&futureStruct.getMonthIndex()> 1) {
                rowHolder.leftQuote.remarkView.setVisibility(View.GONE);
            }else {
                rowHolder.leftQuote.remarkView.setVisibility(View.VISIBLE);
            }

            // Null when the row has no second contract, in which case the right page is left
            // unbound.
            final FutureDataStruct futureStruct2 = getFutureDataStruct(secondNameList, position);
            if (futureStruct2 != null) {
                rowHolder.rightQuote.quoteViews.setTextData(futureStruct2);
                if (contentFragment != null && !(contentFragment instanceof FutureQuoteFragment) && !(contentFragment instanceof FutureWatchlistFragment)) {
                    rowHolder.rightQuote.bidText.setText(futureStruct2.getBid());
                    rowHolder.rightQuote.askText.setText(futureStruct2.getAsk());
                    rowHolder.rightQuote.bidAskLayout.setVisibility(View.VISIBLE);
                    rowHolder.rightQuote.askBidLine.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.rightQuote.bidAskLayout.setVisibility(View.GONE);
                    rowHolder.rightQuote.askBidLine.setVisibility(View.GONE);
                }
                if (contentFragment != null && !(contentFragment instanceof FutureQuoteFragment) && futureStruct2.getMonthIndex() > 1) {
                    rowHolder.rightQuote.remarkView.setVisibility(View.GONE);
                }else {
                    rowHolder.rightQuote.remarkView.setVisibility(View.VISIBLE);
                }
            }

            // Set when the chart views were moved into this row, which forces the list to rebind.
            boolean requestLayout = false;
            int height = itemHeight;
            if(selectedPosition == position){
                // An int compound assignment with a double truncates: itemHeight 100 gives 250,
                // and 101 gives 252 (from 252.5).
                height *= 2.5;
                // chartView1 can have only one parent. container2 is its current holder and
                // container1 the previous one. When the selected row's container differs, the old
                // container is emptied before the view is added here, because addView throws
                // IllegalStateException on a view that still has a parent.
                if( rowHolder.leftQuote.chartLayout == container2){
                    rowHolder.leftQuote.chartLayout.setVisibility(View.VISIBLE);
                } else{
                    requestLayout = true;
                    container1 = container2;
                    if(container1 != null){
                        container1.removeAllViews();
                    }
                    container2 = rowHolder.leftQuote.chartLayout;
                    container2.addView(chartView1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rowHolder.leftQuote.chartLayout.setVisibility(View.VISIBLE);
                }
                // On the selected row both remarks are hidden, whatever was decided above.
                rowHolder.leftQuote.remarkView.setVisibility(View.GONE);
                rowHolder.rightQuote.remarkView.setVisibility(View.GONE);
                if(rowHolder.rightQuote.chartLayout == container4){
                    rowHolder.rightQuote.chartLayout.setVisibility(View.VISIBLE);
                } else{
                    requestLayout = true;
                    container3 = container4;
                    if(container3 != null){
                        container3.removeAllViews();
                    }
                    container4 = rowHolder.rightQuote.chartLayout;
                    container4.addView(chartView2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rowHolder.rightQuote.chartLayout.setVisibility(View.VISIBLE);
                }
                // For contracts with a month index above 1, the selected row stays at base height
                // with its charts hidden and orientation tracking turned off. Otherwise tracking
                // is turned on and lastChartInterval follows the page currently shown.
                if(futureStruct.getMonthIndex() > 1){
                    height = itemHeight;
                    rowHolder.leftQuote.chartLayout.setVisibility(View.GONE);
                    rowHolder.rightQuote.chartLayout.setVisibility(View.GONE);
                    CommonUtils.disableOrientationEventListener();
                } else{
                    CommonUtils.enableOrientationEventListener();
                    List<String> nameList = (rowHolder.picturePager.getCurrentItem() == 0) ? this.nameList : secondNameList;
                    StockViewHelper.lastChartInterval = nameList.get(position);
                }
            } else{
                rowHolder.leftQuote.chartLayout.setVisibility(View.GONE);
                rowHolder.rightQuote.chartLayout.setVisibility(View.GONE);
            }

            // The rebind that follows reaches this row again with its containers already matching
            // container2 and container4, so requestLayout stays false and the rebinding stops.
            if(requestLayout){
                notifyDataSetChanged();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            rowHolder.picturePager.setLayoutParams(params);

            // Each page gets its own auction indicator, and each uses its own contract's digit
            // count for price formatting.
            bindIndicator(futureStruct.getVts(), futureStruct.getDigit(),rowHolder.leftQuote, position);
            if (futureStruct2 != null) {
                bindIndicator(futureStruct2.getVts(), futureStruct2.getDigit(),rowHolder.rightQuote, position);
            }
            bindQuoteTitle(futureStruct, rowHolder.leftQuote, showName);
            // bindQuoteTitle accepts a null futureStruct2 and then only sets the name's
            // visibility.
            bindQuoteTitle(futureStruct2, rowHolder.rightQuote, showName);

            if(timeRemarks != null){
                rowHolder.timeText.setText(timeRemarks.get(position));
            }
            // Header colours use the day colours on the left page and the night colours on the
            // right page, with the active set only for selectedPosition.
            if(needChangeBg){
                if(position == selectedPosition){
                    rowHolder.leftQuote.topNameLayout.setBackgroundColor(activeDayBgColor);
                    rowHolder.leftQuote.nameText.setTextColor(monthTextColor);
                    rowHolder.leftQuote.monthText.setTextColor(monthTextColor);
                    rowHolder.leftQuote.topNameRelative.setBackgroundColor(activeDayBgColor);
                    rowHolder.leftQuote.monthText.setBackgroundColor(activeDayBgColor);

                    if(futureStruct2 != null){
                        rowHolder.rightQuote.topNameLayout.setBackgroundColor(activeNightBgColor);
                        rowHolder.rightQuote.nameText.setTextColor(monthTextColor);
                        rowHolder.rightQuote.monthText.setTextColor(monthTextColor);
                        rowHolder.rightQuote.topNameRelative.setBackgroundColor(activeNightBgColor);
                        rowHolder.rightQuote.monthText.setBackgroundColor(activeNightBgColor);
                    }
                } else{
                    rowHolder.leftQuote.topNameLayout.setBackgroundColor(inactiveDayBgColor);
                    rowHolder.leftQuote.nameText.setTextColor(inactiveDayTextColor);
                    rowHolder.leftQuote.monthText.setTextColor(inactiveDayTextColor);
                    rowHolder.leftQuote.topNameRelative.setBackgroundColor(inactiveDayBgColor);
                    rowHolder.leftQuote.monthText.setBackgroundColor(inactiveDayBgColor);

                    if(futureStruct2 != null){
                        rowHolder.rightQuote.topNameLayout.setBackgroundColor(inactiveNightBgColor);
                        rowHolder.rightQuote.nameText.setTextColor(inactiveNightTextColor);
                        rowHolder.rightQuote.monthText.setTextColor(inactiveNightTextColor);
                        rowHolder.rightQuote.topNameRelative.setBackgroundColor(inactiveNightBgColor);
                        rowHolder.rightQuote.monthText.setBackgroundColor(inactiveNightBgColor);
                    }
                }
            }

            // New listeners are made on each bind so they carry the row's current position and
            // both contracts. The second page's click is cleared when there is no second contract.
            rowHolder.firstPage.setOnClickListener(new ItemClickListener(position, futureStruct, futureStruct2));
            if(futureStruct2 != null){
                rowHolder.secondPage.setOnClickListener(new ItemClickListener(position, futureStruct, futureStruct2));
            } else{
                rowHolder.secondPage.setOnClickListener(null);
            }

            // Restores the page recorded by the swipe listener, shown without animation.
            if(nightMap != null && nightMap.get(position) >= 0){
                rowHolder.picturePager.setCurrentItem(nightMap.get(position), false);
            }
        }
        return convertView;
    }

    /**
     * Splits the contract code: the part before the first "." is the nameMap key, the text between
     * "." and the last two characters is the year, and the last two characters are the month
     * number. For example "ABC.2403" gives key "ABC", year "24" and month "03", which becomes
     * MonthEng(3) in English or "03" plus the month suffix otherwise. Integer.valueOf throws
     * NumberFormatException when the last two characters are not digits.
     */
    private void bindQuoteTitle(FutureDataStruct futureStruct, QuoteHolder holder,boolean showName) {
        if(showName)
            holder.nameText.setVisibility(View.VISIBLE);
        else
            holder.nameText.setVisibility(View.GONE);
        if(futureStruct != null){
            String code = futureStruct.getCode();
            if(!TextUtils.isEmpty(code)){
                if(showName&& nameMap!= null){
                    holder.nameText.setText(nameMap.get(code.substring(0,code.indexOf("."))));
                }
                String mthYear = code.substring(code.indexOf(".") + 1, code.length() - 2);
                String mth= "eng".equals(SettingLibHelper.getLang()) ? FutureUtils.MonthEng(Integer.valueOf(code.substring(code.length() - 2))) : code.substring(code.length() - 2) + CommonUtils.getString(R.string.com_talrotia_future_mth);
                // The label in parentheses is chosen by isTCode and picks one of two string
                // resources.
                String t = futureStruct.isTCode() ? CommonUtils.getString(R.string.com_talrotia_future_t) : CommonUtils.getString(R.string.com_talrotia_future_t_1);
                holder.monthText.setText(mthYear + CommonUtils.getString(R.string.com_talrotia_future_year)+ " " +mth+ " " + "(" + t + ")");
            }
        }
    }

    /**
     * Both indicator views are hidden first so that a recycled row never shows a stale indicator.
     * Only the selected row shows the time and limit block; other rows can show the small VCM
     * marker instead.
     */
    private void bindIndicator(AuctionIndicators vts, int digit, QuoteHolder quoteHolder, int position) {
        quoteHolder.vcmLayout.setVisibility(View.GONE);
        quoteHolder.vcmText.setVisibility(View.GONE);
        if(vts != null){
            if(selectedPosition == position){
                AuctionSession morn = vts.getMorningIndicator();
                AuctionSession aft = vts.getAfternoonIndicator();
                // A morning session that is not an indicator is discarded so the fallback below
                // cannot choose it.
                if(morn == null || !morn.isIndicator()) {
                    morn = null;
                }
                // The afternoon session wins when it is an indicator; otherwise the morning
                // session is used, and if that is also discarded nothing is shown.
                if(aft == null || !aft.isIndicator()) {
                    aft = morn;
                }

                if(aft != null){
                    quoteHolder.vcmLayout.setVisibility(View.VISIBLE);
                    // Drops the last three characters of the start time, so "09:30:00" becomes
                    // "09:30". Both limits are rounded to the contract's digit count.
                    quoteHolder.vcmTimeText.setText(aft.getStartTime().substring(0, aft.getStartTime().length() - 3));
                    quoteHolder.vcmLimitText.setText(CommonUtils.getLow_High(StringUtil.formatRoundNumber(aft.getLowPrice(), digit), StringUtil.formatRoundNumber(aft.getUpperPrice(), digit)));
                }
            }else{
                if(contentFragment != null && !(contentFragment instanceof FutureQuoteFragment)){
                    AuctionSession morn = vts.getMorningIndicator();
                    AuctionSession aft = vts.getAfternoonIndicator();
                    // Outside FutureQuoteFragment, an unselected row is marked when either session
                    // is an indicator.
                    if(morn != null && morn.isIndicator() || aft != null && aft.isIndicator()) {
                        StockViewHelper.checkVCM(quoteHolder.vcmText, true, true);
                    }
                }
            }
        }
    }



    /**
     * position here is the pager page index, 0 or 1, not the list position. The two chart
     * containers always take the day and night colours respectively; only the row, pager and
     * bottom view follow the page showing.
     */
    private void setRowBackground(RowHolder rowHolder, int position)
    {
        if(rowHolder.position == selectedPosition){
            rowHolder.rowView.setBackgroundColor(position == 0 ? activeDayBgColor : activeNightBgColor);
            rowHolder.picturePager.setBackgroundColor(position == 0 ? activeDayMainBgColor : activeNightMainBgColor);
            rowHolder.bottomView.setBackgroundColor(position == 0 ? activeDayMainBgColor : activeNightMainBgColor);
            rowHolder.leftQuote.chartLayout.setBackgroundColor(activeDayMainBgColor);
            rowHolder.rightQuote.chartLayout.setBackgroundColor(activeNightMainBgColor);
        } else{
            rowHolder.rowView.setBackgroundColor(position == 0 ? inactiveDayBgColor : inactiveNightBgColor);
            rowHolder.picturePager.setBackgroundColor(position == 0 ? inactiveDayMainBgColor : inactiveNightMainBgColor);
            rowHolder.bottomView.setBackgroundColor(position == 0 ? inactiveDayMainBgColor : inactiveNightMainBgColor);
            rowHolder.leftQuote.chartLayout.setBackgroundColor(inactiveDayMainBgColor);
            rowHolder.rightQuote.chartLayout.setBackgroundColor(inactiveNightMainBgColor);
        }
    }

    /**
     * Takes effect only when rows are next bound, so the caller has to trigger a refresh for it to
     * show.
     */
    public void setShowName(boolean showName, Map<String, String> nameMap) {
        this.showName = showName;
        this.nameMap = nameMap;
    }
    /**
     * As with setShowName, the new remarks appear only on the next bind of each row.
     */
    public void setTimeRemarkMap(SparseArray<String> timeRemark)
    {
        this.timeRemarks = timeRemark;
    }

    /**
     * Stored in each row view's tag so that recycled rows skip inflation and view lookups.
     */
    class RowHolder
    {
        View rowView;
        public RelativeLayout bottomView;
        /**
         * List position currently bound to this row, read later by the page swipe listener.
         */
        int position;
        ViewPager picturePager;
        /**
         * The list LoopPagerAdapter pages over; it holds secondPage only while the bound row has a
         * second contract.
         */
        List<View> pages;
        View firstPage, secondPage;
        BannerIndicator pageListener;
        LoopPagerAdapter pagerAdapter;
        QuoteHolder leftQuote, rightQuote;
        LinearLayout circles;
        TransTextView timeText;
    }
    /**
     * Caches the views of one pager page; a row holds one for each page.
     */
    class QuoteHolder{
        FutureQuoteViewHolder quoteViews;
        LinearLayout chartLayout;
        TransTextView bidText, askText;
        TransTextView nameText, monthText;
        FutureClickView remarkView;
        View topNameLayout,bidAskLayout,askBidLine;
        RelativeLayout topNameRelative;
        View vcmLayout;
        TransTextView vcmText,vcmTimeText,vcmLimitText;
        public QuoteHolder(View view){
            quoteViews = new FutureQuoteViewHolder();
            quoteViews.findViews(view);
            chartLayout = view.findViewById(R.id.future_chart);
            bidText = view.findViewById(R.id.bid);
            askText = view.findViewById(R.id.ask);
            bidAskLayout= view.findViewById(R.id.bid_ask_ly);
            askBidLine= view.findViewById(R.id.ask_bid_line);
            nameText = view.findViewById(R.id.name);
            monthText= view.findViewById(R.id.month);
            remarkView= view.findViewById(R.id.chart_remark);
            // The remark text is set once here from chartTitle and is not changed on rebinding.
            remarkView.setText(chartTitle);
            topNameLayout=view.findViewById(R.id.top_name_ly);
            topNameRelative= view.findViewById(R.id.top_name_rely);
            vcmLayout= view.findViewById(R.id.vcm_ly);
            vcmText= view.findViewById(R.id.vcm_txt);
            vcmTimeText = view.findViewById(R.id.vcm_time);
            vcmLimitText= view.findViewById(R.id.vcm_up_down_limit);
        }
    }

}
