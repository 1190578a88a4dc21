/*
 * Shows a list of stock codes and looks up each code's QuoteData in a map at bind time; a code
 * with no entry gets a blanked row. The code list is the adapter's own copy, refilled by setList.
 * The map is held by reference, so changes to it show on the next bind. A row click hands the
 * whole code list and the tapped code to QuoteUtils, then starts an activity. setType chooses
 * which reminder event source is shown.
 */
package ui.stock;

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
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataMapper;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

public class StockListAdapter extends BaseAdapter{

    public List<String> codes;
    public Map<String, QuoteData> stockMap;
    public StockListAdapter(List<String> codes,Map<String, QuoteData> stockMap){
        super();
        // Copied, so later changes to the caller's list don't alter the rows until setList is
        // called.
        this.codes = new ArrayList<String>(codes);
        this.stockMap = stockMap;

    }
    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockViewHolder holder;
        if(convertView==null){
            // Inflates with the static CommonUtils.currentActivity rather than the parent's
            // context, so that field must be set before the list binds.
            convertView = LayoutInflater.from(CommonUtils.currentActivity)
                    .inflate(R.layout.com_talrotia_ashare_listitem, parent, false);
            holder = new StockViewHolder();
            holder.ceTagView = convertView.findViewById(R.id.ce_tag);
            holder.codeView = convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.nominalView = convertView.findViewById(R.id.nominal);
            holder.changeViews[0] = convertView.findViewById(R.id.change);
            holder.changeViews[1] = convertView.findViewById(R.id.change_per);
            holder.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            holder.remindView = convertView.findViewById(R.id.remind);
            holder.highLowView = convertView.findViewById(R.id.high_low);
            holder.suspendView = convertView.findViewById(R.id.suspend);
            holder.vcmView = convertView.findViewById(R.id.vcm);
            holder.arrowView = convertView.findViewById(R.id.arrow_img);
            holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
            // Hidden once at inflate; nothing in this class shows it again.
            holder.ceTagView.setVisibility(View.GONE);
            // One listener is shared by every row. It finds the row's code through the view tag,
            // which is set on the next line.
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        }else{
            holder = (StockViewHolder)convertView.getTag();
        }
        // Hidden on every bind; it is shown again only through the visibility returned in
        // colorArrow.
        holder.arrowView.setVisibility(View.GONE);
        String code = codes.get(position);
        // Stored on the holder so the click listener knows which code the recycled row currently
        // shows.
        holder.code = code;
        QuoteData quote = null;
        if(stockMap.get(code)!=null){
            quote = stockMap.get(code);
        }
        if(quote==null){
            resetHolder(holder);
        }else{
            StockViewHelper.checkVCM(holder.vcmView,quote.getVcmIndicator(),false);
            StockViewHelper.checkMth52HighLow(quote,holder.mthHighLowLayout,false);
            StockViewHelper.checkSuspend(quote.getSuspend(), holder.suspendView);
            // Type 1 or 2 builds the reminder from the HK event and date. Any other value,
            // including the default 0, uses the A-share event.
            if(type==1||type==2){
                StockViewHelper.checkReminder(true,QuoteUtils.getEventHK(quote.getEvent(), quote.getHk_ip_date()),holder.remindView
                        ,true);	
            }else{
                StockViewHelper.checkReminder(false,quote.getAshareEvent(), holder.remindView, true);
            }
            StockViewHelper.checkLabels(holder.suspendView, holder.mthHighLowLayout, holder.remindView,
                    holder.vcmView);

            holder.codeView.setText(QuoteUtils.formatCodeByRealCode(quote.getCode()));
            // When checkLan(2) is true and the event is non-empty, the result is event, a space,
            // then the name ("X ABC"); otherwise the two are joined with no space ("XABC").
            String name = quote.getAshareEvent();
            if (SettingLibHelper.checkLan(2)&&!TextUtils.isEmpty(quote.getAshareEvent())) {
                name = name + " " + quote.getName() ;
            }else {
                name =quote.getAshareEvent() + quote.getName();
            }
            holder.nameView.setText(name);
            holder.nominalView.setText(quote.getNominal());
            CommonUtils.reSizeView(holder.arrowView, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
            holder.highLowView.setText(CommonUtils.getLow_High(quote.getLow(), quote.getHigh()));
            holder.changeViews[0].setText(quote.getChg());
            holder.changeViews[1].setText(quote.getChgPercent());
            // The array holds a colour at index 0, a drawable at index 1 and a visibility at index
            // 2. When it is null, the text colours from an earlier bind of this view stay as they
            // were.
            Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,quote.getChg());
            if(colorArrow!=null){
                holder.nominalView.setTextColor((Integer)colorArrow[0]);
                holder.changeViews[0].setTextColor((Integer)colorArrow[0]);
                holder.changeViews[1].setTextColor((Integer)colorArrow[0]);
                holder.arrowView.setImageDrawable((Drawable)colorArrow[1]);
                holder.arrowView.setVisibility((Integer)colorArrow[2]);
            }
            // Runs after the arrow is set from colorArrow, so whatever it does to arrowView takes
            // effect last.
            QuoteDataMapper.checkLimitUpAndDown(quote.getLimitState(),holder.arrowView);
        }
        return convertView;
    }
    /**
     * Set List
     * @param codes
     */
    public void setList(List<String> codes) {
        // Refills the adapter's own list instead of keeping the caller's list.
        this.codes.clear();
        this.codes.addAll(codes);
        notifyDataSetChanged();
    }
    public class StockViewHolder{
        public TextView ceTagView;
        public TransTextView codeView,nameView,nominalView,highLowView,suspendView,vcmView,remindView;
        public TransTextView[] changeViews = new TransTextView[2];
        public LinearLayout mthHighLowLayout;
        public ImageView arrowView;
        public View normalLayout;
        public String code;
    }
    /**
     * Defaults to 0, which selects the A-share reminder path in getView.
     */
    public int type;
    public void setType(int type){
        this.type = type;
    }
    /**
     * Clears texts, the 52-week layout and the arrow, and resets colours to black. The ce tag and
     * the arrow drawable are left unchanged.
     */
    public final void resetHolder(StockViewHolder holder){
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.nominalView.setText("");
        holder.highLowView.setText("");
        holder.remindView.setText("");
        holder.suspendView.setText("");
        holder.vcmView.setText("");
        holder.mthHighLowLayout.removeAllViews();
        holder.nominalView.setTextColor(Color.BLACK);
        holder.arrowView.setVisibility(View.GONE);
        for(TransTextView v:holder.changeViews){
            v.setTextColor(Color.BLACK);
            v.setText("");
        }
    }
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StockViewHolder h = (StockViewHolder)v.getTag();
            QuoteUtils.InitQuoteData(codes, h.code);
            StockViewHelper.startCommonAct(1);
        }
    };
}
