/*
 * Binds a list of A-share codes to list rows. At bind time it looks up each code's QuoteData in a
 * shared map and fills the code, name, price, change, high/low and label views, or blanks the row
 * when no quote exists. Rows are recycled through a ViewHolder stored as the view tag, and every
 * bind either rewrites or resets each varying view. One shared click listener reads the holder's
 * code and opens the quote screen with the whole code list. setList and setType change what later
 * binds show, but only setList redraws.
 */
package app.ashare.quote;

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
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.market.global.QuoteDataMapper;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the A-share quote list. Displays each A-share code with its
 * quote details, labels and limit up/down marker.
 */
public class AshareListAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the codes, filled by the constructor and refilled in place by
     * setList; its order defines the row positions.
     */
    private List<String> codes;					// data carrier, store all codes
    /**
     * Kept by reference, not copied, so quotes the caller puts into this map appear on the next
     * bind of that code.
     */
    private Map<String, QuoteData> quotes;		// quote data holder
    /**
     * Chooses the reminder source in getView: 1 or 2 use the HK event, and any other value,
     * including the default 0 before setType is called, uses the A-share event.
     */
    private int type;

    /**
     * One instance serves all rows. It relies on getView setting each inflated row's tag to its
     * ViewHolder and refreshing vh.code on every bind, so a recycled row opens the code it
     * currently shows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            QuoteUtils.InitQuoteData(codes, vh.code);
            StockViewHelper.startCommonAct(1);
        }
    };

    public AshareListAdapter(List<String> item, Map<String, QuoteData> quoteData) {
        // Copying means the later clear and addAll in setList never touch the list the caller
        // passed in.
        this.codes = new ArrayList<String>(item);
        this.quotes = quoteData;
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
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(CommonUtils.currentActivity)
                    .inflate(R.layout.com_talrotia_ashare_listitem, parent, false);
            vh = new ViewHolder();
            vh.ceTagView = convertView.findViewById(R.id.ce_tag);
            vh.codeView = convertView.findViewById(R.id.code);
            vh.nameView = convertView.findViewById(R.id.name);
            vh.nominalView = convertView.findViewById(R.id.nominal);
            vh.changeViews = new TransTextView[] {
                (TransTextView) convertView.findViewById(R.id.change), 
                (TransTextView) convertView.findViewById(R.id.change_per) };
            vh.mthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
            vh.remindView = convertView.findViewById(R.id.remind);
            vh.highLowView = convertView.findViewById(R.id.high_low);
            vh.suspendView = convertView.findViewById(R.id.suspend);
            vh.vcmView = convertView.findViewById(R.id.vcm);
            vh.arrowImage = convertView.findViewById(R.id.arrow_img);
            vh.normalLayout = convertView.findViewById(R.id.nomal_ly);
            
            // the CE tag is not shown in this list
            vh.ceTagView.setVisibility(View.GONE);
            
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        
        // Hidden at the start of every bind; the colour step below may show it again, while an
        // empty row leaves it hidden.
        vh.arrowImage.setVisibility(View.GONE);
        String code = codes.get(position);
        vh.code = code;
		QuoteData qd = quotes.get(code) != null ? quotes.get(code) : null;

		if (qd != null) { // only fill the row when quote data exists
			StockViewHelper.checkVCM(vh.vcmView, qd.getVcmIndicator(), false);
			StockViewHelper.checkMth52HighLow(qd, vh.mthHighLowLayout, false);
			StockViewHelper.checkSuspend(qd.getSuspend(), vh.suspendView);
			// Type 1 or 2 builds the reminder from getEvent and getHk_ip_date through
			// QuoteUtils.getEventHK; other types pass the A-share event directly.
			if(type == 1 || type == 2) {
				StockViewHelper.checkReminder(true,QuoteUtils.getEventHK(qd.getEvent(), qd.getHk_ip_date()),vh.remindView, true); 
			}else{
				StockViewHelper.checkReminder(false,qd.getAshareEvent(),vh.remindView, true); 
			}
			// Called only after the VCM, high/low, suspend and reminder views have each been set
			// up by the calls above.
			StockViewHelper.checkLabels(vh.suspendView, vh.mthHighLowLayout, vh.remindView, vh.vcmView);
			
			vh.codeView.setText(QuoteUtils.formatCodeByRealCode(qd.getCode()));
			String name = qd.getAshareEvent();
			
			// A space separates the event text from the name only under language setting 2 with a
			// non-empty event; otherwise the two strings are joined directly.
			if(SettingLibHelper.checkLan(2) && !TextUtils.isEmpty(qd.getAshareEvent())){
				name +=" "+qd.getName();
			}else{
				name +=qd.getName();
			}
			vh.nameView.setText(name);
			vh.nominalView.setText(qd.getNominal());
			CommonUtils.reSizeView(vh.arrowImage, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
			
			vh.highLowView.setText(CommonUtils.getLow_High(qd.getLow(), qd.getHigh()));
			vh.changeViews[0].setText(qd.getChg());
			vh.changeViews[1].setText(qd.getChgPercent());
			// Going by the casts below, index 0 is the text colour shared by the price and both
			// change views, index 1 is the arrow drawable and index 2 the arrow's visibility; on a
			// null result none of these views is recoloured.
			Object[] color = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, qd.getChg());	//for color & arrow
			if (color != null) {
				vh.nominalView.setTextColor((Integer) color[0]);
				vh.changeViews[0].setTextColor((Integer) color[0]);
				vh.changeViews[1].setTextColor((Integer) color[0]);
				vh.arrowImage.setImageDrawable((Drawable)color[1]);
				vh.arrowImage.setVisibility((Integer)color[2]);
			}
			// Runs after the colour step, so anything it does to arrowImage is applied last.
			QuoteDataMapper.checkLimitUpAndDown(qd.getLimitState(),vh.arrowImage);//combine the limit up and limit down to this part

		} else {
			clearRow(vh);
		}

        return convertView;
    }

    /**
     * used for show blank row if qd is null 
     */
    private void clearRow(ViewHolder vh) {
		// Resets every view the fill path writes: texts become empty, colours black, all child
		// views of mthHighLowLayout are removed and the arrow is hidden. This way a recycled row
		// shows nothing from an earlier code.
		vh.codeView.setText("");
		vh.nameView.setText("");
		vh.nominalView.setText("");
		vh.highLowView.setText("");
		vh.remindView.setText("");
		vh.suspendView.setText("");
		vh.vcmView.setText("");
		vh.mthHighLowLayout.removeAllViews();
		vh.nominalView.setTextColor(Color.BLACK);
		vh.arrowImage.setVisibility(View.GONE);
		
		for (TransTextView tv : vh.changeViews) {
			tv.setTextColor(Color.BLACK);
			tv.setText("");
		}
	}

    /**
     * Cached child views of one row, stored as the row's tag; code holds the code last bound and
     * is read by the click listener.
     */
    class ViewHolder {
        TextView ceTagView;
        TransTextView codeView;// code
        TransTextView nameView;// name
        TransTextView suspendView;// suspend
        TransTextView nominalView;// nominal
        TransTextView[] changeViews;// change & change%
        LinearLayout mthHighLowLayout;// month high/low labels
        TransTextView remindView;// reminder
        TransTextView highLowView;// high/low
        TransTextView vcmView;// vcm
        ImageView arrowImage;// arrow image
        View normalLayout;
        String code;
    }

    /**
     * Refills the same list instance and redraws at once.
     */
    public void setList(List<String> item) {
    	this.codes.clear();
        this.codes.addAll(item);
        notifyDataSetChanged();
    }
    /**
     * Does not redraw; the new value applies from the next getView.
     */
    public void setType(int type){
    	this.type = type;
    }
}
