/*
 * Binds a list of codes to watchlist rows. getView inflates a row or reuses one, keeps its child
 * views in a ViewHolder, and fills them from the quote map and chart map, both looked up by the
 * row's code. The adapter copies the code list but keeps the two maps by reference, so entries the
 * caller adds later show up the next time a row is bound. setType picks which quote fields fill
 * the last two expanded columns and rewrites their labels, and getView copies those labels into
 * each row it binds. Tapping a row opens a quote screen for that code, and tapping its chart opens
 * a chart page.
 */
package watchlist;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;

import java.util.List;
import java.util.Map;

/**
 * Adapter with one row per code in codeList; each row reads its quote from quoteMap and its chart
 * from chartDrawables, both keyed by that code.
 */
public class WatchlistAdapter2 extends BaseListAdapter {

    /**
     * Labels for the four expanded columns. Slots 0 and 1 are set once in the constructor, and
     * slots 2 and 3 are rewritten by setType.
     */
    private final String[] columnLabels = new String[4];
    private final Map<String, Object> quoteMap;
    private final Map<String, Drawable> chartDrawables;
    private int defaultColorRes = R.color.com_talrotia_black;
    /**
     * Replaced on every bind that has a quote and read back in the same bind. getView casts slot 0
     * to a color Integer, slot 1 to the arrow Drawable and slot 2 to a visibility Integer.
     */
    Object[] currentColorArrow = null;
    /**
     * Chooses the fields for value columns 2 and 3. It starts at 0 and changes only through
     * setType.
     */
    private int displayType;
    /**
     * Resolved once from defaultColorRes. Rows without a quote get this color back, because a
     * reused view may still have the change color of an earlier row.
     */
    int defaultTextColor;

