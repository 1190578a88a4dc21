/*
 * Turns a list of security codes into watchlist rows. Each row shows fields from a shared
 * code-to-quote map and, in expanded mode, a chart drawable from a second map, with a progress bar
 * in its place while no drawable is cached for that code. Rows reuse their views through a
 * RowHolder kept in the row view's tag, and the row click handler reads the code from that same
 * holder. setType picks which quote fields fill the last two expand columns and sets their
 * headings; getView reads the type again on every bind, so rows bound after setType show the new
 * columns.
 */
package app.watchlist3;

import watchlist.BaseListAdapter;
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
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import java.util.List;
import java.util.Map;

public class WatchlistAdapter2 extends BaseListAdapter {
	/**
	 * Values are cast to QuoteData in getView. The map is held by reference, so the caller's later
	 * changes appear the next time a row is bound.
	 */
	public final Map<String, Object> quotes;
	public int defaultTextColor;
	/**
	 * Overwritten on each bind that has a quote. The casts in getView expect index 0 to be an
	 * Integer text colour, index 1 a Drawable arrow and index 2 an Integer visibility.
	 */
	public Object[] arrowColors = null;
	public int type;
	public int defaultColorRes = R.color.com_talrotia_black;
	/**
	 * Headings for the four expand columns. Slots 0 and 1 are always turnover and volume; setType
	 * rewrites only slots 2 and 3.
	 */
	public final String[] expandLabels = new String[4];
	/**
	 * May be null. In that case getView never changes the expand view's visibility, so it stays as
	 * the layout or the recycled row left it.
	 */
	public final Map<String, Drawable> chartImages;
	public final View.OnClickListener chartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row's code, set on the chart image in getView. A null or empty code
			// opens nothing.
			String code = (String) v.getTag();
			if (!TextUtils.isEmpty(code)) {
				StockViewHelper.chartJumpFlag = true;
				StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, code, "I5");
			}
		}
	};
	public final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row view's tag is its RowHolder, so holder.code is the code from the most recent
			// bind of that recycled row.
			RowHolder holder = (RowHolder) v.getTag();
			if (!TextUtils.isEmpty(holder.code)) {
				QuoteUtils.InitQuoteData(codeList, holder.code);
				StockViewHelper.startCommonAct(1);
			}
		}
	};

	public WatchlistAdapter2(List<String> codes, Map<String, Object> quotes, Map<String, Drawable> chartImages) {
		// The codes are copied into the inherited codeList, which is cleared first so its contents
		// are replaced rather than appended to.
		codeList.clear();
		codeList.addAll(codes);
		this.quotes = quotes;
		this.chartImages = chartImages;

		// Type 0 matches the stock headings set below, the same ones setType(0) produces.
		type = 0;
		defaultTextColor = CommonUtils.getColor(defaultColorRes);
		expandLabels[0] = CommonUtils.getString(R.string.com_talrotia_fid_turnover_short);
		expandLabels[1] = CommonUtils.getString(R.string.com_talrotia_fid_volume_short);
		expandLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
		expandLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);

	}

	public void setType(int type) {
		this.type = type;
		// Any value other than 0 to 4 still stores the type but leaves headings 2 and 3 unchanged,
		// and getView then writes nothing into those two value columns.
		switch (this.type) {
		case 0:
			expandLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
			expandLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);
			break;
		case 1:
			expandLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_periv);
			expandLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_exercseprice);
			break;
		case 2:
			expandLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_periv);
			expandLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_tocallprice2);
			break;
		case 3:
			expandLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_shortsell_short);
			expandLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_peratio_short);
			break;
		case 4:
			expandLabels[2] = CommonUtils.getString(R.string.com_talrotia_fid_yield_short);
			expandLabels[3] = CommonUtils.getString(R.string.com_talrotia_fid_net);
			break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// A new row view is inflated and its holder built only when there is no view to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_watchlist_listitem, parent, false);
			holder = new RowHolder();
			// header view
			holder.expandView = convertView.findViewById(R.id.expand_view);
			holder.codeView = convertView.findViewById(R.id.code);
			holder.nameView = convertView.findViewById(R.id.name);
			holder.nominalView = convertView.findViewById(R.id.nominal);
			holder.changeViews = new TransTextView[] { convertView.findViewById(R.id.change), convertView.findViewById(R.id.change_per) };
			holder.monthHighLowLayout = convertView.findViewById(R.id.mth_high_low);
			holder.remindView = convertView.findViewById(R.id.remind);
			holder.highLowView = convertView.findViewById(R.id.high_low);
			holder.suspendView = convertView.findViewById(R.id.suspend);
			holder.vcmView = convertView.findViewById(R.id.vcm);

			holder.nominalLayout = convertView.findViewById(R.id.nomal_ly);
			holder.chartImage = convertView.findViewById(R.id.chart);
			holder.progressBar = convertView.findViewById(R.id.progressBar1);

			// Only index 0 is read. The second value in the fallback call is used when the theme
			// does not resolve the attribute, and recycle returns the TypedArray once the colour
			// has been read.
			TypedArray ta = CommonUtils.context.obtainStyledAttributes(new int[] { R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_list_hilo });
			int hlColor = ta.getColor(0, 0xff00);
			ta.recycle();
			holder.highLowView.setTextColor(hlColor);
			holder.arrowImage = convertView.findViewById(R.id.arrow_img);
			// expand view
			holder.expandNames = new TransTextView[] { convertView.findViewById(R.id.expand_name1), convertView.findViewById(R.id.expand_name2),
					convertView.findViewById(R.id.expand_name3), convertView.findViewById(R.id.expand_name4) };
			holder.expandValues = new TransTextView[] { convertView.findViewById(R.id.expand_value1), convertView.findViewById(R.id.expand_value2),
					convertView.findViewById(R.id.expand_value3), convertView.findViewById(R.id.expand_value4) };

			// The listeners are attached once here, because they take the code from tags that are
			// refreshed on every bind rather than from the position.
			holder.chartImage.setOnClickListener(chartClickListener);
			convertView.setOnClickListener(rowClickListener);
			convertView.setTag(holder);
		} else
			holder = (RowHolder) convertView.getTag();

		// The headings are written on every bind so that recycled rows pick up a heading change
		// from setType.
		for (int i = 0, length = expandLabels.length; i < length; i++)
			holder.expandNames[i].setText(expandLabels[i]);

		// The expand section is shown only when QuoteDataUtils.mode is 1, and this is checked only
		// when a chart map exists.
		if (chartImages != null)
			holder.expandView.setVisibility((QuoteDataUtils.mode == 1) ? View.VISIBLE : View.GONE);
		String code = codeList.get(position);

		// The chart area is updated only while the expand view is visible. Until the map holds a
		// drawable for the code, the progress bar is shown and the old image is cleared.
		if (holder.expandView.getVisibility() == View.VISIBLE) {
			if (chartImages != null && chartImages.containsKey(code)) {
				holder.chartImage.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(chartImages.get(code));
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.chartImage.setVisibility(View.GONE);
				holder.chartImage.setImageDrawable(null);
			}
		}
		holder.code = code;
		// The tag is refreshed on each bind so that a recycled chart view opens the current row's
		// code.
		holder.chartImage.setTag(code);

		// A missing key and a null value both lead to the clearing branch below.
		QuoteData q = quotes.get(code) != null ? (QuoteData) quotes.get(code) : null;
		if (q != null) {
			// add status icon
			StockViewHelper.checkVCM(holder.vcmView, q.getVcmIndicator(), false);
			StockViewHelper.checkMth52HighLow(q, holder.monthHighLowLayout, false);
			StockViewHelper.checkSuspend(q.getSuspend(), holder.suspendView);
			// add event_hk and hk_ip_date
			StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(q.getEvent(), q.getHk_ip_date()), holder.remindView, true);
			// Runs after the four individual checks have set up the suspend, 52-week, reminder and
			// VCM views.
			StockViewHelper.checkLabels(holder.suspendView, holder.monthHighLowLayout, holder.remindView, holder.vcmView);
			holder.codeView.setText(QuoteUtils.formatCodeByRealCode(q.getCode()));
			holder.nameView.setText(q.getName());
			holder.nominalView.setText(QuoteUtils.getNominalText(q.getNominal(), q.getPrvClose()));
			CommonUtils.reSizeView(holder.arrowImage, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
			holder.highLowView.setText(CommonUtils.getLow_High(q.getLow(), q.getHigh()));
			holder.changeViews[0].setText(q.getChg());
			holder.changeViews[1].setText(q.getChgPercent());
			holder.expandValues[0].setText(q.getTurnover());
			holder.expandValues[1].setText(q.getVolume());

			// The cases mirror setType, so the values line up with the headings written into
			// expandNames.
			switch (type) {
			case 0:// stock
				holder.expandValues[2].setText(q.getPeRatio());
				holder.expandValues[3].setText(q.getYield());
				break;
			case 1:// wrt
				holder.expandValues[2].setText(q.getIep());
				holder.expandValues[3].setText(q.getIV());
				break;
			case 2:// CBBC
				holder.expandValues[2].setText(q.getIep());
				holder.expandValues[3].setText(q.getIev());
				break;
			case 3:// short selling
				holder.expandValues[2].setText(q.getShortSell());
				holder.expandValues[3].setText(q.getPeRatio());
				break;
			case 4:// net
				holder.expandValues[2].setText(q.getYield());
				holder.expandValues[3].setText(q.getPeRatio());
				break;
			}
			// When this returns null, the text colours and arrow stay as they were left, which on
			// a recycled row is the previous binding's state.
			arrowColors = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity, q.getChg());
			if (arrowColors != null) {
				holder.nominalView.setTextColor((Integer) arrowColors[0]);
				holder.changeViews[0].setTextColor((Integer) arrowColors[0]);
				holder.changeViews[1].setTextColor((Integer) arrowColors[0]);
				holder.arrowImage.setImageDrawable((Drawable) arrowColors[1]);
				holder.arrowImage.setVisibility((Integer) arrowColors[2]);
			}
		} else {
			// With no quote, every field is blanked and the colours reset so that a recycled row
			// shows no stale data. The expand headings are kept because they were already set
			// above.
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
			for (TransTextView changeView : holder.changeViews) {
				changeView.setTextColor(defaultTextColor);
				changeView.setText("");
			}
			for (TransTextView valueView : holder.expandValues)
				valueView.setText("");

		}
		return convertView;
	}

	/**
	 * An inner class, so each holder belongs to an adapter instance.
	 */
	public class RowHolder {
		public TransTextView codeView, nameView, nominalView, highLowView, remindView, suspendView, vcmView;
		public TransTextView[] expandNames, expandValues, changeViews;
		public ImageView arrowImage;
		public View expandView, nominalLayout;
		public ImageView chartImage;
		public ProgressBar progressBar;
		public LinearLayout monthHighLowLayout;
		/**
		 * Set on each bind. The row click listener uses it to choose which quote to open.
		 */
		public String code;
	}

}
