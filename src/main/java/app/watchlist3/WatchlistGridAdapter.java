/*
 * Feeds a sticky-header grid of quote tiles: each position maps to a code in codes, and that
 * code's QuoteData is looked up in dataMap and bound into a GridViewHolder. Positions past the
 * code list yield blank views, and a set footer adds one to the count and is returned as the
 * header for id 3. getHeaderId groups tiles by the quote's section, and getHeaderView builds a
 * title from times and remarks indexed by that section. Clicking a bound tile hands the full code
 * list and the tile's code to QuoteUtils, then starts the common quote screen. The type selects
 * per-market naming, nominal formatting, reminder source and fin status.
 */
package app.watchlist3;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.stickygridheader.StickyHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart.QuoteAnimations;
import app.market.global.QuoteDataMapper;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.cache.MarketDataCache;

public class WatchlistGridAdapter extends BaseAdapter implements StickyHeaderAdapter{
	public final Context context;
	/**
	 * Matched against fixed values by isTypeAMarket, isTypeBMarket and isUsMarket; a value none of
	 * them lists takes the non-US, non-A, non-B paths.
	 */
	public int type;
	/**
	 * A private copy, so setList clears and refills this list and leaves the caller's list as it
	 * was.
	 */
	public List<String> codes;
	/**
	 * Written by bindItem and read by getView straight after it; getView resets it to null first
	 * so a tile without data does not reuse the previous tile's colours. As used: index 0 is the
	 * text colour, 1 the arrow drawable, 2 the arrow visibility, 3 a background drawable id.
	 */
	public Object[] colorSource = null;
	/**
	 * Held by reference from the constructor, not copied; its values are cast to QuoteData.
	 */
	public Map<String, Object> dataMap = new HashMap<String, Object>();
	public int textColor;
	public int defaultColor;
	/**
	 * Both arrays are indexed by section in getHeaderView, and remarks[2] also supplies the text
	 * for section-2 headers.
	 */
	public String[] remarks;
	public String[] times;
	public View footer;
	public boolean hideRemarkTitle = false;
	public View.OnClickListener itemClickListener;
	
	public static class ItemViewHolder{
		public TransTextView codeText,nameText, nominalText,
				changeText,changePerText, 
				finStatusText, remindText, suspendText,
				vcmText;
		public View tagView;
		public TextView nameUsText;
		public LinearLayout mthHighLowLayout;
		public ImageView arrowImage;
		
		/**
		 * The code last bound to this holder; the click listener reads it, and getView compares it
		 * to hide the streaming tag when a recycled tile shows another code.
		 */
		public String boundCode;
	}
	
	public static class GridViewHolder extends ItemViewHolder{
		public LinearLayout chgLayout, imgLayout,gridItemLayout;
	}
	
	//time remark
	public static class TitleViewHolder{
		public TextView timeText, remarkText;
	}

