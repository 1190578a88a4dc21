/*
 * Fills the rows of a horizontally scrolling warrant and CBBC quote list. Each row is keyed by the
 * code at its position in the inherited codeList, and its quote is read from the inherited
 * dataMap. A WarrantViewHolder stored as the row's tag keeps the row's view references across
 * reuse. The cbbcType set through changeWarrantCbbcType picks which of three column groups a row
 * fills and shows, and a new row starts at the shared scroll observer's horizontal offset. Tapping
 * a row passes the code list and the row's code to QuoteUtils.InitQuoteData before opening a
 * screen through StockViewHelper.
 */
package app.warrant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import watchlist.HeaderScrollAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.quote2.QuoteData;

import java.util.Map;

public class WarrantCbbcAdapter extends HeaderScrollAdapter {
    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    /**
     * Column selector read in getView: 0, 1 and 2 each pick a group. Any other value sets no group
     * text or visibility, so the row keeps what it last had.
     */
    int cbbcType;
    /**
     * One listener is shared by every row and finds the row through the holder in the view's tag,
     * so it works only on views set up by getView. realCode is rewritten on each bind, so a reused
     * row opens the code it currently shows; a null or empty code does nothing.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WarrantViewHolder holder = (WarrantViewHolder) v.getTag();
            if (!TextUtils.isEmpty(holder.realCode)) {
                QuoteUtils.InitQuoteData(codeList, holder.realCode);
                StockViewHelper.startCommonAct(1);
            }
        }
    };

    /**
     * The map goes to the superclass; cbbcType starts at 0, so rows show the first column set
     * until changeWarrantCbbcType is called.
     */
    public WarrantCbbcAdapter(Context c, Map<String, Object> map) {
        super(map);
        cbbcType = 0;
        this.context = c;
    }
    /**
     * Picks the code's text colour from the security type: CALL and BULL get the warrant up colour
     * and PUT and BEAR the warrant down colour. Anything else, WAR_INL and null included, gets
     * grey. The colours and the setting are read on every call, so a changed setting applies from
     * the next bind.
     */
    private int typeColor(String type){
        int red = AuxiliaryUtil.getColor(R.color.warrant_up);
        int green = AuxiliaryUtil.getColor(R.color.warrant_down);
        int grey = AuxiliaryUtil.getColor(R.color.warrant_gray);
        int upDownColor = SettingLibHelper.upDownColor;
        // swap up/down colours when the reversed colour setting is active
        if (upDownColor != 0){
            // Only the value 1 swaps; any other non-zero setting keeps the default pairing. For
            // example, with the setting at 1 a BULL type returns the warrant down colour.
            if (upDownColor == 1){
                int temp = red;
                red = green;
                green = temp;
            }
        }
        if ("CALL".equals(type) || "BULL".equals(type)) {
            return red;
        }else if("PUT".equals(type) || "BEAR".equals(type)){
            return green;
        }else if("WAR_INL".equals(type)){

            return grey;
        }
        return grey;
    }

