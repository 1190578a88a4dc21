/*
 * Feeds a pinned-header list of watchlist rows, grouped into sections of code strings. For each
 * row it looks up a quote in a shared map keyed by code, plus an optional chart drawable. It then
 * binds price, change, labels and colours, or blanks the row when no quote is present. The list
 * type puts the adapter into a summary, simple or extended group, and the group decides which
 * fields, reminders and colour rules apply. A row tap opens the quote page and a chart icon tap
 * opens the chart page. A long press enters edit mode and shows a popup whose delete and pin
 * buttons report the row's code through an edit callback.
 */
package app.watchlist3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.market.global.QuoteDataMapper;
import app.market.UsMarketStatusHelper;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.cache.MarketDataCache;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the section list and both maps as the references passed to the constructor, so entries the
 * caller later puts in the maps appear on the next bind.
 */
public class WatchlistAdapter extends PinnedHeaderAdapter {
    private final Context context;
    private final int defaultTextColor;
    /**
     * Values are cast to QuoteData in getItemView; a missing or null entry leaves the row blank.
     */
    private Map<String, Object> quoteData;
    /**
     * When a row's code has no drawable here, the expand area shows the progress bar instead of
     * the chart image.
     */
    private Map<String, Drawable> chartDrawables;
    /**
     * The outer list holds sections in display order; each inner list holds that section's row
     * codes.
     */
    private List<List<String>> sections;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener chartClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private PopupWindow popupWindow;
    /**
     * Written from the row holder on each long press that opens the edit popup.
     */
    private int selectedSection;
    private int selectedPosition;
    /**
     * Set by a long press that opens the popup. The next row tap only clears it instead of opening
     * a quote, and quitEdit also clears it.
     */
    private boolean editing;
    /**
     * When true, every section header collapses to a one-pixel placeholder.
     */
    boolean headerHidden = false;
    private int listType;
    private View view_footer;
    /**
     * Indexed by section number, and read only when headers are built.
     */
    private String remarks[];
    /**
     * Exactly four labels, in the same order as the four expand value views filled in bindItem:
     * turnover, volume, month high, month low.
     */
    private String statTitles[];
    private String times[];
    /**
     * May be null; the popup buttons check it before calling.
     */
    private WatchlistManager.PortfolioItemActions editCallback;