    /**
     * @param codeList    codes shown in the list
     * @param quoteMap    key is the code, value is its quote data
     * @param chartImages key is the code, value is its chart drawable
     */
    public WatchlistAdapter2(List<String> codeList, Map<String, Object> quoteMap, Map<String, Drawable> chartImages) {
        super();
        // Clears and then copies, so later changes to the caller's list do not reach the adapter.
        // The row click passes this copy on.
        this.codeList.clear();
        this.codeList.addAll(codeList);
        this.quoteMap = quoteMap;
        this.chartDrawables = chartImages;
        this.displayType = 0;
        defaultTextColor = CommonUtils.getColor(defaultColorRes);
        columnLabels[0] = CommonUtils.getString(R.string.com_talrotia_fid_turnover_short);
        columnLabels[1] = CommonUtils.getString(R.string.com_talrotia_fid_volume_short);
        columnLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
        columnLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);
    }

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the ViewHolder set in getView, so the click sees the code of whatever row
            // was last bound to this view, not a stored position.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (!TextUtils.isEmpty(holder.realCode)) {
                // The whole codeList is passed along with the chosen code.
                QuoteUtils.InitQuoteData(codeList, holder.realCode);
                /**go to quote*/
                StockViewHelper.startCommonAct(1);
            }
        }

    };

    private final View.OnClickListener chartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getView sets this tag to the row code on every bind, so a reused chart view always
            // opens the chart of the code it shows now.
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                StockViewHelper.isFinalOrder = true;
                StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code, "I5");
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its children looked up. A reused row takes its holder
        // from the tag, so every visible field below must be written again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_watchlist_listitem, parent, false);
            holder = new ViewHolder();
            holder.expandView = convertView.findViewById(R.id.expand_view);
            holder.codeView = convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.nominalView = convertView.findViewById(R.id.nominal);
            holder.changeViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(R.id.change),
                    (TransTextView) convertView.findViewById(R.id.change_per)};
            holder.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remindView = convertView.findViewById(R.id.remind);
            holder.highLowView = convertView.findViewById(R.id.high_low);
            holder.suspendView = convertView.findViewById(R.id.suspend);
            holder.vcmView = convertView.findViewById(R.id.vcm);
            holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
            holder.chartImage = convertView.findViewById(R.id.chart);
            holder.progressBar = convertView.findViewById(R.id.progressBar1);
            // The array names the same attribute twice and only index 0 is read. getColor returns
            // the given fallback when the theme does not resolve the attribute. The value is read
            // before recycle, since the array must not be used after it.
            TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_list_hilo});
            int highLowColor = a.getColor(0, 0xff00);
            a.recycle();
            holder.highLowView.setTextColor(highLowColor);

            holder.arrowImage = convertView.findViewById(R.id.arrow_img);

            holder.expandNameViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(R.id.expand_name1),
                    (TransTextView) convertView.findViewById(R.id.expand_name2),
                    (TransTextView) convertView.findViewById(R.id.expand_name3),
                    (TransTextView) convertView.findViewById(R.id.expand_name4)};

            holder.expandValueViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(R.id.expand_value1),
                    (TransTextView) convertView.findViewById(R.id.expand_value2),
                    (TransTextView) convertView.findViewById(R.id.expand_value3),
                    (TransTextView) convertView.findViewById(R.id.expand_value4)};
            // Listeners are attached once per inflated view. They rely on tags rather than the
            // position, so they stay correct when the view is reused for another code.
            holder.chartImage.setOnClickListener(chartClickListener);
            convertView.setOnClickListener(rowClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Labels are copied on each bind, so a label changed by setType reaches rows that were
        // already inflated the next time they are bound.
        int size = columnLabels.length;
        for (int i = 0; i < size; i++) {
            holder.expandNameViews[i].setText(columnLabels[i]);
        }

        // The expanded area shows only when a chart map exists and QuoteDataUtils.mode equals 1.
        // With a null map, the area keeps the visibility from the layout or from this view's last
        // bind.
        if (chartDrawables != null) {
            holder.expandView.setVisibility(QuoteDataUtils.mode == 1 ? View.VISIBLE : View.GONE);

        }
        QuoteData quote = null;
        String codeTemp = (String) codeList.get(position);

        // If there is no drawable for the code yet, the spinner shows and the image is cleared, so
        // a reused row never shows another code's chart. The chart appears only when the map holds
        // the drawable and the row is bound again.
        if (holder.expandView.getVisibility() == View.VISIBLE) {
            if (chartDrawables == null || !chartDrawables.containsKey(codeTemp)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.chartImage.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable(null);
            } else {
                holder.chartImage.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.chartImage.setImageDrawable(chartDrawables.get(codeTemp));
            }
        }

        // Both tags are set before the quote check, so row and chart clicks still carry the code
        // while the quote is missing.
        holder.realCode = codeTemp;
        holder.chartImage.setTag(codeTemp);

        // A missing key and a null value both leave quote null and lead to the blanking branch
        // below.
        if (quoteMap.get(codeTemp) != null)
            quote = (QuoteData) quoteMap.get(codeTemp);

        if (quote != null) {
            StockViewHelper.checkVCM(holder.vcmView, quote.getVcmIndicator(), false);
            StockViewHelper.checkMth52HighLow(quote, holder.mthHighLowLayout, false);
            StockViewHelper.checkSuspend(quote.getSuspend(), holder.suspendView);
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quote.getEvent(), quote.getHk_ip_date()), holder.remindView, true);
            StockViewHelper.checkLabels(holder.suspendView, holder.mthHighLowLayout, holder.remindView, holder.vcmView);
            holder.codeView.setText(QuoteUtils.formatCodeByRealCode(quote.getCode()));
            holder.nameView.setText(quote.getName());
            holder.nominalView.setText(QuoteUtils.getNominalText(quote.getNominal(), quote.getPrvClose()));
            CommonUtils.reSizeView(holder.arrowImage, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
            holder.highLowView.setText(CommonUtils.getLow_High(quote.getLow(), quote.getHigh()));
            holder.changeViews[0].setText(quote.getChg());
            holder.changeViews[1].setText(quote.getChgPercent());

            holder.expandValueViews[0].setText(quote.getTurnover());
            holder.expandValueViews[1].setText(quote.getVolume());

            // For example, after setType(3), column 2 shows the short-sell value and column 3 the
            // P/E ratio. A type outside 0 to 4 matches no case, so columns 2 and 3 keep whatever
            // text this view last held.
            switch (displayType) {
            case 0:
                holder.expandValueViews[2].setText(quote.getPeRatio());
                holder.expandValueViews[3].setText(quote.getYield());
                break;
            case 1:
                holder.expandValueViews[2].setText(quote.getIep());
                holder.expandValueViews[3].setText(quote.getIV());
                break;
            case 2:
                holder.expandValueViews[2].setText(quote.getIep());
                holder.expandValueViews[3].setText(quote.getIev());
                break;
            case 3:
                holder.expandValueViews[2].setText(quote.getShortSell());
                holder.expandValueViews[3].setText(quote.getPeRatio());
                break;
            case 4:
                holder.expandValueViews[2].setText(quote.getYield());
                holder.expandValueViews[3].setText(quote.getPeRatio());
                break;
            }
            // The color, arrow and visibility are derived only from the change value. When the
            // result is null, the nominal and change colors and the arrow stay as this view last
            // had them.
            currentColorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getChg());

            if (currentColorArrow != null) {
                holder.nominalView.setTextColor((Integer) currentColorArrow[0]);
                holder.changeViews[0].setTextColor((Integer) currentColorArrow[0]);
                holder.changeViews[1].setTextColor((Integer) currentColorArrow[0]);
                holder.arrowImage.setImageDrawable((Drawable) currentColorArrow[1]);
                holder.arrowImage.setVisibility((Integer) currentColorArrow[2]);
            }
        } else {
            // Every field is blanked because the view may be reused from a row that had data.
            // removeAllViews clears the layout that checkMth52HighLow receives in the quote
            // branch.
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.highLowView.setText("");
            holder.remindView.setText("");
            holder.suspendView.setText("");
            holder.vcmView.setText("");
            holder.mthHighLowLayout.removeAllViews();

            // The default color is restored and the arrow hidden, so no up or down styling from an
            // earlier row stays on a row without a quote.
            holder.nominalView.setTextColor(defaultTextColor);
            holder.arrowImage.setVisibility(View.GONE);
            for (TransTextView view : holder.changeViews) {
                view.setTextColor(defaultTextColor);
                view.setText("");
            }
            for (TransTextView valueView : holder.expandValueViews) {
                valueView.setText("");
            }
        }
        return convertView;

    }

    /**
     * Stores the type and relabels columns 2 and 3 only. Rows pick up the new labels and values
     * only when getView runs for them again. A type without a case is still stored, and the labels
     * stay as they were.
     */
    public void setType(int type) {
        this.displayType = type;
        switch (displayType) {
        case 0:
            columnLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
            columnLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);
            break;
        case 1:
            columnLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_periv);
            columnLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_exercseprice);
            break;
        case 2:
            columnLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_periv);
            columnLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_tocallprice2);
            break;
        case 3:
            columnLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_shortsell_short);
            columnLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
            break;
        case 4:
            columnLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);
            columnLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_net);
            break;
        default:
            break;
        }
    }

    /**
     * Holds one row's child views, looked up once when the row is inflated. realCode is the code
     * of the row most recently bound to the view, and the row click reads it.
     */
    class ViewHolder {

        View expandView;
        View normalLayout;
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        TransTextView[] changeViews;
        LinearLayout mthHighLowLayout;
        TransTextView remindView;
        TransTextView highLowView;
        TransTextView suspendView;
        TransTextView vcmView;
        ImageView arrowImage;
        ImageView chartImage;
        ProgressBar progressBar;
        TransTextView[] expandNameViews;
        TransTextView[] expandValueViews;
        String realCode;
    }
}
