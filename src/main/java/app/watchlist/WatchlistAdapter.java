/*
 * Binds a watchlist of stock codes grouped into sections, for a pinned-header list. Each row finds
 * its quote in quoteMap and its chart image in drawableMap by stock code. When QuoteDataUtils.mode
 * is 1, a row also shows four extra fields and either the chart or a progress bar. setList and
 * setRemarks supply the sections and the header text, and the two click listeners read view tags
 * to open the chart page or the quote screen for the tapped code. setList does not notify the
 * list, so any refresh is up to the caller.
 */
package app.watchlist;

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
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自选股adapter，使用PinnedHeaderListView
 */
public class WatchlistAdapter extends PinnedHeaderAdapter {
	private final Context context;
	/**
	 * Values are cast to QuoteData; a code with no entry shows as a blank row.
	 */
	private final Map<String, Object> quoteMap;
	/**
	 * Whether a code has a key here decides between showing its chart and showing the progress
	 * bar.
	 */
	private final Map<String, Drawable> drawableMap;
	/**
	 * The four labels match expandNameViews and expandValueViews by index.
	 */
	private final String[] fidLabels;
	/**
	 * Holds one entry per section, indexed by section number in getSectionHeaderView.
	 */
	private String[] remarks;
	private final List<List<String>> sections = new ArrayList<>();
	/**
	 * Holds the triple from StockViewHelper for the last bound quote: [0] is the text color, [1]
	 * the arrow drawable and [2] the arrow visibility, as the casts below read them.
	 */
	private Object[] lastColorArrow = null;

	public WatchlistAdapter(Context context, Map<String, Object> quoteMap, Map<String, Drawable> drawableMap) {
		this.context = context;
		this.quoteMap = quoteMap;
		this.drawableMap = drawableMap;
		fidLabels = new String[]{
				CommonUtils.resources.getString(R.string.com_talrotia_fid_turnover_short),
				CommonUtils.resources.getString(R.string.com_talrotia_fid_volume_short),
				CommonUtils.resources.getString(R.string.com_talrotia_fid_peratio_short),
				CommonUtils.resources.getString(R.string.com_talrotia_fid_yield_short)
		};
	}