    public WatchlistAdapter(Context context, List<List<String>> sections, Map<String, Object> quoteData, Map<String, Drawable> chartDrawables, int listType) {
        editing = false;
        this.context = context;
        this.sections = sections;
        this.quoteData = quoteData;
        this.chartDrawables = chartDrawables;
        this.listType = listType;
        // Reads the theme colour once, with 0xffffffff as the fallback when the attribute does not
        // resolve. Recycling the TypedArray right after returns it to the system.
        TypedArray t = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt02});
        defaultTextColor = t.getColor(0, 0xffffffff);
        t.recycle();
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view's tag is its ItemHolder, set at inflation, so code and section come
                // from the latest bind.
                ItemHolder holder = (ItemHolder) v.getTag();
                if (holder != null) {
                    // The first tap after a long press only leaves edit mode, so it never opens a
                    // quote.
                    if (editing) {
                        editing = false;
                    } else {
                        if (!TextUtils.isEmpty(holder.code)) {
                            // Hands the whole section's code list plus the tapped code to
                            // QuoteUtils before the screen is started.
                            QuoteUtils.InitQuoteData(sections.get(holder.section), holder.code);
                            // List type 10002 starts common act 101; every other type starts 1.
                            if (listType == 10002) {
                                StockViewHelper.startCommonAct(101);
                            } else {
                                StockViewHelper.startCommonAct(1);
                            }
                        }

                    }
                }
            }
        };
        chartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row key, or the quote's own code once the quote has loaded.
                String code = (String) v.getTag();
                // Only a validity result of 0 leads to the chart page; the static flag is set
                // before the jump.
                if (CommonUtils.checkCodeValid(code) == 0) {
                    StockViewHelper.jumpFromChartIcon = true;
                    StockViewHelper.jumpToChartPage(CommonUtils.currentActivity,code,"I5");//from Watchlist,click chart icon row
                }
            }
        };
        itemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press even when nothing is done, so no click
                // follows it; edit mode is offered only when hkMode is 1.
                if (WatchlistManager.hkMode != 1) {
                    return true;
                }
                ItemHolder holder = (ItemHolder) v.getTag();
                if (holder != null) {
                    editing = true;
                    selectedSection = holder.section;
                    selectedPosition = holder.position;
                    showEditPopup(holder, listType);
                }
                return true;
            }
        };

        // Built once per adapter and copied into each newly inflated row's name views.
        statTitles = new String[]{
                CommonUtils.getString(R.string.com_talrotia_fid_turnover_short)
                , CommonUtils.getString(R.string.com_talrotia_fid_volume_short)
                , CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short)
                , CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short)
        };
    }

    @Override
    public int getCountForSection(int section) {
        // An out-of-range section reports -1 instead of throwing.
        if (section >= sections.size()) {
            return -1;
        }
        return sections.get(section).size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Out-of-range requests return null, and getItemView then blanks the row.
        if (sections.size() > section && sections.get(section).size() > position) {
            return sections.get(section).get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Counts one id per header plus one per item for every earlier section, then adds position
        // + 1. For section sizes [3, 2], section 1 position 0 gives 1 + 3 = 4, then 4 + 0 + 1 = 5.
        long w = 0;
        for (int x = 0; x < section; x++) {
            w += 1;
            for (int y = 0; y < sections.get(x).size(); y++) {
                w += 1;
            }
        }
        return w + position + 1;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        String key = null;
        QuoteData data = null;
        // Views, listeners and fixed labels are set up only when a view is inflated; recycled
        // views reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_us_listitem, parent, false);
            holder = new ItemHolder();
            holder.rowView = convertView.findViewById(R.id.item);
            holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
            holder.expandView = convertView.findViewById(R.id.expand_view);
            holder.codeView =  convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            CommonUtils.setTextSize(holder.nameView, 16);
            holder.nominalView =  convertView.findViewById(R.id.nominal);
            holder.changeView =  convertView.findViewById(R.id.change);
            holder.changePercentView =  convertView.findViewById(R.id.change_per);
            holder.monthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remindView =  convertView.findViewById(R.id.remind);
            holder.suspendView =  convertView.findViewById(R.id.suspend);
            holder.highLowView =  convertView.findViewById(R.id.high_low);
            holder.vcmView =  convertView.findViewById(R.id.vcm);
            holder.finStatusView = convertView.findViewById(R.id.fin_status);
            holder.arrowImage =  convertView.findViewById(R.id.arrow_img);
            holder.changeLayout =  convertView.findViewById(R.id.ly_chg);
            holder.progressBar =  convertView.findViewById(R.id.progressBar1);
            holder.chartImage =  convertView.findViewById(R.id.chart);
            holder.expandNameViews = new TransTextView[]{
                    convertView.findViewById(R.id.expand_name1),
                    convertView.findViewById(R.id.expand_name2),
                    convertView.findViewById(R.id.expand_name3),
                    convertView.findViewById(R.id.expand_name4)
            };
            holder.expandValueViews = new TransTextView[]{
                    convertView.findViewById(R.id.expand_value1),
                    convertView.findViewById(R.id.expand_value2),
                    convertView.findViewById(R.id.expand_value3),
                    convertView.findViewById(R.id.expand_value4)
            };
            // Safe only because statTitles has exactly four entries to match the four name views.
            for (int i = 0; i < holder.expandNameViews.length; i++) {
                holder.expandNameViews[i].setText(statTitles[i]);
            }
            holder.chartImage.setOnClickListener(chartClickListener);
            holder.rowView.setOnClickListener(itemClickListener);
            holder.rowView.setOnLongClickListener(itemLongClickListener);
            // Both tags are needed: listeners read the row view's tag, and recycling reads the
            // root view's tag.
            holder.rowView.setTag(holder);
            convertView.setTag(holder);
            // Autosize is configured only at inflation. listType is assigned only in the
            // constructor, so the mode cannot change for a recycled view.
            if (!isExtendedMode()){
                TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameView,TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                // Name text shrinks uniformly between 1 and 16 dip in 1 dip steps to fit the view.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameView,1,16,1,TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Re-evaluated on every bind because hkMode is static and may change between binds.
        // Extended mode always hides the expand area; other modes show it only when hkMode is 2.
        if (isExtendedMode()) {
            holder.expandView.setVisibility(View.GONE);
        }else{
            holder.expandView.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
        }
        Object item = getItem(section, position);
        if (item != null) {
            key = (String) item;
            // Applied on every bind, because a recycled view may still carry the highlight from
            // another code.
            applyCodeBackground(convertView, key);
            // The chart state is refreshed only while the expand area is visible, so hidden rows
            // keep their last image.
            if (holder.expandView.getVisibility() == View.VISIBLE) {
                if (chartDrawables.containsKey(key)) {
                    holder.chartImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.chartImage.setImageDrawable(chartDrawables.get(key));
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.chartImage.setVisibility(View.GONE);
                    holder.chartImage.setImageDrawable(null);
                }
            }
            // The listeners read code, section and position from the holder, so these are set here
            // from the row's key, and the code is taken from the quote once it has loaded.
            holder.code = key;
            holder.chartImage.setTag(key);
            holder.section = section;
            holder.position = position;
            // A loaded quote's own code replaces the key for both the listeners and the chart tag.
            if (quoteData.get(key) != null) {
                data = (QuoteData) quoteData.get(key);
                holder.code = data.getCode();
                holder.chartImage.setTag(data.getCode());
            }
        }
        // Data is null when the item is out of range or its quote has not arrived. Clearing
        // empties the texts so a recycled row shows none of another stock's values.
        if (data != null) {
            bindItem(holder, data);
        } else {
            clearHolder(holder);
        }
        return convertView;
    }


    @Override
    public int getSectionCount() {
        // Each time the list asks for the section count, this also updates the footer: it is shown
        // when any section has items, and summary mode is passed along.
        if (view_footer != null) {
            int sumItemNo = 0;
            for (List listsub : sections) {
                sumItemNo += listsub.size();
            }
            WatchlistManager.setShowFooter(view_footer, sumItemNo > 0, isSummaryMode());
        }
        return sections.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Hidden or empty sections get a fresh zero-width, one-pixel view instead of a header.
        if (headerHidden || sections.get(section).size() == 0 || sections.get(section).size() == 0) {
            View v = new View(CommonUtils.currentActivity);
            v.setLayoutParams(new AbsListView.LayoutParams(0, 1));
            return v;
        }
        // A new header is inflated on every call, and any recycled convertView is ignored.
        convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);

        HeaderHolder holder;
        holder = new HeaderHolder(convertView);
        String remark;
        // Times are bounds-checked against the section number; remarks are indexed directly.
        if (times != null && times.length > section) {
            remark = times[section];
            if (remark != null) {
                holder.setTime(remark);
            }
        }
        if (remarks != null) {
            remark = remarks[section];
            if (remark != null) {
                holder.setRemark(remark);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views plus the section, position and code of its latest bind.
     */
    private static class ItemHolder {
        View rowView;
        TransTextView codeView;
        TextView nameView;
        TransTextView nominalView;
        TransTextView changeView;
        TransTextView changePercentView;
        LinearLayout monthHighLowLayout;
        TransTextView remindView;
        TransTextView suspendView;
        TransTextView highLowView;
        TransTextView vcmView;
        TransTextView finStatusView;
        ImageView arrowImage;
        LinearLayout changeLayout;
        ProgressBar progressBar;
        ImageView chartImage;
        TransTextView[] expandNameViews;
        TransTextView[] expandValueViews;
        View expandView;
        View normalLayout;

        /**
         * Read by the click, long-click and popup code, and rewritten on every bind that has an
         * item.
         */
        private int section;
        private int position;
        private String code;
    }

    /**
     * Either view may be absent from the inflated layout, so both setters check for null.
     */
    private static class HeaderHolder {
        final TextView remarkView;
        final TextView timeView;

        HeaderHolder(View view) {
            remarkView = view.findViewById(R.id.remark);
            // The time view id comes from a different resource class than the remark id.
            timeView = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            CommonUtils.setTextSize(remarkView, view.getResources().getInteger(R.integer.com_talrotia_remark_tv));
            CommonUtils.setTextSize(timeView, view.getResources().getInteger(R.integer.com_talrotia_remark_tv));
        }

        void setRemark(String remark) {
            if (remarkView != null)
                remarkView.setText(remark);
        }

        void setTime(String remark) {
            if (timeView != null)
                timeView.setText(remark);
        }
    }

    /**
     * Empties every text field, removes the 52-week labels and hides the arrow. Text colours, the
     * change background and the chart image are left as they were.
     */
    private void clearHolder(ItemHolder holder) {
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.nominalView.setText("");
        holder.highLowView.setText("");
        holder.remindView.setText("");
        holder.suspendView.setText("");
        holder.vcmView.setText("");
        holder.finStatusView.setText("");
        holder.monthHighLowLayout.removeAllViews();
        holder.changeView.setText("");
        holder.changePercentView.setText("");
        holder.arrowImage.setVisibility(View.GONE);
        holder.arrowImage.setImageDrawable(null);
        for (TransTextView transTextView : holder.expandValueViews) {
            transTextView.setText("");
        }
    }

    /**
     * Takes effect only when headers are next built; no refresh is triggered here.
     */
    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    public boolean isEdit() {
        return editing;
    }

    /**
     * A validity result of 2 gets a fixed dark background. Anything else removes the background,
     * which resets recycled views.
     */
    private void applyCodeBackground(View rootView, String code) {
        if (CommonUtils.checkCodeValid(code) == 2) {
            rootView.setBackgroundColor(0xff1a2c36);
        } else {
            CommonUtils.setBackgroundDrawable(rootView, null);
        }
    }

    /**
     * List types 10003, 10004 and 10006 form the summary group. A type in none of the three groups
     * gets the default branch of each check.
     */
    private boolean isSummaryMode() {
        return (listType == 10003 || listType == 10004) || (listType == 10006);
    }

    /**
     * List types 10001, 10002 and 10005 form the simple group.
     */
    private boolean isSimpleMode() {
        return (listType == 10001 || listType == 10002) || listType == 10005;
    }

    /**
     * List types 10007, 10008 and 10009 form the extended group.
     */
    private boolean isExtendedMode() {
        return (listType == 10007 || listType == 10008) || listType == 10009;
    }

    /**
     * Sets each label first, then lets checkLabels arrange them before the text fields and colours
     * are filled.
     */
    private void bindItem(ItemHolder holder, QuoteData data) {
        StockViewHelper.checkVCM(holder.vcmView, data.getVcmIndicator(), false);
        StockViewHelper.checkMth52HighLow(data, holder.monthHighLowLayout, false);
        StockViewHelper.checkSuspend(data.getSuspend(), holder.suspendView);

        if (isSummaryMode()) {
            // The summary group shows a reminder from the A-share event. The other groups derive
            // an HK event from the quote's event and IPO date.
            StockViewHelper.checkReminder(false, data.getAshareEvent(), holder.remindView, true);
        } else {
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(data.getEvent(), data.getHk_ip_date()), holder.remindView, true);
        }

        if (isExtendedMode()) {
            StockViewHelper.checkFinStatus(holder.finStatusView, data.getFin_status(), false);
        }

        StockViewHelper.checkLabels(holder.suspendView, holder.monthHighLowLayout, holder.remindView, holder.vcmView, holder.finStatusView);


        // The extended group shows the cached US code; other groups format the quote's real code.
        String code = isExtendedMode() ? MarketDataCache.getUSIBCode(data.getCode()) : QuoteUtils.formatCodeByRealCode(data.getCode());
        // With checkLan(2) true and a non-empty event, a space separates event and name, so "E"
        // and "N" give "E N". Otherwise they are joined directly as "EN".
        String name = SettingLibHelper.checkLan(2) && !TextUtils.isEmpty(data.getAshareEvent()) ? data.getAshareEvent() + " " + data.getName()
                : data.getAshareEvent() + data.getName();

        // Only the simple group, for quotes that are not listed IPOs, shows nominal text derived
        // from nominal and previous close.
        String nominal = (this.isSimpleMode() && !data.isListedIpo()) ? QuoteUtils.getNominalText(data.getNominal(), data.getPrvClose()) : data.getNominal();

        holder.codeView.setText(code);
        holder.nameView.setText(name);
        holder.nominalView.setText(nominal);

        // Set for all modes first; the pre-market and post-market branches below overwrite it with
        // the change percent.
        holder.highLowView.setText(CommonUtils.getLow_High(data.getLow(), data.getHigh()));

        // 处理美国正盘，盘前，盘后
        if (isExtendedMode() && (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket())) {
            // 盘前盘后时高低位置显示涨跌百分比
            if (UsMarketStatusHelper.isOvernightOrPreMarket()) {
                // Outside regular hours the regular change percent moves to the high-low slot, and
                // the change columns show pre-market nominal and percent.
                holder.highLowView.setText(data.getChgPercent());
                holder.changeView.setText(data.getPreNominal());
                holder.changePercentView.setText(data.getPreChgPercent());
            } else if (UsMarketStatusHelper.isPostMarket()) {
                // The same swap as above, using post-market values.
                holder.highLowView.setText(data.getChgPercent());
                holder.changeView.setText(data.getPostNominal());
                holder.changePercentView.setText(data.getPostChgPercent());
            }
        } else {
            holder.changeView.setText(data.getChg());
            holder.changePercentView.setText(data.getChgPercent());
        }

        // Indexes 0 to 3 match the statTitles order set at inflation.
        holder.expandValueViews[0].setText(data.getTurnover());
        holder.expandValueViews[1].setText(data.getVolume());
        holder.expandValueViews[2].setText(data.getMthHigh());
        holder.expandValueViews[3].setText(data.getMthLow());
        // 处理现价的颜色
        Object[] colorSources = StockViewHelper.getCurColorSource(data.getChg());
        // 美股盘前盘后情况下的处理
        if (isExtendedMode() && (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket())) {
            // Entry 0 is the colour, 1 the arrow drawable and 2 the arrow visibility; entry 4, the
            // background, is used only in the regular-hours branch.
            Integer color = (Integer) colorSources[0];
            holder.nominalView.setTextColor(color);
            holder.highLowView.setTextColor(color);
            holder.arrowImage.setImageDrawable((Drawable) colorSources[1]);
            holder.arrowImage.setVisibility((int) colorSources[2]);

            // 处理涨跌的颜色
            String chg;
            // Post-market picks the post change; otherwise the pre change is used, which covers
            // both overnight and pre-market.
            if (UsMarketStatusHelper.isPostMarket()) {
                chg = data.getPostChg();
            } else {
                chg = data.getPreChg();
            }
            // The change columns are coloured by the session change, while nominal and high-low
            // follow the regular change.
            Object[] chgColorSource = StockViewHelper.getCurColorSource(chg);
            Integer changeColor = (Integer) chgColorSource[0];
            holder.changeView.setTextColor(changeColor);
            holder.changePercentView.setTextColor(changeColor);
        } else {
            holder.nominalView.setTextColor((Integer) colorSources[0]);
            holder.arrowImage.setImageDrawable((Drawable) colorSources[1]);
            holder.arrowImage.setVisibility((int) colorSources[2]);
            // Only the regular-hours branch sets the change background. In pre-market and
            // post-market, a recycled row keeps whatever background it had.
            Integer background = (Integer) colorSources[4];
            holder.changeLayout.setBackgroundColor(background);
            // In regular hours the direction colour goes on the change background, and the change
            // texts use the theme default colour.
            holder.changeView.setTextColor(defaultTextColor);
            holder.changePercentView.setTextColor(defaultTextColor);
        }


        // The arrow is resized on every bind. The limit-state check runs after the direction
        // drawable has been set.
        CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
        QuoteDataMapper.checkLimitUpAndDown(data.getLimitState(), holder.arrowImage);
    }

    @SuppressLint("InflateParams")
    private void showEditPopup(final ItemHolder holder, int listType) {
        // A new popup is created on each long press. Only the latest one is kept, so quitEdit can
        // dismiss only that one.
        popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置点击外部区域可以消失
        popupWindow.setOutsideTouchable(true);
        // Width is 70% of the screen width, cast down to an int; for example 1080 gives 756.
        popupWindow.setWidth((int) (CommonUtils.screenWidth * 0.7));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The code is captured when the popup opens, so the buttons act on that code even if the
        // holder is rebound later.
        final String code = holder.code;

        // 设置窗口的内容
        View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_watchlist_edit_pop, null);
        TransTextView tvDel = view.findViewById(R.id.btn_del);
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallback != null) {
                    editCallback.delete(code);
                }
                // The popup closes even when no callback is set.
                popupWindow.dismiss();
            }
        });
        // 我的订单时显示置顶按钮
        if (editCallback != null && editCallback.isMyOrder() && (listType == 10002 || listType == 10004 || listType == 10008)) {
            TransTextView tvPin = view.findViewById(R.id.btn_pin);
            View dividerPin = view.findViewById(R.id.divider_pin);
            dividerPin.setVisibility(View.VISIBLE);
            tvPin.setVisibility(View.VISIBLE);
            tvPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editCallback != null) {
                        editCallback.pin(code);
                    }
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setContentView(view);
        // Shown centred over the main fragment's root view, which must exist at this point.
        popupWindow.showAtLocation(CommonUtils.mainFragment.getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Leaves edit mode and closes the current popup if it is showing.
     */
    public void quitEdit() {
        editing = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setFooter(View v) {
        this.view_footer = v;
    }

    /**
     * Copies only the outer list, so the inner section lists stay shared with the caller. The
     * notification makes the list re-read counts and views.
     */
    public void setList(List<List<String>> sections) {
        this.sections = new ArrayList<>(sections);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the callback used by popups opened after this call.
     */
    public void setmEditCallBack(WatchlistManager.PortfolioItemActions editCallback) {
        this.editCallback = editCallback;
    }
}
