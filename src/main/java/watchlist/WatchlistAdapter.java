/*
 * Feeds a sectioned list in which each section is a list of codes, and each row is drawn from the
 * QuoteData kept for its code in quoteDataMap, with an optional chart drawable taken from
 * imageMap. getItemView reuses rows through ItemViewHolder and then either fills them with
 * bindItem or blanks them with clearItemViews. Section headers are built from the times and
 * remarks arrays, indexed by section. listType picks one of three groups, and the group changes
 * the reminder source, how the code is formatted, the pre-market columns and the fin-status label.
 * A long press in hkMode 1 turns on editMode and opens a delete/pin popup wired to editCallback;
 * the next tap on a row only turns editMode off.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;
import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataMapper;
import app.market.global.UsMarketUtils;
import app.watchlist3.WatchlistManager;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Watchlist adapter with pinned section headers.
 */
public class WatchlistAdapter extends PinnedHeaderAdapter {
    private final Context context;
    /**
     * Outer index is the section and inner index is the row position; each string is a code that
     * keys both quoteDataMap and imageMap.
     */
    private List<List<String>> items;
    /**
     * Values are cast to QuoteData in getItemView; a missing or null entry leaves that row
     * cleared.
     */
    private Map<String, Object> quoteDataMap;
    /**
     * Whether a code has an entry here decides, while the expanded panel is visible, if the row
     * shows the chart image or the progress bar.
     */
    private Map<String, Drawable> imageMap;
    /**
     * Both arrays are indexed by section in getSectionHeaderView.
     */
    private String[] remarks, times;
    private View.OnClickListener itemClickListener, chartClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private WatchlistManager.PortfolioItemActions editCallback;
    private View footerView;
    /**
     * Set by the long-press listener just before the edit popup opens, and left as they are
     * afterwards.
     */
    public int selectedSectionIndex, selectedItemIndex;
    /**
     * Replaced by every long press, so quitEdit can only dismiss the most recent popup.
     */
    private PopupWindow popupWindow;
    private boolean hideHeader = false;
    /**
     * Set by a long press and cleared by the next row tap or by quitEdit; dismissing the popup
     * through its buttons does not clear it.
     */
    private boolean editMode = false;
    /**
     * Compared against fixed codes by isListTypeA/B/C, by the row tap handler and by
     * showEditWindow.
     */
    private int listType;

    /**
     * Order is turnover, volume, one-month high, one-month low, and it must match the order
     * bindItem uses to fill expandValueViews.
     */
    private String[] expandTitles;

    /**
     * Copies the outer list, so later changes to the caller's outer list don't change the
     * sections, but the inner section lists are still shared; notifyDataSetChanged then redraws
     * the list.
     */
    public void setList(List<List<String>> list) {
        items = new ArrayList<List<String>>(list);
        notifyDataSetChanged();
    }

    /**
     * A null callback is allowed, because both popup buttons check for it before calling.
     */
    public void setmEditCallBack(WatchlistManager.PortfolioItemActions editCallback) {
        this.editCallback = editCallback;
    }

