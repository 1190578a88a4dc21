/*
 * Renders one list row for each stock code in the inherited codeList and fills it from the
 * QuoteData stored under that code in the inherited dataMap. Each row has a fixed stock column and
 * a horizontal strip of figure cells. The strip is handed to the inherited observer and scrolled
 * to the observer's position once it is first laid out. showWhich selects which interval change
 * (5, 15 or 30 minutes, or 1 hour) fills the interval column and the sort header label. setHeader
 * has to run before setShowWhich, which writes to the header view that setHeader finds.
 */
package app.gainer2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import watchlist.HeaderScrollAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.quote2.QuoteData;

import java.util.Map;

public class GainerAdapter extends HeaderScrollAdapter {
    private final Context context;
    /**
     * 1 picks the 15-minute change, 2 the 30-minute change and 3 the 1-hour change; any other
     * value, including the default 0, picks the 5-minute change.
     */
    private int showWhich = 0;
    /**
     * Found by id in setHeader; it stays null until setHeader runs, and setShowWhich writes its
     * label.
     */
    private TitleArrowTextView sortHeader;
    private Object[] colorArrowInfo;

    public GainerAdapter(Context context, Map<String, Object> dataMap) {
        super(dataMap);
        this.context = context;
    }

    /**
     * @param percent
     *            e.g 2.34%
     * */
    private int getPercentColor(String percent) {
        // Strips the percent sign and parses the rest, with 0 passed to parseDouble as the
        // fallback; for "-1.25%" the value -1.25 goes to getColorByUpDown. A null percent skips
        // the replace and reaches parseDouble as null.
        double val = 0;
        if (percent != null) {
            percent = percent.replace("%", "");
        }
        val = StringUtil.parseDouble(percent, 0);
        return QuoteUtils.getColorByUpDown(val);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuoteData quoteData = null;
        GainerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_interval_gainer_item_layout, parent, false);