    /**
     * Every element must be non-null; an empty array changes nothing.
     */
    public static void setViewsVisibility(@NonNull View[] views, int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Only stores the value; each row takes it the next time getView binds it, so rows already on
     * screen keep their columns until they are redrawn.
     */
    public void changeWarrantCbbcType(int warrantCbbcType) {
        this.cbbcType = warrantCbbcType;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        WarrantViewHolder viewHolder = null;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_warrant_cbbc_listitem_layout,
                    parent, false);
            viewHolder = new WarrantViewHolder();
            viewHolder.arrowImage = v.findViewById(R.id.arrow_img);
            CommonUtils.reSizeView(viewHolder.arrowImage,
                    CommonUtils.defaultSpacing,
                    CommonUtils.defaultPadding);
            // The stock column takes fixedWidth so it lines up with the header's fixed column.
            CommonUtils.reSizeView(v.findViewById(R.id.stock_ll),
                    fixedWidth,
                    0);
            viewHolder.code = v.findViewById(R.id.code);

            viewHolder.name = v.findViewById(R.id.name);

            viewHolder.mthHighLowLayout = v.findViewById(R.id.mth_high_low);
            viewHolder.reminder = v.findViewById(R.id.remind);
            viewHolder.suspend = v.findViewById(R.id.suspend);
            viewHolder.vcm = v.findViewById(R.id.vcm);
            viewHolder.scrollView = v.findViewById(R.id.scroll_field);
            // Each new row's scroll view is given the inherited observer, whose getScrollX below
            // supplies the offset a new row starts at.
            viewHolder.scrollView.setScrollViewObserver(observer);

            final WarrantViewHolder viewHolder2 = viewHolder;
            // Waits for the first global layout, then scrolls the new row to the observer's
            // current offset. The flag and the removal of the listener make this happen once per
            // row, so later layouts don't move the row again.
            viewHolder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
           @SuppressLint({"ObsoleteSdkInt", "NewApi"})
           @Override
                public void onGlobalLayout() {
                    if (!viewHolder2.isLayoutFinish()) {
                        viewHolder2.setLayoutFinish(true);
                        viewHolder2.scrollView.scrollTo(observer.getScrollX(), 0);
                        viewHolder2.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });


            // The field ids are not in column order: field2 is the change percent, field3 the
            // change and field4 the nominal price.
            viewHolder.nominal = v.findViewById(R.id.field4);
            viewHolder.chgPercent = v.findViewById(R.id.field2);
            viewHolder.change = v.findViewById(R.id.field3);
            viewHolder.volume = v.findViewById(R.id.field5);
            viewHolder.turnover = v.findViewById(R.id.field6);
            viewHolder.exPrice = v.findViewById(R.id.field7);
            viewHolder.iv = v.findViewById(R.id.field8);
            viewHolder.moneyness = v.findViewById(R.id.field9);
            viewHolder.delta = v.findViewById(R.id.field10);
            viewHolder.gearingR = v.findViewById(R.id.field11);
            viewHolder.callPrice = v.findViewById(R.id.field12);
            viewHolder.toCallPre = v.findViewById(R.id.field13);
            viewHolder.toCall = v.findViewById(R.id.field14);
            viewHolder.gearingRPer = v.findViewById(R.id.field15);
            viewHolder.premium = v.findViewById(R.id.field16);
            viewHolder.upDistrike = v.findViewById(R.id.field17);
            viewHolder.lowerDistrike = v.findViewById(R.id.field18);
            viewHolder.itrOtr = v.findViewById(R.id.field19);
            viewHolder.toStrike = v.findViewById(R.id.field20);
            viewHolder.pReturn = v.findViewById(R.id.field21);
            viewHolder.oQty = v.findViewById(R.id.field22);
            viewHolder.oQtyPre = v.findViewById(R.id.field23);
            viewHolder.eRatio = v.findViewById(R.id.field24);
            viewHolder.availableTrDays = v.findViewById(R.id.field25);
            viewHolder.lastTradeDate = v.findViewById(R.id.field26);

            // Built once per new row; the switch below shows or hides each group as a unit, and
            // the no-quote path clears them.
            viewHolder.ivGroup = new TransTextView[]{viewHolder.iv, viewHolder.moneyness, viewHolder.delta, viewHolder.gearingR};
            viewHolder.callGroup = new TransTextView[]{viewHolder.callPrice, viewHolder.toCallPre, viewHolder.toCall, viewHolder.gearingRPer};
            viewHolder.distrikeGroup = new TransTextView[]{viewHolder.upDistrike, viewHolder.lowerDistrike, viewHolder.itrOtr, viewHolder.toStrike, viewHolder.pReturn};
            viewHolder.exPremiumGroup = new TransTextView[]{viewHolder.exPrice, viewHolder.premium};


            // A positive paddingRight pads the end of the scrolling content, and setItemWidth
            // gives the placeholder column that same width.
            if (paddingRight > 0) {
                viewHolder.scrollView.getChildAt(0).setPadding(0, 0, paddingRight, 0);
            }
            setItemWidth(viewHolder.scrollView);
            // The listener and tag are set only when the row is created; a reused row gets its
            // holder back from the tag.
            v.setOnClickListener(itemClickListener);
            v.setTag(viewHolder);
        } else {
            viewHolder = (WarrantViewHolder) v.getTag();
        }
        // realCode is refreshed on every bind, rows with no quote included, so a click always uses
        // this position's code.
        String key = codeList.get(position);
        viewHolder.realCode = key;
        // With no map entry the row's texts are cleared and its arrow hidden, so a recycled row
        // shows nothing of its previous binding.
        final QuoteData quoteData = dataMap.get(key) != null ? (QuoteData) dataMap.get(key) : null;
        if (quoteData == null) {
            for (TransTextView tv : new TransTextView[]{viewHolder.code, viewHolder.name, viewHolder.nominal, viewHolder.chgPercent, viewHolder.change,
                    viewHolder.volume, viewHolder.turnover, viewHolder.oQty, viewHolder.oQtyPre, viewHolder.eRatio, viewHolder.availableTrDays, viewHolder.lastTradeDate}) {
                tv.setText("");
            }
            for (TransTextView[] group : new TransTextView[][]{viewHolder.exPremiumGroup, viewHolder.ivGroup, viewHolder.callGroup, viewHolder.distrikeGroup}) {
                for (TransTextView tv : group) {
                    tv.setText("");
                }
            }
            viewHolder.arrowImage.setVisibility(View.INVISIBLE);
        }
        // The four label views are each updated from the quote before checkLabels receives them
        // together.
        if (quoteData != null) {
            StockViewHelper.checkVCM(viewHolder.vcm, quoteData.getVcmIndicator(), false);
            StockViewHelper.checkMth52HighLow(quoteData, viewHolder.mthHighLowLayout, false);
            StockViewHelper.checkSuspend(quoteData.getSuspend(), viewHolder.suspend);
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quoteData.getEvent(), quoteData.getHk_ip_date()), viewHolder.reminder, true);
            StockViewHelper.checkLabels(viewHolder.suspend, viewHolder.mthHighLowLayout, viewHolder.reminder, viewHolder.vcm);
            viewHolder.code.setText(QuoteUtils.formatCodeByRealCode(quoteData.getCode()));
            // The code's colour follows the security type, while the price fields below are
            // coloured by the change.
            int color = typeColor(quoteData.getSec_type());

            viewHolder.code.setTextColor(color);
            viewHolder.name.setText(quoteData.getName());
            viewHolder.nominal.setText(QuoteUtils.getNominalText(quoteData.getNominal(),quoteData.getPrvClose()));
            CommonUtils.reSizeView(viewHolder.arrowImage,
                    CommonUtils.defaultSpacing,
                    CommonUtils.defaultPadding);
             // headerData is an inherited field overwritten on each bind. Going by the casts
             // below, it holds the change colour at index 0, the arrow drawable at 1 and the arrow
             // visibility at 2.
             headerData = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getChg());

            // When it is null, the price colours and the arrow keep whatever the reused row had.
            if (headerData != null) {
                viewHolder.nominal.setTextColor((Integer) headerData[0]);
                viewHolder.chgPercent.setTextColor((Integer) headerData[0]);
                viewHolder.change.setTextColor((Integer) headerData[0]);
                viewHolder.arrowImage.setImageDrawable((Drawable) headerData[1]);
                viewHolder.arrowImage.setVisibility((Integer) headerData[2]);
            }
            viewHolder.chgPercent.setText(quoteData.getChgPercent());
            viewHolder.change.setText(quoteData.getChg());
            viewHolder.volume.setText(quoteData.getVolume());
            viewHolder.turnover.setText(quoteData.getTurnover());

            viewHolder.oQty.setText(quoteData.getO_qty());
            viewHolder.oQtyPre.setText(quoteData.getO_qty_pre());
            viewHolder.eRatio.setText(quoteData.getE_r());
            viewHolder.availableTrDays.setText(quoteData.getAvailable_tr_days());
            viewHolder.lastTradeDate.setText(quoteData.getLast_trade_date());
            // the selected type decides which column group is shown
            switch (cbbcType) {
                // Type 0 fills the exercise price and premium plus the IV, moneyness, delta and
                // gearing columns, and hides the call and strike-distance groups.
                case 0:
                    viewHolder.exPrice.setText(quoteData.getEx_price());
                    viewHolder.iv.setText(quoteData.getIV());
                    viewHolder.moneyness.setText(quoteData.getMoneyness());
                    viewHolder.delta.setText(quoteData.getDelta());
                    viewHolder.gearingR.setText(quoteData.getGearing_r());
                    viewHolder.premium.setText(quoteData.getPremium());
                    setViewsVisibility(viewHolder.exPremiumGroup, View.VISIBLE);
                    setViewsVisibility(viewHolder.ivGroup, View.VISIBLE);
                    setViewsVisibility(viewHolder.callGroup, View.GONE);
                    setViewsVisibility(viewHolder.distrikeGroup, View.GONE);
                    break;
                // Type 2 shares the exercise price and premium with type 0 but shows the call
                // group instead of the IV group.
                case 2:
                    viewHolder.exPrice.setText(quoteData.getEx_price());
                    viewHolder.callPrice.setText(quoteData.getCall_price());
                    viewHolder.toCallPre.setText(quoteData.getTo_call_pre());
                    viewHolder.toCall.setText(quoteData.getTo_call());
                    viewHolder.gearingRPer.setText(quoteData.getGearing_r_per());
                    viewHolder.premium.setText(quoteData.getPremium());
                    setViewsVisibility(viewHolder.exPremiumGroup, View.VISIBLE);
                    setViewsVisibility(viewHolder.ivGroup, View.GONE);
                    setViewsVisibility(viewHolder.callGroup, View.VISIBLE);
                    setViewsVisibility(viewHolder.distrikeGroup, View.GONE);
                    break;
                // Type 1 shows only the strike-distance group and hides the exercise price and
                // premium as well.
                case 1:
                    viewHolder.upDistrike.setText(quoteData.getUp_distrike());
                    viewHolder.lowerDistrike.setText(quoteData.getLower_distrike());
                    String itr_otr = quoteData.getItr_otr();
                    // Y and N map to the in-strike and out-strike strings; any other value clears
                    // the text, so no value from a reused row remains.
                    if ("Y".equals(itr_otr)) {
                        viewHolder.itrOtr.setText(CommonUtils.getString(R.string.com_talrotia_fid_instrike));
                    } else if ("N".equals(itr_otr)) {
                        viewHolder.itrOtr.setText(CommonUtils.getString(R.string.com_talrotia_fid_outstrike));
                    } else {
                        viewHolder.itrOtr.setText("");
                    }
                    viewHolder.toStrike.setText(quoteData.getTo_strike());
                    viewHolder.pReturn.setText(quoteData.getP_return());
                    setViewsVisibility(viewHolder.exPremiumGroup, View.GONE);
                    setViewsVisibility(viewHolder.ivGroup, View.GONE);
                    setViewsVisibility(viewHolder.callGroup, View.GONE);
                    setViewsVisibility(viewHolder.distrikeGroup, View.VISIBLE);
                    break;

            }
        }

        return v;
    }

    /**
     * Per-row view references kept in the row's tag, together with the row's current code and the
     * flag for the one-time scroll sync.
     */
    private static class WarrantViewHolder {
        public boolean isLayoutFinish() {
            return layoutFinished;
        }

        public void setLayoutFinish(boolean layoutFinish) {
            layoutFinished = layoutFinish;
        }

        /**
         * Set to true by the global layout listener in getView and never reset, so the initial
         * scroll runs once per row.
         */
        private boolean layoutFinished;
        MyHScrollView scrollView;
        String realCode;
        ImageView arrowImage;
        TransTextView code;
        TransTextView name;
        TransTextView nominal;
        TransTextView reminder;
        TransTextView suspend;
        TransTextView vcm;

        LinearLayout mthHighLowLayout;

        TransTextView chgPercent;
        TransTextView change;
        TransTextView volume;
        TransTextView turnover;

        TransTextView oQtyPre;
        TransTextView eRatio;
        TransTextView availableTrDays;
        TransTextView lastTradeDate;

        TransTextView exPrice;
        TransTextView iv;
        TransTextView moneyness;
        TransTextView delta;
        TransTextView gearingR;

        //call price
        TransTextView callPrice;
        TransTextView toCallPre;
        TransTextView toCall;
        TransTextView gearingRPer;
        TransTextView premium;

        //up dis strike and low disstrike group
        TransTextView upDistrike;
        TransTextView lowerDistrike;
        TransTextView itrOtr;
        TransTextView toStrike;
        TransTextView pReturn;

        TransTextView[] ivGroup;
        TransTextView[] callGroup;
        TransTextView[] exPremiumGroup;
        TransTextView[] distrikeGroup;

        TransTextView oQty;


    }

    /**
     * Sets widths on the children of the scroll view's first child. The placeholder column gets
     * paddingRight; every other column gets itemWidth when it is positive and otherwise keeps its
     * layout width. For example, with itemWidth 120 and paddingRight 40, each column becomes 120
     * wide and the placeholder 40. getView calls this on each new row before returning it.
     */
    @Override
    protected void setItemWidth(MyHScrollView scrollView) {
        // The scroll view's first child must be a ViewGroup that holds the columns.
        ViewGroup fieldGroup = (ViewGroup) scrollView.getChildAt(0);

        for (int i = 0; i < fieldGroup.getChildCount(); i++) {
            View v = fieldGroup.getChildAt(i);
            if (R.id.placeholder == v.getId())
                v.getLayoutParams().width = paddingRight;
            else if (itemWidth > 0)
                v.getLayoutParams().width = itemWidth;
        }
    }
}