    /**
     * Doesn't notify the list, so new remarks only show once the headers are built again.
     */
    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    /**
     * Unlike setList, the constructor keeps the given items list itself; the three listeners are
     * created once here and shared by every row.
     */
    public WatchlistAdapter(Context context, List<List<String>> items,
                            Map<String, Object> quoteDataMap, Map<String, Drawable> imageMap, int listType) {
        this.context = context;
        this.items = items;
        this.quoteDataMap = quoteDataMap;
        this.imageMap = imageMap;
        this.listType = listType;
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder was stored as the tag of itemView in getItemView.
                ItemViewHolder item = (ItemViewHolder) v.getTag();
                if (item != null) {
                    // The first tap after a long press only ends edit mode and doesn't open the
                    // quote page.
                    if (editMode) {
                        editMode = false;
                        return;
                    }
                    if (!TextUtils.isEmpty(item.code)) {
                        // The whole section list is passed, not just the tapped code. The section
                        // comes from the holder's index.
                        QuoteUtils.InitQuoteData(WatchlistAdapter.this.items.get(ItemViewHolder.getSectionIndex(item)), item.code);
                        // List type 10002 opens page 101 and every other type opens page 1.
                        if(listType==10002)
                            StockViewHelper.startCommonAct(101);
                        else
                            StockViewHelper.startCommonAct(1);
                    }
                }
            }
        };
        chartClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the row code, or the quote's own code once quote data exists, as set
                // in getItemView.
                String code = (String) v.getTag();
                // The chart page opens only when checkCodeValid returns 0; any other result
                // ignores the tap.
                if(CommonUtils.checkCodeValid(code)==0){
                    StockViewHelper.isFinalOrder = true;
                    StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code,
                            "I5");
                }
            }
        };
        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the edit popup is only offered in mode 1
                if (WatchlistManager.hkMode != 1)
                    return true;
                // The indices are saved before the popup is built, so they describe the row that
                // was pressed.
                ItemViewHolder item = (ItemViewHolder) v.getTag();
                if (item != null) {
                    editMode = true;
                    selectedSectionIndex = ItemViewHolder.getSectionIndex(item);
                    selectedItemIndex = ItemViewHolder.getItemIndex(item);
                    showEditWindow(item, listType);
                }
                return true;
            }
        };
        // The titles are resolved once here, so they stay in the language that was active when the
        // adapter was created.
        expandTitles = new String[]{CommonUtils.getString(R.string.com_talrotia_fid_turnover_short),
                CommonUtils.getString(R.string.com_talrotia_fid_volume_short),
                CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short),
                CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short)};

    }

    /**
     * Called when a row has no quote data, so that a reused row doesn't keep showing the previous
     * stock; it blanks the same text fields bindItem fills and hides the arrow.
     */
    private void clearItemViews(ItemViewHolder holder) {
        holder.codeText.setText("");
        holder.nameText.setText("");
        holder.nominalText.setText("");
        holder.highLowText.setText("");
        holder.remindText.setText("");
        holder.suspendText.setText("");
        holder.vcmText.setText("");
        holder.finStatusText.setText("");

        holder.mthHighLowLayout.removeAllViews();
        holder.changeText.setText("");
        holder.changePerText.setText("");
        holder.arrowImage.setVisibility(View.GONE);
        holder.arrowImage.setImageDrawable(null);
        for (TransTextView valueView : holder.expandValueViews) {
            valueView.setText("");
        }
    }

    /**
     * Runs on every bind, because reused rows would otherwise keep the background set for another
     * code; a checkCodeValid result of 2 gives the fixed colour.
     */
    private void setItemBackground(View view, String code) {
        if (CommonUtils.checkCodeValid(code) == 2) {
            view.setBackgroundColor(0xFF1A2C36);
        } else {
            CommonUtils.setBackgroundDrawable(view, null);
        }
    }

    /**
     * The three groups don't overlap: A is 10003/10004/10006, B is 10001/10002/10005 and C is
     * 10007/10008/10009, and any other value belongs to none of them.
     */
    private boolean isListTypeA() {
        return listType == 10003 || listType == 10004
                || listType == 10006;
    }

    private boolean isListTypeB() {
        return listType == 10001 || listType == 10002
                || listType == 10005;
    }

    private boolean isListTypeC() {
        return listType == 10007 || listType == 10008
                || listType == 10009;
    }

    /**
     * Fills every field of one row from its QuoteData; which sources and colours are used depends
     * on the list-type group and, for group C, on whether the US market is in pre-market.
     */
    private void bindItem(ItemViewHolder holder, QuoteData data) {
        StockViewHelper.checkVCM(holder.vcmText, data.getVcmIndicator(), false);
        StockViewHelper.checkMth52HighLow(data, holder.mthHighLowLayout, false);
        StockViewHelper.checkSuspend(data.getSuspend(), holder.suspendText);
        if(isListTypeA()){
            // Group A takes its reminder from the A-share event with the first flag false; all
            // other types use an HK event built from the event and the HK IP date.
            StockViewHelper.checkReminder(false, data.getAshareEvent(), holder.remindText, true);
        }else {
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(data.getEvent(),data.getHk_ip_date()), holder.remindText, true);
        }
        if (isListTypeC()) {
            StockViewHelper.checkFinStatus(holder.finStatusText, data.getFin_status(), false);
        }
        // Called only after each label view has been set above, so it sees all of their final
        // states together.
        StockViewHelper.checkLabels(holder.suspendText, holder.mthHighLowLayout, holder.remindText, holder.vcmText, holder.finStatusText);
        // Group C codes go through getUSIBCode and all other codes through formatCodeByRealCode.
        holder.codeText.setText(isListTypeC() ? MarketDataCache.getUSIBCode(data.getCode()):QuoteUtils.formatCodeByRealCode(data.getCode()));
        // Example: with event "X" and name "ABC", checkLan(2) true gives "X ABC", while
        // checkLan(2) false gives "XABC" with no space; an empty event gives just "ABC" either
        // way.
        String name = SettingLibHelper.checkLan(2) && !TextUtils.isEmpty(data.getAshareEvent()) ? data.getAshareEvent() + " " + data.getName() : data.getAshareEvent() + data.getName();
        String nominal="";
        // Group B rows that are not a listed IPO derive the displayed nominal from the nominal and
        // previous close; every other row shows the raw nominal.
        if (isListTypeB() && !data.isListedIpo()){
            nominal=QuoteUtils.getNominalText(data.getNominal(),data.getPrvClose());
        }else {
            nominal = data.getNominal();
        }
        holder.nameText.setText(name);
        holder.nominalText.setText(nominal);
        holder.highLowText.setText(CommonUtils.getLow_High(data.getLow(), data.getHigh()));
        // In group C during pre-market, highLowText is reused for the regular change percent, and
        // the change columns show the pre-market nominal and pre-market change percent.
        if(isListTypeC() && UsMarketUtils.isPreMarket()){
            holder.highLowText.setText(data.getChgPercent());
            holder.changeText.setText(data.getPreNominal());
            holder.changePerText.setText(data.getPreChgPercent());
        }else {
            holder.changeText.setText(data.getChg());
            holder.changePerText.setText(data.getChgPercent());
        }
        // Indices 0–3 match the order of expandTitles.
        holder.expandValueViews[0].setText(data.getTurnover());
        holder.expandValueViews[1].setText(data.getVolume());
        holder.expandValueViews[2].setText(data.getMthHigh());
        holder.expandValueViews[3].setText(data.getMthLow());
        if(isListTypeC() && UsMarketUtils.isPreMarket()) {
            // The returned array is read as: [0] the text colour, [1] the arrow drawable, [2] the
            // arrow visibility and [4] the change background colour.
            Object[] objChange = StockViewHelper.getCurColorSource(data.getChg());
            Integer color = (Integer) objChange[0];
            holder.nominalText.setTextColor(color);
            holder.highLowText.setTextColor(color);
            holder.arrowImage.setImageDrawable((Drawable) objChange[1]);
            holder.arrowImage.setVisibility((Integer) objChange[2]);
            // In pre-market the change background follows the pre-market change, while the nominal
            // and high/low colours and the arrow follow the regular change.
            Object[] objPreChg = StockViewHelper.getCurColorSource(data.getPreChg());
            holder.changeLayout.setBackgroundColor((Integer) objPreChg[4]);
        }else {
            Object[] objChg = StockViewHelper.getCurColorSource(data.getChg());
            holder.nominalText.setTextColor((Integer) objChg[0]);
            holder.arrowImage.setImageDrawable((Drawable) objChg[1]);
            holder.arrowImage.setVisibility((Integer) objChg[2]);
            holder.changeLayout.setBackgroundColor((Integer) objChg[4]);
        }
        CommonUtils.reSizeView(holder.arrowImage, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
        // Runs after the arrow has been set and resized, so the limit state can still change the
        // arrow that was just set.
        QuoteDataMapper.checkLimitUpAndDown(data.getLimitState(), holder.arrowImage);
    }

    @Override
    public int getCountForSection(int section) {
        // A section past the end gives -1 instead of throwing.
        if (section >= items.size())
            return -1;
        return items.get(section).size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Out-of-range positions give null, and getItemView then clears the row.
        if (items.size() > section && items.get(section).size() > position)
            return items.get(section).get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Builds a flat id by counting one slot for each earlier header and each earlier item,
        // then adding position plus one for this section's header. Example: with section sizes
        // [2,3], section 1 position 0 gives len 1+2=3 and an id of 4.
        int len = 0;
        for (int i = 0; i < section; i++) {
            len++; // the header
            for (int b = 0; b < items.get(i).size(); b++) {
                len++;
            }
        }
        return len + position + 1;
    }


    /**
     * Builds or reuses a row, refreshes the expanded panel and chart state, records the row's code
     * and indices in the holder, and then binds or clears it.
     */
    @Override
    public View getItemView(final int section, final int position, View convertView,ViewGroup parent) {
        ItemViewHolder holder;
        QuoteData quoteData=null;
        // The holder and its listeners are set up only when no reused view is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_us_listitem, parent,false);

            holder = new ItemViewHolder();
            holder.itemView = convertView.findViewById(R.id.item);
            holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
            holder.expandView =   convertView.findViewById(R.id.expand_view);
            holder.codeText = convertView.findViewById(R.id.code);
            holder.nameText = convertView.findViewById(R.id.name);
            CommonUtils.setTextSize(holder.nameText, 16);
            holder.nominalText = convertView.findViewById(R.id.nominal);
            holder.changeText = convertView.findViewById(R.id.change);
            holder.changePerText = convertView.findViewById(R.id.change_per);
            holder.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remindText = convertView.findViewById(R.id.remind);
            holder.suspendText = convertView.findViewById(R.id.suspend);
            holder.highLowText = convertView.findViewById(R.id.high_low);
            holder.vcmText = convertView.findViewById(R.id.vcm);
            holder.finStatusText = convertView.findViewById(R.id.fin_status);
            holder.arrowImage = convertView.findViewById(R.id.arrow_img);
            holder.changeLayout = convertView.findViewById(R.id.ly_chg);
            holder.progressBar = convertView.findViewById(R.id.progressBar1);
            holder.chartImage = convertView.findViewById(R.id.chart);
            holder.expandNameViews = new TransTextView[] {
                    (TransTextView) convertView.findViewById(R.id.expand_name1),
                    (TransTextView) convertView.findViewById(R.id.expand_name2),
                    (TransTextView) convertView.findViewById(R.id.expand_name3),
                    (TransTextView) convertView.findViewById(R.id.expand_name4),
            };
            holder.expandValueViews = new TransTextView[] {
                    (TransTextView) convertView.findViewById(R.id.expand_value1),
                    (TransTextView) convertView.findViewById(R.id.expand_value2),
                    (TransTextView) convertView.findViewById(R.id.expand_value3),
                    (TransTextView) convertView.findViewById(R.id.expand_value4),
            };
            // Assumes expandTitles has at least as many entries as expandNameViews; both have
            // four.
            int len = holder.expandNameViews.length;
            for(int i=0;i<len;i++)
                holder.expandNameViews[i].setText(expandTitles[i]);
            holder.chartImage.setOnClickListener(chartClickListener);
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setOnLongClickListener(itemLongClickListener);
            // The holder goes on itemView because the click listeners read it there, and on
            // convertView so that reuse can find it again.
            holder.itemView.setTag(holder);
            convertView.setTag(holder);
            if(!isListTypeC()) {
                // Names outside group C shrink uniformly from 16 dp down to 1 dp, in steps of 1
                // dp, to fit.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Worked out again on every bind, because hkMode can change while rows are being reused.
        if(isListTypeC()){
            holder.expandView.setVisibility(View.GONE);
        }else{
            // mode 2 shows the expanded panel
            holder.expandView.setVisibility(WatchlistManager.hkMode == 2?View.VISIBLE:View.GONE);
        }
        String code = (String) getItem(section, position);
        if (code != null) {
            setItemBackground(convertView, code);
            // The chart and progress bar are touched only while the expanded panel is visible.
            if (holder.expandView.getVisibility() == View.VISIBLE) {
                if (imageMap.containsKey(code)) {
                    holder.chartImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.chartImage.setImageDrawable(imageMap.get(code));
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.chartImage.setVisibility(View.GONE);
                    holder.chartImage.setImageDrawable(null);
                }
            }
            // holder.code, the chart tag and the indices follow the row's code, and take the quote's
            // code once quote data exists for it.
            holder.code = code;
            holder.chartImage.setTag(code);
            ItemViewHolder.setSectionIndex(holder, section);
            ItemViewHolder.setItemIndex(holder, position);
            // When quote data exists, the holder code and the chart tag switch to the quote's own
            // code, which the tap, chart and popup handlers then use.
            if (quoteDataMap.get(code) != null){
				quoteData = (QuoteData) quoteDataMap.get(code);
                holder.code = quoteData.getCode();
                holder.chartImage.setTag(quoteData.getCode());
            }
        }
		// quoteData stays null both for an out-of-range row and for a code without a map entry.
		if(quoteData!=null) {
			bindItem(holder, quoteData);
		} else {
			clearItemViews(holder);
		}
        return convertView;
    }

    /**
     * Besides giving the count, updates the footer's visibility on every call according to whether
     * any section holds at least one item.
     */
    @Override
    public int getSectionCount() {
        if (footerView != null) {
            int count = 0;
            for (List<String> list : items) count += list.size();
            WatchlistManager.setShowFooter(footerView, count > 0,isListTypeA());
        }
        return items.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,ViewGroup parent) {
        // Instead of skipping the header, returns a new zero-width, one-pixel-high plain view.
        if (hideHeader || items.get(section).size() == 0
                || items.get(section).size() == 0 ) {
            View view = new View(CommonUtils.context);
            view.setLayoutParams(new AbsListView.LayoutParams(0, 1));
            return view;
        }
        // A new header view is inflated on every call and the given convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
        SectionHeaderHolder holder = new SectionHeaderHolder(convertView);
        // times is checked against the section index, while remarks is only null-checked.
        if (times != null &&times.length>section&& times[section] != null) holder.setTime(times[section]);
        if (remarks != null && remarks[section] != null)  holder.setRemark(remarks[section]);
        return convertView;
    }


    /**
     * Keeps a row's views together with its current code and indices; the static accessors are
     * what the click listeners use to read the indices.
     */
    private static class ItemViewHolder {
        View itemView, expandView,normalLayout;
        TextView nameText;
        TransTextView codeText, suspendText,  vcmText, remindText,finStatusText;
        TransTextView nominalText, changeText, changePerText;
        TransTextView[] expandNameViews, expandValueViews;
        ImageView chartImage,arrowImage;
        LinearLayout mthHighLowLayout,changeLayout;
        TransTextView highLowText;
        ProgressBar progressBar;
        String code;
        private  int itemIndex, sectionIndex;

        static int getItemIndex(ItemViewHolder holder) {
            return holder.itemIndex;
        }

        static int getSectionIndex(ItemViewHolder holder) {
            return holder.sectionIndex;
        }

        static void setItemIndex(ItemViewHolder holder, int position) {
            holder.itemIndex = position;
        }

        static void setSectionIndex(ItemViewHolder holder, int position) {
            holder.sectionIndex = position;
        }
    }

    private static class SectionHeaderHolder {
        private final TextView remarkView;
        private final TextView timeView;

        /**
         * Looks up both text views and sizes them from the same integer resource; the time view's
         * id comes from another library's R class.
         */
        SectionHeaderHolder(View view) {
            remarkView = view.findViewById(R.id.remark);
            timeView = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            CommonUtils.setTextSize(remarkView,view.getResources().getInteger(R.integer.com_talrotia_remark_tv));
            CommonUtils.setTextSize(timeView, view.getResources().getInteger(R.integer.com_talrotia_remark_tv));
        }

        /**
         * Writes only when the lookup found a view.
         */
        public void setRemark(String remark) {
            if (remarkView != null)
                remarkView.setText(remark);
        }

        public void setTime(String time) {
            if (timeView != null)
                timeView.setText(time);
        }

    }

    public boolean isEdit() {
        return editMode;
    }

    /**
     * Ends edit mode and closes the current popup if it is still showing.
     */
    public void quitEdit() {
        editMode = false;
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
    /**
     * Builds a new popup for each long press; the background drawable together with
     * outside-touchable lets a touch outside close it.
     */
    @SuppressLint("InflateParams")
    private void showEditWindow(final ItemViewHolder holder, int id) {
        popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // Width is 70% of the smaller of screenHeight and the screen width.
        popupWindow.setWidth((int) (Math.min(CommonUtils.screenHeight, CommonUtils.currentActivity.getResources().getDisplayMetrics().widthPixels) * 0.7));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The code is captured now, so both buttons act on the pressed row even if the holder is
        // later bound to another row.
        final String code = holder.code;
        View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_watchlist_edit_pop, null);
        TransTextView del = view.findViewById(R.id.btn_del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallback != null)
                    editCallback.delete(code);
                popupWindow.dismiss();
            }
        });
        // The pin button and its divider appear only when a callback exists, isMyOrder is true and
        // the list type is 10002, 10004 or 10008.
        if (editCallback != null && editCallback.isMyOrder() && (id == 10002
                || id == 10004
                || id == 10008)) {
            TransTextView pin = view.findViewById(R.id.btn_pin);
            View divider_pin = view.findViewById(R.id.divider_pin);
            divider_pin.setVisibility(View.VISIBLE);
            pin.setVisibility(View.VISIBLE);
            pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editCallback != null)
                        editCallback.pin(code);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setContentView(view);
        // Shown centred over the main fragment's view, not anchored to the row.
        popupWindow.showAtLocation(CommonUtils.mainFragment.getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The footer's visibility is first updated on the next getSectionCount call.
     */
    public void setFooter(View view) {
        footerView = view;
    }
}