            holder = new GainerViewHolder();
            holder.arrowImg = convertView.findViewById(R.id.arrow_img);
            // The arrow is sized here when the row is inflated, and again for each bound row that
            // has a quote.
            CommonUtils.reSizeView(holder.arrowImg, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
            // Every row's stock column gets the same inherited fixedWidth.
            CommonUtils.reSizeView(convertView.findViewById(R.id.stock_ll), fixedWidth, 0);
            holder.code = (TransTextView)convertView.findViewById(R.id.code);
            holder.name = convertView.findViewById(R.id.name);
            holder.mthHighLow = convertView.findViewById(R.id.mth_high_low);
            holder.remind = convertView.findViewById(R.id.remind);
            holder.suspend = convertView.findViewById(R.id.suspend);
            holder.vcm = convertView.findViewById(R.id.vcm);
            holder.scrollField = convertView.findViewById(R.id.scroll_field);
            // Hands this row's strip to the inherited observer, which is also used for the initial
            // scroll below.
            holder.scrollField.setScrollViewObserver(observer);
            // Once laid out, sync the row's scroll position with the shared header scroll
            holder.scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The holder flag makes the initial scroll run only once, and the listener
                    // then removes itself, so later layouts don't snap the strip back to the
                    // observer's position.
                    if (!holder.isLayoutFinish()) {
                        holder.setLayoutFinish(true);
                        holder.scrollField.scrollTo(observer.getScrollX(), 0);
                        holder.scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            holder.nominal = convertView.findViewById(R.id.field2);
            holder.intervalChange = convertView.findViewById(R.id.field3);
            holder.changePercent = convertView.findViewById(R.id.field4);
            holder.change = convertView.findViewById(R.id.field5);
            holder.mktCap = convertView.findViewById(R.id.field6);
            holder.peRatio = convertView.findViewById(R.id.field7);

            holder.change5min = convertView.findViewById(R.id.field8);
            holder.change15min = convertView.findViewById(R.id.field9);
            holder.change30min = convertView.findViewById(R.id.field10);
            holder.change1hr = convertView.findViewById(R.id.field11);

            holder.volume = convertView.findViewById(R.id.field12);
            holder.turnover = convertView.findViewById(R.id.field13);
            holder.vwap = convertView.findViewById(R.id.field14);
            holder.fluc = convertView.findViewById(R.id.field15);

            holder.volumeRatio = convertView.findViewById(R.id.field16);
            holder.specialOrder = convertView.findViewById(R.id.field17);
            // When the inherited paddingRight is positive, the strip's first child gets that much
            // right padding; zero or less leaves the inflated padding as it is.
            if (paddingRight > 0) {
                View scrollChild = holder.scrollField.getChildAt(0);
                scrollChild.setPadding(0, 0, paddingRight, 0);
            }
            setItemWidth(holder.scrollField);
            // A single listener serves every row; it finds the row's code through the holder tag
            // that is set next.
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (GainerViewHolder) convertView.getTag();
        }
        String code  = codeList.get(position);
        // This is set on every bind, whether the row is new or recycled, so a click reports the
        // code the row shows now.
        holder.stockCode=code;
        // With no quote for the code, the row's fields are cleared so a recycled row shows no
        // previous values.
        if(dataMap.get(code)!=null){
            quoteData = (QuoteData) dataMap.get(code);
        }
        if(quoteData!=null){
            // The four label checks run first, and then checkLabels receives all four label views
            // together.
            StockViewHelper.checkVCM(holder.vcm,quoteData.getVcmIndicator(),false);
            StockViewHelper.checkMth52HighLow(quoteData,holder.mthHighLow,false);
            StockViewHelper.checkSuspend(quoteData.getSuspend(),holder.suspend);
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quoteData.getEvent(),quoteData.getHk_ip_date()), holder.remind,true);
            StockViewHelper.checkLabels(holder.suspend, holder.mthHighLow, holder.remind, holder.vcm);
            holder.code.setText(QuoteUtils.formatCodeByRealCode(quoteData.getCode()));
            holder.name.setText(quoteData.getName());
            holder.nominal.setText(QuoteUtils.getNominalText(quoteData.getNominal(),quoteData.getPrvClose()));
            CommonUtils.reSizeView(holder.arrowImg, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
            // Going by the casts, index 0 is a color int, 1 the arrow drawable and 2 a visibility
            // int. When the result is null, the three text colors and the arrow are left
            // unchanged.
            Object[] changeRelated = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getChg());
            colorArrowInfo = changeRelated;
            if (changeRelated != null) {
                holder.nominal.setTextColor((Integer)changeRelated[0]);
                holder.change.setTextColor((Integer) changeRelated[0]);
                holder.changePercent.setTextColor((Integer)changeRelated[0]);
                holder.arrowImg.setImageDrawable((Drawable) changeRelated[1]);
                holder.arrowImg.setVisibility((Integer) changeRelated[2]);
            }
            // For example, with showWhich 2 the interval cell shows the 30-minute change, which
            // also fills change30min below.
            if(showWhich==1) {
                holder.intervalChange.setText(quoteData.getChangewithin15min());
            }else if(showWhich==2) {
                holder.intervalChange.setText(quoteData.getChangewithin30min());
            }else if(showWhich==3) {
                holder.intervalChange.setText(quoteData.getChangewithin1hr());
            }else {
                holder.intervalChange.setText(quoteData.getChangewithin5min());
            }
            // The color is read back from the text that was just set, so "+0.80%" parses to 0.80
            // and the cell is colored by getColorByUpDown(0.80).
            holder.intervalChange.setTextColor(getPercentColor((String)holder.intervalChange.getText()));
            holder.change.setText(quoteData.getChg());
            holder.changePercent.setText(quoteData.getChgPercent());
            holder.change5min.setText(quoteData.getChangewithin5min());
            holder.change5min.setTextColor(getPercentColor(quoteData.getChangewithin5min()));
            holder.change15min.setText(quoteData.getChangewithin15min());
            holder.change15min.setTextColor(getPercentColor(quoteData.getChangewithin15min()));
            holder.change30min.setText(quoteData.getChangewithin30min());
            holder.change30min.setTextColor(getPercentColor(quoteData.getChangewithin30min()));
            holder.change1hr.setText(quoteData.getChangewithin1hr());
            holder.change1hr.setTextColor(getPercentColor(quoteData.getChangewithin1hr()));
            holder.volume.setText(quoteData.getVolume());
            holder.turnover.setText(quoteData.getTurnover());
            holder.vwap.setText(quoteData.getVwap());
            holder.peRatio.setText(quoteData.getPeRatio());
            holder.fluc.setText(quoteData.getFluc());
            holder.mktCap.setText(quoteData.getMktCap());
            holder.volumeRatio.setText(quoteData.getVolume_ratio());
            holder.specialOrder.setText(quoteData.getSpcl_order());
        } else {
            // The labels are hidden with GONE so they take no space in a row that has no quote.
            for (TransTextView tv : new TransTextView[]{holder.code, holder.name, holder.nominal, holder.intervalChange, holder.change, holder.changePercent, holder.change5min, holder.change15min, holder.change30min, holder.change1hr, holder.volume, holder.turnover, holder.vwap, holder.peRatio, holder.fluc, holder.mktCap, holder.volumeRatio, holder.specialOrder}) {
                tv.setText("");
            }
            holder.arrowImg.setImageDrawable(null);
            holder.vcm.setVisibility(View.GONE);
            holder.suspend.setVisibility(View.GONE);
            holder.remind.setVisibility(View.GONE);
            holder.mthHighLow.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void setHeader(View view, int... scrollIds) {
        super.setHeader(view, scrollIds);
        // header3 is the header cell whose label setShowWhich changes.
        sortHeader = view.findViewById(R.id.header3);
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GainerViewHolder holder = (GainerViewHolder) v.getTag();
            // TextUtils.isEmpty covers both null and empty strings, so clicks on a row without a
            // code do nothing.
            if(!TextUtils.isEmpty(holder.stockCode)) {
                // The whole code list goes along with the chosen code before the common screen is
                // started with argument 1.
                QuoteUtils.InitQuoteData(codeList,holder.stockCode);
                StockViewHelper.startCommonAct(1);
            }
        }
    };
    public void setShowWhich(int showWhich){
        // The label is set before notifyDataSetChanged, which rebinds the visible rows so the
        // interval column matches the new header.
        this.showWhich = showWhich;
        if(showWhich==1) {
            sortHeader.setText(AuxiliaryUtil.getString( R.string.com_talrotia_list_15min_gl));
        }else if(showWhich==2) {
            sortHeader.setText( AuxiliaryUtil.getString( R.string.com_talrotia_list_30min_gl));
        }else if(showWhich==3) {
            sortHeader.setText( AuxiliaryUtil.getString( R.string.com_talrotia_list_1hr_gl));
        }else{
            sortHeader.setText( AuxiliaryUtil.getString( R.string.com_talrotia_list_5min_gl));
        }
        notifyDataSetChanged();
    }
    private static class GainerViewHolder {
        TransTextView code;
        TransTextView name;
        TransTextView nominal,remind,suspend,vcm,intervalChange,change,changePercent,change5min,change15min,change30min,change1hr,volume,turnover,vwap,peRatio,fluc,mktCap,volumeRatio,specialOrder;
        ImageView arrowImg;
        MyHScrollView scrollField;
        LinearLayout mthHighLow;

        String stockCode;

        /**
         * False until the row's first global layout; once set, it stays true for as long as the
         * holder exists.
         */
        private boolean layoutFinished;

        public boolean isLayoutFinish() {
            return layoutFinished;
        }

        public void setLayoutFinish(boolean finish) {
            this.layoutFinished = finish;
        }
    }
}
