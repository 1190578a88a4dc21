/*
 * Shows watchlist quotes as grid cells grouped under sticky section headers, using a private copy
 * of the code list and a shared map of QuoteData keyed by code. The mode number picks the
 * behavior. Listed modes format the nominal against the previous close, footer modes use A-share
 * event reminders, and US modes use US codes, a separate name view and a financial-status label.
 * getHeaderId turns each position into a section id, and getHeaderView maps that id to a remark
 * header, the footer view or an empty view. bindItem leaves a color array in colorSource for
 * getView to use.
 */
package watchlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.stickygridheader.StickyHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataMapper;
import app.watchlist3.WatchlistManager;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistGridAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private final Context context;

    /**
     * Holds the result of StockViewHelper.getCurColorSource and is shared between bindItem and
     * getView for the cell being bound. getView resets it to null first, so a previous cell's
     * colors are never applied.
     */
    private Object[] colorSource = null;
    private List<String> keys;
    private int mode;
    private Map<String, Object> dataMap = new HashMap<String, Object>();
    private View footerView;
    private String[] remarks;
    private String[] times;
    private boolean hideRemarks = false;

    /**
     * keys is copied into a list this adapter owns. setList later clears and refills that same
     * list, which the click listener reads through WatchlistGridAdapter.this.keys.
     */
    public WatchlistGridAdapter(Context context, int mode, List<String> keys, Map<String, Object> dataMap) {
        this.context = context;
        this.mode = mode;
        this.keys = new ArrayList<String>(keys);
        this.dataMap = dataMap;
        emptyColor = 0;
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        textColor = a.getColor(0, Color.WHITE);
        a.recycle();
        // One listener serves all cells. It reads the tapped cell's code from the holder tag and
        // opens the common quote screen with the full key list, skipping cells that have no code.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemHolder holder = (ItemHolder) v.getTag();

                if (!TextUtils.isEmpty(holder.code)) {
                    QuoteUtils.InitQuoteData(WatchlistGridAdapter.this.keys, holder.code);
                    StockViewHelper.startCommonAct(1);
                }
            }
        };
    }

    @Override
    public int getCount() {
        // One extra position is added when a footer view is set. Each call also tells
        // WatchlistManager whether to show the footer, based on whether any keys exist and whether
        // the mode is a footer mode.
        int count = keys.size();
        if (null != footerView) {
            count++;
            WatchlistManager.setShowFooter(footerView, keys.size() > 0, isFooterMode());
        }
        return count;
    }

    @Override
    public long getHeaderId(int position) {
        // The footer slot gets id 3. A position with no footer or no quote gets -1, and any other
        // position gets the quote's section, e.g. with 5 keys and a footer, position 5 gives 3.
        if (position >= keys.size()) {
            if (null == footerView) {
                return -1;
            } else {
                return 3;
            }
        } else {
            if (dataMap.get(keys.get(position)) == null)
                return -1;
            return ((QuoteData) dataMap.get(keys.get(position))).getSection();
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Section 2 gets the footer layout with remarks[2] as its text. Id 3 uses the footer view
        // itself as the header. Id -1, or hidden remarks, gets a bare View.
        if (getHeaderId(position) == 2) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_list_footer, null);
            TextView tv = convertView.findViewById(R.id.footer);
            tv.setText(remarks[2]);
            CommonUtils.setTextSize(tv, 12);
        } else if (getHeaderId(position) == 3) {
            convertView = footerView;
        } else {
            if (hideRemarks || getHeaderId(position) == -1) {
                convertView = new View(CommonUtils.context);
                return convertView;
            }
            TitleHolder titleHolder = new TitleHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, null);
            titleHolder.remarkView = convertView.findViewById(R.id.remark);
            titleHolder.timeView = convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
            CommonUtils.setTextSize(titleHolder.remarkView, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
            CommonUtils.setTextSize(titleHolder.timeView, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));

            // Other sections index times and remarks by the quote's section, e.g. section 1 shows
            // times[1] and remarks[1]. If either array is null, its text is left unset.
            int i = 0;
            String code = keys.get(position);
            if (code != null && dataMap.get(code) != null)
                i = ((QuoteData) dataMap.get(code)).getSection();
            if (times != null)
                titleHolder.timeView.setText(times[i]);
            if (remarks != null) {
                titleHolder.remarkView.setText(remarks[i]);
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        colorSource = null;
        GridItemHolder holder = null;
        // The extra footer position renders as an empty view, because the footer appears as that
        // position's header instead.
        if (position >= keys.size()) {
            convertView = new View(CommonUtils.context);
            return convertView;
        }
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_griditem, parent, false);
            holder = new GridItemHolder();
            bindViews(holder, convertView);
            holder.itemLayout = convertView.findViewById(R.id.gridview_item_layout);
            holder.chgChgPer2Layout = convertView.findViewById(R.id.chg_chgPer2_ly);
            holder.imgLayout = convertView.findViewById(R.id.img_layout);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        // On every bind the badges start invisible, and the checks below show again only those the
        // quote calls for.
        holder.mthHighLowLayout.setVisibility(View.INVISIBLE);
        holder.remind.setVisibility(View.INVISIBLE);
        holder.suspend.setVisibility(View.INVISIBLE);

        String code = keys.get(position);
        convertView.setOnClickListener(itemClickListener);
        QuoteData data = null;
        if (code != null && dataMap.get(code) != null) {
            data = (QuoteData) dataMap.get(code);
            // When a recycled cell now shows a different code, its streaming-change marker is
            // hidden so it does not carry over from the earlier stock.
            if (!data.getCode().equals(holder.code))
                holder.tagView.setVisibility(View.GONE);
            holder.code = code;
        }

        bindItem(holder, data);

        if (SettingHelper.blockType == 2) {
            holder.imgLayout.setWeightSum(3f);
        } else {
            holder.imgLayout.setWeightSum(1f);
        }

        if (null != data) {
            if (null != colorSource && null != colorSource[3])
                CommonUtils.setBackgroundDrawable(holder.itemLayout, CommonUtils.getDrawable((int) colorSource[3]));
            // blockType 3 passes isCN as true to the high/low check. Its returned flag goes to
            // WatchlistManager.checkLabel together with the other badges.
            boolean isCN = SettingHelper.blockType == 3;
            int highLowFlag = StockViewHelper.checkMth52HighLow(data, holder.mthHighLowLayout, isCN);
            StockViewHelper.checkSuspend(data.getSuspend(), holder.suspend);
            // Footer modes take the reminder from the A-share event. Other modes build it from the
            // HK event and the IPO date.
            if (isFooterMode()) {
                StockViewHelper.checkReminder(false, data.getAshareEvent(), holder.remind, true);
            } else {
                StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(data.getEvent(), data.getHk_ip_date()), holder.remind, true);
            }
            if (isUsMode()) {
                //set finc status
                StockViewHelper.checkFinStatus(holder.finStatus, data.getFin_status(), false);
            }
            WatchlistManager.checkLabel(highLowFlag, holder.suspend, holder.mthHighLowLayout, holder.remind, holder.finStatus);
            convertView.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.com_talrotia_gridview_normal);
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setFooter(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Refills the existing list in place instead of replacing it, so the click listener keeps
     * seeing the current keys, then refreshes the grid.
     */
    public void setList(List<String> keys) {
        this.keys.clear();
        this.keys.addAll(keys);
        this.notifyDataSetChanged();

    }

    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    private static class TitleHolder {
        TextView remarkView;
        TextView timeView;
    }

    private static class ItemHolder {
        LinearLayout mthHighLowLayout;
        TextView nameUs;
        public TransTextView suspend;
        TransTextView vcm, codeView, nameView, nominal, change, changePer, remind, finStatus;
        ImageView arrowImg;
        String code;
        View tagView;
    }

    private static class GridItemHolder extends ItemHolder {
        LinearLayout itemLayout;
        LinearLayout chgChgPer2Layout;
        public LinearLayout imgLayout;
    }

    private int emptyColor;
    private int textColor;
    private View.OnClickListener itemClickListener;

    private void bindViews(ItemHolder holder, View convertView) {
        holder.codeView = convertView.findViewById(R.id.code);
        holder.nameView = convertView.findViewById(R.id.name);
        holder.nameUs = convertView.findViewById(R.id.name_us);
        CommonUtils.setTextSize(holder.nameView, 15);
        CommonUtils.setTextSize(holder.nameUs, 15);
        holder.nominal = convertView.findViewById(R.id.nominal);
        holder.tagView = convertView.findViewById(R.id.tag_view);
        holder.change = convertView.findViewById(R.id.change);
        holder.changePer = convertView.findViewById(R.id.change_per);
        holder.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
        holder.remind = convertView.findViewById(R.id.remind);
        holder.suspend = convertView.findViewById(R.id.suspend);
        holder.vcm = convertView.findViewById(R.id.vcm);
        holder.finStatus = convertView.findViewById(R.id.fin_status);
        holder.arrowImg = convertView.findViewById(R.id.arrow_img);

        // Only one of the two name views is visible: nameUs in US modes and nameView otherwise.
        // bindItem writes into the visible one.
        holder.nameView.setVisibility(isUsMode() ? View.GONE : View.VISIBLE);
        holder.nameUs.setVisibility(isUsMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Modes are plain numbers: 10003, 10004 and 10006 are footer modes, 10001, 10002 and 10005 are
     * listed modes, and 10007 to 10009 are US modes. Any other value matches none of them.
     */
    private boolean isFooterMode() {
        return mode == 10003 || mode == 10004 || mode == 10006;
    }

    private boolean isListedMode() {
        return mode == 10001 || mode == 10002 || mode == 10005;
    }

    private boolean isUsMode() {
        return mode == 10007 || mode == 10008 || mode == 10009;
    }

    private void bindItem(final ItemHolder holder, QuoteData item) {
        if (item != null) {
            String realCode = isUsMode() ? MarketDataCache.getUSIBCode(item.getCode()) : QuoteUtils.formatCodeByRealCode(item.getCode());
            // The A-share event text is put in front of the name. When
            // SettingLibHelper.checkLan(2) holds and the event is non-empty, a space separates
            // them, e.g. event "X" and name "ABC" give "X ABC" instead of "XABC".
            String name = item.getAshareEvent() + item.getName();
            if (SettingLibHelper.checkLan(2) && !TextUtils.isEmpty(item.getAshareEvent())) {
                name = item.getAshareEvent() + " " + item.getName();
            }
            // In listed modes the nominal is formatted against the previous close unless the quote
            // is a listed IPO. Every other case shows the raw nominal.
            String nominal = isListedMode() && !item.isListedIpo() ? QuoteUtils.getNominalText(item.getNominal(), item.getPrvClose()) : item.getNominal();
            holder.codeView.setText(realCode);

            if (isUsMode()) {
                holder.nameUs.setText(name);
            } else {
                holder.nameView.setText(name);
            }
            holder.nominal.setText(nominal);
            holder.change.setText(item.getChg());
            holder.changePer.setText(item.getChgPercent());

            // The arrow is sized 8 by 7 (16 / 2 by 14 / 2). Only the nominal takes the change
            // color, while change and change percent use the theme text color.
            CommonUtils.reSizeView(holder.arrowImg, 16 / 2, 14 / 2);
            colorSource = StockViewHelper.getCurColorSource(item.getChg());
            if (colorSource != null) {
                holder.nominal.setTextColor((int) colorSource[0]);
                holder.arrowImg.setImageDrawable((Drawable) colorSource[1]);
                holder.arrowImg.setVisibility((int) colorSource[2]);
            }
            holder.change.setTextColor(textColor);
            holder.changePer.setTextColor(textColor);

            //limit up
            QuoteDataMapper.checkLimitUpAndDown(item.getLimitState(), holder.arrowImg);
            // The change flag is cleared before the animation, so one streamed change flashes the
            // marker once even if the cell is bound again. Only codes that CommonUtils.isStreaming
            // accepts flash.
            if (item.isChange() && CommonUtils.isStreaming(item.getCode())) {
                item.setChange(false);
                StreamingAnimationUtil.startStreamingFieldAnimation(holder.tagView);
                holder.tagView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nameUs.setText("");
            holder.nominal.setText("");
            holder.change.setText("");
            holder.changePer.setText("");
            // emptyColor is 0, which is fully transparent as an Android color int. The arrow is
            // hidden as well.
            holder.nominal.setTextColor(emptyColor);
            holder.change.setTextColor(emptyColor);
            holder.changePer.setTextColor(emptyColor);
            holder.arrowImg.setVisibility(View.GONE);
        }
    }
}