	@Override
	public int getCountForSection(int section) {
		if (section >= sections.size()) {
			// Returns -1 for a section index past the end of the list.
			return -1;
		}
		return sections.get(section).size();
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// Numbers rows across all sections, counting one extra slot per earlier section for its
		// header. For sections of sizes [3, 2], (1, 1) gives 1 + 3 + 1 = 5.
		long id = 0;
		for (int i = 0; i < section && i < sections.size(); i++) {
			id += 1 + sections.get(i).size();
		}
		return id + position;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_listitem, parent, false);
			holder = new ItemHolder();
			holder.expandView = view.findViewById(R.id.expand_view);
			holder.codeView = view.findViewById(R.id.code);
			holder.nameView = view.findViewById(R.id.name);
			holder.nominalView = view.findViewById(R.id.nominal);
			holder.changeViews = new TransTextView[]{
					view.findViewById(R.id.change),
					view.findViewById(R.id.change_per)
			};
			holder.mthHighLowLayout = view.findViewById(R.id.mth_high_low);
			holder.remindView = view.findViewById(R.id.remind);
			holder.highLowView = view.findViewById(R.id.high_low);
			holder.suspendView = view.findViewById(R.id.suspend);
			holder.vcmView = view.findViewById(R.id.vcm);
			holder.normalLayout = view.findViewById(R.id.nomal_ly);
			holder.chartImage = view.findViewById(R.id.chart);
			holder.progressBar = view.findViewById(R.id.progressBar1);
			// high/low text color from the theme
			TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_list_hilo});
			int hilo_color = ta.getColor(0, 0xff00);
			ta.recycle();
			holder.highLowView.setTextColor(hilo_color);
			holder.arrowImage = view.findViewById(R.id.arrow_img);
			holder.expandNameViews = new TransTextView[]{
					view.findViewById(R.id.expand_name1),
					view.findViewById(R.id.expand_name2),
					view.findViewById(R.id.expand_name3),
					view.findViewById(R.id.expand_name4),
			};
			holder.expandValueViews = new TransTextView[]{
					view.findViewById(R.id.expand_value1),
					view.findViewById(R.id.expand_value2),
					view.findViewById(R.id.expand_value3),
					view.findViewById(R.id.expand_value4),
			};
			// Set once per inflated view. The listeners read the tags at click time, so each
			// rebind only needs to update the tags.
			holder.chartImage.setOnClickListener(chartClickListener);
			view.setOnClickListener(quoteClickListener);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}

		for (int i = 0, len = fidLabels.length; i < len; i++) {
			holder.expandNameViews[i].setText(fidLabels[i]);
		}

		holder.expandView.setVisibility(QuoteDataUtils.mode == 1 ? View.VISIBLE : View.GONE);
		String code = sections.get(section).get(position);
		// Stores the section index, not the row, so quoteClickListener can pass that section's
		// whole code list.
		holder.position = section;

		// When expanded, the chart shows only once drawableMap has an image for the code.
		// Otherwise the chart is cleared and the progress bar shown.
		if (holder.expandView.getVisibility() == View.VISIBLE) {
			if (drawableMap.containsKey(code)) {
				holder.chartImage.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(drawableMap.get(code));
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.chartImage.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(null);
			}
		}

		holder.stockCode = code;
		holder.chartImage.setTag(code);
		QuoteData quote = quoteMap.get(code) != null ? (QuoteData) quoteMap.get(code) : null;
		// 绘制图表结束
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
			holder.expandValueViews[2].setText(quote.getPeRatio());
			holder.expandValueViews[3].setText(quote.getYield());

			lastColorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getChg());
			// If StockViewHelper returns null, the text colors and arrow from the view's previous
			// binding stay as they were.
			if (lastColorArrow != null) {
				holder.nominalView.setTextColor((Integer) lastColorArrow[0]);
				holder.changeViews[0].setTextColor((Integer) lastColorArrow[0]);
				holder.changeViews[1].setTextColor((Integer) lastColorArrow[0]);
				holder.arrowImage.setImageDrawable((Drawable) lastColorArrow[1]);
				holder.arrowImage.setVisibility((Integer) lastColorArrow[2]);
			}
		} else {
			// Resets every field, so a recycled view shows nothing from the code it held before.
			holder.codeView.setText("");
			holder.nameView.setText("");
			holder.nominalView.setText("");
			holder.highLowView.setText("");
			holder.remindView.setText("");
			holder.suspendView.setText("");
			holder.vcmView.setText("");
			holder.mthHighLowLayout.removeAllViews();

			holder.nominalView.setTextColor(Color.BLACK);
			holder.arrowImage.setVisibility(View.GONE);
			for (TransTextView changeView : holder.changeViews) {
				changeView.setTextColor(Color.BLACK);
				changeView.setText("");
			}
			for (TransTextView valueView : holder.expandValueViews) {
				valueView.setText("");
			}
		}

		return view;
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates and sizes a new header.
		SectionHolder holder = new SectionHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_title_remark, parent, false);
		holder.remarkView = view.findViewById(R.id.remark);
		CommonUtils.setTextSize(holder.remarkView, 14);
		CommonUtils.reSizeView(view, -1, -2);
		// Expects remarks to have an entry for every section index.
		if (remarks != null) {
			holder.remarkView.setText(remarks[section]);
		}
		return view;
	}

	/**
	 * Copies only the outer list; the per-section lists are shared with the caller.
	 */
	public void setList(List<List<String>> lists) {
		sections.clear();
		sections.addAll(lists);
	}

	private static class ItemHolder {
		View expandView;

		TransTextView codeView;
		TransTextView nameView;
		TransTextView nominalView;
		TransTextView[] changeViews;
		LinearLayout mthHighLowLayout;
		TransTextView remindView;
		TransTextView highLowView;
		TransTextView suspendView;
		TransTextView vcmView;
		View normalLayout;
		ImageView chartImage;
		ProgressBar progressBar;
		TransTextView[] expandNameViews;
		TransTextView[] expandValueViews;
		ImageView arrowImage;
		String stockCode;

		int position;
	}

	private static class SectionHolder {
		TextView remarkView;
	}

	/**
	 * The view tag holds the stock code set in getItemView. The static flag is set before the
	 * jump.
	 */
	private final View.OnClickListener chartClickListener = view -> {
		String code = (String) view.getTag();
		if (!TextUtils.isEmpty(code)) {
			StockViewHelper.isFinalOrder = true;
			StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code, "I5");
		}
	};
	/**
	 * The row's tag is its ItemHolder, and holder.position picks the section list that is passed
	 * along with the tapped code.
	 */
	private final View.OnClickListener quoteClickListener = view -> {
		ItemHolder holder = (ItemHolder) view.getTag();
		if (!TextUtils.isEmpty(holder.stockCode)) {
			QuoteUtils.InitQuoteData(sections.get(holder.position), holder.stockCode);
			StockViewHelper.startCommonAct(1);
		}
	};

	/**
	 * Read the next time a section header is built; the array is kept by reference.
	 */
	public void setRemarks(String[] remarks) {
		this.remarks = remarks;
	}
}