	public WatchlistGridAdapter(Context context, int type, List<String> codes, Map<String, Object> dataMap) {
        this.context = context;
        this.type = type;
        this.codes = new ArrayList<>(codes);
        this.dataMap = dataMap;
        defaultColor = 0;
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes( new int[] {R.attr.com_talrotia_txt01});
        textColor = typedArray.getColor(0, 0xFFFFFFFF);
        typedArray.recycle();
        // A single listener shared by every tile; it reads the holder from the clicked view's tag
        // and ignores tiles that were never bound to a code.
        itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ItemViewHolder holder = (ItemViewHolder) v.getTag();
				if(!TextUtils.isEmpty(holder.boundCode)){
					QuoteUtils.InitQuoteData(WatchlistGridAdapter.this.codes, holder.boundCode);
					StockViewHelper.startCommonAct(1);
				}
				
			}
		};
    }
	
	/**
	 * Shared setup for any ItemViewHolder; US types show the nameUs view and hide the plain name
	 * view, and other types do the reverse.
	 */
	public final void initViewHolder(ItemViewHolder holder, View parent){
		holder.codeText = parent.findViewById(R.id.code);
		holder.nameText = parent.findViewById(R.id.name);
		holder.nameUsText = parent.findViewById(R.id.name_us);
		CommonUtils.setTextSize(holder.nameText, 15.0F);
		CommonUtils.setTextSize(holder.nameUsText, 15.0F);
		holder.nominalText = parent.findViewById(R.id.nominal);
		holder.tagView = parent.findViewById(R.id.tag_view);
		holder.changeText = parent.findViewById(R.id.change);
		holder.changePerText = parent.findViewById(R.id.change_per);
		holder.mthHighLowLayout = parent.findViewById(R.id.mth_high_low);
		holder.remindText = parent.findViewById(R.id.remind);
		holder.suspendText = parent.findViewById(R.id.suspend);
		holder.vcmText = parent.findViewById(R.id.vcm);
		holder.finStatusText = parent.findViewById(R.id.fin_status);
		holder.arrowImage = parent.findViewById(R.id.arrow_img);
		holder.nameText.setVisibility(isUsMarket()?View.GONE:View.VISIBLE);
		holder.nameUsText.setVisibility(isUsMarket()?View.VISIBLE:View.GONE);
	}
	
	// watchlist types that show the A-share event as reminder
	public final boolean isTypeBMarket(){
		return type == 10003 || type == 10004 || type == 10006;
	}

	// watchlist types whose nominal is formatted against the previous close
	public final boolean isTypeAMarket(){
		return type == 10001 || type == 10002 || type == 10005;
	}

	// US watchlist types
	public final boolean isUsMarket() {
        return type == 10007 || type == 10008 || type == 10009;
    }

	public final void bindItem(ItemViewHolder holder, QuoteData quoteData){
		// A null quote clears every text, sets defaultColor and hides the arrow.
		if (null != quoteData ) { 
			holder.codeText.setText(isUsMarket()? MarketDataCache.getUSIBCode(quoteData.getCode()) : QuoteUtils.formatCodeByRealCode(quoteData.getCode()));
			String nameText;
			
			String symbol = quoteData.getName();
			// The event text is prepended to the name, with a space only when the language check
			// passes and the event is non-empty.
			if (SettingLibHelper.checkLan(2)
					&& !TextUtils.isEmpty(quoteData.getAshareEvent()))
				nameText = quoteData.getAshareEvent() + " "
						+ symbol;
			else
				nameText = quoteData.getAshareEvent()
						+ symbol;
			// Type A markets format the nominal against the previous close, except for listed
			// IPOs, which show the raw nominal.
			String nominal = isTypeAMarket() && !quoteData.isListedIpo() ? QuoteUtils.getNominalText(quoteData.getNominal(),quoteData.getPrvClose()): quoteData.getNominal();
			if(isUsMarket())
			    holder.nameUsText.setText(nameText);
			else
			    holder.nameText.setText(nameText);
			holder.nominalText.setText(nominal);
			holder.changeText.setText(quoteData.getChg());
			holder.changePerText.setText(quoteData.getChgPercent());

			CommonUtils.reSizeView(holder.arrowImage, 8, 7);
			colorSource = StockViewHelper.getCurColorSource(quoteData.getChg());
			// With no colour source, the nominal colour and the arrow keep whatever the recycled
			// view last had.
			if (null != colorSource) {
				holder.nominalText.setTextColor((Integer)colorSource[0]);
				holder.arrowImage.setImageDrawable((Drawable)colorSource[1]);
				holder.arrowImage.setVisibility((Integer)colorSource[2]);
			}
			holder.changeText.setTextColor(textColor);
			holder.changePerText.setTextColor(textColor);
			QuoteDataMapper.checkLimitUpAndDown(quoteData.getLimitState(), holder.arrowImage);
			
			// The change flag is cleared once the animation starts, so each streamed update
			// animates the tag only once.
			if(quoteData.isChange() && CommonUtils.isStreaming(quoteData.getCode())){
				quoteData.setChange(false);
				QuoteAnimations.startStreamingFieldAnimation(holder.tagView);
				holder.tagView.setVisibility(View.VISIBLE);
			}
			
		}else{
			holder.codeText.setText("");
			holder.nameText.setText("");
			holder.nameUsText.setText("");
			holder.nominalText.setText("");
			holder.changeText.setText("");
			holder.changePerText.setText("");
			holder.nominalText.setTextColor(defaultColor);
			holder.changeText.setTextColor(defaultColor);
			holder.changePerText.setTextColor(defaultColor);
			holder.arrowImage.setVisibility(View.GONE);
		}
	}
	
	public void setList(List<String> list) {
		codes.clear();
		codes.addAll(list);
		notifyDataSetChanged();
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
		QuoteData qd = null;
		colorSource = null;
		// Positions beyond the code list, such as the footer slot, get an empty view.
		if( position >= codes.size()){
			return new View(CommonUtils.context);
		}
		GridViewHolder holder;
		if(convertView != null && convertView.getTag() != null){
			holder = (GridViewHolder)convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_griditem, parent, false);
			holder = new GridViewHolder();
			initViewHolder(holder, convertView);
			holder.gridItemLayout = convertView.findViewById(R.id.gridview_item_layout);
			holder.chgLayout = convertView.findViewById(R.id.chg_chgPer2_ly);
			holder.imgLayout = convertView.findViewById(R.id.img_layout);
			convertView.setTag(holder);
		}
		// All labels are hidden before binding, and the check helpers below show the ones that
		// apply.
		holder.mthHighLowLayout.setVisibility(View.INVISIBLE);
		holder.remindText.setVisibility(View.INVISIBLE);
		holder.suspendText.setVisibility(View.INVISIBLE);
		
		String tickerId = codes.get(position);

		convertView.setOnClickListener(itemClickListener);
		// The tag is hidden only when the code differs from the previous one, so a running
		// indicator survives a redraw of the same stock; boundCode changes only when data exists.
		if(tickerId != null && dataMap.get(tickerId) != null){
			qd = (QuoteData) dataMap.get(tickerId);	
			if(!qd.getCode().equals(holder.boundCode))
				holder.tagView.setVisibility(View.GONE);
			holder.boundCode = tickerId;
		}
		bindItem(holder, qd);
		// Block type 2 gives the image layout a weight sum of 3; any other type gives it 1.
		if(SettingHelper.blockType==2){
			holder.imgLayout.setWeightSum((float)3);
		} else{
			holder.imgLayout.setWeightSum((float)1);
		}
		if(qd != null){
			if(null != colorSource && null != colorSource[3]){
				CommonUtils.setBackgroundDrawable(holder.gridItemLayout, CommonUtils.getDrawable((Integer)colorSource[3]));
			}
			int mth = StockViewHelper.checkMth52HighLow(qd, holder.mthHighLowLayout, SettingHelper.blockType == 3);
			StockViewHelper.checkSuspend(qd.getSuspend(), holder.suspendText);
			// Type B markets take the reminder from the A-share event, and others take it from the
			// HK event combined with the IPO date.
			if(isTypeBMarket()){
				StockViewHelper.checkReminder(false, qd.getAshareEvent(), holder.remindText, true);
			} else {
				StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(qd.getEvent(),qd.getHk_ip_date()), holder.remindText, true);
			}

			if(isUsMarket()){
				StockViewHelper.checkFinStatus(holder.finStatusText,qd.getFin_status(),false);
			}
			WatchlistManager.checkLabel(mth, holder.suspendText, holder.mthHighLowLayout, holder.remindText, holder.finStatusText);
			
			convertView.setVisibility(View.VISIBLE);
		} else {
			// A code without data hides its tile and resets the tile background.
			holder.gridItemLayout.setBackgroundResource(R.drawable.com_talrotia_gridview_normal);
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		// The footer takes one extra slot, and its visibility is refreshed on every count.
		int count = codes.size();
		if(footer != null){
			count++;
			WatchlistManager.setShowFooter(footer, codes.size()>0, isTypeBMarket());
		}
		return count;
	}

	public void setFooter(View footer) {
		this.footer = footer;
	}

	public void setRemarks(String[] remarks) {
		this.remarks = remarks;
	}
	
	public void setTimes(String[] times) {
		this.times = times;
	}

	@Override
	public long getHeaderId(int position) {
		// Positions past the codes are the footer's (id 3), or -1 without a footer; a code with no
		// data gets -1, otherwise its section.
		if(position >= codes.size()) {
			if(footer == null)	return -1;
			else				return 3;
		}
		return dataMap.get(codes.get(position)) == null ? -1 :((QuoteData) dataMap.get(codes.get(position))).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Section 2 inflates a new remark footer on every call and ignores convertView.
		if(getHeaderId(position) == 2) {
			TextView footerText;
			View footerView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_list_footer, null);
			footerText = footerView.findViewById(R.id.footer);
			footerText.setText(remarks[2]);
			CommonUtils.setTextSize(footerText, 12.0F);
			return footerView;
		} else if(getHeaderId(position) == 3){
			return footer;
		} else if(hideRemarkTitle || getHeaderId(position) == -1) {
			return new View(CommonUtils.context);
		}
		TitleViewHolder holder = new TitleViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, null);
		holder.remarkText = convertView.findViewById(R.id.remark);
		holder.timeText = convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
		CommonUtils.setTextSize(holder.remarkText, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
		CommonUtils.setTextSize(holder.timeText, CommonUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
		// Defaults to section 0 when the code has no data; for example, section 1 reads times[1]
		// and remarks[1].
		int section = 0;
		String key;
		if((key = codes.get(position)) != null && dataMap.get(key) != null ){
			section = ((QuoteData)dataMap.get(key)).getSection();
		}
		if(times != null){
			holder.timeText.setText(times[section]);	
		}
		if(remarks != null){
			holder.remarkText.setText(remarks[section]);
		}
		return convertView;
	}


}
