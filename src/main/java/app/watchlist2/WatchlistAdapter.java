/*
 * Feeds a pinned-header list of stock codes grouped into sections, filling each row from the
 * quotes map and, in expanded mode, a chart thumbnail from chartImages. Callers load the groups
 * with setList and the header texts with setRemarks; the list then asks for counts, ids and views
 * by section and position. Each row keeps its code and section in an ItemViewHolder, and the chart
 * image keeps the code in its tag, so the two shared click listeners can open the chart page or
 * the quote screen for that code. Rows whose code has no quote are blanked so recycled views keep
 * no earlier stock's data.
 */
package app.watchlist2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

public class WatchlistAdapter extends PinnedHeaderAdapter{
	public final Context context;
	/**
	 * Each inner list holds one section's stock codes in display order; setList refills this list
	 * in place, so the final reference never changes.
	 */
	public final List<List<String>> sections = new ArrayList<List<String>>();
	public final Map<String, Object> quotes;
	public final Map<String, Drawable> chartImages;
	/**
	 * Names for the four expanded values, in the same order that expandValueViews is filled:
	 * turnover, volume, P/E ratio, yield.
	 */
	public final String[] expandLabels;
	public String[] remarks;
	/**
	 * Result for the row bound most recently: index 0 is the text color, 1 the arrow drawable and
	 * 2 the arrow visibility, as the casts below read them.
	 */
	public Object[] lastArrowInfo = null;
	public WatchlistAdapter(final Context context,final Map<String, Object> quotes,final Map<String, Drawable> chartImages) {
		this.context = context;
		this.quotes = quotes;
		this.chartImages = chartImages;
		expandLabels = new String[]{
				CommonUtils.resources.getString(R.string.com_talrotia_fid_turnover_short),
				CommonUtils.resources.getString(R.string.com_talrotia_fid_volume_short),
				CommonUtils.resources.getString(R.string.com_talrotia_fid_peratio_short),
				CommonUtils.resources.getString(R.string.com_talrotia_fid_yield_short)
		};
	}
	@Override
	public int getCountForSection(int section) {
		// A section index past the end returns -1 instead of throwing.
		if (section >= sections.size()) return -1;
		return sections.get(section).size();
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	/**
	 * Builds a flat id by counting, for each earlier section, one header plus its rows, then
	 * adding the position. With section sizes 3 and 2, section 1 position 0 gets 1+3+0 = 4, and
	 * section 0 position 2 gets 2.
	 */
	@Override
	public long getItemId(int section, int position) {
		long base = 0;
		for(int i=0;i<section;i++){
			if(i<sections.size()){
				base = base + 1 + sections.get(i).size(); 
			}
		}
		return base + position;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ItemViewHolder holder = null;
		// A new row looks up all its child views once and attaches the shared click listeners; a
		// recycled row reuses the holder stored in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_listitem, parent, false);
			holder = new ItemViewHolder();
			holder.expandView = convertView.findViewById(R.id.expand_view);
			holder.codeView = convertView.findViewById(R.id.code);
			holder.nameView = convertView.findViewById(R.id.name);
			holder.nominalView = convertView.findViewById(R.id.nominal);
			holder.changeViews[0] = convertView.findViewById(R.id.change);
			holder.changeViews[1] = convertView.findViewById(R.id.change_per);
			holder.highLowLayout = convertView.findViewById(R.id.mth_high_low);
			holder.remindView = convertView.findViewById(R.id.remind);
			holder.highLowView = convertView.findViewById(R.id.high_low);
			holder.suspendView = convertView.findViewById(R.id.suspend);
			holder.vcmView = convertView.findViewById(R.id.vcm);
			holder.normalLayout = convertView.findViewById(R.id.nomal_ly);
			holder.chartImage = convertView.findViewById(R.id.chart);
			holder.progressBar = convertView.findViewById(R.id.progressBar1);
			// The high/low text color is read from the theme at index 0, with 0x00FF00 as the
			// fallback when the attribute is unset.
			TypedArray type = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_list_hilo});
			int hihlo=type.getColor(0, 0x00FF00);
			type.recycle();
			holder.highLowView.setTextColor(hihlo);
			holder.arrowImage = convertView.findViewById(R.id.arrow_img);
			holder.expandNameViews[0] = convertView.findViewById(R.id.expand_name1);
			holder.expandNameViews[1] = convertView.findViewById(R.id.expand_name2);
			holder.expandNameViews[2] = convertView.findViewById(R.id.expand_name3);
			holder.expandNameViews[3] = convertView.findViewById(R.id.expand_name4);
			holder.expandValueViews[0] = convertView.findViewById(R.id.expand_value1);
			holder.expandValueViews[1] = convertView.findViewById(R.id.expand_value2);
			holder.expandValueViews[2] = convertView.findViewById(R.id.expand_value3);
			holder.expandValueViews[3] = convertView.findViewById(R.id.expand_value4);
			holder.chartImage.setOnClickListener(onChartClick);
			convertView.setOnClickListener(onRowClick);
			convertView.setTag(holder);
		}else
			holder = (ItemViewHolder)convertView.getTag();
		// Labels are set again on every bind; expandNameViews has four slots, matching the four
		// entries in expandLabels.
		int size = expandLabels.length;
		for(int i=0;i<size;i++){
			holder.expandNameViews[i].setText(expandLabels[i]);
		}
		// The expanded area shows only when QuoteDataUtils.mode is 1, and the chart and progress
		// bar are updated only in that case.
		holder.expandView.setVisibility(QuoteDataUtils.mode == 1?View.VISIBLE:View.GONE);
		String stockCode = sections.get(section).get(position);
		holder.sectionIndex = section;
		if(holder.expandView.getVisibility() == View.VISIBLE){
			// A cached drawable for the code shows the chart. Otherwise the progress bar shows and
			// the old image is cleared, so a recycled row does not display another stock's chart.
			if(chartImages.containsKey(stockCode)){
				holder.chartImage.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(chartImages.get(stockCode));
			}else{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.chartImage.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(null);
			}
		}
		holder.stockCode = stockCode;
		// The click listeners read this tag and holder.stockCode, so both are set on every bind,
		// with or without a quote.
		holder.chartImage.setTag(stockCode);
		// The map holds plain Objects, so the value is cast to QuoteData; a code with no entry
		// gives null and takes the blanking branch.
		QuoteData quote = quotes.get(stockCode) != null ? (QuoteData) quotes.get(stockCode) : null;
		if(quote !=null){
			StockViewHelper.checkVCM(holder.vcmView, quote.getVcmIndicator(), false);
			StockViewHelper.checkMth52HighLow(quote, holder.highLowLayout, false);
			StockViewHelper.checkSuspend(quote.getSuspend(), holder.suspendView);
			String event = quote.getEvent();
			String hk_ip_date = quote.getHk_ip_date();
			String eventHK = QuoteUtils.getEventHK(event, hk_ip_date);
			StockViewHelper.checkReminder(true, eventHK, holder.remindView, true);
			StockViewHelper.checkLabels(holder.suspendView, holder.highLowLayout, holder.remindView, holder.vcmView);
			holder.codeView.setText(QuoteUtils.formatCodeByRealCode(quote.getCode()));
			holder.nameView.setText(quote.getName());
			holder.nominalView.setText(QuoteUtils.getNominalText(quote.getNominal(), quote.getPrvClose()));
			CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
			holder.highLowView.setText(CommonUtils.getLow_High(quote.getLow(), quote.getHigh()));
			holder.changeViews[0].setText(quote.getChg());
			holder.changeViews[1].setText(quote.getChgPercent());
			holder.expandValueViews[0].setText(quote.getTurnover());
			holder.expandValueViews[1].setText(quote.getVolume());
			holder.expandValueViews[2].setText(quote.getPeRatio());
			holder.expandValueViews[3].setText(quote.getYield());
			// Arrow color, image and visibility are derived from the change value; when the helper
			// returns null, the text colors and arrow are left as they were.
			lastArrowInfo = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getChg());
			if(null != lastArrowInfo){
				holder.nominalView.setTextColor((Integer) lastArrowInfo[0]);
				holder.changeViews[0].setTextColor((Integer) lastArrowInfo[0]);
				holder.changeViews[1].setTextColor((Integer) lastArrowInfo[0]);
				holder.arrowImage.setImageDrawable((Drawable) lastArrowInfo[1]);
				holder.arrowImage.setVisibility((Integer) lastArrowInfo[2]);
			}
		}else{
			// With no quote, every text is cleared, the label layout is emptied, colors return to
			// black and the arrow is hidden, undoing whatever a recycled row showed.
			holder.codeView.setText("");
			holder.nameView.setText("");
			holder.nominalView.setText("");
			holder.highLowView.setText("");
			holder.remindView.setText("");
			holder.suspendView.setText("");
			holder.vcmView.setText("");
			holder.highLowLayout.removeAllViews();
			holder.nominalView.setTextColor(Color.BLACK);
			holder.arrowImage.setVisibility(View.GONE);
			for(TransTextView view:holder.changeViews){
				view.setTextColor(Color.BLACK);
				view.setText("");
			}
			for(TransTextView view:holder.expandValueViews)
				view.setText("");
		}
		return convertView;

	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A header view is inflated fresh on every call; convertView is not reused.
		HeaderViewHolder holder = new HeaderViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
		holder.remarkView = view.findViewById(R.id.remark);
		CommonUtils.setTextSize(holder.remarkView, 14.0f);
		CommonUtils.reSizeView(view, -1, -2);
		// remarks is indexed by section number, so when it is set it needs an entry for each
		// section.
		if(remarks != null)
			holder.remarkView.setText(remarks[section]);
		return view;
	}
	
	/**
	 * Replaces all sections with the given ones; the inner lists are added by reference, not
	 * copied.
	 */
	public void setList(List<List<String>> list){
		sections.clear();
		sections.addAll(list);
	}
	
	public void setRemarks(String[] remarks){
		this.remarks = remarks;
	}
	
	/**
	 * Per-row cache of child views, plus the code and section the row was last bound to, which
	 * onRowClick reads back through the row's tag.
	 */
	public static class ItemViewHolder{
		public TransTextView nameView;
		public TransTextView codeView;
		public TransTextView remindView;
		public TransTextView highLowView;
		public TransTextView[] changeViews = new TransTextView[2];
		public LinearLayout highLowLayout;
		public TransTextView nominalView;
		public TransTextView suspendView;
		public TransTextView[] expandNameViews = new TransTextView[4];
		public TransTextView[] expandValueViews = new TransTextView[4];
		public ImageView arrowImage;
		public TransTextView vcmView;
		public View normalLayout;
		public View expandView;
		public ImageView chartImage;
		public ProgressBar progressBar;
		public String stockCode;
		public int sectionIndex;
	}
	
	public static class HeaderViewHolder{
		public TextView remarkView;
	}
	public final View.OnClickListener onChartClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the stock code set in getItemView, and an empty or null code does
			// nothing. The chart jump flag is set before the chart page is opened with the fixed
			// "I5" argument.
			String stockCode = (String)v.getTag();
			if(!TextUtils.isEmpty(stockCode)){
				StockViewHelper.chartJumpFlag = true;
				StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, stockCode, "I5");
			}
		}
	};
	public final View.OnClickListener onRowClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hands the whole code list of the tapped row's section, together with its code, to
			// QuoteUtils.InitQuoteData, then calls startCommonAct(1); rows without a code do
			// nothing.
			ItemViewHolder holder = (ItemViewHolder)v.getTag();
			if(!TextUtils.isEmpty(holder.stockCode)){
				QuoteUtils.InitQuoteData(sections.get(holder.sectionIndex), holder.stockCode);
				StockViewHelper.startCommonAct(1);
			}
		}
	};
}
