/*
 * Turns a list of stock codes into quote rows for a list view. The constructor copies the codes
 * into codeList and keeps references to a shared code-to-quote map and a code-to-chart-drawable
 * map. It also reads two theme colours and four expand-panel labels. getView inflates or reuses a
 * row, caches its child views in a ViewHolder, and fills them from the QuoteData found under the
 * row's code, or blanks them when there is none. setType picks between type 0 and types 1 or 2 for
 * labels, columns, reminders and chart page, and the two click listeners read the code stored on a
 * row to open quote or chart screens.
 */
package app.watchlist3;

import watchlist.BaseListAdapter;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.List;
import java.util.Map;

/**
 * Binds one row per stock code in codeList. Quotes come from stockMap by code, and type 0 versus 1 or
 * 2 picks which columns and formatting apply.
 */
public class AShareListAdapter extends BaseListAdapter {
    /**
     * Labels for the four expand-panel name views, from the turnover, volume, peratio and mkt-cap
     * strings; setType swaps slot 3 between the mkt-cap and yield strings.
     */
    public final String[] headerLabels = new String[4];
    /**
     * Held by reference, not copied, so quotes put in later by other code show on the next
     * getView; values are cast to QuoteData there, so another value type under a code would throw
     * ClassCastException.
     */
    public final Map<String, Object> stockMap;
    /**
     * May be null; then getView never changes expandView visibility from the layout default and
     * looks up no chart drawables.
     */
    public final Map<String, Drawable> chartImages;
    /**
     * 0 selects mkt cap, getAshareEvent reminders, the raw nominal and chart page I5A; 1 and 2
     * select yield, getEventHK reminders, getNominalText and page I5, and 2 also takes the tag
     * type from getCodeType4SZ_HK.
     */
    public int type;
    public int defaultTextColor;
    /**
     * Read from the current activity's theme; -1 is returned when an attribute is not defined
     * there.
     */
    public int colorForTypeE, colorForTypeC;

