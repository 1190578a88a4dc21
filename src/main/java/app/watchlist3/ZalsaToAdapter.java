/*
 * Adapts a sectioned list of quote codes to a pinned-header list: sections holds codes per
 * section, and each row looks its code up in contentMap for QuoteData and in drawableMap for a
 * chart image. getItemView inflates or reuses a row, records the bound code and indices in an
 * ItemHolder kept on the view tag, clears the texts, then fills price, change, labels, expand
 * panel and profit info from the quote. The shared click, chart and long-click listeners read that
 * holder or the chart tag at event time, so they always act on the row's latest bind. A long-press
 * enters editMode and opens a popup whose delete and pin buttons report the held code to
 * editCallback, and the next row tap only leaves edit mode. listType selects code formatting,
 * reminder source, extended-session columns, the profit panel and pin availability, while section
 * headers are built from the remarks and times arrays indexed by section.
 */
package app.watchlist3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.chart.QuoteAnimations;
import app.market.global.QuoteDataMapper;
import app.market.UsMarketStatusHelper;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZalsaToAdapter extends PinnedHeaderAdapter {
    /**
     * Replaced by each showEditPopup call; quitEdit and the popup's own buttons dismiss whichever
     * instance is current.
     */
    public PopupWindow popupWindow;
    /**
     * Set by a long-press on a row; while true, the next row tap clears it instead of opening the
     * quote, and quitEdit also clears it.
     */
    public boolean editMode = false;
    /**
     * Receives delete and pin requests from the edit popup; while null, both buttons only dismiss
     * the popup and pin is not offered.
     */
    public WatchlistManager.PortfolioItemActions editCallback;
    /**
     * Outer index is the section and the inner list holds quote codes in row order; setList
     * replaces it with a copy of the outer list only.
     */
    public List<List<String>> sections;
    /**
     * Indexed by section in getSectionHeaderView with no length check, so while non-null it needs
     * an entry for every section that has rows.
     */
    public String[] remarks;
    /**
     * Indexed by section; a shorter array or a null entry leaves that header's time text as
     * inflated.
     */
    public String[] times;
    public boolean hideSectionHeaders = false;
    /**
     * Section of the row last long-pressed, written before the edit popup opens.
     */
    public int selectedSection; // selected position
    /**
     * Index inside selectedSection of the row last long-pressed.
     */
    public int selectedItem; // selected position
    public final Context context;
    /**
     * Maps quote code to QuoteData; values are cast to QuoteData when binding, and a missing entry
     * leaves the row tracking its code with blank texts.
     */
    public Map<String, Object> contentMap;
    /**
     * Chart image per quote code; while the expand view is visible, a code absent here shows the
     * loading spinner instead of the chart.
     */
    public Map<String, Drawable> drawableMap;
    /**
     * Compared against the values 10001 to 10009 to choose the type groups, code formatting,
     * extended-session columns, the profit panel and pin availability.
     */
    public int listType;
    /**
     * When set, getSectionCount toggles it on every call according to whether any section has
     * rows.
     */
    public View footerView;
    public String[] expandLabels;
    /**
     * These three listeners are single instances attached to every inflated row; they find the
     * row's data through the view tag when the event fires.
     */
    public View.OnClickListener itemClickListener;
    public View.OnClickListener chartClickListener;
    public View.OnLongClickListener itemLongClickListener;

    /**
     * Keeps the passed lists and maps by reference, so later changes to them show on the next
     * bind.
     */
    public ZalsaToAdapter(Context context, List<List<String>> sections, Map<String, Object> contentMap, Map<String, Drawable> drawableMap, int listType) {
        this.context = context;
        this.sections = sections;
        this.contentMap = contentMap;
        this.drawableMap = drawableMap;
        this.listType = listType;
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ItemHolder set in getItemView. It holds the code and indices from
                // the last bind.
                ItemHolder holder = (ItemHolder) v.getTag();
                if (holder != null) {
                    // In edit mode a tap only leaves edit mode; the popup, if still showing, is
                    // not dismissed here.
                    if (editMode) {
                        editMode = false;
                    } else if (!TextUtils.isEmpty(ItemHolder.getItemCode(holder))) {
                        // Passes the whole section's code list plus the tapped code, then calls
                        // startCommonAct with 101 for listType 10002 and with 1 for every other
                        // type.
                        QuoteUtils.InitQuoteData(ZalsaToAdapter.this.sections.get(ItemHolder.getSectionIndex(holder)), ItemHolder.getItemCode(holder));
                        if (listType == 10002) {
                            StockViewHelper.startCommonAct(101);
                        } else {
                            StockViewHelper.startCommonAct(1);
                        }
                    }
                }
            }
        };

        chartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the quote code stored on the chart image during binding. It is
                // refreshed on every bind.
                String code = (String) v.getTag();
                // The tag is null only on a freshly inflated row whose position was out of range,
                // because binding returns before it sets the chart tag.
                StockViewHelper.isChartJump = true;
                StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code, "I5");
            }
        };


        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press acts only when WatchlistManager.hkMode is 1; returning true in every
                // case consumes the event, so no click is performed after it.
                if (WatchlistManager.hkMode != 1) {
                    return true;
                }
                ItemHolder holder = (ItemHolder) v.getTag();
                if (holder != null) {
                    // editMode and the selected indices are set before the popup opens, so a row
                    // tap while it shows just ends edit mode.
                    editMode = true;
                    selectedSection = ItemHolder.getSectionIndex(holder);
                    selectedItem = ItemHolder.getItemIndex(holder);
                    showEditPopup(holder, listType);
                }

                return true;
            }
        };

        // Order must match the expandValueViews filled in bindItemData: turnover, volume,
        // one-month high, one-month low.
        expandLabels = new String[]{
                CommonUtils.getString(R.string.com_talrotia_fid_turnover_short)
                , CommonUtils.getString(R.string.com_talrotia_fid_volume_short)
                , CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short)
                , CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short)
        };
    }

    /**
     * Always null; rows are bound straight from sections and contentMap instead.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    /**
     * Gives each header and row one slot in flat order: every earlier section adds one for its
     * header plus its size, then position + 1. Example: sizes 2 and 3, section 1 position 0 gives
     * (1 + 2) + 0 + 1 = 4.
     */
    @Override
    public long getItemId(int section, int position) {
        int id = 0;
        for (int i = 0; i < section; i++) {
            id++;
            for (int j = 0; j < sections.get(i).size(); j++) {
                id++;
            }
        }
        return id + position + 1;

    }

    /**
     * Returns -1 for a section index past the end instead of throwing; otherwise the number of
     * codes in that section.
     */
    @Override
    public int getCountForSection(int section) {
        if (section >= sections.size()) {
            return -1;
        }
        return sections.get(section).size();
    }


    /**
     * Group 10003, 10004 and 10006: reminders use the A-share event, and this flag is passed to
     * WatchlistManager.setShowFooter.
     */
    private boolean isTypeOne() {
        return listType == 10003
                || listType == 10004
                || listType == 10006

        ;
    }

    /**
     * Group 10001, 10002 and 10005: the nominal text is formatted against the previous close
     * unless the quote is a listed IPO.
     */
    private boolean isTypeTwo() {
        return listType == 10001
                || listType == 10002
                || listType == 10005;
    }

    /**
     * Group 10007 to 10009: codes go through MarketDataCache.getUSIBCode, the expand view stays
     * hidden, the name is not auto-sized and the fin-status label is checked.
     */
    private boolean isTypeThree() {
        return listType == 10007
                || listType == 10008
                || listType == 10009;
    }

    /**
     * Created once per inflated row and reused through the view tag. sectionIndex, itemIndex and
     * itemCode change on every bind of a valid position.
     */
    public static class ItemHolder {
        public View expandView1;//profit info view
        public View itemView;
        /**
         * Turnover, volume and month high/low panel with the chart; its visibility decides whether
         * the chart or spinner is updated on bind.
         */
        public View expandView;
        public ProgressBar loadingProgress;
        public TransTextView codeView;
        public TextView nameView;
        public TransTextView nominalView;
        /**
         * Update marker; hidden when the row switches to another code and shown with an animation
         * after a streamed change.
         */
        public View tagView;
        public TransTextView changeView;
        public TransTextView changePerView;
        public LinearLayout mthHighLowLayout;
        public TransTextView remindView;
        public TransTextView suspendView;
        public TransTextView highLowView;
        public TransTextView vcmView;
        public TransTextView finStatusView;
        /**
         * Both arrays hold four views filled in the same order as expandLabels.
         */
        public TransTextView[] expandNameViews;
        public TransTextView[] expandValueViews;
        /**
         * expandValue5 to 8 belong to the profit panel under expandView1: P/L with percent,
         * average price, present value and holding.
         */
        public TransTextView expandValue5View;
        public TransTextView expandValue6View;
        public TransTextView expandValue7View;
        public TransTextView expandValue8View;
        public ImageView arrowImage;
        public View normalLayout;
        /**
         * Its tag holds the bound code that chartClickListener reads.
         */
        public ImageView chartImage;
        public LinearLayout changeLayout;
        // for tracking what item, section etc.
        public int sectionIndex;
        public int itemIndex;
        public String itemCode;

        /**
         * These static accessors are how the listeners and the edit popup read the values from the
         * row's last bind.
         */
        public static int getSectionIndex(ItemHolder vh) {
            return vh.sectionIndex;
        }

        public static void setSectionIndex(ItemHolder vh, int index) {
            vh.sectionIndex = index;
        }

        public static int getItemIndex(ItemHolder vh) {
            return vh.itemIndex;
        }

        public static void setItemIndex(ItemHolder vh, int index) {
            vh.itemIndex = index;
        }

        public static String getItemCode(ItemHolder vh) {
            return vh.itemCode;
        }

        public static void setItemCode(ItemHolder vh, String code) {
            vh.itemCode = code;
        }

    }

    /**
     * Rows with an out-of-range position keep their previous code, indices and texts, since
     * binding returns before touching them.
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_us_listitem, parent, false);
            holder = new ItemHolder();
            holder.itemView = convertView.findViewById(R.id.item);
            holder.expandView = convertView.findViewById(R.id.expand_view);
            holder.expandView1 = convertView.findViewById(R.id.expand_view1);

            holder.loadingProgress = convertView.findViewById(R.id.progressBar1);

            holder.codeView = convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            // Name text size is set only at inflate time, so recycled rows keep it.
            CommonUtils.setTextSize(holder.nameView, 16.0F);
            holder.nominalView = convertView.findViewById(R.id.nominal);
            holder.tagView = convertView.findViewById(R.id.tag_view);
            holder.changeView = convertView.findViewById(R.id.change);
            holder.changePerView = convertView.findViewById(R.id.change_per);
            holder.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remindView = convertView.findViewById(R.id.remind);
            holder.suspendView = convertView.findViewById(R.id.suspend);
            holder.highLowView = convertView.findViewById(R.id.high_low);
            holder.vcmView = convertView.findViewById(R.id.vcm);

            holder.finStatusView = convertView.findViewById(R.id.fin_status);
            holder.arrowImage = convertView.findViewById(R.id.arrow_img);
            holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
            holder.chartImage = convertView.findViewById(R.id.chart);
            holder.expandNameViews = new TransTextView[4];
            holder.expandNameViews[0] = convertView.findViewById(R.id.expand_name1);
            holder.expandNameViews[1] = convertView.findViewById(R.id.expand_name2);
            holder.expandNameViews[2] = convertView.findViewById(R.id.expand_name3);
            holder.expandNameViews[3] = convertView.findViewById(R.id.expand_name4);
            holder.expandValueViews = new TransTextView[4];
            holder.expandValueViews[0] = convertView.findViewById(R.id.expand_value1);
            holder.expandValueViews[1] = convertView.findViewById(R.id.expand_value2);
            holder.expandValueViews[2] = convertView.findViewById(R.id.expand_value3);
            holder.expandValueViews[3] = convertView.findViewById(R.id.expand_value4);

            // Runs once per inflated row; expandLabels has exactly four entries to match the four
            // name views.
            int length = holder.expandNameViews.length;
            for (int i = 0; i < length; i++) {
                holder.expandNameViews[i].setText(expandLabels[i]);
            }

            holder.expandValue5View = convertView.findViewById(R.id.expand_value5);
            holder.expandValue6View = convertView.findViewById(R.id.expand_value6);
            holder.expandValue7View = convertView.findViewById(R.id.expand_value7);
            holder.expandValue8View = convertView.findViewById(R.id.expand_value8);
            holder.changeLayout = convertView.findViewById(R.id.ly_chg);
            // Attached once per inflated view; they stay correct on reuse because they read the
            // holder or tag at event time.
            holder.chartImage.setOnClickListener(chartClickListener);
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setOnLongClickListener(itemLongClickListener);

            // The holder goes on the item view for the click listeners and on the root for reuse
            // in later getItemView calls.
            holder.itemView.setTag(holder);
            convertView.setTag(holder);
            // Type-three lists skip name auto-sizing and keep only the text size set above.
            if (!isTypeThree()) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameView, 1);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameView,1, 16, 1, 1);
            }
        } else holder = (ItemHolder) convertView.getTag();

        // Each bind starts with details visible; shouldShowCode can hide them again further down.
        setDetailVisibility(true, holder);
        if (isTypeThree()) {
            holder.expandView.setVisibility(View.GONE);
        } else {
            // Shown only while WatchlistManager.hkMode is 2, overriding the visible state just set
            // by setDetailVisibility.
            holder.expandView.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
        }
        // The profit panel and arrow stay hidden unless bindItemData turns them on.
        holder.expandView1.setVisibility(View.GONE);
        holder.arrowImage.setVisibility(View.GONE);
        if (sections == null || sections.size() == 0 | section >= sections.size()
                || sections.get(section).size() == 0 || position >= sections.get(section).size()) {
            return convertView;
        }

        String code = sections.get(section).get(position);

        // loading
        QuoteData quoteData = null;
        // The chart and spinner are only updated while the expand view is visible; otherwise they
        // keep their last state.
        if (holder.expandView.getVisibility() == View.VISIBLE) {
            if (drawableMap.containsKey(code)) {
                holder.chartImage.setVisibility(View.VISIBLE);
                holder.loadingProgress.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable(drawableMap.get(code));
            } else {
                holder.loadingProgress.setVisibility(View.VISIBLE);
                holder.chartImage.setVisibility(View.GONE);
                // Clearing the drawable keeps a recycled row from showing another code's chart.
                holder.chartImage.setImageDrawable(null);
            }
        }

        // for updating the item
        if (contentMap.get(code) != null) {
            quoteData = (QuoteData) contentMap.get(code);
            // The marker is hidden only when the row now holds a different code, so rebinding the
            // same code leaves a running marker alone.
            if (!quoteData.getCode().equals(ItemHolder.getItemCode(holder))) {
                holder.tagView.setVisibility(View.GONE);
            }
            ItemHolder.setItemCode(holder, quoteData.getCode());
            holder.chartImage.setTag(quoteData.getCode());

            ItemHolder.setSectionIndex(holder, section);
            ItemHolder.setItemIndex(holder, position);
        } else {
            if (!code.equals(ItemHolder.getItemCode(holder))) {
                holder.tagView.setVisibility(View.GONE);
            }
            ItemHolder.setItemCode(holder, code);
            holder.chartImage.setTag(code);
            ItemHolder.setSectionIndex(holder, section);
            ItemHolder.setItemIndex(holder, position);
        }

        // reset views
        clearItemViews(holder);

        if (quoteData != null) {
            // The code text is set even when shouldShowCode then hides the price details.
            holder.codeView.setText(isTypeThree() ? MarketDataCache.getUSIBCode(quoteData.getCode()) : QuoteUtils.formatCodeByRealCode(quoteData.getCode()));
            if (shouldShowCode(quoteData.getCode())) {
                bindItemData(holder, quoteData);
            } else {
                setDetailVisibility(false, holder);
            }
        }
        return convertView;
    }

    /**
     * Resets only texts, the month high/low children and arrow visibility; text colors,
     * backgrounds and label visibility carry over until bindItemData sets them.
     */
    public final void clearItemViews(ItemHolder holder) {
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.nominalView.setText("");
        holder.highLowView.setText("");
        holder.remindView.setText("");
        holder.mthHighLowLayout.removeAllViews();
        holder.changeView.setText("");
        holder.changePerView.setText("");
        for (TransTextView expandValueView : holder.expandValueViews) {
            expandValueView.setText("");
        }
        holder.arrowImage.setVisibility(View.GONE);
        holder.expandValue5View.setText("");
        holder.expandValue6View.setText("");
        holder.expandValue7View.setText("");
        holder.expandValue8View.setText("");
    }

    /**
     * Only listType 10005 and 10006 fill the profit texts, and the panel is visible only when
     * hkMode is 2; any other type hides it and returns before parsing.
     */
    public final void bindProfitInfo(ItemHolder holder, QuoteData quoteData) {
        switch (listType) {
            case 10005:
                holder.expandView1.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
                break;
            case 10006:
                holder.expandView1.setVisibility(WatchlistManager.hkMode == 2 ? View.VISIBLE : View.GONE);
                break;
            default:
                holder.expandView1.setVisibility(View.GONE);
                return;
        }

        Double _lpl = null, _shrHld = null;
        // A P/L that is null or does not parse leaves _lpl null, and that null is passed to
        // formatToKBM.
        try {
            _lpl = Double.parseDouble(quoteData.getLpl());
        } catch (Exception e) {
        }
        String lwStr = StringUtil.formatToKBM(_lpl, 2, true);
        // The color is derived from the formatted P/L string; when the helper returns null the
        // view keeps its previous color.
        Object[] objectARR = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, lwStr);
        if (objectARR != null) {
            Integer colorINT = (Integer) objectARR[0];
            holder.expandValue5View.setTextColor(colorINT);
        }

        try {
            _shrHld = Double.parseDouble(quoteData.getShrHld());
        } catch (Exception e) {
        }

        String buStr = StringUtil.formatToKBM(_shrHld, 2);
        // The percent comes from WatchlistManager.getPL_Per using current P/L and the cost from
        // holding and average price; any value that does not parse falls back to 0.
        double curPL = StringUtil.parseDouble(WatchlistManager.getPL(quoteData), 0d);
        double costPL = StringUtil.parseDouble(WatchlistManager.getCost(quoteData.getShrHld(), quoteData.getPriceAvg()), 0d);
        double _perStr = StringUtil.parseDouble(WatchlistManager.getPL_Per(String.valueOf(curPL), String.valueOf(costPL)), 0d);// change %
        String dlStr = StringUtil.formatRoundNumber(_perStr, 2, true) + "%";
        String coStr = StringUtil.formatRoundNumber(quoteData.getPriceAvg(), 3);
        String cvStr = StringUtil.formatToKBM(WatchlistManager.getRealPresentValue(quoteData.getNominal(), quoteData.getShrHld()), 2);

        // The P/L text needs both the P/L and its previous value; the other three texts are always
        // written.
        if (!TextUtils.isEmpty(quoteData.getLpl()) && !TextUtils.isEmpty(quoteData.getLplPre())) {
            holder.expandValue5View.setText(lwStr + "(" + dlStr + ")");
        } else holder.expandValue5View.setText("");
        holder.expandValue6View.setText(coStr);
        holder.expandValue7View.setText(cvStr);
        holder.expandValue8View.setText(buStr);

    }

    /**
     * yesexist can only turn true when i is 0, 1 or 2, so the result is false exactly when
     * checkCodeValid returns 10005 or 10006. Example: i = 10005 gives yesexist false, returned as
     * false; i = 1 returns true at once.
     */
    public final boolean shouldShowCode(String code) {
        int i = CommonUtils.checkCodeValid(code);
        boolean yesexist = i == 1 && ConfigurationUtils.isShQuoteTypeSs();
        if (i == 2 && ConfigurationUtils.isSzQuoteTypeSs())
            yesexist = true;
        if (i == 0) yesexist = true;
        if (!(i == 10005 || i == 10006)
        ) {
            return true;
        } else {
            return yesexist;
        }
    }

    /**
     * With checkLan(2) true and a non-empty A-share event, a space separates event and name; in
     * all other cases the two are joined directly.
     */
    public final void bindItemData(ItemHolder holder, QuoteData quoteData) {
        String name = SettingLibHelper.checkLan(2) ?
                !TextUtils.isEmpty(quoteData.getAshareEvent()) ? quoteData.getAshareEvent() + " " + quoteData.getName() :
                        quoteData.getAshareEvent() + quoteData.getName() : quoteData.getAshareEvent() + quoteData.getName();
        holder.nameView.setText(name);
        StockViewHelper.checkVCM(holder.vcmView, quoteData.getVcmIndicator(), false);
        StockViewHelper.checkMth52HighLow(quoteData, holder.mthHighLowLayout, false);
        StockViewHelper.checkSuspend(quoteData.getSuspend(), holder.suspendView);
        // Type-one lists build the reminder from the A-share event; all others from the HK event
        // and the IPO date via QuoteUtils.getEventHK.
        if (isTypeOne()) {
            StockViewHelper.checkReminder(false, quoteData.getAshareEvent(), holder.remindView, true);
        } else
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quoteData.getEvent(), quoteData.getHk_ip_date()), holder.remindView, true);
        if (isTypeThree()) {
            StockViewHelper.checkFinStatus(holder.finStatusView, quoteData.getFin_status(), false);
        }
        // Runs after every individual label check so it sees their final states.
        StockViewHelper.checkLabels(holder.suspendView, holder.mthHighLowLayout, holder.remindView, holder.vcmView, holder.finStatusView);

        String nominal = (isTypeTwo() && !quoteData.isListedIpo()) ?
                QuoteUtils.getNominalText(quoteData.getNominal(),quoteData.getPrvClose()):quoteData.getNominal();
        holder.nominalView.setText(nominal);
        // high/low
        holder.highLowView.setText(CommonUtils.getLow_High(quoteData.getLow(), quoteData.getHigh()));
        // For 10008 in pre-market, overnight or post-market, high/low shows the regular change
        // percent and the change columns show that session's values; in regular hours neither
        // branch runs and the change columns stay blank from clearItemViews.
        if (listType == 10008) {
            // 盤前盤後
            if (UsMarketStatusHelper.isOvernightOrPreMarket()) {
                holder.highLowView.setText(quoteData.getChgPercent());
                holder.changeView.setText(quoteData.getPreNominal());
                holder.changePerView.setText(quoteData.getPreChgPercent());
            } else if (UsMarketStatusHelper.isPostMarket()) {
                holder.highLowView.setText(quoteData.getChgPercent());
                holder.changeView.setText(quoteData.getPostNominal());
                holder.changePerView.setText(quoteData.getPostChgPercent());
            }
        } else {
            holder.changeView.setText(quoteData.getChg());
            holder.changePerView.setText(quoteData.getChgPercent());
        }

        // Order matches expandLabels.
        holder.expandValueViews[0].setText(quoteData.getTurnover());
        holder.expandValueViews[1].setText(quoteData.getVolume());
        holder.expandValueViews[2].setText(quoteData.getMthHigh());
        holder.expandValueViews[3].setText(quoteData.getMthLow());

        // colors etc..
        Object[] objArr = StockViewHelper.getCurColorSource(quoteData.getChg());
        // 盤前盤後 背景反色
        if (listType == 10008 && (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket())) {
            Integer textINT = (Integer) objArr[0];
            holder.nominalView.setTextColor(textINT);
            holder.highLowView.setTextColor(textINT);
            holder.arrowImage.setImageDrawable((Drawable) objArr[1]);
            holder.arrowImage.setVisibility((Integer) objArr[2]);
            //背景
            objArr = StockViewHelper.getCurColorSource(UsMarketStatusHelper.isPostMarket() ? quoteData.getPostChg() : quoteData.getPreChg());
        } else {
            holder.nominalView.setTextColor((Integer) objArr[0]);
            holder.arrowImage.setImageDrawable((Drawable) objArr[1]);
            holder.arrowImage.setVisibility((Integer) objArr[2]);
        }

        // Uses the session-specific array in extended hours and the regular one otherwise.
        holder.changeLayout.setBackgroundColor((Integer) objArr[4]);
        CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth, CommonUtils.arrowHeight);


        // check limit up/down state


        QuoteDataMapper.checkLimitUpAndDown(quoteData.getLimitState(), holder.arrowImage);

        // TAG for showing updated code data
        if (quoteData.isChange() && CommonUtils.isStreaming(quoteData.getCode())) {
            // The change flag is cleared so the same update does not animate again on the next
            // bind.
            quoteData.setChange(false);
            QuoteAnimations.startStreamingFieldAnimation(holder.tagView);
            holder.tagView.setVisibility(View.VISIBLE);
        }


        // Profit info needs a holding; without one the profit panel is hidden.
        if (!TextUtils.isEmpty(quoteData.getShrHld())) {
            bindProfitInfo(holder, quoteData);
        } else holder.expandView1.setVisibility(View.GONE);

    }

    /**
     * Leaves tagView, vcmView, finStatusView and the arrow untouched; called with false from
     * getItemView it runs after the expand decision, so it also hides the expand panel.
     */
    public final void setDetailVisibility(boolean isVisible, ItemHolder holder) {
        int showFlag = isVisible ? View.VISIBLE : View.GONE;
        holder.nominalView.setVisibility(showFlag);
        holder.highLowView.setVisibility(showFlag);
        holder.changeView.setVisibility(showFlag);
        holder.changePerView.setVisibility(showFlag);
        holder.expandView.setVisibility(showFlag);
        holder.remindView.setVisibility(showFlag);
        holder.mthHighLowLayout.setVisibility(showFlag);
        holder.suspendView.setVisibility(showFlag);
    }

    /**
     * Also refreshes the footer from the total row count on every call. Example: two sections of
     * size 0 give count 0, so false is passed to setShowFooter.
     */
    @Override
    public int getSectionCount() {
        if (footerView != null) {
            int count = 0;
            for (List<String> category : sections) {
                count += category.size();
            }
            boolean isShowFooter = count > 0;
            WatchlistManager.setShowFooter(footerView, isShowFooter, isTypeOne());
        }

        return sections.size();
    }

    public static class SectionHeaderHolder {
        public TextView remarkView;
        public TextView timeView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // The empty-list check comes before get(section), so an empty sections list never reaches
        // the index lookup.
        if (hideSectionHeaders || sections.size() == 0 || sections.get(section).size() == 0) {
            // empty view
            View view = new View(CommonUtils.context);
            // The placeholder is 0 wide and 1 pixel high, so a hidden header takes almost no
            // space.
            view.setLayoutParams(new AbsListView.LayoutParams(0, 1));
            return view;
        }
        SectionHeaderHolder holder = new SectionHeaderHolder();
        // A new header is inflated on every call; convertView is never reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
        holder.remarkView = convertView.findViewById(R.id.remark);
        holder.timeView = convertView.findViewById(R.id.time);

        CommonUtils.setTextSize(holder.remarkView, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
        CommonUtils.setTextSize(holder.timeView, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));

        // A shorter times array or a null entry leaves the layout's default time text.
        if (times != null && times.length > section) {
            if (times[section] != null)
                holder.timeView.setText(times[section]);
        }
        if (remarks != null) {
            if (remarks[section] != null)
                holder.remarkView.setText(remarks[section]);
        }
        return convertView;
    }


    public boolean isEdit() {
        return editMode;
    }

    /**
     * Dismisses only a popup that is showing, so it is harmless to call when no edit is in
     * progress.
     */
    public void quitEdit() {
        editMode = false;
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public void setFooter(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Builds a new popup on each call, centred on the main fragment's view, with delete always
     * offered.
     */
    @SuppressLint("InflateParams")
    public final void showEditPopup(final ItemHolder vh, final int type) {
        popupWindow = new PopupWindow();
        // With a background drawable and outside-touchable set, a touch outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // Width is 70% of screenWidth, truncated to int: a screenWidth of 1080 gives 756.
        popupWindow.setWidth((int) (CommonUtils.screenWidth * 0.7));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater mLayoutInflater = LayoutInflater.from(CommonUtils.currentActivity);
        View layout = mLayoutInflater.inflate(R.layout.com_talrotia_watchlist_edit_pop, null);
        TransTextView btnDelete = layout.findViewById(R.id.btn_del);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallback != null)
                    editCallback.delete(ItemHolder.getItemCode(vh));
                popupWindow.dismiss();
            }
        });

        // Pin is offered only when editCallback reports isMyOrder() and the type is 10002, 10004,
        // 10005, 10006, 10008 or 10009.
        if (editCallback != null && editCallback.isMyOrder()
                && (type == 10002 ||
                type == 10004 ||
                type == 10008 ||
                type == 10005 ||
                type == 10006 ||
                type == 10009
        )) {
            TransTextView btnPin = layout.findViewById(R.id.btn_pin);
            View divider_pin = layout.findViewById(R.id.divider_pin);
            divider_pin.setVisibility(View.VISIBLE);
            btnPin.setVisibility(View.VISIBLE);
            btnPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editCallback != null)
                        editCallback.pin(ItemHolder.getItemCode(vh));
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(CommonUtils.mainFragment.getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Copies only the outer list, so the inner code lists stay shared with the caller;
     * notifyDataSetChanged then rebinds the visible rows.
     */
    public void setList(List<List<String>> sections) {
        this.sections = new ArrayList<>(sections);
        notifyDataSetChanged();
    }

    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    public void setmEditCallBack(WatchlistManager.PortfolioItemActions editCallBack) {
        this.editCallback = editCallBack;
    }

}
