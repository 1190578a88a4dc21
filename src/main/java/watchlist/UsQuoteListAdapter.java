/*
 * Shows one quote row per code in codeList, filled from a shared map of QuoteData keyed by code.
 * getView reuses a row holder kept on the view's tag. It then either binds the quote's code, name,
 * prices, change, arrow and status labels, or blanks the row when the map has no quote for that
 * code yet. Tapping a row that has a code opens the common quote screen with the whole code list
 * and the tapped code.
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
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;

import app.futures.cache.MarketDataCache;
import app.quote2.QuoteData;

import java.util.List;
import java.util.Map;

public class UsQuoteListAdapter extends BaseListAdapter {
    private Map<String, Object> dataMap;
    private Object[] colorSource = null;
    private int emptyColor;

    /**
     * The code list is copied into the inherited codeList, while dataMap is kept by reference, so
     * quotes the caller adds to it later appear on the next bind.
     */
    public UsQuoteListAdapter(List<String> list, Map<String, Object> dataMap) {
        this.codeList.clear();
        this.codeList.addAll(list);
        this.dataMap = dataMap;
        emptyColor = CommonUtils.getColor(R.color.com_talrotia_black);
    }

    /**
     * One listener serves every row. It finds the row's code through the holder on the view's tag,
     * and getView refreshes that holder on each bind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsItemHolder holder = (UsItemHolder) v.getTag();

            if (!TextUtils.isEmpty(holder.code)) {

                QuoteUtils.InitQuoteData(codeList, holder.code);
                StockViewHelper.startCommonAct(1);
            }
        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsItemHolder holder = null;
        // A view with no tag is treated like a missing one, so only views that carry a holder are
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_us_listitem_view, parent, false);

            holder = new UsItemHolder();
            holder.codeView = convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            CommonUtils.setTextSize(holder.nameView, 16);
            holder.nominal = convertView.findViewById(R.id.nominal);
            holder.change = convertView.findViewById(R.id.change);
            holder.changePer = convertView.findViewById(R.id.change_per);
            holder.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remind = convertView.findViewById(R.id.remind);
            holder.highLow = convertView.findViewById(R.id.high_low);
            holder.suspend = convertView.findViewById(R.id.suspend);
            holder.vcm = convertView.findViewById(R.id.vcm);
            holder.finStatus = convertView.findViewById(R.id.fin_status);
            // The theme's high/low color is read once for each new row and applied before any data
            // is bound.
            TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_list_hilo});
            int textColor =  a.getColor(0, 0x00FF00);
            a.recycle();
            holder.highLow.setTextColor(textColor);
            holder.arrowImg = convertView.findViewById(R.id.arrow_img);

            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else holder = (UsItemHolder) convertView.getTag();
        String item = codeList.get(position);
        // The code is stored even when no quote exists yet, so tapping a still-empty row still
        // opens that code.
        holder.code = item;
        QuoteData vo = null;
        if (dataMap.get(item) != null) {
            vo = (QuoteData) dataMap.get(item);
        }

        if (vo != null) {
            StockViewHelper.checkVCM(holder.vcm,vo.getVcmIndicator(),false);
            StockViewHelper.checkMth52HighLow(vo, holder.mthHighLowLayout, false);
            StockViewHelper.checkSuspend(vo.getSuspend(), holder.suspend);
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(vo.getEvent(), vo.getHk_ip_date()), holder.remind, true);
            //set finc status
            StockViewHelper.checkFinStatus(holder.finStatus,vo.getFin_status(),false);

            holder.codeView.setText(MarketDataCache.getUSIBCode(vo.getCode()));
            holder.nameView.setText(vo.getName());
            holder.nominal.setText(QuoteUtils.getNominalText( vo.getNominal(), vo.getPrvClose()));
            // The arrow is sized 15 by 14 (30 / 2 by 28 / 2), and this is applied again on every
            // bind.
            CommonUtils.reSizeView(holder.arrowImg, 30 / 2, 28 / 2);
            holder.highLow.setText(CommonUtils.getLow_High(vo.getLow(), vo.getHigh()));
            holder.change.setText(vo.getChg());
            holder.changePer.setText(vo.getChgPercent());
            // The helper's array holds the text color at index 0, the arrow drawable at 1 and the
            // arrow visibility at 2. The one color is applied to nominal, change and change
            // percent.
            colorSource = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, vo.getChg());
            if (colorSource != null) {
                holder.nominal.setTextColor((int) colorSource[0]);
                holder.change.setTextColor((int) colorSource[0]);
                holder.changePer.setTextColor((int) colorSource[0]);
                holder.arrowImg.setImageDrawable((Drawable) colorSource[1]);
                holder.arrowImg.setVisibility((int) colorSource[2]);
            }
            StockViewHelper.checkLabels(holder.suspend, holder.mthHighLowLayout, holder.remind, holder.vcm, holder.finStatus);
        } else {
            // Blanks every text on a recycled row and removes the views added to the high/low
            // layout. Only the nominal color is reset, to black, so the change texts keep their
            // earlier colors.
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominal.setText("");
            holder.highLow.setText("");
            holder.remind.setText("");
            holder.suspend.setText("");
            holder.change.setText("");
            holder.changePer.setText("");
            holder.vcm.setText("");
            holder.finStatus.setText("");
            holder.mthHighLowLayout.removeAllViews();
            holder.nominal.setTextColor(emptyColor);
            holder.arrowImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * code is the row's key into both dataMap and codeList, and the click listener reads it.
     */
    class UsItemHolder {
        TransTextView codeView, nominal, remind, suspend, vcm, finStatus;
        TextView nameView;
        TransTextView change, changePer, highLow;
        ImageView arrowImg;
        LinearLayout mthHighLowLayout;
        String code;
    }

}