    /**
     * Needs AuxiliaryUtil.getCurActivity() to return an activity at this point, because its theme
     * supplies the two tag colours.
     */
    public AShareListAdapter(List<String> itemList,
                             Map<String, Object> stockMap,
                             Map<String, Drawable> chartImages) {
        // Clearing first makes codeList hold exactly itemList's codes, copied, so later changes to
        // itemList do not reach the rows.
        codeList.clear();
        codeList.addAll(itemList);
        this.stockMap = stockMap;
        this.chartImages = chartImages;
        defaultTextColor = CommonUtils.resources.getColor(R.color.com_talrotia_black);
        Activity activity = AuxiliaryUtil.getCurActivity();
        TypedArray ta = activity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_e_a_share, R.attr.com_talrotia_c_a_share});
        colorForTypeE = ta.getColor(0, -1);
        colorForTypeC = ta.getColor(1, -1);
        // A TypedArray must be recycled once the colours are read.
        ta.recycle();

        headerLabels[0] = CommonUtils.getString(R.string.com_talrotia_fid_turnover_short);
        headerLabels[1] = CommonUtils.getString(R.string.com_talrotia_fid_volume_short);
        headerLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
        headerLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_mkt_cap_short);
    }

    /**
     * Only updates headerLabels; name views already inflated keep their old fourth label, because
     * getView writes labels only when it inflates a row. A type other than 0, 1 or 2 leaves the
     * fourth label as it was.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 0:
                headerLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_mkt_cap_short);
                break;
            case 1:
            case 2:
                headerLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views cached in a ViewHolder stored as the row's tag;
        // recycled rows reuse that holder, so each field below must be overwritten or reset on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_ashare_listitem, parent, false);
            holder = new ViewHolder();
            holder.tagView = convertView.findViewById(R.id.ce_tag);
            holder.expandView = convertView.findViewById(R.id.expand_view);
            holder.codeView = convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.nominalView = convertView.findViewById(R.id.nominal);
            holder.changeViews = new TransTextView[]{
                    convertView.findViewById(R.id.change),
                    convertView.findViewById(R.id.change_per)};
            holder.monthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remindView = convertView.findViewById(R.id.remind);
            holder.highLowView = convertView.findViewById(R.id.high_low);
            holder.suspendView = convertView.findViewById(R.id.suspend);
            holder.vcmView = convertView.findViewById(R.id.vcm);
            holder.arrowImage = convertView.findViewById(R.id.arrow_img);
            holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
            holder.chartButton = convertView.findViewById(R.id.chart);
            holder.chartProgress = convertView.findViewById(R.id.progressBar1);
            //expandview
            holder.expandNameViews = new TransTextView[]{
                    convertView.findViewById(R.id.expand_name1),
                    convertView.findViewById(R.id.expand_name2),
                    convertView.findViewById(R.id.expand_name3),
                    convertView.findViewById(R.id.expand_name4)};
            holder.expandValueViews = new TransTextView[]{
                    convertView.findViewById(R.id.expand_value1),
                    convertView.findViewById(R.id.expand_value2),
                    convertView.findViewById(R.id.expand_value3),
                    convertView.findViewById(R.id.expand_value4)};
            // Labels are written only here, at inflation, from whatever headerLabels holds at that
            // moment.
            for (int i = 0, l = holder.expandNameViews.length; i < l; i++) {
                holder.expandNameViews[i].setText(headerLabels[i]);
            }
            holder.chartButton.setOnClickListener(chartClickListener);
            // quoteClickListener reads the ViewHolder back from this tag, so the tag must stay on
            // the row view itself.
            convertView.setOnClickListener(quoteClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (chartImages != null) {
            // Expanded columns show only while QuoteDataUtils.mode is 1.
            holder.expandView.setVisibility(QuoteDataUtils.mode == 1 ? View.VISIBLE : View.GONE);
        }
        // Hidden by default; only a non-null colour/arrow result further down can show it again.
        holder.arrowImage.setVisibility(View.GONE);
        String code = codeList.get(position);
        // With the panel shown, a cached drawable for this code replaces the spinner; otherwise
        // the spinner shows and a recycled row's old image is cleared so it cannot show another
        // code's chart.
        if (holder.expandView.getVisibility() == View.VISIBLE) {
            if (chartImages != null && chartImages.containsKey(code)) {
                holder.chartButton.setVisibility(View.VISIBLE);
                holder.chartProgress.setVisibility(View.GONE);
                holder.chartButton.setImageDrawable(chartImages.get(code));
            } else {
                holder.chartProgress.setVisibility(View.VISIBLE);
                holder.chartButton.setVisibility(View.GONE);
                holder.chartButton.setImageDrawable(null);
            }
        }
        // The holder and the chart button both carry the code, for the row and chart click
        // listeners respectively.
        holder.realCode = code;
        holder.chartButton.setTag(code);

        QuoteData quote = null;
        // A missing key and a null value both leave quote null and lead to the blank branch.
        if (stockMap.get(code) != null) {
            quote = (QuoteData) stockMap.get(code);
        }
        if (quote != null) {
            StockViewHelper.checkVCM(holder.vcmView, quote.getVcmIndicator(), false);
            StockViewHelper.checkMth52HighLow(quote, holder.monthHighLowLayout, false);
            StockViewHelper.checkSuspend(quote.getSuspend(), holder.suspendView);
            // Types 1 and 2 build the reminder from getEventHK of getEvent and getHk_ip_date;
            // every other type uses getAshareEvent.
            if (type == 1 || type == 2) {
                StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quote.getEvent(), quote.getHk_ip_date()), holder.remindView, true);
            } else {
                StockViewHelper.checkReminder(false, quote.getAshareEvent(), holder.remindView, true);
            }
            StockViewHelper.checkLabels(holder.suspendView, holder.monthHighLowLayout, holder.remindView, holder.vcmView);

            holder.codeView.setText(QuoteUtils.formatCodeByRealCode(quote.getCode()));

            String eventAndName;
            // With language 2 set and a non-empty event, a space separates event and name, e.g.
            // event "X" and name "ABC" give "X ABC"; otherwise the two are joined directly.
            if (SettingLibHelper.checkLan(2) && !TextUtils.isEmpty(quote.getAshareEvent()))
                eventAndName = quote.getAshareEvent() + " " + quote.getName();
            else
                eventAndName = quote.getAshareEvent() + quote.getName();

            holder.nameView.setText(eventAndName);

            if (type == 1 || type == 2) {
                holder.nominalView.setText(QuoteUtils.getNominalText(quote.getNominal(), quote.getPrvClose()));
            } else {
                holder.nominalView.setText(quote.getNominal());
            }

            CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth, CommonUtils.arrowHeight);

            holder.highLowView.setText(CommonUtils.getLow_High(quote.getLow(), quote.getHigh()));
            holder.changeViews[0].setText(quote.getChg());
            holder.changeViews[1].setText(quote.getChgPercent());

            holder.expandValueViews[0].setText(quote.getTurnover());
            holder.expandValueViews[1].setText(quote.getVolume());

            // Columns 0 and 1 are filled for every type; columns 2 and 3 only for types 0, 1 and
            // 2, matching the fourth label setType chose.
            switch (type) {
                case 0:
                    holder.expandValueViews[2].setText(quote.getPeRatio());
                    holder.expandValueViews[3].setText(quote.getMktCap());
                    break;
                case 1:
                case 2:
                    holder.expandValueViews[2].setText(quote.getPeRatio());
                    holder.expandValueViews[3].setText(quote.getYield());
                    break;
            }

            // A non-null result holds the colour Integer at index 0, the arrow Drawable at 1 and
            // the arrow visibility Integer at 2; the same colour goes to the nominal and both
            // change views.
            Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity, quote.getChg());
            if (colorArrow != null) {
                holder.nominalView.setTextColor((Integer) colorArrow[0]);
                holder.changeViews[0].setTextColor((Integer) colorArrow[0]);
                holder.changeViews[1].setTextColor((Integer) colorArrow[0]);
                holder.arrowImage.setImageDrawable((Drawable) colorArrow[1]);
                holder.arrowImage.setVisibility((Integer) colorArrow[2]);
            }
            QuoteDataMapper.checkLimitUpAndDown(quote.getLimitState(), holder.arrowImage);

            // A "P" value takes precedence over the code type. Otherwise type 2 reads the code
            // type from getCodeType4SZ_HK and other types from getCodeType; "C" and "E" map to the
            // theme colours and anything else sets colour 0, which is transparent.
            if (!StringUtil.isEmpty(quote.getSzProInvester()) && "P".equals(quote.getSzProInvester())) {
                holder.tagView.setBackgroundColor(0xFF9199EA);
            } else {
                String tempType = type == 2 ?
                        quote.getCodeType4SZ_HK() :
                        quote.getCodeType();
                if ("C".equals(tempType)) {
                    holder.tagView.setBackgroundColor(colorForTypeC);
                } else if ("E".equals(tempType)) {
                    holder.tagView.setBackgroundColor(colorForTypeE);
                } else {
                    holder.tagView.setBackgroundColor(0);
                }
            }
        } else {
            // Without a quote, texts, colours, labels and arrow are reset so a recycled row shows
            // nothing from the code it held before.
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.highLowView.setText("");
            holder.remindView.setText("");
            holder.suspendView.setText("");
            holder.vcmView.setText("");
            holder.monthHighLowLayout.removeAllViews();
            holder.nominalView.setTextColor(defaultTextColor);
            holder.arrowImage.setVisibility(View.GONE);
            for (TransTextView textView : holder.changeViews) {
                textView.setTextColor(defaultTextColor);
                textView.setText("");
            }
            for (TransTextView textView : holder.expandValueViews) {
                textView.setText("");
            }
        }
        return convertView;
    }

    /**
     * One instance serves every row; the clicked view is the row, whose tag is the ViewHolder set
     * in getView. The whole code list and the clicked code go to InitQuoteData before the common
     * activity starts with 1.
     */
    public final View.OnClickListener quoteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (!TextUtils.isEmpty(holder.realCode)) {
                QuoteUtils.InitQuoteData(codeList, holder.realCode);
                StockViewHelper.startCommonAct(1);
            }
        }
    };

    /**
     * The button's tag is the row's code; types 1 and 2 open chart page I5 and every other type
     * I5A, with isJumpToChart set before the jump.
     */
    public final View.OnClickListener chartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                StockViewHelper.isJumpToChart = true;
                String analysePage = type != 1 && type != 2 ?
                        "I5A" : "I5";
                StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code, analysePage);
            }
        }
    };

    /**
     * Caches one row's views so findViewById runs only at inflation; realCode is the code last
     * bound to the row.
     */
    public class ViewHolder {
        public View expandView, normalLayout;
        public TextView tagView;
        public ImageView chartButton, arrowImage;
        public ProgressBar chartProgress;
        public TransTextView codeView, nameView, nominalView, highLowView, remindView, suspendView, vcmView;
        public TransTextView[] changeViews;
        public LinearLayout monthHighLowLayout;
        // expandview
        public TransTextView[] expandNameViews;
        public TransTextView[] expandValueViews;
        public String realCode;
    }
}
